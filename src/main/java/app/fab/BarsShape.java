/*
 * Paints three equal bars centred on centerX, filling the first, third and fifth of five equal
 * bands between the two paddings; all geometry comes from the four values fixed at construction.
 */
package app.fab;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * Draws three bars of equal height, separated by gaps of the same height.
 */
public final class BarsShape extends Shape {
    public final float halfBarWidth;
    public final float width;
    public final float padding;
    public final float centerX;

    public BarsShape(float width, float padding, float centerX, float halfBarWidth) {
        this.width = width;
        this.padding = padding;
        this.centerX = centerX;
        this.halfBarWidth = halfBarWidth;
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
        // Three bars plus two gaps make five equal bands, measured from width rather than from a
        // height; e.g. width 100 and padding 10 give bands of 16 and bars spanning 10–26, 42–58
        // and 74–90.
        float barHeight = (width - padding - padding) / 5f;
        float firstBarTop = padding;
        float firstBarBottom = firstBarTop + barHeight;
        float secondBarTop = firstBarBottom + barHeight;
        float secondBarBottom = secondBarTop + barHeight;
        float thirdBarTop = secondBarBottom + barHeight;
        // Anchoring the last bar to width - padding keeps its bottom exactly on the padding edge.
        float thirdBarBottom = width - padding;
        canvas.drawRect(centerX - halfBarWidth, firstBarTop, centerX + halfBarWidth, firstBarBottom, paint);
        canvas.drawRect(centerX - halfBarWidth, secondBarTop, centerX + halfBarWidth, secondBarBottom, paint);
        canvas.drawRect(centerX - halfBarWidth, thirdBarTop, centerX + halfBarWidth, thirdBarBottom, paint);
    }
}
