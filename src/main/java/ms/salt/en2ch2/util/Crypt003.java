/*
 * XORs byte arrays with the app's first signing certificate bytes. encrypt also XORs each covered
 * byte with the low 8 bits of the next shared Rand value. decrypt applies only the certificate
 * XOR. When the key is null, both return a copy of the input.
 */
package ms.salt.en2ch2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class Crypt003 implements ICrypt{
    public Context mContext;

    public Crypt003(Context context) {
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


    public byte[] decrypt(byte[] x){
        byte[] ret = x.clone();
        byte[] key = getKey();
        if(key!=null) {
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
                // Draws one Rand value per covered byte, advancing the seed that the Index classes
                // share. The output therefore depends on the seed at call time.
                ret[i] ^= Rand.getInstance().get() & 0xff;
            }
        }
        return ret;
    }
}
