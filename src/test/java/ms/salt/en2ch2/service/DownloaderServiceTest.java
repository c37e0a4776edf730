/*
 * Drives the downloader under Robolectric through several paths. En2ch menu items schedule or
 * cancel a repeating alarm, and connectivity broadcasts reschedule it. DownloaderService runs
 * against a local BoardServer reached through the proxy preference, waits for Wi-Fi, and writes a
 * log that the main screen shows. start() points the app at the server and deletes the log and its
 * .bak, so each test reads only what its own run wrote. Service tests build the service and then
 * poll until it has stopped itself, idling the main looper between sleeps.
 */
package ms.salt.en2ch2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import app.core.ThreadDatabase;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.RealTabs;
import ms.salt.en2ch2.boardlist.En2ch;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import stub.server.BoardServer;
import stub.server.ProxyPrefs;

/**
 * The main screen's start/stop downloader items and the alarm, ConnectionChangeReceiver's reschedule,
 * a DownloaderService run against the board-server stand-in (through the proxy setting), its Wi-Fi wait, and the
 * downloader log on the main screen.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class})
public class DownloaderServiceTest {
    // The board key that the thread history rows are stored under.
    private static final String BOARD = "news.5ch.io/news";
    // 120 minutes in milliseconds (7,200,000), both the alarm's repeat interval and the age at
    // which the receiver counts a download as due.
    private static final int INTERVAL = 120 * 60000;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BoardServer server;
    private Context context;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;
    private File log;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = BoardServer.start();
        ProxyPrefs.use(context, server.port());
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The shadow records every scheduled alarm, so its type, interval and PendingIntent can be
        // read without waiting for it to fire.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // the service keeps its log under /data/data/<package>, as on a device
        log = new File("/data/data/" + context.getPackageName() + "/downloader.log");
        log.getParentFile().mkdirs();
        // With no log and no backup, the contains checks and the "no logs" dialog see only this
        // test's output.
        log.delete();
        new File(log.getPath() + ".bak").delete();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /** The service the alarm starts: the alarm's PendingIntent must name DownloaderService. */
    private static Intent serviceIntent(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The saved intent is returned so run() can build the service from exactly what the alarm
        // would start.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(DownloaderService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Creates the service as the alarm does and waits until its task has stopped it. */
    private DownloaderService run(Intent intent) throws Exception {
        DownloaderService service = Robolectric.buildService(DownloaderService.class, intent).create().get();
        // Up to 600 rounds of 50 ms, about 30 seconds. Each round idles the main looper before
        // sleeping.
        for (int i = 0; i < 600 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The log is the failure message, so a run that never stops shows how far it got.
        assertTrue(logText(), shadowOf(service).isStoppedBySelf());
        return service;
    }

    private String logText() throws Exception {
        // A missing log reads as "", so the contains checks fail instead of throwing.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** auto_downloaded of a thread's history row: the new posts the last download brought. */
    private static int autoDownloaded(ThreadDatabase db, String key) {
        // All rows are scanned and the last one whose column 2 equals the key wins. Column 7 is
        // returned, or -1 when no row matches.
        Cursor c = db.getThreads(false, false);
        int n = -1;
        while (c.moveToNext()) {
            if (c.getString(2).equals(key)) {
                n = c.getInt(7);
            }
        }
        c.close();
        return n;
    }

    /** A tap on the main screen's options menu item. */
    private static void menu(En2ch main, int id) {
        ((ShadowActivity) Shadow.extract(main)).clickMenuItem(id);
    }

    @Test
    public void theMenuStartsTheRepeatingAlarmAndStopCancelsIt() {
        En2ch main = Robolectric.buildActivity(En2ch.class).setup().get();

        // As the asserts show, item 30 sets an ELAPSED_REALTIME_WAKEUP alarm repeating every
        // INTERVAL, sets bDownloaderEnabled and sets downloaderStarted. Item 31 undoes all three.
        menu(main, 30);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(INTERVAL, alarm.interval);
        serviceIntent(alarm);
        assertTrue(prefs.getBoolean("bDownloaderEnabled", false));
        assertTrue(main.downloaderStarted);

        menu(main, 31);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(prefs.getBoolean("bDownloaderEnabled", true));
        assertFalse(main.downloaderStarted);
    }

    @Test
    public void aNetworkComingBackReschedulesOnlyWhileTheDownloaderIsOnAndDue() {
        // The same broadcast is sent three times with the preferences changed between sends:
        // downloader off, last download just now, and last download INTERVAL plus 61 s ago. Only
        // the third schedules an alarm.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        context.sendBroadcast(change);
        // Idling runs the receiver before the alarm is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("downloader off", alarms.peekNextScheduledAlarm());

        prefs.edit().putBoolean("bDownloaderEnabled", true)
                .putLong("lTimeStampLastDownload", System.currentTimeMillis()).commit();
        context.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("ran within the interval", alarms.peekNextScheduledAlarm());

        // now minus 7,261,000 ms, one minute and a second past due.
        prefs.edit().putLong("lTimeStampLastDownload", System.currentTimeMillis() - INTERVAL - 61000).commit();
        context.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(INTERVAL, alarm.interval);
        serviceIntent(alarm);
    }

    @Test
    public void aRunDownloadsTheNewPostsCountsThemInTheHistoryAndNotifies() throws Exception {
        ThreadDatabase db = new ThreadDatabase(context);
        byte[] dat = Files.readAllBytes(new File(server.dataDir(), "news/dat/1700000000.dat").toPath());
        File partial = dir.newFile("1700000000.dat");
        int firstLine = 0;
        // The empty loop stops with firstLine just past the first '\n', so copyOf keeps the whole
        // first line and the service has the rest to fetch.
        while (dat[firstLine++] != '\n') {
        }
        Files.write(partial.toPath(), Arrays.copyOf(dat, firstLine));
        db.upsertThread(BOARD, "1700000000", "t1", partial.getPath());
        File whole = dir.newFile("1700003600.dat");
        // The second thread is copied whole, so the run has nothing new for it.
        Files.write(whole.toPath(), Files.readAllBytes(new File(server.dataDir(), "news/dat/1700003600.dat").toPath()));
        db.upsertThread(BOARD, "1700003600", "t2", whole.getPath());
        prefs.edit().putBoolean("bDownloaderEnabled", true).commit();
        // The run below starts from this alarm's intent, so the intent scheduleAlarm builds is
        // also what gets tested.
        ConnectionChangeReceiver.scheduleAlarm(context);

        DownloaderService service = run(serviceIntent(alarms.peekNextScheduledAlarm()));

        // The partial file now matches the server's file byte for byte.
        assertTrue(Arrays.equals(dat, Files.readAllBytes(partial.toPath())));
        // auto_downloaded counts the posts this run added: 3 for the partial thread and 0 for the
        // whole one.
        assertEquals(3, autoDownloaded(db, "1700000000"));
        assertEquals(0, autoDownloaded(db, "1700003600"));
        db.close();
        String text = logText();
        // The log lines are matched exactly, including the two spaces after "finished".
        assertTrue(text, text.contains("start service") && text.contains("download via WAN")
                && text.contains("finished  1 / 2 / 2") && text.contains("kill service..."));
        assertTrue(prefs.getLong("lTimeStampLastDownload", 0) > 0);
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertNotNull(n);
        // The summary counts 1 updated thread out of 2, and tapping it opens En2ch.
        assertEquals("1 threads downloaded (total 2 threads)", shadowOf(n).getContentText().toString());
        assertEquals(En2ch.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void wifiModeWaitsUntilTheReceiverReportsWifi() throws Exception {
        // Verbose logging is switched on before the service starts, and the loop below waits on a
        // line in that log.
        prefs.edit().putBoolean(context.getString(R.string.pref_enableVerboseDownloaderLoggingKey), true).commit();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Unlike run(), the service is built with no intent. The log is polled for up to 100
        // rounds of 50 ms.
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        for (int i = 0; i < 100 && !logText().contains("attempt to connect to Wi-Fi"); i++) {
            Thread.sleep(50);
        }
        assertTrue(logText(), logText().contains("attempt to connect to Wi-Fi"));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Mobile is marked disconnected and Wi-Fi connected and active before the broadcast, so
        // the service's receiver sees Wi-Fi.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Up to 200 rounds of idling and 50 ms sleeps, about 10 seconds, for the run to finish and
        // stop itself.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        String text = logText();
        assertTrue(text, shadowOf(service).isStoppedBySelf());
        assertTrue(text, text.contains("download via Wi-Fi") && !text.contains("failed to connect"));
        // After the run the service has cleared its connectionReceiver field.
        assertNull(service.connectionReceiver);
    }

    @Test
    public void theLogItemShowsWhatARunWroteAndDeleteClearsIt() throws Exception {
        // A run with a plain intent writes the log that item 4 then shows.
        run(new Intent(context, DownloaderService.class));
        En2ch main = Robolectric.buildActivity(En2ch.class).setup().get();

        menu(main, 4);
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) shown.findViewById(R.id.textview_dlg_log)).getText().toString();
        assertTrue(text, text.contains("start service") && text.contains("kill service..."));

        // The negative button deletes the log file; opening the item again then shows "no logs".
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(log.exists());
        menu(main, 4);
        shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("no logs", ((TextView) shown.findViewById(R.id.textview_dlg_log)).getText().toString());
    }
}
