/*
 * Turns connectivity broadcasts into a numeric network code for an optional listener and, whenever
 * some network is active, tries to schedule downloads. scheduleAlarm reads the refresh interval in
 * minutes, the last download time and the enabled flag from default preferences. It then sets a
 * repeating wake-up alarm that starts DownloaderService, but only if downloads are enabled and a
 * full interval plus one minute has passed.
 */
package ms.salt.en2ch2.service;

import app.markup.MarkupClickListener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import ms.salt.en2ch2.R;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
    public MarkupClickListener listener;

    public static void scheduleAlarm (Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences == null) return;

        // The interval is stored as a string of minutes. The default "120" becomes 7,200,000 ms,
        // and a non-numeric value throws here.
        int intervalMillis = Integer.parseInt(sharedPreferences.getString(
                context.getString(R.string.pref_downloaderListRefreshIntervalKey), "120"
        )) * 60000;

        long lastDownloadTimestamp = sharedPreferences.getLong("lTimeStampLastDownload", 0);
        boolean refreshListEnabled = sharedPreferences.getBoolean("bDownloaderEnabled", false);

        // With the default interval, a download at time T allows a new schedule from T + 121
        // minutes. A timestamp of 0 (never downloaded) puts allowedStart in the past.
        long allowedStart = lastDownloadTimestamp + intervalMillis + 60000;
        if (!refreshListEnabled) return;
        if (System.currentTimeMillis() < allowedStart) return;

        Intent serviceIntent = new Intent(context, DownloaderService.class);

        // The fixed request code and intent yield the same PendingIntent each time, so a new
        // setRepeating replaces the earlier alarm instead of adding one.
        PendingIntent pendingServiceIntent = PendingIntent.getService(
                context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run comes two seconds from now on the elapsed-realtime clock, which still
        // fires while the device sleeps, then repeats every interval.
        long startMS = SystemClock.elapsedRealtime() + 2000;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startMS, intervalMillis, pendingServiceIntent);
    }

    // Reports 0 for no network, 1 for mobile, 2 for wifi and 3 for any other connection.
    @Override
    public final void onReceive (final Context context, Intent intent)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        // With no active network there is nothing to download over, so no alarm is scheduled.
        if (activeInfo == null)
        {
            if (listener != null) listener.onConnectionChanged(0);
            return;
        }

        NetworkInfo mobileInfo;
        // Any exception from the lookup is treated as no mobile info.
        try
        {
            mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        catch (Exception e) { mobileInfo = null; }
        NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
        // CONNECTING counts as connected here.
        boolean mobileConnected = mobileState == NetworkInfo.State.CONNECTED
                || mobileState == NetworkInfo.State.CONNECTING;

        // Mobile is checked first, so it wins when mobile and wifi are both up.
        if (mobileConnected)
        {
            if (listener != null) listener.onConnectionChanged(1);
            scheduleAlarm(context);
            return;
        }

        NetworkInfo wifiInfo;
        try
        {
            wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        catch (Exception e) { wifiInfo = null; }
        NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
        boolean wifiConnected = wifiState == NetworkInfo.State.CONNECTED
                || wifiState == NetworkInfo.State.CONNECTING;

        if (wifiConnected)
        {
            if (listener != null) listener.onConnectionChanged(2);
            scheduleAlarm(context);
            return;
        }

        // An active network that is neither mobile nor wifi (connected or connecting) is reported
        // as 3.
        if (listener != null) listener.onConnectionChanged(3);
        scheduleAlarm(context);
    }
}
