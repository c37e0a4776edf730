/*
 * Links one slider to one channel of a ColorPickerDialog. Each progress change stores the new
 * value in that channel's field and asks the dialog to refresh its labels and preview.
 */
package app.colorpicker;

import android.widget.SeekBar;

import kotlin.jvm.internal.Intrinsics;

public final class ColorSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Channel index: 0 is alpha, 1 red, 2 green, and any other value blue.
     */
    public final int channel;
    public final ColorPickerDialog dialog;

    public ColorSeekListener(ColorPickerDialog colorPickerDialog, int i) {
        this.channel = i;
        this.dialog = colorPickerDialog;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // fromUser is ignored, so programmatic progress changes update the dialog too. Progress
        // stays within 0–255 because the dialog sets each slider's maximum to 255.
        switch (this.channel) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                ColorPickerDialog colorPickerDialog = this.dialog;
                colorPickerDialog.alpha = i;
                colorPickerDialog.updateViews();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                ColorPickerDialog colorPickerDialog2 = this.dialog;
                colorPickerDialog2.red = i;
                colorPickerDialog2.updateViews();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                ColorPickerDialog colorPickerDialog3 = this.dialog;
                colorPickerDialog3.green = i;
                colorPickerDialog3.updateViews();
                return;
            // This is a default branch rather than case 3, so an out-of-range index such as 7
            // still writes blue.
            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                ColorPickerDialog colorPickerDialog4 = this.dialog;
                colorPickerDialog4.blue = i;
                colorPickerDialog4.updateViews();
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Both tracking callbacks only check that the seek bar is non-null and throw otherwise;
        // the start and end of a touch change nothing.
        switch (this.channel) {
            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.channel) {
            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                return;
        }
    }
}
