package ui.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import com.socdm.d.adgeneration.nativead.ADGLink;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener;
import com.socdm.d.adgeneration.utils.LogUtils;

/**
 * The library half of ui/click/ClickHandler.java, kept out of the build: kind 0, the ad SDK's
 * native-ad link click, which the shrinker merged with the post button (kind 1). Its branch stands
 * here unchanged, in its place.
 */
public final class ClickHandler implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ADGLink target = (ADGLink) this.target;
                ADGNativeAd.callTrackers(ADGLink.a(target));
                ADGNativeAd.callTrackers(ADGLink.b(target), true);
                Uri adUri = Uri.parse(ADGLink.c(target));
                LogUtils.d("new Intent:" + ADGLink.c(target));
                Intent intent = new Intent(Intent.ACTION_VIEW, adUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ADGNativeAdOnClickListener listener = (ADGNativeAdOnClickListener) this.extra;
                    if (listener != null) {
                        listener.onClickAd();
                    }
                    LogUtils.d("startActivity");
                    v.getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
        }
    }
}
