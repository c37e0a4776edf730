/*
 * Sends one post as a Shift_JIS form to the request's url on a worker thread, using Apache
 * HttpClient, and writes the outcome back into the same PostRequest. It reads the host, board,
 * key, cookie, name, mail, message and any hidden fields from the request. Afterwards it stores
 * the joined Set-Cookie values, the decoded body and the hidden inputs parsed from that body, then
 * passes resultCode to the callback. onResult runs on this worker thread, not the UI thread.
 */
package post.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import app.download.BbsUtils;

// ======================================================
// HTTP POST スレッド
// ======================================================
public final class PostThread extends Thread {

    public final PostRequest request;

    public PostThread(PostRequest requestData) {
        super();
        this.request = requestData;
    }

    @Override
    public final void run() {
        PostRequest request = this.request;
        String key = request.threadKey;
        String bbs = request.board;
        final BasicHttpParams params = new BasicHttpParams();
        // The connect timeout and the socket-read timeout are each 20 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        final DefaultHttpClient client = new DefaultHttpClient(params);
        if (PostRequest.proxy != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, PostRequest.proxy);
        }
        HttpPost post = new HttpPost(request.url);
        // The Referer points at the thread's read page on the same host; board b and key 123 give
        // /test/read.cgi/b/123.
        post.addHeader("Referer", ("https://" + request.host + "/test/read.cgi/"
                + bbs + "/" + key));
        post.addHeader("User-Agent", BbsUtils.getUserAgent());
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");

        // POST クッキーの追加
        if ((request.cookie != null) && !request.cookie.isEmpty()) {
            post.addHeader("Cookie", request.cookie);
        }

        try {
            List<NameValuePair> req = new ArrayList<>();
            // POST 項目
            req.add(new BasicNameValuePair("bbs", bbs));
            req.add(new BasicNameValuePair("key", key));
            Calendar cal = Calendar.getInstance();
            // time is the current Unix time in whole seconds.
            long seconds = cal.getTimeInMillis() / 1000L;
            req.add(new BasicNameValuePair("time", Long.toString(seconds)));
            req.add(new BasicNameValuePair("FROM", request.name));
            req.add(new BasicNameValuePair("mail", request.mail));
            req.add(new BasicNameValuePair("MESSAGE", request.message));
            req.add(new BasicNameValuePair("submit", "書き込む"));
            // Hidden fields from an earlier response on this request are appended after the fixed
            // fields. A hidden name that matches a fixed field is sent twice.
            if ((request.hiddenFields != null) && !request.hiddenFields.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) request.hiddenFields.entrySet()) {
                    req.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
                }
            }
            post.setEntity(new UrlEncodedFormEntity(req, "Shift_JIS"));
        }
        catch (UnsupportedEncodingException e) {
            // resultCode becomes -1, but execution goes on to the request below, and later steps
            // may replace the code.
            request.resultCode = -1;
        }

        HttpResponse response = null;

        try {
            // A protocol error gives -2 and any other I/O failure gives -3. In both cases response
            // stays null, so only the cleanup and the callback run.
            response = client.execute(post);
        }
        catch (ClientProtocolException e) {
            request.resultCode = -2;
        }
        catch (IOException e) {
            request.resultCode = -3;
        }

        if (response != null) {
            // コンテントサイズ取得（取れないことがある）
            Header header = response.getFirstHeader("Content-Length");
            if (header != null) {
                try {
                    Integer.parseInt(header.getValue());
                }
                catch (NumberFormatException e) {
                }
            }

            // クッキー取得
            Header[] cookies = response.getHeaders("Set-Cookie");

            // クッキーを1つの;で接続した文字列で取得
            StringBuilder cookieBuffer = new StringBuilder();
            // Only the name=value part before the first semicolon of each Set-Cookie is kept, and
            // the parts are joined with ";". For example, "a=1; path=/" and "b=2" become
            // "a=1;b=2". A value with no semicolon, or one at index 0, is appended whole.
            for (int i = 0, length = cookies.length; i < length; i++) {
                if (i != 0) {
                    cookieBuffer.append(";");
                }
                String temp = cookies[i].getValue();
                int semicolon = temp.indexOf(';');
                if (semicolon > 0) {
                    cookieBuffer.append(temp.substring(0, semicolon));
                }
                else {
                    cookieBuffer.append(temp);
                }
            }
            // responseCookies is a separate field from cookie, and cookie is the one sent as the
            // request header.
            request.responseCookies = cookieBuffer.toString();

            // ステータスコード確認
            StatusLine status = response.getStatusLine();
            status.toString();
            // Integer division groups status codes by hundreds. 204 / 100 is 2, so the body is
            // read; 302 or 404 give 3 or 4, which sets -5 and leaves the body unread.
            if ((status.getStatusCode() / 100) != 2) {
                // 2xx 範囲以外はエラー扱い
                request.resultCode = -5;
            }
            else {
                // レスポンスボディ受信
                HttpEntity entity = response.getEntity();
                try {
                    InputStream content = null;
                    content = entity.getContent();
                    InputStreamReader reader = new InputStreamReader(content, "Shift_JIS");
                    // A new StringBuilder is filled in 8192-character chunks, so any earlier body
                    // is dropped.
                    request.responseBody = new StringBuilder();
                    int length = -1;
                    char[] buffer = new char[8192];
                    while ((length = reader.read(buffer, 0, 8192)) != -1) {
                        request.responseBody.append(buffer, 0, length);
                    }
                    reader.close();
                    content.close();
                    String html = request.responseBody.toString();

                    // hidden属性から値取得

                    request.hiddenFields = new HashMap<String, String>();
                    // The pattern needs a literal type=hidden and a space before name=, and quotes
                    // are optional. For example, <input type=hidden name="k" value="v"> maps k to
                    // v, and a repeated name keeps its last value.
                    final Pattern pInput = Pattern.compile(
                            "<input.*?type=hidden.*? name=[\"]?([^\\s\">]*)[\"]?.*?value=[\"]?([^\">]*)[\"]?[^>]*>");
                    final Matcher mInput = pInput.matcher(html);
                    while (mInput.find()) {
                        String name = mInput.group(1);
                        String value = mInput.group(2);
                        if ((name != null) && (value != null)) {
                            request.hiddenFields.put(name, value);
                        }
                    }
                }
                catch (IOException e) {
                }
                catch (IllegalStateException e) {
                    // An IllegalStateException sets -2, the same code as a protocol error. An
                    // IOException while reading is ignored, which keeps the partial body and the
                    // current code.
                    request.resultCode = -2;
                }
            }
        }
        // Every failure caught above still reaches this cleanup and the callback.
        client.getConnectionManager().shutdown();
        if (request.callback != null) {
            request.callback.onResult(request.resultCode);
        }
    }
}
