/*
 * Turns orientation sensor readings into auto-scroll settings for a ResListActivity. Each event
 * stores an angle in scrollSpeed and resets the reference angle autoScrollCenter when a reset was
 * requested. While an AutoScrollRunnable exists, it sets that runnable's direction and interval
 * from the sine of the difference between the two angles.
 */
package app.reslist;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.widget.Toast;

import ms.salt.en2ch2.reslist.ResListActivity;
import threadview.AutoScrollRunnable;

/** 端末の傾き変化用のリスナ. */
public final class OrientationListener implements SensorEventListener {
	/** ResListActivityのインスタンス。 */
	public final ResListActivity activity;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListActivityのインスタンス。
	 */
	public OrientationListener(final ResListActivity instance) {
		super();
		activity = instance;
	}

	/** {@inheritDoc} */
	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onSensorChanged(final SensorEvent event) {
		final ResListActivity instance = activity;
		// 傾きの値を保存する
		if (instance.landscape) {
			instance.scrollSpeed = (float) Math.atan2(event.values[2], event.values[0]);
		} else {
			instance.scrollSpeed = (float) Math.atan2(event.values[2], event.values[1]);
		}

		// 基準角度の初期化
		if (instance.autoScrollRequested) {
			instance.autoScrollRequested = false;
			ResListActivity.autoScrollCenter = instance.scrollSpeed;
			Toast.makeText(instance,
					"Initialized by device's current angle.\n今の角度で初期化しました。",
					Toast.LENGTH_SHORT).show();
		}

		// 自動スクロールに渡す値を計算する
		final AutoScrollRunnable autoScrollTask = instance.autoScrollRunnable;
		if (autoScrollTask != null) {
			// スクロール方向を決める
			final float value = (float) Math.sin(instance.scrollSpeed - ResListActivity.autoScrollCenter);
			// A dead zone of ±0.1 in the sine, about 5.7 degrees, keeps direction 0.
			// extendedViewEnabled reverses which tilt scrolls which way.
			if (value < -0.1) {
				autoScrollTask.direction = ResListActivity.extendedViewEnabled ? 1: -1;
			} else if (value > 0.1) {
				autoScrollTask.direction = ResListActivity.extendedViewEnabled ? -1: 1;
			} else {
				autoScrollTask.direction = 0;
			}

			// 傾きが大きいほど小さくなる値を求める
			final int scrollWait = 36 - Math.abs((int) (26.0f * value)) * ResListActivity.scrollSpeedLevel;
			// The static swipeThresholdX keeps the previous wait and swipeThresholdY the new one.
			// The interval is 1 + ((prev + cur) >> 1), so prev 10 and cur 0 give 6.
			ResListActivity.swipeThresholdX = ResListActivity.swipeThresholdY;
			ResListActivity.swipeThresholdY = scrollWait >= 0 ? scrollWait : 0;

			// 直前の値との平均を渡す
			autoScrollTask.interval = 1 + (ResListActivity.swipeThresholdX + ResListActivity.swipeThresholdY >> 1);
		}
	}
}
