package androidx.appcompat.widget;

import android.widget.AbsListView;

import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Kind 1, the reader's list: a scroll that the user drives marks the list as scrolled by hand, so
 * that a finished load does not move it back to the saved position.
 */
public final class v0_2 implements AbsListView.OnScrollListener {
	public final int a;
	public final Object b;

	public v0_2(int kind, Object target) {
		this.a = kind;
		this.b = target;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			((ResListActivity) b).manualScroll = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
