/*
 * Starts a bulk deletion when its dialog button is clicked. It shows a progress dialog sized to
 * maxProgress, with a Cancel button wired to ActionClickListener action 0. It then resets
 * backgroundLoading and pendingTabIndex and runs dispatch code 29 on a new thread.
 */
package app.boardlist;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.dispatch.DispatchRunnable2;
import ms.salt.en2ch2.boardlist.En2ch;

public final class DeleteProgressListener implements DialogInterface.OnClickListener {
	public final En2ch activity;
	public final int maxProgress;

	public DeleteProgressListener(En2ch activity, int maxProgress) {
		this.activity = activity;
		this.maxProgress = maxProgress;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.progressDialog = new ProgressDialog(activity);
		// Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar that counts up to setMax.
		activity.progressDialog.setProgressStyle(1);
		activity.progressDialog.setMax(maxProgress);
		activity.progressDialog.setMessage("\u524a\u9664\u4e2d\u3002\u3002");

		// -2 is DialogInterface.BUTTON_NEGATIVE.
		activity.progressDialog.setButton(-2, "Cancel",
				new ActionClickListener(0, this));
		activity.progressDialog.show();

		activity.backgroundLoading = false;
		activity.pendingTabIndex = 0;
		new Thread(new DispatchRunnable2(29, this)).start();
	}
}
