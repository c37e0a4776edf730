/*
 * Base activity that reads the display width and scaled density in onCreate and overlays a
 * horizontal progress bar on the window's decor view. Subclasses can call addFabMenu to pin a
 * floating actions menu to the bottom-right of a RelativeLayout, with margins scaled by the stored
 * density. A LayoutListener built from the activity and the decor frame is registered on the bar's
 * view tree and runs on each global layout pass.
 */
package ms.salt.en2ch2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.download.LayoutListener;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

@SuppressLint("Registered")
public class BaseActivity extends Activity {

    public ProgressBar progressBar;
    public FloatingActionsMenu fabMenu;
    public int screenWidth;
    public float scaledDensity;

    /**
     * With scaledDensity 2.0, the menu sits 50 px from the right edge and 40 px from the bottom.
     */
    public final void addFabMenu(RelativeLayout layoutContainer) {
        fabMenu = new FloatingActionsMenu(this);
        RelativeLayout.LayoutParams fabMenuLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For parent-alignment rules any non-zero subject means true, so 1 turns the rule on.
        fabMenuLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        fabMenuLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // scaledDensity is only set in onCreate, so calling this earlier leaves both margins at
        // zero.
        fabMenuLp.setMargins(0, 0, (int)(25 * scaledDensity), (int) (20 * scaledDensity));
        layoutContainer.addView(fabMenu, fabMenuLp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why these calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        scaledDensity = dm.scaledDensity;

        progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        Drawable pg = getResources().getDrawable(R.drawable.progressbar);
        progressBar.setProgressDrawable(pg);
        progressBar
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        (int) (24 * scaledDensity)));
        // With a maximum of 10000, a progress value of 5000 fills half the bar.
        progressBar.setMax(10000);
        progressBar.setProgress(0);
        // Adding the bar to the decor frame draws it over the activity's own content.
        FrameLayout frameLayout = (FrameLayout) this.getWindow().getDecorView();
        frameLayout.addView(progressBar);
        ViewTreeObserver vto = progressBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutListener(this,frameLayout));
    }
}
