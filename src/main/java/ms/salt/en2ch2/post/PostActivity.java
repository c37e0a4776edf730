/*
 * Lets the user compose and send a reply to a thread. onCreate restores a saved draft and
 * preferences, fills the form from the launching intent, and derives host and board from the
 * thread URL through initBoardInfo. The post button and menu item 50 lead to post, which picks one
 * of two paths by host. Talk hosts go through sendPost, which signs the request with HMAC-SHA256
 * and starts a NetworkTask. Other hosts get a PostRequest carrying the stored cookie and hidden
 * form values, run on a PostThread, and both paths show progressDialog before starting. onPause
 * saves the draft fields, and mergeCookies combines cookie strings by key.
 */
package ms.salt.en2ch2.post;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ProxyConfig;

import com.socdm.adgeneration.DialogCloseListener;

import app.core.ThreadDatabase;

import app.download.BbsUtils;

import app.session.LoginSession;

import app.task.ActivityWrapper;
import app.task.NetworkTask;

import app.dispatch2.ListenerHub;

import app.boardlist.ActionClickListener;

import ui.click.ClickHandler;

import post.net.PostThread;
import post.net.PostRequest;
import post.net.PostRequest2;

import keys.AppKeys;

import androidx.core.view.ViewCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ms.salt.en2ch2.BaseActivity;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.R;

@SuppressLint("NewApi")
public class PostActivity extends BaseActivity {
	/**
	 * Equals 0, a value that falls into the default branch of the Overwrite switch in onCreate,
	 * which leaves the body unchanged.
	 */
	public static final int NONE;

	static {
		NONE = 0;
	}

	/**
	 * Values of the intent's "Overwrite" extra: 1 fills the body with the first line of text, 2
	 * with all of it.
	 */
	private static final int MODE_ANCHOR = 1;
	private static final int MODE_QUOTATION = 2;

	public final Handler handler = new Handler();

	/**
	 * text holds the "Text" extra that the anchor and quotation actions insert into the body.
	 */
	public String text;
	public String board;
	public String url;
	public String host;
	public ProxyConfig proxySettings;
	public String name, mail, body;
	public EditText nameField, mailField, bodyField;
	public CheckBox talkCheckBox;

	/**
	 * Cookie sent with non-talk posts; restored from private preferences in onCreate, then
	 * replaced in initBoardInfo when the database returns one.
	 */
	public String cookieResult;
	/**
	 * Restored from private preferences and copied into the request's sessionToken and threadTitle
	 * by post.
	 */
	public String hiddenName, hiddenValue;
	public ProgressDialog progressDialog;

	/**
	 * post assigns the same request object to both fields.
	 */
	public PostRequest postRequest,talkRequest;

	// Cookieデータアクセス用DB
	public ThreadDatabase cookieManager;

	/**
	 * Built lazily by buildUserAgent and appended to the body by menu item 55.
	 */
	public String signature;
	/**
	 * Read from the template preference in onCreate and passed as writeKey by sendPost.
	 */
	public String extraParam;

	/**
	 * Parses url assuming a seven-character scheme prefix: host runs from index 7 to the next '/',
	 * and board from there to the following '/'. If a slash is missing, indexOf gives -1, so host
	 * or board stays null and no cookie is loaded.
	 */
	public final void initBoardInfo() {
		host = null;
		board = null;
		// Cookieデータベース初期化
		cookieManager = new ThreadDatabase(getApplicationContext());
		// URLからホストと板を取得
		if (url != null && url.length() > 7) {
			int end = url.indexOf('/', 7);
			if (end > 0) {
				host = url.substring(7, end);

				int start = end + 1;
				end = url.indexOf('/', start);
				if (end > 0) {
					board = url.substring(start, end);
					// cookie読出
					String newCookie = cookieManager.getCookie();
					// A null from the database keeps the cookie restored from preferences.
					if (newCookie != null) {
						cookieResult = newCookie;
					}
				}
			}
		}
	}

	/**
	 * Produces "En2ch <version>/<manufacturer>/<model>/<release>", used as the signature text.
	 */
	public final String buildUserAgent() {
		StringBuilder strBuf = new StringBuilder();
		strBuf.append("En2ch ").append(BbsUtils.getAppVersionName(this));

		strBuf.append("/").append(Build.MANUFACTURER);
		strBuf.append("/").append(Build.MODEL);
		strBuf.append("/").append(Build.VERSION.RELEASE);

		return strBuf.toString();
	}

	public final void post() {
		// host must already be set by initBoardInfo; if it is null, this call throws a
		// NullPointerException.
		if (host.contains("talk-platform")) {
			// The checkbox state is passed to sendPost as useTalk.
			boolean checked = talkCheckBox.isChecked();
			name = nameField.getText().toString();
			mail = mailField.getText().toString();
			body = bodyField.getText().toString();
			progressDialog = new ProgressDialog(PostActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Accessing server...");
			progressDialog.show();
			// The name, mail and body fields must be read first, because sendPost copies these
			// members into the request. The dialog comes first, since the result dismisses it.
			sendPost(checked);
			return;
		}

		name = nameField.getText().toString();
		mail = mailField.getText().toString();
		body = bodyField.getText().toString();
		
		talkRequest = postRequest = new PostRequest(url, proxySettings, mail, name, body);
		postRequest.callback = new ListenerHub(21, this);
		
		// 書き込みパラメータ
		initBoardInfo();
		// initBoardInfo runs just before this, so the cookie copied here is the one just read from
		// the database.
		postRequest.cookie = cookieResult;
		postRequest.sessionToken = hiddenName;
		postRequest.threadTitle = hiddenValue;
		
		// プログレスバー (before the thread, whose result dismisses it)
		this.progressDialog = new ProgressDialog(PostActivity.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Accessing server...");
		progressDialog.show();
		new PostThread(postRequest).start();
	}

	/**
	 * Builds and sends a signed talk request. The URL is split with the same offset as
	 * initBoardInfo: for segments host/A/B/C.ext, board is A and the thread key is C up to its
	 * first '.'. The request target then becomes the fixed bbs.cgi endpoint.
	 */
	public final void sendPost(boolean useTalk) {
		PostRequest2 request = new PostRequest2();
		request.state = 0;
		request.url = url;
		request.writeKey = extraParam;
		request.useTalk = useTalk;
		// proxy is a static field shared by all PostRequest2 instances, so each call overwrites it
		// for every request of that class.
		if (proxySettings.enabled) {
			PostRequest2.proxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(proxySettings.host, proxySettings.port));
		} else {
			PostRequest2.proxy = null;
		}
		request.mail = mail;
		request.name = name;
		request.body = body;

		// URLから板名とスレッドキーを取得
		int hostEnd = url.indexOf('/', 7);
		url.substring(7, hostEnd);
		int boardStart = hostEnd + 1;
		int boardEnd = url.indexOf('/', boardStart);
		String boardName = request.board = url.substring(boardStart, boardEnd);
		// The slash after segment B is found, and +1 moves past it to the start of the key.
		int keyStart = url.indexOf('/', boardEnd + 1) + 1;
		String threadKey = request.threadKey = url.substring(keyStart, url.indexOf('.', keyStart));
		request.url = "https://api.talk-platform.com/v1/bbs.cgi";

		// 署名対象: 板<>スレッド<><>本文<>時刻<>アカウント<>セッション
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			Charset charset = StandardCharsets.UTF_8;
			stream.write(boardName.getBytes(charset));
			stream.write("<>".getBytes(charset));
			stream.write(threadKey.getBytes(charset));
			stream.write("<>".getBytes(charset));
			stream.write("".getBytes(charset));
			stream.write("<>".getBytes(charset));
			stream.write(body.getBytes(charset));
			stream.write("<>".getBytes(charset));
			// Unix seconds, so 1700000000123 ms becomes 1700000000.
			stream.write(Long.toString(System.currentTimeMillis() / 1000L).getBytes(charset));
			stream.write("<>".getBytes(charset));
			LoginSession session = LoginSession.instance;
			stream.write(session.getToken().getBytes(charset));
			stream.write("<>".getBytes(charset));
			// A missing session key adds an empty field, so the message still ends right after the
			// last separator.
			if (session.getSessionKey() == null) {
				stream.write("".getBytes(charset));
			} else {
				stream.write(session.getSessionKey().getBytes(charset));
			}
			try {
				String key;
				// The key text is produced by XORing each byte of the literal with 4 while holding
				// AppKeys.lock.
				synchronized (AppKeys.lock) {
					byte[] bytes = "ks}jit=u03^\\uML445CStbotc|Mntm".getBytes(StandardCharsets.US_ASCII);
					for (int i = 0; i < bytes.length; i++) {
						bytes[i] ^= 4;
					}
					key = new String(bytes);
				}
				SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(spec);
				mac.update(stream.toByteArray());
				request.signature = mac.doFinal();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The callback is set before the task starts, so the result can reach this activity.
		request.callback = new ActivityWrapper(this, useTalk, 6);
		new NetworkTask(8, request).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// グローバルステータス取得
		Globals globals = (Globals) getApplication();
		Globals.loadPreferences(this);

		// 環境設定
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		boolean postSetting = preference.getBoolean(getString(R.string.pref_key_proxy),
				false);
		String strProxy = preference.getString(getString(R.string.pref_key_proxy_host),
				"");
		String strPort = preference.getString(getString(R.string.pref_key_proxy_port),
				"8080");
		// Falls back to 8080 when the stored port text is not a number.
		int port = 8080;
		try {
			port = Integer.parseInt(strPort);
		} catch (Exception e) {
		}
		proxySettings = new ProxyConfig(strProxy, port, postSetting);
		String strTimeout = preference.getString(getString(R.string.pref_key_timeout),
				"20000");
		try {
			Integer.parseInt(strTimeout);
		} catch (Exception e) {
		}

		boolean httpServer = preference.getBoolean(
				getString(R.string.pref_key_http_server), false);
		String imageFolder = preference.getString(
				getString(R.string.pref_key_image_folder), "");
		String password = preference.getString(
				getString(R.string.pref_key_image_password), "");
		boolean serverLock = preference.getBoolean(
				getString(R.string.pref_key_server_lock), true);

		// Stored as extraParam and later sent as writeKey.
		extraParam = preference.getString(
				getString(R.string.pref_key_template_resbody), "");

		// レイアウト
		setContentView(R.layout.edit);
		View root = findViewById(R.id.EditRent);
		ViewCompat.setOnApplyWindowInsetsListener(root, new ListenerHub(20, this));
		
		// 非公開な一時データを読み込み
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// Restores the unsent draft; mail defaults to "sage" when nothing was saved.
		if (preferences != null) {
			name = preferences.getString("mstrName", "");
			mail = preferences.getString("mstrMail", "sage");
			body = preferences.getString("mstrBody", "");
			// 一時的なCookie
			cookieResult = preferences.getString("mstrCookieResult", "");
			hiddenName = preferences.getString("mstrHiddenName", "");
			hiddenValue = preferences.getString("mstrHiddenValue", "");
		}

		// 表示文字列設定等
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// パラメータを読み出して表示
			url = extras.getString("URL");
			text = extras.getString("Text");

			// タイトルバー変更
			String title = extras.getString("Title");
			setTitle("Post to [" + title + "]");
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				String html = "<small>Post to [" + title + "]</small>";
				actionBar.setTitle(Html.fromHtml(html));
			}
			// Text反映
			switch (extras.getInt("Overwrite")) {
				case MODE_ANCHOR: {
					// 1行目だけ反映
					int pos = text.indexOf(System.getProperty("line.separator"));
					if (pos >= 0) {
						body = text.substring(0, pos + 1);
					} else {
						body = text;
					}
					break;
				}
				case MODE_QUOTATION: {
					// 全体反映
					body = text;
					break;
				}
				default:
					// 変更無し
					break;
			}
		}

		// Runs after url is read from the extras, because host is used just below.
		initBoardInfo();

		// 文字列設定
		nameField = (EditText) findViewById(R.id.EditText_Name);
		mailField = (EditText) findViewById(R.id.EditText_Mail);
		bodyField = (EditText) findViewById(R.id.EditText_Body);
		nameField.setText(name);
		mailField.setText(mail);
		bodyField.setText(body);
		bodyField.requestFocus();

		talkCheckBox = (CheckBox) findViewById(R.id.CheckBox_Talk);
		talkCheckBox.setEnabled(true);

		// On talk hosts the checkbox is shown only when a session key exists; the two other listed
		// hosts always hide it.
		if (host.contains("talk-platform")) {
			if (LoginSession.instance.getSessionKey() != null) {
				talkCheckBox.setVisibility(View.VISIBLE);
				if (LoginSession.instance.premium) {
					talkCheckBox.setText(
							"Talk にログインしています。(Premium)\n" +
							"アカウント連携しない場合はチェックしてください。");
				} else {
					talkCheckBox.setText(
							"Talk にログインしています。(Normal)\n" +
							"アカウント連携しない場合はチェックしてください。");
				}
			} else {
				talkCheckBox.setVisibility(View.GONE);
			}
		} else if (host.contains("5ch.net") || host.contains("5ch.io")) {
			talkCheckBox = (CheckBox) findViewById(R.id.CheckBox_Talk);
			talkCheckBox.setVisibility(View.GONE);
		}

		// 書き込みボタン
		View buttonPost = (Button) findViewById(R.id.btnConfirmPost);
		buttonPost.setOnClickListener(new ClickHandler(this, buttonPost, 1));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, 51, 0, R.string.menu_insert_anchor)
		.setIcon(R.drawable.ic_file_dispatch_delay);
		menu.add(0, 52, 0, R.string.menu_insert_quotation)
		.setIcon(R.drawable.ic_file_dispatch_start);
		menu.add(0, 50, 0, R.string.menu_post)
		.setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, 54, 0, R.string.dialog_delete_cookie)
		.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, 55, 0, R.string.menu_insert_signature);
		if (signature == null) {
			this.signature = buildUserAgent();
		}

		// メニュー
		menu.add(0, 2, 0, R.string.menu_help)
				.setIcon(android.R.drawable.ic_menu_help);

		// Empty text disables items 0 and 1, the anchor and quotation entries when the base class
		// adds none first; null text leaves them enabled.
		if ((text != null) && (text.length() == 0)) {
			// テキストなし
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
		}

		return result;
	}

	/**
	 * Replaces the selection with the first line of text and puts the cursor after it. With no
	 * selection, start equals end, so it inserts at the cursor: body "ab", cursor 1, anchor
	 * ">>5\n" gives "a>>5\nb" with the cursor at 5.
	 */
	private void handleMenu_InsertAnchor(MenuItem item) {
		int pos = text.indexOf(System.getProperty("line.separator"));
		String anchor = null;
		if (pos >= 0) {
			anchor = text.substring(0, pos + 1);
		} else {
			anchor = text;
		}
		int start = bodyField.getSelectionStart();
		int end = bodyField.getSelectionEnd();
		String orig = bodyField.getText().toString();
		String modified = orig.substring(0, start) + anchor + orig.substring(end);
		bodyField.setText(modified);
		bodyField.setSelection(start + anchor.length());
	}

	/**
	 * Same as the anchor insert, but uses the whole of text.
	 */
	private void handleMenu_InsertQuotation(MenuItem item) {
		int start = bodyField.getSelectionStart();
		int end = bodyField.getSelectionEnd();
		String orig = bodyField.getText().toString();
		String modified = orig.substring(0, start) + text + orig.substring(end);
		bodyField.setText(modified);
		bodyField.setSelection(start + text.length());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 50: {
			post();
			break;
		}
		case 51: {
			handleMenu_InsertAnchor(item);
			break;
		}
		case 52: {
			handleMenu_InsertQuotation(item);
			break;
		}
		case 54: {
			// The deletion happens in the OK listener; Cancel only closes the dialog.
			if (!isFinishing()) {
				new AlertDialog.Builder(this).setTitle("En2ch")
						.setMessage("Are you sure you want to delete the cookie for \"http://" + host + "\"?")
						.setPositiveButton(R.string.ok, new ActionClickListener(2, this))
						.setNegativeButton("Cancel", new DialogCloseListener(18)).show();
			}
			return true;
		}
		case 55: {
			String orig = bodyField.getText().toString();
			int length = orig.length();
			// A newline is added only when the body is non-empty and doesn't already end in one,
			// so the signature starts on its own line.
			if (length >= 1) {
				if (orig.charAt(length - 1) != '\n') {
					bodyField.append("\n");
				}
			}
			if (signature == null) {
				this.signature = buildUserAgent();
			}
			bodyField.append(signature);
			return true;
		}
		case 2: {
			// Builds the help text as HTML; LinkMovementMethod makes its links tappable.
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.help_dialog,null);
			final TextView view = (TextView) layout.findViewById(R.id.HelpTextView);
			StringBuilder text = new StringBuilder();
			final String COLOR = "<font color='#D0D0D0'>";
			final String COLOREND = "</font>";
			text.append("<b>Text box:</b><br>");
			text.append(COLOR);
			text.append("Long press in the text box to show the edit menu.");
			text.append(COLOREND);
			text.append("<br><br><br>");
			text.append("<b>テキストボックス:</b>");
			text.append("<br>");
			text.append(COLOR);
			text.append("長押しで編集用のメニューが出ます。");
			text.append("このメニューから全削除などができます。");
			text.append(COLOREND);

			text.append("<br><br>");
			text.append("<b>Insert anchor:</b>");
			text.append("<br>");
			text.append("<b>Insert quotation:</b>");
			text.append("<br>");
			text.append(COLOR);
			text.append("レスビューでカーソルを合わせてから、");
			text.append("この画面に来た場合に有効になります。");
			text.append(COLOREND);
			text.append("<br><br><br>");

			text.append("<b>Contact:</b>");
			text.append("<br>");
			text.append("<a href=\"http://homepage.example/En2ch.htm\">");
			text.append("http://homepage.example/En2ch.htm</a>");
			text.append("<br>");
			text.append("<a href=\"mailto:contact@mail.example\">");
			text.append("mailto:contact@mail.example</a>");
			view.setText(Html.fromHtml(text.toString()));
			view.setMovementMethod(LinkMovementMethod.getInstance());

			// The dialog is not shown if the activity is finishing.
			if (!isFinishing()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Help");
				dialog.setIcon(R.drawable.alert_dialog_icon);
				dialog.setView(layout);
				dialog.setNeutralButton("OK", new DialogCloseListener(28));
				dialog.show();
			}
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 未投稿データを保存
		SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
		edit.putString("mstrName", nameField.getText().toString());
		edit.putString("mstrMail", mailField.getText().toString());
		edit.putString("mstrBody", bodyField.getText().toString());
		edit.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 環境設定情報取得
		Globals globals = (Globals) getApplication();
		// Reloads globals on each resume, so preference changes made elsewhere take effect.
		Globals.loadPreferences(this);
	}

	/**
	 * Combines cookies by key: each old entry is replaced by a new entry with the same key, then
	 * new entries with no match are appended. Example: old "a=1;b=2" and new "b=3;c=4" give
	 * "a=1;b=3;c=4". A null newCookie keeps the old entries.
	 */
	public static String mergeCookies(PostActivity activity, String oldCookie, String newCookie) {
		String localNewCookie;
		if (newCookie == null) {
			localNewCookie = "";
		}
		else {
			localNewCookie = newCookie;
		}
		String[] oldArray = oldCookie.split(";");
		int oldCount = oldArray.length;
		String[] newArray = localNewCookie.split(";");
		int newCount = newArray.length;

		StringBuilder cookieBuf = new StringBuilder();
		for (int i = 0; i < oldCount; i++) {
			int keyPos = oldArray[i].indexOf("=");
			if (keyPos > 0) {
				String oldKey = oldArray[i].substring(0, keyPos);
				boolean hit = false;
				for (int j = 0; j < newCount; j++) {
					// Compares only the first keyPos characters of each new entry; the length
					// check keeps substring in range.
					if (newArray[j].length() >= keyPos) {
						String newKey = newArray[j].substring(0, keyPos);
						if (newKey.equals(oldKey)) {
							cookieBuf.append(newArray[j]);
							// Blanked so the trailing loop doesn't append it a second time.
							newArray[j] = "";
							hit = true;
							break;
						}
					}
				}
				if (!hit) {
					cookieBuf.append(oldArray[i]);
				}
				cookieBuf.append(";");
			}
		}
		for (int i = 0; i < newCount; i++) {
			if (!newArray[i].equals("")) {
				cookieBuf.append(newArray[i]).append(";");
			}
		}
		// Removes the final ';' left by the loops.
		if (cookieBuf.length() > 0) {
			cookieBuf.deleteCharAt(cookieBuf.length() - 1);
		}

		return cookieBuf.toString();
	}
}
