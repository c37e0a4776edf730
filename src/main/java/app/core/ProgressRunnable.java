package app.core;

import android.widget.ProgressBar;

import app.reslist.BidCallback;
import app.reslist.ResListLoadListener;
import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Shows the download progress of a thread as the secondary progress, 0 to 10000. Kind 1 comes from
 * the dat download (ResListLoadListener), kind 2 from the talk-platform one (BidCallback).
 */
public final class ProgressRunnable implements Runnable {
	public final Object owner;
	public final long bytesRead;
	public final long contentLength;
	public final int kind;

	public ProgressRunnable(Object owner, long bytesRead, long contentLength, int kind) {
		this.owner = owner;
		this.bytesRead = bytesRead;
		this.contentLength = contentLength;
		this.kind = kind;
	}

	@Override
	public void run() {
		ResListActivity activity = kind == 1 ? ((ResListLoadListener) owner).activity : ((BidCallback) owner).activity;
		int progress = (int) (bytesRead * 10000L / contentLength);
		activity.setSecondaryProgress(progress);
		ProgressBar bar = activity.progressBar;
		if (bar != null) {
			bar.setSecondaryProgress(progress);
		}
	}
}
