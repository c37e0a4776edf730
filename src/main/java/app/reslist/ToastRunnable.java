package app.reslist;

import android.widget.Toast;

import app.core.BackgroundTask;

import ms.salt.en2ch2.R;
import ms.salt.en2ch2.reslist.ResListActivity;

/** トーストを表示するRunnableクラス。 */
public final class ToastRunnable implements Runnable {
	/** 表示するメッセージの種別。 */
	public final int messageId;
	/** 親Activityを保持するオブジェクト。 */
	public final BackgroundTask activityHolder;

	/**
	 * コンストラクタ。
	 *
	 * @param instance 親Activityを保持するオブジェクト。
	 * @param id 表示するメッセージの種別。
	 */
	public ToastRunnable(final BackgroundTask instance, final int id) {
		super();
		messageId = id;
		activityHolder = instance;
	}

	/**
	 * メッセージを表示する。
	 */
	@Override
	public final void run() {
		final BackgroundTask holder = activityHolder;
		// Only id 0 shows the extracting message; every other id shows the finished message.
		switch (messageId) {
		case 0:
			// tertiary must hold a ResListActivity, otherwise this cast throws ClassCastException.
			Toast.makeText((ResListActivity) holder.tertiary,
					R.string.extracting_font, Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText((ResListActivity) holder.tertiary,
					R.string.finished_to_extract_font, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
