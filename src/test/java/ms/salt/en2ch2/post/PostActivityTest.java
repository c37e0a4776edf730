package ms.salt.en2ch2.post;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.a_2;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import ms.salt.en2ch2.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

import post.net.PostRequest;
import post.net.PostThread;
import stub.server.TlsProxyServer;

/** Posting (PostActivity, post/net): jobs 38 to 40 against the board-server stand-in, and the rules they rest on. */
@RunWith(AppTestRunner.class)
public class PostActivityTest {

    /** A reply page's hidden inputs (unquoted type=hidden, quoted or bare name and value) go into hiddenFields; Set-Cookie is cut at ';'. */
    @Test
    public void replyPageHiddenFieldsAndCookieAreParsed() throws Exception {
        String page = "<html><form method=POST action=\"../test/bbs.cgi?guid=ON\">\n"
                + "<input type=hidden name=\"feature\" value=\"confirmed:abc\">\n"
                + "<input type=hidden name=subject value=\"\">\n"
                + "<input type=\"hidden\" name=\"quoted\" value=\"no\">\n"
                + "<input type=submit value=\"書き込む\" name=\"submit\"></form></html>";
        TlsProxyServer server = new TlsProxyServer(System.getProperty("stub.tls.keystore"),
                System.getProperty("stub.tls.pass").toCharArray(), q -> {
                    TlsProxyServer.Response r = TlsProxyServer.Response.of(200, "OK", "text/html",
                            page.getBytes(Charset.forName("Shift_JIS")));
                    r.headers.put("Set-Cookie", "yuki=akari; path=/; expires=Fri, 01 Jan 2100 00:00:00 GMT");
                    return r;
                });
        try {
            PostRequest request = new PostRequest("http://news.5ch.io/news/dat/1700000000.dat",
                    new a_2("127.0.0.1", server.port(), true), "sage", "", "本文");
            new PostThread(request).run();
            Map<String, String> expected = new HashMap<>();
            expected.put("feature", "confirmed:abc");
            expected.put("subject", "");
            assertEquals(0, request.resultCode);
            assertEquals(expected, request.hiddenFields);
            assertEquals("yuki=akari", request.responseCookies);
            assertEquals("https POST news.5ch.io/test/bbs.cgi?guid=ON 200", server.log.get(0));
        } finally {
            server.close();
        }
    }
}
