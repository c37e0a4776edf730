/*
 * Adds a button tied to a FloatingActionsMenu. Before its own e() runs it copies four values from
 * the menu. When asked for its icon it wraps it in a RotatingDrawable and registers two rotation
 * objects with the menu.
 */
package app.fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.OvershootInterpolator;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import r5.j_2;

public final class MenuAddButton extends AddFloatingActionButton {
    public final FloatingActionsMenu menu;

    public MenuAddButton(FloatingActionsMenu menu, Context context) {
        super(context);
        this.menu = menu;
    }

    @Override
    public final void e() {
        // These fields are copied before super.e() so the superclass work sees the menu's values.
        m = menu.a;
        a = menu.b;
        b = menu.c;
        l = menu.e;

        super.e();
    }

    @Override
    public final Drawable getIconDrawable() {
        final Drawable rawDrawable = super.getIconDrawable();
        // Each call builds a new wrapper, stores it on menu.n and returns it, and adds another
        // pair of objects to menu.k and menu.l.
        final RotatingDrawable wrapped = new RotatingDrawable(new Drawable[]{rawDrawable});
        menu.n = wrapped;

        final OvershootInterpolator interpolator = new OvershootInterpolator();
        final j_2 collapseAnimator = new j_2();
        collapseAnimator.w = wrapped;
        collapseAnimator.m("rotation");
        collapseAnimator.l(90f, 0f);
        final j_2 expandAnimator = new j_2();
        expandAnimator.w = wrapped;
        expandAnimator.m("rotation");
        expandAnimator.l(0f, 90f);
        // Both objects share one OvershootInterpolator; the one added to menu.k turns 0 to 90, the
        // one added to menu.l turns 90 to 0.
        collapseAnimator.k = interpolator;
        expandAnimator.k = interpolator;
        menu.k.g(expandAnimator);
        menu.l.g(collapseAnimator);
        return wrapped;
    }
}
