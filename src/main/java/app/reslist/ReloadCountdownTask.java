/*
 * Countdown loop for automatic reload. The thread waits on this object until notified, sleeps one
 * second per unit of countdown, posts DispatchTask 17 to the UI thread, and repeats until stopped
 * is set. A caller must set countdown before notifying, and stopping needs stopped set plus a
 * notify to leave the wait.
 */
package app.reslist;

import app.boardlist.DispatchTask;

import ms.salt.en2ch2.reslist.ResListActivity;

/** 自動更新のカウントダウンタイマ用Runnableクラス. */
public final class ReloadCountdownTask implements Runnable {
	/** 親Activity。 */
	public final ResListActivity activity;
	/** スレッド停止フラグ。 */
	public volatile boolean stopped;
	/** 残り時間 (秒)。 */
	public int countdown;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListActivityのインスタンス。
	 */
	public ReloadCountdownTask(final ResListActivity instance) {
		super();
		activity = instance;
	}

	/**
	 * スレッドの処理。
	 */
	@Override
	public final void run() {
		final ResListActivity instance = activity;
		while (!stopped) {
			synchronized (this) {
				try {
					wait();
				} catch (final InterruptedException e) {
					// 無視する
				}
			}
			if (stopped) {
				break;
			}
			// The pre-decrement means a countdown of 3 sleeps three times. stopped is not checked
			// here, so DispatchTask 17 is still posted once.
			while (--countdown >= 0) {
				try {
					Thread.sleep(1000);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}
			instance.runOnUiThread(new DispatchTask(17, this));
		}
	}
}
