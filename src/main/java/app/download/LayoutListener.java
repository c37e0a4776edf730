/*
 * Places the activity's progress bar just above the content view once layout is known, then
 * removes itself from the progress bar's view tree observer.
 */
package app.download;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import ms.salt.en2ch2.BaseActivity;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final BaseActivity activity;
	public final FrameLayout frame;

	public LayoutListener(BaseActivity activity, FrameLayout frame) {
		this.activity = activity;
		this.frame = frame;
	}

	@Override
	public final void onGlobalLayout() {

		View view = frame.findViewById(android.R.id.content);

		// With a content Y of 100 and a scaledDensity of 2.0, the bar goes to 100 - 20 = 80.
		activity.progressBar.setY(view.getY()
				- (int)(10 * activity.scaledDensity));
		activity.progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
