/*
 * A single callback object whose behaviour is chosen by `kind` and whose `target` holds what that
 * kind works on: an appcompat delegate for the menu callbacks, a latch, a byte array, a database
 * initializer, a set, an ad or media view, a photo attacher, a pool deque or a service. Each
 * method casts `target` to the type its own kind stores, so calling a method meant for another
 * kind throws ClassCastException. The constructor fills `target` only for kind 10 (an empty deque)
 * and for the kinds that take a HashSet; kind 13 leaves it unset.
 */
package app.dispatch2;

import android.app.Service;
import android.database.sqlite.SQLiteDatabase;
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
import s1.n_2;
import v3.z_2;

/**
 * The library half of app/dispatch2/ListenerHub.java, kept out of the build: the library interfaces
 * (appcompat menu presenter and window callbacks, ad SDK listeners, DataTransport, Glide and PhotoView
 * pieces) and their members, which the shrinker merged with the app's callbacks (kinds 14, 17, 20, 21,
 * 22 and 23). They stand here unchanged, in their places.
 */
public final class ListenerHub implements c2.a_2, a6.b_2, y_2, o_2, ADGNativeAdTemplateListener, l6.b_2,
        v0.a_2, j3.a_2, ADGPlayerAdListener {

    /**
     * Shared hub reference; volatile so a hub stored by one thread is seen fully built by readers
     * on other threads.
     */
    public static volatile ListenerHub instance;

    private final void noOp() {}

    @Override
    public void c(h.o_2 menu, boolean allMenusAreClosing) {
        u_2 delegate = (u_2) target;
        // A submenu reports its root through k(), and the panels are keyed by root menus, so the
        // search below uses the root when the two differ.
        h.o_2 rootMenu = menu.k();
        int i = 0;
        boolean isSubMenu = rootMenu != menu;
        if (isSubMenu) {
            menu = rootMenu;
        }
        // Linear search for the panel whose menu is `menu`; a null panel array counts as zero
        // panels, and no match leaves panel null so nothing is closed.
        t_2[] panels = delegate.B;
        int numPanels = panels != null ? panels.length : 0;
        t_2 panel;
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
            // For a submenu, b gets the panel's a field, the panel and the root menu, then d is
            // called with true whatever allMenusAreClosing says; a top-level menu passes the
            // caller's flag through.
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
        // Each call counts the latch down once, releasing waiters when it reaches zero; the task
        // argument is not read.
        latch.countDown();
        return null;
    }

    @Override
    public Object g(int i) {
        // A new stream per call, so every reader starts at offset 0 of the same bytes; the
        // argument is ignored.
        return new ByteArrayInputStream((byte[]) target);
    }

    @Override
    public Object get() {
        // Kind 2 hands back its stored object; every other kind builds a new k_2 from the
        // provider's Context on each call.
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
    public Object i() {
        p4.k_2 initializer = (p4.k_2) target;
        SQLiteDatabase database = ((b2.h_2) initializer.b).a();
        // The read runs in a transaction and endTransaction sits in finally, so a failing query
        // still ends the transaction and leaves the database usable.
        database.beginTransaction();
        List list;
        try {
            // The DISTINCT join yields each transport context once if it has any events: a context
            // with three events gives one row, a context with none gives no row.
            list = (List) b2.h_2.v(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    new String[0]), b2.e_2.a);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // The p(context, 1) calls run after the transaction has ended, one per context returned.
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
    public boolean l(h.o_2 menu) {
        u_2 delegate = (u_2) target;
        // onMenuOpened is reported only for a null menu while the delegate's v flag is set, a
        // window callback exists and E is not set; the result is always true.
        if (menu == null && delegate.v) {
            Window.Callback callback = delegate.b.getCallback();
            if (callback != null && !delegate.E) {
                callback.onMenuOpened(108, menu);
            }
        }
        return true;
    }

    public Set getSnapshot() {
        synchronized ((HashSet) target) {
            // Locks the set while wrapping it; the result is a read-only view of the same HashSet,
            // so later additions show through it.
            return Collections.unmodifiableSet((HashSet) target);
        }
    }

    @Override
    public void onClickAd() {
        switch (kind) {
            // Kind 6 forwards the click to the ADG's listener; every other kind clicks the view
            // the media view holds. Each path does nothing when that object is null.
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
        if (ADGMediaView.a(mediaView) == null) {
            return;
        }
        // The ad is shown only when the media view has its player object set.
        ADGMediaView.a(mediaView).showAd(mediaView);
    }

    @Override
    public void onStartVideo() {}

    public void zoom(float scaleFactor, float fx, float fy) {
        n_2 attacher = (n_2) target;
        // Ignore the gesture when it would push the scale past either limit.
        if (!(attacher.d() < attacher.e) && !(scaleFactor < 1.0F)
                || !(attacher.d() > attacher.c) && !(scaleFactor > 1.0F)) {
            return;
        }
        // Example: with d() at 3.0 and e at 3.0, a factor of 1.25 returns above; a factor of 0.8
        // gets here and scales about the focal point (fx, fy).
        attacher.m.postScale(scaleFactor, scaleFactor, fx, fy);
        attacher.a();
    }

    public synchronized void recycle(s0.d_2 item) {
        // Clears b and c before pooling so a parked item keeps no references; the method is
        // synchronized because ArrayDeque is not thread-safe.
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
