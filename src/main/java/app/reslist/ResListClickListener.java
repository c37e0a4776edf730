/*
 * Handles the custom menu buttons of a ResListActivity, chosen by the action id fixed at
 * construction. Ids 0 to 3 scroll the list and set manualScroll, and 4 turns off auto refresh and
 * reloads. Ids 5 to 8 forward a MenuItemEvent to onOptionsItemSelected. Any other id moves the
 * text of ngEditText into the static NG word or NG ID adapter.
 */
package app.reslist;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.menu.MenuItemEvent;

import ms.salt.en2ch2.reslist.ResListActivity;

/** カスタムメニュー用のクリックリスナ. */
public final class ResListClickListener implements View.OnClickListener {
	/** 動作 (0:下スクロール、1:上スクロール、2:末尾へ、3:先頭へ、4:更新、5〜8:メニュー項目、その他:NG登録)。 */
	public final int action;
	/** ResListActivityのインスタンス。 */
	public final ResListActivity activity;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListActivityのインスタンス。
	 * @param actionId 動作 (0:下スクロール、1:上スクロール、2:末尾へ、3:先頭へ、4:更新、5〜8:メニュー項目、その他:NG登録)。
	 */
	public ResListClickListener(final ResListActivity instance, final int actionId) {
		super();
		action = actionId;
		activity = instance;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(final View v) {
		final ResListActivity instance = activity;
		switch (action) {
		case 0:
			// 下スクロール
			instance.manualScroll = true;
			// scrollAmount is scrolled as pixels over 200 ms, and the up button uses the same
			// amount negated.
			instance.listView.smoothScrollBy(instance.scrollAmount, 200);
			break;
		case 1:
			// 上スクロール
			instance.manualScroll = true;
			instance.listView.smoothScrollBy(-instance.scrollAmount, 200);
			break;
		case 2:
			// 末尾へ
			instance.manualScroll = true;
			// 99999 stands for a position past the last row, to reach the end. Only the jumps set
			// isReloading, not the smooth scrolls.
			instance.listView.setSelection(99999);
			instance.isReloading = true;
			break;
		case 3:
			// 先頭へ
			instance.manualScroll = true;
			instance.listView.setSelection(0);
			instance.isReloading = true;
			break;
		case 4:
			// 更新
			instance.autoRefreshEnabled = false;
			// autoRefreshEnabled is cleared before reloadThread, so a manual refresh also turns
			// automatic refresh off.
			instance.reloadThread();
			break;
		case 5:
			// Actions 5 to 8 go through the options menu handler with a built item id, then collapse
			// fabMenu.
			instance.onOptionsItemSelected(
					new MenuItemEvent(instance, 50, ""));
			instance.fabMenu.collapse();
			break;
		case 6:
			instance.onOptionsItemSelected(
					new MenuItemEvent(instance, 11, ""));
			instance.fabMenu.collapse();
			break;
		case 7:
			instance.onOptionsItemSelected(
					new MenuItemEvent(instance, 27, ""));
			instance.fabMenu.collapse();
			break;
		case 8:
			instance.onOptionsItemSelected(
					new MenuItemEvent(instance, 28, ""));
			instance.fabMenu.collapse();
			break;
		default:
			{
				final EditText cache = instance.ngEditText;
				final String text = cache.getText().toString();
				// The field is cleared before the length check. Only an empty string is ignored,
				// and text that is only whitespace is still added.
				cache.setText("");
				if (text.length() > 0) {
					if (instance.editingNgWords) {
						// NGワードに追加するときで、
						// そのワードと同じワードがすでに登録されていれば一度消してから追加する
						{
							final ArrayAdapter adapter = ResListActivity.ngWordsAdapter;
							// An entry equal to the text is removed and count is lowered to match
							// the shorter adapter. Re-entering a listed word therefore moves it to
							// the end instead of listing it again.
							for (int i = 0, count = adapter.getCount(); i < count; ++i) {
								final String item = (String) adapter.getItem(i);
								if (item.equals(text)) {
									adapter.remove(item);
									--count;
								}
							}
						}
						ResListActivity.ngWordsAdapter.add(text);
					} else {
						// NG IDに追加するときも同様に
						{
							// NG IDs follow the same remove-then-add order against ngIdsAdapter.
							final ArrayAdapter adapter = ResListActivity.ngIdsAdapter;
							for (int i = 0, count = adapter.getCount(); i < count; ++i) {
								final String item = (String) adapter.getItem(i);
								if (item.equals(text)) {
									adapter.remove(item);
									--count;
								}
							}
						}
						ResListActivity.ngIdsAdapter.add(text);
					}
				}
				break;
			}
		}
	}
}
