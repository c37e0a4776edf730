package app.boardlist;

import android.content.Context;
import android.view.View;

import ms.salt.en2ch2.boardlist.En2ch;

import z.w0_2;

public final class InsetsListener implements z.m_2 {
    public final En2ch activity;

    public InsetsListener(En2ch en2ch) {
        this.activity = en2ch;
    }

    @Override
    public w0_2 f(View view, w0_2 windowInsets) {
        s.c_2 insetsValuesF = windowInsets.a.f(7);
        // Inset fields a, b, c and d become left, top, right and bottom padding.
        if (insetsValuesF.b == 0) {
            // without a top inset the status bar height is used
            Context context = this.activity;
            // getIdentifier returns 0 when the dimension is absent, which gives a top padding of
            // 0.
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            view.setPadding(insetsValuesF.a, identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0, insetsValuesF.c, insetsValuesF.d);
        } else {
            view.setPadding(insetsValuesF.a, insetsValuesF.b, insetsValuesF.c, insetsValuesF.d);
        }
        // The same insets object is returned.
        return windowInsets;
    }
}
