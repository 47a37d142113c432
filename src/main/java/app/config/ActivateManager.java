package app.config;

import java.util.HashMap;

public class ActivateManager {

    /** Called when the config answer asks for activation; reports it as an event. */
    public static void activate() {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("activate", System.currentTimeMillis() + "");
        EventStats.report("u_activate", extra);
    }
}
