package androidx.appcompat.widget;

import android.view.MotionEvent;
import android.view.View;

import app.boardlist.DispatchTask;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Kind 2, the reader's list: when a touch ends, the fast-scroll thumb is enabled again if the
 * settings ask for it. The touch itself is left to the list.
 */
public final class FastScrollTouchListener implements View.OnTouchListener {
	public final int kind;
	public final Object target;

	public FastScrollTouchListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && Globals.showToolbar) {
			((ResListActivity) target).runOnUiThread(new DispatchTask(11, this));
		}
		return false;
	}
}
