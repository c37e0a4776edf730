/*
 * Runs one HTTP GET on its own worker thread and hands the outcome to subclass hooks. A caller
 * builds an instance with a URI and proxy settings, sets fields such as the referer, start offset
 * and timeout, then calls start(int). ThreadMain.run builds the request from those fields and
 * sends it. It records the length, status and Last-Modified presence, then calls doInBackground
 * with the body on a 2xx status or doInBackgroundError otherwise. It always ends with
 * onFinish(mnResult). Callers can wait with join() and read getResult() and getResultString()
 * afterwards.
 */
package ms.salt.en2ch2;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;

/**
 * HTTPアクセスを行うクラス
 * @see AbsHttpAccessorThread#setOnProgressListener(AbsHttpAccessorThread.OnProgressListener)
 */
public abstract class AbsHttpAccessorThread {
    /**
     * Result codes kept in mnResult and passed to onFinish: 0 and 1 mean no failure, negative
     * values name the kind of failure.
     */
    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_NO_ERROR_NO_DATA = 1;
    public static final int ERROR_CLIENT_PROTOCOL_EXCEPTION = -2;
    public static final int ERROR_IO_EXCEPTION = -3;
    public static final int ERROR_SERVER_ERROR = -5;
    public static final int ERROR_SERVER_ERROR_302 = -6;
    public static final int ERROR_SERVER_ERROR_404 = -7;
    public static final int ERROR_NULL_POINTER_EXCEPTION = -8;
    public static final int ERROR_200_BUT_NO_2CH_DATA = -9;

    /**
     * Static, so each constructor call overwrites it for every instance, and run uses whichever
     * proxy was set last.
     */
    private static org.apache.http.HttpHost mHttpHostProxy;

    public interface OnProgressListener {
        /**
         * 進捗を報告するコールバック
         * @param nProgress 進捗
         */
        void onUpdateProgress(int nProgress);

        /**
         * 終了を報告するコールバック
         * @param nResult 結果
         */
        void onFinish(int nResult);
    }

    public OnProgressListener mOnProgressListener;

    /**
     * メインスレッド
     * @see Thread
     * @see AbsHttpAccessorThread#start(int)
     */
    private ThreadMain mThreadMain;

    /**
     * Set from the Content-Length header when one is present; an unparsable value stores 0, and a
     * missing header leaves the previous value.
     */
    public long mlContentLength;
    public int mnTimeOut;
    public int mnHttpStatusCode;
    /**
     * When above 0, run asks for the body from this byte onwards through a Range header.
     */
    public int mnStartOffset;
    private int mnResult = 0;
    private String mstrResult;
    private boolean mbHasLastModified;
    /**
     * Volatile so a write from another thread is seen by the worker; run in this class never reads
     * it.
     */
    public volatile boolean mbAbort = false;
    private String mstrReferer;
    public boolean mbGZIP;
    public final String mstrURI;

    /**
     * コンストラクタ
     * @param strURI URI
     */
    public AbsHttpAccessorThread(String strURI, ProxySetting proxySetting) {
        mstrURI = strURI;

        // A disabled proxy clears the shared host to null, so run then connects directly.
        if (proxySetting.isProxyEnabled()) {
            mHttpHostProxy = new HttpHost(proxySetting.getProxyName(), proxySetting.getProxyPort());
        }
        else {
            mHttpHostProxy = null;
        }
    }

    /**
     * 初期化メソッド
     * @return 常に0
     */
    public final int initialize() {
        return 0;
    }

    /**
     * 実際のHTTPアクセス<br>
     * 実際に通信を行う
     * @param cis HttpEntityから得たInputStream
     */
    public abstract int doInBackground(InputStream cis);

    /**
     * HTTPエラー発生時の処理<br>
     * エラーの種類によって処理を分ける
     * @param nHttpStatuscode ステータスコード
     */
    public abstract int doInBackgroundError(int nHttpStatuscode);

    /**
     * 終了後の処理
     * @param nResult 結果
     */
    public abstract int onFinish(int nResult);

    /**
     * 終了要求<br>
     * スレッドのjoinの前にスレッドを止めるよう要求する
     * @see AbsHttpAccessorThread#join()
     */
    public final void abort() {
        // Only sets the flag; it does not interrupt the worker or close the connection.
        mbAbort = true;
    }

    /**
     * スレッドのjoin<br>
     * スレッドが終了するまで待機する
     */
    public final void join() {
        // Returns at once if start was never called. An interrupt ends the wait early without
        // being reported, so the worker may still be running.
        try {
            if (mThreadMain != null) {
                mThreadMain.join();
            }
        }
        catch (java.lang.InterruptedException e) {
        }
    }

    /**
     * 結果取得<br>
     * 結果を返す
     * @return 結果
     */
    public final int getResult() {
        // Written on the worker thread; read it after join() returns, so the final value is
        // visible.
        return mnResult;
    }

    /**
     * 結果文字列取得<br>
     * 結果文字列を返す
     * @return 結果文字列
     */
    public final String getResultString() {
        return mstrResult;
    }

    /**
     * スタート<br>
     * 2chにアクセスする
     * @param nThreadPriority スレッド優先度
     * @return 常に0
     * @see Thread#setPriority(int)
     * @see AbsHttpAccessorThread#setReferer(String)
     * @see Thread#MAX_PRIORITY
     * @see Thread#MIN_PRIORITY
     * @see Thread#NORM_PRIORITY
     */
    public int start(int nThreadPriority) {
        // run reads the referer, offset and timeout fields only when the thread runs, so set them
        // before this call. A second call replaces mThreadMain, and join() then waits only on the
        // newest thread.
        mThreadMain = new ThreadMain();
        mThreadMain.setPriority(nThreadPriority);
        mThreadMain.start();

        return 0;
    }

    /**
     * プログレスリスナーをセットするメソッド
     * @param onProgressListener OnProgressListener
     * @see OnProgressListener
     */
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        mOnProgressListener = onProgressListener;
    }

    /**
     * リファラーセット<br>
     * リファラー文字列をセット
     * @param strReferer リファラー文字列(nullの時はリファラーなし)
     * @see AbsHttpAccessorThread#start(int)
     */
    public final void setReferer(String strReferer) {
        mstrReferer = strReferer;
    }

    /**
     * Last-Modifiedの有無<br>
     * レスポンスヘッダにLast-Modifiedが含まれていたかを調査する
     * @return true Last-Modifiedが含まれている false Last-Modifiedが含まれていない
     */
    public boolean hasLastModifiedInResponseHeader() {
        return mbHasLastModified;
    }

    public final class ThreadMain extends Thread {
        /**
         * Private, so instances come only from start(int).
         */
        private ThreadMain() {
        }

        public void run() {
            // A timeout of 0 means unset and becomes 20000 ms. That value is written back to the
            // field and used for both the connect and the socket read timeout.
            if (mnTimeOut == 0) {
                mnTimeOut = 20000;
            }

            final int TIMEOUT = mnTimeOut;
            final org.apache.http.params.HttpParams httpParams = new org.apache.http.params.BasicHttpParams();
            org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);

            final org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient(httpParams);

            if (mHttpHostProxy != null) {
                httpClient.getParams().setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, mHttpHostProxy);
            }

            org.apache.http.HttpResponse httpResponse = null;
            org.apache.http.client.methods.HttpGet httpGet = null;

            try {
                // HttpGet throws IllegalArgumentException for a malformed URI. httpGet then stays
                // null, no request is sent and the response block is skipped.
                httpGet = new org.apache.http.client.methods.HttpGet(mstrURI);
            }
            catch (java.lang.IllegalArgumentException e) {
                mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
            }
            
            if (httpGet != null) {
                httpGet.addHeader("User-Agent", CommonUtil.getUserAgent());

                // Gzip is requested, and mbGZIP set, only when a referer is set; otherwise
                // identity encoding asks for the raw body.
                if (mstrReferer != null) {
                    mbGZIP = true;
                    httpGet.addHeader("Accept-Encoding", "gzip");
                }
                else {
                    httpGet.addHeader("Accept-Encoding", "identity");
                }

                // For example, an offset of 1000 yields the header "Bytes=1000-", which asks for
                // everything from byte 1000 to the end.
                if (mnStartOffset > 0) {
                    final StringBuilder sbBytes = new StringBuilder();
                    sbBytes.append("Bytes=");
                    sbBytes.append(Integer.toString(mnStartOffset));
                    sbBytes.append("-");

                    httpGet.addHeader("Range", sbBytes.toString());
                }

                if (mstrReferer != null) {
                    httpGet.addHeader("Referer", mstrReferer);
                    httpGet.addHeader("Accept-Language", "ja");
                    httpGet.addHeader("Accept", "*/*");
                    httpGet.addHeader("Connection", "close");
                }
                
                try {
                    // On any exception httpResponse stays null, so only onFinish runs afterwards,
                    // with the code set here.
                    httpResponse = httpClient.execute(httpGet);
                }
                catch (org.apache.http.client.ClientProtocolException e) {
                    mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
                }
                catch (IOException e) {
                    mnResult = ERROR_IO_EXCEPTION;
                }
                catch (java.lang.NullPointerException e) {
                    // 特定のデータからNullPointerExceptionがおきる
                    mnResult = ERROR_NULL_POINTER_EXCEPTION;
                }
            }

            if (httpResponse != null) {
                org.apache.http.Header header = httpResponse.getFirstHeader("Content-Length");
                if (header != null) {
                    try {
                        // parseInt limits the length to int range. A larger value throws
                        // NumberFormatException and is stored as 0.
                        mlContentLength = Integer.parseInt(header.getValue());
                    }
                    catch (java.lang.NumberFormatException e) {
                        mlContentLength = 0;
                    }
                }

                final org.apache.http.StatusLine statusLine = httpResponse.getStatusLine();
                mstrResult = statusLine.toString();
                mnHttpStatusCode = statusLine.getStatusCode();

                if (httpResponse.getFirstHeader("Last-Modified") != null) {
                    mbHasLastModified = true;
                }
                else {
                    mbHasLastModified = false;
                }

                // 416 is checked before the general non-2xx branch because it is not a 2xx code.
                // With a start offset, it is reported as success with no new data.
                if (mnHttpStatusCode == 416) {
                    mnResult = ERROR_NO_ERROR_NO_DATA;
                    doInBackgroundError(mnHttpStatusCode);
                }
                else if (mnHttpStatusCode == 302) {
                    mnResult = ERROR_SERVER_ERROR_302;
                    doInBackgroundError(mnHttpStatusCode);
                }
                else if (mnHttpStatusCode == 404) {
                    mnResult = ERROR_SERVER_ERROR_404;
                    doInBackgroundError(mnHttpStatusCode);
                }
                else if ((mnHttpStatusCode / 100) != 2) {
                    mnResult = ERROR_SERVER_ERROR;
                    doInBackgroundError(mnHttpStatusCode);
                }
                else {
                    final org.apache.http.HttpEntity entity = httpResponse.getEntity();

                    try {
                        // The return value of doInBackground is not stored. On this path mnResult
                        // keeps its starting value unless getContent throws.
                        doInBackground(entity.getContent());
                    }
                    catch (java.lang.IllegalStateException e) {
                        mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
                    }
                    catch (IOException e) {
                        mnResult = ERROR_IO_EXCEPTION;
                    }
                }
            }

            // Reached on every path, including a rejected URI or a failed request, and runs on
            // this worker thread. An invalid URI sets mnResult to ERROR_CLIENT_PROTOCOL_EXCEPTION.
            httpClient.getConnectionManager().shutdown();
            onFinish(mnResult);
        }
    }
}
