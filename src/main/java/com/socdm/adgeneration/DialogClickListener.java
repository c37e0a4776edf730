/*
 * Handles a click on a multi-choice dialog. The checked flags select words from a parallel array,
 * and the selected words are joined with spaces and started as a web search from the listener's
 * activity, with a toast shown in both outcomes. Every mode takes this one path, and the clicked
 * button index is not used.
 */
package com.socdm.adgeneration;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.reslist.ItemMenuListener;

import java.io.Serializable;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object checked;
    public final Serializable payload;

    public DialogClickListener(Object obj, Object obj2, Serializable serializable, int mode) {
        this.mode = mode;
        this.target = obj;
        this.checked = obj2;
        this.payload = serializable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default:
                ItemMenuListener listener = (ItemMenuListener) this.target;
                StringBuilder sb = new StringBuilder();
                // checked must be a boolean array and payload a CharSequence array at least as
                // long, because index i of one selects index i of the other. A shorter payload
                // throws ArrayIndexOutOfBoundsException.
                boolean[] checkedItems = (boolean[]) this.checked;
                int length = checkedItems.length;
                for (int index = 0; index < length; index++) {
                    if (checkedItems[index]) {
                        sb.append(((CharSequence[]) this.payload)[index]);
                        // Every selected word is followed by a space, so checking "a" and "b"
                        // gives the query "a b " with a trailing space.
                        sb.append(" ");
                    }
                }
                String query = sb.toString();
                // Each checked entry adds at least a space, so an empty query means no box was
                // checked.
                if (query.length() > 0) {
                    Toast.makeText(listener.activity, query, 0).show();
                    Intent intent = new Intent("android.intent.action.WEB_SEARCH");
                    intent.putExtra("query", query);
                    listener.activity.startActivity(intent);
                    return;
                }
                Toast.makeText(listener.activity, "No words selected", 0).show();
                return;
        }
    }
}
