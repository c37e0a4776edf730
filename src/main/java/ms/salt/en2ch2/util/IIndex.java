/*
 * Maps a byte array to an int; Index001–Index004 implement it.
 */
package ms.salt.en2ch2.util;

public interface IIndex {
    int get(byte[] src);
}
