/*
 * Shows a dialog for editing one ARGB color through four sliders that run from 0 to 255, with a
 * live preview box and a label for each channel. The constructor splits the starting color into
 * the alpha, red, green and blue fields, and onCreate builds the views. Each slider's
 * ColorSeekListener writes its channel field and calls updateViews, which refreshes the labels and
 * repaints the preview from the four fields. updateViews reads views that only onCreate creates,
 * so it must not run before onCreate.
 */
package app.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.callback.ColorPickCallback;

import kotlin.jvm.internal.Intrinsics;

public final class ColorPickerDialog extends Dialog {
    public TextView alphaText;
    public int blue;
    public TextView blueText;
    /**
     * Keeps the starting color as passed in; slider edits change only the channel fields, never
     * this value.
     */
    public final int color;
    public ColorBoxView colorBox;
    public final ColorPickCallback store;
    public final boolean showAlpha = true;
    public int alpha;
    public int red;
    public int green;
    public TextView greenText;
    public TextView redText;

    public ColorPickerDialog(Context context, ColorPickCallback store, int color) {
        super(context);
        this.store = store;
        this.color = color;
        // Split the ARGB color into its channels
        this.alpha = ((-16777216) & color) >>> 24;
        this.red = (16711680 & color) >> 16;
        this.green = (65280 & color) >> 8;
        this.blue = 255 & color;
    }

    public final void updateViews() {
        if (this.showAlpha) {
            TextView textView = this.alphaText;
            // A null view means onCreate has not run yet, and the Kotlin helper then throws
            // instead of skipping the update.
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mtvA");
                throw null;
            }
            textView.setText("Alpha: " + this.alpha);
        }
        TextView textView2 = this.redText;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvR");
            throw null;
        }
        textView2.setText("Red:   " + this.red);
        TextView textView3 = this.greenText;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvG");
            throw null;
        }
        textView3.setText("Green: " + this.green);
        TextView textView4 = this.blueText;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvB");
            throw null;
        }
        textView4.setText("Blue:  " + this.blue);
        ColorBoxView colorBoxView = this.colorBox;
        if (colorBoxView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mColorBoxView");
            throw null;
        }
        // Repacks the four fields into one ARGB int; alpha 128, red 255, green 64 and blue 32 give
        // 0x80FF4020, a negative int that Paint takes as an ARGB color.
        int i = (this.alpha << 24) | (this.red << 16) | (this.green << 8) | this.blue;
        if (colorBoxView.getFillPaint() != null) {
            colorBoxView.getFillPaint().setColor(i);
            // invalidate schedules onDraw; without it the box would keep showing the old color.
            colorBoxView.invalidate();
        }
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        WindowManager windowManager;
        Display defaultDisplay;
        SeekBar seekBar;
        super.onCreate(bundle);
        setTitle("Pick a Color");
        Window window = getWindow();
        if (window != null && (windowManager = window.getWindowManager()) != null) {
            defaultDisplay = windowManager.getDefaultDisplay();
        } else {
            defaultDisplay = null;
        }
        // Throws when the dialog has no window or window manager, because the box width below
        // needs the display width.
        Intrinsics.checkNotNull(defaultDisplay);
        // The box gets 80 percent of the display width, so a 1080-pixel display gives 864, and
        // each button below gets half of that, 432.
        int width = (int) (defaultDisplay.getWidth() * 0.8f);
        // These params use match-parent width, wrap-content height and centered gravity, and the
        // box and labels share them. layoutParams2 has no top margin and is used for the sliders,
        // so each slider sits directly under its label.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(32, 32, 32, 0);
        layoutParams.gravity = 17;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.setMargins(32, 0, 32, 0);
        Context context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        // The vertical layout is set as content first and filled afterwards, and it stacks
        // children top to bottom in the order they are added.
        setContentView(linearLayout);
        Context context2 = getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "this.context");
        ColorBoxView colorBoxView = new ColorBoxView(context2, width, this.color);
        this.colorBox = colorBoxView;
        linearLayout.addView(colorBoxView, layoutParams);
        if (this.showAlpha) {
            this.alphaText = new TextView(getContext());
            TextView textView = this.alphaText;
            textView.setPadding(0, 32, 0, 0);
            TextView textView2 = this.alphaText;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mtvA");
                throw null;
            }
            linearLayout.addView(textView2, layoutParams);
            Context context3 = getContext();
            SeekBar seekBar2 = new SeekBar(context3);
            seekBar2.setPadding(32, 0, 32, 0);
            // With a maximum of 255 and the channel as progress, the slider position equals the
            // channel value, so the listener can store progress directly.
            seekBar2.setMax(255);
            seekBar2.setProgress(this.alpha);
            linearLayout.addView(seekBar2, layoutParams2);
            seekBar = seekBar2;
        } else {
            seekBar = null;
        }
        Context context4 = getContext();
        TextView textView3 = new TextView(context4);
        this.redText = textView3;
        // Each channel label is tinted in its own opaque color: red here, then green and blue.
        textView3.setTextColor(-65536);
        TextView textView4 = this.redText;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvR");
            throw null;
        }
        textView4.setPadding(0, 32, 0, 0);
        TextView textView5 = this.redText;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvR");
            throw null;
        }
        linearLayout.addView(textView5, layoutParams);
        Context context5 = getContext();
        SeekBar seekBar3 = new SeekBar(context5);
        seekBar3.setPadding(32, 0, 32, 0);
        seekBar3.setMax(255);
        seekBar3.setProgress(this.red);
        linearLayout.addView(seekBar3, layoutParams2);
        Context context6 = getContext();
        TextView textView6 = new TextView(context6);
        this.greenText = textView6;
        textView6.setTextColor(-16711936);
        TextView textView7 = this.greenText;
        if (textView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvG");
            throw null;
        }
        textView7.setPadding(0, 32, 0, 0);
        TextView textView8 = this.greenText;
        if (textView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvG");
            throw null;
        }
        linearLayout.addView(textView8, layoutParams);
        Context context7 = getContext();
        SeekBar seekBar4 = new SeekBar(context7);
        seekBar4.setPadding(32, 0, 32, 0);
        seekBar4.setMax(255);
        seekBar4.setProgress(this.green);
        linearLayout.addView(seekBar4, layoutParams2);
        Context context8 = getContext();
        TextView textView9 = new TextView(context8);
        this.blueText = textView9;
        textView9.setTextColor(-16776961);
        TextView textView10 = this.blueText;
        if (textView10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvB");
            throw null;
        }
        textView10.setPadding(0, 32, 0, 0);
        TextView textView11 = this.blueText;
        if (textView11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mtvB");
            throw null;
        }
        linearLayout.addView(textView11, layoutParams);
        Context context9 = getContext();
        SeekBar seekBar5 = new SeekBar(context9);
        // The extra bottom padding on the last slider separates it from the button row.
        seekBar5.setPadding(32, 0, 32, 48);
        seekBar5.setMax(255);
        seekBar5.setProgress(this.blue);
        linearLayout.addView(seekBar5, layoutParams2);
        Context context10 = getContext();
        LinearLayout linearLayout2 = new LinearLayout(context10);
        linearLayout2.setPadding(32, 32, 32, 0);
        linearLayout.addView(linearLayout2);
        // Each button gets half the preview width, so together they span the same width as the
        // box.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width / 2, -2);
        Context context11 = getContext();
        Button button = new Button(context11);
        button.setText("OK");
        linearLayout2.addView(button, layoutParams3);
        Context context12 = getContext();
        Button button2 = new Button(context12);
        button2.setText("Cancel");
        linearLayout2.addView(button2, layoutParams3);
        // Fills the labels with the starting values; this runs only after every view it reads has
        // been created, so none of its uninitialized-property checks throw.
        updateViews();
        if (this.showAlpha) {
            if (seekBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sbA");
                throw null;
            }
            // Listeners are attached after the initial setProgress calls, so those calls don't
            // reach the dialog. The index chooses which channel field each listener writes.
            seekBar.setOnSeekBarChangeListener(new ColorSeekListener(this, 0));
        }
        seekBar3.setOnSeekBarChangeListener(new ColorSeekListener(this, 1));
        seekBar4.setOnSeekBarChangeListener(new ColorSeekListener(this, 2));
        seekBar5.setOnSeekBarChangeListener(new ColorSeekListener(this, 3));
        // Index 0 goes to OK and 1 to Cancel; ColorButtonListener decides what each one does.
        button.setOnClickListener(new ColorButtonListener(this, 0));
        button2.setOnClickListener(new ColorButtonListener(this, 1));
    }
}
