/*
 * Shows download progress in the En2ch activity's title. It builds a string such as "En2ch (D:2
 * N:1 S:0 / T:10)" from the download, new, skip and total counts. That string becomes the window
 * title and, wrapped in small HTML, the action bar title when an action bar exists. Finally,
 * progress is passed to setSecondaryProgress.
 */
package app.boardlist;

import android.app.ActionBar;
import android.text.Html;

import ms.salt.en2ch2.boardlist.En2ch;
import app.task.ActivityWrapper;

public final class ProgressTitleTask implements Runnable {
    public final ActivityWrapper owner;
    public final int downloadCount;
    public final int newCount;
    public final int skipCount;
    public final int totalCount;
    public final int progress;

    public ProgressTitleTask(ActivityWrapper owner, int downloadCount, int newCount, int skipCount, int totalCount, int progress) {
        this.owner = owner;
        this.downloadCount = downloadCount;
        this.newCount = newCount;
        this.skipCount = skipCount;
        this.totalCount = totalCount;
        this.progress = progress;
    }

    @Override
    public final void run() {
        StringBuilder sb = new StringBuilder("En2ch (D:");
        sb.append(Integer.toString(downloadCount));
        sb.append(" N:");
        sb.append(Integer.toString(newCount));
        sb.append(" S:");
        sb.append(Integer.toString(skipCount));
        sb.append(" / T:");
        sb.append(Integer.toString(totalCount));
        sb.append(")");

        ((En2ch) owner.activity).setTitle(sb.toString());
        ActionBar actionBar = ((En2ch) owner.activity).getActionBar();
        if (actionBar != null) {
            // Html.fromHtml renders the small tag as smaller text. The counts are plain integers,
            // so they add no markup of their own.
            actionBar.setTitle(Html.fromHtml("<small>" + sb.toString() + "</small>"));
        }
        ((En2ch) owner.activity).setSecondaryProgress(progress);
    }
}
