/*
 * Copies another LayoutParams and holds four objects for one child view: an alpha and a
 * translation object for each of the menu's groups menu.k and menu.l. The constructor picks
 * interpolators and property names. attachToView points all four at a view and adds them to the
 * groups only on its first call.
 */
package app.fab;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import r5.g_2;
import r5.j_2;

public final class MenuLayoutParams extends ViewGroup.LayoutParams {

    public final j_2 alphaShowAnimator = new j_2();
    public final j_2 translateHideAnimator = new j_2();
    public final j_2 translateShowAnimator = new j_2();
    public final j_2 alphaHideAnimator = new j_2();

    public boolean layoutDone;

    public final FloatingActionsMenu menu;

    public MenuLayoutParams(FloatingActionsMenu menu, ViewGroup.LayoutParams source) {
        super(source);
        this.menu = menu;
        // Each interpolator comes from a static on FloatingActionsMenu when that is set, otherwise
        // from a new LinearInterpolator; both hide objects read v.
        if (FloatingActionsMenu.u != null) {
            translateShowAnimator.k = FloatingActionsMenu.u;
        } else {
            translateShowAnimator.k = new LinearInterpolator();
        }
        if (FloatingActionsMenu.w != null) {
            alphaShowAnimator.k = FloatingActionsMenu.w;
        } else {
            alphaShowAnimator.k = new LinearInterpolator();
        }
        if (FloatingActionsMenu.v != null) {
            translateHideAnimator.k = FloatingActionsMenu.v;
        } else {
            translateHideAnimator.k = new LinearInterpolator();
        }
        if (FloatingActionsMenu.v != null) {
            alphaHideAnimator.k = FloatingActionsMenu.v;
        } else {
            alphaHideAnimator.k = new LinearInterpolator();
        }
        alphaHideAnimator.m("alpha");
        alphaHideAnimator.l(1.0f, 0.0f);
        alphaShowAnimator.m("alpha");
        alphaShowAnimator.l(0.0f, 1.0f);
        // menu.f values 0 and 1 choose translationY, and 2 and 3 choose translationX; any other
        // value leaves both translation objects without a property name. No start or end values
        // are given for translation here.
        switch (menu.f) {
            case 0:
            case 1:
                translateHideAnimator.m("translationY");
                translateShowAnimator.m("translationY");
                break;
            case 2:
            case 3:
                translateHideAnimator.m("translationX");
                translateShowAnimator.m("translationX");
        }
    }

    public final void attachToView(View v) {
        g_2 expandAnimation = menu.k;
        g_2 collapseAnimation = menu.l;
        // Targets are updated on every call, while layoutDone keeps the objects from being added
        // to menu.k and menu.l twice, so re-attaching only switches the view.
        alphaHideAnimator.n(v);
        translateHideAnimator.n(v);
        alphaShowAnimator.n(v);
        translateShowAnimator.n(v);

        if (!layoutDone) {
            collapseAnimation.g(alphaHideAnimator);
            collapseAnimation.g(translateHideAnimator);
            expandAnimation.g(alphaShowAnimator);
            expandAnimation.g(translateShowAnimator);
            layoutDone = true;
        }
    }
}
