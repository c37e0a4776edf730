/*
 * Transforms byte arrays by XOR with the app's first signing certificate bytes, looked up on every
 * call. When the context is null or the lookup fails, the key is null and no XOR happens. Only the
 * first min(data, key) bytes are changed. encrypt then rotates the array left 0–3 times, based on
 * the low two bits of its first byte after XOR.
 */
package ms.salt.en2ch2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class Crypt001 implements ICrypt{
    public Context mContext;

    public Crypt001(Context context) {
        mContext = context;
    }

    private byte[] getKey(){
        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            try {
                PackageInfo packageInfo = pm
                        .getPackageInfo(mContext.getPackageName(),PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                return signatures[0].toByteArray();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Moves each byte one place toward index 0, and the first byte wraps to the end, so [1,2,3]
     * becomes [2,3,1]. An empty array throws ArrayIndexOutOfBoundsException at ret[last].
     */
    private byte[] rotateLeft(byte[] x) {
        byte[] ret = x.clone();
        int last = x.length - 1;
        for (int i=0; i<last; i++) {
            ret[i] = x[i+1];
        }
        ret[last] = x[0];
        return ret;
    }

    /**
     * Moves each byte one place toward the end, and the last byte wraps to the front, so [1,2,3]
     * becomes [3,1,2].
     */
    private byte[] rotateRight(byte[] x) {
        byte[] ret = x.clone();
        int last = x.length - 1;
        for (int i=0; i<last; i++) {
            ret[i+1] = x[i];
        }
        ret[0] = x[last];
        return ret;
    }

    public byte[] decrypt(byte[] x){
        byte[] ret = x.clone();
        byte[] key = getKey();
        if(key!=null) {
            // Bytes beyond the key's length are returned unchanged.
            int nLen = Math.min(ret.length, key.length);
            for (int i=0; i<nLen; i++) {
                ret[i] ^= key[i];
            }
        }
        return ret;
    }

    public byte[] encrypt(byte[] x){
        byte[] ret = x.clone();
        byte[] key = getKey();
        if(key!=null) {
            int nLen = Math.min(ret.length, key.length);
            for (int i=0; i<nLen; i++) {
                ret[i] ^= key[i];
            }
        }

        // For example, a first byte of 0x06 gives 2 rotations. Empty input throws here.
        int nRandArr = ret[0] & 3;
        for (int i = 0; i < nRandArr; i++) {
            ret = rotateLeft(ret);
        }

        return ret;
    }
}
