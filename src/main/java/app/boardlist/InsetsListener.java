/*
 * Turns the system-bar window insets into the view's padding, substituting the platform's status
 * bar height when the top inset is zero.
 */
package app.boardlist;

import android.content.Context;
import android.view.View;

import ms.salt.en2ch2.boardlist.En2ch;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final En2ch activity;

    public InsetsListener(En2ch en2ch) {
        this.activity = en2ch;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insetsValuesF = windowInsets.getInsets(7);
        // The system-bar insets become the padding.
        if (insetsValuesF.top == 0) {
            // without a top inset the status bar height is used
            Context context = this.activity;
            // Looks up the framework dimension by name; an identifier of 0 means it was not found,
            // and the top padding then becomes 0.
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            view.setPadding(insetsValuesF.left, identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0, insetsValuesF.right, insetsValuesF.bottom);
        } else {
            view.setPadding(insetsValuesF.left, insetsValuesF.top, insetsValuesF.right, insetsValuesF.bottom);
        }
        // The insets are returned unconsumed, so they keep propagating to child views.
        return windowInsets;
    }
}
