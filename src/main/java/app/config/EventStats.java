package app.config;

import java.util.HashMap;

/**
 * Reports app events. No stats server is named in the app, so each event and its parameters go to the log.
 */
public class EventStats {

    public static void report(String event, HashMap<String, String> extra) {
        // A null extra is printed as null rather than failing.
        Logger.debug("EventStats", event + " " + extra);
    }
}
