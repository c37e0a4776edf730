package ms.salt.en2ch2.boardlist;

import android.os.Bundle;

import ms.salt.en2ch2.BottomAdsPreferenceActivity;
import ms.salt.en2ch2.R;

/**
 * The main settings screen, opened from En2ch's menu; En2ch restarts itself when it comes back.
 */
public class En2chPreferenceActivity extends BottomAdsPreferenceActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.en2ch_settings);
	}
}
