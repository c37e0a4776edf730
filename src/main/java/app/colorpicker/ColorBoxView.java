/*
 * Draws a fixed-size rectangle filled with one color and reports that size when measured. The
 * constructor takes the width from its argument, fixes the height at 128, sets the fill color and
 * makes the second paint opaque black. onDraw paints the black rectangle first and the fill over
 * the same area, so black shows through only where the fill color is translucent.
 */
package app.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class ColorBoxView extends View {
    public final Lazy fillPaint;
    public final int height;
    public final Lazy strokePaint;
    public final int width;

    public ColorBoxView(Context context, int i, int color) {
        super(context);
        this.width = i;
        this.height = 128;
        this.fillPaint = LazyKt.lazy(PaintFactory.fillFactory);
        this.strokePaint = LazyKt.lazy(PaintFactory.strokeFactory);
        getFillPaint().setColor(color);
        getFillPaint().setStrokeWidth(5.0f);
        ((Paint) this.strokePaint.getValue()).setColor(-16777216);
        getFillPaint().setStrokeWidth(5.0f);
    }

    public final Paint getFillPaint() {
        return (Paint) this.fillPaint.getValue();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        int i = this.width;
        int i2 = this.height;
        canvas.drawRect(new Rect(0, 0, i, i2), (Paint) this.strokePaint.getValue());
        canvas.drawRect(new Rect(0, 0, i, i2), getFillPaint());
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so parent constraints never shrink or grow the box.
        setMeasuredDimension(this.width, this.height);
    }
}
