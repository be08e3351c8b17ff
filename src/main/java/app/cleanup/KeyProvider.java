/*
 * Builds the AES key used by AesCipher's default-key methods from the default-charset bytes of the
 * string that JpegCodeManager returns for index 0; getKeyString returns the string for index 3.
 */
package app.cleanup;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import jp.co.solrodex.cmoatab.file.JpegCodeManager;

public abstract class KeyProvider {
    protected static Key getKey() {
        String str = new JpegCodeManager().getJpegCode(0);
        SecretKeySpec secretKeySpec = new SecretKeySpec(str.getBytes(), "AES");
        return secretKeySpec;
    }

    public static String getKeyString() {
        JpegCodeManager jpegCodeManager = new JpegCodeManager();
        String str = jpegCodeManager.getJpegCode(3);
        return str;
    }
}
