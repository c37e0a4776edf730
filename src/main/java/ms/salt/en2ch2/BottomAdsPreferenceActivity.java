package ms.salt.en2ch2;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.socdm.adgeneration.ADG;

/**
 * Base of the settings screens: a PreferenceActivity with a 320x50 banner slot below the list. The
 * banner runs while the screen is shown.
 */
public class BottomAdsPreferenceActivity extends PreferenceActivity {
	public ADG adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adView = new ADG(this);
		adView.setLocationId("YOUR_ADG_LOCATION_ID");
		adView.setAdFrameSize(ADG.AdFrameSize.SP);
		// The list's parent is the vertical frame of the preference layout, so the banner goes
		// below the list.
		((ViewGroup) getListView().getParent()).addView(adView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.start();
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		adView.stop();
		super.onDestroy();
	}
}
