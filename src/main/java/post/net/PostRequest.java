/*
 * Carries the input and output of one post. The constructor splits the thread URL into host, board
 * and thread key, then replaces url with the form endpoint on that host. PostThread later fills in
 * the cookies, hidden fields, response body and resultCode.
 */
package post.net;

import androidx.appcompat.widget.ProxyConfig;

import androidx.fragment.app.k_2;

import java.util.HashMap;

import org.apache.http.HttpHost;

// ======================================================
// 書き込み要求
// ======================================================
public final class PostRequest {

    /**
     * This field is static and rewritten by every constructor, so the proxy of the most recently
     * built request is the one that PostThread uses.
     */
    public static HttpHost proxy = null;

    // 入力データ
    public final String host;
    public final String board;
    public final String threadKey;
    public String cookie;
    public String url;
    public String threadTitle;
    public final String name;
    public final String mail;
    public final String message;
    public String responseCookies;
    public String sessionToken;
    public HashMap hiddenFields;
    public StringBuilder responseBody;
    public ResultCallback callback;
    public int resultCode = 0;

    public PostRequest(final String threadUrl, final ProxyConfig proxy2, final String email,
                       final String username, final String content
    ) {
        this.url = threadUrl;
        if (proxy2.enabled) {
            proxy = new HttpHost(proxy2.host, proxy2.port);
        }
        else {
            proxy = null;
        }
        this.mail = email;
        this.name = username;
        this.message = content;
        int start = threadUrl.indexOf('/', 7);
        this.host = threadUrl.substring(7, start);
        start++;
        int end = threadUrl.indexOf('/', start);
        this.board = threadUrl.substring(start, end);
        start = threadUrl.indexOf('/', end + 1);
        start++;
        end = threadUrl.indexOf('.', start);
        this.threadKey = threadUrl.substring(start, end);
        this.url = k_2.k("https://", this.host, "/test/bbs.cgi?guid=ON");
    }
}
