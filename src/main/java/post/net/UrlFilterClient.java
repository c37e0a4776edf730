/*
 * Logs every URL a WebView tries to navigate to. It cancels navigation to URLs containing
 * success_page or error_page and lets all others load in the same WebView.
 */
package post.net;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlFilterClient extends WebViewClient {

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // ログ出力
        Log.d("Salt PostAct", "WebView is attempting to load URL: " + url);

        // 特定の条件をチェック
        if (url.contains("success_page") || url.contains("error_page")) {
            // フォーム送信成功またはエラーページのロードを検知した場合
            Log.d("Salt PostAct", "Form submission detected, redirecting to a specific page.");

            // The page already shown stays in place, and nothing is loaded for this URL.
            return true; // URLのロードをキャンセル
        }

        return false; // その他のURLはデフォルトの動作（WebViewでロード）
    }
}
