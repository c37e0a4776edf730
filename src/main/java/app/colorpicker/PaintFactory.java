/*
 * Supplies anti-aliased Paint objects for lazy initialization through two shared instances, one
 * per kind; both kinds build the same paint.
 */
package app.colorpicker;

import android.graphics.Paint;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PaintFactory extends Lambda implements Function0 {
    public static final PaintFactory fillFactory = new PaintFactory(0);
    public static final PaintFactory strokeFactory = new PaintFactory(1);
    public final int kind;

    public PaintFactory(int i) {
        super(0);
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Every invoke returns a fresh Paint, so each Lazy in ColorBoxView gets its own instance.
        switch (this.kind) {
            case 0:
                return new Paint(1);
            default:
                return new Paint(1);
        }
    }
}
