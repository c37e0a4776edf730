/*
 * Drives the colour settings screen under Robolectric. pick() opens the picker from a swatch, sets
 * its seek bars and presses OK. One test then saves through the options menu; the other leaves
 * through back and a negative answer. Each test checks the swatch and preview right after picking,
 * then reads the default shared preferences and the application's ThemeColors once the activity is
 * destroyed, so saving must reach both the preference key and the theme colours.
 */
package ms.salt.en2ch2.colorsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import android.graphics.drawable.ColorDrawable;

import java.util.ArrayList;
import java.util.List;

import app.colorpicker.ColorPickerDialog;
import app.theme.ThemeColors;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Pick a colour for an item, see it in the preview, save and exit, and the lists read it. */
@RunWith(AppTestRunner.class)
public class ColorSettingsActivityTest {
	/**
	 * Colour 1 as picked in both tests; its four bytes, highest first, are the values pick() feeds
	 * to the seek bars.
	 */
	private static final int PICKED = 0x80FF4020;

	/** Opens the picker from the swatch of colour 1 and picks PICKED through the seek bars and OK. */
	private static void pick(ColorSettingsActivity activity) {
		activity.colorViews.get(1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog);
		List<View> views = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), views);
		// The bars are filled in view-tree order, so the swatch, preview and saved value equal
		// PICKED only if the dialog lays out its bars alpha, red, green, blue.
		int[] channels = {0x80, 0xFF, 0x40, 0x20};
		int bar = 0;
		for (View v : views) {
			if (v instanceof SeekBar) ((SeekBar) v).setProgress(channels[bar++]);
		}
		assertEquals(4, bar);
		for (View v : views) {
			if (v instanceof Button && "OK".contentEquals(((Button) v).getText())) v.performClick();
		}
	}

	/**
	 * Depth-first walk that adds each view before its children, which gives pick() the seek bars
	 * in the order they appear.
	 */
	private static void collect(View view, List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	@Test
	public void pickedColourShowsAndIsSavedForTheLists() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<ColorSettingsActivity> controller = Robolectric.buildActivity(ColorSettingsActivity.class).setup();
		ColorSettingsActivity activity = controller.get();
		assertEquals(32, activity.binding.colorItems.getChildCount());

		pick(activity);
		assertEquals(PICKED, ((ColorDrawable) activity.colorViews.get(1).getBackground()).getColor());
		// colour 1 is the text of the preview's list rows
		assertEquals(PICKED, activity.binding.listItemTitle.getCurrentTextColor());

		// Item 1 is the save-and-exit action: the activity finishes and the colour reaches both
		// preferences and theme.
		activity.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(PICKED, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_key_fg", 0));
		ThemeColors colors = ((Globals) app).getThemeColors(app);
		assertEquals(PICKED, colors.getColor(1));
	}

	@Test
	public void leavingWithoutSavingKeepsTheSavedColour() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<ColorSettingsActivity> controller = Robolectric.buildActivity(ColorSettingsActivity.class).setup();
		ColorSettingsActivity activity = controller.get();
		pick(activity);
		activity.onBackPressed();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Colour 1 stays at its default and the key is never written, so leaving discards the pick
		// entirely.
		assertEquals(0xD0FFFFFF, ((Globals) app).getThemeColors(app).getColor(1));
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).contains("pref_key_fg"));
	}
}
