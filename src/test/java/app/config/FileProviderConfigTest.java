/*
 * Pins FileProviderConfig.fileProviderAuthority to one exact string, with no request made first.
 */
package app.config;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FileProviderConfigTest {

    @Test
    void authorityIsPackageNameDotFileprovider() {
        assertEquals("com.answer.xiaonengshou.fileprovider", FileProviderConfig.fileProviderAuthority);
    }
}
