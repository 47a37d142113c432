/*
 * Holds static strings; the authority is the app package name with ".fileprovider" appended.
 */
package app.config;

public class FileProviderConfig {

    public static String placeholder = "";
    public static String fileProviderAuthority = String.format("%1$s.fileprovider", "com.answer.xiaonengshou");

}
