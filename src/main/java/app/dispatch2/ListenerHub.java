package app.dispatch2;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.t_2;
import androidx.appcompat.app.u_2;
import androidx.appcompat.widget.o_2;

import b2.k_2;

import com.socdm.adgeneration.ADG;
import com.socdm.d.adgeneration.nativead.ADGMediaView;
import com.socdm.d.adgeneration.nativead.template.ADGNativeAdTemplateListener;
import com.socdm.d.adgeneration.video.ADGPlayerAdListener;
import com.socdm.d.adgeneration.video.ADGPlayerError;

import h.y_2;

import app.core.e0_2;
import app.core.z0_2;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.post.PostActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.service.DownloaderService;

import app.download.LinkClickListener;
import app.download.ScanCallback;
import app.download.BbsUtils;

import o.l_2;

import app.session.LogDownloader;
import app.session.ConsentCallback;

import app.boardlist.DispatchTask;

import s1.n_2;

import v3.z_2;

import post.net.DialogRunnable;
import post.net.PostRequest;
import post.net.ResultCallback;

import z.m_2;
import z.w0_2;

/*
Holds several small callback implementations in one class; {@code kind} selects
the behaviour and {@code target} is the object each one works on.
*/
public final class ListenerHub implements c2.a_2, a6.b_2, y_2, o_2, ADGNativeAdTemplateListener, l6.b_2,
        ConsentCallback, m_2, v0.a_2, j3.a_2, ADGPlayerAdListener, ResultCallback, LinkClickListener, ScanCallback {

    public static volatile ListenerHub instance;
    public final int kind;
    public Object target;

    public ListenerHub(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void noOp() {}

    @Override
    public void a() {
        // Only kind 14 has an action here; every other kind ignores the call.
        switch (kind) {
            case 14:
                ((LogDownloader) ((f2.d_2) target).b).done = true;
                return;
            default:
                return;
        }
    }

    @Override
    public void onResult(int i) {
        ((PostActivity) target).progressDialog.dismiss();
        Activity activity = (PostActivity) target;
        activity.runOnUiThread(new DispatchTask(7, activity));
        // A negative result is a failure: only error dialog 0 is shown, and no cookies or hidden
        // fields are stored.
        if (i < 0) {
            ((PostActivity) target).handler.post(new DialogRunnable(this, 0));
            return;
        }
        PostActivity postActivity = (PostActivity) target;
        PostRequest postRequest = postActivity.talkRequest;
        String cookies = postActivity.cookieResult = postRequest.responseCookies;
        postActivity.hiddenName = postRequest.sessionToken;
        postActivity.hiddenValue = postRequest.threadTitle;
        postActivity.cookieManager.D(cookies);
        PostActivity current = (PostActivity) target;
        // Cookie handling runs only when the response gave cookies and both host and board are
        // known.
        if (current.cookieResult != null && current.host != null && current.board != null) {
            String stored = current.cookieManager.v();
            // With no stored cookie, the new one is saved only if the body holds one of the three
            // marker strings.
            if (stored == null) {
                if (((PostActivity) target).talkRequest.responseBody.toString()
                        .indexOf("\u25a0 \u66f8\u304d\u8fbc\u307f\u78ba\u8a8d \u25a0") >= 0
                        || ((PostActivity) target).talkRequest.responseBody.toString()
                        .indexOf("\u5fcd\u6cd5\u5e16\u3092\u4f5c\u6210\u3057\u307e\u3059") >= 0
                        || ((PostActivity) target).talkRequest.responseBody.toString()
                        .indexOf("\u66f8\u304d\u3053\u307f\u304c\u7d42\u308f\u308a\u307e\u3057\u305f") >= 0) {
                    PostActivity updated = (PostActivity) target;
                    updated.cookieManager.D(updated.cookieResult);
                }
            } else if (((PostActivity) target).talkRequest.responseBody.toString()
                    .indexOf("\u25a0 \u66f8\u304d\u8fbc\u307f\u78ba\u8a8d \u25a0") >= 0
                    || ((PostActivity) target).talkRequest.responseBody.toString()
                    .indexOf("\u5fcd\u6cd5\u5e16\u3092\u4f5c\u6210\u3057\u307e\u3059") >= 0
                    || ((PostActivity) target).talkRequest.responseBody.toString()
                    .indexOf("\u66f8\u304d\u3053\u307f\u304c\u7d42\u308f\u308a\u307e\u3057\u305f") >= 0) {
                PostActivity merged = (PostActivity) target;
                merged.cookieResult = PostActivity.mergeCookies(merged, stored, merged.cookieResult);
                PostActivity updated = (PostActivity) target;
                updated.cookieManager.D(updated.cookieResult);
            }
        }
        // commit() writes to disk synchronously, so the three values are saved before the activity
        // can finish below.
        SharedPreferences.Editor editor = ((PostActivity) target).getPreferences(0).edit();
        editor.putString("mstrCookieResult", ((PostActivity) target).cookieResult);
        editor.putString("mstrHiddenName", ((PostActivity) target).hiddenName);
        editor.putString("mstrHiddenValue", ((PostActivity) target).hiddenValue);
        editor.commit();
        // The post succeeded if the response carries either success marker.
        int doneIndex = ((PostActivity) target).talkRequest.responseBody.toString()
                .indexOf("\u66f8\u304d\u3053\u307f\u307e\u3057\u305f");
        int flagIndex = ((PostActivity) target).talkRequest.responseBody.toString().indexOf("2ch_X:true");
        if (doneIndex < 0 && flagIndex < 0) {
            // With neither success marker, an error marker selects dialog 2; any other response
            // gets dialog 3.
            if (((PostActivity) target).talkRequest.responseBody.toString()
                    .indexOf("\uff25\uff32\uff32\uff2f\uff32") >= 0) {
                ((PostActivity) target).handler.post(new DialogRunnable(this, 2));
                return;
            }
            ((PostActivity) target).handler.post(new DialogRunnable(this, 3));
            return;
        }
        ((PostActivity) target).handler.post(new DialogRunnable(this, 1));
        // Only a successful post sets cacheReady and returns result code 1234 to the caller before
        // finishing.
        Globals.cacheReady = true;
        Intent intent = new Intent((PostActivity) target, ResListActivity.class);
        ((PostActivity) target).setResult(1234, intent);
        ((PostActivity) target).finish();
    }

    @Override
    public void c(h.o_2 menu, boolean allMenusAreClosing) {
        u_2 delegate = (u_2) target;
        h.o_2 rootMenu = menu.k();
        int i = 0;
        // The menus are compared by identity; any menu that is not its own root is treated as a
        // submenu.
        boolean isSubMenu = rootMenu != menu;
        if (isSubMenu) {
            menu = rootMenu;
        }
        t_2[] panels = delegate.B;
        int numPanels = panels != null ? panels.length : 0;
        t_2 panel;
        // Linear search for the panel that holds the root menu; if none matches, panel stays null
        // and nothing is closed.
        while (true) {
            if (i >= numPanels) {
                panel = null;
                break;
            }
            panel = panels[i];
            if (panel != null && panel.h == menu) {
                break;
            }
            i++;
        }
        if (panel != null) {
            // Closing a submenu always closes the whole root panel, whatever allMenusAreClosing
            // says.
            if (isSubMenu) {
                delegate.b(panel.a, panel, rootMenu);
                delegate.d(panel, true);
                return;
            }
            delegate.d(panel, allMenusAreClosing);
        }
    }

    @Override
    public void cancel() {}

    @Override
    public Object d(j3.o_2 task) {
        CountDownLatch latch = (CountDownLatch) target;
        v3.h_2 defaultValue = z_2.a;
        // Releases one waiter on the latch; the return value is always null.
        latch.countDown();
        return null;
    }

    @Override
    public void onScanUpdate(int downloaded, int current, int skipped, int total) {
        DownloaderService service = (DownloaderService) target;
        // For downloaded 3, skipped 2 and total 10 this logs "finished  3 / 8 / 10".
        String message = "finished  " + Integer.toString(downloaded) + " / " + Integer.toString(total - skipped)
                + " / " + Integer.toString(total);
        int flags = DownloaderService.DEFAULT_FLAGS;
        service.writeLog(message);
        // The notification is posted only when something was downloaded and the total is positive;
        // the log line is always written.
        if (downloaded > 0 && total > 0) {
            String text = Integer.toString(downloaded) + " threads downloaded (total " + total + " threads)";
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, new Intent(service, En2ch.class),
                    167772160);
            l_2 builder = new l_2(service.getApplicationContext());
            builder.g = pendingIntent;
            CharSequence ticker = l_2.b("En2ch");
            Notification notification = builder.o_3;
            notification.tickerText = ticker;
            notification.icon = 2131165344;
            builder.e = l_2.b("En2ch");
            builder.f = l_2.b(text);
            notification.when = System.currentTimeMillis();
            notification.flags |= 0x10;
            // Notification id 0 is used for both calls, so the previous notification of this
            // service is removed before the new one is posted.
            service.notificationManager.cancel(0);
            service.notificationManager.notify(0, builder.a());
            BbsUtils.isChecked = true;
            BbsUtils.visible = true;
        }
    }

    @Override
    public w0_2 f(View view, w0_2 insets) {
        Context context = (Find2chActivity) target;
        s.c_2 bars = insets.a.f(7);
        int top = bars.b;
        int bottom = bars.d;
        int right = bars.c;
        int left = bars.a;
        if (top == 0) {
            // No inset reported yet: fall back to the system status bar height.
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is missing, and the top padding is then 0.
            view.setPadding(left, identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0,
                    right, bottom);
            return insets;
        }
        view.setPadding(left, top, right, bottom);
        return insets;
    }

    @Override
    public Object g(int i) {
        return new ByteArrayInputStream((byte[]) target);
    }

    @Override
    public Object get() {
        // Kind 2 returns the stored object itself; every other kind builds a new k_2 on each call.
        switch (kind) {
            case 2:
                return target;
            default:
                {
                    Object migrations = k_2.c;
                    Context context = (Context) ((b6.a_2) target).get();
                    List migrationList = k_2.c;
                    return new k_2(context, "com.google.android.datatransport.events", 4);
                }
        }
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public void onLinkClick(String url) {
        x6.e_2 listener = ((x6.j0_2) target).T;
        if (listener != null) {
            listener.a(url);
        }
    }

    @Override
    public Object i() {
        p4.k_2 initializer = (p4.k_2) target;
        SQLiteDatabase database = ((b2.h_2) initializer.b).a();
        database.beginTransaction();
        List list;
        try {
            // DISTINCT keeps each transport context once, although the join with events yields one
            // row per event.
            list = (List) b2.h_2.v(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    new String[0]), b2.e_2.a);
            database.setTransactionSuccessful();
        } finally {
            // The transaction is ended in finally, so a failing query still ends it; the loop
            // below runs only after it has ended.
            database.endTransaction();
        }
        for (w1.b_2 transportContext : (List<w1.b_2>) list) {
            ((a2.d_2) initializer.c).p(transportContext, 1);
        }
        return null;
    }

    @Override
    public Iterator iterator() {
        return ((Iterable) target).iterator();
    }

    @Override
    public void onScanProgress(int i, int i2, int i3, int i4, int i5) {}

    @Override
    public void k(int i) {}

    @Override
    public boolean l(h.o_2 menu) {
        u_2 delegate = (u_2) target;
        // The callback is told only when menu is null and v is set, and never when E is set; the
        // result is always true.
        if (menu == null && delegate.v) {
            Window.Callback callback = delegate.b.getCallback();
            if (callback != null && !delegate.E) {
                callback.onMenuOpened(108, menu);
            }
        }
        return true;
    }

    @Override
    public void m() {}

    /**
     * The returned set is a read-only view of the same HashSet, so later changes to that set show
     * through it.
     */
    public Set getSnapshot() {
        synchronized ((HashSet) target) {
            return Collections.unmodifiableSet((HashSet) target);
        }
    }

    @Override
    public void onBegin() {}

    @Override
    public void onClickAd() {
        // Kind 6 forwards the click to the listener from ADG.d; every other kind clicks the view
        // from ADGMediaView.b. A null from either is ignored.
        switch (kind) {
            case 6:
                {
                    ADG adg = (ADG) target;
                    if (ADG.d(adg) != null) {
                        ADG.d(adg).onClickAd();
                    }
                    return;
                }
            default:
                {
                    ADGMediaView mediaView = (ADGMediaView) target;
                    if (ADGMediaView.b(mediaView) != null) {
                        ADGMediaView.b(mediaView).callOnClick();
                    }
                    return;
                }
        }
    }

    @Override
    public void onFailedToPlayAd(ADGPlayerError error) {}

    @Override
    public void onReadyToPlayAd() {
        ADGMediaView mediaView = (ADGMediaView) target;
        // With no object from ADGMediaView.a, there is nothing to show the ad on, so the call is
        // ignored.
        if (ADGMediaView.a(mediaView) == null) {
            return;
        }
        ADGMediaView.a(mediaView).showAd(mediaView);
    }

    @Override
    public void onStartVideo() {}

    public void zoom(float scaleFactor, float fx, float fy) {
        // For example, with c at 1, e at 3 and d() at 3, a factor of 1.2 is ignored and a factor
        // of 0.8 is applied.
        n_2 attacher = (n_2) target;
        // Ignore the gesture when it would push the scale past either limit.
        if (!(attacher.d() < attacher.e) && !(scaleFactor < 1.0F)
                || !(attacher.d() > attacher.c) && !(scaleFactor > 1.0F)) {
            return;
        }
        attacher.m.postScale(scaleFactor, scaleFactor, fx, fy);
        attacher.a();
    }

    /**
     * b and c are cleared before pooling, so a queued item keeps no references from its last use.
     */
    public synchronized void recycle(s0.d_2 item) {
        item.b = null;
        item.c = null;
        ((ArrayDeque) target).offer(item);
    }

    public e0_2 getServiceComponent() {
        e0_2 component = z0_2.c((Service) target, null, null).i;
        z0_2.m(component);
        return component;
    }

    public ListenerHub(int kind) {
        this.kind = kind;
        // Kind 10 gets an ArrayDeque used by recycle, kind 13 leaves target null, and every other
        // kind gets a HashSet used by getSnapshot.
        switch (kind) {
            case 10:
                {
                    char[] hexChars = r1.h_2.a;
                    target = new ArrayDeque<>(0);
                    return;
                }
            case 13:
                return;
            default:
                target = new HashSet<>();
                return;
        }
    }
}
