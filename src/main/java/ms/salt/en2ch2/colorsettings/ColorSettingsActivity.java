package ms.salt.en2ch2.colorsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import app.colorpicker.ColorPickerClickListener;
import app.colorpicker.ColorPreviewUpdater;
import app.colorpicker.DialogClickListener;
import app.colorpicker.TaggedCounter;
import app.theme.ThemeColors;

import databinding.ActivityColorSettingsBinding;

import ms.salt.en2ch2.Globals;

/**
 * Colour settings, opened from the main settings screen: a preview of the lists and posts, and one
 * row per colour item (label and swatch; a tap opens the ARGB picker). It edits the process's
 * ThemeColors; "save and exit" writes every colour to the default preferences, and leaving
 * without saving reads the saved colours back.
 */
public class ColorSettingsActivity extends Activity implements DialogInterface.OnClickListener {
	public static final int DEFAULT_MODE = 0;
	public ActivityColorSettingsBinding binding;
	/** Colour key to its swatch. */
	public final Map<Integer, View> colorViews = new HashMap<>();

	public ThemeColors getColorItems() {
		return ((Globals) getApplication()).getThemeColors(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivityColorSettingsBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		float density = getResources().getDisplayMetrics().density;
		for (Map.Entry<Integer, TaggedCounter> entry : new TreeMap<>(getColorItems().colors).entrySet()) {
			LinearLayout row = new LinearLayout(this);
			row.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
			TextView label = new TextView(this);
			label.setText(entry.getValue().tag);
			row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			TextView swatch = new TextView(this);
			swatch.setTag(entry.getKey());
			swatch.setOnClickListener(new ColorPickerClickListener(this, entry.getKey(), swatch));
			row.addView(swatch, new LinearLayout.LayoutParams((int) (64 * density), (int) (32 * density)));
			binding.colorItems.addView(row);
			colorViews.put(entry.getKey(), swatch);
		}
		new ColorPreviewUpdater(0, this).run();
	}

	/** Sets the text colour of a preview view to the colour of a key. */
	public void setTextColor(int colorKey, TextView view) {
		view.setTextColor(getColorItems().getColor(colorKey));
	}

	/** Writes every colour to the default preferences in one commit and closes the screen. */
	public static void saveAndExit(ColorSettingsActivity activity) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
		for (TaggedCounter item : activity.getColorItems().colors.values()) {
			editor.putInt(item.name, item.color);
		}
		editor.commit();
		activity.finish();
	}

	/** Puts a theme's colours (Globals' black or white table) into the items, unsaved. */
	public void loadTheme(Map<Integer, Integer> theme) {
		for (Map.Entry<Integer, Integer> entry : theme.entrySet()) {
			TaggedCounter item = getColorItems().colors.get(entry.getKey());
			if (item != null) {
				item.color = entry.getValue();
			}
		}
		new ColorPreviewUpdater(0, this).run();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "保存して終了");
		menu.add(0, 2, 0, "黒のテーマ");
		menu.add(0, 3, 0, "白のテーマ");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				saveAndExit(this);
				return true;
			case 2:
				loadTheme(getColorItems().colorMap);
				return true;
			case 3:
				loadTheme(getColorItems().altColorMap);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Back asks whether to save; "discard" closes without saving. */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("En2ch").setMessage("色の変更を保存しますか？")
				.setPositiveButton("保存", new DialogClickListener(0, this))
				.setNegativeButton("破棄", this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	/** Unsaved edits are dropped: the shared colours are read again from the preferences. */
	@Override
	public void onDestroy() {
		getColorItems().initialize();
		super.onDestroy();
	}
}
