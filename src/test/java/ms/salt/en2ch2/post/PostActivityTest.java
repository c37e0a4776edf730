/*
 * Runs the post screen against a local board server set as the app's proxy, in two ways. write()
 * opens a thread in the reader and follows its post menu item, keeping the reader and the started
 * intent so a finished post can be delivered back, while screen() starts the post screen alone
 * from a built intent. Background posting is awaited with waitFor() and waitDialog(), which idle
 * the main looper between checks. Other tests cover cookie merging and deletion, menu insertions,
 * kept fields, and the request parser run directly against a TLS proxy. Static login state is set
 * in setup and restored in teardown or finally blocks, since it outlives each test.
 */
package ms.salt.en2ch2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.widget.ProxyConfig;

import app.core.ThreadDatabase;
import app.download.BbsUtils;
import app.session.LoginSession;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.reslist.ResListActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import post.net.PostRequest;
import post.net.PostThread;
import stub.server.BoardServer;
import stub.server.ProxyPrefs;
import stub.server.TlsProxyServer;

/** Posting (PostActivity, post/net) against the board-server stand-in, and the rules it rests on. */
@RunWith(AppTestRunner.class)
public class PostActivityTest {
    private static final Charset SJIS = Charset.forName("Shift_JIS");

    private BoardServer server;
    private Context context;
    private ResListActivity reader;
    private Intent postIntent;

    @Before
    public void start() throws Exception {
        server = BoardServer.start();
        context = RuntimeEnvironment.getApplication();
        ProxyPrefs.use(context, server.port());
        // the main screen sets the login's proxy when the app starts
        LoginSession.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
    }

    @After
    public void stop() throws Exception {
        server.close();
        // LoginSession.proxy is static, so it is cleared here to keep later tests from sending
        // through a closed server.
        LoginSession.proxy = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 400 passes of 25 ms, roughly ten seconds plus idle time; the loop exits as soon
        // as the condition holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        // A last idle runs callbacks queued during the final sleep before the assertion, whose
        // message names what was awaited.
        idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** Opens the thread in the reader, then the post screen with the reader's "post" menu item. */
    private PostActivity write(String board, String key) throws Exception {
        Intent open = new Intent(context, ResListActivity.class)
                .putExtra("URL", "http://" + board + "/dat/" + key + ".dat")
                .putExtra("LogFullPathName", BbsUtils.getLogDir(context) + board + "/dat/" + key + ".dat")
                .putExtra("Title", "スレ");
        reader = Robolectric.buildActivity(ResListActivity.class, open).setup().visible().get();
        waitFor("thread loaded", () -> reader.isThreadReady);
        // Item 50 is the reader's post action, used only after the thread has loaded; it starts
        // the post screen for a result, and that intent is kept to build PostActivity and later to
        // return the result.
        reader.onOptionsItemSelected(new RoboMenuItem(50));
        postIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PostActivity.class, postIntent).setup().visible().get();
    }

    /** The post screen as the reader opens it for post 1 of a thread ("Text" is that post quoted). */
    private static ActivityController<PostActivity> screen(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("URL", "http://news.5ch.io/news/dat/1700000000.dat")
                .putExtra("Text", text)
                .putExtra("Title", "テストのニュース")
                .putExtra("Overwrite", 0);
        return Robolectric.buildActivity(PostActivity.class, intent).setup().visible();
    }

    private static void send(PostActivity activity, String body) {
        activity.bodyField.setText(body);
        activity.findViewById(R.id.btnConfirmPost).performClick();
    }

    private static Dialog waitDialog() throws InterruptedException {
        Dialog shown = ShadowDialog.getLatestDialog();
        // The dialog shown before the call is remembered so one already on screen cannot satisfy
        // the wait; only a newer one that is showing counts.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String dat(String board, String key) throws Exception {
        // The server's dat files are decoded as Shift_JIS, so posted text is compared after
        // decoding in that charset.
        return new String(Files.readAllBytes(new File(server.dataDir(), board + "/dat/" + key + ".dat").toPath()), SJIS);
    }

    private String cookie() {
        // The database is closed in finally, so a failing read does not leave it open for the next
        // check.
        ThreadDatabase db = new ThreadDatabase(context);
        try {
            return db.getCookie();
        } finally {
            db.close();
        }
    }

    @Test
    public void aReplyGoesThroughTheConfirmationPageAndTheReaderReloads() throws Exception {
        ThreadDatabase db = new ThreadDatabase(context);
        // With the cookie table emptied, the server answers the first post with its confirmation
        // page instead of accepting it.
        db.getWritableDatabase().delete("cookie", null, null);
        db.close();
        PostActivity activity = write("news.5ch.io/news", "1700000000");
        send(activity, "確認を経た書き込み");

        // the first answer is the confirmation page: its cookie is stored, the post button is usable again
        AlertDialog confirm = (AlertDialog) waitDialog();
        assertTrue(activity.findViewById(R.id.btnConfirmPost).isEnabled());
        assertTrue(cookie().startsWith("bbs_cookie="));
        // The neutral button of the confirmation dialog sends the post again.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        waitFor("posted", activity::isFinishing);
        assertEquals(context.getString(R.string.donePost), ShadowToast.getTextOfLatestToast());
        assertTrue(dat("news", "1700000000").contains("確認を経た書き込み"));
        // The last request the server saw is the accepted bbs.cgi post.
        assertTrue(server.log().toString(), server.log().get(server.log().size() - 1).endsWith("bbs.cgi?guid=ON 200"));
        // 1234 is the result code the reader receives back.
        assertEquals(1234, shadowOf(activity).getResultCode());

        // Hands the post screen's result to the reader, which makes it reload; the new post is
        // then the fourth, at index 3.
        shadowOf(reader).receiveResult(postIntent, 1234, shadowOf(activity).getResultIntent());
        waitFor("reloaded", () -> reader.isThreadReady && reader.postAdapter.getCount() == 4);
        assertTrue(reader.postAdapter.getItemAt(3).displayText.toString().contains("確認を経た書き込み"));
    }

    @Test
    public void theConfirmationPagesCookieJoinsTheOneStored() throws Exception {
        ThreadDatabase db = new ThreadDatabase(context);
        // A cookie stored beforehand must survive alongside the one the confirmation page sets.
        db.setCookie("other=1");
        db.close();
        PostActivity activity = write("news.5ch.io/news", "1700000000");
        send(activity, "クッキーを足す書き込み");

        waitDialog();
        String cookie = cookie();
        assertTrue(cookie, cookie.contains("other=1") && cookie.contains("bbs_cookie="));
    }

    @Test
    public void anEmptyMessageShowsTheServersError() throws Exception {
        // screen() skips the reader; the server's own message is shown, and the screen stays open
        // for editing.
        PostActivity activity = screen("").get();
        send(activity, "");

        Dialog error = waitDialog();
        String message = ((TextView) error.findViewById(R.id.errorMessage)).getText().toString();
        assertTrue(message, message.contains("本文がありません"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTalkPostGoesThroughTheApiAndKeepsTheWriteKey() throws Exception {
        PostActivity activity = write("classic.talk-platform.com/talk", "1700010800");
        send(activity, "トークへの書き込み");

        waitFor("posted", activity::isFinishing);
        assertEquals(context.getString(R.string.donePost), ShadowToast.getTextOfLatestToast());
        assertTrue(dat("talk", "1700010800").contains("トークへの書き込み"));
        String writeKey = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_template_resbody), "");
        // The write key from the talk API is saved under the template preference key and also kept
        // in extraParam.
        assertFalse(writeKey.isEmpty());
        assertEquals(writeKey, activity.extraParam);
        assertEquals(1234, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyTalkPostShowsTheApisMessage() throws Exception {
        PostActivity activity = write("classic.talk-platform.com/talk", "1700010800");
        send(activity, "");

        Dialog message = waitDialog();
        assertEquals("本文がありません", ((TextView) message.findViewById(R.id.textview_dlg_message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    /** 401 (a token the API no longer takes): the API's text in a dialog whose OK sends the post again. */
    @Test
    public void aRefusedTalkTokenShowsTheAnswerAndOkSendsAgain() throws Exception {
        PostActivity activity = write("classic.talk-platform.com/talk", "1700010800");
        // The token is static shared state, so the original is restored in finally whether or not
        // the asserts pass.
        String token = LoginSession.instance.token;
        LoginSession.instance.token = "expired";
        try {
            send(activity, "もう一度");
            Dialog refused = waitDialog();
            assertEquals("ERROR: sid is not valid, authenticate again",
                    ((TextView) refused.findViewById(R.id.textview_dlg_message)).getText().toString());
            ((AlertDialog) refused).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            waitDialog();
            // Two refused calls show that OK sent the post once more with the same rejected token.
            assertEquals(2, server.log().stream().filter(l -> l.equals("https POST api.talk-platform.com/v1/bbs.cgi 401")).count());
        } finally {
            LoginSession.instance.token = token;
        }
    }

    @Test
    public void anchorQuotationAndSignatureAreInsertedAtTheCursor() {
        // Text is post 1 quoted: item 51 inserts only its anchor line, item 52 then inserts the
        // whole text after it so the anchor appears twice, and item 55 adds a newline and a
        // signature of app version, maker, model and Android release.
        PostActivity activity = screen(">>1\n> 本文\n").get();
        activity.bodyField.setText("");
        shadowOf(activity).clickMenuItem(51);
        assertEquals(">>1\n", activity.bodyField.getText().toString());
        shadowOf(activity).clickMenuItem(52);
        assertEquals(">>1\n>>1\n> 本文\n", activity.bodyField.getText().toString());

        activity.bodyField.setText("よろしく");
        shadowOf(activity).clickMenuItem(55);
        assertEquals("よろしく\nEn2ch " + BbsUtils.getAppVersionName(activity) + "/" + Build.MANUFACTURER + "/"
                + Build.MODEL + "/" + Build.VERSION.RELEASE, activity.bodyField.getText().toString());
    }

    @Test
    public void deleteCookieDeletesOnceThenSaysAlreadyDeleted() throws Exception {
        ThreadDatabase db = new ThreadDatabase(context);
        db.setCookie("bbs_cookie=abc");
        db.close();
        // Both rounds confirm the deletion: the first removes the cookie and the second finds
        // none, each with its own toast.
        PostActivity activity = screen("").get();
        for (String toast : new String[] {"Deleted cookie", "Already deleted"}) {
            shadowOf(activity).clickMenuItem(54);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertNull(cookie());
    }

    @Test
    public void helpShowsTheHelpText() {
        PostActivity activity = screen("").get();
        shadowOf(activity).clickMenuItem(2);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(((TextView) help.findViewById(R.id.HelpTextView)).getText().toString().contains("Insert anchor:"));
    }

    @Test
    public void nameMailAndBodyAreKeptAcrossStarts() {
        ActivityController<PostActivity> first = screen("");
        // The mail field starts as sage when nothing was kept.
        assertEquals("sage", first.get().mailField.getText().toString());
        first.get().nameField.setText("名前");
        first.get().mailField.setText("age");
        first.get().bodyField.setText("書きかけ");
        // The first instance is destroyed before the second starts, so the three values must
        // survive beyond the instance.
        first.pause().stop().destroy();

        PostActivity second = screen("").get();
        assertEquals("名前", second.nameField.getText().toString());
        assertEquals("age", second.mailField.getText().toString());
        assertEquals("書きかけ", second.bodyField.getText().toString());
    }

    /** Stored cookies keep their place and take the new value; new names are appended; an entry without '=' goes. */
    @Test
    public void cookiesAreMergedByName() {
        // Trace: stored a=1, junk, b=2 with new b=3, c=4 gives a kept first, junk dropped for
        // lacking '=', b updated in place, and c appended.
        assertEquals("a=1;b=3;c=4", PostActivity.mergeCookies(null, "a=1;junk;b=2", "b=3;c=4"));
        // With no new cookies the stored string comes back unchanged.
        assertEquals("a=1", PostActivity.mergeCookies(null, "a=1", null));
    }

    /** A reply page's hidden inputs (unquoted type=hidden, quoted or bare name and value) go into hiddenFields; Set-Cookie is cut at ';'. */
    @Test
    public void replyPageHiddenFieldsAndCookieAreParsed() throws Exception {
        String page = "<html><form method=POST action=\"../test/bbs.cgi?guid=ON\">\n"
                + "<input type=hidden name=\"feature\" value=\"confirmed:abc\">\n"
                + "<input type=hidden name=subject value=\"\">\n"
                + "<input type=\"hidden\" name=\"quoted\" value=\"no\">\n"
                + "<input type=submit value=\"書き込む\" name=\"submit\"></form></html>";
        // The keystore path and password come from system properties set for the test run; the
        // handler answers every request with the reply page and a Set-Cookie that carries
        // attributes.
        TlsProxyServer proxy = new TlsProxyServer(System.getProperty("stub.tls.keystore"),
                System.getProperty("stub.tls.pass").toCharArray(), q -> {
                    TlsProxyServer.Response r = TlsProxyServer.Response.of(200, "OK", "text/html", page.getBytes(SJIS));
                    r.headers.put("Set-Cookie", "yuki=akari; path=/; expires=Fri, 01 Jan 2100 00:00:00 GMT");
                    return r;
                });
        try {
            PostRequest request = new PostRequest("http://news.5ch.io/news/dat/1700000000.dat",
                    new ProxyConfig("127.0.0.1", proxy.port(), true), "sage", "", "本文");
            // run() is called directly, so the request completes on this thread and its fields can
            // be read right after.
            new PostThread(request).run();
            Map<String, String> expected = new HashMap<>();
            expected.put("feature", "confirmed:abc");
            expected.put("subject", "");
            assertEquals(0, request.resultCode);
            // The input with a quoted type and the submit button are left out, and an empty value
            // is kept as an empty string.
            assertEquals(expected, request.hiddenFields);
            assertEquals("yuki=akari", request.responseCookies);
            // The first request goes over https to the board's bbs.cgi, although the dat URL given
            // was http.
            assertEquals("https POST news.5ch.io/test/bbs.cgi?guid=ON 200", proxy.log.get(0));
        } finally {
            proxy.close();
        }
    }
}
