/*
 * Passes bid and load events back to a ResListActivity. Amazon bid success or failure goes to
 * ResListActivity.setupBannerAd, with a null response on failure. Progress is posted to the UI
 * thread and copied into the activity's ResponseReader. Load completion posts ActivityUiRunnable
 * instances and clears the reader's active flag.
 */
package app.reslist;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

import app.core.ProgressRunnable;
import app.session.ProgressListener;

import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * AMAZONのビッド取得完了後および読み込み中のコールバック。.
 */
public final class BidCallback implements DTBAdCallback, ProgressListener {
	/** ResListActivityのインスタンス。 */
	public final ResListActivity activity;
	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListActivityのインスタンス。
	 */
	public BidCallback(final ResListActivity instance) {
		super();
		activity = instance;
	}

	/** プログレスバーを更新する。 */
	@Override
	public void onProgress(final long bytesRead, final long contentLength) {
		final ResListActivity a = activity;
		// With contentLength 0 or negative no ProgressRunnable is posted, but the reader fields
		// below are still updated with the same values.
		if (contentLength > 0) {
			a.runOnUiThread(new ProgressRunnable(this, bytesRead, contentLength, 2));
		}
		final ResponseReader reader = a.responseReader;
		if (reader != null) {
			// The reader's contentLength receives the bytes read so far, and rateBase receives the
			// total length.
			reader.contentLength = bytesRead;
			reader.rateBase = contentLength;
		}
	}

	/**
	 * 読み込み終了後の結果コードに応じて処理をする。
	 *
	 * @param result 結果コード。
	 * @param isRecovered 回復試行による取得か否か。
	 */
	@Override
	public void onFinished(final int result, final boolean isRecovered) {
		Log.e("Sample RLActivity", "onFinish() #2 result = " + result);

		final ResListActivity a = activity;
		// Results 0 and above post ActivityUiRunnable type 1. Negative results post type 0, except
		// -106, which shows nothing.
		if (result >= 0) {
			// 読み込み正常終了
			a.runOnUiThread(new ActivityUiRunnable(this, 1));
		} else {
			// 読み込みエラーを通知する
			if (result != -106) {
				a.runOnUiThread(new ActivityUiRunnable(this, 0));
			}
		}

		// いずれにせよ読み込みは終了したので、ResponseReaderの読み込み中フラグを落とす
		final ResponseReader reader = a.responseReader;
		if (reader != null) {
			reader.active = false;
		}
		// Type 2 is posted only for a recovered load while adsTarget is set, and it comes in
		// addition to the type 1 or 0 runnable posted above.
		if (isRecovered && a.adsTarget) {
			a.runOnUiThread(new ActivityUiRunnable(this, 2));
		}
	}

	/**
	 * バナー広告の読み込みに失敗したときの処理。
	 *
	 * @param e エラーオブジェクト。
	 */
	@Override
	public void onFailure(final AdError e) {
		ResListActivity.setupBannerAd(activity, null);
	}

	/**
	 * バナー広告のレスポンスを受信したときの処理。
	 *
	 * @param response レスポンスオブジェクト。
	 */
	@Override
	public void onSuccess(final DTBAdResponse response) {
		ResListActivity.setupBannerAd(activity, response);
	}
}
