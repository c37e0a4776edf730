/*
 * Sizes two child views of the fullscreen activity from the width being measured, then lets
 * FrameLayout measure as usual.
 */
package app.adplayer;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.video.ADGPlayerFullscreenActivity;
import com.socdm.d.adgeneration.video.utils.Dips;

public final class FullscreenLayout extends FrameLayout {

    public final ADGPlayerFullscreenActivity activity;

    public FullscreenLayout(ADGPlayerFullscreenActivity activity, ADGPlayerFullscreenActivity adgPlayerFullscreenActivity) {
        super(adgPlayerFullscreenActivity);
        this.activity = activity;
    }


    @Override
    public final void onMeasure(int i, int i2) {
        // The width is 28.5% of the available width, and the height keeps an 84:64 ratio. For a
        // 1000 px spec that is 285 px wide and 217 px high, since 285 / 1.3125 = 217.1, truncated.
        int size = (int) (((double) MeasureSpec.getSize(i)) * 0.285d);
        int i3 = (int) (((double) size) / (84.0d / 64.0d));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, i3);
        // Only the first view gets a 20 dp right margin, converted to pixels; the second uses the
        // same size with no margin.
        layoutParams.rightMargin = (int) Dips.dipsToFloatPixels(20.0f, ADGPlayerFullscreenActivity.a(this.activity));
        ADGPlayerFullscreenActivity.b(this.activity).setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(size, i3);
        ADGPlayerFullscreenActivity.f(this.activity).setLayoutParams(layoutParams2);
        // The layout params are set before super.onMeasure so the children are measured with the
        // new sizes in this same pass.
        super.onMeasure(i, i2);
    }
}
