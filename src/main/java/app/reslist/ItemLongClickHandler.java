/*
 * Responds to long presses on ResListActivity list rows. With kind 0 it opens either the post
 * actions or the referenced posts for the pressed row, depending only on Globals.confirmDelete.
 * With any other kind it asks whether to delete the pressed string, taken from ngWordsAdapter or
 * ngIdsAdapter as editingNgWords selects.
 */
package app.reslist;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.DeleteConfirmListener;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.reslist.ResListActivity;

public final class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {

	public final ResListActivity activity;
	public final int kind;


	public ItemLongClickHandler(ResListActivity activity, int kind) {

		this.kind = kind;
		this.activity = activity;

	}


	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {

		switch (kind) {
			case 0:
				if (Globals.confirmDelete) {
					ResListActivity.showPostActions(activity, position);
				}
				else {
					activity.showReferencedPosts(position);
				}
				break;

			default:
				final String item;
				final ResListActivity activity = this.activity;
				if (activity.editingNgWords) {
					item = ((String) ResListActivity.ngWordsAdapter.getItem(position));
				}
				else {
					item = ((String) ResListActivity.ngIdsAdapter.getItem(position));
				}
				// A dialog built on an activity that is finishing can fail to attach to a window,
				// so none is shown then.
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setTitle("En2ch").setMessage("Is it OK to delete \"" + item + "\"").setNeutralButton("OK", new DeleteConfirmListener(this, item, 4)).setNegativeButton("Cancel", new DialogClickListener(4)).show();
				}
				break;
		}

		// Returning false leaves the long press unconsumed, so the list's normal click handling
		// may still run.
		return false;

	}

}
