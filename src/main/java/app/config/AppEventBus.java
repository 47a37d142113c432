package app.config;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus, on which subscribers register (@Subscribe) for MessageEvent.
 */
public class AppEventBus {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
