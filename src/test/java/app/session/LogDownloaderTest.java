package app.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.ProxyConfig;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import login.LoginInfo;
import ms.salt.en2ch2.AppTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stub.server.BoardServer;

/**
 * A talk-platform thread through the API: the login for a token, then the dat resumed after the bytes
 * held, and a refresh with nothing new (board-server stand-in, reached through the app's proxy setting).
 */
@RunWith(AppTestRunner.class)
public class LogDownloaderTest {
    /**
     * Its path matches the file read from the server's data dir in setup, so the expected bytes
     * are the ones served.
     */
    private static final String URL = "http://classic.talk-platform.com/talk/dat/1700010800.dat";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BoardServer server;
    private byte[] dat;

    @Before
    public void start() throws Exception {
        server = BoardServer.start();
        dat = Files.readAllBytes(new File(server.dataDir(), "talk/dat/1700010800.dat").toPath());
        // what En2ch sets from the proxy preferences; no token yet
        LoginSession.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        // LoginSession.instance is shared by every test in the process, so a token left by an
        // earlier test would skip the login the first test checks for.
        LoginSession.instance.token = null;
        LoginSession.instance.tokenTime = 0;
    }

    @After
    public void stop() throws Exception {
        // Cleared so later tests are not routed to this closed port.
        LoginSession.proxy = null;
        server.close();
    }

    /** Starts the download as ResListActivity does and answers the code its listener gets. */
    private int download(File log) throws Exception {
        LogDownloader downloader = new LogDownloader(RuntimeEnvironment.getApplication(), URL, log.getPath(),
                new ProxyConfig("127.0.0.1", server.port(), true), 20000, new LoginInfo(null, null, false));
        // One slot because one onFinished call is expected; add on a full queue throws.
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(1);
        downloader.listener = new ProgressListener() {
            @Override
            public void onProgress(long total, long length) {
            }

            @Override
            public void onFinished(int type, boolean success) {
                codes.add(type);
            }
        };
        assertEquals(0, downloader.start(false));
        // Waits up to 30 s; null means the listener never answered.
        Integer code = codes.poll(30, TimeUnit.SECONDS);
        assertTrue("no answer", code != null);
        return code;
    }

    @Test
    public void logsInThenResumesAfterTheBytesItHolds() throws Exception {
        File log = dir.newFile("1700010800.dat");
        int firstLine = 0;
        // Stops one past the first '\n', so the seed keeps that newline: a newline at index 40
        // gives 41 bytes.
        while (dat[firstLine++] != '\n') {
        }
        Files.write(log.toPath(), Arrays.copyOf(dat, firstLine));

        assertEquals(0, download(log));

        assertArrayEquals(dat, Files.readAllBytes(log.toPath()));
        assertTrue(server.log().toString(), server.log().contains("https POST api.talk-platform.com/v1/auth/ 200"));
        assertTrue(server.log().toString(), server.log().contains("https POST api.talk-platform.com/v1/classic/talk/1700010800 206"));

        // nothing new: 416, and the log stays as it is
        assertEquals(1, download(log));
        assertArrayEquals(dat, Files.readAllBytes(log.toPath()));
    }

    @Test
    public void aRefusedConnectionIsReportedAsAFailure() throws Exception {
        // Stamped with the current time so the token reads as fresh.
        LoginSession.instance.token = "token";
        LoginSession.instance.tokenTime = System.currentTimeMillis();
        server.close();

        assertTrue(download(dir.newFile("1700010800.dat")) < 0);
    }
}
