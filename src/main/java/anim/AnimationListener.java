package anim;

import android.view.animation.Animation;

import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Kind 2: once the list has slid away, shows the posts that a post refers to. links holds the
 * first anchor URL followed by ",n" for each further one, e.g. "en2ch://../12,15".
 */
public final class AnimationListener implements Animation.AnimationListener {
	public final ResListActivity activity;
	public final StringBuilder links;
	public final int kind;

	public AnimationListener(ResListActivity activity, StringBuilder links, int kind) {
		this.activity = activity;
		this.links = links;
		this.kind = kind;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.dispListener.navigateTo(links.toString());
	}
}
