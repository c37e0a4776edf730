/*
 * Checks that the settings screens and the code that reads settings use the same stored values.
 * One test edits a preference on the main settings screen and reloads the globals; the other
 * writes a proxy port on the thread-list settings screen and reads it back through a newly built
 * main settings screen.
 */
package ms.salt.en2ch2.boardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.EditTextPreference;

import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.threadlist.ThreadListPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A setting changed on a settings screen is what the code reads, on every screen. */
@RunWith(AppTestRunner.class)
public class En2chPreferenceActivityTest {
	@Test
	public void settingChangedOnTheScreenIsReadByTheApp() {
		// Clearing prefsLoaded first makes loadPreferences read the stored settings again, so the
		// 95 asserted here is what is stored before any edit.
		En2chPreferenceActivity main = Robolectric.buildActivity(En2chPreferenceActivity.class).setup().get();
		Globals.prefsLoaded = false;
		Globals.loadPreferences(main);
		assertEquals(95, Globals.imageQuality);

		((EditTextPreference) main.findPreference(main.getString(R.string.pref_key_scroll_amount))).setText("80");
		// the callers clear prefsLoaded before they open the screen
		Globals.prefsLoaded = false;
		// Without the reset above, loadPreferences would keep the values it loaded the first time
		// and the edit would not be seen.
		Globals.loadPreferences(main);
		assertEquals(80, Globals.imageQuality);
	}

	@Test
	public void proxySetOnTheThreadListIsTheMainScreensProxy() {
		// The port is written through this screen's preference, and the main screen is built only
		// afterwards, so its preference can only show "3128" if both screens use the same stored
		// value.
		ThreadListPreferenceActivity list = Robolectric.buildActivity(ThreadListPreferenceActivity.class).setup().get();
		((EditTextPreference) list.findPreference(list.getString(R.string.prkey_network_proxyport))).setText("3128");

		En2chPreferenceActivity main = Robolectric.buildActivity(En2chPreferenceActivity.class).setup().get();
		EditTextPreference port = (EditTextPreference) main.findPreference(main.getString(R.string.pref_key_proxy_port));
		assertNotNull(port);
		assertEquals("3128", port.getText());
	}
}
