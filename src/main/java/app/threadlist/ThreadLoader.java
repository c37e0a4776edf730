/*
 * Background reader that pulls thread-list lines from reader, wraps each complete line in a
 * ThreadItem and appends it to the adapter's allItems, where it waits unparsed until the adapter
 * reaches it. Lines containing an NG word get the marked flag. It posts a progress
 * ThreadListRefreshTask to the activity's UI thread after batches of lines, keeps polling the
 * reader every 500 ms while running is set, and on ending or on an IOException closes both streams
 * and posts a final task with code 1.
 */
package app.threadlist;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.ThreadDatabase;
import app.markup.MarkupClickListener;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadLoader extends Thread {
    public String url;
    public FileInputStream inputStream;
    public BufferedReader reader;
    public long totalBytes;
    public long contentLength;
    public CopyOnWriteArrayList ngWords;
    public MarkupClickListener progressHolder;
    public ThreadListAdapter adapter;
    public ThreadDatabase dbHelper;
    public boolean running;
    /**
     * Text of a line that did not end with ")", held until the rest of the record arrives.
     */
    public String partialLine;
    /**
     * Counts characters of each line without its line terminator, used as the progress measure.
     */
    public long bytesRead;
    public Integer pageCount;
    public Integer sizeKey;
    public Integer maxSize;
    public Integer readCount;


    @Override
    public final void run() {
        // The field is sampled once per pass, so after running is cleared one more pass drains
        // whatever the reader still holds before the loop stops.
        boolean running = this.running;
        int lineBatch = 0;
        int minBatchSize = 5;
        int index = 0;
        try {
            // read at least once, then keep polling while running
            do {
                running = this.running;
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    int length = line.length();
                    bytesRead += length;
                    if (length > 0) {
                        // Only a line ending in ")" completes a record; "123.dat<>Ti" followed by
                        // "tle (5)" is joined into "123.dat<>Title (5)".
                        if (line.substring(length - 1).equals(")")) {
                            if (partialLine != null) {
                                line = partialLine + line;
                                partialLine = null;
                            }
                            ++lineBatch;
                            ThreadItem threadItem = new ThreadItem();
                            threadItem.rawLine = line;
                            threadItem.index = index;
                            ++index;
                            adapter.allItems.add(threadItem);
                            int i = 0;
                            CopyOnWriteArrayList ngWords = this.ngWords;
                            // Matching is a plain substring test on the whole raw line, so case
                            // matters and the id or count can match too.
                            for (int size = ngWords.size(); i < size; ++i) {
                                int n = line
                                        .indexOf((String)ngWords.get(i));
                                if (n >= 0) {
                                    threadItem.marked = true;
                                    break;
                                }
                            }
                            // The first progress update comes after more than 5 lines, later ones
                            // after more than 200.
                            if (lineBatch > minBatchSize) {
                                if (progressHolder != null &&
                                        contentLength > 0 && this.totalBytes > 0) {
                                    long bytesReadLocal = bytesRead;
                                    if (bytesReadLocal > totalBytes) {
                                        bytesRead = totalBytes;
                                    }
                                    // Progress is out of 10000: with contentLength and totalBytes
                                    // both 20000 and 5000 characters read, 10000*20000/20000 =
                                    // 10000, then 5000*10000/20000 = 2500.
                                    int progressValue = (int)(bytesRead * (10000 * totalBytes / this.contentLength) / totalBytes);
                                    ThreadListActivity threadListActivity = (ThreadListActivity)progressHolder.target;
                                    threadListActivity.spareInt1 = progressValue;
                                    threadListActivity.runOnUiThread(new ThreadListRefreshTask(progressHolder, 0));
                                }
                                lineBatch = 0;
                                minBatchSize = 200;
                            }
                        } else if (partialLine == null) {
                            partialLine = line;
                        } else {
                            String partialLine = this.partialLine;
                            this.partialLine = partialLine + line;
                        }
                    }
                }
                if (running) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {}
                }
            } while (running);
            try {
                reader.close();
                reader = null;
            } catch (IOException ignored) {}
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException ignored) {}
            // Code 1 is posted on both the normal and the failure path, so the activity is told
            // the load has ended either way.
            MarkupClickListener progressHolder = this.progressHolder;
            if (progressHolder != null) {
                    ((ThreadListActivity)progressHolder.target).runOnUiThread(new ThreadListRefreshTask(progressHolder, 1));
            }
            return;
        } catch (IOException ex2) {
            try {
                reader.close();
                reader = null;
            } catch (IOException ignored) {}
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException ignored) {}
            this.sizeKey.getClass();
            // the load ends here too, so the list is finished and unlocked
            if (progressHolder != null) {
                ((ThreadListActivity)progressHolder.target).runOnUiThread(new ThreadListRefreshTask(progressHolder, 1));
            }
        }
    }
}
