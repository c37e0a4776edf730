package app.ui;

import app.boardlist.DispatchTask;
import app.reslist.LoadCallback;
import app.reslist.ThreadLoadRunnable;

/** Once a loaded thread's posts are ready, the list is refreshed and positioned on the UI thread. */
public final class DialogHolder implements LoadCallback {
	public final Object value;

	public DialogHolder(Object value) {
		this.value = value;
	}

	@Override
	public void onLoaded() {
		((ThreadLoadRunnable) value).owner.activity.runOnUiThread(new DispatchTask(15, this));
	}
}
