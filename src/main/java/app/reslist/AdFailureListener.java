/*
 * Handles load results for the ad view held by a ResListAdapter. On failure it restarts loading
 * unless the error says no ad, limit exceeded or connection needed; on success it does nothing.
 */
package app.reslist;

import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.ADGConsts;
import com.socdm.adgeneration.ADGListener;

/** 広告読み込み失敗時のコールバック. */
public final class AdFailureListener extends ADGListener {
	/** ResListAdapterのインスタンス。 */
	public final ResListAdapter loader;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListAdapterのインスタンス。
	 */
	public AdFailureListener(final ResListAdapter instance) {
		super();
		loader = instance;
	}

	/** {@inheritDoc} */
	@Override
	public final void onFailedToReceiveAd(final ADGConsts.ADGErrorCode errorCode) {
		super.onFailedToReceiveAd(errorCode);
		// Those three codes end here with no retry. For any other code a restart is attempted, and
		// a null adView is skipped.
		switch (errorCode) {
		case EXCEED_LIMIT:
		case NEED_CONNECTION:
		case NO_AD:
			break;
		default: {
			// 広告の読み込みを再開する
			final ADG adView = loader.adView;
			if (adView != null) {
				adView.start();
			}
		}
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onReceiveAd() {
	}
}
