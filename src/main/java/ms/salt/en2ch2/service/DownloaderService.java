/*
 * Runs the background downloader as a started service. onCreate opens a ThreadDatabase, reads
 * downloader settings from default preferences, deletes an oversized log, then starts downloadTask
 * on a thread named "DownloaderService". updateNetworkState sets the wifiConnected and
 * mobileConnected flags, and writeLog appends timestamped lines to logPath. onDestroy closes the
 * database opened in onCreate.
 */
package ms.salt.en2ch2.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.ProxyConfig;

import app.core.ThreadDatabase;

import login.LoginInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import app.boardlist.DispatchTask;

import ms.salt.en2ch2.R;

public class DownloaderService extends Service
{
    /**
     * Built in the constructor because the task needs a reference to this service.
     */
    public final DispatchTask downloadTask;
    public NotificationManager notificationManager;

    public ConnectionChangeReceiver connectionReceiver;

    /**
     * Set in onCreate, so writeLog must not run before onCreate has finished.
     */
    public String logPath;
    public boolean logEnabled;

    public ProxyConfig httpServer;

    public boolean verboseLogging;
    public boolean keepAlive;

    public boolean paused;
    public boolean downloading;

    public boolean mobileConnected;
    public boolean wifiConnected;

    public ThreadDatabase dbHelper;

    public final void updateNetworkState ()
    {
        // Both flags are cleared first, so no active network leaves both false.
        mobileConnected = wifiConnected = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo == null) return;

        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing wifi info falls through to the mobile check. Unlike ConnectionChangeReceiver,
        // wifi is checked first here and only CONNECTED counts.
        if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            wifiConnected = true;
            return;
        }

        // Reached only when wifi is not connected, so at most one flag ends up true.
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            mobileConnected = true;
        }
    }

    public final void writeLog (String message)
    {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        // Calendar months are zero-based, so January becomes 1.
        month += 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // Month and day are unpadded and the time is zero-padded with US digits. For example, 5
        // March at 9:07:03 gives "[3/5 09:07:03] ".
        String prefix = "[" + Integer.toString(month) + "/" + Integer.toString(day) + " "
                        + String.format(Locale.US, "%02d", hour24hrs) + ":"
                        + String.format(Locale.US, "%02d", minutes) + ":"
                        + String.format(Locale.US, "%02d", seconds) + "] ";

        FileWriter fw = null;
        BufferedWriter bw = null;

        try
        {
            // Opened in append mode, so each call adds to the existing log.
            fw = new FileWriter(logPath, true);
            bw = new BufferedWriter(fw);

            // An empty message writes a bare blank line with no timestamp, which separates
            // entries.
            if (message.equals(""))
            {
                bw.newLine();
            }
            else
            {
                bw.write(prefix + message);
                bw.newLine();
            }
        }
        catch (IOException e) { }
        finally
        {
            try
            {
                // Closing the BufferedWriter flushes the text to the file. IOExceptions are
                // ignored, so logging never interrupts the caller.
                if (bw != null)
                {
                    bw.close();
                    fw.close();
                }
            }
            catch (IOException e2) { }
        }
    }

    @Override
    public final IBinder onBind (Intent unused) { return null; }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        dbHelper = new ThreadDatabase(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean isHttpServerEnabled = sharedPreferences.getBoolean(getString(R.string.pref_enableHttpServerKey), false);
        String ip = sharedPreferences.getString(getString(R.string.pref_ipAddressKey), "");
        String portText = sharedPreferences.getString(getString(R.string.pref_portNumberKey), "8080");
        int port = 8080;
        // A non-numeric port keeps the 8080 default.
        try { port = Integer.parseInt(portText); } catch (Exception e) { }

        httpServer = new ProxyConfig(
                ip, port, isHttpServerEnabled
        );

        String timeoutText = sharedPreferences.getString(getString(R.string.pref_timeoutKey), "20000");
        int timeout = 20000;
        // A non-numeric timeout likewise keeps 20000.
        try { timeout = Integer.parseInt(timeoutText); } catch (Exception e) { }

        verboseLogging = sharedPreferences.getBoolean(getString(R.string.pref_enableVerboseDownloaderLoggingKey), false);
        keepAlive = sharedPreferences.getBoolean(getString(R.string.pref_enableKeepAliveKey), false);
        logEnabled = sharedPreferences.getBoolean(getString(R.string.pref_enableDownloaderLoggingKey), false);

        String refreshIntervalText = sharedPreferences.getString(getString(R.string.pref_downloaderListRefreshIntervalKey), "120");
        int refreshIntervalMinutes = Integer.parseInt(refreshIntervalText);

        boolean authenticationEnabled = sharedPreferences.getBoolean(getString(R.string.pref_enableAuthenticationKey), false);
        String username = sharedPreferences.getString(getString(R.string.pref_usernameKey), "");
        String password = sharedPreferences.getString(getString(R.string.pref_passwordKey), "");
        LoginInfo loginInfo = new LoginInfo(username, password, authenticationEnabled);

        // The log sits in the app's private data directory, named after the package.
        logPath = "/data/data/" + getPackageName() + "/downloader.log";
        File logFile = new File(logPath);
        // A log larger than 65,536 bytes is deleted at each service creation, so it restarts empty
        // instead of growing without limit.
        if (logFile.exists() && logFile.isFile() && logFile.length() > 65536) logFile.delete();

        // Service callbacks run on the main thread, so the download work is moved to its own
        // thread.
        new Thread(null, downloadTask, "DownloaderService").start();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // The null check covers the case where onCreate never reached the database creation.
        if (dbHelper != null) dbHelper.close();
    }

    public DownloaderService()
    {
        super();
        downloadTask = new DispatchTask(19, this);
    }

    public static final int DEFAULT_FLAGS = 0;
}
