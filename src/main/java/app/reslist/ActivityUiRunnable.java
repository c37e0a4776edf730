/*
 * UI-thread action whose mode selects what it does to the host's ResListActivity. Mode 0 reports a
 * missing thread and ends any refetch in progress. Mode 1 fills the secondary progress and
 * restarts the reader. Any other mode sets up ad registration and marks the ad as shown.
 */
package app.reslist;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import ms.salt.en2ch2.BaseActivity;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.reslist.ResListActivity;

public final class ActivityUiRunnable implements Runnable {
    public final int mode;
    public final BidCallback host;

    public ActivityUiRunnable(BidCallback bidCallback, int i) {
        this.mode = i;
        this.host = bidCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The dialog is skipped on a finishing activity, but the progress cleanup below
                // still runs.
                if (!this.host.activity.isFinishing()) {
                    new AlertDialog.Builder(this.host.activity).setTitle("En2ch").setMessage(R.string.threadNotFound).setPositiveButton("OK", new DialogClickListener(8)).show();
                }
                ResListActivity resListActivity = this.host.activity;
                int i = ResListActivity.fontSize;
                resListActivity.hideProgress();
                // Only a failed refetch backs up the log file. Setting skipSaveProgress then keeps
                // the current progress from being saved.
                if (this.host.activity.isRefetching) {
                    this.host.activity.isRefetching = false;
                    ResListActivity.backupLogFile(this.host.activity);
                    this.host.activity.skipSaveProgress = true;
                    return;
                }
                return;
            case 1:
                // 9999 is set on the activity and also on its own progress bar when one exists.
                this.host.activity.setSecondaryProgress(9999);
                BaseActivity baseActivity = this.host.activity;
                int i2 = ResListActivity.fontSize;
                ProgressBar progressBar = baseActivity.progressBar;
                if (progressBar != null) {
                    progressBar.setSecondaryProgress(9999);
                }
                this.host.activity.restartReader();
                return;
            default:
                ResListActivity resListActivity2 = this.host.activity;
                int i3 = ResListActivity.fontSize;
                resListActivity2.initAdRegistration();
                this.host.activity.postAdapter.adShown = true;
                return;
        }
    }
}
