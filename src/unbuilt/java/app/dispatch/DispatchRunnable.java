/*
 * Runs one of many unrelated deferred actions, chosen by an integer kind fixed at construction,
 * with the two constructor arguments cast to whatever that kind expects. The largest branch
 * performs the one-time start-up of the measurement client on its worker thread. It builds and
 * initializes the client's components in a fixed order and counts each one, then reconciles stored
 * preferences, consent and app ids before collection may start. Other branches finish scheduler
 * jobs, adjust ad views, pass task results on to continuations and listeners, time out IPC
 * requests and finish background intent handling. The object holds no state beyond kind, owner and
 * payload, so the same instance can be run again, and some branches re-post it themselves.
 */
package app.dispatch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.a0_2;
import androidx.appcompat.widget.h0_2;
import com.amazon.device.ads.R;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.c6_2;
import com.google.android.gms.internal.measurement.c7_2;
import com.google.android.gms.internal.measurement.d7_2;
import com.google.android.gms.internal.measurement.l8;
import com.google.android.gms.internal.measurement.m8;
import com.google.android.gms.internal.measurement.n5;
import com.google.android.gms.internal.measurement.p1_2;
import com.google.android.gms.internal.measurement.z5_2;
import com.google.android.gms.internal.measurement.zzae;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.measurement.internal.zzw;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.firebase.iid.zzal;
import com.socdm.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.templates.Landscape300x250Template;
import com.socdm.d.adgeneration.interstitial.templates.layout.CloseButtonLayout;
import com.socdm.d.adgeneration.nativead.icon.ADGAnimation;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.video.view.VastInformationIconView;
import app.ads.AdRequestCallback;
import app.base.Component;
import app.callables.TaskCallable;
import app.checks.Checks;
import app.core.AppIdentity;
import app.core.BackgroundTask;
import app.core.BoardLoadTask;
import app.core.ClientBase;
import app.core.ComponentHost;
import app.core.ConsentSettings;
import app.core.DataStore;
import app.core.DelayedTask;
import app.core.EventLog;
import app.core.EventStore;
import app.core.FeatureFlag;
import app.core.LinkMonitor;
import app.core.MeasurementClient;
import app.core.MeasurementConfig;
import app.core.MeasurementFlags;
import app.core.MeasurementFrontend;
import app.core.MeasurementService;
import app.core.MeasurementUtils;
import app.core.RangeSpec;
import app.core.ResListState;
import app.core.SchemaUtils;
import app.core.ScreenInfo;
import app.core.ServiceBinder;
import app.core.ServiceConnectionHandler;
import app.core.ServiceHost;
import app.core.SessionTracker;
import app.core.StartupConfig;
import app.core.StoredLong;
import app.core.TaskFactory;
import app.core.ThreadUtils;
import app.core.WorkerScheduler;
import app.dialogs.DialogHolder;
import app.images.ImageRequest;
import app.images.ImageViewRecycler;
import app.loader.RequestQueue;
import app.logging.LogChannel;
import app.messaging.IntentProcessor;
import app.messaging.IntentTask;
import app.messaging.IpcClient;
import app.messaging.IpcRequest;
import app.messaging.ThemeColors;
import app.platform.PlatformInfo;
import app.services.ServiceConfig;
import app.tasks.CanceledListener;
import app.tasks.CompletionSink;
import app.tasks.ContinuationRunner;
import app.tasks.ExecutorHolder;
import app.tasks.FailureListener;
import app.tasks.InlineExecutor;
import app.tasks.ListenerEntry;
import app.tasks.LoginInfo;
import app.tasks.SuccessContinuation;
import app.tasks.SuccessListener;
import app.tasks.ThreadItem;
import app.threadlist.ThreadListAdapter;
import app.work.ResultHandler;
import app.wrappers.AppWrapper;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The library half of app/dispatch/DispatchRunnable.java, kept out of the build: kinds 0 to 26
 * (Firebase measurement, Play services tasks and IID, DataTransport, ad SDK and androidx callbacks)
 * and the three-argument constructor that only they use, which the shrinker merged with the app's
 * post-result dialogs (27, 28 and the default). They stand here unchanged, in their places.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * The kind selects the branch of run(). Owner and payload are stored untyped and each branch
     * casts them to the types it needs, so a pair that does not fit the given kind is not caught
     * here; it fails with a ClassCastException only when run() executes that branch.
     */
    public DispatchRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Reports the job as done. The false argument tells the job scheduler not to
                // reschedule it, so a job that ends through this path is not retried by the
                // scheduler.
                JobService jobService = (JobInfoSchedulerService) this.owner;
                jobService.jobFinished((JobParameters) this.payload, false);
                return;
            }
            case 1: {
                View view = (WebView) this.owner;
                // 0 is View.VISIBLE. The view is made visible, and the message logged, only when
                // it is currently hidden or gone, so running this again on a visible view logs
                // nothing.
                if (view.getVisibility() != 0) {
                    LogUtils.d("WebView.setVisibility(VISIBLE)");
                    view.setVisibility(0);
                }
                // The ad-received callback fires on every run, whether or not the visibility had
                // to change.
                ADG.d(((com.socdm.d.adgeneration.j_2) this.payload).d).onReceiveAd();
                return;
            }
            case 2: {
                CloseButtonLayout closeButtonView = (CloseButtonLayout) this.owner;
                Landscape300x250Template landscape300x250Template = (Landscape300x250Template) this.payload;
                // The gap is measured for a width of 300. When it is positive, a negative top
                // margin of that size pulls the close button upward; for example a gap of 20 gives
                // margins (0, -20, 0, 0). A gap of 0 or less leaves the layout as it was.
                int gapForDisplay = landscape300x250Template.getGapForDisplay(300);
                if (gapForDisplay > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) closeButtonView.getLayoutParams();
                    layoutParams.setMargins(0, -gapForDisplay, 0, 0);
                    // Handing the changed params back to the view is what makes it lay out again
                    // with the new margin.
                    closeButtonView.setLayoutParams(layoutParams);
                    return;
                }
                return;
            }
            case 3:
                // The animation starts now and the follow-up TaskRunnable is posted with zero
                // delay, so it runs after the current message on this thread's looper, not inline.
                // new Handler() needs a Looper on the calling thread.
                VastInformationIconView.b((VastInformationIconView) this.payload).startAnimation((ADGAnimation) this.owner);
                new Handler().postDelayed(new TaskRunnable(10, this), 0L);
                return;
            case 4: {
                ComponentHost componentHost = (ComponentHost) this.owner;
                // prepare() runs on whichever thread executes this. When the scheduler asks for a
                // post, this same runnable is sent to the worker and the branch returns, so
                // prepare() runs again when it arrives there before the task is reached.
                componentHost.prepare();
                if (ThreadUtils.shouldPost()) {
                    ((ComponentHost) this.owner).getScheduler().runOnWorker(this);
                    return;
                }
                DelayedTask delayedTask = (DelayedTask) this.payload;
                // scheduledAt acts as a pending mark. It is read and reset to 0 before execute(),
                // so a second run of this runnable, such as a duplicate post, sees 0 and does
                // nothing. For example, scheduledAt 1500 executes once, and a later run finds 0
                // and returns.
                boolean wasScheduled = delayedTask.scheduledAt != 0L;
                delayedTask.scheduledAt = 0L;
                if (wasScheduled) {
                    delayedTask.execute();
                }
                return;
            }
            case 5: {
                // The owner carries the start-up config and the payload is the client being
                // started. This must run on the client's worker thread, and the set-up checks
                // below throw IllegalStateException when a component is initialized a second time.
                ClientBase clientBase = (ClientBase) this.payload;
                StartupConfig startupConfig = (StartupConfig) this.owner;
                AtomicInteger atomicInteger = clientBase.initializedComponents;
                EventLog log = clientBase.log;
                WorkerScheduler scheduler = clientBase.scheduler;
                ClientBase.requireInitialized(scheduler);
                scheduler.checkOnWorker();
                // Each component is built and initialized before it is assigned to the client:
                // data store, identity, event store, then service client. The steps further down
                // read these fields back from the client.
                DataStore dataStore = new DataStore(clientBase);
                dataStore.init();
                clientBase.dataStore = dataStore;
                long configVersion = startupConfig.configVersion;
                AppIdentity appIdentity = new AppIdentity(clientBase);
                // The identity receives the config version from the start-up config before its
                // initialize() call.
                appIdentity.configVersion = configVersion;
                appIdentity.initialize();
                clientBase.identity = appIdentity;
                EventStore eventStore = new EventStore(clientBase);
                eventStore.initialize();
                clientBase.eventStore = eventStore;
                MeasurementClient measurementClient = new MeasurementClient(clientBase);
                measurementClient.initialize();
                clientBase.serviceClient = measurementClient;
                MeasurementUtils utils = clientBase.utils;
                // The utils, prefs and identity set-ups share one pattern: refuse a second set-up,
                // do the work, add one to initializedComponents, then set setUp. The count is
                // compared with expectedComponents once all of them are done.
                if (utils.setUp) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.checkOnWorker();
                // The random seed comes from SecureRandom and is meant to be non-zero. A zero draw
                // is retried once; if the second draw is also zero, only a warning is logged and
                // that value is stored.
                Random random = new SecureRandom();
                long nextLong = random.nextLong();
                if (nextLong == 0L) {
                    nextLong = random.nextLong();
                    if (nextLong == 0L) {
                        utils.getLog().warning.log("Utils falling back to Random for random id");
                    }
                }
                utils.randomSeed.set(nextLong);
                ((ClientBase) utils.host).initializedComponents.incrementAndGet();
                utils.setUp = true;
                ResListState resListState = clientBase.prefs;
                if (resListState.setUp) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                // The preferences use a fixed file name in private mode 0. has_been_opened is read
                // before it is written, so the in-memory flag tells whether an earlier launch
                // already ran; it is then stored as true for later launches.
                resListState.preferences = ((ClientBase) resListState.host).context
                        .getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
                resListState.hasBeenOpened = resListState.preferences.getBoolean("has_been_opened", false);
                if (!resListState.hasBeenOpened) {
                    SharedPreferences.Editor edit = resListState.preferences.edit();
                    edit.putBoolean("has_been_opened", true);
                    edit.apply();
                }
                // The monitor interval flag is clamped to at least 0, so a configured -5 becomes
                // 0, while 60000 stays 60000.
                long max = Math.max(0L, ((Long) MeasurementFlags.monitorInterval.get(null)).longValue());
                resListState.monitor = new RangeSpec(resListState, max);
                ((ClientBase) resListState.host).initializedComponents.incrementAndGet();
                resListState.setUp = true;
                clientBase.linkMonitor = new LinkMonitor(clientBase);
                AppIdentity identity = clientBase.identity;
                if (identity.setUp) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                // These defaults remain when the package manager or a lookup fails: installer
                // unknown, version name and app name Unknown, version code Integer.MIN_VALUE.
                String installer = "unknown";
                String versionName = "Unknown";
                String appName = "Unknown";
                String packageName = ((ClientBase) identity.host).context.getPackageName();
                PackageManager packageManager = ((ClientBase) identity.host).context.getPackageManager();
                int versionCode = Integer.MIN_VALUE;
                if (packageManager == null) {
                    identity.getLog().error.log(EventLog.maskAppId(packageName),
                            "PackageManager is null, app identity information might be inaccurate. appId");
                    versionCode = Integer.MIN_VALUE;
                } else {
                    try {
                        // If this throws, installer keeps the value unknown. A null result becomes
                        // manual_install and the com.android.vending installer becomes an empty
                        // string, so only other installers are kept by name.
                        installer = packageManager.getInstallerPackageName(packageName);
                    } catch (IllegalArgumentException unused) {
                        identity.getLog().error.log(EventLog.maskAppId(packageName), "Error retrieving app installer package name. appId");
                    }
                    if (installer == null) {
                        installer = "manual_install";
                    } else if ("com.android.vending".equals(installer)) {
                        installer = "";
                    }
                    try {
                        // An empty application label keeps the name Unknown. A package that cannot
                        // be found is logged together with the current appName, and the version
                        // code goes back to Integer.MIN_VALUE.
                        PackageInfo packageInfo = packageManager.getPackageInfo(((ClientBase) identity.host).context.getPackageName(), 0);
                        if (packageInfo != null) {
                            CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                            if (!TextUtils.isEmpty(applicationLabel)) {
                                appName = applicationLabel.toString();
                            }
                            versionName = packageInfo.versionName;
                            versionCode = packageInfo.versionCode;
                        }
                    } catch (PackageManager.NameNotFoundException unused2) {
                        identity.getLog().error.log(EventLog.maskAppId(packageName), appName, "Error retrieving package info. appId, appName");
                        versionCode = Integer.MIN_VALUE;
                    }
                }
                // The collected values are stored together, and timestamp is reset to 0 on every
                // start-up.
                identity.packageName = packageName;
                identity.installerPackage = installer;
                identity.versionName = versionName;
                identity.versionCode = versionCode;
                identity.timestamp = 0L;
                Context identityContext = ((ClientBase) identity.host).context;
                Checks.notNull(identityContext, "Context must not be null.");
                Status status;
                // ServiceConfig is one lazily created instance per process, guarded by LOCK, so
                // concurrent first callers build it only once. Its status is read under the same
                // lock.
                synchronized (ServiceConfig.LOCK) {
                    if (ServiceConfig.instance == null) {
                        ServiceConfig.instance = new ServiceConfig(identityContext);
                    }
                    status = ServiceConfig.instance.status;
                }
                // Services count as ready when the status check passes, or when the client was
                // given an options app id together with the origin am. Either alone is enough. A
                // failure only logs a fatal message and set-up continues.
                boolean statusOk = status != null && status.b <= 0;
                boolean hasOptionsAppId = !TextUtils.isEmpty(((ClientBase) identity.host).optionsAppId)
                        && "am".equals(((ClientBase) identity.host).origin);
                boolean servicesReady = statusOk | hasOptionsAppId;
                if (!servicesReady) {
                    if (status == null) {
                        identity.getLog().fatal.log("GoogleService failed to initialize (no status)");
                    } else {
                        identity.getLog().fatal.log(status.b, status.c, "GoogleService failed to initialize, status");
                    }
                }
                boolean collectionEnabled;
                if (servicesReady) {
                    // Collection is on only for state 0. States 1 to 8 only pick the log message,
                    // and any other value also logs an invalid-state error. If services are not
                    // ready the state is never read and collection stays off.
                    int measurementState = ((ClientBase) identity.host).getMeasurementState();
                    switch (measurementState) {
                        case 0:
                            identity.getLog().verbose.log("App measurement collection enabled");
                            break;
                        case 1:
                            identity.getLog().info.log("App measurement deactivated via the manifest");
                            break;
                        case 2:
                            identity.getLog().verbose.log("App measurement deactivated via the init parameters");
                            break;
                        case 3:
                            identity.getLog().info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                            break;
                        case 4:
                            identity.getLog().info.log("App measurement disabled via the manifest");
                            break;
                        case 5:
                            identity.getLog().verbose.log("App measurement disabled via the init parameters");
                            break;
                        case 6:
                            identity.getLog().notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                            break;
                        case 7:
                            identity.getLog().info.log("App measurement disabled via the global data collection setting");
                            break;
                        case 8:
                            identity.getLog().info.log("App measurement disabled due to denied storage consent");
                            break;
                        default:
                            identity.getLog().info.log("App measurement disabled");
                            identity.getLog().fatal.log("Invalid scion state in identity");
                            break;
                    }
                    collectionEnabled = measurementState == 0;
                } else {
                    collectionEnabled = false;
                }
                // All three ids start empty, so a lookup that fails below leaves empty strings
                // instead of values from an earlier run. An options app id seeds the AdMob id.
                identity.googleAppId = "";
                identity.admobAppId = "";
                identity.gaAppId = "";
                if (hasOptionsAppId) {
                    identity.admobAppId = ((ClientBase) identity.host).optionsAppId;
                }
                try {
                    ((l8) m8.b.a()).getClass();
                    String googleAppId;
                    // The flag chooses where the Google app id comes from: a direct resource read
                    // or the ServiceConfig lookup. A null or empty result is stored as an empty
                    // string.
                    if (((ClientBase) identity.host).config.isEnabled(null, MeasurementFlags.readAppIdDirect)) {
                        googleAppId = SchemaUtils.readGoogleAppId(((ClientBase) identity.host).context);
                    } else {
                        googleAppId = ServiceConfig.lookup("getGoogleAppId").value;
                    }
                    identity.googleAppId = TextUtils.isEmpty(googleAppId) ? "" : googleAppId;
                    c7_2.b();
                    // Resources are resolved in the package that owns a library string resource,
                    // and getIdentifier returns 0 for an absent name, which gives null here. The
                    // AdMob id resource is read only when some app id was found; it then replaces
                    // any options id and becomes null if the resource is absent.
                    if (((ClientBase) identity.host).config.isEnabled(null, MeasurementFlags.readGaAppId)) {
                        Context appContext = ((ClientBase) identity.host).context;
                        Checks.notNull(appContext);
                        Resources resources = appContext.getResources();
                        String resourcePackageName = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
                        int identifier = resources.getIdentifier("ga_app_id", "string", resourcePackageName);
                        String gaAppId;
                        if (identifier == 0) {
                            gaAppId = null;
                        } else {
                            gaAppId = resources.getString(identifier);
                        }
                        identity.gaAppId = TextUtils.isEmpty(gaAppId) ? "" : gaAppId;
                        if (!TextUtils.isEmpty(googleAppId) || !TextUtils.isEmpty(gaAppId)) {
                            int admobIdentifier = resources.getIdentifier("admob_app_id", "string", resourcePackageName);
                            identity.admobAppId = admobIdentifier == 0 ? null : resources.getString(admobIdentifier);
                        }
                    } else if (!TextUtils.isEmpty(googleAppId)) {
                        Context appContext = ((ClientBase) identity.host).context;
                        Checks.notNull(appContext);
                        Resources resources = appContext.getResources();
                        int identifier = resources.getIdentifier("admob_app_id", "string",
                                resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue));
                        identity.admobAppId = identifier == 0 ? null : resources.getString(identifier);
                    }
                    // The enabled message names the Google app id, or the AdMob id when the Google
                    // one is empty.
                    if (collectionEnabled) {
                        identity.getLog().verbose.log(identity.packageName,
                                TextUtils.isEmpty(identity.googleAppId) ? identity.admobAppId : identity.googleAppId,
                                "App measurement enabled for app package, google app id");
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the lookups is logged, and set-up goes on with
                    // whatever ids were assigned before it was thrown.
                    identity.getLog().error.log(EventLog.maskAppId(packageName), e, "Fetching Google App Id failed with exception. appId");
                }
                // The safelist comes from a manifest metadata integer that names a string-array
                // resource. A null bundle, an absent key or a resource that cannot be found each
                // leave the list null.
                identity.safelistedEvents = null;
                MeasurementConfig identityConfig = ((ClientBase) identity.host).config;
                identityConfig.getClass();
                Checks.notEmpty("analytics.safelisted_events");
                BaseBundle metadata = identityConfig.getMetadata();
                Integer resourceId;
                if (metadata == null) {
                    identityConfig.getLog().error.log("Failed to load metadata: Metadata bundle is null");
                    resourceId = null;
                } else if (metadata.containsKey("analytics.safelisted_events")) {
                    resourceId = metadata.getInt("analytics.safelisted_events");
                } else {
                    resourceId = null;
                }
                List list;
                if (resourceId != null) {
                    try {
                        String[] stringArray = ((ClientBase) identityConfig.host).context.getResources().getStringArray(resourceId);
                        if (stringArray != null) {
                            list = Arrays.asList(stringArray);
                        } else {
                            list = null;
                        }
                    } catch (Resources.NotFoundException e2) {
                        identityConfig.getLog().error.log(e2, "Failed to load string array from metadata: resource not found");
                        list = null;
                    }
                } else {
                    list = null;
                }
                // A null list leaves safelistedEvents null. An empty list is ignored with a
                // notice. A single rejected name discards the whole list rather than only that
                // entry: three valid names are kept, but two valid and one rejected leave the
                // field null.
                boolean keepList = true;
                if (list != null) {
                    if (list.size() == 0) {
                        identity.getLog().notice.log("Safelisted event list is empty. Ignoring");
                        keepList = false;
                    } else {
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            String eventName = (String) iterator.next();
                            if (!identity.getUtils().isValidEventName("safelisted event", eventName)) {
                                keepList = false;
                                break;
                            }
                        }
                    }
                }
                if (keepList) {
                    identity.safelistedEvents = list;
                }
                // specialFlag is 1 only when a package manager exists and the platform check
                // passes; otherwise it is 0.
                if (packageManager != null) {
                    identity.specialFlag = PlatformInfo.check(((ClientBase) identity.host).context) ? 1 : 0;
                } else {
                    identity.specialFlag = 0;
                }
                ((ClientBase) identity.host).initializedComponents.incrementAndGet();
                // This count, like the earlier ones, feeds the completeness check below.
                identity.setUp = true;
                ClientBase.requireInitialized(log);
                LogChannel infoChannel = log.info;
                infoChannel.log(31049L, "App measurement initialized, version");
                ClientBase.requireInitialized(log);
                infoChannel.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                // The debug hint appears only when optionsAppId is empty. If the debug property
                // already names this package, the command to turn it off is shown; otherwise the
                // command to turn it on, with the package name appended.
                appIdentity.checkSetUp();
                String identityPackage = appIdentity.packageName;
                if (TextUtils.isEmpty(clientBase.optionsAppId)) {
                    String message;
                    if (TextUtils.isEmpty(identityPackage) ? false
                            : ((ClientBase) utils.host).config.getProperty("debug.firebase.analytics.app").equals(identityPackage)) {
                        ClientBase.requireInitialized(log);
                        message = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    } else {
                        ClientBase.requireInitialized(log);
                        String valueOf = String.valueOf(identityPackage);
                        message = valueOf.length() != 0
                                ? "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ".concat(valueOf)
                                : new String("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ");
                    }
                    infoChannel.log(message);
                }
                ClientBase.requireInitialized(log);
                log.debug.log("Debug-level message logging enabled");
                // A count mismatch only logs an error. Set-up carries on and the client is marked
                // initialized anyway.
                if (clientBase.expectedComponents != atomicInteger.get()) {
                    ClientBase.requireInitialized(log);
                    log.error.log(clientBase.expectedComponents, atomicInteger.get(), "Not all components initialized");
                }
                clientBase.initialized = true;
                zzae initArgs = startupConfig.initArgs;
                Context context = clientBase.context;
                MeasurementUtils clientUtils = clientBase.utils;
                long startTime = clientBase.startTime;
                MeasurementFrontend frontend = clientBase.frontend;
                EventLog clientLog = clientBase.log;
                ResListState prefs = clientBase.prefs;
                WorkerScheduler clientScheduler = clientBase.scheduler;
                // In the second phase, with every component in place, start-up state in the
                // preferences is reconciled, again on the worker thread.
                ClientBase.requireInitialized(clientScheduler);
                clientScheduler.checkOnWorker();
                n5.b();
                MeasurementConfig config = clientBase.config;
                FeatureFlag consentFlag = MeasurementFlags.initialConsent;
                // Consent from the init args overrides stored consent only when the stored
                // consent_source is 30 or more. An absent key reads as 100, so a first launch
                // accepts it, while a stored 20 keeps the stored consent. Settings equal to UNSET
                // are not applied, and whichever consent results is applied to the frontend.
                if (config.isEnabled(null, consentFlag)) {
                    ClientBase.requireReady(prefs);
                    ConsentSettings consent = prefs.getConsent();
                    if (initArgs != null) {
                        BaseBundle initBundle = initArgs.g;
                        if (initBundle != null && 30 <= prefs.getPrefs().getInt("consent_source", 100)) {
                            Boolean adStorage = ConsentSettings.parse(initBundle.getString("ad_storage"));
                            Boolean analyticsStorage = ConsentSettings.parse(initBundle.getString("analytics_storage"));
                            ConsentSettings consentSettings = new ConsentSettings(adStorage, analyticsStorage);
                            if (!consentSettings.equals(ConsentSettings.UNSET)) {
                                ClientBase.requireActive(frontend);
                                frontend.setConsent(consentSettings, 30, startTime);
                                consent = consentSettings;
                            }
                        }
                    }
                    ClientBase.requireActive(frontend);
                    frontend.applyConsent(consent);
                }
                ClientBase.requireReady(prefs);
                BoardLoadTask boardLoadTask = prefs.rollouts;
                StoredLong firstUse = prefs.firstUse;
                BoardLoadTask boardLoadTask2 = prefs.cachedId;
                StoredLong firstOpen = prefs.firstOpen;
                // First-use time is the current wall-clock time and first-open time is the
                // client's start time. Each is written only while it is still 0, so later launches
                // keep the first values.
                if (firstUse.get() == 0L) {
                    clientBase.clock.getClass();
                    firstUse.set(System.currentTimeMillis());
                }
                if (firstOpen.get() == 0L) {
                    ClientBase.requireInitialized(clientLog);
                    clientLog.verbose.log(startTime, "Persisting first open");
                    firstOpen.set(startTime);
                }
                // With the deferred-link check on, a stored deferred link is cleared only when the
                // link monitor reports that it is both active and ready.
                if (config.isEnabled(null, MeasurementFlags.deferredLinkCheck)) {
                    ClientBase.requireActive(frontend);
                    LinkMonitor linkMonitor = frontend.linkMonitor;
                    if (linkMonitor.isActive() && linkMonitor.isReady()) {
                        ResListState monitorPrefs = linkMonitor.host.prefs;
                        ClientBase.requireReady(monitorPrefs);
                        monitorPrefs.deferredLink.set(null);
                    }
                }
                // When upload is impossible and measurement is enabled, likely causes are logged:
                // a missing INTERNET or ACCESS_NETWORK_STATE permission and, unless the app is
                // restricted or the config is standalone, an unregistered receiver or service.
                // With measurement disabled nothing is logged here.
                if (!clientBase.canUpload()) {
                    if (clientBase.isMeasurementEnabled()) {
                        ClientBase.requireReady(clientUtils);
                        if (!clientUtils.hasPermission("android.permission.INTERNET")) {
                            ClientBase.requireInitialized(clientLog);
                            clientLog.error.log("App is missing INTERNET permission");
                        }
                        if (!clientUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            ClientBase.requireInitialized(clientLog);
                            clientLog.error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        if (!AppWrapper.of(context).isRestricted() && !config.isStandalone()) {
                            if (!AdRequestCallback.isReceiverEnabled(context)) {
                                ClientBase.requireInitialized(clientLog);
                                clientLog.error.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!MeasurementUtils.isServiceEnabled(context)) {
                                ClientBase.requireInitialized(clientLog);
                                clientLog.error.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        ClientBase.requireInitialized(clientLog);
                        clientLog.error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    AppIdentity identity1 = clientBase.getIdentity();
                    identity1.checkSetUp();
                    // Either a Google or an AdMob app id is enough to go on and check whether the
                    // ids changed.
                    boolean hasAppId = !TextUtils.isEmpty(identity1.googleAppId);
                    if (!hasAppId) {
                        AppIdentity identity2 = clientBase.getIdentity();
                        identity2.checkSetUp();
                        hasAppId = !TextUtils.isEmpty(identity2.admobAppId);
                    }
                    Component component = clientUtils;
                    if (hasAppId) {
                        clientBase.ensureReady();
                        AppIdentity identity3 = clientBase.getIdentity();
                        identity3.checkSetUp();
                        String currentGoogleAppId = identity3.googleAppId;
                        prefs.checkOnWorker();
                        String storedGoogleAppId = prefs.getPrefs().getString("gmp_app_id", null);
                        AppIdentity identity4 = clientBase.getIdentity();
                        identity4.checkSetUp();
                        String currentAdmobAppId = identity4.admobAppId;
                        prefs.checkOnWorker();
                        SharedPreferences preferences = prefs.getPrefs();
                        // When stored ids differ from the current ones, every key in that
                        // preferences store is cleared and only measurement_enabled is written
                        // back, if it was set. That value is read before clear() because clear()
                        // erases it. Storage is then reset, the service reconnected, first-open
                        // set to the start time and the cached id dropped.
                        if (MeasurementUtils.appIdChanged(currentGoogleAppId, storedGoogleAppId, currentAdmobAppId,
                                preferences.getString("admob_app_id", null))) {
                            ClientBase.requireInitialized(clientLog);
                            clientLog.info.log("Rechecking which service to use due to a GMP App Id change");
                            prefs.checkOnWorker();
                            prefs.checkOnWorker();
                            Boolean measurementEnabled;
                            if (prefs.getPrefs().contains("measurement_enabled")) {
                                measurementEnabled = prefs.getPrefs().getBoolean("measurement_enabled", true);
                            } else {
                                measurementEnabled = null;
                            }
                            SharedPreferences.Editor edit2 = prefs.getPrefs().edit();
                            edit2.clear();
                            edit2.apply();
                            if (measurementEnabled != null) {
                                prefs.checkOnWorker();
                                SharedPreferences.Editor edit3 = prefs.getPrefs().edit();
                                edit3.putBoolean("measurement_enabled", measurementEnabled);
                                edit3.apply();
                            }
                            clientBase.getStorage().resetData();
                            clientBase.serviceClient.disconnect();
                            clientBase.serviceClient.connectIfNeeded();
                            firstOpen.set(startTime);
                            boardLoadTask2.set(null);
                        }
                        // The current ids are written back whenever an id exists, changed or not,
                        // so the next start compares against them.
                        AppIdentity identity5 = clientBase.getIdentity();
                        identity5.checkSetUp();
                        String newGoogleAppId = identity5.googleAppId;
                        prefs.checkOnWorker();
                        SharedPreferences.Editor edit4 = prefs.getPrefs().edit();
                        edit4.putString("gmp_app_id", newGoogleAppId);
                        edit4.apply();
                        AppIdentity identity6 = clientBase.getIdentity();
                        identity6.checkSetUp();
                        String newAdmobAppId = identity6.admobAppId;
                        prefs.checkOnWorker();
                        SharedPreferences.Editor edit5 = prefs.getPrefs().edit();
                        edit5.putString("admob_app_id", newAdmobAppId);
                        edit5.apply();
                    }
                    n5.b();
                    // With the consent flag on, a cached id is dropped when analytics storage is
                    // not allowed, before the cached id is handed to the frontend.
                    if (config.isEnabled(null, consentFlag) && !prefs.getConsent().isAnalyticsAllowed()) {
                        boardLoadTask2.set(null);
                    }
                    ClientBase.requireActive(frontend);
                    frontend.setCachedId(boardLoadTask2.get());
                    ((c6_2) z5_2.b.a()).getClass();
                    // If the remote config class cannot be loaded, any stored rollouts are cleared
                    // and a warning is logged.
                    if (config.isEnabled(null, MeasurementFlags.remoteConfigCheck)) {
                        ClientBase.requireReady(component);
                        try {
                            ((ClientBase) component.host).context.getClassLoader()
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException unused3) {
                            if (!TextUtils.isEmpty(boardLoadTask.get())) {
                                ClientBase.requireInitialized(clientLog);
                                clientLog.warning.log("Remote config removed with active feature rollouts");
                                boardLoadTask.set(null);
                            }
                        }
                    }
                    AppIdentity identity7 = clientBase.getIdentity();
                    identity7.checkSetUp();
                    // With neither id set, only the upload setting is stored. Starting collection,
                    // the session timer and the service requests are all skipped.
                    if (TextUtils.isEmpty(identity7.googleAppId)) {
                        AppIdentity identity8 = clientBase.getIdentity();
                        identity8.checkSetUp();
                        if (TextUtils.isEmpty(identity8.admobAppId)) {
                            prefs.uploadSetting.set(config.isEnabled(null, MeasurementFlags.uploadFlag));
                            return;
                        }
                    }
                    boolean measurementEnabled = clientBase.isMeasurementEnabled();
                    // deferred_analytics_collection is written only when absent, as the inverse of
                    // the enabled state, and not at all when config marks collection as
                    // deactivated.
                    if (!prefs.preferences.contains("deferred_analytics_collection")) {
                        Boolean deactivated = config.getBoolean("firebase_analytics_collection_deactivated");
                        if (!(deactivated != null && deactivated.booleanValue())) {
                            prefs.setDeferredCollection(!measurementEnabled);
                        }
                    }
                    if (measurementEnabled) {
                        ClientBase.requireActive(frontend);
                        frontend.startCollection();
                    }
                    // The session timer starts and the service client is asked for data. The
                    // AtomicReference is created here and not read again.
                    SessionTracker sessionTracker = clientBase.sessionTracker;
                    ClientBase.requireActive(sessionTracker);
                    sessionTracker.timer.start();
                    clientBase.getServiceClient().requestData(new AtomicReference<>());
                    d7_2.b();
                    // With the consent bundle flag on, the stored consent bundle is sent to the
                    // service as a background task, built with a parcel for the current app.
                    if (config.isEnabled(null, MeasurementFlags.defaultConsentBundle)) {
                        MeasurementClient serviceClient = clientBase.getServiceClient();
                        Bundle consentBundle = prefs.consentStore.get();
                        serviceClient.checkOnWorker();
                        serviceClient.checkSetUp();
                        zzn parcel = serviceClient.buildParcel(false);
                        serviceClient.enqueue(new BackgroundTask(serviceClient, consentBundle, parcel, 10));
                    }
                }
                // Both normal exits store the upload flag in the preferences.
                prefs.uploadSetting.set(config.isEnabled(null, MeasurementFlags.uploadFlag));
                return;
            }
            case 6: {
                // Runs on the service's worker. A property whose c.v() is null is cleared,
                // otherwise it is set. Both need the app found from the a field, and nothing
                // happens when it is not found.
                MeasurementService measurementService = ((ServiceHost) this.payload).service;
                measurementService.verifyWorker();
                zzw zzwVar = (zzw) this.owner;
                if (zzwVar.c.v() == null) {
                    measurementService.getClass();
                    zzn app = measurementService.findApp(zzwVar.a);
                    if (app != null) {
                        measurementService.clearProperty(zzwVar, app);
                    }
                } else {
                    measurementService.getClass();
                    zzn app = measurementService.findApp(zzwVar.a);
                    if (app != null) {
                        measurementService.setProperty(zzwVar, app);
                    }
                }
                return;
            }
            case 7: {
                MeasurementFrontend frontend = (MeasurementFrontend) this.payload;
                p1_2 interceptor = (p1_2) this.owner;
                frontend.checkOnWorker();
                frontend.checkSetUp();
                p1_2 currentInterceptor = frontend.eventInterceptor;
                // Setting the same interceptor again is allowed. A different one is accepted only
                // when none is set yet, which is what Checks.state tests.
                if (interceptor != currentInterceptor) {
                    Checks.state("EventInterceptor already set.", currentInterceptor == null);
                }
                frontend.eventInterceptor = interceptor;
                return;
            }
            case 8:
                ((MeasurementFrontend) this.payload).setEnabled((Boolean) this.owner, true);
                return;
            case 9: {
                MeasurementClient measurementClient = (MeasurementClient) this.payload;
                ServiceBinder serviceBinder = measurementClient.service;
                // Without a bound service the screen is not sent; only an error is logged.
                if (serviceBinder == null) {
                    measurementClient.getLog().error.log("Failed to send current screen to service");
                    return;
                }
                try {
                    ScreenInfo screenInfo = (ScreenInfo) this.owner;
                    // A null ScreenInfo is sent as id 0 with null names, along with the package
                    // name.
                    if (screenInfo == null) {
                        serviceBinder.setCurrentScreen(0L, null, null, ((ClientBase) measurementClient.host).context.getPackageName());
                    } else {
                        serviceBinder.setCurrentScreen(screenInfo.screenId, screenInfo.name, screenInfo.className,
                                ((ClientBase) measurementClient.host).context.getPackageName());
                    }
                    // afterSend() runs only after a successful remote call. A RemoteException is
                    // logged and afterSend() is skipped.
                    measurementClient.afterSend();
                } catch (RemoteException e5) {
                    measurementClient.getLog().error.log(e5, "Failed to send current screen to the service");
                }
                return;
            }
            case 10: {
                MeasurementClient measurementClient = ((ServiceConnectionHandler) this.payload).client;
                ComponentName componentName = (ComponentName) this.owner;
                measurementClient.checkOnWorker();
                // Only a client that still holds a service reacts: it clears the binder and
                // attempts a reconnect. A repeated disconnect notice finds null and does nothing.
                if (measurementClient.service != null) {
                    measurementClient.service = null;
                    measurementClient.getLog().verbose.log(componentName, "Disconnected from device MeasurementService");
                    measurementClient.checkOnWorker();
                    measurementClient.connectIfNeeded();
                }
                return;
            }
            case 11: {
                MeasurementService measurementService = (MeasurementService) this.owner;
                measurementService.verifyWorker();
                Runnable runnable = (Runnable) this.payload;
                measurementService.verifyState();
                // The pending list is created on first use. The runnable is queued first and
                // drainPending() is then called to work through the queue.
                if (measurementService.pendingTasks == null) {
                    measurementService.pendingTasks = new ArrayList<>();
                }
                measurementService.pendingTasks.add(runnable);
                measurementService.drainPending();
                return;
            }
            case 12:
                // A canceled source cancels the result without calling the continuation.
                if (((ThreadItem) this.owner).canceled) {
                    ((ContinuationRunner) this.payload).result.cancel();
                } else {
                    Object value;
                    try {
                        value = ((ContinuationRunner) this.payload).continuation.then((ThreadItem) this.owner);
                    } catch (RuntimeExecutionException e6) {
                        // A RuntimeExecutionException wraps the source's failure. Its cause is
                        // stored when it is an Exception, otherwise the wrapper itself, so the
                        // result always ends with an Exception. Only a normal return reaches
                        // setResult below.
                        if (e6.getCause() instanceof Exception) {
                            ((ContinuationRunner) this.payload).result.setError((Exception) e6.getCause());
                            return;
                        }
                        ((ContinuationRunner) this.payload).result.setError(e6);
                        return;
                    } catch (Exception e7) {
                        ((ContinuationRunner) this.payload).result.setError(e7);
                        return;
                    }
                    ((ContinuationRunner) this.payload).result.setResult(value);
                }
                return;
            case 13: {
                ContinuationRunner continuationRunner = (ContinuationRunner) this.payload;
                ThreadItem threadItem = continuationRunner.result;
                ThreadItem next;
                try {
                    // The continuation returns another task, and this result follows that task.
                    // Exceptions thrown by the call are unwrapped in the same way as in kind 12.
                    next = (ThreadItem) continuationRunner.continuation.then((ThreadItem) this.owner);
                } catch (RuntimeExecutionException e8) {
                    if (e8.getCause() instanceof Exception) {
                        threadItem.setError((Exception) e8.getCause());
                        return;
                    }
                    threadItem.setError(e8);
                    return;
                } catch (Exception e9) {
                    threadItem.setError(e9);
                    return;
                }
                // A null task fails the result through onFailure with a NullPointerException
                // instead of being chained.
                if (next == null) {
                    continuationRunner.onFailure(new NullPointerException("Continuation returned null"));
                    return;
                }
                LoginInfo listeners = next.listeners;
                InlineExecutor executor = ExecutorHolder.inlineExecutor;
                // The runner is attached to the returned task on the inline executor as its
                // completion, failure and cancel listener, and each enqueue is followed by
                // flush().
                next.addListener(executor, continuationRunner);
                listeners.enqueue(new ListenerEntry((Executor) executor, (FailureListener) continuationRunner));
                next.flush();
                listeners.enqueue(new ListenerEntry((Executor) executor, (CanceledListener) continuationRunner));
                next.flush();
                return;
            }
            case 14:
                // The completion listener is called while holding the monitor of the entry's
                // source. That serializes it with other code locking the same object, and a slow
                // listener keeps the lock for its whole run.
                synchronized (((ListenerEntry) this.payload).source) {
                    ((ThemeColors) ((ListenerEntry) this.payload).listener).onComplete((ThreadItem) this.owner);
                }
                return;
            case 15:
                // The failure listener receives the task's error under the same source lock as
                // above.
                synchronized (((ListenerEntry) this.payload).source) {
                    ((FailureListener) ((ListenerEntry) this.payload).listener).onFailure(((ThreadItem) this.owner).getError());
                }
                return;
            case 16:
                // The success listener receives the task's result under the same source lock as
                // above.
                synchronized (((ListenerEntry) this.payload).source) {
                    ((SuccessListener) ((ListenerEntry) this.payload).listener).onSuccess(((ThreadItem) this.owner).getResult());
                }
                return;
            case 17: {
                ListenerEntry listenerEntry = (ListenerEntry) this.payload;
                ThreadItem next;
                try {
                    // The success continuation receives the source result and must return a task.
                    // Other exceptions fail the entry, with a RuntimeExecutionException unwrapped
                    // to its cause when that is an Exception.
                    next = ((SuccessContinuation) listenerEntry.source).then(((ThreadItem) this.owner).getResult());
                } catch (RuntimeExecutionException e10) {
                    if (e10.getCause() instanceof Exception) {
                        listenerEntry.onFailure((Exception) e10.getCause());
                        return;
                    }
                    listenerEntry.onFailure(e10);
                    return;
                } catch (CancellationException unused4) {
                    // A CancellationException cancels the entry instead of failing it.
                    listenerEntry.onCanceled();
                    return;
                } catch (Exception e11) {
                    listenerEntry.onFailure(e11);
                    return;
                }
                // A null task fails the entry; otherwise the entry is chained to that task exactly
                // as in kind 13.
                if (next == null) {
                    listenerEntry.onFailure(new NullPointerException("Continuation returned null"));
                    return;
                }
                LoginInfo listeners = next.listeners;
                InlineExecutor executor = ExecutorHolder.inlineExecutor;
                next.addListener(executor, listenerEntry);
                listeners.enqueue(new ListenerEntry((Executor) executor, (FailureListener) listenerEntry));
                next.flush();
                listeners.enqueue(new ListenerEntry((Executor) executor, (CanceledListener) listenerEntry));
                next.flush();
                return;
            }
            case 18: {
                ThreadItem threadItem2 = (ThreadItem) this.owner;
                // The callable's return value is ignored. Success always stores null, and any
                // Exception becomes the task's error.
                try {
                    ((TaskCallable) this.payload).call();
                    threadItem2.setResult(null);
                } catch (Exception e12) {
                    threadItem2.setError(e12);
                }
                return;
            }
            case 19: {
                IpcClient ipcClient = (IpcClient) this.owner;
                int requestId = ((IpcRequest) this.payload).id;
                // Lookup and removal happen under the client's lock. If a response already removed
                // the request, the timeout finds nothing and does nothing.
                synchronized (ipcClient) {
                    IpcRequest request = (IpcRequest) ipcClient.pending.get(requestId);
                    if (request != null) {
                        // The capacity 31 fits the 20-character prefix plus the 11 characters of
                        // the longest int, -2147483648.
                        Log.w("MessengerIpcClient", new StringBuilder(31).append("Timing out request: ").append(requestId).toString());
                        ipcClient.pending.remove(requestId);
                        request.fail(new zzal(3, "Timed out waiting for response"));
                        // After the request has failed, maybeUnbind() runs while the lock is still
                        // held.
                        ipcClient.maybeUnbind();
                    }
                }
                return;
            }
            case 20: {
                IntentTask intentTask = (IntentTask) this.owner;
                String action = ((Intent) this.payload).getAction();
                // The capacity value only presizes the StringBuilder; the logged text is the same
                // for any value.
                int capacity = androidx.fragment.app.k_2.i(61, action);
                Log.w("EnhancedIntentService",
                        new StringBuilder(capacity).append("Service took too long to process intent: ").append(action)
                                .append(" App may get closed.").toString());
                // A slow intent is only warned about. The task is still finished so that it stops
                // waiting.
                intentTask.finish();
                return;
            }
            case 21: {
                IntentTask intentTask = (IntentTask) this.owner;
                // Level 3 is Log.DEBUG, so the line appears only when debug logging is on for this
                // tag.
                if (Log.isLoggable("EnhancedIntentService", 3)) {
                    Log.d("EnhancedIntentService", "bg processing of the intent starting now");
                }
                ((IntentProcessor) this.payload).service.handleIntent(intentTask.intent);
                // The intent is handled first and the task finished afterward, on the same thread.
                intentTask.finish();
                return;
            }
            case 22:
                ((RequestQueue) this.owner).submit((ImageRequest) this.payload);
                return;
            case 23:
                ThreadListAdapter.recycle((ThreadListAdapter) this.payload, (ImageViewRecycler) this.owner);
                return;
            case 24:
                try {
                    // The factory's task gets a completion callback on the default executor. An
                    // exception while creating the task goes straight to the sink, so no callback
                    // is attached.
                    ThreadItem task = (ThreadItem) ((TaskFactory) this.owner).call();
                    AdRequestCallback adRequestCallback = new AdRequestCallback(19, this);
                    task.addCompletion(ExecutorHolder.defaultExecutor, adRequestCallback);
                    return;
                } catch (Exception e13) {
                    ((CompletionSink) this.payload).fail(e13);
                    return;
                }
            case 25: {
                DialogHolder dialogHolder = (DialogHolder) this.owner;
                Typeface typeface = (Typeface) this.payload;
                // Font-load callback. The typeface is kept and applied only when the k flag is
                // set, with the style taken from i.
                a0_2 fontCallback = (a0_2) dialogHolder.callback;
                h0_2 h0_2Var = (h0_2) fontCallback.b;
                Reference weakReference = (WeakReference) fontCallback.a;
                // The TextView is held weakly, so one that has already been collected is skipped.
                // The typeface is still stored in j.
                if (h0_2Var.k) {
                    h0_2Var.j = typeface;
                    TextView textView = (TextView) weakReference.get();
                    if (textView != null) {
                        textView.setTypeface(typeface, h0_2Var.i);
                        return;
                    }
                    return;
                }
                return;
            }
            // Hands the payload to the handler unchanged.
            case 26:
                ((ResultHandler) this.owner).accept(this.payload);
                return;
        }
    }
}
