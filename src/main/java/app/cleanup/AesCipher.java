/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, carrying the ciphertext as Base64
 * text. The string methods wrap the byte methods. Encryption takes the string's default-charset
 * bytes, encrypts them and Base64-encodes the result with the caller's flags. Decryption
 * Base64-decodes with those flags, decrypts and reads the bytes as UTF-8, so matching flags are
 * needed to read back what was written. The default-key variants ask KeyProvider for the key on
 * each call, and failures surface as ExceptionBase after logging.
 */
package app.cleanup;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;

import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import app.util.AppLogger;

public abstract class AesCipher extends KeyProvider {

    public static String encryptWithDefaultKey(String src, int flags) {
        Key key = KeyProvider.getKey();
        return encryptString(src, key, flags);
    }

    public static String decryptWithDefaultKey(String src, int flags) {
        Key key = KeyProvider.getKey();
        return decryptString(src, key, flags);
    }

    public static String encryptString(String src, Key key, int flags) {
        byte[] srcBytes = src.getBytes();
        byte[] encrypted = encryptBytes(srcBytes, key);
        return Base64.encodeToString(encrypted, flags);
    }

    public static String decryptString(String src, Key key, int flags) {
        try {
            byte[] decoded = Base64.decode(src, flags);
            byte[] decrypted = decryptBytes(decoded, key);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            AppLogger.logVerbose("Stringデータの複合化を行う:例外処理");
            AppLogger.logDebug(e.toString());
            AppLogger.logVerbose("ExceptionName = " + e.getClass().getName() + ", Exception Message = !" + e.getMessage() + ", UniqueNumber = 003");
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        }
    }

    public static byte[] encryptBytes(byte[] src, Key key) {
        String algo = "AES/ECB/PKCS5Padding";

        try {
            Cipher cipher = Cipher.getInstance(algo);
            // Mode 1 is Cipher.ENCRYPT_MODE; a fresh Cipher is built on every call, so no cipher
            // state is shared between calls.
            cipher.init(1, key);
            byte[] encrypted = cipher.doFinal(src);
            return encrypted;
        } catch (Exception e) {
            AppLogger.logDebug(e.toString());

            // 失敗した場合は一度だけ再試行する
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(algo);
                cipher.init(1, key);
                byte[] encrypted = cipher.doFinal(src);
                return encrypted;
            } catch (Exception e1) {
                AppLogger.logVerbose("byteデータの暗号化を行う:例外処理");
                AppLogger.logDebug(e1.toString());
                throw new ExceptionBase("AA", "NET", "0001");
            }
        }
    }

    public static byte[] decryptBytes(byte[] src, Key key) {
        try {
            String algo = "AES/ECB/PKCS5Padding";
            Cipher cipher = Cipher.getInstance(algo);
            // Mode 2 is Cipher.DECRYPT_MODE; unlike encryption, a failure here is not retried.
            cipher.init(2, key);
            byte[] decrypted = cipher.doFinal(src);
            return decrypted;
        } catch (Exception e) {
            AppLogger.logVerbose("byteデータの複合化を行う:例外処理");
            AppLogger.logDebug(e.toString());
            AppLogger.logVerbose("ExceptionName = " + e.getClass().getName() + ", Exception Message = !" + e.getMessage() + ", UniqueNumber = 004");
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        }
    }
}
