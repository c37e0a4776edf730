package ms.salt.en2ch2.threadlist;

import android.os.Bundle;

import ms.salt.en2ch2.BottomAdsPreferenceActivity;
import ms.salt.en2ch2.R;

/**
 * Settings of the thread list, opened from its menu for result 1.
 */
public class ThreadListPreferenceActivity extends BottomAdsPreferenceActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.thread_list_settings);
	}
}
