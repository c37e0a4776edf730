package app.callback;

import app.boardlist.DispatchTask;
import app.reslist.LoadCallback;
import app.reslist.ResListAction;

/** Kind 23: once the kept posts are loaded again, the list is refreshed on the UI thread. */
public final class AdRequestCallback implements LoadCallback {
	public final int kind;
	public final Object listener;

	public AdRequestCallback(int kind, Object listener) {
		this.kind = kind;
		this.listener = listener;
	}

	@Override
	public void onLoaded() {
		((ResListAction) listener).activity.runOnUiThread(new DispatchTask(13, this));
	}
}
