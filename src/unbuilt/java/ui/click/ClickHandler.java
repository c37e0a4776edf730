// Library-only parts of src/main/java/ui/click/ClickHandler.java,
// moved here unchanged, out of the build. A shrinker had merged them into that app class,
// whose app branches stay there.

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import com.socdm.d.adgeneration.nativead.ADGLink;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener;
import com.socdm.d.adgeneration.utils.LogUtils;

// from onClick, switch (this.kind): case 0, after default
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
