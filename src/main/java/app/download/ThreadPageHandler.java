/*
 * Download task whose body reader inspects only the first read of up to 1024 bytes. If that chunk
 * is an HTML page instead of thread data, and its Shift_JIS text contains one given phrase but
 * neither of two others, it records a drop in ThreadDatabase for the board and thread taken from
 * the task's URL. onError and onFinished do nothing.
 */
package app.download;

import android.content.Context;

import app.core.ThreadDatabase;

import java.io.IOException;
import java.io.InputStream;

public final class ThreadPageHandler extends DownloadTask {
    public final Context context;

    public ThreadPageHandler(Context context, String url, androidx.appcompat.widget.ProxyConfig listener) {
        super(url, listener);
        this.context = context;
    }

    @Override
    public final void onError(int i) {
    }

    @Override
    public final void onFinished(int i) {
    }

    @Override
    public final void readBody(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        try {
            // Only this single read is made, so the page check sees at most the first 1024 bytes
            // of the body.
            int read = inputStream.read(buffer);
            // Response starts with "<html>" instead of dat data
            if (read >= 6) {
                byte b = buffer[0];
                // The bytes are compared one at a time, and each letter matches in either case.
                if (b == 60) {
                    byte b2 = buffer[1];
                    if (b2 == 104 || b2 == 72) {
                        byte b3 = buffer[2];
                        if (b3 == 116 || b3 == 84) {
                            byte b4 = buffer[3];
                            if (b4 == 109 || b4 == 77) {
                                byte b5 = buffer[4];
                                if (b5 == 108 || b5 == 76) {
                                    if (buffer[5] == 62) {
                                        String page = new String(buffer, 0, read, "Shift_JIS");
                                        if (page.contains("人大杉") && !page.contains("ボボン") && !page.contains("バーボンハウス")) {
                                            ThreadDatabase threadDatabase = new ThreadDatabase(this.context);
                                            String pageUrl = this.url;
                                            int indexOf = pageUrl.indexOf("://");
                                            int indexOf2 = this.url.indexOf("/dat/");
                                            String substring = pageUrl.substring(indexOf + 3, indexOf2);
                                            String datUrl = this.url;
                                            threadDatabase.incrementDropped(substring, datUrl.substring(indexOf2 + 5, datUrl.indexOf(".dat")));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Set after any successful first read, whatever the content was; an IOException skips
            // it.
            this.stopped = true;
        } catch (IOException e) {
        }
    }
}
