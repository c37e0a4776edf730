/*
 * Runs the follow-up step once a swipe animation finishes, chosen by the mode fixed at
 * construction. In every branch, target is cast to SwipeGestureListener and its host is cast to
 * the activity that matches the mode. Mode 0 hides the current tab page in En2ch and then starts
 * the screen recorded in En2ch's pending fields. Modes 1 and 2 hide the page of Find2chActivity or
 * ImageViewerActivity and finish it. Any other mode lets ResListActivity handle back first and
 * finishes it only when that returns false.
 */
package app.boardlist;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;

import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.imageviewer.ImageViewerActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class AnimationEndHandler implements Animation.AnimationListener {

    /**
     * Every branch of onAnimationEnd casts this to SwipeGestureListener, so a listener of any
     * other type throws ClassCastException there.
     */
    public final GestureDetector.SimpleOnGestureListener target;
    /**
     * 0 selects En2ch, 1 Find2chActivity, 2 ImageViewerActivity, and any other value
     * ResListActivity; the target's host must be of the matching type.
     */
    public final int mode;

    public AnimationEndHandler(GestureDetector.SimpleOnGestureListener target, int mode) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        switch (this.mode) {
        case 0: {
            En2ch activity = (En2ch) ((SwipeGestureListener) this.target).host;

            // Tab indices 0 to 3 each hide their own page view; any other index hides nothing but
            // still goes on to the launch below.
            switch (activity.tabHost.getCurrentTab()) {
            case 0: {
                activity.boardTabLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                activity.boardListView.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                activity.threadListView.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                activity.shortcutListView.setVisibility(View.INVISIBLE);
                break;
            }
            }
            // The pending fields are filled before the swipe; for example, ChildClickHandler
            // stores findMode 0 with the subject.txt URL, the log path and the title, so case 0
            // reopens that thread list with the same extras.
            switch (activity.findMode) {
            case 0: {
                Intent intent = new Intent(activity, ThreadListActivity.class);
                intent.putExtra("URL", activity.pendingUrl);
                intent.putExtra("LogFullPathName", activity.findKeyword);
                intent.putExtra("Title", activity.findBoardUrl);
                activity.startActivity(intent);
                break;
            }
            case 1: {
                Intent intent2 = new Intent(activity, ResListActivity.class);
                intent2.putExtra("URL", activity.pendingUrl);
                intent2.putExtra("LogFullPathName", activity.findKeyword);
                intent2.putExtra("Title", activity.findBoardUrl);
                activity.startActivity(intent2);
                break;
            }
            case 2: {
                Intent intent3 = new Intent(activity, Find2chActivity.class);
                // When no value was stored, the intent carries no SearchKey extra.
                if (activity.findBoardUrl != null) {
                    intent3.putExtra("SearchKey", activity.findBoardUrl);
                }
                activity.startActivity(intent3);
                break;
            }
            }
            return;
        }
        case 1:
            SwipeGestureListener swipeGestureListener = (SwipeGestureListener) this.target;
            ((Find2chActivity) swipeGestureListener.host).webView.setVisibility(View.INVISIBLE);
            ((Find2chActivity) swipeGestureListener.host).finish();
            return;
        case 2:
            SwipeGestureListener imageViewerListener = (SwipeGestureListener) this.target;
            ((ImageViewerActivity) imageViewerListener.host).photoView.setVisibility(View.INVISIBLE);
            ((ImageViewerActivity) imageViewerListener.host).progressBar2.setVisibility(View.INVISIBLE);
            ((ImageViewerActivity) imageViewerListener.host).finish();
            return;
        default:
            SwipeGestureListener swipeA = (SwipeGestureListener) this.target;
            ResListActivity resList = (ResListActivity) swipeA.host;
            int fontSize = ResListActivity.fontSize;
            // When handleBackPressed returns true, the list stays visible and the activity is not
            // finished.
            if (!resList.handleBackPressed()) {
                ((ResListActivity) swipeA.host).listView.setVisibility(View.INVISIBLE);
                ((ResListActivity) swipeA.host).finish();
            }
            return;
        }
    }
}
