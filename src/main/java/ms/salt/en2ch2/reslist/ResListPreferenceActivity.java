package ms.salt.en2ch2.reslist;

import callbacks.AdRequestCallback;

import android.os.Bundle;
import android.view.View;

import java.util.WeakHashMap;

import ms.salt.en2ch2.BottomAdsPreferenceActivity;
import ms.salt.en2ch2.R;

import viewsupport.ViewApiHelper;
import viewsupport.ViewHelper;

public class ResListPreferenceActivity extends BottomAdsPreferenceActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.res_list_settings);
        // The content root is looked up after the preferences are added, and the insets listener
        // is set on that root.
        View rootView = findViewById(android.R.id.content);
        AdRequestCallback insetsListener = new AdRequestCallback(
                25, this
        );
        // Reading the static map makes sure ViewHelper is initialised first.
        WeakHashMap viewMap = ViewHelper.viewMap;
        ViewApiHelper.setOnApplyWindowInsetsListener(rootView, insetsListener);
    }
}
