package app.reslist;

/** Told by ResListAdapter.startLoading once the posts are ready to be shown. */
public interface LoadCallback {
	void onLoaded();
}
