package app.task;

import android.app.Activity;

import app.boardlist.MainTitleTask;
import app.boardlist.ProgressRunnable;
import app.boardlist.ProgressTitleTask;
import app.boardlist.UpdateStatusTask;
import app.download.ScanCallback;

/**
 * An activity with a flag, handed to work that reports back to it. Kind 6 is a talk post of
 * PostActivity (flag: post anonymously); kind 2 is En2ch's "download updates now" (flag: the
 * shortcuts rather than the thread history), whose scan it shows in the title and progress bar.
 */
public final class ActivityWrapper implements ScanCallback {
    public final Object activity;
    public final boolean flag;
    public final int kind;

    public ActivityWrapper(Object activity, boolean flag, int kind) {
        this.activity = activity;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void onBegin() {
        ((Activity) activity).runOnUiThread(new MainTitleTask(this, 0));
    }

    @Override
    public void onPercent(int percent) {
        ((Activity) activity).runOnUiThread(new ProgressRunnable(this, percent, 5));
    }

    @Override
    public void onScanProgress(int completed, int failed, int skipped, int total, int progress) {
        ((Activity) activity).runOnUiThread(new ProgressTitleTask(this, completed, failed, skipped, total, progress));
    }

    @Override
    public void onScanUpdate(int completed, int failed, int skipped, int total) {
        ((Activity) activity).runOnUiThread(new UpdateStatusTask(this, completed, failed, skipped, total));
    }

    @Override
    public void onEnd() {
        ((Activity) activity).runOnUiThread(new MainTitleTask(this, 1));
    }
}
