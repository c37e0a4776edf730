/*
 * Downloads one URL into a local file and appends to any existing content, so an earlier partial
 * download is resumed. Progress and a final code go to a TransferListener. start marks the path as
 * pending in BbsUtils, opens the output and calls the inherited startDownload. readBody, onError
 * and onFinished override DownloadTask hooks that take the response body and the outcome, and
 * closeOutput ends the write and clears the pending mark. Files ending in "dat" are written only
 * in whole lines that hold at least four "<>" separators. For bookmarked tasks, onFinished also
 * stores the thread's new line count, or a dropped mark, in ThreadDatabase.
 */
package app.download;

import android.content.Context;
import app.core.ThreadDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class DownloadTask2 extends DownloadTask {
    /**
     * When true, finishing also updates ThreadDatabase, and a 416 reply starts a
     * ThreadPageHandler.
     */
    public final boolean bookmarked;
    public final androidx.appcompat.widget.ProxyConfig settings;
    /**
     * Gets onBytesRead as data is written and onCodeReceived once at the end unless stopped; may
     * be null.
     */
    public TransferListener listener2;
    /**
     * Negative codes set here (-104 read or write failure, -106 empty file) replace the response
     * code when onFinished reports.
     */
    public int errorCode;
    /**
     * Bytes the file holds so far, starting from the resume offset; passed to the listener
     * together with contentLength.
     */
    public long bytesWritten = 0;
    public FileOutputStream output;
    public final String filePath;
    public final Context context;
    public boolean datFile;
    /**
     * Set false by start and true as the very last step of onFinished; BookmarkScanThread polls it
     * to free slots.
     */
    public boolean finished;

    public DownloadTask2(Context activity, String URL, String path, androidx.appcompat.widget.ProxyConfig settings,
        boolean bookmarked, int timeout) {
        super(URL, settings);
        this.context = activity;
        this.filePath = path;
        this.settings = settings;
        this.bookmarked = bookmarked;
        this.timeout = timeout;
        // path must have at least three characters or substring throws; the match ignores case, so
        // ".DAT" also counts.
        if (path.substring(path.length() - 3).equalsIgnoreCase("dat")) {
            datFile = true;
        } else {
            datFile = false;
        }
        // result is not used
        URL.substring(7).equals(path.substring(path.indexOf("/logs/") + 6));
    }

    @Override
    public final void readBody(InputStream inputStream) {
        // A dat file's body is read only when hasLastModified is set; otherwise this method writes
        // nothing.
        if ((datFile == false) || (hasLastModified == true)) {
            byte[] buffer = new byte[65536];
            int bytesRead = 0;
            boolean hasReadBuffer = false;
            // For a 200 reply to a request with a resume offset, the first chunk is checked. If
            // its first line already holds four "<>" pairs, the file is reopened without append
            // and bytesWritten is reset, so the full body replaces the old content instead of
            // following it.
            if ((resumeOffset > 0) && (statusCode == 200)) {
                try {
                    bytesRead = inputStream.read(buffer);
                    hasReadBuffer = true;
                } catch (IOException ex) {
                    bytesRead = 0;
                }
                // Stops one short of the bytes read so that buffer[i + 1] stays inside them; a
                // failed or -1 read leaves the loop empty.
                int bufferSize = bytesRead - 1;
                int count = 0;
                for (int i = 0; i < bufferSize; i++) {
                    if (buffer[i] == '\n') {
                        break;
                    }
                    if ((buffer[i] == '<') && (buffer[i + 1] == '>')) {
                        count++;
                        if (count >= 4) {
                            break;
                        }
                    }
                }
                if (count >= 4) {
                    try {
                        output.close();
                    } catch (IOException ex) {
                    }
                    File file = new File(filePath);
                    try {
                        output = new FileOutputStream(file, false);
                        bytesWritten = 0;
                    } catch (FileNotFoundException ex) {
                    }
                }
            }
            try {
                // The chunk read for the check above is used here instead of being read twice.
                if (hasReadBuffer == false) {
                    bytesRead = inputStream.read(buffer);
                    hasReadBuffer = true;
                }
                if (datFile == false) {
                    // Plain copy: each chunk is written whole and reported, and stopped is checked
                    // after each write.
                    while (true) {
                        if (hasReadBuffer == false) {
                            bytesRead = inputStream.read(buffer);
                        }
                        if (bytesRead == -1) {
                            break;
                        }
                        output.write(buffer, 0, bytesRead);
                        bytesWritten += bytesRead;
                        if (listener2 != null) {
                            listener2.onBytesRead(bytesWritten, contentLength);
                        }
                        if (stopped) {
                            break;
                        }
                        hasReadBuffer = false;
                    }
                } else {
                    // only complete lines (newline after at least four "<>" separators) are written;
                    // an unfinished line is kept in queue until the rest of it arrives
                    byte[] queue = new byte[65536];
                    int queueLength = 0;
                    // brk ends the whole read at once; it is set when a line ends before its
                    // fourth pair, when the queue holds a newline, or when a pending line would
                    // reach 65536 bytes.
                    boolean brk = false;
                    while (true) {
                        if (hasReadBuffer == false) {
                            bytesRead = inputStream.read(buffer);
                            if (bytesRead == -1) {
                                break;
                            }
                        }
                        int flush = 0;
                        // With a tail pending, the pair count carries on from the queue into the
                        // new chunk, so a line split across reads is judged as a whole.
                        if (queueLength > 0) {
                            boolean inTag = false;
                            int count = 0;
                            for (int i = 0; i < queueLength; i++) {
                                // A '<' followed directly by '>' counts one pair; any other
                                // character clears inTag.
                                if (inTag && (queue[i] == '>')) {
                                    count++;
                                    inTag = false;
                                    continue;
                                }
                                if (queue[i] == '\n') {
                                    brk = true;
                                    break;
                                }
                                if (queue[i] == '<') {
                                    inTag = true;
                                } else {
                                    inTag = false;
                                }
                            }
                            if (brk) {
                                break;
                            }
                            int end = -1;
                            for (int i = 0; i < bytesRead; i++) {
                                if (inTag && (buffer[i] == '>')) {
                                    count++;
                                    inTag = false;
                                    continue;
                                }
                                if (buffer[i] == '\n') {
                                    end = i;
                                    break;
                                }
                                if (buffer[i] == '<') {
                                    inTag = true;
                                } else {
                                    inTag = false;
                                }
                            }
                            // Example: queue "a<>b<>" and chunk "c<>d<>e\nf" reach four pairs
                            // before the newline, so the queue and "c<>d<>e\n" are written and "f"
                            // is left for the loop below.
                            if ((end >= 0) && (count >= 4)) {
                                output.write(queue, 0, queueLength);
                                bytesWritten += (long)queueLength;
                                flush = end + 1;
                                output.write(buffer, 0, flush);
                                bytesWritten += (long)flush;
                                queueLength = 0;
                            } else {
                                // Otherwise the whole chunk joins the queue after a one second
                                // pause, and bytesRead is zeroed so the loop below skips it.
                                if (queueLength + bytesRead < 65536) {
                                    System.arraycopy(buffer, 0, queue, queueLength, bytesRead);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    queueLength += bytesRead;
                                    bytesRead = 0;
                                } else {
                                    brk = true;
                                    break;
                                }
                            }
                        }
                        // Splits the rest of the chunk into lines, counting each line's pairs from
                        // zero.
                        while (flush < bytesRead) {
                            int end = flush;
                            int count = 0;
                            boolean inTag = false;
                            boolean newline = false;
                            for (; end < bytesRead; end++) {
                                if (inTag && (buffer[end] == '>')) {
                                    count++;
                                    inTag = false;
                                    continue;
                                }
                                if (buffer[end] == '\n') {
                                    newline = true;
                                    break;
                                }
                                if (buffer[end] == '<') {
                                    inTag = true;
                                } else {
                                    inTag = false;
                                }
                            }
                            if (newline && (count >= 4)) {
                                output.write(queue, 0, queueLength);
                                bytesWritten += (long)queueLength;
                                end++;
                                output.write(buffer, flush, end - flush);
                                bytesWritten += (long)(end - flush);
                                flush = end;
                                queueLength = 0;
                                continue;
                            }
                            // A newline before the fourth pair ends the read; for example "abc\n"
                            // stops it, and nothing of that line is written.
                            if (end != bytesRead) {
                                brk = true;
                                break;
                            }
                            // No newline left: the tail replaces the queue and waits for the next
                            // chunk.
                            queueLength = bytesRead - flush;
                            System.arraycopy(buffer, flush, queue, 0, queueLength);
                            flush = bytesRead;
                        }
                        if (brk) {
                            break;
                        }
                        // Progress is reported once per chunk and counts only bytes actually
                        // written.
                        if (listener2 != null) {
                            listener2.onBytesRead(bytesWritten, contentLength);
                        }
                        if (stopped) {
                            break;
                        }
                        hasReadBuffer = false;
                    }
                }
            } catch (IOException ex) {
                // onFinished reports this code in place of the response code.
                errorCode = -104;
            }
            // Bytes still in the queue when the read ends are not written. An output file left
            // empty is deleted and flagged -106, which onFinished treats as a drop for bookmarked
            // threads.
            closeOutput();
            File file = new File(filePath);
            if (file.exists()) {
                if (file.length() == 0) {
                    file.delete();
                    errorCode = -106;
                }
            }
        }
    }

    @Override
    public final void onError(int responseCode) {
        if (listener2 != null) {
            // On 416 with no known length, the resume offset is used as the length, so progress
            // reads as complete; bookmarked tasks then start a ThreadPageHandler for the same URL
            // with type 2.
            if (responseCode == 416) {
                if (contentLength == 0) {
                    contentLength = resumeOffset;
                }
                if (bookmarked) {
                    new ThreadPageHandler(context, url, settings).startDownload(2);
                }
            }
            listener2.onBytesRead(bytesWritten, contentLength);
        }
        closeOutput();
    }

    @Override
    public final void onFinished(int responseCode) {
        // Output is closed first, so the line count below reads the finished file.
        closeOutput();
        if (bookmarked) {
            String url = this.url;
            Context context = this.context;
            if (context != null) {
                ThreadDatabase database = new ThreadDatabase(context);
                int begin = url.indexOf("://");
                int end = url.indexOf("/dat/");
                String boardId = "";
                if ((begin > 0) && (end > 0)) {
                    boardId = url.substring(begin + 3, end);
                }
                begin = end + 5;
                end = url.indexOf(".dat");
                String threadId = "";
                if ((begin > 0) && (end > 0)) {
                    threadId = url.substring(begin, end);
                }
                // Negative codes and 1 skip the line count. Among them, only -6, -7 and -106 mark
                // the thread as dropped. As for the listener below, a negative errorCode stands in
                // for the download's result.
                int code = (errorCode < 0) ? errorCode : responseCode;
                if ((code < 0) || (code == 1)) {
                    if ((code == -6) || (code == -7) || (code == -106)) {
                        database.incrementDropped(boardId, threadId);
                    }
                } else {
                    File file = new File(filePath);
                    // Stays -1 when the file is missing, so no count is stored.
                    int original = -1;
                    if (file.exists()) {
                        // counts the lines that end with the "<>" separator
                        original = 0;
                        BufferedReader reader = null;
                        InputStreamReader iStream = null;
                        FileInputStream fStream = null;
                        try {
                            String line;
                            fStream = new FileInputStream(file);
                            iStream = new InputStreamReader(fStream);
                            reader = new BufferedReader(iStream, 65536);
                            line = reader.readLine();
                            if (line != null) {
                                // A first line of exactly six characters sets -1 and skips the
                                // update. Otherwise the first line counts as one and each later
                                // line adds one, and an empty file leaves 0.
                                if (line.length() != 6) {
                                    original = 1;
                                    while (true) {
                                        line = reader.readLine();
                                        if (line == null) {
                                            break;
                                        }
                                        if (line.length() >= 2) {
                                            if (line.charAt(line.length() - 2) == '<') {
                                                if (line.charAt(line.length() - 1) == '>') {
                                                    original++;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    original = -1;
                                }
                            }
                        } catch (IOException ex) { } finally {
                            // The streams are closed only when the reader, the last of the three
                            // to be opened, was created.
                            if (reader != null) {
                                try {
                                    reader.close();
                                    iStream.close();
                                    fStream.close();
                                } catch (IOException ex) { }
                            }
                        }
                    }
                    if (original != -1) {
                        int lineCount;
                        int downloaded = database.getDownloaded(boardId, threadId);
                        // Example: a first line plus 9 matching lines give original 10; with 7
                        // already downloaded, 3 is stored.
                        lineCount = original - downloaded;
                        database.setAutoDownloaded(boardId, lineCount, threadId);
                    }
                }
                database.close();
            }
        }
        // A stopped task reports no code, so BookmarkScanThread's counters leave it out.
        if (stopped == false) {
            if (listener2 != null) {
                try {
                    if (errorCode < 0) {
                        listener2.onCodeReceived(errorCode);
                    } else {
                        listener2.onCodeReceived(responseCode);
                    }
                } catch (NullPointerException ex) {
                }
            }
        }
        // Set last, so a slot poller sees the counter already updated before the task counts as
        // done.
        finished = true;
    }

    /**
     * The pending mark is cleared only after a successful close; if flush or close throws, output
     * stays set, the path stays pending and errorCode becomes -104.
     */
    public final void closeOutput() {
        if (output != null) {
            try {
                output.flush();
                output.close();
                output = null;
                BbsUtils.removePending(filePath);
            } catch (IOException e) {
                errorCode = -104;
            }
        }
    }

    /**
     * Opens the output and begins the download. Returns 0 once startDownload has been called, or
     * -101 with no URL or path, -102 when directories can't be made, -105 while the path is still
     * pending, or -103 when the file can't be opened.
     */
    public final int start(int requestType, boolean overwrite) {
        finished = false;
        if ((url == null) || (filePath == null)) {
            return -101;
        }
        File file = new File(filePath);
        try {
            // getParentFile() returns null for a bare file name; the resulting exception is caught
            // like any mkdirs failure and gives -102.
            file.getParentFile().mkdirs();
        } catch (Exception e) {
            return -102;
        }
        boolean waiting = BbsUtils.isPending(filePath);
        // Waits on another writer of the same path with at most nine one-second sleeps, then gives
        // up with -105.
        int remaining = 10;
        while (waiting) {
            if (--remaining <= 0) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            waiting = BbsUtils.isPending(filePath);
        }
        if (waiting) {
            return -105;
        }
        if (overwrite) {
            file.delete();
        }
        // Without overwrite, the existing length becomes the resume offset and the file opens in
        // append mode, so new bytes follow the old ones; the long length is cast to int.
        resumeOffset = (int)(overwrite ? 0 : file.length());
        bytesWritten = resumeOffset;
        try {
            // The pending mark is added before the stream opens and removed again if opening
            // fails; otherwise closeOutput removes it.
            BbsUtils.addPending(filePath);
            output = new FileOutputStream(file, !overwrite);
        } catch (FileNotFoundException e) {
            BbsUtils.removePending(filePath);
            return -103;
        }
        // startDownload must come after the output is open, since readBody writes to it.
        startDownload(requestType);
        return 0;
    }
}
