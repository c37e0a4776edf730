package app.colorpicker;

import android.view.View;

/**
 * The buttons of ColorPickerDialog. Kind 0 (OK) hands the packed ARGB colour to the dialog's
 * callback, if any, and closes; any other kind (Cancel) only closes.
 */
public final class ColorButtonListener implements View.OnClickListener {
    public final ColorPickerDialog dialog;
    public final int kind;

    public ColorButtonListener(ColorPickerDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 0 && this.dialog.store != null) {
            ColorPickerDialog d = this.dialog;
            d.store.colorChanged((d.alpha << 24) | (d.red << 16) | (d.green << 8) | d.blue);
        }
        this.dialog.dismiss();
    }
}
