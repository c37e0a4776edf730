package app.support;

import app.reslist.LoadCallback;

/**
 * The callback of the reload that follows a change of the NG words (kind 19) or NG IDs (kind 18).
 * The adapter has already asked for new rows, so nothing is left to do.
 */
public final class ReloadCallback implements LoadCallback {
	public final int kind;

	public ReloadCallback(int kind) {
		this.kind = kind;
	}

	@Override
	public void onLoaded() {
	}
}
