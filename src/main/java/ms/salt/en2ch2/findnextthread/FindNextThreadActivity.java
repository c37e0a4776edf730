/*
 * Reads display, proxy and translation preferences, then builds a window with progress indicators
 * around a single list, and records whether an active network is connected. Tapping a row looks
 * the row up in the adapter by position and opens ResListActivity with that row's URL and title as
 * extras. The preferences are read before any view is created, and the window features are
 * requested before the content view is set.
 */
package ms.salt.en2ch2.findnextthread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.reslist.ResListActivity;

public class FindNextThreadActivity extends Activity{
	
	private ListView mListView;

	private FindNextThreadAdapter mFindNextThreadAdapter;
	
	private int mnFontSize;
	private int mnFontSizeNumber;
	private boolean mbWhiteBackground;
	private ProxySetting mProxySetting;
	private boolean mbTranslate;
	private boolean mbIncludeJapanese;
	private String mstrTranslateTo;
	
	private LinearLayout mLinearLayout;
	
	private boolean mbNetworkConnection;
	
	/**
	 * The two font sizes are parsed without a guard, so a non-numeric stored value throws
	 * NumberFormatException here. The proxy port instead falls back to 8080.
	 */
	private void readSharedPrefs(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mnFontSize = Integer.parseInt(mSharedPreferences.getString(getString(R.string.pref_key_font_size_thread), "13"));
		mnFontSizeNumber = Integer.parseInt(mSharedPreferences.getString(getString(R.string.pref_key_font_size_thread_number), "10"));
		mbWhiteBackground = mSharedPreferences.getBoolean(getString(R.string.pref_key_white_background), Boolean.parseBoolean("false"));
		
		boolean bProxy = mSharedPreferences.getBoolean(getString(R.string.pref_key_proxy), Boolean.parseBoolean("false"));
		String strProxy = mSharedPreferences.getString(getString(R.string.pref_key_proxy_name), "");
		String strProxyPort = mSharedPreferences.getString(getString(R.string.pref_key_proxy_port), "8080");
		// Kept as 8080 when the stored port fails to parse, for example "abc".
		int nProxyPort = 8080;
		try{
			nProxyPort = Integer.parseInt(strProxyPort);
		}
		catch (Exception e) {
			;
		}
		
		mProxySetting = new ProxySetting(bProxy, strProxy, nProxyPort);

		mbTranslate = mSharedPreferences.getBoolean(getString(R.string.pref_key_translate), Boolean.parseBoolean("false"));
		mstrTranslateTo = mSharedPreferences.getString(getString(R.string.pref_key_translate_to), "English (en)");
		// Takes the code inside the last parentheses. For "English (en)" the indices are 8 and 11,
		// so substring(9, 11) gives "en". If either parenthesis is missing, the code falls back to
		// "en".
		int nIndexArcLeft = mstrTranslateTo.lastIndexOf('(');
		int nIndexArcRight= mstrTranslateTo.lastIndexOf(')');
		if((nIndexArcLeft >= 0) && (nIndexArcRight >= 0) ){
			mstrTranslateTo = mstrTranslateTo.substring(nIndexArcLeft+1, nIndexArcRight);
		}
		else{
			mstrTranslateTo = "en";
		}
		
		mbIncludeJapanese = mSharedPreferences.getBoolean(getString(R.string.pref_key_translate_include_japanese), Boolean.parseBoolean("true"));
	}

    /**
     * Window progress runs on a 0 to 10000 scale. This sets the primary bar to 0 and the secondary
     * bar to 1, then shows both indicators; closeProgressBar fills both bars to 10000 and hides
     * them.
     */
    private void openProgressBar(){
    	setProgress(0);
    	setSecondaryProgress(1);
    	setProgressBarVisibility(true);
    	setProgressBarIndeterminateVisibility(true);
    }

    private void closeProgressBar(){
    	setProgress(10000);
    	setSecondaryProgress(10000);
    	setProgressBarVisibility(false);
    	setProgressBarIndeterminateVisibility(false);
    }

    @Override
	public void onCreate( Bundle savedInstanceState ){
    	super.onCreate(savedInstanceState);

    	// Window features must be requested before setContentView below, or Android throws an
    	// AndroidRuntimeException.
    	requestWindowFeature(Window.FEATURE_PROGRESS);
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	
    	readSharedPrefs();
    	
        setProgressBarVisibility(false);

        setProgressBarIndeterminateVisibility(false);
        
        mLinearLayout = new LinearLayout(this);
        setContentView(mLinearLayout);
        

		// mbNetworkConnection keeps its default false unless an active network exists and reports
		// CONNECTED; getActiveNetworkInfo returns null when there is no network.
		ConnectivityManager connectivityMangaer= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo=  connectivityMangaer.getActiveNetworkInfo();
		if( (netInfo != null)
		 && (netInfo.getState() == NetworkInfo.State.CONNECTED)){
			mbNetworkConnection = true;
		}
		
		mListView = new ListView(this);
		mLinearLayout.addView(mListView);

        mListView.setFastScrollEnabled(true);
		mListView.setSmoothScrollbarEnabled(false);
		mListView.setFocusableInTouchMode(true);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int nPosition, long arg3) {
				// The clicked position is used directly as an index into the adapter's list.
				FindNextThreadAdapter.Item item = mFindNextThreadAdapter.getItemFromView(nPosition);
				
	    		String strDatFullPathName = "";
	    		
    	    	 Intent intent = new Intent(FindNextThreadActivity.this, ResListActivity.class);
		    	 intent.putExtra("URL", item.mstrURL);
		    	 intent.putExtra("LogFullPathName", strDatFullPathName);
		    	 // Only the plain text of the spanned title is sent, so its styling is dropped.
		    	 intent.putExtra("Title", item.mspannedTitle.toString());
		    	 startActivity(intent);
			}
		});
    }

}
