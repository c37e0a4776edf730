/*
 * Runs one of several jobs on a single target object, chosen by taskId. Id 0 checks and releases a
 * measurement service and then throws, and 1 loads the flags module and then crash reporting. Id 2
 * trims and may rebuild a session holder, 3 runs a Runnable, 4 executes a scheduled task, and any
 * other id returns a shared preferences file from a Context. Each branch casts the target, so its
 * runtime type must match the id.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.dynamite.DynamiteModule$LoadingException;
import com.google.android.gms.internal.crash.zzp;
import com.google.android.gms.internal.measurement.p1_2;
import com.google.android.gms.measurement.internal.zzar;

import app.client.ClientControl;
import app.crash.CrashFlags;
import app.crash.CrashHandler;
import app.crash.CrashReporter;
import app.dynamite.DynamiteLoader;
import app.flags.BooleanFlag;
import app.flags.FlagManager;
import app.flags.FlagProvider;
import app.flags.FlagProviderStub;
import app.logging.Logger2;
import app.reporting.CrashLogger;
import app.scheduling.ScheduledTask;
import app.session.SessionHolder;
import app.task.ActivityWrapper;
import app.wrapper.FlagContextWrapper;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class InitTask implements Callable {
    public final int taskId;
    public final Object target;

    /**
     * Stores the host as target with taskId 0, the branch that ends by throwing.
     */
    public InitTask(ServiceHost host, zzar zzar, String str) {
        this.taskId = 0;
        this.target = host;
    }

    @Override
    public final Object call() throws IOException {
        Exception failure = null;
        switch (this.taskId) {
            case 0:
                // After checking the connection and preparing the controller this branch always
                // throws IllegalStateException, so it never returns a value.
                MeasurementService service = ((ServiceHost) target).service;
                service.checkConnected();
                MeasurementService.release(service.controller);
                ClientControl controller = service.controller;
                controller.prepare();
                ((AppContext) controller.context).getClass();
                throw new IllegalStateException("Unexpected call on client side");
            case 1:
                p1_2 contextHolder = (p1_2) target;
                Context context = (Context) contextHolder.b;
                BooleanFlag crashEnabledFlag = CrashFlags.enabled;
                Logger2 logger = FlagManager.get().logger;
                ActivityWrapper activityWrapper = FlagManager.get().wrapper;
                // Load the flags module once before checking whether crash reporting is enabled.
                synchronized (activityWrapper) {
                    // initialized is set only after provider.init succeeds. A loading or remote
                    // failure therefore leaves it false, and a later call tries again. The lock on
                    // the wrapper keeps two threads from loading the module at the same time.
                    if (!activityWrapper.initialized) {
                        try {
                            FlagProvider provider = FlagProviderStub.asInterface(DynamiteLoader.load(context, DynamiteLoader.version, "com.google.android.gms.flags").instantiate("com.google.android.gms.flags.impl.FlagProviderImpl"));
                            activityWrapper.provider = provider;
                            provider.init(new FlagContextWrapper(context));
                            activityWrapper.initialized = true;
                        } catch (DynamiteModule$LoadingException e) {
                            failure = e;
                        } catch (RemoteException e) {
                            failure = e;
                        }
                        if (failure != null) {
                            Log.w("FlagValueProvider", "Failed to initialize flags module.", failure);
                        }
                    }
                }
                // The crash flag is read after the flags module attempt, whether or not that load
                // succeeded.
                if (((Boolean) crashEnabledFlag.get()).booleanValue()) {
                    try {
                        CrashReporter.getInstance().context = (Context) contextHolder.b;
                        CrashHandler handler = CrashReporter.getInstance().getHandler();
                        String reporterText = String.valueOf(CrashReporter.getInstance());
                        // The extra 33 characters of capacity equal the length of the fixed prefix
                        // appended next.
                        StringBuilder stringBuilder = new StringBuilder(reporterText.length() + 33);
                        stringBuilder.append("FirebaseCrash reporting loaded - ");
                        stringBuilder.append(reporterText);
                        Log.i("FirebaseCrash", stringBuilder.toString());
                        // Returns the reporter's handler on success; a zzp failure is logged,
                        // recorded through CrashLogger and yields null.
                        return handler;
                    } catch (zzp e3) {
                        Log.e("FirebaseCrash", "Failed to load crash reporting", e3);
                        CrashLogger.log((Context) contextHolder.b, e3);
                        return null;
                    }
                } else {
                    Log.w("FirebaseCrash", "Crash reporting is disabled");
                    return null;
                }
            case 2:
                // Holds the target's monitor for the whole check, so trimming and rebuilding do
                // not interleave with other code that locks the same object.
                synchronized (this.target) {
                    SessionHolder sessionHolder = (SessionHolder) this.target;
                    // Nothing happens until a writer exists, and after a rebuild the redundant
                    // count restarts at 0.
                    if (sessionHolder.writer != null) {
                        sessionHolder.trimToSize();
                        if (sessionHolder.rebuildRequired()) {
                            sessionHolder.rebuild();
                            sessionHolder.redundantCount = 0;
                        }
                    }
                }
                return null;
            case 3:
                ((Runnable) target).run();
                return null;
            case 4:
                ScheduledTask.execute((ScheduledTask) target);
                return null;
            default:
                // Mode 0 opens the preferences file as private to the calling app.
                return ((Context) target).getSharedPreferences("google_sdk_flags", 0);
        }
    }

    /**
     * The caller must pass a target whose type matches what call casts it to for this id.
     */
    public InitTask(int i, Object obj) {
        this.taskId = i;
        this.target = obj;
    }
}
