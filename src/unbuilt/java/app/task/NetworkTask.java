/*
 * A thread whose run() picks its work by `kind`, with `payload` holding that work's input. Kind 0
 * sends one HTTP GET ping whose query parameters come from a String map and logs any non-2xx
 * answer or error. Kind 2 marks an ActivityWrapper as shutting down and shuts down the executor it
 * holds. Kind 1 and any other value do nothing here.
 */
package app.task;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * The library half of app/task/NetworkTask.java, kept out of the build: kinds 0 (the ad SDK's
 * gen_204 ping) and 2 (an executor shutdown), which nothing in the app starts. Their branches stand
 * here unchanged, in their places in run(). 0 takes a HashMap for a ping, 2 an ActivityWrapper.
 */
public final class NetworkTask extends Thread {

    @Override
    public void run() {
        int i = this.kind;
        if (i == 0) {
            HashMap<String, String> p = (HashMap) this.payload;
            Uri.Builder builder = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
            // Each map entry becomes an encoded query parameter: {a=1} gives
            // ...gen_204?id=gmob-apps&a=1.
            for (String name : p.keySet()) {
                builder.appendQueryParameter(name, p.get(name));
            }
            String uri = builder.build().toString();
            try {
                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // getResponseCode sends the request; only 200 to 299 count as success, so 204
                    // stays silent and 404 is logged.
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode < 200 || responseCode >= 300) {
                        // The capacity is only a size hint for the message.
                        StringBuilder sb = new StringBuilder(uri.length() + 65);
                        sb.append("Received non-success response code ");
                        sb.append(responseCode);
                        sb.append(" from pinging URL: ");
                        sb.append(uri);
                        String message = sb.toString();
                        Log.w("HttpUrlPinger", message);
                    }
                    return;
                } finally {
                    // Disconnects in finally, whether reading the code succeeded or threw.
                    urlConnection.disconnect();
                }
            } catch (IndexOutOfBoundsException e) {
                // Errors are logged with the URI and the exception, never rethrown, so the thread
                // ends quietly.
                Throwable th = e;
                String valueOf = String.valueOf(th.getMessage());
                StringBuilder _exc = new StringBuilder(valueOf.length() + 32 + uri.length());
                _exc.append("Error while parsing ping URL: ");
                _exc.append(uri);
                _exc.append(". ");
                _exc.append(valueOf);
                Log.w("HttpUrlPinger", _exc.toString(), th);
            } catch (IOException | RuntimeException e2) {
                Throwable th2 = e2;
                String valueOf2 = String.valueOf(th2.getMessage());
                StringBuilder _exc2 = new StringBuilder(valueOf2.length() + 27 + uri.length());
                _exc2.append("Error while pinging URL: ");
                _exc2.append(uri);
                _exc2.append(". ");
                _exc2.append(valueOf2);
                Log.w("HttpUrlPinger", _exc2.toString(), th2);
            }
        } else if (i != 1) {
            if (i == 2) {
                ActivityWrapper wrapper = (ActivityWrapper) this.payload;
                try {
                    // The flag is set before the executor stops; shutdown() lets queued tasks
                    // finish but rejects new ones, and a RuntimeException is only logged.
                    wrapper.shutdown = true;
                    Log.d("a", "App is shutting down, terminating the thread executor");
                    ((ExecutorService) wrapper.target).shutdown();
                } catch (RuntimeException e) {
                    Log.e("a", "Error in stopping the executor", e);
                }
            }
        }
    }
}
