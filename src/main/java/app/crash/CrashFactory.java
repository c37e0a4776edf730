/*
 * Component factory whose f method builds a FirebaseCrash from the f_2 and c_2 instances that the
 * container returns for those classes.
 */
package app.crash;

import com.google.firebase.crash.FirebaseCrash;

import k3.f_2;

import n4.c_2;

import o3.e_2;
import o3.p_2;

public final class CrashFactory implements e_2 {
    public static final CrashFactory instance = new CrashFactory();

    @Override // o3.e_2
    public final Object f(p_2 componentContainer) {
        return new FirebaseCrash((f_2) componentContainer.a(f_2.class), (c_2) componentContainer.a(c_2.class));
    }
}
