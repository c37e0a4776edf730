/*
 * Dialog button listener whose click does nothing for any button id: id 0 and all other ids just
 * break, so only the dialog's own dismissal on a button press takes effect.
 */
package app.reslist;

import android.content.DialogInterface;

/** ダイアログ用のクリックリスナ. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
	/** ボタンID。 */
	public final int buttonId;

	/**
	 * コンストラクタ。
	 *
	 * @param id ボタンID。
	 */
	public DialogClickListener(final int id) {
		super();
		buttonId = id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (buttonId) {
		case 0: {
			// 閉じる
			break;
		}
		default:
			break;
		}
	}
}
