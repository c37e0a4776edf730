/*
 * Runs one of two user-interface updates on the En2ch activity that owner holds: mode 0 shows its
 * progress, and any other mode resets both the window title and the action bar title to "En2ch",
 * with the action bar text rendered small through HTML.
 */
package app.boardlist;

import android.app.ActionBar;
import android.text.Html;

import ms.salt.en2ch2.boardlist.En2ch;
import app.task.ActivityWrapper;

public final class MainTitleTask implements Runnable {
    public final int mode;
    public final ActivityWrapper owner;

    public MainTitleTask(ActivityWrapper owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                En2ch activity = (En2ch) owner.activity;
                int flags = En2ch.swipeThreshold;
                activity.showProgress();
                return;
            default:
                En2ch initial = (En2ch) owner.activity;
                initial.setTitle("En2ch");
                ActionBar actionBar = ((En2ch) owner.activity).getActionBar();
                // getActionBar may return null, for example when the window has no action bar, so
                // only the window title is set in that case.
                if (actionBar != null) {
                    actionBar.setTitle(Html.fromHtml("<small>En2ch</small>"));
                }
        }
    }
}
