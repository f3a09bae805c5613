/*
 * Wraps the JCE DES cipher for byte-array encryption and decryption, turning every failure,
 * checked or not, into an IOException. Keys are built in two ways. decryptWithPassword encodes the
 * password in the platform default charset, cuts or pads it to 8 bytes and wraps it in a
 * SecretKeySpec. buildDesKey instead passes KeyBytes.toKeyBytes output through DESKeySpec and
 * SecretKeyFactory.
 */
package crypto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import codec.KeyBytes;

public class DesCipher {

    public static byte[] decryptWithPassword(byte[] data, String password) throws IOException {
        try {
            byte[] passwordBytes = password.getBytes(Charset.defaultCharset());
            byte[] keyBytes = truncateKeyTo8(passwordBytes);
            Key key = createDesKey(keyBytes);
            return decrypt(data, key);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static byte[] decrypt(byte[] data, Key key) throws IOException {
        try {
            // The bare "DES" name leaves mode and padding to the provider default, which encrypt
            // also uses, so encrypt output decrypts here with the same key.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static byte[] encrypt(byte[] data, Key key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static Key createDesKey(byte[] keyBytes) {
        return new SecretKeySpec(keyBytes, "DES");
    }

    public static byte[] truncateKeyTo8(byte[] passwordBytes) {
        // Arrays.copyOf pads with zero bytes or drops the tail: a 5-byte password becomes those 5
        // bytes plus three zeros, and a 12-byte one keeps only its first 8.
        return Arrays.copyOf(passwordBytes, 8);
    }

    public static Key buildDesKey(String password) throws IOException {
        try {
            // DESKeySpec uses the first 8 bytes of the array and throws if there are fewer; that
            // exception is rewrapped as an IOException below.
            DESKeySpec keySpec = new DESKeySpec(KeyBytes.toKeyBytes(password));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            return keyFactory.generateSecret(keySpec);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
