/*
 * Wraps java.util.prefs user preferences so that each file name selects its own node under the
 * user root. Values persist between runs of the JVM. Each getter returns the given default when
 * the key is missing.
 */
package app.config;

import java.util.prefs.Preferences;

/**
 * Key-value preferences that persist across runs, one store per file name.
 */
public class SpUtils {

    /**
     * The node is looked up again on every call, and node() creates it on first use, so no setup
     * call is needed before a get or put.
     */
    private static Preferences file(String fileName) {
        return Preferences.userRoot().node(fileName);
    }

    /**
     * Preferences.getInt also falls back to defValue when the stored text cannot be parsed as an
     * int.
     */
    public static int getInt(String fileName, String key, int defValue) {
        return file(fileName).getInt(key, defValue);
    }

    public static void putInt(String fileName, String key, int value) {
        file(fileName).putInt(key, value);
    }

    public static void putString(String fileName, String key, String value) {
        file(fileName).put(key, value);
    }

    public static boolean getBoolean(String fileName, String key, boolean defValue) {
        return file(fileName).getBoolean(key, defValue);
    }

    public static void putBoolean(String fileName, String key, boolean value) {
        file(fileName).putBoolean(key, value);
    }
}
