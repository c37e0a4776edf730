/*
 * Passes results of a background board-list load to the En2ch activity's UI thread. On error it
 * clears boardListLoading, then queues DeferredAction step 0, step 1 only for a negative error
 * code, and step 2, in that order. On finish it queues a ProgressRunnable that carries the file
 * length.
 */
package app.boardlist;

import app.download.DownloadListener;
import ms.salt.en2ch2.boardlist.En2ch;

public final class BackgroundTaskCallback implements LoadCallback, DownloadListener {
	public final En2ch activity;

	public BackgroundTaskCallback(En2ch activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int errorCode) {
		activity.boardListLoading = false;

		activity.runOnUiThread(new DeferredAction(this, 0));

		if (errorCode < 0) {
			activity.runOnUiThread(new DeferredAction(this, 1));
		}

		activity.runOnUiThread(new DeferredAction(this, 2));
	}

	@Override
	public void onFinished(int fileLength) {
		ProgressRunnable progressRunnable = new ProgressRunnable(this, fileLength, 4);
		activity.runOnUiThread(progressRunnable);
	}
}
