package ms.salt.en2ch2.threadlist;

import android.os.Bundle;

import ms.salt.en2ch2.BottomAdsPreferenceActivity;
import ms.salt.en2ch2.R;

/**
 * Settings of the thread list (its menu item 1). ThreadListActivity restarts itself when this
 * screen returns, so the new values apply at once.
 */
public class ThreadListPreferenceActivity extends BottomAdsPreferenceActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.thread_list_settings);
    }
}
