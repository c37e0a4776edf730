/*
 * Shows a dialog in which the user builds an ARGB color with sliders, previews it live and reports
 * it to a listener on OK. The constructor splits the initial color into per-channel fields.
 * onCreate builds every view in code, seeds each SeekBar from those fields, and then attaches
 * listeners that write one channel and call updateViews, which refreshes the labels and repaints
 * the nested ColorBoxView. The four channel fields are the shared state: the preview, the labels
 * and the color sent on OK are all rebuilt from them. Both buttons dismiss the dialog, but only OK
 * with a non-null listener reports a color.
 */
package ms.salt.en2ch2.colorsettings

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * mnInitialColor is read as a packed ARGB Int, both to seed the channel fields and to color the
 * preview box. A null mListener makes OK simply close the dialog.
 */
class ColorPickerDialog(
    context: Context,
    private val mListener: OnColorChangedListener?,
    private val mnInitialColor: Int,
) : Dialog(context) {

    /**
     * Receives the packed ARGB Int rebuilt from the four channel fields when OK is pressed.
     */
    interface OnColorChangedListener {
        fun colorChanged(color: Int)
    }

    private lateinit var alphaLabel: TextView
    private lateinit var redLabel: TextView
    private lateinit var greenLabel: TextView
    private lateinit var blueLabel: TextView

    /**
     * Created in onCreate. updateViews and the listeners touch it and the labels, so neither may
     * run before onCreate, or the lateinit access throws.
     */
    private lateinit var mColorBoxView: ColorBoxView

    private fun updateViews() {
        if (ENABLE_ALPHA) alphaLabel.text = "Alpha: $alpha"
        redLabel.text = "Red:   $red"
        greenLabel.text = "Green: $green"
        blueLabel.text = "Blue:  $blue"
        // Repacks the channels into one Int, one byte each, so a set top alpha bit gives a
        // negative Int.
        mColorBoxView.setColor(alpha shl 24 or (red shl 16) or (green shl 8) or blue)
    }

    private val ENABLE_ALPHA = true
    /**
     * The mask keeps bits 24–31. ushr is needed rather than shr because the masked value is
     * negative when the top bit is set. For example, 0x80FF4020 gives alpha 128 here, where shr
     * would give -128. The masks below then give red 255, green 64 and blue 32.
     */
    private var alpha = (mnInitialColor and -0x1000000).ushr(24)
    private var red = (mnInitialColor and 0x00ff0000).shr(16)
    private var green = (mnInitialColor and 0x0000ff00).shr(8)
    private var blue = (mnInitialColor and 0x000000ff).shr(0)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("Pick a Color")

        // window size
        val display = this.window!!.windowManager.defaultDisplay
        // The preview box is 80% of the display width, and each button below gets half of that.
        val width = (display.width * 0.8f).toInt()

        val wrapParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(32, 32, 32, 0)
            gravity = Gravity.CENTER
        }
        val seekParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(32, 0, 32, 0)
        }

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        setContentView(layout)

        mColorBoxView = ColorBoxView(context, width, 128, mnInitialColor)
        layout.addView(mColorBoxView, wrapParams)

        // These are locals, since they are needed only to attach listeners further down. The alpha
        // bar stays unassigned when ENABLE_ALPHA is false, and its listener is guarded by the same
        // flag.
        lateinit var alphaSeekBar: SeekBar
        lateinit var redSeekBar: SeekBar
        lateinit var greenSeekBar: SeekBar
        lateinit var blueSeekBar: SeekBar

        if (ENABLE_ALPHA) {
            alphaLabel = TextView(context).apply {
                setPadding(0, 32, 0, 0)
                layout.addView(this, wrapParams)
            }
            alphaSeekBar = SeekBar(context).apply {
                setPadding(32, 0, 32, 0)
                max = 255
                // Qualified because, inside apply, a bare alpha would resolve to the SeekBar's own
                // View alpha property instead of the channel field.
                progress = this@ColorPickerDialog.alpha
                layout.addView(this, seekParams)
            }
        }

        redLabel = TextView(context).apply {
            setTextColor(-0x10000)
            setPadding(0, 32, 0, 0)
            layout.addView(this, wrapParams)
        }
        redSeekBar = SeekBar(context).apply {
            setPadding(32, 0, 32, 0)
            max = 255
            progress = red
            layout.addView(this, seekParams)
        }
        greenLabel = TextView(context).apply {
            setTextColor(-0xff0100)
            setPadding(0, 32, 0, 0)
            layout.addView(this, wrapParams)
        }
        greenSeekBar = SeekBar(context).apply {
            setPadding(32, 0, 32, 0)
            max = 255
            progress = green
            layout.addView(this, seekParams)
        }
        blueLabel = TextView(context).apply {
            setTextColor(-0xffff01)
            setPadding(0, 32, 0, 0)
            layout.addView(this, wrapParams)
        }
        blueSeekBar = SeekBar(context).apply {
            setPadding(32, 0, 32, 48)
            max = 255
            progress = blue
            layout.addView(this, seekParams)
        }

        val innerLayout = LinearLayout(context).apply {
            setPadding(32, 32, 32, 0)
            layout.addView(this)
        }
        // A fixed width rather than weights: two buttons at width / 2 together match the preview
        // box width.
        val buttonParams = LinearLayout.LayoutParams(
            width / 2,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )

        val buttonOverride = Button(context).apply {
            text = "OK"
            innerLayout.addView(this, buttonParams)
        }
        val buttonCancel = Button(context).apply {
            text = "Cancel"
            innerLayout.addView(this, buttonParams)
        }

        // show initial values
        updateViews()

        // set listener
        if (ENABLE_ALPHA) {
            // Listeners are attached only after every bar has its starting progress, so seeding
            // the bars fires no callbacks. Each callback stores the 0–255 progress as its channel
            // and refreshes the labels and the preview.
            alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    alpha = progress
                    updateViews()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        redSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                red = progress
                updateViews()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        greenSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                green = progress
                updateViews()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        blueSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                blue = progress
                updateViews()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        buttonOverride.setOnClickListener { // OK
            if (null != mListener) {
                // Packed exactly as in updateViews, so the reported color equals the one last
                // previewed.
                val color = alpha shl 24 or (red shl 16) or (green shl 8) or blue
                mListener.colorChanged(color)
            }
            dismiss()
        }
        buttonCancel.setOnClickListener {
            // Cancel
            dismiss()
        }
    }

    /**
     * A view that fills a fixed mnWidth by mnHeight rectangle with the current color, drawn over a
     * background fill so a translucent alpha shows against that fill.
     */
    class ColorBoxView(
        context: Context,
        private val mnWidth: Int,
        private val mnHeight: Int,
        color: Int
    ) : View(context) {

        private val mPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
        private val mPaintBg: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

        /**
         * Paints the background first and the color on top. Reversing the order would hide the
         * chosen color.
         */
        override fun onDraw(canvas: Canvas) {
            canvas.drawRect(Rect(0, 0, mnWidth, mnHeight), mPaintBg)
            canvas.drawRect(Rect(0, 0, mnWidth, mnHeight), mPaint)
        }

        /**
         * Ignores the parent's measure specs, so the box is always exactly the size given at
         * construction.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(mnWidth, mnHeight)
        }

        /**
         * Called on every channel change. invalidate schedules onDraw so the new paint color
         * appears.
         */
        fun setColor(color: Int) {
            if (mPaint != null) {
                mPaint.color = color
                invalidate()
            }
        }

        /**
         * Applies the constructor color, so the preview matches mnInitialColor before updateViews
         * first runs.
         */
        init {
            mPaint.color = color
            mPaint.strokeWidth = 5f
            mPaintBg.color = -0x1000000
            mPaint.strokeWidth = 5f
        }
    }
}
