/*
 * Shows the result of an update run in the En2ch activity's title, as the download, new, skip and
 * total counts followed by "Downloaded!" or "No updates...". That text becomes the window title
 * and, in small HTML, the action bar title when one exists. Only runs that downloaded something go
 * on to change more state; any other run just hides the progress display.
 */
package app.boardlist;

import android.app.ActionBar;
import android.text.Html;

import ms.salt.en2ch2.boardlist.En2ch;
import app.download.BbsUtils;
import app.task.ActivityWrapper;

public final class UpdateStatusTask implements Runnable {
    public final ActivityWrapper owner;
    public final int downloadCount;
    public final int newCount;
    public final int skipCount;
    public final int totalCount;

    public UpdateStatusTask(ActivityWrapper owner, int downloadCount, int newCount, int skipCount, int totalCount) {
        this.owner = owner;
        this.downloadCount = downloadCount;
        this.newCount = newCount;
        this.skipCount = skipCount;
        this.totalCount = totalCount;
    }

    @Override
    public final void run() {
        En2ch activity = (En2ch) owner.activity;
        StringBuilder sb = new StringBuilder("En2ch (D:");
        sb.append(Integer.toString(downloadCount));
        sb.append(" N:");
        sb.append(Integer.toString(newCount));
        sb.append(" S:");
        sb.append(Integer.toString(skipCount));
        sb.append(" / T:");
        sb.append(Integer.toString(totalCount));

        // For example, counts 3, 2, 1 and 20 give "En2ch (D:3 N:2 S:1 / T:20) Downloaded!", while
        // a download count of 0 gives the same form ending in "No updates...".
        if (downloadCount > 0)
            sb.append(") Downloaded!");
        else
            sb.append(") No updates...");

        activity.setTitle(sb.toString());
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Html.fromHtml("<small>" + sb.toString() + "</small>"));
        }

        // Only a run that downloaded something sets the BbsUtils flags. It then saves the position
        // and refreshes either the shortcuts or the thread history, as owner.flag selects.
        if (downloadCount > 0) {
            BbsUtils.visible = true;
            BbsUtils.enabled = true;

            if (owner.flag) {
                int threshold = En2ch.swipeThreshold;
                activity.saveShortcutPosition();
                activity.refreshShortcuts();
            } else {
                int threshold = En2ch.swipeThreshold;
                activity.saveThreadListPosition();
                activity.refreshThreadHistory();
            }
        } else {
            // Progress is hidden only on this branch; the branch that downloaded something
            // refreshes a list instead.
            En2ch.hideProgress(activity);
        }
    }
}
