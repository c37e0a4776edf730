package ui.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.socdm.d.adgeneration.nativead.ADGLink;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener;
import com.socdm.d.adgeneration.utils.LogUtils;

import ms.salt.en2ch2.post.PostActivity;

public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object extra;

    public ClickHandler(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            default:
                Button button = (Button) this.extra;
                button.setEnabled(false);
                ((PostActivity) this.target).post();
                return;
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
