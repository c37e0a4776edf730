/*
 * Downloads an image through the inherited HTTP accessor and decodes the response stream into a
 * Bitmap, shrunk by the subsampling factor given to the constructor. doInBackground stores the
 * result in mBitmap, and onFinish forwards the result code to the progress listener if one is set,
 * so the caller reads mBitmap once notified.
 */
package ms.salt.en2ch2.reslist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import ms.salt.en2ch2.AbsHttpAccessorThread;
import ms.salt.en2ch2.ProxySetting;

public class ImageDownloaderThread extends AbsHttpAccessorThread {
    public int mnWidth, mnHeight, mnSubsampling;
    public Bitmap mBitmap;

    public ImageDownloaderThread(String strUriIn, ProxySetting proxySetting,
                          int nWidth, int nHeight, int nSubsampling){
        super(strUriIn, proxySetting);
        mnWidth = nWidth;
        mnHeight = nHeight;
        mnSubsampling = nSubsampling;
    }
    public int doInBackground(InputStream is){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = mnSubsampling;
        // decodeStream returns null for data it cannot decode, so mBitmap can be null even though
        // 0 is returned.
        Bitmap bmp = BitmapFactory.decodeStream(is, new Rect(), options);
        mBitmap = bmp;
        return 0;
    }
    public int doInBackgroundError(int nError){
        return 0;
    }
    public int onFinish(int nResultCode){
        if(mOnProgressListener != null) mOnProgressListener.onFinish(nResultCode);
        return 0;
    }
    public String getURI(){
        return mstrURI;
    }
}
