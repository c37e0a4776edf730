/*
 * Handles the NG-filter dialogs on the thread view. Kind 0 is the edit dialog's confirm button: it
 * stores the checkbox into the static words or ids switch, chosen by editingNgWords, and pushes
 * that list's text to the adapter. Other kinds handle the pick list: item 0 edits ids, item 1
 * edits words, and both open the same edit dialog.
 */
package app.reslist;

import android.content.DialogInterface;

import ms.salt.en2ch2.reslist.ResListActivity;

public final class SettingClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ResListActivity activity;

    public SettingClickListener(ResListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        switch (this.kind) {
            case 0: {
                ResListActivity target = this.activity;
                // editingNgWords was set by the pick list before the edit dialog opened, so the
                // confirm button updates the matching list.
                if (target.editingNgWords) {
                    ResListActivity.ngWordsFilterEnabled = target.ngCheckBox.isChecked();
                    target.postAdapter.setNgWords(ResListActivity.getNgWordsText(), ResListActivity.ngWordsFilterEnabled, target.hideNgPosts);
                } else {
                    ResListActivity.ngIdsFilterEnabled = target.ngCheckBox.isChecked();
                    target.postAdapter.setNgIds(ResListActivity.getNgIdsText(), ResListActivity.ngIdsFilterEnabled, target.hideNgPosts);
                }
                return;
            }
            default: {
                ResListActivity target = this.activity;
                switch (which) {
                    case 0:
                        // The flag is set before opening the dialog, so the confirm handler above
                        // knows which list is being edited.
                        target.editingNgWords = false;
                        ResListActivity.showNgEditDialog(target);
                        break;
                    case 1:
                        target.editingNgWords = true;
                        ResListActivity.showNgEditDialog(target);
                }
                return;
            }
        }
    }
}
