/*
 * Receives thread download progress, the final result code and pull-to-refresh events for a
 * ResListActivity. Progress is posted as a ProgressRunnable and copied into the activity's
 * ResponseReader. The result code posts a DialogRunnable and clears the reader's active flag. A
 * refresh posts DispatchTask 10 to the UI thread.
 */
package app.reslist;

import app.boardlist.DispatchTask;
import app.core.ProgressRunnable;
import app.download.TransferListener;
import spinner.BidResultCallback;

import ms.salt.en2ch2.reslist.ResListActivity;

/** スレッド読み込み中・終了後のコールバック. */
public final class ResListLoadListener implements TransferListener, BidResultCallback {
	/** ResListActivityのインスタンス。 */
	public final ResListActivity activity;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListActivityのインスタンス。
	 */
	public ResListLoadListener(final ResListActivity instance) {
		super();
		activity = instance;
	}

	/**
	 * プログレスバーを更新する。
	 * {@inheritDoc}
	 */
	@Override
	public void onBytesRead(final long bytesRead, final long contentLength) {
		final ResListActivity a = activity;
		if (contentLength > 0) {
			a.runOnUiThread(new ProgressRunnable(this, bytesRead, contentLength, 1));
		}
		final ResponseReader reader = a.responseReader;
		if (reader != null) {
			reader.contentLength = bytesRead;
			reader.rateBase = contentLength;
		}
	}

	/**
	 * 読み込み終了後の結果コードに応じて処理をする。
	 * {@inheritDoc}
	 */
	@Override
	public void onCodeReceived(final int result) {
		final ResListActivity a = activity;
		// Codes 0 and above post DialogRunnable type 1, the secondary progress update. Of the
		// negative codes only -106, -6 and -7 are handled: -6 and -7 show the error dialog, and
		// -106 shows nothing.
		if (result >= 0) {
			// 読み込み正常終了
			a.runOnUiThread(new DialogRunnable(this, 1));
		} else {
			// 読み込みエラーを通知する
			if (result == -106 || result == -6 || result == -7) {
				if (result != -106) {
					a.runOnUiThread(new DialogRunnable(this, 0));
				}
				// For those three codes a running refetch is ended by clearing isRefetching,
				// calling backupLogFile and setting skipSaveProgress. Other negative codes leave
				// the refetch state unchanged.
				if (a.isRefetching) {
					a.isRefetching = false;
					ResListActivity.backupLogFile(a);
					a.skipSaveProgress = true;
				}
			}
		}

		// いずれにせよ読み込みは終了したので、ResponseReaderの読み込み中フラグを落とす
		final ResponseReader reader = a.responseReader;
		if (reader != null) {
			reader.active = false;
		}
	}

	/**
	 * 下から引っ張って離したときに、自動更新を有効にしてスレッドを読み直す。
	 * {@inheritDoc}
	 */
	@Override
	public void onRefresh() {
		activity.runOnUiThread(new DispatchTask(10, this));
	}
}
