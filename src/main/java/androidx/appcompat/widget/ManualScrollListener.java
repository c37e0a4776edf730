package androidx.appcompat.widget;

import android.widget.AbsListView;

import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Kind 1, the reader's list: a scroll that the user drives marks the list as scrolled by hand, so
 * that a finished load does not move it back to the saved position.
 */
public final class ManualScrollListener implements AbsListView.OnScrollListener {
	public final int kind;
	public final Object target;

	public ManualScrollListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			((ResListActivity) target).manualScroll = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
