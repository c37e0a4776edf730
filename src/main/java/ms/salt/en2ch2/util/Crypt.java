/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding, using a key and IV held in public
 * fields. The fields start from built-in strings and can be replaced through setters that copy
 * their argument. Each call builds a new Cipher. Null or empty input returns an empty array.
 */
package ms.salt.en2ch2.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypt {
    private static final String SECRET_KEY = "SECRET_KEY_HERE!";
    private static final String SECRET_IV = "SECRET_IV_HERE!!";

    public byte[] mbaSecretKey;

    public byte[] mbaSecretIv;

    public Crypt() {
        // getBytes uses the platform default charset.
        mbaSecretKey = SECRET_KEY.getBytes();
        mbaSecretIv = SECRET_IV.getBytes();
    }

    public void setSecretKey(byte[] secretKey) {
        // A null argument throws NullPointerException from clone().
        mbaSecretKey = secretKey.clone();
    }

    public void setSecretIv(byte[] secretIv) {
        mbaSecretIv = secretIv.clone();
    }

    public byte[] encrypt(byte[] source) {
        byte[] result = {};

        if (source != null && source.length > 0) {
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes. Otherwise init throws, which
            // encrypt turns into a RuntimeException and decrypt into the XOR fallback.
            SecretKeySpec key = new SecretKeySpec(mbaSecretKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(mbaSecretIv);
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, key, iv);
                // The output is padded to the next multiple of 16, so 20 bytes become 32 and 16
                // bytes also become 32.
                result = c.doFinal(source);
            } catch (Exception e) {
                throw new RuntimeException("Encrypt error.");
            }
        }

        return result;
    }

    public byte[] decrypt(byte[] source) {
        byte[] result = {};

        if (source != null && source.length > 0) {
            SecretKeySpec key = new SecretKeySpec(mbaSecretKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(mbaSecretIv);
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, key, iv);
                result = c.doFinal(source);
            } catch (Exception e) {
                // Fallback: each byte is XORed with 85 and then with (i & 15). For example, 0 at
                // index 3 gives 85 and then 86. Applying the transform twice returns the input.
                byte[] dest = source.clone();
                for (int i = 0, len = dest.length; i < len; i++) {
                    dest[i] ^= 85;
                    dest[i] ^= i & 15;
                }
                result = dest.clone();
            }
        }

        return result;
    }
}
