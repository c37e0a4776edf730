package theme;

import app.reslist.BidCallback;
import app.reslist.ConnectionSetupRunnable;
import app.reslist.ResponseReader;
import app.session.ProgressListener;
import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Kind 17: the listener of a talk-platform thread download. Progress goes to the BidCallback
 * (first); at the end the reader stops waiting for data and ConnectionSetupRunnable shows the
 * result on the ResListActivity (second): done (2) and the ads of a non-premium user (3), a thread
 * that is gone (1), or, on any other error, a download of the whole thread again (0).
 */
public final class ColorPickCallback implements ProgressListener {
	public final Object second;
	public final Object first;
	public final int kind;
	public final boolean flag;

	public ColorPickCallback(Object second, Object first, int kind, boolean flag) {
		this.second = second;
		this.first = first;
		this.kind = kind;
		this.flag = flag;
	}

	@Override
	public void onProgress(long total, long length) {
		((BidCallback) first).onProgress(total, length);
	}

	@Override
	public void onFinished(int type, boolean success) {
		ResListActivity activity = (ResListActivity) second;
		ResponseReader reader = activity.responseReader;
		if (reader != null) {
			reader.active = false;
		}
		if (type >= 0) {
			activity.runOnUiThread(new ConnectionSetupRunnable(this, 2));
			if (success && activity.adsTarget) {
				activity.runOnUiThread(new ConnectionSetupRunnable(this, 3));
			}
		} else if (type == -6 || type == -7) {
			activity.runOnUiThread(new ConnectionSetupRunnable(this, 1));
		} else if (type != -106) {
			activity.runOnUiThread(new ConnectionSetupRunnable(this, 0));
		}
	}
}
