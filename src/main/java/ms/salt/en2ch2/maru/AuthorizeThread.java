/*
 * Logs in to a remote HTTPS service on a background thread and keeps the session ID and user agent
 * that the reply carries. The single shared instance is set up by initialize with a proxy and
 * credentials. Then start launches a ThreadMain whose run posts the URL-encoded ID and password,
 * reads the Shift_JIS reply line by line and takes both values from one marked line. The outcome
 * is an integer code handed to the registered OnFinishListener on the worker thread, unless abort
 * was called. The proxy and credentials sit in static fields, while results live on the instance
 * and are read through the getters and the public status fields.
 */
package ms.salt.en2ch2.maru;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import ms.salt.en2ch2.CommonUtil;
import ms.salt.en2ch2.ProxySetting;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AuthorizeThread {

    ///// インターフェースの宣言 /////
    // 認証完了を通知するためのインターフェース
    public interface OnFinishListener {
        public void onFinish(int nErrorType);
    }

    ///// 定数の定義 /////
    // エラーコード
    public static final int ERROR_NO_ERROR = 0;
    /**
     * Zero and positive codes are outcomes without an error; negative codes name the stage that
     * failed. The code is passed to onFinish once the run ends.
     */
    public static final int ERROR_NO_ERROR_NO_DATA = 1;
    public static final int ERROR_MALFORMED_URL_EXCEPTION = -1;
    public static final int ERROR_CLIENT_PROTOCOL_EXCEPTION = -2;
    public static final int ERROR_IO_EXCEPTION = -3;
    public static final int ERROR_ILLEGAL_STATE_EXCEPTION = -4;
    public static final int ERROR_SERVER_ERROR = -5;
    public static final int ERROR_SERVER_ERROR_302 = -6;
    public static final int ERROR_SERVER_ERROR_404 = -7;

    ///// シングルトンパターンによるクラスのインスタンスの取得 /////
    private static AuthorizeThread instance = new AuthorizeThread();

    /**
     * The instance is created when the class loads, so every caller shares the same session data,
     * listener and abort flag.
     */
    public static AuthorizeThread getInstance() {
        // インスタンスを返す
        return instance;
    }

    ///// クラス変数の定義 /////
    private static MaruSetting mMaruSetting;

    ///// スレッド処理のための変数の定義 /////
    private static HttpHost mHttpHostProxy;

    ///// 認証データの取得のための変数の定義 /////
    private String mstrSessionID;
    /**
     * Both values are written only by run, when a reply line matches, and are cleared by
     * initialize when authentication is disabled.
     */
    private String mstrUserAgent;

    ///// 認証用スレッドのサーバーデータの変数の定義 /////
    public long mlContentLength;
    /**
     * This is the status code of the last reply received. A run whose request fails never reaches
     * it, so it keeps the value from an earlier run.
     */
    public int mnHttpStatusCode;

    ///// コンストラクタ /////
    private AuthorizeThread() {
    }

    ///// スレッドの状態を管理するための変数の定義 /////

    // 取得終了フラグ
    public volatile boolean mbAbort = false;
    // スレッドの実行結果
    private int mnResult = ERROR_NO_ERROR;

    // 認証スレッドを中断する
    public void abort() {
        // Read by the worker between reply lines. Once set, the listener is not called until
        // start clears it for the next run.
        mbAbort = true;
    }

    // 認証したセッションIDを取得する
    public String getSessionID() {
        // Returns null until a run has parsed a session line. It is also null after a 2xx reply
        // without such a line, or after initialize with a disabled setting. After a failed request
        // or a non-2xx reply it keeps the previous session.
        return mstrSessionID;
    }

    // 認証したユーザーエージェントを取得する
    public String getUserAgent() {
        // Follows the same null rules as getSessionID. The value is the part of the session line
        // between '=' and the first ':'.
        return mstrUserAgent;
    }

    // 認証スレッドを初期化する
    public void initialize(ProxySetting proxySetting, MaruSetting maruSetting) {
        // プロキシの設定が有効の場合は
        if (proxySetting.isProxyEnabled()) {
            // プロキシのホストを作成する
            mHttpHostProxy = new HttpHost(proxySetting.getProxyName(), proxySetting.getProxyPort());
        } else {
            // そうでない場合は
            // プロキシの設定を無効にする
            mHttpHostProxy = null;
        }

        // 認証動作の設定を保存する
        mMaruSetting = maruSetting;

        // 認証動作が無効の場合は
        if (!maruSetting.isMaruEnabled()) {
            // 認証データも無効にする
            mstrUserAgent = null;
            mstrSessionID = null;
        }
    }

    /**
     * Returns false before initialize has ever been called, because the setting is still null
     * then.
     */
    public boolean isEnabled() {
        return mMaruSetting != null && mMaruSetting.isMaruEnabled();
    }

    ///// 認証完了を通知するリスナー /////
    public OnFinishListener mOnFinishListener;

    // リスナーを登録する
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        // The callback is invoked from the worker thread, not from the thread that called start,
        // so listeners must hand UI work over themselves.
        mOnFinishListener = onFinishListener;
    }

    ///// スレッド処理の定義 /////

    // Webからデータを取得するスレッド
    public ThreadMain mThreadMain;

    // 認証を実行する
    public void start() {
        // Clearing the flag first keeps an abort from an earlier run from suppressing this run's
        // callback. initialize must have been called before this, because run reads the
        // credentials from the static setting without a null check.
        mbAbort = false;
        // Returns at once; the login runs asynchronously and reports only through the listener.
        new ThreadMain().start();
    }

    // Webからデータを取得するクラス
    public class ThreadMain extends Thread {
        /**
         * Private, so only the enclosing class can create worker threads.
         */
        private ThreadMain() {
        }

        /**
         * Builds an https scheme on port 443 whose trust store is the store named by the standard
         * javax.net.ssl system properties, extended with the embedded certificate. It returns null
         * if either property is unset or any step fails.
         */
        public Scheme getSchemeWithGeoTrustGlobalCA() {
            Scheme scheme = null;
            String strTrustStore = System.getProperty("javax.net.ssl.trustStore");
            String strTrustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");

            char[] chzTrustStorePassword = null;

            if (strTrustStorePassword != null) {
                chzTrustStorePassword = strTrustStorePassword.toCharArray();
            }

            // Both the path and the password are required; without them no custom scheme is built
            // and the client keeps its default https handling.
            if ((strTrustStore != null) && (strTrustStorePassword != null)) {
                KeyStore keyStore = null;

                try {
                    keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                } catch (KeyStoreException e) {
                    keyStore = null;
                }

                if (keyStore != null) {
                    FileInputStream trustStoreStream = null;
                    try {
                        trustStoreStream = new FileInputStream(new File(strTrustStore));
                        // Load failures are caught and ignored, so the method carries on with
                        // whatever state the key store is in.
                        keyStore.load(trustStoreStream, chzTrustStorePassword);
                    } catch (NoSuchAlgorithmException e) {
                    } catch (CertificateException e) {
                    } catch (IOException e) {
                    } finally {
                        if (trustStoreStream != null) {
                            try {
                                trustStoreStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                    // <GeoTrust Global CA>
                    CertificateFactory factoryDigiCert = null;
                    try {
                        factoryDigiCert = CertificateFactory.getInstance("X.509");
                    } catch (CertificateException e) {
                        factoryDigiCert = null;
                    }

                    if (factoryDigiCert != null) {
                        // The PEM text is plain ASCII, so converting it with the platform default
                        // charset yields the same bytes everywhere.
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(
                                ("-----BEGIN CERTIFICATE-----\n"
                                        + "MIIDVDCCAjygAwIBAgIDAjRWMA0GCSqGSIb3DQEBBQUAMEIxCzAJBgNVBAYTAlVT\n"
                                        + "MRYwFAYDVQQKEw1HZW9UcnVzdCBJbmMuMRswGQYDVQQDExJHZW9UcnVzdCBHbG9i\n"
                                        + "YWwgQ0EwHhcNMDIwNTIxMDQwMDAwWhcNMjIwNTIxMDQwMDAwWjBCMQswCQYDVQQG\n"
                                        + "EwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEbMBkGA1UEAxMSR2VvVHJ1c3Qg\n"
                                        + "R2xvYmFsIENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2swYYzD9\n"
                                        + "9BcjGlZ+W988bDjkcbd4kdS8odhM+KhDtgPpTSEHCIjaWC9mOSm9BXiLnTjoBbdq\n"
                                        + "fnGk5sRgprDvgOSJKA+eJdbtg/OtppHHmMlCGDUUna2YRpIuT8rxh0PBFpVXLVDv\n"
                                        + "iS2Aelet8u5fa9IAjbkU+BQVNdnARqN7csiRv8lVK83Qlz6cJmTM386DGXHKTubU\n"
                                        + "1XupGc1V3sjs0l44U+VcT4wt/lAjNvxm5suOpDkZALeVAjmRCw7+OC7RHQWa9k0+\n"
                                        + "bw8HHa8sHo9gOeL6NlMTOdReJivbPagUvTLrGAMoUgRx5aszPeE4uwc2hGKceeoW\n"
                                        + "MPRfwCvocWvk+QIDAQABo1MwUTAPBgNVHRMBAf8EBTADAQH/MB0GA1UdDgQWBBTA\n"
                                        + "ephojYn7qwVkDBF9qn1luMrMTjAfBgNVHSMEGDAWgBTAephojYn7qwVkDBF9qn1l\n"
                                        + "uMrMTjANBgkqhkiG9w0BAQUFAAOCAQEANeMpauUvXVSOKVCUn5kaFOSPeCpilKIn\n"
                                        + "Z57QzxpeR+nBsqTP3UEaBU6bS+5Kb1VSsyShNwrrZHYqLizz/Tt1kL/6cdjHPTfS\n"
                                        + "tQWVYrmm3ok9Nns4d0iXrKYgjy6myQzCsplFAMfOEVEiIuCl6rYVSAlk6l5PdPcF\n"
                                        + "PseKUgzbFbS9bZvlxrFUaKnjaZC2mqUPuLk/IH2uSrW4nOQdtqvmlKXBx4Ot2/Un\n"
                                        + "hw4EbNX/3aBd7YdStysVAq45pmp06drE57xNNB6pXE0zX5IJL4hmXXeXxx12E6nV\n"
                                        + "5fEWCRE11azbJHFwLJhWC9kXtNHjUStedejV0NxPNO3CBWaAocvmMw==\n"
                                        + "-----END CERTIFICATE-----").getBytes()
                        );

                        X509Certificate certificate = null;

                        try {
                            certificate = (X509Certificate) factoryDigiCert.
                                    generateCertificate(inputStream);
                        } catch (CertificateException e) {
                            certificate = null;
                        }

                        if (certificate != null) {
                            try {
                                // The certificate is added to the loaded store under a fixed
                                // alias, next to the entries already there. If the same alias
                                // already exists, its entry is replaced.
                                keyStore.setCertificateEntry("GeoTrust Global CA", certificate);
                            } catch (KeyStoreException e) {
                            }

                            SSLSocketFactory factory;

                            try {
                                // The store is used as trust material, so server chains ending in
                                // any certificate it holds are accepted.
                                factory = new SSLSocketFactory(keyStore);
                            } catch (KeyManagementException e) {
                                factory = null;
                            } catch (NoSuchAlgorithmException e) {
                                factory = null;
                            } catch (KeyStoreException e) {
                                factory = null;
                            } catch (UnrecoverableKeyException e) {
                                factory = null;
                            }

                            if (factory != null) {
                                scheme = new Scheme("https", factory, 443);
                            }
                        }
                    }
                }
            }
            // This is null whenever any earlier step failed, because each failure leaves a null
            // factory or certificate and skips the remaining steps.
            return scheme;
        }

        public void run() {
            // The result is reset at the start of every run, so a code left from a previous login
            // does not leak into this one.
            mnResult = ERROR_NO_ERROR;

            // HttpParamsクラスの実体を生成する
            BasicHttpParams httpParams = new BasicHttpParams();

            // タイムアウトを設定する

            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            // Both the connect wait and the wait between received packets are limited to 20000
            // milliseconds, that is 20 seconds.
            HttpConnectionParams.setSoTimeout(httpParams, 20000);

            // DefaultHttpClientオブジェクトを作成する
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            Scheme scheme = getSchemeWithGeoTrustGlobalCA();

            if (scheme != null) {
                // Registering under the name https replaces the client's default scheme, so this
                // request validates the server against the custom trust store.
                httpClient.getConnectionManager().getSchemeRegistry().register(scheme);
            }

            // HTTPプロキシの設定が有効の場合は
            if (mHttpHostProxy != null) {
                // HTTPプロキシを使用する
                httpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY,
                        mHttpHostProxy);
            }

            // HttpPostオブジェクトを作成する
            HttpPost httpRequest = new HttpPost("https://2chv.tora3.net/futen.cgi");

            // HTTPリクエストヘッダーを追加する
            {
                // ユーザーエージェントを指定する
                httpRequest.addHeader("User-Agent", "DOLIB/1.00");

                // ユーザーエージェントの括弧内を取り出す
                String strUserAgent = CommonUtil.getUserAgent();
                // Sends only the text between the first '(' and the first ')' of the app's user
                // agent. For example, "App/1.0 (Linux; x86)" gives "Linux; x86".
                httpRequest.addHeader("X-2ch-UA",
                        strUserAgent.substring(strUserAgent.indexOf('(') + 1, strUserAgent.indexOf(')')));

                // リファラーを指定する
                httpRequest.addHeader("Referer", "https://2chv.tora3.net/");

                // 言語を指定する
                httpRequest.addHeader("Accept-Language", "ja");
                // MIMEタイプを指定する
                httpRequest.addHeader("Accept", "*/*");

                // 持続的接続を無効化する
                httpRequest.addHeader("Connection", "close");
            }

            // ペアデータの作成を行う
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

            // ペアデータの作成を行う
            nameValuePairList.add(
                    new BasicNameValuePair(
                            "ID",
                            mMaruSetting.getID()));
            nameValuePairList.add(
                    new BasicNameValuePair(
                            "PW",
                            mMaruSetting.getPW()));

            // ペアデータをHTTPリクエストにセットする
            try {
                // The body is built by hand from the URL-encoded values. For example, ID "a" and PW
                // "b" give "ID=a&PW=b".
                httpRequest.setEntity(
                        new StringEntity(
                                "ID=" + URLEncoder.encode(mMaruSetting.getID(), "ISO-8859-1") + "&"
                                        + "PW=" + URLEncoder.encode(mMaruSetting.getPW(), "ISO-8859-1")));
            } catch (UnsupportedEncodingException e) {
                // ISO-8859-1 is a charset every Java platform must support, so this branch is not
                // expected to run.
                mnResult = ERROR_MALFORMED_URL_EXCEPTION;
            }

            httpRequest.getEntity().getContentLength();
            // 現在のContent-Lengthを取得後、Content-Lengthを削除する
            httpRequest.removeHeaders("Content-Length");

            // 通信を開始する
            HttpResponse httpResponse = null;

            try {
                // If this fails, the response stays null, so parsing is skipped. The connection
                // manager is still shut down and the listener still gets the error code.
                httpResponse = httpClient.execute(httpRequest);
            } catch (ClientProtocolException e) {
                mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
            } catch (IOException e) {
                mnResult = ERROR_IO_EXCEPTION;
            }

            if (httpResponse != null) {
                Header header;

                // コンテントサイズを取得する
                header = httpResponse.getFirstHeader("Content-Length");

                if (header != null) {
                    try {
                        // A value that is not a number, or that is larger than the int range,
                        // gives 0. When the header is absent, the previous run's value is kept.
                        mlContentLength = Integer.parseInt(header.getValue());
                    } catch (NumberFormatException e) {
                        mlContentLength = 0;
                    }
                }

                //////////////////////////////////////////////////
                // レスポンスコードによって動作を変える
                // （200番台以外は正常ではないと方針を決定する）

                StatusLine statusLine = httpResponse.getStatusLine();
                statusLine.toString();
                mnHttpStatusCode = statusLine.getStatusCode();

                // Only the hundreds digit is checked. For example, 204 / 100 gives 2 and passes,
                // while 302 / 100 gives 3 and sets ERROR_SERVER_ERROR without reading the body.
                if (mnHttpStatusCode / 100 != 2) {
                    mnResult = ERROR_SERVER_ERROR;
                } else {
                    HttpEntity httpEntity = httpResponse.getEntity();

                    try {
                        InputStream responseStream;
                        responseStream = httpEntity.getContent();

                        // The body is decoded as Shift_JIS through a 64 KiB buffer before it is
                        // scanned line by line.
                        BufferedReader reader
                                = new BufferedReader(
                                new InputStreamReader(
                                        responseStream,
                                        "Shift_JIS"), 1024 * 64);

                        // Both values are cleared before the body is scanned. A 2xx reply without
                        // a matching line therefore ends with null session data but still reports
                        // ERROR_NO_ERROR.
                        mstrUserAgent = null;
                        mstrSessionID = null;

                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                // これ以上読み出すデータがない場合は
                                break;
                            }
                            // Abort is checked only after each line has been read, so a blocked
                            // read can still hold the thread for up to the 20-second socket
                            // timeout.
                            if (mbAbort) {
                                // スレッドを終了する
                                break;
                            }

                            int nIndex = line.indexOf("ERROR");
                            if (nIndex >= 0) {
                                // An error line does not stop the loop. A later session line can
                                // still set the user agent and session ID while the reported
                                // result stays an error.
                                mnResult = ERROR_SERVER_ERROR;
                            }

                            nIndex = line.indexOf("Monazilla");
                            // The marker must appear after the first character; a line that starts
                            // with it is ignored.
                            if (nIndex > 0) {
                                // ここか、セッションIDとユーザーエージェントを取得する
                                int nPosEqual = line.indexOf('=');
                                int nPosElon = line.indexOf(':');
                                // The first ':' must come after the first '='. For example,
                                // "K=UA:S" (with the marker inside) gives the user agent "UA" and
                                // the session ID "UA:S". If the ':' comes first, nothing is
                                // copied.
                                if ((nPosEqual >= 0) && (nPosElon >= nPosEqual)) {
                                    // ユーザーエージェントをコピーする
                                    mstrUserAgent = line.substring(
                                            nPosEqual + 1,
                                            nPosElon
                                            );

                                    // セッションIDをコピーする
                                    mstrSessionID = line.substring(nPosEqual + 1);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // An I/O failure while the body is being read ends the loop. Any values
                        // already copied are kept.
                        mnResult = ERROR_IO_EXCEPTION;
                    } catch (IllegalStateException e) {
                        // IllegalStateException from getContent is reported as a protocol error.
                        // An IOException while reading is reported as an I/O error.
                        mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
                    }
                }
            }

            // A new client is built for every run, so it is shut down here to release its
            // connections before the result is reported.
            httpClient.getConnectionManager().shutdown();

            // 中断が指定されてない場合は
            if (!mbAbort) {
                // リスナーが登録されている場合は
                if (mOnFinishListener != null) {
                    // リスナーに実行結果を通知する
                    mOnFinishListener.onFinish(mnResult);
                }
            }
        }
    }
}
