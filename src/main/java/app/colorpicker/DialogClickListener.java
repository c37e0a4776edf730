/*
 * Handles a dialog button click by action. Action 0 casts the target to ColorSettingsActivity and
 * calls saveAndExit; any other value casts it to JsResult and confirms it.
 */
package app.colorpicker;

import android.content.DialogInterface;
import android.webkit.JsResult;

import ms.salt.en2ch2.colorsettings.ColorSettingsActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index is ignored, and a target of the wrong type for the action
        // throws ClassCastException.
        switch (this.action) {
            case 0:
                ColorSettingsActivity.saveAndExit((ColorSettingsActivity) this.target);
                return;
            default:
                ((JsResult) this.target).confirm();
                return;
        }
    }
}
