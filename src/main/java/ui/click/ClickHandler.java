/*
 * Click listener that takes the same path for every kind: it disables the Button passed as extra,
 * then calls post() on the target PostActivity.
 */
package ui.click;

import android.view.View;
import android.widget.Button;

import ms.salt.en2ch2.post.PostActivity;

public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object extra;

    public ClickHandler(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            default:
                Button button = (Button) this.extra;
                // The button is disabled before post(), so further taps cannot reach this handler
                // until something enables it again.
                button.setEnabled(false);
                ((PostActivity) this.target).post();
                return;
        }
    }
}
