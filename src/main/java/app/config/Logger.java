/*
 * Writes debug messages to standard output as the tag, a colon and the message.
 */
package app.config;

public class Logger {

    public static void debug(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
