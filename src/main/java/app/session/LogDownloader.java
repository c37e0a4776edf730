/*
 * Downloads a text log into a local file and keeps only complete lines that carry at least four
 * "<>" pairs. When the file already exists, it resumes by appending to it. start checks the path
 * and waits for any other writer of the same path to release its pending mark in BbsUtils. It then
 * opens the file for appending or overwriting, sets the mark and starts a NetworkTask holding this
 * object. copyStream filters a response stream into the open file and closes it, which clears the
 * mark. finish updates per-thread counts in ThreadDatabase and reports the outcome to the
 * ProgressListener.
 */
package app.session;

import android.content.Context;

import app.core.ThreadDatabase;

import login.LoginInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.zip.GZIPInputStream;

import app.download.BbsUtils;
import app.task.NetworkTask;

public final class LogDownloader {
    public final Context context;
    /**
     * finish reads this outcome. A value of 0 or above, other than 1, starts a line count. A value
     * of 1 skips all database work. Values -6, -7 and -106 count as a dropped download.
     */
    public int state = 0;
    /**
     * Volatile, so a cancel set on another thread is seen by the copy loop between blocks. When it
     * is set, finish also stays silent toward the listener.
     */
    public volatile boolean cancelled = false;
    /**
     * finish reports failure to the listener only when this equals 3.
     */
    public int status = 0;

    public final String url;
    public String path = null;
    /**
     * Static, so every instance shares one proxy, and each construction replaces it.
     */
    public static Proxy proxy;
    public NetworkTask worker;
    /**
     * Length of the file already on disk when start ran; copyStream treats a positive value as a
     * resume.
     */
    public int contentLength;
    public String title;
    public boolean gzipped;
    public FileOutputStream output;
    public long totalLength;
    /**
     * Bytes in the file so far. It starts at the existing length, is reset to 0 when the file is
     * rewritten, and grows with each line written.
     */
    public long bytesWritten = 0;
    public ProgressListener listener;
    public int responseCode;
    public int maxRetries;
    /**
     * Negative codes are set here: -104 for a stream or close error, and -106 when the download
     * left an empty file. finish passes a negative value to the listener in place of its state
     * argument.
     */
    public int errorCode = 0;
    public volatile boolean paused;
    public String lastMessage;
    public final LoginInfo options;
    /**
     * Always true from the constructor, so finish always updates ThreadDatabase.
     */
    public final boolean useIndex;

    /**
     * When hostSettings.enabled is set, an HTTP proxy is built with its host and port.
     */
    public LogDownloader(Context context, String url, String path, androidx.appcompat.widget.ProxyConfig hostSettings, int maxRetries, LoginInfo options) {
        this.url = url;

        if (hostSettings.enabled)
            this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hostSettings.host, hostSettings.port));
        else
            this.proxy = null;
        this.context = context;
        this.path = path;
        this.useIndex = true;
        this.maxRetries = maxRetries;
        this.options = options;

        // Both substrings throw StringIndexOutOfBoundsException for a url shorter than seven
        // characters. A path without "/logs/" gives indexOf -1, so the name starts at index 5.
        final String boardName = url.substring(7);
        final String logName = path.substring(path.indexOf("/logs/") + 6);
        // The comparison result is not used
        boardName.equals(logName);
    }

    /**
     * Flushes and closes the file, then releases the path's pending mark. If the close fails, it
     * records -104 and leaves both output and the mark in place.
     */
    public final void closeOutput() {
        final OutputStream out = this.output;
        if (out != null) {
            try {
                out.flush();
                out.close();
                this.output = null;
                BbsUtils.removePending(path);
            }
            catch (IOException e) {
                errorCode = -104;
                return;
            }
        }
    }

    /**
     * Reads the response in 64 KiB blocks and writes only lines that end in a newline and hold at
     * least four "<>" pairs. A line split across blocks waits in tempBuf until its newline
     * arrives. Copying stops at end of stream, on cancel, at the first complete line with fewer
     * than four pairs, or when a held line would fill tempBuf. At the end the output is closed,
     * and a file left empty is deleted with -106.
     */
    public static void copyStream(final LogDownloader self, final InputStream in){
        final InputStream gzin;
        if (self.gzipped) {
            InputStream gzinTemp = null;
            try {
                // A failure reading the gzip header sets -104, closes the file and returns before
                // anything is written.
                gzinTemp = new GZIPInputStream(in);
            }
            catch (IOException e) {
                e.printStackTrace();
                self.errorCode = -104;
                self.closeOutput();
                return;
            }
            gzin = gzinTemp;
        }
        else {
            gzin = null;
        }
        final byte[] buf = new byte[65536];
        int i = 0, len = 0;
        boolean skipped = false;
        try {
            // A positive contentLength means bytes were already on disk. A 200 reply is a full
            // body rather than a partial one, and only that case is checked on the first block.
            if (self.contentLength > 0 && self.responseCode == 200) {
                try {
                    if (self.gzipped) {
                        len = gzin.read(buf);
                        i = 0;
                        // skip the first line
                        while (i < len)
                            if (buf[i++] == '\n')
                                break;
                    }
                    else {
                        len = in.read(buf);
                        i = 0;
                    }
                    skipped = true;
                }
                catch (IOException e) {
                    len = 0;
                }
                // Looks for four "<>" pairs before the first newline. limit is len - 1 so buf[pos
                // + 1] stays in range, and count only rises when a '<' is directly followed by
                // '>'. For example, "a<>b<>c<>d<>e" reaches 4 at the fourth pair and stops. After
                // a failed read, len is 0 and the scan is skipped.
                final int limit = len - 1;
                int count = 0;
                for (int pos = i; pos < limit; pos++)
                    if (buf[pos] == '\n' || (buf[pos] == '<' && buf[pos + 1] == '>' && ++count >= 4))
                        break;
                // a complete line came back: rewrite the whole file
                if (count >= 4) {
                    // The old stream is closed directly, not through closeOutput, so the pending
                    // mark stays while the same path is reopened.
                    final OutputStream out = self.output;
                    if (out != null) {
                        try {
                            out.flush();
                            self.output.close();
                            self.output = null;
                        }
                        catch (IOException e2) {
                            // ignore
                        }
                    }
                    // Opening without append truncates the file, so the full reply replaces the
                    // old contents.
                    final File file = new File(self.path);
                    try {
                        self.output = new FileOutputStream(file, false);
                        self.bytesWritten = 0;
                    }
                    catch (FileNotFoundException e) {
                        // ignore
                    }
                }
            }
            // Reached when there was no resume check or its read failed, so the first block is
            // read here. In gzip mode, the bytes up to the first newline are passed over as above.
            if (!skipped) {
                if (self.gzipped) {
                    len = gzin.read(buf);
                    i = 0;
                    while (i < len)
                        if (buf[i++] == '\n')
                            break;
                }
                else {
                    len = in.read(buf);
                }
                skipped = true;
            }

            // tempBuf holds the start of a line whose newline has not arrived yet, lastLen bytes
            // long. Anything still held when the stream ends is never written.
            final byte[] tempBuf = new byte[65536];
            int lastLen = 0;
            boolean invalid = false;
            for (;;) {
                // skipped is true only on the first pass, whose block was already read above.
                // Later passes read a fresh block and stop when read returns -1.
                if (!skipped) {
                    if (self.gzipped)
                        len = gzin.read(buf);
                    else
                        len = in.read(buf);
                    if (len == -1)
                        break;
                }
                if (lastLen > 0) {
                    // continue the incomplete line held over from the previous block
                    int pos = 0;
                    boolean afterLt = false;
                    int count = 0;
                    // Re-counts pairs in the held bytes and keeps afterLt, so a '<' at the end of
                    // tempBuf pairs with a '>' at the start of buf. A newline inside tempBuf means
                    // a line with too few pairs was appended on an earlier pass, so copying stops.
                    for (; pos < lastLen; pos++) {
                        if (afterLt && tempBuf[pos] == '>') {
                            count++;
                            afterLt = false;
                        }
                        else if (tempBuf[pos] == '\n') {
                            invalid = true;
                            break;
                        }
                        else {
                            afterLt = (tempBuf[pos] == '<');
                        }
                    }
                    if (invalid)
                        break;
                    boolean newline = false;
                    for (pos = i; pos < len; pos++) {
                        if (afterLt && buf[pos] == '>') {
                            count++;
                            afterLt = false;
                        }
                        else if (buf[pos] == '\n') {
                            newline = true;
                            break;
                        }
                        else {
                            afterLt = (buf[pos] == '<');
                        }
                    }
                    // The held line is completed in this block. The held part is written first,
                    // then buf from i through the newline, and scanning goes on after it.
                    if (newline && count >= 4) {
                        self.output.write(tempBuf, 0, lastLen);
                        self.bytesWritten += lastLen;
                        pos++;
                        final int written = pos - i;
                        self.output.write(buf, i, written);
                        self.bytesWritten += written;
                        i = pos;
                        lastLen = 0;
                    }
                    else if (lastLen + len < tempBuf.length) {
                        // Copying from index 0 is right because lastLen is only positive after the
                        // first pass, when i is 0.
                        System.arraycopy(buf, 0, tempBuf, lastLen, len);
                        try {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lastLen += len;
                        len = 0;
                    }
                    else
                        break;
                }
                // write every complete line with at least four "<>" separators
                while (i < len) {
                    int pos = i;
                    boolean afterLt = false;
                    int count = 0;
                    boolean newline = false;
                    for (; pos < len; pos++) {
                        if (afterLt && buf[pos] == '>') {
                            count++;
                            afterLt = false;
                        }
                        else if (buf[pos] == '\n') {
                            newline = true;
                            break;
                        }
                        else {
                            afterLt = (buf[pos] == '<');
                        }
                    }
                    if (newline && count >= 4) {
                        // lastLen is always 0 on entry to this loop, so only the part from buf is
                        // written here.
                        self.output.write(tempBuf, 0, lastLen);
                        self.bytesWritten += lastLen;
                        pos++;
                        final int written = pos - i;
                        self.output.write(buf, i, written);
                        self.bytesWritten += written;
                        i = pos;
                        lastLen = 0;
                        continue;
                    }
                    // A newline with fewer than four pairs leaves pos short of len and ends the
                    // copy. Reaching len means the line has no newline yet, so its bytes are held.
                    // For example, "a<>b\n" stops copying, while a trailing "x<>y" is held with
                    // lastLen 4.
                    if (pos != len) {
                        invalid = true;
                        break;
                    }
                    lastLen = len - i;
                    System.arraycopy(buf, i, tempBuf, 0, lastLen);
                    i = len;
                }
                if (invalid)
                    break;
                // Progress is reported once per block, as bytes written against totalLength.
                if (self.listener != null)
                    self.listener.onProgress(self.bytesWritten, self.totalLength);
                if (self.cancelled)
                    break;
                skipped = false;
                // Blocks after the first are scanned from their start.
                i = 0;
            }
        }
        catch (IOException e) {
            // Any read or write error lands here; the output is still closed below.
            self.errorCode = -104;
        }
        self.closeOutput();
        final File file = new File(self.path);
        // An empty file means no line was kept, so it is removed and -106 is recorded.
        if (file.exists() && file.length() == 0) {
            file.delete();
            self.errorCode = -106;
        }
    }

    /**
     * Returns 0 when the worker has started. It returns -101 for a null url or path, and -102 when
     * making the parent folders throws, which includes a path with no parent. It returns -105 when
     * another writer still holds the path and -103 when the file cannot be opened.
     */
    public final int start(boolean overwrite) {
        if (this.url == null || this.path == null)
            return -101;

        final File file = new File(this.path);
        try {
            file.getParentFile().mkdirs();
        }
        catch (Exception e) {
            return -102;
        }

        if (overwrite)
            file.delete();

        boolean pending = BbsUtils.isPending(this.path);
        // --i runs the body nine times, so the wait for another download of this path lasts about
        // nine seconds at most.
        for (int i = 10; pending && --i > 0;) {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            pending = BbsUtils.isPending(this.path);
        }
        if (pending)
            return -105;

        // Set to the existing length, so the request resumes at the first byte not yet held. An
        // overwritten or empty file gives 0, which sends no Range.
        final long fileLength = (overwrite)? 0 : file.length();
        this.contentLength = (int) fileLength;
        this.bytesWritten = this.contentLength;
        try {
            // The mark is set before opening and removed again if opening fails; after a normal
            // run, closeOutput clears it.
            BbsUtils.addPending(this.path);
            // The file is appended to unless overwrite is set, in which case it was already
            // deleted above.
            this.output = new FileOutputStream(file, !overwrite);
        }
        catch (FileNotFoundException e) {
            BbsUtils.removePending(this.path);
            return -103;
        }
        this.worker = new NetworkTask(1, this);
        // NORM_PRIORITY is 5, so the worker runs at priority 3.
        worker.setPriority(Thread.NORM_PRIORITY - 2);
        this.worker.start();

        return 0;
    }

    /**
     * The state parameter is only passed to the listener, while the database branches read the
     * field this.state.
     */
    public final void finish(final int state) {
        this.closeOutput();
        if (this.useIndex) {
            final ThreadDatabase tDb = new ThreadDatabase(this.context);
            final String url = this.url;
            // Host is the text between "://" and "/dat/", and the key is the text between "/dat/"
            // and ".dat". For example, "H/dat/123.dat" after the scheme gives host "H" and key
            // "123".
            final int hostSchemeOffset = url.indexOf("://");
            final int boardNameOffset = url.indexOf("/dat/");
            String hostName = "";
            String boardName = "";
            if (hostSchemeOffset > 0 && boardNameOffset > 0)
                hostName = url.substring(hostSchemeOffset + 3, boardNameOffset);
            final int threadHashOffset = boardNameOffset + 5;
            final int threadHashTailOffset = url.indexOf(".dat");
            if (threadHashOffset > 0 && threadHashTailOffset > 0)
                boardName = url.substring(threadHashOffset, threadHashTailOffset);
            // A missing file, or a first line of exactly six characters, gives -1 and so state -9.
            // An empty file gives 0. Otherwise the first line counts as one, and each later line
            // ending in "<>" adds one.
            if (this.state >= 0 && this.state != 1) {
                final String threadPath = this.path;
                int lines = 0;
                final File threadLogFile = new File(threadPath);
                if (!threadLogFile.exists())
                    lines = -1;
                else {
                    BufferedReader r = null;
                    InputStreamReader isr = null;
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(threadLogFile);
                        isr = new InputStreamReader(fis);
                        r = new BufferedReader(isr, 65536);
                        String nodeBuf;
                        if ((nodeBuf = r.readLine()) == null)
                            lines = 0;
                        else if (nodeBuf.length() == 6)
                            lines = -1;
                        else {
                            lines = 1;
                            try {
                                while ((nodeBuf = r.readLine()) != null)
                                    if (nodeBuf.length() >= 2 && nodeBuf.charAt(nodeBuf.length() - 2) == '<' && nodeBuf.charAt(nodeBuf.length() - 1) == '>')
                                        lines++;
                            }
                            catch (IOException e) {
                                // keep the lines counted so far
                            }
                        }
                    }
                    catch (IOException e) {
                        lines = 0;
                    } finally {
                        if (r != null)
                            try {
                                r.close();
                                isr.close();
                                fis.close();
                            }
                            catch (IOException e) {
                                // ignore
                            }
                    }
                }
                if (lines == -1)
                    this.state = -9;
                else
                    tDb.setAutoDownloaded(hostName, lines - tDb.getDownloaded(hostName, boardName), boardName);
            }
            else if (this.state != 1)
                switch (this.state) {
                    case -6:
                    case -7:
                    case -106:
                        tDb.incrementDropped(hostName, boardName);
                }
            tDb.close();
        }

        if (!this.cancelled) {
            final ProgressListener listener = this.listener;
            if (listener != null) {
                // success is false only when status is 3. A negative errorCode is reported in
                // place of the state argument.
                final boolean success = (this.status != 3);
                if (this.errorCode < 0)
                    listener.onFinished(this.errorCode, success);
                else
                    listener.onFinished(state, success);
            }
        }
    }
}
