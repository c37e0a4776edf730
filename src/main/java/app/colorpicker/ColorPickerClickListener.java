/*
 * Opens a color picker for one color key when its view is clicked. onClick logs the clicked view's
 * tag and looks the key up in the activity's color map. It then shows a ColorPickerDialog that
 * starts from the stored color and is wired to a ColorPickCallback built from the preview TextView
 * and the activity.
 */
package app.colorpicker;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import app.callback.ColorPickCallback;
import kotlin.jvm.internal.Intrinsics;
import ms.salt.en2ch2.colorsettings.ColorSettingsActivity;

public final class ColorPickerClickListener implements View.OnClickListener {
    public final ColorSettingsActivity activity;
    public final Integer key;
    public final TextView previewView;

    public ColorPickerClickListener(ColorSettingsActivity activity, Integer key, TextView previewView) {
        this.activity = activity;
        this.key = key;
        this.previewView = previewView;
    }

    @Override
    public final void onClick(View view) {
        int defaultMode = ColorSettingsActivity.DEFAULT_MODE;
        Integer key = this.key;
        // Throws for a null key before anything is logged or shown.
        Intrinsics.checkNotNullParameter(key, "$key");
        Log.e("Demo MainAct", "onClick() " + String.valueOf(view != null ? view.getTag() : null));
        TextView previewView = this.previewView;
        ColorSettingsActivity activity = this.activity;
        ColorPickCallback colorPickCallback = new ColorPickCallback(previewView, activity, 2);
        TaggedCounter item = (TaggedCounter) ((HashMap) activity.getColorItems().colors).get(key);
        // 16777215 is 0x00FFFFFF, the starting color when the map holds no entry for key.
        new ColorPickerDialog(activity, colorPickCallback, item != null ? item.color : 16777215).show();
    }
}
