/*
 * Applies an EditText's text as a list filter when the keyboard's search action fires. Action 0
 * filters the ResListActivity post adapter, and any other value filters the ThreadListActivity
 * adapter. The activity is cast to that type at event time, so the action id must match the
 * activity passed in.
 */
package app.reslist;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ms.salt.en2ch2.BaseActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

/** 検索用のエディタアクションリスナ. */
public final class SearchActionListener implements TextView.OnEditorActionListener {
	/** 動作 (0:レス一覧の絞込みEditBox、その他:スレッド一覧の絞込みEditBox)。 */
	public final int action;

	/** BaseActivityのインスタンス。 */
	public final BaseActivity activity;

	/** EditTextのインスタンス。 */
	public final EditText editText;

	/**
	 * コンストラクタ。
	 *
	 * @param instance BaseActivityのインスタンス。
	 * @param text EditTextのインスタンス。
	 * @param actionId 動作 (0:レス一覧の絞込みEditBox、その他:スレッド一覧の絞込みEditBox)。
	 */
	public SearchActionListener(final BaseActivity instance,
			final EditText text, final int actionId) {
		super();
		action = actionId;
		activity = instance;
		editText = text;
	}
    /** {@inheritDoc} */
	@Override
	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		switch (action) {
		case 0:
			// レス一覧の絞込みEditBox
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				((ResListActivity) activity).postAdapter.getFilter()
						.filter(editText.getText());
			}
			break;
		default:
			// スレッド一覧の絞込みEditBox
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				((ThreadListActivity) activity).adapter.getFilter()
						.filter(editText.getText());
			}
			break;
		}
		// Other editor actions do nothing here. Returning false leaves every event unconsumed, so
		// the view's default handling still runs.
		return false;
	}
}
