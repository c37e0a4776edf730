package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import app.colorpicker.TaggedCounter;

/**
 * The display colour of each slot, 1 to 16 and 20 to 35. Globals.getThemeColors fills the maps and
 * calls initialize once per process.
 */
public final class ThemeColors {
    public Context context;
    /** Black theme: slot to ARGB colour. A slot with no stored colour takes its value from here. */
    public HashMap<Integer, Integer> colorMap;
    /** White theme: slot to ARGB colour. */
    public HashMap<Integer, Integer> altColorMap;
    /** Slot to its preference key (name), label (tag) and current colour. */
    public HashMap<Integer, TaggedCounter> colors;

    /**
     * Reads every slot's colour from the default shared preferences, stored as a signed int under
     * the slot's key. A key never saved gives the black theme colour.
     */
    public void initialize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        for (Map.Entry<Integer, TaggedCounter> entry : colors.entrySet()) {
            Integer black = colorMap.get(entry.getKey());
            TaggedCounter item = entry.getValue();
            item.color = prefs.getInt(item.name, black != null ? black : 0);
        }
    }

    /**
     * Returns the ARGB colour of a slot; a slot with no entry gives opaque white 0xFFFFFFFF.
     */
    public int getColor(int id) {
        TaggedCounter item = colors.get(id);
        return item != null ? item.color : 0xFFFFFFFF;
    }
}
