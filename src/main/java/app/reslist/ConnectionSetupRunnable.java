/*
 * Runnable whose mode selects an action on the ResListActivity held as the host's second value.
 * Mode 0 reads the proxy and timeout preferences and builds a new LogDownloader, with the host's
 * first value as its listener. It then backs up and deletes the current log, shows progress and
 * starts a refetch. Mode 1 shows the thread-not-found dialog. Mode 2 fills the secondary progress
 * to 9999, and any other mode does the ad setup.
 */
package app.reslist;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.ProxyConfig;

import theme.ColorPickCallback;
import app.session.LogDownloader;

import ms.salt.en2ch2.BaseActivity;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.reslist.ResListActivity;

public final class ConnectionSetupRunnable implements Runnable {
    public final int mode;
    public final ColorPickCallback host;

    public ConnectionSetupRunnable(ColorPickCallback colorPickCallback, int i) {
        this.mode = i;
        this.host = colorPickCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                ResListActivity activity = (ResListActivity) this.host.second;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean useProxy = prefs.getBoolean(activity.getString(2131558555), false);
                String proxyHost = prefs.getString(activity.getString(2131558556), "");
                String portText = prefs.getString(activity.getString(2131558557), "8080");
                // A port text that does not parse leaves the port at 8080; for example, "abc"
                // gives 8080. An empty proxy host is passed on unchanged.
                int port = 8080;
                try {
                    port = Integer.parseInt(portText);
                } catch (Exception ignored) {
                }
                String timeoutText = prefs.getString(activity.getString(2131558568), "20000");
                // A timeout text that does not parse falls back to 20000, the same value as the
                // default text.
                try {
                    activity.timeout = Integer.parseInt(timeoutText);
                } catch (Exception e) {
                    activity.timeout = 20000;
                }
                activity.logDownloader = new LogDownloader(activity.getApplicationContext(), activity.threadUrl, activity.logPath,
                        new ProxyConfig(proxyHost, port, useProxy), activity.timeout, ResListActivity.loginInfo);
                activity.logDownloader.listener = (BidCallback) this.host.first;
                // The old log is cleared and isRefetching is set before start. A refetch that
                // fails is then handled by ActivityUiRunnable mode 0, which backs up the log and
                // resets the flag.
                activity.backupAndDeleteLog();
                activity.showProgress();
                activity.isRefetching = true;
                activity.logDownloader.start(true);
                return;
            }
            case 1: {
                ResListActivity activity = (ResListActivity) this.host.second;
                // Showing a dialog on a finishing activity is avoided, and nothing else happens in
                // this mode.
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setTitle("En2ch").setMessage(R.string.threadNotFound).setPositiveButton("OK", new DialogClickListener(9)).show();
                }
                return;
            }
            case 2: {
                ((ResListActivity) this.host.second).setSecondaryProgress(9999);
                BaseActivity baseActivity = (ResListActivity) this.host.second;
                int i = ResListActivity.fontSize;
                ProgressBar progressBar = baseActivity.progressBar;
                // The activity's progress bar may be absent, so it is updated only when present.
                if (progressBar != null) {
                    progressBar.setSecondaryProgress(9999);
                }
                return;
            }
            default: {
                ResListActivity activity = (ResListActivity) this.host.second;
                int i = ResListActivity.fontSize;
                activity.initAdRegistration();
                ((ResListActivity) this.host.second).postAdapter.adShown = true;
                return;
            }
        }
    }
}
