/*
 * Receives the result of caching an ad's media download and turns it into the manager's ready or
 * failure callback. A null e value means the manager was reset while the download ran, so the
 * result is dropped with only a log line. A failed download and a false result from a(manager,
 * vastAd) both report CACHE_SERVICE_ERROR. onReadyToPlayAd is called only when both succeed.
 */
package app.adplayer;

import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.ADGPlayerError;
import com.socdm.d.adgeneration.video.cache.CachingDownloadTask;
import com.socdm.d.adgeneration.video.vast.VastAd;

public final class CacheDownloadListener implements CachingDownloadTask.CachingDownloadTaskListener {

    public final VastAd vastAd;
    public final ADGPlayerAdManager manager;

    public CacheDownloadListener(ADGPlayerAdManager manager, VastAd vastAd) {
        this.manager = manager;
        this.vastAd = vastAd;
    }

    @Override
    public final void onComplete(boolean cachingDownloadSucceeded) {
        if (ADGPlayerAdManager.e(manager) == null) {
            LogUtils.e("Already reset.");
            return;
        }
        if (!cachingDownloadSucceeded) {
            LogUtils.e("CachingDownloadTask error.");
            manager.onFailedToPlayAd(ADGPlayerError.CACHE_SERVICE_ERROR);
        } else if (!ADGPlayerAdManager.a(manager, vastAd)) {
            LogUtils.e("updateBestMediaFileDiskUrl error.");
            manager.onFailedToPlayAd(ADGPlayerError.CACHE_SERVICE_ERROR);
        } else {
            manager.onReadyToPlayAd();
        }
    }
}
