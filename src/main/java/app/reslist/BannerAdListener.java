/*
 * Handles banner load results for the ad view held by a ResListActivity. A failure restarts
 * loading unless the code is EXCEED_LIMIT, NEED_CONNECTION or NO_AD, and a received ad needs no
 * work.
 */
package app.reslist;

import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.ADGConsts;
import com.socdm.adgeneration.ADGListener;

import ms.salt.en2ch2.reslist.ResListActivity;

/** バナー広告読み込み時のコールバック. */
public final class BannerAdListener extends ADGListener {
	/** ResListActivityのインスタンス。 */
	public final ResListActivity activity;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListActivityのインスタンス。
	 */
    public BannerAdListener(final ResListActivity instance) {
    	super();
    	activity = instance;
    }

    /** {@inheritDoc} */
	@Override
	public final void onFailedToReceiveAd(final ADGConsts.ADGErrorCode errorCode) {
		super.onFailedToReceiveAd(errorCode);
		// Only codes other than these three trigger adView.start, and only when the activity
		// currently holds a non-null adView.
		switch (errorCode) {
		case EXCEED_LIMIT:
		case NEED_CONNECTION:
		case NO_AD:
			break;
		default: {
			// 広告の読み込みを再開する
			final ADG adView = activity.adView;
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
