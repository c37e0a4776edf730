/*
 * Runs one of four list-screen steps on ResListActivity, chosen by kind: finish a pull-to-refresh,
 * attach the post adapter, restore the list and start loading, or compute the scroll step used
 * when a refresh finishes.
 */
package app.reslist;

import app.adplayer.UiUpdateRunnable;
import app.callback.AdRequestCallback;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.reslist.ResListActivity;

public final class ResListAction implements Runnable {

	public final ResListActivity activity;
	public final int kind;


	public ResListAction(ResListActivity activity, int kind) {

		this.kind = kind;
		this.activity = activity;

	}


	@Override
	public final void run() {

		switch (kind) {
			case 0:
				activity.swipeRefresh.setRefreshing(false);

				if (activity.reloadQueued) {
					activity.listView.smoothScrollBy(activity.scrollAmount, 500);

					// Posts beyond readStartCount count as new. For example, 57 visible items with
					// readStartCount 50 show "7件の新着" ("7 new"), and 0 shows "新着なし" ("none new").
					int newCount = activity.postAdapter.visibleItems.size() - activity.readStartCount;
					String newCountText;
					if (newCount == 0) {
						newCountText = "新着なし";
					}
					else {
						newCountText = newCount + "件の新着";
					}
					// The status update is posted to the UI thread, and only when a status view
					// exists.
					if (activity.statusText != null) {
						activity.runOnUiThread(new UiUpdateRunnable(activity, newCountText, 1));
					}
				}
				break;

			case 1:
				activity.listView.setAdapter(activity.postAdapter);
				break;

			case 2:
				activity.postAdapter.refreshItems();

				activity.listView.setFocusableInTouchMode(true);
				activity.listView.bringToFront();
				activity.listView.requestFocus();

				// Puts row readCount at savedScrollTop pixels from the top before loading resumes
				// from the first visible row.
				activity.listView.setSelectionFromTop(activity.readCount, activity.savedScrollTop);
				activity.isReloading = true;
				activity.postAdapter.startLoading(activity.listView.getFirstVisiblePosition(), activity.hideNgPosts,
						new AdRequestCallback(23, this));
				activity.updateMenuState();
				break;

			default:
				// A percentage of the list height. For example, height 1200 and
				// Globals.imageQuality 50 give 600 pixels for kind 0's smooth scroll.
				activity.scrollAmount = activity.listView.getHeight() * Globals.imageQuality / 100;
				break;
		}

	}

}
