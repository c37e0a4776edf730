package app.fragment.util;

import android.util.Log;

import java.io.Writer;

/**
 * Writer that gathers characters into a line buffer and sends each finished line to Log.d under
 * the "FragmentManager" tag.
 */
public final class LogWriter extends Writer {
    public final StringBuilder buffer = new StringBuilder(128);
    public final String tag = "FragmentManager";

    public final void flushBuffer() {
        StringBuilder sb = this.buffer;
        // An empty buffer is not logged, so repeated newlines or a flush with nothing buffered
        // produce no blank log lines.
        if (sb.length() > 0) {
            Log.d(this.tag, sb.toString());
            sb.delete(0, sb.length());
        }
    }

    @Override // java.io.Writer, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        flushBuffer();
    }

    @Override // java.io.Writer, java.io.Flushable
    public final void flush() {
        flushBuffer();
    }

    @Override // java.io.Writer
    public final void write(char[] cArr, int i, int i2) {
        // Newlines themselves are never appended. A trailing partial line waits for the next
        // newline, flush or close.
        for (int i3 = 0; i3 < i2; i3++) {
            char c = cArr[i + i3];
            if (c == '\n') {
                flushBuffer();
            } else {
                this.buffer.append(c);
            }
        }
    }
}
