/*
 * Supplies a ShapeDrawable with a five-colour vertical LinearGradient, rebuilt whenever resize is
 * called with a new size.
 */
package app.fab;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    public final int firstColor;
    public final int secondColor;
    public final int thirdColor;
    public final int fourthColor;
    public final int fifthColor;

    public GradientShaderFactory(int firstColor, int secondColor, int thirdColor, int fourthColor, int fifthColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.thirdColor = thirdColor;
        this.fourthColor = fourthColor;
        this.fifthColor = fifthColor;
    }

    @Override
    public final Shader resize(int width, int height) {
        // The gradient runs down the vertical centre line (width / 2 is integer division) from top
        // to bottom, with stops at 0, 20%, 50%, 80% and 100%; CLAMP extends the end colours past
        // the range.
        return new LinearGradient(width / 2, 0,
                width / 2, height,
                new int[]{firstColor, secondColor, thirdColor, fourthColor, fifthColor},
                new float[]{0, 0.2f, 0.5f, 0.8f, 1},
                Shader.TileMode.CLAMP);
    }
}
