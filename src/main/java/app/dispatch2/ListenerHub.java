/*
 * Handles several unrelated callbacks in one object, and the work each does depends on what target
 * holds. A posting result updates the posting screen's cookies, saved preferences and follow-up
 * dialogs. A scan update logs progress and raises a completion notification, an inset change pads
 * a view, and a link click is forwarded to a navigator. Each callback casts target to the type it
 * expects, so a hub must be built with the target that matches the interface it is registered for,
 * or the call fails with a ClassCastException. Only onReady looks at kind.
 */
package app.dispatch2;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.post.PostActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.service.DownloaderService;

import app.download.LinkClickListener;
import app.download.ScanCallback;
import app.download.BbsUtils;

import androidx.core.app.NotificationCompat;

import app.session.LogDownloader;
import app.session.ConsentCallback;

import app.boardlist.DispatchTask;

import post.net.DialogRunnable;
import post.net.PostRequest;
import post.net.ResultCallback;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.reslist.ResListAdapter;
import app.reslist.ThreadNavigator;
import app.task.NetworkTask;

/*
Holds several small callback implementations in one class; {@code kind} selects
the behaviour and {@code target} is the object each one works on.
*/
public final class ListenerHub implements
        ConsentCallback, OnApplyWindowInsetsListener, ResultCallback, LinkClickListener, ScanCallback {

    /**
     * Selector read only by onReady, where 14 is the one value that acts.
     */
    public final int kind;
    /**
     * Not final, so it can be replaced after construction; each callback casts it again on every
     * call.
     */
    public Object target;

    public ListenerHub(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReady() {
        switch (kind) {
            case 14:
                ((LogDownloader) ((NetworkTask) target).payload).paused = true;
                return;
            default:
                // Any other kind does nothing.
                return;
        }
    }

    @Override
    public void onResult(int i) {
        ((PostActivity) target).progressDialog.dismiss();
        Activity activity = (PostActivity) target;
        activity.runOnUiThread(new DispatchTask(7, activity));
        // A negative code is a failed request: dialog 0 is posted and no cookies or preferences
        // are touched.
        if (i < 0) {
            ((PostActivity) target).handler.post(new DialogRunnable(this, 0));
            return;
        }
        PostActivity postActivity = (PostActivity) target;
        PostRequest postRequest = postActivity.talkRequest;
        // Copies the response cookies and the two hidden values from the finished request into the
        // activity; they are persisted below.
        postActivity.cookieResult = postRequest.responseCookies;
        postActivity.hiddenName = postRequest.sessionToken;
        postActivity.hiddenValue = postRequest.threadTitle;
        PostActivity current = (PostActivity) target;
        // Cookies reach the cookie manager only when the response carried cookies and both host
        // and board are known.
        if (current.cookieResult != null && current.host != null && current.board != null) {
            String stored = current.cookieManager.getCookie();
            // With no stored cookie, the new cookies are saved as they are, but only if the body
            // contains one of the three marker strings; otherwise the cookie manager is left
            // unchanged.
            if (stored == null) {
                if (((PostActivity) target).talkRequest.responseBody.toString()
                        .indexOf("\u25a0 \u66f8\u304d\u8fbc\u307f\u78ba\u8a8d \u25a0") >= 0
                        || ((PostActivity) target).talkRequest.responseBody.toString()
                        .indexOf("\u5fcd\u6cd5\u5e16\u3092\u4f5c\u6210\u3057\u307e\u3059") >= 0
                        || ((PostActivity) target).talkRequest.responseBody.toString()
                        .indexOf("\u66f8\u304d\u3053\u307f\u304c\u7d42\u308f\u308a\u307e\u3057\u305f") >= 0) {
                    PostActivity updated = (PostActivity) target;
                    updated.cookieManager.setCookie(updated.cookieResult);
                }
            } else if (((PostActivity) target).talkRequest.responseBody.toString()
                    .indexOf("\u25a0 \u66f8\u304d\u8fbc\u307f\u78ba\u8a8d \u25a0") >= 0
                    || ((PostActivity) target).talkRequest.responseBody.toString()
                    .indexOf("\u5fcd\u6cd5\u5e16\u3092\u4f5c\u6210\u3057\u307e\u3059") >= 0
                    || ((PostActivity) target).talkRequest.responseBody.toString()
                    .indexOf("\u66f8\u304d\u3053\u307f\u304c\u7d42\u308f\u308a\u307e\u3057\u305f") >= 0) {
                // With an existing cookie and the same three-marker condition, mergeCookies
                // combines the stored value with the new cookies, and the merged result replaces
                // both the field and the stored cookie.
                PostActivity merged = (PostActivity) target;
                merged.cookieResult = PostActivity.mergeCookies(merged, stored, merged.cookieResult);
                PostActivity updated = (PostActivity) target;
                updated.cookieManager.setCookie(updated.cookieResult);
            }
        }
        // Mode 0 is the activity's private preferences; commit writes synchronously, and this runs
        // for every non-negative code even when no success marker follows.
        SharedPreferences.Editor editor = ((PostActivity) target).getPreferences(0).edit();
        editor.putString("mstrCookieResult", ((PostActivity) target).cookieResult);
        editor.putString("mstrHiddenName", ((PostActivity) target).hiddenName);
        editor.putString("mstrHiddenValue", ((PostActivity) target).hiddenValue);
        editor.commit();
        // The post succeeded if the response carries either success marker.
        int doneIndex = ((PostActivity) target).talkRequest.responseBody.toString()
                .indexOf("\u66f8\u304d\u3053\u307f\u307e\u3057\u305f");
        int flagIndex = ((PostActivity) target).talkRequest.responseBody.toString().indexOf("2ch_X:true");
        // With neither marker present, dialog 2 is posted if the body contains the error marker
        // string, otherwise dialog 3, and the activity stays open in both cases.
        if (doneIndex < 0 && flagIndex < 0) {
            if (((PostActivity) target).talkRequest.responseBody.toString()
                    .indexOf("\uff25\uff32\uff32\uff2f\uff32") >= 0) {
                ((PostActivity) target).handler.post(new DialogRunnable(this, 2));
                return;
            }
            ((PostActivity) target).handler.post(new DialogRunnable(this, 3));
            return;
        }
        ((PostActivity) target).handler.post(new DialogRunnable(this, 1));
        Globals.cacheReady = true;
        Intent intent = new Intent((PostActivity) target, ResListActivity.class);
        ((PostActivity) target).setResult(1234, intent);
        ((PostActivity) target).finish();
    }

    @Override
    public void onScanUpdate(int downloaded, int current, int skipped, int total) {
        DownloaderService service = (DownloaderService) target;
        // Lists the downloaded count, then total minus skipped, then total; for example 5
        // downloaded and 2 skipped out of 10 gives "finished  5 / 8 / 10".
        String message = "finished  " + Integer.toString(downloaded) + " / " + Integer.toString(total - skipped)
                + " / " + Integer.toString(total);
        int flags = DownloaderService.DEFAULT_FLAGS;
        service.writeLog(message);
        // A notification is raised only when at least one thread was downloaded and the total is
        // positive; otherwise only the log line is written.
        if (downloaded > 0 && total > 0) {
            String text = Integer.toString(downloaded) + " threads downloaded (total " + total + " threads)";
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, new Intent(service, En2ch.class),
                    167772160);
            // From Android 8 a notification needs a channel, or it is dropped.
            if (Build.VERSION.SDK_INT >= 26) {
                service.notificationManager.createNotificationChannel(new NotificationChannel(
                        "downloader", "En2ch", NotificationManager.IMPORTANCE_LOW));
            }
            // Uses the same "downloader" channel id that was created above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext(), "downloader");
            builder.setContentIntent(pendingIntent);
            builder.setTicker("En2ch");
            builder.setSmallIcon(2131165344);
            builder.setContentTitle("En2ch");
            builder.setContentText(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            // Id 0 is cancelled and then reused, so this path shows at most one completion
            // notification at a time.
            service.notificationManager.cancel(0);
            service.notificationManager.notify(0, builder.build());
            // Both static BbsUtils flags are set only here, never when nothing was downloaded.
            BbsUtils.enabled = true;
            BbsUtils.visible = true;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Target must be a Context; it is used only to look up the platform status bar dimension.
        Context context = (Context) target;
        Insets bars = insets.getInsets(7);
        int top = bars.top;
        int bottom = bars.bottom;
        int right = bars.right;
        int left = bars.left;
        if (top == 0) {
            // No inset reported yet: fall back to the system status bar height.
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Identifier 0 means the resource was not found, so top padding becomes 0; left, right
            // and bottom keep the reported inset values.
            view.setPadding(left, identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0,
                    right, bottom);
            // The insets are returned unconsumed, so later listeners and child views still receive
            // them.
            return insets;
        }
        view.setPadding(left, top, right, bottom);
        return insets;
    }

    @Override
    public void onLinkClick(String url) {
        // Target must be a ResListAdapter; the click is dropped when no navigator is set on it.
        ThreadNavigator listener = ((ResListAdapter) target).primaryRef;
        if (listener != null) {
            listener.navigateTo(url);
        }
    }

    /**
     * The remaining scan callbacks are empty: progress, percent, begin and end events do nothing
     * in this hub.
     */
    @Override
    public void onScanProgress(int i, int i2, int i3, int i4, int i5) {}

    @Override
    public void onPercent(int i) {}

    @Override
    public void onEnd() {}

    @Override
    public void onBegin() {}
}
