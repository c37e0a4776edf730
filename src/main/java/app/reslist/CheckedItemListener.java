/*
 * Keeps a boolean array in step with a multi-choice dialog, writing each tick or untick into the
 * slot at the clicked position.
 */
package app.reslist;

import android.content.DialogInterface;

public final class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CheckedItemListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface d, int which, boolean isChecked) {
        this.checked[which] = isChecked;
    }
}
