package threadview;

import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Tilt auto-scroll: until isKill is set, scrolls the list one pixel in direction (-1 up, 0 stop,
 * 1 down) every interval milliseconds. OrientationListener sets direction and interval.
 */
public final class AutoScrollRunnable implements Runnable {
	public final ResListActivity activity;
	public volatile boolean isKill;
	public volatile int direction;
	public volatile int interval = 20;

	public AutoScrollRunnable(ResListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (!isKill) {
			final int step = direction;
			if (step != 0) {
				activity.runOnUiThread(() -> activity.listView.scrollListBy(step));
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
