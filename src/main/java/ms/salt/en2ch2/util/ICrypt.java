/*
 * Paired byte-array transforms; Crypt001 through Crypt004 implement it.
 */
package ms.salt.en2ch2.util;

public interface ICrypt {
    byte[] decrypt(byte[] x);
    byte[] encrypt(byte[] x);
}
