package com.socdm.adgeneration;

import android.content.DialogInterface;

/**
 * A dialog button that only lets its dialog close. Each button of the app passes its own code
 * (1 to 29); no code does more.
 */
public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public DialogCloseListener(int code) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
