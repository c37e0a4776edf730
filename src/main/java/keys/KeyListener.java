package keys;

import android.view.KeyEvent;
import android.view.View;

import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Kind 1, the reader's list: a key press marks the list as scrolled by hand, so that a finished
 * load does not move it back to the saved position. The key itself is left to the list.
 */
public final class KeyListener implements View.OnKeyListener {
	public final ResListActivity activity;
	public final int kind;

	public KeyListener(ResListActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.manualScroll = true;
		}
		return false;
	}
}
