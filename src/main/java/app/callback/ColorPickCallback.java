package app.callback;

import android.widget.TextView;

import app.colorpicker.ColorPreviewUpdater;
import app.colorpicker.TaggedCounter;

import ms.salt.en2ch2.colorsettings.ColorSettingsActivity;

/**
 * Takes the colour picked for one swatch of the colour settings: the item whose key is the
 * swatch's tag gets it, and the swatch and the whole preview are painted again. Nothing is saved
 * until the screen saves.
 */
public final class ColorPickCallback {
    public final TextView previewView;
    public final ColorSettingsActivity activity;
    public final int kind;

    public ColorPickCallback(TextView previewView, ColorSettingsActivity activity, int kind) {
        this.previewView = previewView;
        this.activity = activity;
        this.kind = kind;
    }

    public void colorChanged(int color) {
        TaggedCounter item = this.activity.getColorItems().colors.get((Integer) this.previewView.getTag());
        if (item != null) {
            item.color = color;
        }
        this.previewView.setBackgroundColor(color);
        new ColorPreviewUpdater(0, this.activity).run();
    }
}
