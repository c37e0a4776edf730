/*
 * Runs one of many unrelated actions picked by taskId, casting the single target object to the
 * type that case expects, so a caller must pair each id with a matching target or run() fails with
 * a ClassCastException. Ids 0 and 1 serve the board list and the XML import, 7 re-enables the post
 * confirm button, 9 to 18 update the response list screen, and 20 and the default case drive the
 * thread list. Id 19 is the whole download-service job: it holds a CPU wake lock, waits for a
 * network, waits for a bookmark scan thread and stops the service, blocking whatever thread runs
 * it the whole time.
 */
package app.boardlist;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.FastScrollTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

import app.callback.AdRequestCallback;
import app.ui.DialogHolder;
import app.dispatch2.ListenerHub;
import app.download.BookmarkScanThread;
import app.markup.MarkupClickListener;
import app.reslist.BidCallback;
import app.reslist.FadeAnimationListener;
import app.reslist.Post;
import app.reslist.RefreshLoopRunnable;
import app.reslist.ReloadCountdownTask;
import app.reslist.ResListAction;
import app.reslist.ResListAdapter;
import app.reslist.ResListLoadListener;
import app.reslist.ThreadLoadRunnable;
import app.reslist.ThreadNavigator;
import app.threadlist.ThreadListBidCallback;
import app.threadlist.ThreadListWindowListener;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.post.PostActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.reslist.SoftReferenceImageView;
import ms.salt.en2ch2.service.ConnectionChangeReceiver;
import ms.salt.en2ch2.service.DownloaderService;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); ids with no case of their own, including 2 to 6 and 8, reach
     * the default branch.
     */
    public final int taskId;
    /**
     * Typed as Object because each case casts it differently; the case body shows the type it
     * expects.
     */
    public final Object target;

    public DispatchTask(int id, Object target) {
        this.taskId = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                // Commit pending list items and update dataset on main thread
                BoardListRef ref = (BoardListRef) target;
                // Pending talk entries are synced into the adapter before the progress indicator
                // is hidden and the list is redrawn, so the redrawn list already shows the new
                // rows.
                ref.boardList.talkAdapter.syncItems();
                En2ch.hideProgress(ref.boardList);
                ref.boardList.talkExpandList.invalidateViews();
                ref.boardList.talkExpandList.setFocusableInTouchMode(true);
                ref.boardList.talkExpandList.bringToFront();
                ref.boardList.talkExpandList.requestFocus();
                ref.boardList.skipAutoRefresh = true;
                ref.boardList.updateOptionsMenu();
                return;
            case 1:
                // Set XML import progress to 100%
                XmlImportDialog xmlDialog = (XmlImportDialog) ((ImportTask2) target).dialog;
                xmlDialog.setProgress(100);
                return;
            case 7:
                Button postBtn = (Button) ((PostActivity) target).findViewById(R.id.btnConfirmPost);
                postBtn.setEnabled(true);
                return;
            case 9:
                // Apply filters and update adapters
                ResListActivity activity = ((ThreadNavigator) target).activity;
                // The adapter filters with the response ranges, thread key, last URL and line
                // count the activity holds at this moment.
                activity.postAdapter.applyFilter(activity.responseRanges, activity.threadKey, activity.lastUrl, activity.lineCount);
                // A pending text filter is cleared first, with yields between the steps that let
                // other threads run, and the list regains focus in either case.
                if (activity.listView.hasTextFilter()) {
                    activity.listView.clearTextFilter();
                    Thread.yield();
                    Thread.yield();
                    activity.listView.bringToFront();
                    Thread.yield();
                    activity.listView.requestFocus();
                    Thread.yield();
                }
                activity.listView.bringToFront();
                activity.listView.requestFocus();
                // When any narrowing criterion is set (a non-empty range list, a thread key or a
                // last URL), the list jumps back to its first row; with none set, the scroll
                // position stays where it was.
                if ((activity.responseRanges != null && activity.responseRanges.size() > 0) || activity.threadKey != null || activity.lastUrl != null) {
                    activity.listView.setSelection(0);
                }
                return;
            case 10:
                // Enable auto-refresh and reload thread
                ResListActivity r = ((ResListLoadListener) target).activity;
                // The flag is set before reloadThread() runs, so the reload already sees
                // auto-refresh enabled.
                r.autoRefreshEnabled = true;
                ((ResListLoadListener) target).activity.reloadThread();
                return;
            case 11:
                // Enable fast scroll on listview
                ResListActivity listActivity = (ResListActivity) ((FastScrollTouchListener) target).target;
                // Counterpart of case 16, which turns fast scroll off again.
                listActivity.listView.setFastScrollEnabled(true);
                return;
            case 12:
                // Mark thread ready and update menu state
                BidCallback bid1 = (BidCallback) target;
                // The ready flag is set first so that updateMenuState() builds the menu for a
                // ready thread.
                bid1.activity.isThreadReady = true;
                bid1.activity.updateMenuState();
                return;
            case 13:
                // Refresh adapter items and notify dataset change
                AdRequestCallback callback = (AdRequestCallback) target;
                ((ResListAction) callback.listener).activity.postAdapter.refreshItems();
                ((ResListAction) callback.listener).activity.postAdapter.notifyDataSetChanged();
                return;
            case 14:
                // Start status text slide-out animation
                ResListActivity la = ((FadeAnimationListener) target).activity;
                la.statusText.startAnimation(la.slideOutAnimation);
                return;
            case 15:
                // Restore scroll position after reload and update adapters
                ResListActivity ra;
                ((ThreadLoadRunnable) ((DialogHolder) target).value).owner.activity.postAdapter.refreshItems();
                ((ThreadLoadRunnable) ((DialogHolder) target).value).owner.activity.postAdapter.notifyDataSetChanged();
                // Items are refreshed and redrawn before any scroll change, so the positions used
                // below index into the new list; nothing more happens unless hideNgPosts is set.
                ResListActivity ra2 = ((ThreadLoadRunnable) ((DialogHolder) target).value).owner.activity;
                if (ra2.hideNgPosts) {
                    // Jump to the saved read position once, otherwise restore the previous scroll offset
                    if (Globals.showNewMarkers && Globals.cacheReady) {
                        ResListActivity r2 = ((ThreadLoadRunnable) ((DialogHolder) target).value).owner.activity;
                        ResListAdapter adapter = r2.postAdapter;
                        int readNum = r2.savedReadCount;
                        // Stays -1 when neither lookup finds the post, and is passed to
                        // setSelection unchanged.
                        int position = -1;
                        HashMap idCache = adapter.idCache;
                        ArrayList cached;
                        // The id cache is keyed by the saved read count and holds positions, and
                        // its first entry wins. Only without such an entry does the code scan
                        // visibleItems in order; for example, savedReadCount 120 found as post
                        // number 120 at index 37 selects row 37.
                        if (idCache != null && !idCache.isEmpty() && (cached = (ArrayList) adapter.idCache.get(readNum)) != null
                                && !cached.isEmpty()) {
                            // position found from idCache
                            position = (Integer) cached.get(0);
                        } else if (adapter.visibleItems != null) {
                            int total = adapter.visibleItems.size();
                            for (int index = 0; index < total; index++) {
                                Post post = (Post) adapter.visibleItems.get(index);
                                if (post != null && post.number == readNum) {
                                    position = index;
                                    break;
                                }
                            }
                        }
                        ((ThreadLoadRunnable) ((DialogHolder) target).value).owner.activity.listView.setSelection(position);
                        // Clearing cacheReady sends the next reload into the offset-restore branch
                        // below.
                        Globals.cacheReady = false;
                    } else {
                        ra = ((ThreadLoadRunnable) ((DialogHolder) target).value).owner.activity;
                        // readCount is the row index and savedScrollTop its pixel offset from the
                        // top of the list.
                        ra.listView.setSelectionFromTop(ra.readCount, ra.savedScrollTop);
                    }
                    ((ThreadLoadRunnable) ((DialogHolder) target).value).owner.activity.isReloading = true;
                }
                return;
            case 16:
                // Disable fast scroll and apply smooth scroll for refresh
                RefreshLoopRunnable prt = (RefreshLoopRunnable) target;
                prt.activity.listView.setFastScrollEnabled(false);
                // The scroll distance shrinks as tickCount grows. With tickCount 30 and 4 pending
                // refreshes it scrolls (32 - 30) * 4 = 8 pixels over 33 ms, and a tickCount above
                // 32 gives a negative distance that scrolls up.
                prt.activity.listView.smoothScrollBy((32 - prt.tickCount) * prt.pendingRefreshes, 33);
                return;
            case 17:
                // Hide nav buttons and bring to front
                ReloadCountdownTask countdown = (ReloadCountdownTask) target;
                // Walks the first six entries of navButtons, so the array needs at least six
                // slots; null slots are skipped. Visibility 4 is View.INVISIBLE, which hides a
                // button but keeps its layout space.
                for (int i = 0; i < 6; i++) {
                    View v = countdown.activity.navButtons[i];
                    if (v != null) {
                        v.setVisibility(4);
                        v.bringToFront();
                    }
                }
                return;
            case 18:
                // Request layout and invalidate image view
                View imageView = (SoftReferenceImageView) target;
                // Layout is requested before the invalidate so the view is measured again and then
                // redrawn.
                imageView.requestLayout();
                imageView.invalidate();
                return;
            case 19:
                // Download service work: wait for a connection, run the scan thread, then stop the service
                DownloaderService svc = (DownloaderService) target;
                svc.writeLog("");
                svc.writeLog("start service");
                PowerManager powerMgr = (PowerManager) svc.getSystemService("power");
                // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the
                // screen may turn off; the lock is held until the end of this case.
                PowerManager.WakeLock wakeLockCPU = powerMgr.newWakeLock(1, "En2ch_WakeLock_CPU");
                wakeLockCPU.acquire();
                svc.updateNetworkState();
                if (svc.mobileConnected) svc.writeLog("connected to WAN");
                else if (svc.wifiConnected) svc.writeLog("connected to WiFi");
                else {
                    // With no network, the state is checked just once more after ten seconds; that
                    // result is only logged, and the checks further down decide whether anything
                    // is downloaded.
                    svc.writeLog("no connection..");
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException ignored) {
                    }
                    svc.updateNetworkState();
                    if (svc.mobileConnected) svc.writeLog("connected to WAN");
                    else if (svc.wifiConnected) svc.writeLog("connected to WiFi");
                    else svc.writeLog("no connection..");
                }
                WifiManager.WifiLock lockWiFi = null;
                boolean proceed = true;
                // The job waits for Wi-Fi only when verboseLogging is set; downloading is cleared
                // here so the wait loop below starts from false.
                if (svc.verboseLogging) {
                    WifiManager wifiManager = (WifiManager) svc.getSystemService("wifi");
                    lockWiFi = wifiManager.createWifiLock("En2ch_WakeLock_WiFi");
                    svc.downloading = false;
                    if (!svc.wifiConnected) {
                        // When Wi-Fi is down, a connectivity receiver with a listener built from
                        // this task is registered, and the Wi-Fi lock is acquired for the wait.
                        svc.connectionReceiver = new ConnectionChangeReceiver();
                        svc.connectionReceiver.listener = new MarkupClickListener(24, this);
                        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                        svc.registerReceiver(svc.connectionReceiver, intentFilter);
                        svc.writeLog("attempt to connect to Wi-Fi");
                        lockWiFi.acquire();
                        // The pre-decrement allows at most 59 one-second sleeps. If downloading
                        // turns true, the loop ends early with timeoutSec above 0; otherwise it
                        // ends with timeoutSec at 0.
                        int timeoutSec = 60;
                        while (!svc.downloading && --timeoutSec > 0) {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        // Only a timeout reaches this check. The download is canceled only when
                        // Wi-Fi is still down and keepAlive is set; otherwise it goes on over
                        // whatever network is up.
                        if (timeoutSec <= 0) {
                            svc.updateNetworkState();
                            if (!svc.wifiConnected) {
                                svc.writeLog("failed to connect to Wi-Fi");
                                if (svc.keepAlive) {
                                    svc.writeLog("so download is canceled.");
                                    proceed = false;
                                }
                            } else {
                                svc.writeLog("connected to Wi-Fi");
                            }
                        }
                    }
                }

                // The network state is read again, and the download uses Wi-Fi when it is up and
                // mobile otherwise; with neither, nothing is downloaded, but the cleanup below
                // still runs.
                if (proceed) {
                    svc.updateNetworkState();
                    if (svc.mobileConnected || svc.wifiConnected) {
                        if (svc.wifiConnected) svc.writeLog("download via Wi-Fi");
                        else if (svc.mobileConnected) svc.writeLog("download via WAN");

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(svc);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The last-download timestamp is committed before the scan starts, so it
                        // is stored whatever the scan then does.
                        editor.putLong("lTimeStampLastDownload", System.currentTimeMillis());
                        editor.commit();

                        // checkNetwork is on only when both verboseLogging and keepAlive are set.
                        // The scan thread runs at priority 2, below Thread.NORM_PRIORITY, and
                        // join() blocks until it ends; an interrupt ends the wait early and
                        // cleanup goes ahead.
                        BookmarkScanThread scanThread = new BookmarkScanThread(svc.getApplicationContext(), svc.dbHelper, svc.logEnabled, svc.httpServer);
                        scanThread.checkNetwork = svc.verboseLogging && svc.keepAlive;
                        scanThread.callback = new ListenerHub(23, svc);
                        scanThread.setPriority(2);
                        scanThread.start();
                        try {
                            scanThread.join();
                        } catch (InterruptedException ignored) {
                        }
                    } else {
                        svc.writeLog("no network connection");
                    }
                }
                // release locks and stop
                if (svc.verboseLogging) {
                    // The Wi-Fi lock exists only when verboseLogging is set, and it was acquired
                    // only if Wi-Fi was down, so an exception from the release is swallowed.
                    try {
                        lockWiFi.release();
                    } catch (Exception ignored) {
                    }
                }
                // The receiver is unregistered and set to null, so the service holds no receiver
                // after this run.
                if (svc.connectionReceiver != null) {
                    svc.unregisterReceiver(svc.connectionReceiver);
                    svc.connectionReceiver = null;
                }
                svc.writeLog("kill service...");
                // The CPU wake lock is released last, just before stopSelf(), so it covers every
                // step of the job.
                wakeLockCPU.release();
                svc.stopSelf();
                return;
            case 20:
                // Delegate to the thread list activity
                ((ThreadListWindowListener) target).activity.loadAd();
                return;
            default:
                // Mark a refresh as pending, then load the thread list (a load that fails at once clears it)
                ((ThreadListBidCallback) target).activity.refreshPending = true;
                ((ThreadListBidCallback) target).activity.loadThreadList();
                return;
        }
    }
}
