/*
 * Routes a click on a fullscreen ad player button to one action on the held
 * ADGPlayerFullscreenActivity, chosen by the integer fixed at construction. Action 0 broadcasts
 * the clickthrough action string through AdManagerBroadcastReceiver with two values read from the
 * activity. Action 1 finishes the activity, and 2, 3 and every other value each call a different
 * static method of the activity class.
 */
package app.adplayer;

import android.view.View;

import com.socdm.d.adgeneration.video.ADGPlayerFullscreenActivity;
import com.socdm.d.adgeneration.video.broadcast.AdManagerBroadcastReceiver;

/** 広告プレイヤーのボタン用クリックリスナ. */
public final class AdPlayerClickListener implements View.OnClickListener {
	/** 動作 (0:クリックスルー、1:全画面表示解除、その他:プレイヤー操作)。 */
	public final int action;

	/** ADGPlayerFullscreenActivityのインスタンス。 */
    public final ADGPlayerFullscreenActivity activity;

    /**
     * コンストラクタ。
     *
     * @param instance ADGPlayerFullscreenActivityのインスタンス。
     * @param actionId 動作 (0:クリックスルー、1:全画面表示解除、その他:プレイヤー操作)。
     */
    public AdPlayerClickListener(final ADGPlayerFullscreenActivity instance,
    		final int actionId) {
    	super();
    	action = actionId;
    	activity = instance;
    }

    /** {@inheritDoc} */
	@Override
	public void onClick(final View v) {
		final ADGPlayerFullscreenActivity instance = activity;
		switch (action) {
		case 0: {
			// クリックスルー
			AdManagerBroadcastReceiver.broadcastAction(
					ADGPlayerFullscreenActivity.a(instance), ADGPlayerFullscreenActivity.g(instance),
					"com.socdm.d.adgeneration.video.action.clickthrough");
			break;
		}
		case 1:
			// 全画面表示解除
			instance.finish();
			break;
		case 2:
			ADGPlayerFullscreenActivity.c(instance);
			break;
		case 3:
			ADGPlayerFullscreenActivity.e(instance);
			break;
		// Any id outside 0 to 3, negatives included, reaches this branch, so an unexpected id
		// still calls d instead of doing nothing.
		default:
			ADGPlayerFullscreenActivity.d(instance);
			break;
		}
	}
}
