/*
 * XORs byte arrays with the bytes of the app's package name, encoded in the default charset.
 * encrypt and decrypt are identical, so each undoes the other. When the context is null or the
 * lookup fails, the input is returned as a copy. Only the first min(data, key) bytes change.
 */
package ms.salt.en2ch2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Crypt002 implements ICrypt{
    public Context mContext;

    public Crypt002(Context context) {
        mContext = context;
    }

    private byte[] getKey(){
        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            try {
                PackageInfo packageInfo = pm
                        .getPackageInfo(mContext.getPackageName(),PackageManager.GET_SIGNATURES);
                // The name comes from the PackageInfo that was fetched.
                String packageName = packageInfo.packageName;
                return packageName.getBytes();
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
            }
        }

        return ret;
    }
}
