/*
 * Reads a search-result HTML file line by line on its own thread and appends one
 * Find2chAdapterItem to the adapter for each hit. initialize must succeed before start, since run
 * reads through the reader it opens. While the retry flag is set, run takes only complete lines
 * and, on reaching the end, waits 500 ms and reads from the same reader again. After
 * setNeedToRetry(false) it makes a last pass that also takes an unterminated final line, then
 * closes the file and calls onFinish. Progress is reported from the characters processed, set
 * against the sizes given by setHTTPDownloadProgress.
 */
package ms.salt.en2ch2.find2ch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class Find2chFileReaderThread extends Thread {
    public OnUpdateProgressListener mOnProgressListener;

    /**
     * Result codes from initialize and for onFinish: success is 0, failures are negative.
     */
    public Integer ERROR_NO_ERROR = 0;
    public Integer ERROR_IO_EXCEPTION = -1;
    public Integer ERROR_SOURCE_FILE_NOT_FOUND = -2;
    public Integer ERROR_READ_FILE = -3;
    public Integer ERROR_UNSUPPORTED_ENCODING = -4;
    public Integer ERROR_UNKNOWN = -99;

    private String mstrFullPathNameSource;
    private Find2chAdapter mThreadListAdapter;
    private FileInputStream minputStreamView;
    private BufferedReader mbufferReaderView;
    /**
     * Read once at the top of each pass of run; true keeps run following the file.
     */
    private boolean mbNeedToRetry = true;
    /**
     * Holds the characters read after the last '\n'; it survives between readWholeLine calls and
     * passes, so a line cut off at the current end of the data is completed later.
     */
    private final StringBuilder msbPartialLine = new StringBuilder();
    /**
     * mlFinishSize and mlProgress are the total and downloaded sizes from setHTTPDownloadProgress.
     */
    private long mlFinishSize;
    private long mlProgress;
    /**
     * Stays 0 unless run catches an IOException.
     */
    private int mnResult;
    /**
     * Counts characters of line text read, without line terminators.
     */
    private long mlProcessed;

    public Find2chFileReaderThread(String fileNameSource, Find2chAdapter threadListAdapter) {
        super();

        mstrFullPathNameSource = fileNameSource;
        mThreadListAdapter = threadListAdapter;
        mlProcessed = 0;
    }

    /**
     * Closes the reader and then the stream, ignoring close failures, and reports mnResult to the
     * listener.
     */
    public void doFinally() {
        try {
            mbufferReaderView.close();
            mbufferReaderView = null;
        } catch (IOException e) {
            // do nothing
        }
        try {
            minputStreamView.close();
            minputStreamView = null;
        } catch (IOException e) {
            // do nothing
        }

        if (mOnProgressListener != null) {
            mOnProgressListener.onFinish(mnResult);
        }
    }

    public interface OnUpdateProgressListener {
        public void onUpdateProgress(int value);

        public void onFinish(int result);
    }

    /**
     * On a missing file or unsupported encoding, returns the matching code and leaves both fields
     * null, closing the stream if it was opened; a failed close replaces the code with
     * ERROR_IO_EXCEPTION.
     */
    public int initialize() {
        int nResult = ERROR_NO_ERROR;

        File fileSource = new File(mstrFullPathNameSource);

        minputStreamView = null;
        try {
            minputStreamView = new FileInputStream(fileSource);
        } catch (FileNotFoundException e) {
            nResult = ERROR_SOURCE_FILE_NOT_FOUND;
        }

        mbufferReaderView = null;
        if (minputStreamView != null) {
            try {
                mbufferReaderView = new BufferedReader(new InputStreamReader(minputStreamView, "UTF-8"), 65536);
            } catch (UnsupportedEncodingException e) {
                nResult = ERROR_UNSUPPORTED_ENCODING;
            }
        }

        if (mbufferReaderView == null) {
            try {
                if (minputStreamView != null) {
                    minputStreamView.close();
                }
            } catch (IOException e) {
                nResult = ERROR_IO_EXCEPTION;
            }
            minputStreamView = null;
        }
        return nResult;
    }

    @Override
    public void run() {
        try {
            String lineRead;
            // Set once the line containing <div class="box" is seen; it persists across passes, so
            // the header is skipped only once.
            boolean divBox = false;

            int linescanned = 0;
            // The first progress report comes after 6 non-empty lines and later ones after every
            // 201.
            int linebound = 5;

            boolean bMustRun = true;
            // bMustRun forces a first pass even when retry is off.
            boolean bNeedToRetry = mbNeedToRetry;

            String threadURL = "";
            String threadTitle = "";

            while (bNeedToRetry || (bMustRun)) {
                bMustRun = false;
                bNeedToRetry = mbNeedToRetry; // 評価途中で状態が変わって評価がおかしくなる問題を回避。

                // readWholeLine(false) is used while retrying, so a half-written line is held back
                // instead of parsed.
                if (!divBox) while (null != (lineRead = readWholeLine(!bNeedToRetry))) {
                    int length = lineRead.length();
                    mlProcessed += length;
                    if (length > 0) {
                        if (lineRead.indexOf("<div class=\"box\"") >= 0) {
                            divBox = true;
                            break;
                        }
                    }
                }

                while (null != (lineRead = readWholeLine(!bNeedToRetry))) {
                    int length = lineRead.length();
                    mlProcessed += length;
                    if (length > 0) {

                        // Takes the link target after <p><b><a href=" (15 characters) up to the
                        // next quote; mark_url is left at that quote, or -1 when the line has no
                        // link. indexOf with -1 searches from 0.
                        int mark_url = -1;
                        { //ターゲット :: <p><b><a href="
                            int mark_next = 15;
                            int start = lineRead.indexOf("<p><b><a href=\"", mark_url);
                            if (start >= 0) {
                                int end = lineRead.indexOf("\"", start + mark_next);
                                if (end >= 0) {
                                    threadURL = lineRead.substring(start + mark_next, end);
                                    mark_url = end;
                                } else {
                                    mark_url = -1;
                                }
                            } else {
                                mark_url = -1;
                            }
                        }
                        // The title is the text after the next "> up to the following '<'.
                        if (mark_url >= 0) { //ターゲット :: ">
                            int mark_next = 2;
                            int end = lineRead.indexOf("\">", mark_url);
                            if (end >= 0) {
                                int start = end + mark_next;

                                end = lineRead.indexOf("<", start);
                                if (end >= 0) {
                                    threadTitle = lineRead.substring(start, end);
                                    mark_url = end + 1;
                                } else {
                                    mark_url = -1;
                                }
                            } else {
                                mark_url = -1;
                            }
                        }

                        // 検索語
                        { //ターゲット :: <p><a href="search?q=板：
                            // A board line completes a hit. The board name runs from just after
                            // the marker's last character up to '+', so ...板：news+... gives news.
                            // The item takes the URL and title last seen, which carry over from
                            // earlier lines and are not cleared after use.
                            String start_marker = "<p><a href=\"search?q=板：";
                            int mark_next = start_marker.length() - 1;
                            int start = lineRead.indexOf(start_marker);
                            if (start >= 0) {
                                start = start + mark_next;
                                if (start >= 0) {
                                    int end = lineRead.indexOf("+", start);
                                    if (end >= 0) {
                                        String boardTitle = lineRead.substring(start + 1, end);
                                        Find2chAdapter.Find2chAdapterItem chain = new Find2chAdapter.Find2chAdapterItem();
                                        chain.mstrDataRawURL = threadURL;
                                        chain.mstrDataRawThreadName = threadTitle;
                                        // An empty current count, so the adapter's current column
                                        // stays blank for these items.
                                        chain.mstrDataRawResNum = "";
                                        chain.mstrDataRawBoardName = boardTitle;
                                        mThreadListAdapter.malData.add(chain);
                                    }
                                }
                            }
                        }

                        linescanned++;
                        if (linescanned > linebound) {
                            linebound = 200;
                            if (mOnProgressListener != null) {
                                // After processed is capped at the downloaded size, the result is
                                // 10000 × downloaded ÷ total × processed ÷ downloaded, evaluated
                                // left to right in integer steps. Example: 5000 downloaded of
                                // 20000 with 2000 processed gives 50,000,000 ÷ 20000 = 2500, then
                                // 2500 × 2000 = 5,000,000, then ÷ 5000 = 1000.
                                if ((mlFinishSize > 0) && (mlProgress > 0)) {
                                    final long mlProgressMaxSkeleton = 10000;
                                    if (mlProcessed > mlProgress) {
                                        mlProcessed = mlProgress;
                                    }
                                    mOnProgressListener.onUpdateProgress((int) (mlProgressMaxSkeleton * mlProgress / mlFinishSize * mlProcessed / mlProgress));
                                }
                            }
                            linescanned = 0;
                        }
                    }
                }
                // Pauses only while retrying, before the next pass reads the same reader again; an
                // interrupt just ends the pause early.
                if (bNeedToRetry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Reached only when the loop ends normally; an IOException skips it.
            doFinally();
        } catch (IOException e) {
            mnResult = ERROR_IO_EXCEPTION;
        }
    }

    /**
     * Returns the next line ended by '\n', keeping an unterminated tail for the next call.
     * The tail is returned only when acceptPartial is true.
     */
    private String readWholeLine(boolean acceptPartial) throws IOException {
        int c;
        while ((c = mbufferReaderView.read()) >= 0) {
            if (c == '\n') {
                int n = msbPartialLine.length();
                // A '\r' just before '\n' is dropped, so CRLF lines come back without it.
                if (n > 0 && msbPartialLine.charAt(n - 1) == '\r') {
                    msbPartialLine.setLength(n - 1);
                }
                String line = msbPartialLine.toString();
                msbPartialLine.setLength(0);
                return line;
            }
            msbPartialLine.append((char) c);
        }
        if (acceptPartial && msbPartialLine.length() > 0) {
            String line = msbPartialLine.toString();
            msbPartialLine.setLength(0);
            return line;
        }
        return null;
    }

    /**
     * cur is the downloaded size and max the total; progress is reported only while both are
     * positive.
     */
    public void setHTTPDownloadProgress(long cur, long max) {
        mlProgress = cur;
        mlFinishSize = max;
    }

    /**
     * Clearing the flag makes run finish after one more pass, which also returns any unterminated
     * tail.
     */
    public void setNeedToRetry(boolean bNeedToRetry) {
        mbNeedToRetry = bNeedToRetry;
    }

    public void setOnProgressListener(OnUpdateProgressListener listener) {
        mOnProgressListener = listener;
    }

}
