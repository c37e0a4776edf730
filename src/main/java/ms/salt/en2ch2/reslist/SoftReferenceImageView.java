/*
 * Draws a single Drawable that is held only through a SoftReference, so the garbage collector may
 * reclaim it under memory pressure. When that happens, onDraw swaps in
 * R.drawable.image_placeholder. setDrawable records the drawable's intrinsic size, rebuilds the
 * placement matrix and posts a DispatchTask with code 18. updateMatrix recomputes the matrix from
 * the current view size and is called again from onMeasure and onDraw.
 */
package ms.salt.en2ch2.reslist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.ref.SoftReference;

import app.boardlist.DispatchTask;

import ms.salt.en2ch2.R;

@RemoteViews.RemoteView
public class SoftReferenceImageView extends View
{
    public boolean fitToBounds;

    public int intrinsicWidth;
    public int intrinsicHeight;

    public SoftReference drawableRef = null;

    public Matrix matrix;

    public void setImageDrawable (Drawable drawable, boolean fitToBounds)
    {
        setDrawable(drawable, fitToBounds);
    }

    public final void setDrawable (Drawable drawable, boolean fitToBounds)
    {
        this.fitToBounds = fitToBounds;
        drawableRef = null;

        intrinsicWidth = drawable.getIntrinsicWidth();
        intrinsicHeight = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

        drawableRef = new SoftReference(drawable);

        updateMatrix();

        // Posted so the task runs on the UI thread after the current call returns.
        post(new DispatchTask(18, this));
    }

    @Override
    public final void onDraw (Canvas canvas)
    {
        super.onDraw(canvas);
        if (drawableRef == null) return;

        Drawable drawable = (Drawable) drawableRef.get();
        if (drawable == null)
        {
            // The placeholder replaces the reclaimed drawable and also resets fitToBounds to
            // false, so it is centred at its natural size.
            setDrawable(getResources().getDrawable(R.drawable.image_placeholder), false);
            drawable = (Drawable) drawableRef.get();
        }

        // Saving and restoring to this count keeps the concatenated matrix from affecting anything
        // drawn after this view.
        int sc = canvas.getSaveCount();
        canvas.save();
        // The matrix stays null while the view had zero size; without it the drawable is drawn
        // unscaled at the top-left.
        if (matrix == null) updateMatrix();
        if (matrix != null) canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restoreToCount(sc);
    }

    @Override
    public final void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateMatrix();
    }

    public final void updateMatrix ()
    {
        if (drawableRef == null) return;
        Drawable drawable = (Drawable) drawableRef.get();
        if (drawable == null) return;

        int intrinsicWidth = this.intrinsicWidth;
        int intrinsicHeight = this.intrinsicHeight;
        int vWidth = getWidth();
        int vHeight = getHeight();

        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

        matrix = null;
        // Zero width or height means the view is not laid out yet, so no matrix is kept.
        if (vWidth == 0 || vHeight == 0) return;

        matrix = new Matrix();

        if (fitToBounds)
        {
            float xScale = (float) vWidth / (float) intrinsicWidth;
            float yScale = (float) vHeight / (float) intrinsicHeight;
            // The smaller scale fits the whole drawable inside the view. For a 400x300 view and a
            // 200x200 drawable the scale is min(2, 1.5) = 1.5, giving 300x300, which is shifted by
            // (50, 0) to centre it.
            float scale = Math.min(xScale, yScale);
            matrix.setScale(scale, scale);
            matrix.postTranslate((vWidth - (intrinsicWidth * scale)) * 0.5f,
                                       (vHeight - (intrinsicHeight * scale)) * 0.5f);
        }
        else
        {
            matrix.setScale(1, 1);
            // Integer halves centre the drawable at natural size. For a 400x300 view and a 500x100
            // drawable the shift is (-50, 100), so the overflow is cut evenly on both sides.
            matrix.postTranslate((vWidth - intrinsicWidth) / 2, (vHeight - intrinsicHeight) / 2);
        }
    }

    public SoftReferenceImageView (Context context)
    {
        super(context);
    }
}
