package app.config;

import java.util.HashMap;

public class ActivateManager {

    /** Called when the config answer asks for activation; reports it as an event. */
    public static void activate() {
        // A new empty map each call, so this logs as u_activate {}.
        EventStats.report("u_activate", new HashMap<>());
    }
}
