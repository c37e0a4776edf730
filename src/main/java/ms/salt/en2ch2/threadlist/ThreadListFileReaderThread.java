/*
 * Reads a Shift_JIS text file line by line on its own thread and appends each completed entry to
 * the adapter's malDataBack list. An entry is marked as a shortcut when it contains any string
 * loaded from the history database. initialize() must succeed before start(), because it opens the
 * reader and loads the shortcut strings that run() uses. run() joins lines not ending in ")" onto
 * the next line that does, reports progress scaled by the values given to setHTTPDownloadProgress,
 * and finishes through doFinally, which closes the streams and passes mnResult to the listener.
 */
package ms.salt.en2ch2.threadlist;

import android.database.Cursor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.database.HistoryDatabase;

public class ThreadListFileReaderThread extends Thread {
    private String mstrFullPathNameSource;
    private ThreadListAdapter mThreadListAdapter;
    private FileInputStream minputStreamView;
    private BufferedReader mbufferReaderView;
    /**
     * Running count of characters read, with line breaks excluded and empty and memo lines
     * included. run() clamps it to mlProgress before each report.
     */
    private long mlProcessed;
    /**
     * Text of memo lines waiting to be prepended to the next ")" line. It survives across retry
     * passes, so an entry split over two passes is still joined.
     */
    private String strLinePrevViewFile;
    /**
     * mlFinishSize and mlProgress are set from another thread through setHTTPDownloadProgress.
     * Progress is reported only while both are positive.
     */
    private long mlFinishSize;
    private long mlProgress;
    /**
     * Passed to onFinish. It stays 0, the same value as ERROR_NO_ERROR, unless run() catches an
     * IOException.
     */
    private int mnResult;
    private HistoryDatabase mHistoryDatabase;

    /**
     * These are instance Integer fields, not static constants. initialize() returns one of them,
     * unboxed to int.
     */
    public Integer ERROR_NO_ERROR = 0;
    public Integer ERROR_IO_EXCEPTION = -1;
    public Integer ERROR_SOURCE_FILE_NOT_FOUND = -2;
    public Integer ERROR_READ_FILE = -3;
    public Integer ERROR_UNSUPPORTED_ENCODING = -4;
    public Integer ERROR_UNKNOWN = -99;

    /**
     * Starts as true, so run() keeps polling at end of stream until setNeedToRetry(false) is
     * called.
     */
    private boolean mbNeedToRetry = true;
    public OnUpdateProgressListener mOnProgressListener;
    /**
     * Filled by initialize() on the calling thread and read by addToAdapter on the reader thread.
     */
    private List<String> malShortcuts = new CopyOnWriteArrayList<String>();

    public ThreadListFileReaderThread(
            String mstrFullPathNameSource,
            ThreadListAdapter mThreadListAdapter,
            HistoryDatabase hd,
            String mstrFontNameToUse) {
        this.strLinePrevViewFile = null;
        this.mstrFullPathNameSource = mstrFullPathNameSource;
        this.mThreadListAdapter = mThreadListAdapter;
        this.mlProcessed = 0;
        this.mHistoryDatabase = hd;
    }

    /**
     * The item is added to the list before its shortcut flag is set. Because the list holds the
     * same object, the flag is still visible through it. For example, with shortcuts ["abc"] the
     * line "xabcx (1)" is marked; the loop stops at the first match.
     */
    private void addToAdapter(String strTemp, int lnserverOrder) {
        ThreadListAdapter.ThreadListAdapterItem item =
                new ThreadListAdapter.ThreadListAdapterItem();
        item.mstrDataRaw = strTemp;
        item.mnServerOrder = lnserverOrder;
        this.mThreadListAdapter.malDataBack.add(item);
        int lnCount = malShortcuts.size();
        for (int i = 0; i < lnCount; i++) {
            if (strTemp.indexOf(malShortcuts.get(i)) >= 0) {
                item.mbShortcut = true;
                break;
            }
        }
    }

    /**
     * Each close swallows its own IOException. If a close throws, that field is left non-null. The
     * listener is still told the result.
     */
    public void doFinally() {
        try {
            this.mbufferReaderView.close();
            this.mbufferReaderView = null;
        } catch (IOException e) {
        }
        try {
            this.minputStreamView.close();
            this.minputStreamView = null;
        } catch (IOException e) {
        }
        if (this.mOnProgressListener != null) {
            this.mOnProgressListener.onFinish(this.mnResult);
        }
    }

    /**
     * Failures overwrite one another, so the last failure wins. An unsupported-encoding result
     * becomes ERROR_IO_EXCEPTION if closing the stream then fails. Shortcuts are loaded whatever
     * the file result is.
     */
    public int initialize() {
        int lnResult = ERROR_NO_ERROR;
        File file = new File(this.mstrFullPathNameSource);
        this.minputStreamView = null;
        try {
            this.minputStreamView = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            lnResult = ERROR_SOURCE_FILE_NOT_FOUND;
        }
        this.mbufferReaderView = null;
        if (this.minputStreamView != null) {
            try {
                // Decodes as Shift_JIS with a 64 KiB character buffer.
                this.mbufferReaderView = new BufferedReader(new InputStreamReader(
                        this.minputStreamView, "Shift_JIS"), 65536);
            } catch (UnsupportedEncodingException e) {
                lnResult = ERROR_UNSUPPORTED_ENCODING;
            }
        }
        // If no reader could be made, the stream is closed and nulled here, so the two fields are
        // either both set or both null.
        if (this.mbufferReaderView == null) {
            try {
                if (this.minputStreamView != null) {
                    this.minputStreamView.close();
                }
            } catch (IOException e) {
                lnResult = ERROR_IO_EXCEPTION;
            }
            this.minputStreamView = null;
        }

        // getting shortcuts
        Cursor cur = this.mHistoryDatabase.getCursorAllItemFromShortcuts();
        if (cur != null) {
            int lnCount = cur.getCount();
            if (lnCount > 0) {
                cur.moveToFirst();
                for (int icl = 0; icl < lnCount; icl++) {
                    // Only rows whose column 9 is 0 supply a shortcut, taken from column 2.
                    int lnMode = cur.getInt(9);
                    if (lnMode == 0) {
                        malShortcuts.add(cur.getString(2));
                    }
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        // Called even when the cursor is null.
        this.mHistoryDatabase.closeGetShortcut();
        return lnResult;
    }

    public void run() {
        // lbRepeat is re-read at the start of every pass. If the flag is cleared during a pass,
        // one more full pass still runs before the loop exits, so lines present when the flag was
        // cleared are read.
        boolean lbRepeat = this.mbNeedToRetry;
        String strLineView;
        int lnLineCodeLenView;
        int serverOrder = 0;
        // The first progress report comes at the 6th entry (lnLineCount > 5). After that, lnCount
        // becomes 200, so reports come every 201 entries.
        int lnCount = 5;
        int lnLineCount = 0;
        try {
            do {
                lbRepeat = this.mbNeedToRetry;
                while ((strLineView = this.mbufferReaderView.readLine()) != null) {
                    lnLineCodeLenView = strLineView.length();
                    this.mlProcessed += lnLineCodeLenView;
                    if (lnLineCodeLenView > 0) {
                        // A line ending in ")" closes an entry, and any pending memo text is
                        // prepended with no separator. For example, "abc" followed by "def (12)"
                        // yields "abcdef (12)".
                        if (strLineView.substring(lnLineCodeLenView - 1).equals(")")) {
                            // this is ID line;
                            if (this.strLinePrevViewFile != null) {
                                strLineView = this.strLinePrevViewFile + strLineView;
                                this.strLinePrevViewFile = null;
                            }
                            this.addToAdapter(strLineView, serverOrder);
                            serverOrder++;
                            lnLineCount++;
                        } else {
                            // this is memo line;
                            if (this.strLinePrevViewFile == null) {
                                this.strLinePrevViewFile = strLineView;
                            } else {
                                this.strLinePrevViewFile += strLineView;
                            }
                            // Skips the progress check, so memo lines never trigger a report.
                            continue;
                        }

                        if (lnLineCount > lnCount) {
                            lnCount = 200;
                            lnLineCount = 0;
                            if (this.mOnProgressListener != null && this.mlFinishSize > 0
                                    && this.mlProgress > 0) {
                                // Clamping keeps the reported value at or below llTemp.
                                if (this.mlProcessed > this.mlProgress) {
                                    this.mlProcessed = this.mlProgress;
                                }
                                // llTemp is the download fraction on a 0–10000 scale. With
                                // mlProgress 5000 and mlFinishSize 10000, llTemp is 5000. With
                                // mlProcessed 2500, lnTemp = 2500*5000/5000 = 2500.
                                long llTemp = 10000L * this.mlProgress / this.mlFinishSize;
                                int lnTemp = (int)(this.mlProcessed * llTemp / this.mlProgress);
                                this.mOnProgressListener.onUpdateProgress(lnTemp);
                            }
                        }
                    }
                }

                // Waits 500 ms only between repeating passes. An interruption just shortens the
                // wait.
                if (lbRepeat) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            } while (lbRepeat);
            this.doFinally();
        } catch (IOException e) {
            this.mnResult = ERROR_IO_EXCEPTION;
            this.doFinally();
        }
    }

    /**
     * Values can arrive from another thread at any time. Reporting stays off until both are
     * positive.
     */
    public void setHTTPDownloadProgress(
            long llProgress,
            long llSize) {
        this.mlProgress = llProgress;
        this.mlFinishSize = llSize;
    }

    public void setNeedToRetry(boolean bNeedToRetry) {
        this.mbNeedToRetry = bNeedToRetry;
    }

    public void setOnProgressListener(OnUpdateProgressListener listener) {
        this.mOnProgressListener = listener;
    }

    /**
     * Both callbacks run on the reader thread. onUpdateProgress receives a value on the 0–10000
     * scale while progress does not exceed size.
     */
    public interface OnUpdateProgressListener {
        void onUpdateProgress(int nProgress);

        void onFinish(int nResult);
    }
}
