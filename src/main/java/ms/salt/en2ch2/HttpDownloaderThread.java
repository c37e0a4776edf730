/*
 * Downloads one HTTP resource into a local file on a background thread, either appending after the
 * file's current length or overwriting it. download() waits on a per-path entry in Lock, opens the
 * output stream and calls start. The overridden callbacks then share that stream, the byte count
 * mlCurrent and the error code mnResult: doInBackground for the body, doInBackgroundError for an
 * HTTP error status, and onFinish last. For paths ending in "dat", only whole newline-terminated
 * lines holding at least four "<>" pairs are written, with partial lines carried across reads.
 * Other files are copied as received, and onFinish can record a line count in HistoryDatabase
 * before notifying the listener.
 */
package ms.salt.en2ch2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import ms.salt.en2ch2.database.HistoryDatabase;

public class HttpDownloaderThread
        extends AbsHttpAccessorThread
{
    // Member Variables
    private final Context mContext;
    /**
     * Kept only so doInBackgroundError can pass the same proxy to a DroppedCheckerThread.
     */
    private final ProxySetting mProxySettings;
    private String mstrFullPathName = null;
    private OnUpdateProgressListener mOnProgressListener;
    private FileOutputStream mFileOutputStream;
    /**
     * Bytes in the output file, starting at the resume offset set by download() and reset to 0
     * when the file is rewritten; it is reported as the listener's current progress.
     */
    private long mlCurrent = 0;
    /**
     * Negative codes from this class; onFinish reports this value instead of the base result
     * whenever it is below zero, and updateDatabase reads it too.
     */
    private int mnResult;
    /**
     * Cleared by download() and set only at the very end of onFinish, after the listener has been
     * called.
     */
    private boolean mbFinished;
    private final boolean mbUpdateDatabase;
    /**
     * Selects the line-checked write path in doInBackground and the Last-Modified requirement.
     */
    private boolean mbDatFile;

    // Constants
    //// Error code
    public static final Integer ERROR_NO_ERROR = 0;
    /**
     * These codes are negative so callers can tell them from ERROR_NO_ERROR and onFinish can tell
     * them from non-negative results.
     */
    public static final Integer ERROR_SETTING = -101;
    public static final Integer ERROR_MKDIRS = -102;
    public static final Integer ERROR_OPEN_FILE = -103;
    public static final Integer ERROR_IO_EXCEPTION = -104;
    public static final Integer ERROR_FILE_IS_LOCKED = -105;
    public static final Integer ERROR_ERROR_AS_DAT_FILE = -106;


    // Constructor
    public HttpDownloaderThread(Context context, String strURI, String strFullPathName, ProxySetting proxy, boolean bUpdateDatabase, int nHttpTimeOutMSec)
    {
        super(strURI, proxy);
        mContext = context;
        mstrFullPathName = strFullPathName;
        mProxySettings = proxy;
        mbUpdateDatabase = bUpdateDatabase;
        mnTimeOut = nHttpTimeOutMSec;
        // Compares the last three characters ignoring case, so "X.DAT" also counts; a null path or
        // one shorter than three characters throws here.
        if(strFullPathName.substring(strFullPathName.length() - 3).equalsIgnoreCase("dat")) {
            mbDatFile = true;
        }

        // 比較結果は使われない
        strURI.substring(7).equals(strFullPathName.substring(strFullPathName.indexOf("/logs/") + 6));
    }

    /**
     * A second call finds the stream already null and does nothing, so the path's lock is released
     * only once per opened stream.
     */
    private void closeFile()
    {
        if(mFileOutputStream != null) {
            try {
                mFileOutputStream.flush();
                mFileOutputStream.close();
                mFileOutputStream = null;
                Lock.unlockByFullPathName(mstrFullPathName);
            } catch(IOException e) {
                mnResult = ERROR_IO_EXCEPTION;
            }
        }
    }

    /**
     * Returns -1 when the file is missing or its first line has exactly six characters, 0 when it
     * is empty, and otherwise 1 plus the number of later lines ending in "<>". For example, a
     * first line followed by "a<>b<>" and "x" gives 2. An IOException keeps the count reached so
     * far.
     */
    private int countLine(String strFullPathName)
    {
        int nLine = -1;

        File file = new File(strFullPathName);
        if(file.exists() == false) {
            return nLine;
        }

        nLine = 0;
        BufferedReader br = null;
        try {
            final FileInputStream fis = new FileInputStream(file);
            final InputStreamReader isr = new InputStreamReader(fis);
            br = new BufferedReader(isr, 64 * 1024);       // 64KB
            final String strBuffer000 = br.readLine();
            if(strBuffer000 == null) {
                nLine = 0;
            } else if(strBuffer000.length() == 6) {
                nLine = -1;
            } else {
                nLine = 1;
                String strBuffer;
                while ((strBuffer = br.readLine()) != null) {
                    final int l = strBuffer.length();
                    // Lines of zero or one character cannot end in "<>" and would make charAt(l -
                    // 2) go out of range.
                    if(l < 2) {
                        continue;
                    }
                    if ((strBuffer.charAt(l - 2) == '<') && (strBuffer.charAt(l - 1) == '>')) {
                        nLine++;
                    }
                }
            }
        } catch (IOException e) {
            ;   // ignore
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return nLine;
    }

    private void updateDatabase()
    {
        if(mContext == null) {
            return;
        }

        HistoryDatabase db = new HistoryDatabase(mContext);

        int nStart3 = mstrURI.indexOf("://");
        int nEtc = mstrURI.indexOf("/dat/");
        String strBoard = "";
        if((nStart3 > 0) && (nEtc > 0)){
            strBoard = mstrURI.substring(nStart3 + 3, nEtc);
        }

        int nEtc2 = mstrURI.indexOf(".dat");
        String strFile = "";
        nEtc += 5;
        if((nEtc > 0) && (nEtc2 > 0)){
            strFile = mstrURI.substring(nEtc, nEtc2);
        }

        if(mnResult >= 0) {
            if (mnResult != 1) {
                // The newly downloaded count is the total minus the stored count; a file of 120
                // lines with 100 already stored records 20, and a -1 from countLine skips the
                // update.
                int nTotal = countLine(mstrFullPathName);
                if (nTotal != -1) {
                    int nDownloaded = db.getDownloaded(strBoard, strFile);
                    int nNewlDownloaded = nTotal - nDownloaded;
                    db.updateAutoDownlaoded(strBoard, strFile, nNewlDownloaded);
                }
            }
        } else {
            if(mnResult != 1) {
                // Only these three codes mark the entry as an error; any other negative result
                // leaves the database unchanged.
                if((mnResult == -6) || (mnResult == -7) || (mnResult == ERROR_ERROR_AS_DAT_FILE)) {
                    db.updateAutoDownlaodedError(strBoard, strFile);
                }
            }

        }

        db.close();
    }


    //*************************************************************************
    // Virtual Methods
    //*************************************************************************

    @Override
    public int doInBackground(InputStream is)
    {
        GZIPInputStream  gis = null;
        // A dat response without Last-Modified writes nothing; the stream stays open until
        // onFinish calls closeFile.
        if(mbDatFile == true) {
            if(hasLastModifiedInResponseHeader() == false) {
                return 0;
            }
        }
        if(mbGZIP == true) {
            try {
                // If wrapping fails, the download ends with ERROR_IO_EXCEPTION before any read.
                gis = new GZIPInputStream(is);
            } catch (IOException e) {
                e.printStackTrace();
                mnResult = ERROR_IO_EXCEPTION;
                closeFile();
                return 0;
            }
        }

        // buffer2 below has the same size and holds a line carried over from the previous read.
        final int nUnit = 64*1024;
        final byte[] buffer = new byte[nUnit];
        int nLen = 0;
        int nPos = 0;
        // True means the next step must read a new chunk; it is false once a chunk is already
        // sitting in buffer.
        boolean bResponseHeader = true;
        int nCountEOL = 0;
        if((mnStartOffset > 0) && (mnHttpStatusCode == 200)){
            // Rangeが有効で206(lpdateあり)が返ってこない時は新しく読み込む
            try {
                // For gzip, the bytes up to and including the first 0x0A are skipped before the
                // "<>" count starts.
                if(mbGZIP == false) {
                    nLen = is.read(buffer);
                } else {
                    nLen = gis.read(buffer);
                    while(nPos < nLen) {
                        if (buffer[nPos++] == 0x0A){
                            break;
                        }
                    }
                }
                bResponseHeader = false;
            } catch (IOException e) {
                // With nLen at 0 the scan below does nothing and the file is kept for appending.
                nLen = 0;
            }
            // Stops one byte early so buffer[i + 1] stays in range, and stops at the first '\n' or
            // the fourth pair.
            for(int i = nPos, last = (nLen - 1); i < last; i++){
                if(buffer[i] == '\n'){
                    break;
                }else if((buffer[i] == '<') && (buffer[i + 1] == '>')){
                    nCountEOL++;
                    if(nCountEOL >= 4){
                        break;
                    }
                }
            }
            // A first line such as "a<>b<>c<>d<>e" with four pairs is taken as a complete body, so
            // the file is reopened without append and mlCurrent restarts at 0. With fewer pairs
            // the chunk is appended after the existing content.
            if(nCountEOL >= 4){
                // すべて新しく読み込む
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                }
                final File file = new File(mstrFullPathName);
                try {
                    mFileOutputStream = new FileOutputStream(file, false);
                    mlCurrent = 0;
                } catch (FileNotFoundException e) {
                }
            }
        }
        try {
            int nCurrentLen = 0;
            int nCountBracket;
            boolean bEOL;
            byte b;


            if(bResponseHeader == true) {
                // GZIPの場合は最初の改行までを読み飛ばす
                // ============================================================================
                if(mbGZIP == true) {
                    nLen = gis.read(buffer);
                    // nPos is advanced past the LF before breaking; if the chunk has no LF, nPos
                    // ends at nLen and the whole chunk is skipped.
                    for(nPos = 0; nPos < nLen; nPos++) {
                        if (buffer[nPos] == 0x0A){
                            nPos++;
                            break;
                        }
                    }
                }else{
                    nLen = is.read(buffer);
                }
                bResponseHeader = false;
            }

            if(mbDatFile == true) {
                byte[] buffer2 = new byte[nUnit];
                boolean bError = false;
                while (true) {
                    // On the first pass the chunk read above is used; later passes read here, and
                    // -1 ends the download.
                    if (bResponseHeader == true) {
                        if (mbGZIP == true) {
                            nLen = gis.read(buffer);
                        } else {
                            nLen = is.read(buffer);
                        }

                        if (nLen == -1) {
                            break;
                        }
                    }
                    // The carried bytes are scanned first, and bEOL keeps its value into the new
                    // chunk so a '<' at the end of buffer2 pairs with a '>' at its start. A LF in
                    // the carried bytes stops the download.
                    if(nCurrentLen > 0) {
                        // 前回の残りと合わせて1行を探す
                        nCountBracket = 0;
                        bEOL = false;
                        for(int i=0, c=nCurrentLen; i<c; i++){
                            b = buffer2[i];
                            if((bEOL == true) && (b == '>')){
                                nCountBracket++;
                                bEOL = false;
                            } else if (b == '\n') {
                                bError = true;
                                break;
                            } else if (b == '<') {
                                bEOL = true;
                            } else {
                                bEOL = false;
                            }
                        }
                        if(bError == true) {
                            break;
                        }
                        boolean bLF = false;
                        int nLFPos = nPos;
                        for(; nLFPos < nLen; nLFPos++) {
                            b = buffer[nLFPos];
                            if((bEOL == true) && (b == '>')){
                                nCountBracket++;
                                bEOL = false;
                            } else if (b == '\n') {
                                bLF = true;
                                break;
                            } else if (b == '<') {
                                bEOL = true;
                            } else {
                                bEOL = false;
                            }
                        }
                        // Writes the carried bytes, then the new bytes through the LF, and goes on
                        // from after it with nothing carried.
                        if((bLF == true) && (nCountBracket >= 4)) {
                            mFileOutputStream.write(buffer2, 0, nCurrentLen);
                            mlCurrent += nCurrentLen;
                            nLFPos++;
                            mFileOutputStream.write(buffer, nPos, nLFPos - nPos);
                            mlCurrent += (nLFPos - nPos);
                            nPos = nLFPos;
                            nCurrentLen = 0;
                        } else if((nCurrentLen + nLen) < nUnit) {
                            System.arraycopy(buffer, 0, buffer2, nCurrentLen, nLen);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            nCurrentLen += nLen;
                            nLen = 0;
                        } else {
                            // Ends the download when the carried line would not fit in 64KB; those
                            // carried bytes are not written.
                            break;
                        }
                    }

                    // 行末の文字("<>"が4つ)がそろった行ごとに書き込む
                    while (nPos < nLen) {
                        nCountBracket = 0;
                        bEOL = false;
                        boolean bLF = false;
                        int nLFPos = nPos;
                        for (; nLFPos < nLen; nLFPos++) {
                            b = buffer[nLFPos];
                            if ((bEOL == true) && (b == '>')) {
                                nCountBracket++;
                                bEOL = false;
                            } else if (b == '\n') {
                                bLF = true;
                                break;
                            } else if (b == '<') {
                                bEOL = true;
                            } else {
                                bEOL = false;
                            }
                        }
                        // A LF with at least four pairs before it completes a line, which is
                        // written including the LF.
                        if ((bLF == true) && (nCountBracket >= 4)) {
                            mFileOutputStream.write(buffer2, 0, nCurrentLen);
                            mlCurrent += nCurrentLen;
                            nLFPos++;        // LFも書き込む
                            mFileOutputStream.write(buffer, nPos, nLFPos - nPos);
                            mlCurrent += (nLFPos - nPos);
                            nPos = nLFPos;
                            nCurrentLen = 0;
                            continue;
                        }
                        // A LF with fewer than four pairs stops the whole download; the lines
                        // already written stay in the file.
                        if (nLFPos != nLen) {
                            // 行末の文字が無い
                            bError = true;
                            break;
                        }
                        // 行の途中で切れたので次に持ち越す
                        nCurrentLen = nLen - nPos;
                        System.arraycopy(buffer, nPos, buffer2, 0, nCurrentLen);
                        nPos = nLen;
                    }
                    if(bError == true) {
                        break;
                    }

                    if(mOnProgressListener != null) {
                        mOnProgressListener.onUpdateProgress(mlCurrent, mlContentLength);
                    }
                    if (mbAbort == true){
                        // 取りやめ
                        break;
                    }
                    // Forces a fresh read at the top of the loop.
                    nLen = 0;
                    nPos = 0;
                    bResponseHeader = true;

                }
            } else {
                while (true) {
                    if (bResponseHeader == true) {
                        if (mbGZIP == true) {
                            nLen = gis.read(buffer);
                            bResponseHeader = false;
                        } else {
                            nLen = is.read(buffer);
                            bResponseHeader = false;
                        }

                    }
                    if (nLen == -1) {
                        break;
                    }
                    // On the first chunk nPos may point past a skipped gzip header line; later
                    // chunks are written from 0.
                    mFileOutputStream.write(buffer, nPos, nLen - nPos);
                    mlCurrent += (nLen - nPos);
                    if (mOnProgressListener != null) {
                        mOnProgressListener.onUpdateProgress(mlCurrent, mlContentLength);
                    }
                    if (mbAbort == true) {
                        // 取りやめ
                        break;
                    }
                    nLen = 0;
                    nPos = 0;
                    bResponseHeader = true;
                }
            }
        } catch (IOException e) {
            mnResult = ERROR_IO_EXCEPTION;
        }
        // Closing first releases the lock and lets file.length() see all flushed bytes.
        closeFile();

        File file = new File(mstrFullPathName);
        if(file.exists() == true) {
            // An empty file, dat or not, is deleted and reported as ERROR_ERROR_AS_DAT_FILE, for
            // example when the first line already failed the "<>" check.
            if (file.length() == 0) {
                file.delete();
                mnResult = ERROR_ERROR_AS_DAT_FILE;
            }
        }

        // Every path returns 0; the outcome is carried by mnResult.
        return 0;
    }

    @Override
    public int doInBackgroundError(int nHttpStatusCode)
    {
        // The 416 handling, including the DroppedCheckerThread start with kind 2, happens only
        // when a listener is set. With no known length, the resume offset is reported as the
        // maximum.
        if(mOnProgressListener != null) {
            if(nHttpStatusCode == 416) {
                if(mlContentLength == 0){
                    mlContentLength = mnStartOffset;
                }

                if(mbUpdateDatabase) {
                    DroppedCheckerThread th = new DroppedCheckerThread(mContext, mstrURI, mstrFullPathName, mProxySettings);
                    th.start(2);
                }
            }
            mOnProgressListener.onUpdateProgress(mlCurrent, mlContentLength);
        }
        // Runs with or without a listener so the stream is closed and the path unlocked.
        closeFile();

        return 0;
    }

    @Override
    public int onFinish(int nResult)
    {
        // Usually a no-op after doInBackground, but it releases the stream and lock if no body was
        // processed.
        closeFile();

        if(mbUpdateDatabase) {
            updateDatabase();
        }

        // 正常終了ならばリスナを呼び出す
        if(mbAbort == false) {
            if(mOnProgressListener != null) {
                try {
                    // A negative code from this class takes priority over the base result; a
                    // NullPointerException thrown inside the listener is swallowed.
                    if (mnResult < 0) {
                        mOnProgressListener.onFinish(mnResult);
                    } else {
                        mOnProgressListener.onFinish(nResult);
                    }
                } catch(NullPointerException npe) {
                    ;   // ignore
                }
            }
        }

        mbFinished = true;

        return 0;
    }

    // このメソッドがエラー時に返す値はこのクラスでのエラーを示していて
    // 他のエラーとの区別は0(正常)とそれ以外という点だけ
    public int download(boolean bOverWrite, int nThreadKind)
    {
        // The lock wait below sleeps at most nine times: nRetry goes 10 to 1 with a one-second
        // sleep after each check, and reaching 0 gives up with ERROR_FILE_IS_LOCKED.
        mbFinished = false;

        // 未設定？
        if((mstrURI == null) || (mstrFullPathName == null)){
            return ERROR_SETTING;
        }

        File file = new File(mstrFullPathName);
        // 無くても正常終了
        try {
            // mkdirs returning false is not an error; a path with no parent makes getParentFile()
            // null, and the exception is returned as ERROR_MKDIRS.
            file.getParentFile().mkdirs();
        } catch(Exception e){
            return ERROR_MKDIRS;
        }

        int nRetry = 10;
        boolean isLocked = Lock.isLockedByFullPathName(mstrFullPathName);
        while(isLocked) {
            nRetry -= 1;
            if(nRetry <= 0) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isLocked = Lock.isLockedByFullPathName(mstrFullPathName);
        }

        if(isLocked) {
            return ERROR_FILE_IS_LOCKED;
        }

        if(bOverWrite == true) {
            file.delete();
        }

        // Appending to an existing 1500-byte file sets both the resume offset and mlCurrent to
        // 1500; overwrite deletes the file and starts at 0.
        mlCurrent = mnStartOffset = (int)(bOverWrite == true ? 0 : file.length());
        try{
            Lock.lockByFullPathName(mstrFullPathName);
            mFileOutputStream = new FileOutputStream(file, bOverWrite == true ? false : true);
        } catch(FileNotFoundException e) {
            // Releases the entry just added so a failed open does not leave the path locked for
            // later downloads.
            Lock.unlockByFullPathName(mstrFullPathName);
            return ERROR_OPEN_FILE;
        }


        // The lock stays held from here until closeFile runs on the background thread.
        start(nThreadKind);
        return ERROR_NO_ERROR;
    }

    public void setOnProgressListener(OnUpdateProgressListener listener)
    {
        mOnProgressListener = listener;
    }

    public String getFullPathName()
    {
        return mstrFullPathName;
    }

    public boolean isFinished()
    {
        return mbFinished;
    }

    /**
     * onFinish receives either a negative code from this class or the base result;
     * onUpdateProgress receives bytes written and the content length, or the resume offset after a
     * 416 with unknown length.
     */
    public interface OnUpdateProgressListener
    {

        public void onFinish(int nResult);
        public void onUpdateProgress(long lCurrent, long lMax);
    }

}
