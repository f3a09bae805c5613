/*
 * Swaps the argument order for DesCrypto's Base64 DES helpers; encrypt turns any failure into an
 * empty string, while decrypt lets exceptions reach the caller.
 */
package cipher;

import com.video.ritmo.base.utils.DesCrypto;

/**
 * DES with a text key over Base64 text, as the ad SDK's request bodies and answers use it.
 */
public class DesCipher {

    public static String encrypt(String key, String data) {
        try {
            return DesCrypto.INSTANCE.encryptDesBase64(data, key, false);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String key, String data) {
        return DesCrypto.INSTANCE.decryptDesBase64(data, key, false);
    }
}
