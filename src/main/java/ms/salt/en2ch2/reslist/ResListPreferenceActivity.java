/*
 * Shows the res-list settings screen from R.xml.res_list_settings and installs a ListenerHub with
 * code 25 as the window-insets listener on the content view.
 */
package ms.salt.en2ch2.reslist;

import androidx.core.view.ViewCompat;

import android.os.Bundle;
import android.view.View;

import ms.salt.en2ch2.BottomAdsPreferenceActivity;
import ms.salt.en2ch2.R;

import app.dispatch2.ListenerHub;

public class ResListPreferenceActivity extends BottomAdsPreferenceActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Preferences are inflated only after super.onCreate has set up the activity.
        addPreferencesFromResource(R.xml.res_list_settings);
        View rootView = findViewById(android.R.id.content);
        ListenerHub insetsListener = new ListenerHub(
                25, this
        );
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
    }
}
