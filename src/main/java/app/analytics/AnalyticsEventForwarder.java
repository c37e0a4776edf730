/*
 * Forwards analytics events to one of two targets, chosen by the kind given at construction. Kind
 * 0 treats the target as a p1_2 and reports only names found in its b set, under the name that
 * i1_2.c maps them to. Any other kind treats the target as a d_2 and reports each qualifying event
 * with its name, timestamp and parameters.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.p1_2;

import app.core.i1_2;
import app.core.k1_2;

import java.util.HashSet;

import app.analytics.b_2;

import app.dispatch2.d_2;

public final class AnalyticsEventForwarder implements k1_2 {

    public final int kind;

    public final Object target;

    public AnalyticsEventForwarder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a(long timestampInMillis, Bundle params, String origin, String name) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                p1_2 eventFilter = (p1_2) target;
                if (((HashSet) eventFilter.b).contains(name)) {
                    Bundle bundle2 = new Bundle();
                    HashSet blocked = b_2.a;
                    // When i1_2.c returns null, the raw event name is sent instead.
                    String mappedName = i1_2.c(name, i1_2.c, i1_2.a);
                    bundle2.putString("events", mappedName != null ? mappedName : name);
                    ((m3.a_2) eventFilter.c).c(2, bundle2);
                }
                return;
            default:
                // Events with a null origin or the origin "crash" are dropped, and so are names
                // listed in b_2.a.
                if (origin != null && !origin.equals("crash") && !b_2.a.contains(name)) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("name", name);
                    bundle3.putLong("timestampInMillis", timestampInMillis);
                    bundle3.putBundle("params", params);
                    d_2 handler = (d_2) target;
                    ((m3.a_2) handler.b).c(3, bundle3);
                    return;
                }
                return;
        }
    }
}
