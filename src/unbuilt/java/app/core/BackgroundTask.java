/*
 * Runs one of seventeen jobs chosen by taskType, keeping their inputs in three untyped slots,
 * primary, secondary and tertiary. Each job gives the slots different types; the constructors fill
 * them and run casts them back. Most jobs drive Firebase measurement: reading the Install
 * Referrer, storing or sending default event parameters, logging events, setting properties and
 * fetching the app instance id. The rest fetch a URL, start Firebase crash reporting, forward
 * intents, run an RPC, upload a crash report or run a callable. Results leave through callbacks
 * rather than return values: a FetchCompletion on a scheduler, results().deliver, a ResultSink, a
 * Handler post, or notify on a shared AtomicReference.
 */
package app.core;

import android.app.Application;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.internal.crash.zzk;
import com.google.android.gms.internal.measurement.c7_2;
import com.google.android.gms.internal.measurement.f6_2;
import com.google.android.gms.internal.measurement.g9;
import com.google.android.gms.internal.measurement.i6_2;
import com.google.android.gms.internal.measurement.n5;
import com.google.android.gms.measurement.internal.zzam;
import com.google.android.gms.measurement.internal.zzar;
import com.google.android.gms.measurement.internal.zzkw;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.measurement.internal.zzw;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.zzb;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import app.binder.BinderProxy;
import app.binding.BindingTracker;
import app.checks.Checks;
import app.config.AppOptions;
import app.crash.CrashHandler;
import app.crash.CrashParcels;
import app.crash.CrashReporter;
import app.dialog.DialogHolder;
import app.dispatch.DispatchRunnable;
import app.dispatch.FetchCompletion;
import app.dispatch2.ListenerHub;
import app.lifecycle.BackgroundMonitor;
import app.listeners.BackgroundStateListener;
import app.logging.LogChannel;
import app.logs.CrashLogger;
import app.markup.MarkupClickListener;
import app.messaging.RequestTask;
import app.reports.Report;
import app.reports.ReportUploader;
import app.tasks.ResultSink;
import app.util.ReportGate;
import app.work.WorkCallable;
import app.work.WorkCallback;
import app.wrap.FlagContextWrapper;

/**
 * The library half of app/core/BackgroundTask.java, kept out of the build: tasks 0 to 16 (Firebase
 * measurement, crash reporting, IID, Crashlytics and an androidx request executor), their
 * constructors and fetchAppInstanceId, which the shrinker merged with the app's font extraction
 * (the default branch). They stand here unchanged, in their places.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects job 16; none of the three slots is set here.
     */
    public BackgroundTask() {
        this.taskType = 16;
    }

    /**
     * The arguments map out of order: the first goes to secondary, the second to tertiary and the
     * third to primary. Callers must match the slot each job reads; job 1, for example, reads its
     * defaults Bundle from primary.
     */
    public BackgroundTask(Object secondary, Object tertiary, Object primary, int taskType, boolean reordered) {
        this.taskType = taskType;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.primary = primary;
    }

    /**
     * Job 6 constructor. In run, a null marker sends the id through idHolder.update, and any other
     * marker writes the id straight into currentId.
     */
    public BackgroundTask(MeasurementServiceStub serviceStub, String marker, String id, String label, long timestamp) {
        this.taskType = 6;
        this.primary = serviceStub;
        this.secondary = marker;
        this.tertiary = id;
    }

    /**
     * Job 7 constructor: name must pass Checks.checkNotEmpty before the URL and holder are stored.
     * run fetches the URL and hands this task to FetchCompletion together with the outcome.
     */
    public BackgroundTask(NetworkFetcher fetcher, String name, URL url, DialogHolder dialogHolder) {
        this.taskType = 7;
        this.primary = fetcher;
        Checks.checkNotEmpty(name);
        this.secondary = url;
        this.tertiary = dialogHolder;
    }

    /**
     * Job 9: asks the bound measurement service for the app instance id and publishes it in the
     * AtomicReference held in secondary. A non-null id is also cached in identity and in
     * appInstanceIdPref. When analytics storage consent is denied, the id is cleared in all three
     * places instead.
     */
    private final void fetchAppInstanceId() {
        // The body holds the monitor of the reference, and the finally block calls notify on it at
        // every exit. That includes the early returns and a RemoteException, so a thread waiting
        // on the reference is woken whether or not an id was obtained.
        synchronized (this.secondary) {
            try {
                n5.b();
                // The consent check applies only while the CONSENT_ENABLED flag is on. In that
                // case null is published, so a waiter reads null.
                if (((ClientBase) ((MeasurementClient) this.primary).runtime).config.isEnabled(null, ThreadItem.CONSENT_ENABLED) && !((MeasurementClient) this.primary).storage().consent().isAnalyticsGranted()) {
                    ((MeasurementClient) this.primary).log().info.log("Analytics storage consent denied; will not get app instance id");
                    ((MeasurementClient) this.primary).identity().setAppInstanceId(null);
                    ((MeasurementClient) this.primary).storage().appInstanceIdPref.set(null);
                    ((AtomicReference) this.secondary).set(null);
                    return;
                }
                MeasurementClient measurement = (MeasurementClient) this.primary;
                ServiceBinder binder = measurement.service;
                // With no binder, the failure is logged and the reference keeps its previous
                // value; waiters are still notified by the finally block.
                if (binder == null) {
                    measurement.log().error.log("Failed to get app instance id");
                    return;
                }
                ((AtomicReference) this.secondary).set(binder.getAppInstanceId((zzn) this.tertiary));
                String app_instance_id = (String) ((AtomicReference) this.secondary).get();
                // onAppInstanceIdReady runs after any binder call that returns, even when the
                // service returned null. A null id, however, is not written to identity or to
                // preferences.
                if (app_instance_id != null) {
                    ((MeasurementClient) this.primary).identity().setAppInstanceId(app_instance_id);
                    ((MeasurementClient) this.primary).storage().appInstanceIdPref.set(app_instance_id);
                }
                ((MeasurementClient) this.primary).onAppInstanceIdReady();
            } catch (RemoteException e) {
                ((MeasurementClient) this.primary).log().error.logArg(e, "Failed to get app instance id");
            } finally {
                ((AtomicReference) this.secondary).notify();
            }
        }
    }

    @Override
    public final void run() {
        // Each case casts the slots for its own job; a taskType outside 0 to 16 matches no case
        // and returns without effect.
        int i = this.taskType;
        switch (i) {
            // Job 0: asks the Install Referrer service for this package's referrer through a raw
            // binder transaction. A usable referrer becomes a _cmp campaign event, and the service
            // connection is then unbound.
            case 0: {
                ReferrerConnection referrerConnection = (ReferrerConnection) this.primary;
                ReferrerHelper referrerHelper = referrerConnection.owner;
                String packageName = referrerConnection.packageName;
                com.google.android.gms.internal.measurement.r1_2 referrerService = (com.google.android.gms.internal.measurement.r1_2) this.secondary;
                ReferrerConnection serviceConnection = (ReferrerConnection) this.tertiary;
                ClientBase clientBase = referrerHelper.runtime;
                ResListState resListState = clientBase.state;
                MeasurementLog log = clientBase.log;
                WorkerThread worker = clientBase.worker;
                MeasurementLog requestLog = clientBase.log;
                // ensureComponent runs before the worker is used, and checkOnWorker requires this
                // job to be on the worker thread. The same check is repeated after the binder
                // call.
                ClientBase.ensureComponent(worker);
                worker.checkOnWorker();
                Bundle bundle = new Bundle();
                bundle.putString("package_name", packageName);
                try {
                    BinderProxy proxy = (com.google.android.gms.internal.measurement.e2_2) referrerService;
                    Parcel data = proxy.obtainData();
                    com.google.android.gms.internal.measurement.q_2.c(data, bundle);
                    // Any exception from the transaction or the parcel read is logged and leaves
                    // bundle null. No campaign is then logged, but the connection is still
                    // unbound.
                    Parcel reply = proxy.transactForResult(data, 1);
                    Bundle response = (Bundle) com.google.android.gms.internal.measurement.q_2.a(reply, Bundle.CREATOR);
                    // The reply parcel is recycled once the Bundle has been read out of it.
                    reply.recycle();
                    if (response == null) {
                        ClientBase.ensureComponent(requestLog);
                        requestLog.error.log("Install Referrer Service returned a null response");
                        response = null;
                    }
                    bundle = response;
                } catch (Exception e) {
                    ClientBase.ensureComponent(requestLog);
                    requestLog.error.logArg(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                    bundle = null;
                }
                WorkerThread worker2 = clientBase.worker;
                ClientBase.ensureComponent(worker2);
                worker2.checkOnWorker();
                // Each failure below only logs and falls out of this labeled block, and break
                // referrer jumps straight to the unbind. The service connection is therefore
                // released on those paths as well.
                referrer:
                if (bundle != null) {
                    // The service reports seconds, and multiplying by 1000 gives milliseconds:
                    // 1600000000 becomes 1600000000000. A missing key reads as 0, which is treated
                    // as having no install timestamp.
                    long installBegin = bundle.getLong("install_begin_timestamp_seconds", 0L) * 1000;
                    if (installBegin == 0) {
                        ClientBase.ensureComponent(log);
                        log.warning.log("Service response is missing Install Referrer install timestamp");
                    } else {
                        String string = bundle.getString("install_referrer");
                        if (string != null && !string.isEmpty()) {
                            ClientBase.ensureComponent(log);
                            log.verbose.logArg(string, "InstallReferrer API result");
                            MeasurementUtils utils = clientBase.utils;
                            ClientBase.ensureNonNull(utils);
                            // The referrer is a query string without its leading '?', so one is
                            // prefixed before parsing it as a URI query: utm_medium=cpc becomes
                            // ?utm_medium=cpc. The string is non-empty here, so the concat branch
                            // is the one taken.
                            Bundle campaign = utils.parseCampaign(Uri.parse(string.length() != 0 ? "?".concat(string) : new String("?")));
                            if (campaign == null) {
                                ClientBase.ensureComponent(log);
                                log.error.log("No campaign params defined in Install Referrer result");
                            } else {
                                String medium = campaign.getString("medium");
                                // A campaign whose medium is absent, '(not set)' or 'organic' (in
                                // any case) is logged without a click timestamp. Any other medium
                                // needs referrer_click_timestamp_seconds, and without it the
                                // campaign is dropped.
                                if (medium != null && !"(not set)".equalsIgnoreCase(medium) && !"organic".equalsIgnoreCase(medium)) {
                                    long clickTimestamp = bundle.getLong("referrer_click_timestamp_seconds", 0L) * 1000;
                                    if (clickTimestamp == 0) {
                                        ClientBase.ensureComponent(log);
                                        log.error.log("Install Referrer is missing click timestamp for ad campaign");
                                        break referrer;
                                    }
                                    campaign.putLong("click_timestamp", clickTimestamp);
                                }
                                ClientBase.ensureNonNull(resListState);
                                // The install timestamp serves as a dedup key: if it equals the
                                // stored referrerTimestamp, the campaign was logged before and is
                                // skipped.
                                if (installBegin == resListState.referrerTimestamp.get()) {
                                    ClientBase.ensureComponent(log);
                                    log.verbose.log("Install Referrer campaign has already been logged");
                                } else {
                                    ((i6_2) f6_2.b.a()).getClass();
                                    // While REFERRER_REQUIRES_COLLECTION is on, the campaign is
                                    // logged only if collection is enabled. Otherwise the
                                    // timestamp is not stored either, so a later run can still log
                                    // it.
                                    if (!clientBase.config.isEnabled(null, ThreadItem.REFERRER_REQUIRES_COLLECTION) || clientBase.isCollectionEnabled()) {
                                        ClientBase.ensureNonNull(resListState);
                                        // The timestamp is stored before logEvent runs, so the
                                        // dedup check above also holds if logging throws.
                                        resListState.referrerTimestamp.set(installBegin);
                                        ClientBase.ensureComponent(log);
                                        log.verbose.logArg("referrer API", "Logging Install Referrer campaign from sdk with ");
                                        // The _cis value 'referrer API' is one of the two values
                                        // job 4 checks before renaming campaign events to _cmpx
                                        // under FILTER_REFERRER_CAMPAIGNS.
                                        campaign.putString("_cis", "referrer API");
                                        EventLogger eventLogger = clientBase.eventLogger;
                                        ClientBase.ensureStarted(eventLogger);
                                        eventLogger.logEvent("auto", "_cmp", campaign);
                                    }
                                }
                            }
                        } else {
                            ClientBase.ensureComponent(log);
                            log.error.log("No referrer defined in Install Referrer response");
                        }
                    }
                }
                BindingTracker tracker = BindingTracker.getInstance();
                Context context = clientBase.context;
                tracker.getClass();
                // Unbinding uses the context from the runtime and the connection passed in
                // tertiary.
                context.unbindService(serviceConnection);
                return;
            }
            // Job 1: validates the default event parameters from primary, encodes them as a proto
            // blob and writes it to the default_event_params table under the app id.
            case 1: {
                MeasurementServiceStub serviceStub = (MeasurementServiceStub) this.secondary;
                zzn appData = (zzn) this.tertiary;
                Bundle defaults = (Bundle) this.primary;
                ServiceClient storage = serviceStub.service.storage();
                String appId = appData.a;
                storage.checkOnWorker();
                storage.checkInitialized();
                ClientBase clientBase2 = (ClientBase) storage.runtime;
                Checks.checkNotEmpty(appId);
                Checks.checkNotEmpty("dep");
                TextUtils.isEmpty("");
                zzam params;
                // The defaults are copied, so removals and normalized values do not touch the
                // caller's Bundle. A null or empty Bundle stores an empty parameter set, which
                // still writes a row.
                if (defaults != null && !defaults.isEmpty()) {
                    Bundle copy = new Bundle(defaults);
                    Iterator<String> it = copy.keySet().iterator();
                    while (it.hasNext()) {
                        String next = it.next();
                        // Null names are removed with an error. Values that normalizeParam turns
                        // into null are removed with a warning, and the rest are replaced in the
                        // copy by their normalized form.
                        if (next == null) {
                            MeasurementLog nameLog = clientBase2.log;
                            ClientBase.ensureComponent(nameLog);
                            nameLog.error.log("Param name can't be null");
                            it.remove();
                        } else {
                            MeasurementUtils utils = clientBase2.utils;
                            ClientBase.ensureNonNull(utils);
                            Object value = utils.normalizeParam(copy.get(next), next);
                            if (value == null) {
                                MeasurementLog valueLog = clientBase2.log;
                                ClientBase.ensureComponent(valueLog);
                                LogChannel warning = valueLog.warning;
                                ParamNameFormatter formatter = clientBase2.paramFormatter;
                                ClientBase.ensureNonNull(formatter);
                                warning.logArg(formatter.formatParam(next), "Param value can't be null");
                                it.remove();
                            } else {
                                MeasurementUtils utils2 = clientBase2.utils;
                                ClientBase.ensureNonNull(utils2);
                                utils2.putParam(copy, next, value);
                            }
                        }
                    }
                    params = new zzam(copy);
                } else {
                    Bundle empty = new Bundle();
                    params = new zzam(empty);
                }
                BaseBundle baseBundle = params.a;
                ProtoHelper protoHelper = storage.protoHelper();
                com.google.android.gms.internal.measurement.r0_2 builder = com.google.android.gms.internal.measurement.s0_2.F();
                if (builder.c) {
                    builder.d();
                    builder.c = false;
                }
                com.google.android.gms.internal.measurement.s0_2.x(0L, (com.google.android.gms.internal.measurement.s0_2) builder.b);
                // Each remaining key becomes one param entry named by the key, with its value
                // encoded by setParamValue.
                for (String key : baseBundle.keySet()) {
                    com.google.android.gms.internal.measurement.u0_2 param = com.google.android.gms.internal.measurement.v0_2.J();
                    param.i(key);
                    protoHelper.setParamValue(param, baseBundle.get(key));
                    builder.j(param);
                }
                byte[] data = ((com.google.android.gms.internal.measurement.s0_2) builder.f()).b();
                // The logged size is the serialized byte length, not the number of parameters.
                storage.log().verbose.logArgs(storage.formatter().describeAppId(appId), data.length, "Saving default event parameters, appId, data size");
                ContentValues contentValues = new ContentValues();
                contentValues.put("app_id", appId);
                contentValues.put("parameters", data);
                try {
                    // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that
                    // clashes on a unique key is replaced. A result of -1 and an SQLiteException
                    // are both only logged and neither reaches the caller.
                    if (storage.database().insertWithOnConflict("default_event_params", null, contentValues, 5) == -1) {
                        storage.log().error.logArg(MeasurementLog.formatAppId(appId), "Failed to insert default event parameters (got -1). appId");
                        return;
                    }
                    return;
                } catch (SQLiteException e2) {
                    storage.log().error.logArgs(MeasurementLog.formatAppId(appId), e2, "Error storing default event parameters. appId");
                    return;
                }
            }
            // Job 2: after ensureReady, a conditional property whose value is null is cleared,
            // otherwise it is set.
            case 2: {
                zzn appData2 = (zzn) this.tertiary;
                MeasurementService measurementService = ((MeasurementServiceStub) this.primary).service;
                measurementService.ensureReady();
                zzw conditionalProperty = (zzw) this.secondary;
                if (conditionalProperty.c.v() == null) {
                    measurementService.clearConditionalProperty(conditionalProperty, appData2);
                    return;
                } else {
                    measurementService.setConditionalProperty(conditionalProperty, appData2);
                    return;
                }
            }
            // Job 3: logs an event for an app known only by id, rebuilding the app data from what
            // storage holds for that id.
            case 3: {
                MeasurementService measurementService2 = ((MeasurementServiceStub) this.primary).service;
                measurementService2.ensureReady();
                zzar event = (zzar) this.secondary;
                String appId3 = (String) this.tertiary;
                ClientBase clientBase3 = measurementService2.runtime;
                AppInfo appInfo = measurementService2.storage().getApp(appId3);
                // An unknown app, or one whose stored version is empty, drops the event.
                if (appInfo == null || TextUtils.isEmpty(appInfo.getAppVersion())) {
                    MeasurementLog noDataLog = clientBase3.log;
                    ClientBase.ensureComponent(noDataLog);
                    noDataLog.notice.logArg(appId3, "No app data available; dropping event");
                    return;
                }
                // checkAppVersion is three-valued: false drops the event and true logs it. null
                // means the package was not found; it warns (silently for _ui) and then logs
                // anyway.
                Boolean versionMatches = measurementService2.checkAppVersion(appInfo);
                if (versionMatches == null) {
                    if (!"_ui".equals(event.a)) {
                        MeasurementLog packageLog = clientBase3.log;
                        ClientBase.ensureComponent(packageLog);
                        packageLog.warning.logArg(MeasurementLog.formatAppId(appId3), "Could not find package. appId");
                    }
                } else if (!versionMatches.booleanValue()) {
                    MeasurementLog versionLog = clientBase3.log;
                    ClientBase.ensureComponent(versionLog);
                    versionLog.error.logArg(MeasurementLog.formatAppId(appId3), "App version does not match; dropping event. appId");
                    return;
                }
                String gmpAppId = appInfo.getGmpAppId();
                String appVersion = appInfo.getAppVersion();
                long appVersionCode = appInfo.getAppVersionCode();
                String installerStore = appInfo.getInstallerStore();
                long gmpVersion = appInfo.getGmpVersion();
                long certHash = appInfo.getCertHash();
                boolean measurementEnabled = appInfo.isMeasurementEnabled();
                String firebaseInstanceId = appInfo.getFirebaseInstanceId();
                long dynamiteVersion = appInfo.getDynamiteVersion();
                boolean adIdCollection = appInfo.isAdIdCollectionEnabled();
                boolean ssaidCollection = appInfo.isSsaidCollectionEnabled();
                String admobAppId = appInfo.getAdmobAppId();
                WorkerThread appWorker = appInfo.runtime.worker;
                ClientBase.ensureComponent(appWorker);
                // checkOnWorker on the app's worker must pass before adIdEnabled is read.
                appWorker.checkOnWorker();
                Boolean adIdEnabled = appInfo.adIdEnabled;
                long sessionTimeout = appInfo.getSessionTimeout();
                ArrayList safelistedEvents = appInfo.getSafelistedEvents();
                c7_2.b();
                // The project id is passed only when APP_EXTRA_ID is on for this app, and the
                // serialized consent only when CONSENT_IN_APP_DATA is on. Otherwise they are null
                // and an empty string.
                String projectId = clientBase3.config.isEnabled(appInfo.getAppId(), ThreadItem.APP_EXTRA_ID) ? appInfo.getProjectId() : null;
                n5.b();
                String consent = clientBase3.config.isEnabled(null, ThreadItem.CONSENT_IN_APP_DATA) ? measurementService2.consentFor(appId3).serialize() : "";
                // The rebuilt app data takes the stored values and fixed values (null, false, 0)
                // in the other positions.
                measurementService2.logEventForApp(event, new zzn(appId3, gmpAppId, appVersion, appVersionCode, installerStore, gmpVersion, certHash, null, measurementEnabled, false, firebaseInstanceId, dynamiteVersion, 0L, 0, adIdCollection, ssaidCollection, false, admobAppId, adIdEnabled, sessionTimeout, safelistedEvents, projectId, consent));
                return;
            }
            // Job 4: logs an event for app data supplied by the caller, but diverts Install
            // Referrer campaigns when filtering is on.
            case 4: {
                MeasurementServiceStub serviceStub2 = (MeasurementServiceStub) this.primary;
                zzar event2 = (zzar) this.secondary;
                zzn appData3 = (zzn) this.tertiary;
                MeasurementService measurementService3 = serviceStub2.service;
                String eventName = event2.a;
                zzam eventParams = event2.b;
                // A candidate for diversion must be a _cmp event with non-empty params whose _cis
                // is 'referrer broadcast' or 'referrer API'. It is diverted only while
                // FILTER_REFERRER_CAMPAIGNS is on for this app.
                if ("_cmp".equals(eventName) && eventParams != null) {
                    BaseBundle baseBundle2 = eventParams.a;
                    if (baseBundle2.size() != 0) {
                        String source = baseBundle2.getString("_cis");
                        if (!TextUtils.isEmpty(source) && ("referrer broadcast".equals(source) || "referrer API".equals(source))) {
                            if (measurementService3.runtime.config.isEnabled(appData3.a, ThreadItem.FILTER_REFERRER_CAMPAIGNS)) {
                                MeasurementLog filterLog = measurementService3.log();
                                filterLog.debug.logArg(event2.toString(), "Event has been filtered ");
                                // The diverted event keeps its params and its other two fields but
                                // is renamed _cmpx. It is still logged, under the new name, rather
                                // than dropped.
                                zzar filtered = new zzar("_cmpx", event2.b, event2.c, event2.d);
                                measurementService3.ensureReady();
                                measurementService3.logEvent(filtered, appData3);
                                return;
                            }
                        }
                    }
                }
                // Every other event, including a _cmp event from another source, is logged
                // unchanged.
                serviceStub2.service.ensureReady();
                serviceStub2.service.logEvent(event2, appData3);
                return;
            }
            // Job 5: after ensureReady, a user property with a null value is cleared, otherwise it
            // is set.
            case 5: {
                zzn appData4 = (zzn) this.tertiary;
                MeasurementService measurementService4 = ((MeasurementServiceStub) this.primary).service;
                measurementService4.ensureReady();
                zzkw userProperty = (zzkw) this.secondary;
                if (userProperty.v() == null) {
                    measurementService4.clearUserProperty(userProperty, appData4);
                    return;
                } else {
                    measurementService4.setUserProperty(userProperty, appData4);
                    return;
                }
            }
            // Job 6: replaces the active id held by the runtime's idHolder.
            case 6: {
                // With a null marker, the id goes through idHolder.update. Otherwise it is written
                // into currentId on the worker thread under the holder's lock, so readers that
                // synchronize on the holder see either the old id or the new one.
                if (((String) this.secondary) == null) {
                    ActiveIdHolder idHolder = ((MeasurementServiceStub) this.primary).service.runtime.idHolder;
                    ClientBase.ensureStarted(idHolder);
                    idHolder.update((String) this.tertiary);
                    return;
                }
                ActiveIdHolder idHolder2 = ((MeasurementServiceStub) this.primary).service.runtime.idHolder;
                ClientBase.ensureStarted(idHolder2);
                String newId = (String) this.tertiary;
                idHolder2.checkOnWorker();
                synchronized (idHolder2) {
                    String currentId = idHolder2.currentId;
                    if (currentId != null) {
                        currentId.equals(newId);
                    }
                    idHolder2.currentId = newId;
                }
                return;
            }
            // Job 7: fetches the URL and hands the status, body or exception, and headers to
            // FetchCompletion on the fetcher's scheduler.
            case 7: {
                NetworkFetcher fetcher = (NetworkFetcher) this.primary;
                WorkerThread fetchWorker = ((ClientBase) fetcher.runtime).worker;
                ClientBase.ensureComponent(fetchWorker);
                // Must not run on the measurement worker thread, because the fetch below does
                // network I/O on the calling thread.
                fetchWorker.checkNotOnWorker();
                URL url = (URL) this.secondary;
                HttpURLConnection httpURLConnection = null;
                Map<String, List<String>> headers = null;
                // responseCode stays 0 and headers stay null when the connection fails before a
                // response arrives.
                int responseCode = 0;
                byte[] body;
                try {
                    httpURLConnection = fetcher.openConnection(url);
                    responseCode = httpURLConnection.getResponseCode();
                    headers = httpURLConnection.getHeaderFields();
                    body = NetworkFetcher.readBody(httpURLConnection);
                } catch (IOException e) {
                    // On IOException the connection is disconnected and the exception is reported
                    // with a null body; the job itself does not throw.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    fetcher.scheduler().execute(new FetchCompletion(this, responseCode, e, null, headers));
                    return;
                } catch (Throwable th) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    // Any other Throwable is reported with neither an exception nor a body, and is
                    // then rethrown after the completion has been scheduled.
                    fetcher.scheduler().execute(new FetchCompletion(this, responseCode, null, null, headers));
                    throw th;
                }
                // On success, the connection is closed only after readBody has returned.
                httpURLConnection.disconnect();
                fetcher.scheduler().execute(new FetchCompletion(this, responseCode, null, body, headers));
                return;
            }
            // Job 8: performs the same lookup as fetchAppInstanceId, but sends the result to the
            // callback in tertiary through results().deliver instead of through a shared
            // reference.
            case 8: {
                g9 callback = (g9) this.tertiary;
                MeasurementClient client = (MeasurementClient) this.primary;
                // appInstanceId stays null when consent is denied, when no binder is bound or when
                // the binder call throws, and null is then what gets delivered.
                String appInstanceId = null;
                try {
                    try {
                        n5.b();
                        if (((ClientBase) client.runtime).config.isEnabled(null, ThreadItem.CONSENT_ENABLED) && !client.storage().consent().isAnalyticsGranted()) {
                            client.log().info.log("Analytics storage consent denied; will not get app instance id");
                            client.identity().setAppInstanceId(null);
                            client.storage().appInstanceIdPref.set(null);
                        } else {
                            ServiceBinder binder = client.service;
                            if (binder == null) {
                                client.log().error.log("Failed to get app instance id");
                            } else {
                                appInstanceId = binder.getAppInstanceId((zzn) this.secondary);
                                if (appInstanceId != null) {
                                    client.identity().setAppInstanceId(appInstanceId);
                                    client.storage().appInstanceIdPref.set(appInstanceId);
                                }
                                client.onAppInstanceIdReady();
                            }
                        }
                    } catch (RemoteException e5) {
                        client.log().error.logArg(e5, "Failed to get app instance id");
                    }
                } catch (Throwable th3) {
                    // The callback is also answered before an unexpected Throwable propagates.
                    client.results().deliver(appInstanceId, callback);
                    throw th3;
                }
                client.results().deliver(appInstanceId, callback);
                return;
            }
            // Job 9 runs under the monitor of the AtomicReference in secondary, as done in
            // fetchAppInstanceId.
            case 9:
                fetchAppInstanceId();
                return;
            // Job 10: sends the default event parameters in secondary to the bound service. A
            // missing binder or a RemoteException is only logged.
            case 10: {
                MeasurementClient client2 = (MeasurementClient) this.primary;
                ServiceBinder binder2 = client2.service;
                if (binder2 == null) {
                    client2.log().error.log("Failed to send default event parameters to service");
                    return;
                }
                try {
                    binder2.setDefaultEventParameters((Bundle) this.secondary, (zzn) this.tertiary);
                    return;
                } catch (RemoteException e6) {
                    client2.log().error.logArg(e6, "Failed to send default event parameters to service");
                    return;
                }
            }
            // Job 11: after the last upload request, reports the job in primary as finished
            // through the service held by the listener hub.
            case 11: {
                ListenerHub listener = (ListenerHub) this.secondary;
                MeasurementLog jobLog = (MeasurementLog) this.tertiary;
                JobParameters params = (JobParameters) this.primary;
                jobLog.verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobFinishedCallback) (Service) listener.target).finishJob(params);
                return;
            }
            // Job 12: waits for the crash handler future and initializes the handler over three
            // binder transactions. It then passes the handler to FirebaseCrash, or null on any
            // failure.
            case 12: {
                Future future = (Future) this.secondary;
                FirebaseCrash firebaseCrash = (FirebaseCrash) ((MarkupClickListener) this.tertiary).owner;
                com.google.android.gms.internal.measurement.p1_2 crashSetup = (com.google.android.gms.internal.measurement.p1_2) this.primary;
                Context context2 = (Context) crashSetup.b;
                CrashHandler crashHandler;
                try {
                    // The wait is capped at 10000 ms. An interrupt, a failed load or a timeout
                    // cancels the future with interruption and reports null.
                    crashHandler = (CrashHandler) future.get(10000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e7) {
                    Log.e("FirebaseCrash", "Failed to load crash reporting in time", e7);
                    future.cancel(true);
                    crashHandler = null;
                }
                if (crashHandler == null) {
                    firebaseCrash.a(null);
                    return;
                }
                try {
                    k3.f_2 app = (k3.f_2) crashSetup.c;
                    app.a();
                    AppOptions options = app.c;
                    zzk crashOptions = new zzk(options.apiKey, options.applicationId);
                    FlagContextWrapper flagContextWrapper = new FlagContextWrapper(context2);
                    // The handler receives, in this order: the context wrapper binder with the API
                    // key and application id, then an empty string list, then the current
                    // foreground state.
                    Parcel initData = crashHandler.obtainData();
                    int marker = CrashParcels.marker;
                    initData.writeStrongBinder(flagContextWrapper);
                    initData.writeInt(1);
                    crashOptions.writeToParcel(initData, 0);
                    crashHandler.send(initData, 1);
                    ArrayList<String> arrayList = new ArrayList<>();
                    Parcel listData = crashHandler.obtainData();
                    listData.writeStringList(arrayList);
                    crashHandler.send(listData, 11);
                    BackgroundMonitor.init((Application) context2.getApplicationContext());
                    BackgroundMonitor monitor = BackgroundMonitor.INSTANCE;
                    // inForeground is the inverse of the monitor's inBackground flag, sent as 1
                    // for foreground and 0 for background.
                    boolean inForeground = true ^ monitor.inBackground.get();
                    Parcel stateData = crashHandler.obtainData();
                    stateData.writeInt(inForeground ? 1 : 0);
                    crashHandler.send(stateData, 10);
                    monitor.addListener(new BackgroundStateListener());
                } catch (Exception e8) {
                    // Any exception during setup is logged, recorded through CrashLogger and
                    // reported as a null handler.
                    Log.e("FirebaseCrash", "Failed to initialize crash reporting", e8);
                    CrashLogger.record(context2, e8);
                    firebaseCrash.a(null);
                    return;
                }
                // This point is reached only after all three sends returned; the reporter version
                // is logged before the handler is handed over.
                String valueOf = String.valueOf(CrashReporter.version());
                Log.i("FirebaseCrash", valueOf.length() != 0 ? "FirebaseCrash reporting initialized ".concat(valueOf) : new String("FirebaseCrash reporting initialized "));
                firebaseCrash.a(crashHandler);
                return;
            }
            // Job 13: passes the first intent to c and then the second to a, in that order.
            case 13: {
                zzb receiver = (zzb) this.primary;
                receiver.c((Intent) this.secondary);
                receiver.a((Intent) this.tertiary);
                return;
            }
            // Job 14: runs the RPC with the extras on the calling thread and completes the sink
            // with the result or with the IOException. Other exceptions propagate without
            // completing the sink.
            case 14: {
                RequestTask requestTask = (RequestTask) this.secondary;
                Bundle extras = (Bundle) this.tertiary;
                ResultSink sink = (ResultSink) this.primary;
                try {
                    sink.setResult(requestTask.rpc.request(extras));
                    return;
                } catch (IOException e9) {
                    sink.setException(e9);
                    return;
                }
            }
            // Job 15: uploads the report in tertiary at once only when ReportGate.shouldSend
            // allows it for the context; otherwise it does nothing.
            case 15: {
                Context context3 = (Context) this.secondary;
                if (ReportGate.shouldSend(context3)) {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Attempting to send crash report at time of crash...", null);
                    }
                    ((ReportUploader) this.primary).upload((Report) this.tertiary, true);
                    return;
                }
                return;
            }
            // Job 16: calls the callable on this thread and posts its result, with the callback,
            // to the Handler in primary. The callback side therefore runs on the Handler's thread.
            case 16: {
                Object result = null;
                try {
                    // Any Exception from call is swallowed and leaves result null, so a failure
                    // reaches the callback as a null result.
                    result = ((WorkCallable) this.secondary).call();
                } catch (Exception e10) {
                }
                WorkCallback workCallback = (WorkCallback) this.tertiary;
                ((Handler) this.primary).post(new DispatchRunnable(workCallback, result, 26));
                return;
            }
        }
    }
}
