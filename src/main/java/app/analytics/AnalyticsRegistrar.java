/*
 * Builds a lazily created, process-wide c_2 from the f_2, Context and n4.c_2 components in the
 * container, and returns that same instance on every later call.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.h_2;

import k3.f_2;

import m3.c_2;
import m3.d_2;

import n2.y_2;

import o3.e_2;
import o3.m_2;
import o3.p_2;

public final class AnalyticsRegistrar implements e_2 {

    public static final AnalyticsRegistrar INSTANCE = new AnalyticsRegistrar();

    @Override
    public final Object f(p_2 componentContainer) {
        f_2 app = (f_2) componentContainer.a(f_2.class);
        Context context = (Context) componentContainer.a(Context.class);
        n4.c_2 subscriber = (n4.c_2) componentContainer.a(n4.c_2.class);
        y_2.f(app);
        y_2.f(context);
        y_2.f(subscriber);
        y_2.f(context.getApplicationContext());
        // The check is repeated inside the lock so that two threads which both see null still
        // create only one instance.
        if (c_2.c == null) {
            synchronized (c_2.class) {
                if (c_2.c == null) {
                    Bundle bundle = new Bundle(1);
                    app.a();
                    // Only the app named "[DEFAULT]" subscribes to m3.e_2.a and passes the
                    // data-collection flag in the bundle; any other app gets an empty bundle.
                    if ("[DEFAULT]".equals(app.b)) {
                        ((m_2) subscriber).a(m3.e_2.a, d_2.a);
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.f());
                    }
                    c_2.c = new c_2(h_2.a(context, bundle).b);
                }
            }
        }
        return c_2.c;
    }
}
