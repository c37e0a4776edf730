/*
 * Tab-host base activity that requests the same window progress features as BaseActivity and
 * stores display width and scaled density in onCreate for subclasses, without adding any views of
 * its own.
 */
package ms.salt.en2ch2;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

@SuppressLint("Registered")
public class BaseTabActivity extends TabActivity {

    public int screenWidth;
    public float scaledDensity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These calls have to come before super.onCreate.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        scaledDensity = dm.scaledDensity;
    }

}
