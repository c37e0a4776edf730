/*
 * Runs one of several dialog-button actions, picked by the integer given at construction, and
 * casts the stored target to the type that action expects. Action 0 cancels a delete in progress,
 * 1 removes a shortcut bookmark, 2 deletes one stored cookie row and reports the result by toast,
 * 3 starts a post request behind a progress dialog, 4 opens a URL, and any other value calls
 * sendPost. If the action and the target type do not match, the cast fails with a
 * ClassCastException.
 */
package app.boardlist;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.callback.DialogHolder;
import app.dispatch.DispatchRunnable;
import app.dispatch.DispatchRunnable2;
import app.download.BbsUtils;
import app.task.ActivityWrapper;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.post.PostActivity;
import post.net.DialogRunnable;
import post.net.PostRequest;
import post.net.PostThread;
import post.net.ToastRunnable;

/**
 * The action code picks the branch in onClick and fixes which concrete type target must have.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
	public final int action;
	public final Object target;

	public ActionClickListener(int action, Object target) {
		this.action = action;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		// This is the Cancel button of the progress dialog built by DeleteProgressListener, which
		// clears backgroundLoading before it starts its worker. This branch sets the flag back to
		// true, queues dispatch code 27 on the UI thread, then cancels the dialog.
		case 0: {
			DeleteProgressListener listener = (DeleteProgressListener) target;
			listener.activity.backgroundLoading = true;
			listener.activity.runOnUiThread(new DispatchRunnable2(27, this));
			dialog.cancel();
			break;
		}
		case 1: {
			ListItemLongClickListener listener = (ListItemLongClickListener) target;
			En2ch activity = listener.activity;
			// Only index 0 acts. ListItemLongClickListener offers a one-entry list for this
			// action, so a real pick is always 0.
			if (which != 0) break;
			activity.cacheDatabase.removeBookmarkByRead(activity.pendingIndex);
			activity.saveShortcutPosition();
			activity.refreshThreadHistory();
			BbsUtils.visible = true;
			activity.refreshShortcuts();
			break;
		}
		case 2: {
			PostActivity postActivity = (PostActivity) target;
			SQLiteOpenHelper cookieStore = postActivity.cookieManager;
			cookieStore.getClass();
			int deletedCount = 0;

			// The lookup and the delete both run while holding BbsUtils.cacheLock, so other code
			// that locks on it cannot interleave its database work with them.
			synchronized (BbsUtils.cacheLock) {
				SQLiteDatabase db = cookieStore.getWritableDatabase();
				Cursor cursor = db.rawQuery(
						"SELECT _id FROM cookie WHERE server='ninpo' AND board='ninpo' LIMIT 1",
						null);
				// LIMIT 1 yields at most one row. With no row, deletedCount stays 0 and the
				// failure toast is chosen.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int id = cursor.getInt(0);
					// The id comes from the cursor as an int, so the clause becomes something like
					// "_id='42'".
					deletedCount = db.delete("cookie", "_id='" + id + "'", null);
				}
				cursor.close();
			}

			// Toast variant 0 is shown only when exactly one row was deleted; 0 rows gives variant
			// 1.
			if (deletedCount == 1) {
				postActivity.handler.post(new ToastRunnable(this, 0));
			} else {
				postActivity.handler.post(new ToastRunnable(this, 1));
			}
			break;
		}
		case 3: {
			DialogRunnable runnable = (DialogRunnable) target;

			PostRequest request;
			// The target's owner is itself a listener whose target is the PostActivity.
			// talkRequest becomes the active postRequest, and its callback wraps this listener in
			// a DialogHolder.
			PostActivity postActivity = (PostActivity) runnable.owner.target;
			postActivity.postRequest = (request = postActivity.talkRequest);
			request.callback = new DialogHolder(this);

			String cookie = postActivity.cookieResult;
			String hiddenName = postActivity.hiddenName;
			String hiddenValue = postActivity.hiddenValue;

			// The cookie result and the two hidden form values are copied into the request before
			// the thread reads it.
			request.cookie = cookie;
			request.sessionToken = hiddenName;
			request.threadTitle = hiddenValue;

			((PostActivity) runnable.owner.target).progressDialog =
					new ProgressDialog((PostActivity) runnable.owner.target);
			((PostActivity) runnable.owner.target).progressDialog
				.setIndeterminate(true);
			((PostActivity) runnable.owner.target).progressDialog
				.setMessage("Accessing server...");
			((PostActivity) runnable.owner.target).progressDialog
				.show();
			// The result closes this dialog, so it is shown before the thread starts.
			new PostThread(request).start();
			break;
		}
		case 4: {
			DispatchRunnable msgRunnable = (DispatchRunnable) target;
			// Expects owner to be a URL string and payload to be a PostActivity.
			String url = (String) msgRunnable.owner;

			// Uri.parse does not validate the string; a URL that no app can handle fails only at
			// startActivity.
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));

			PostActivity pcontext = (PostActivity) msgRunnable.payload;
			pcontext.startActivity(intent);
			break;
		}
		default: {
			// The payload is an ActivityWrapper whose activity is the PostActivity. Its flag is
			// passed through to sendPost unchanged.
			DispatchRunnable postRunnable = (DispatchRunnable) target;

			ActivityWrapper wrapper = (ActivityWrapper) postRunnable.payload;
			PostActivity postActivity = (PostActivity) wrapper.activity;
			boolean flag = wrapper.flag;
			postActivity.sendPost(flag);
			break;
		}
		}
	}
}
