/*
 * Runs on the UI thread to show the outcome of a load reported by ResListLoadListener. Type 0
 * shows a server error AlertDialog with an OK button. Any other type sets the secondary progress
 * to 9999 on both the activity and its progress bar.
 */
package app.reslist;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import ms.salt.en2ch2.BaseActivity;
import ms.salt.en2ch2.R;

/** 読み込み結果をUIスレッドで反映するRunnableクラス。 */
public final class DialogRunnable implements Runnable {
	/** 種別 (0:アラートダイアログ、その他:プログレスバー更新)。 */
	public final int type;
	/** ResListLoadListenerのインスタンス。 */
	public final ResListLoadListener holder;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListLoadListenerのインスタンス。
	 * @param typeId 種別 (0:アラートダイアログ、その他:プログレスバー更新)。
	 */
	public DialogRunnable(final ResListLoadListener instance, final int typeId) {
		super();
		type = typeId;
		holder = instance;
	}

	/**
	 * UIスレッドにて処理を実行する。
	 */
	@Override
	public final void run() {
		final int id = type;
		final ResListLoadListener h = holder;
		switch (id) {
		case 0:
			// アラートダイアログを表示
			if (!h.activity.isFinishing()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(h.activity);
				builder.setTitle("En2ch")
				.setMessage(R.string.serverError)
				.setPositiveButton("OK", new DialogClickListener(0))
				.show();
			}
			break;
		default:
			// プログレスバーを更新
			h.activity.setSecondaryProgress(9999);
			final BaseActivity activity = h.activity;
			final ProgressBar bar = activity.progressBar;
			if (bar != null) {
				bar.setSecondaryProgress(9999);
			}
			break;
		}
	}
}
