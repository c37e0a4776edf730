package app.colorpicker;

import android.graphics.Paint;

import java.util.function.Supplier;

/**
 * Both kinds return a new anti-aliased Paint (flag 1) on every call. The kind only tells the two
 * shared instances apart.
 */
public final class PaintFactory implements Supplier<Object> {
    public static final PaintFactory fillFactory = new PaintFactory(0);
    public static final PaintFactory strokeFactory = new PaintFactory(1);
    public final int kind;

    public PaintFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return new Paint(1);
            default:
                return new Paint(1);
        }
    }
}
