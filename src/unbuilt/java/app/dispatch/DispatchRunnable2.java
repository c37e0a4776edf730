/*
 * Runs one of twenty-three small jobs, picked by an integer task id and paired with a payload
 * object that each branch casts to the type it needs. A constructor fixes the id and payload, and
 * run() switches on the id, covering toolbar and drawer widgets, scroll animation, the ad SDK's
 * interstitial and advertising-id loading, a task queue drained on an executor, and measurement
 * start-up and backgrounding. Some branches hand this same runnable back for another run: task 3
 * reposts itself on the next animation frame, and task 15 resubmits itself to its executor when a
 * task throws. The instance then repeats the same job with the same payload.
 */
package app.dispatch;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.l_2;
import androidx.appcompat.widget.o0_2;
import androidx.core.widget.j_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.p_2;
import androidx.fragment.app.w_2;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.internal.measurement.p1_2;
import com.google.firebase.crash.FirebaseCrash;
import com.socdm.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.video.view.VastInformationIconView;
import com.socdm.d.adgeneration.video.view.VastPlayer;
import app.core.ActivityStateTracker;
import app.core.BackgroundEventListener;
import app.core.EngagementTracker;
import app.core.LifecycleMonitor;
import app.core.LongPreference;
import app.core.MeasurementFlags;
import app.core.MeasurementLog;
import app.core.MeasurementPrefs;
import app.core.MeasurementService;
import app.core.PackageRemovedReceiver;
import app.core.PredicateRegistry;
import app.core.ProgressRunnable;
import app.core.ResPost;
import app.core.ScreenParams;
import app.core.ServiceClient;
import app.core.ServiceRegisteredReceiver;
import app.core.preferenceChangeConsumer;
import app.task.ActivityWrapper;
import app.task.AdInfoLoader;
import app.dispatch2.ListenerHub;
import app.concurrent.ScheduledTask;
import app.concurrent.TaskGroup;
import app.concurrent.TaskScheduler;
import app.drag.DragHelper;
import app.events.ChangeNotifier;
import app.executor.TaskExecutor;
import app.graphics.SwitchingDrawable;
import app.init.InitToken;
import app.request.RequestHolder;
import app.sequence.RequestTask;
import app.sequence.SequencedTask;
import app.sync.LockedInvoker;
import app.sync.SyncTarget;
import app.theme.ThemeColors;
import app.work.BackgroundExecutor;
import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import z.ViewAnimationPoster;
import z.ViewCompat;

/**
 * The library half of app/dispatch/DispatchRunnable2.java, kept out of the build: tasks 0 to 22
 * (androidx widgets, Firebase measurement and crash, ad SDK, OkHttp and other library callbacks), their
 * constructors and invokeLocked, which the shrinker merged with the main screen's tasks 23 to 29.
 * They stand here unchanged, in their places; in the built class the chain starts at task 23.
 */
public final class DispatchRunnable2 implements Runnable {

    /**
     * Holds the interstitial through a WeakReference, so a pending post does not keep it alive;
     * task 8 does nothing once it has been collected.
     */
    public DispatchRunnable2(ADGInterstitial interstitial) {
        this.taskId = 8;
        this.payload = new WeakReference<>(interstitial);
    }

    /**
     * Task 16 only needs the ResPost, whose service's runPending() is called when it runs.
     */
    public DispatchRunnable2(ResPost resPost, boolean flag) {
        this.taskId = 16;
        this.payload = resPost;
    }

    /**
     * Task 18 builds and registers the measurement service's upload components on the thread that
     * runs it.
     */
    public DispatchRunnable2(MeasurementService measurementService, InitToken token) {
        this.taskId = 18;
        this.payload = measurementService;
    }

    /**
     * Each id from 0 to 22 has exactly one branch; any other id falls through every test and the
     * call does nothing.
     */
    @Override
    public final void run() {
        int taskId = this.taskId;
        if (taskId == 0) {
            ((BackgroundExecutor) (TaskExecutor) ((ThemeColors) this.payload).taskExecutor).execute(new ListenerHub(1, (ThemeColors) this.payload));
        } else if (taskId == 1) {
            // Clears field m on the wrapper before drawableStateChanged(), so the state refresh
            // runs with m already null.
            o0_2 toolbarWidgetWrapper = (o0_2) this.payload;
            toolbarWidgetWrapper.m = null;
            toolbarWidgetWrapper.drawableStateChanged();
        } else if (taskId == 2) {
            // The menu view and its presenter may both be null, for example before any menu has
            // been inflated, so each is checked before l() is called.
            ActionMenuView menuView = ((Toolbar) this.payload).a;
            if (menuView != null) {
                l_2 actionMenuPresenter = menuView.t;
                if (actionMenuPresenter != null) {
                    actionMenuPresenter.l();
                }
            }
        } else if (taskId == 3) {
            // One animation frame of auto-scrolling: it resets the scroller on the first frame,
            // stops when the time window ends or e() fails, and otherwise scrolls and reposts
            // itself.
            androidx.core.widget.i_2 scrollView = (androidx.core.widget.i_2) this.payload;
            o0_2 target = scrollView.c;
            androidx.core.widget.a_2 scroller = scrollView.a;
            if (scrollView.o) {
                // On the first frame after m is set, the start time is stamped into e and f and g
                // is cleared to -1, so the time-out check below cannot fire until g is given a
                // positive value.
                if (scrollView.m) {
                    scrollView.m = false;
                    long start = scroller.e = AnimationUtils.currentAnimationTimeMillis();
                    scroller.g = -1L;
                    scroller.f = start;
                    scroller.h = 0.5f;
                }
                // The run stops when g is positive and now is past g + i, or when e() returns
                // false. Either way nothing is reposted, so the loop ends.
                if (scroller.g > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i) {
                    scrollView.o = false;
                } else if (!scrollView.e()) {
                    scrollView.o = false;
                } else {
                    // While n is set, the target receives one ACTION_CANCEL (action 3) event, so
                    // it drops any touch it was tracking before content moves under it.
                    if (scrollView.n) {
                        scrollView.n = false;
                        long now = SystemClock.uptimeMillis();
                        MotionEvent e = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                        target.onTouchEvent(e);
                        e.recycle();
                    }
                    // f is the last frame time; zero means the scroller was never started, and no
                    // delta can be measured from it.
                    if (scroller.f == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long now2 = AnimationUtils.currentAnimationTimeMillis();
                    float easedT = scroller.a(now2);
                    long dt = now2 - scroller.f;
                    scroller.f = now2;
                    // The factor 4t - 4t² is 0 at t = 0 and t = 1 and peaks at 1 when t = 0.5.
                    // With a 16 ms frame, t = 0.5 and d = 2, the delta is 16 * 1 * 2 = 32; with t
                    // = 0.25 the factor is 0.75 and the delta is 24.
                    int delta = (int) (dt * (easedT * 4.0f + -4.0f * easedT * easedT) * scroller.d);
                    j_2.b(scrollView.q, delta);
                    WeakHashMap viewAnimators = ViewCompat.a;
                    // Reposting this same runnable for the next frame is what keeps the scroll
                    // going until one of the stop conditions above is met.
                    ViewAnimationPoster.postOnAnimation(target, this);
                }
            }
        } else if (taskId == 4) {
            ((p_2) this.payload).E();
        } else if (taskId == 5) {
            // Passes the constant 4 and the payload list to w_2.h.
            w_2.h(4, (ArrayList) this.payload);
        } else if (taskId == 6) {
            ((DragHelper) this.payload).setDragState(0);
        } else if (taskId == 7) {
            ADG.n(((com.socdm.d.adgeneration.j_2) this.payload).d);
        } else if (taskId == 8) {
            // A cleared reference means the interstitial was collected, so there is nothing left
            // to show.
            ADGInterstitial interstitial = (ADGInterstitial) ((WeakReference) this.payload).get();
            if (interstitial == null) {
                return;
            }
            View decorView = ADGInterstitial.c(interstitial).getWindow().getDecorView();
            // A null window token means the decor view is not attached to a window, so the
            // interstitial cannot be displayed and the close callback is fired instead.
            if (decorView.getWindowToken() != null) {
                // Only when both d and a pass is e called, callADGShow() run and, unless f reports
                // its own template, the popup from g placed at (0, 0) on the decor view. Otherwise
                // a debug line is logged and showing waits for the ad to load.
                if (ADGInterstitial.d(interstitial) && ADGInterstitial.a(interstitial)) {
                    ADGInterstitial.e(interstitial);
                    interstitial.callADGShow();
                    if (ADGInterstitial.f(interstitial) != null && !ADGInterstitial.f(interstitial).hasOwnInterstitialTemplate()) {
                        ADGInterstitial.g(interstitial).showAtLocation(decorView, 0, 0, 0);
                    }
                    return;
                }
                LogUtils.d("Ad is not loaded yet. Window will be shown, after ad was loaded.");
                return;
            }
            LogUtils.w("Failed to open the interstitial window.");
            if (ADGInterstitial.b(interstitial) != null) {
                ADGInterstitial.b(interstitial).onCloseInterstitial();
            }
        } else if (taskId == 9) {
            try {
                // Loads the advertising id and limit-ad-tracking flag; the listed exceptions are
                // traced rather than thrown, including a NullPointerException when the id is null.
                ActivityWrapper playServiceInfoWrapper = AdInfoLoader.load((Context) this.payload);
                String idString = (String) playServiceInfoWrapper.adId;
                // An empty id is not stored, but the tracking flag is passed on either way.
                if (idString.length() > 0) {
                    AdIDUtils.a(idString);
                }
                AdIDUtils.a(playServiceInfoWrapper.limitAdTracking);
                return;
            } catch (NoClassDefFoundError | IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | SecurityException | NullPointerException e2) {
                AdIDUtils.traceFromException(e2);
                return;
            } finally {
                // Runs whether loading succeeded, failed or returned early, so b(true) is called
                // once per run.
                AdIDUtils.b(true);
            }
        } else if (taskId == 10) {
            // The payload is another dispatch runnable, and the icon view is taken from its owner
            // field.
            VastInformationIconView vastInformationIconView = (VastInformationIconView) ((DispatchRunnable) this.payload).owner;
            VastInformationIconView.a(vastInformationIconView, VastInformationIconView.c(vastInformationIconView), true);
        } else if (taskId == 11) {
            VastPlayer vastPlayer = (VastPlayer) this.payload;
            // A null player skips the call.
            if (vastPlayer != null) {
                VastPlayer.c(vastPlayer);
            }
        } else if (taskId == 12) {
            // Opens a drawer to its peek position from the edge: gravity 3 (left) or 5 (right)
            // decides which drawer and where its left edge should land.
            androidx.drawerlayout.widget.b_2 openRunnable = (androidx.drawerlayout.widget.b_2) this.payload;
            DrawerLayout drawerLayout = openRunnable.l;
            int drawerPeekDistance = openRunnable.j.edgeSize;
            // For a right drawer the target left is the parent width minus the edge size. With
            // width 1080 and edge 20 that is 1060, and the slide happens only if the drawer's left
            // is past 1060.
            int childLeft = openRunnable.i == 3 ? drawerPeekDistance : drawerLayout.getWidth() - drawerPeekDistance;
            boolean openLeftDrawer = openRunnable.i == 3;
            View drawerView = drawerLayout.d(openLeftDrawer ? 3 : 5);
            if (drawerView != null) {
                if (openLeftDrawer) {
                    // For a left drawer the target left is -(drawer width) + edge. With width 300
                    // and edge 20 that is -280, so a fully closed drawer at -300 slides right by
                    // 20.
                    childLeft = (drawerView.getWidth() * -1) + drawerPeekDistance;
                }
                // Slides only when the drawer lies further out than the peek point and f returns 0
                // for it.
                if ((openLeftDrawer && drawerView.getLeft() < childLeft || !openLeftDrawer && drawerView.getLeft() > childLeft) && drawerLayout.f(drawerView) == 0) {
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                    openRunnable.j.smoothSlideViewTo(drawerView, childLeft, drawerView.getTop());
                    layoutParams.c = true;
                    drawerLayout.invalidate();
                    // The drawer on the opposite side of the one being opened is passed to b.
                    View peekingView = drawerLayout.d(openRunnable.i != 3 ? 3 : 5);
                    if (peekingView != null) {
                        drawerLayout.b(peekingView);
                    }
                    // Every child receives one ACTION_CANCEL so their touch handling resets. q_3
                    // is then set, so later runs skip this while it stays true.
                    if (!drawerLayout.q_3) {
                        long now3 = SystemClock.uptimeMillis();
                        MotionEvent e3 = MotionEvent.obtain(now3, now3, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int childIndex = 0; childIndex < childCount; childIndex++) {
                            drawerLayout.getChildAt(childIndex).dispatchTouchEvent(e3);
                        }
                        e3.recycle();
                        drawerLayout.q_3 = true;
                    }
                }
            }
        } else if (taskId == 13) {
            SwitchingDrawable drawable = (SwitchingDrawable) this.payload;
            // invalidateSelf() follows animate(true) so the drawable is redrawn with the new
            // state.
            drawable.animate(true);
            drawable.invalidateSelf();
        } else if (taskId == 14) {
            // Wraps the holder's request in a RequestTask and queues it on its sequencer.
            p1_2 request = ((RequestHolder) this.payload).request;
            TaskSequencer sequencer = (TaskSequencer) request.c;
            SequencedTask task = new RequestTask(request);
            task.sequencer = sequencer;
            ((ArrayDeque) sequencer.pending).add(task);
            // startNext() runs only when no task is active, which keeps one sequenced task running
            // at a time; otherwise the new task waits in the deque.
            if (((SequencedTask) sequencer.active) == null) {
                sequencer.startNext();
            }
        } else if (taskId == 15) {
            // Runs queued tasks until none is left; if one throws, this runnable is handed back to the executor.
            while (true) {
                TaskScheduler scheduler = (TaskScheduler) this.payload;
                ScheduledTask task;
                // nextTask() is taken under the scheduler's lock; the task itself then runs
                // outside the lock, so other threads can keep queueing.
                synchronized (scheduler) {
                    task = scheduler.nextTask();
                }
                if (task == null) {
                    return;
                }
                TaskGroup group = task.queue;
                Intrinsics.b(group);
                TaskScheduler runner = (TaskScheduler) this.payload;
                // Timing is taken only when FINE logging is on; otherwise startNs stays -1 and is
                // never read.
                boolean loggable = TaskScheduler.logger.isLoggable(Level.FINE);
                long startNs;
                if (loggable) {
                    startNs = System.nanoTime();
                    androidx.appcompat.app.a_2.a(task, group, "starting");
                } else {
                    startNs = -1L;
                }
                try {
                    TaskScheduler.runTask(runner, task);
                } catch (Throwable e1) {
                    try {
                        ((ThreadPoolExecutor) runner.backend.executor).execute(this);
                        throw e1;
                    } finally {
                        if (loggable) {
                            androidx.appcompat.app.a_2.a(task, group,
                                    Intrinsics.h(androidx.appcompat.app.a_2.o(System.nanoTime() - startNs), "failed a run in "));
                        }
                    }
                }
                // Reached only after a task returns normally; the loop then fetches the next task.
                if (loggable) {
                    androidx.appcompat.app.a_2.a(task, group,
                            Intrinsics.h(androidx.appcompat.app.a_2.o(System.nanoTime() - startNs), "finished run in "));
                }
            }
        } else if (taskId == 16) {
            ((ResPost) this.payload).service.runPending();
        } else {
            // z is cleared only when the engagement-time flag is off, and is then passed as the
            // second argument to record().
            boolean z = true;
            if (taskId == 17) {
                ProgressRunnable progressRunnable = (ProgressRunnable) this.payload;
                p1_2 appMeasurementContentProvider = (p1_2) progressRunnable.tracker;
                long timestamp2 = progressRunnable.timeMillis;
                long timestamp = progressRunnable.elapsedMillis;
                ActivityStateTracker appMeasurementDynamiteService = (ActivityStateTracker) appMeasurementContentProvider.c;
                // Asserts it is on the worker thread before any state is touched.
                appMeasurementDynamiteService.checkOnWorkerThread();
                EngagementTracker engagementTracker = appMeasurementDynamiteService.engagement;
                appMeasurementDynamiteService.log().debug.log("Application going to the background");
                LifecycleMonitor lifecycleMonitor2 = (LifecycleMonitor) appMeasurementDynamiteService.monitor;
                // The backgrounded preference is set only when the BACKGROUND_PREF flag is
                // enabled.
                if (lifecycleMonitor2.config.isEnabled(null, MeasurementFlags.BACKGROUND_PREF)) {
                    appMeasurementDynamiteService.prefs().backgrounded.set(true);
                }
                Bundle bundle2 = new Bundle();
                // When config is deferred, the timer is left running, record() is skipped and the
                // event below is logged with an empty bundle.
                if (!lifecycleMonitor2.config.isDeferred()) {
                    engagementTracker.timer.cancel();
                    if (lifecycleMonitor2.config.isEnabled(null, MeasurementFlags.ENGAGEMENT_TIME)) {
                        // Time since the last mark. With lastElapsed 5000 and elapsedMillis 12000,
                        // 7000 is stored under "_et", and 12000 becomes the new mark.
                        long elapsedRealtime = timestamp - engagementTracker.lastElapsed;
                        engagementTracker.lastElapsed = timestamp;
                        bundle2.putLong("_et", elapsedRealtime);
                        Bundle bundle3 = bundle2;
                        ScreenParams.addToBundle(appMeasurementDynamiteService.screens().currentScreen(true), bundle3, true);
                    } else {
                        z = false;
                    }
                    engagementTracker.record(false, z, timestamp);
                }
                // The "_ab" event is always logged, using timeMillis as its timestamp, whether or
                // not the bundle was filled.
                appMeasurementDynamiteService.events().logEvent(timestamp2, bundle2, "auto", "_ab");
            } else if (taskId == 18) {
                MeasurementService measurementService = ((MeasurementService) this.payload);
                LifecycleMonitor lifecycleMonitor3 = measurementService.monitor;
                preferenceChangeConsumer preferenceChangeConsumer = lifecycleMonitor3.worker;
                // The worker must be active and called on its own thread before the components
                // below are built.
                LifecycleMonitor.requireActive(preferenceChangeConsumer);
                preferenceChangeConsumer.checkOnThread();
                // Each component is created, initialized and then stored on the service, in this
                // fixed order, before the initialized flag is set.
                ServiceClient serviceClient = new ServiceClient(measurementService);
                serviceClient.initialize();
                measurementService.serviceClient = serviceClient;
                lifecycleMonitor3.config.owner = measurementService.owner;
                PackageRemovedReceiver app_measurement_package_removed_receiver = new PackageRemovedReceiver(measurementService);
                app_measurement_package_removed_receiver.initialize();
                measurementService.packageReceiver = app_measurement_package_removed_receiver;
                ServiceRegisteredReceiver app_measurement_service_registered_receiver = new ServiceRegisteredReceiver(measurementService);
                app_measurement_service_registered_receiver.initialize();
                measurementService.serviceReceiver = app_measurement_service_registered_receiver;
                BackgroundEventListener app_measurement_background_event_listener = new BackgroundEventListener(measurementService, 1);
                app_measurement_background_event_listener.initialize();
                measurementService.backgroundListener = app_measurement_background_event_listener;
                PredicateRegistry app_measurement_predicate_registry = new PredicateRegistry(measurementService);
                app_measurement_predicate_registry.initialize();
                measurementService.predicateRegistry = app_measurement_predicate_registry;
                measurementService.resPost = new ResPost(measurementService);
                // If the registered and initialized component counts differ, an error is logged
                // with both counts, but start-up still continues.
                if (measurementService.registeredComponents != measurementService.initializedComponents) {
                    MeasurementLog measurementLog = lifecycleMonitor3.log;
                    LifecycleMonitor.requireActive(measurementLog);
                    measurementLog.error.logWithArgs(measurementService.registeredComponents, measurementService.initializedComponents, "Not all upload components initialized");
                }
                measurementService.initialized = true;
                preferenceChangeConsumer preferenceChangeConsumer2 = lifecycleMonitor3.worker;
                MeasurementPrefs prefs = lifecycleMonitor3.prefs;
                LifecycleMonitor.requireActive(preferenceChangeConsumer2);
                preferenceChangeConsumer2.checkOnThread();
                measurementService.store().prepare();
                // The prefs must be initialized before startTime is read.
                LifecycleMonitor.requireInitialized(prefs);
                LongPreference startTime = prefs.startTime;
                // A zero start time means none has been recorded, so the current wall-clock time
                // is stored once; later runs keep the first value.
                if (startTime.get() == 0) {
                    lifecycleMonitor3.clock.getClass();
                    startTime.set(System.currentTimeMillis());
                }
                // Pending uploads run only after every component exists and the start time is set.
                measurementService.runPending();
            } else if (taskId == 19) {
                invokeLocked();
            } else if (taskId == 20) {
                ViewPager vp = (ViewPager) this.payload;
                // Resets the scroll state to 0 before j() is called.
                vp.setScrollState(0);
                vp.j();
            } else if (taskId == 21) {
                FirebaseCrash crashRunnable = (FirebaseCrash) this.payload;
                try {
                    // Blocks this thread for up to 20000 ms (20 seconds) waiting on latch f. An
                    // interrupt is logged, and either way the task ends.
                    crashRunnable.f.await(20000L, TimeUnit.MILLISECONDS);
                    return;
                } catch (InterruptedException e5) {
                    Log.e("FirebaseCrash", "Failed waiting for crash api to load.", e5);
                    return;
                }
            } else if (taskId == 22) {
                ((ChangeNotifier) this.payload).observer.onChanged();
            }
        }
    }

    /**
     * Calls the target's invoke() while holding the payload's lock object, so it never overlaps
     * other code synchronized on that same lock.
     */
    private final void invokeLocked() {
        synchronized (((LockedInvoker) this.payload).lock) {
            ((SyncTarget) ((LockedInvoker) this.payload).target).invoke();
        }
    }
}
