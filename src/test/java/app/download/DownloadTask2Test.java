package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import androidx.appcompat.widget.ProxyConfig;
import app.core.ThreadDatabase;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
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
 * The dat download of the shortcuts' "download updates now" and the background downloader: resume with Range,
 * 416 when nothing is new, a 200 that rewrites the log, and the history.db marks it leaves (board-server stand-in,
 * reached through the app's proxy setting).
 */
@RunWith(AppTestRunner.class)
public class DownloadTask2Test {
    /**
     * The board path goes both into the dat URL and into the history rows, so the task's marks
     * land on the row each test upserts.
     */
    private static final String BOARD = "news.5ch.io/news";
    private static final String KEY = "1700000000";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BoardServer server;
    private Context context;
    private ThreadDatabase db;
    private byte[] dat;

    @Before
    public void start() throws Exception {
        server = BoardServer.start();
        context = RuntimeEnvironment.getApplication();
        db = new ThreadDatabase(context);
        dat = Files.readAllBytes(new File(server.dataDir(), "news/dat/" + KEY + ".dat").toPath());
    }

    @After
    public void stop() throws Exception {
        db.close();
        server.close();
    }

    private DownloadTask2 task(String key, File log) {
        return new DownloadTask2(context, BbsUtils.buildDatUrl(BOARD, key), log.getPath(),
                new ProxyConfig("127.0.0.1", server.port(), true), true, 20000);
    }

    /** Starts the task as BookmarkScanThread does and answers the code its listener gets. */
    private int download(DownloadTask2 task) throws Exception {
        // Integer.MIN_VALUE stays if onCodeReceived is never called, a value none of the tests
        // expect.
        int[] code = {Integer.MIN_VALUE};
        task.listener2 = new TransferListener() {
            @Override
            public void onBytesRead(long total, long read) {
            }

            @Override
            public void onCodeReceived(int c) {
                code[0] = c;
            }
        };
        assertEquals(0, task.start(1, false));
        for (int i = 0; i < 400 && !task.finished; i++) {
            Thread.sleep(50);
        }
        assertTrue(task.finished);
        return code[0];
    }

    /** auto_downloaded and dropped of the thread's history row. */
    private String marks(String key) {
        // Columns 2, 7 and 8 are the thread number, auto_downloaded and dropped; null comes back
        // when no row has the key.
        Cursor c = db.getThreads(false, false);
        String out = null;
        while (c.moveToNext()) {
            if (c.getString(2).equals(key)) {
                out = c.getInt(7) + "|" + c.getInt(8);
            }
        }
        c.close();
        return out;
    }

    /**
     * Index just past the first newline, e.g. 5 for "a<>b\n..."; with no newline at all the loop
     * runs off the array and throws.
     */
    private static int firstLineEnd(byte[] b) {
        for (int i = 0; ; i++) {
            if (b[i] == '\n') {
                return i + 1;
            }
        }
    }

    @Test
    public void resumesAfterTheBytesItHoldsAndCountsTheNewPosts() throws Exception {
        File log = dir.newFile(KEY + ".dat");
        // Only the first line is on disk, so the request resumes after those bytes and the
        // server's log must show a 206.
        Files.write(log.toPath(), Arrays.copyOf(dat, firstLineEnd(dat)));
        db.upsertThread(BOARD, KEY, "t", log.getPath());

        assertEquals(0, download(task(KEY, log)));

        assertArrayEquals(dat, Files.readAllBytes(log.toPath()));
        assertTrue(server.log().toString(), server.log().contains("http GET " + BOARD + "/dat/" + KEY + ".dat 206"));
        assertEquals("3|0", marks(KEY));
    }

    @Test
    public void nothingNewIs416AndLeavesTheLogAsItIs() throws Exception {
        File log = dir.newFile(KEY + ".dat");
        Files.write(log.toPath(), dat);
        db.upsertThread(BOARD, KEY, "t", log.getPath());

        // Code 1 is what the listener gets when the server answers 416 because the log already
        // holds the whole dat.
        assertEquals(1, download(task(KEY, log)));

        assertArrayEquals(dat, Files.readAllBytes(log.toPath()));
        assertEquals("0|0", marks(KEY));
        // a shortcut's 416 also fetches the whole dat to look for the "dropped" page
        for (int i = 0; i < 400 && server.log().size() < 2; i++) {
            Thread.sleep(50);
        }
        // Entry 1, the second request logged, must be a plain GET of the same dat answered 200.
        assertEquals("http GET " + BOARD + "/dat/" + KEY + ".dat 200", server.log().get(1));
    }

    @Test
    public void aGoneThreadIsMarkedDropped() throws Exception {
        File log = dir.newFile("1600000000.dat");
        db.upsertThread(BOARD, "1600000000", "t", log.getPath());

        // -7 is one of the two codes ColorPickCallback treats as a thread that is gone; the
        // history row must then get dropped 1.
        assertEquals(-7, download(task("1600000000", log)));

        assertEquals("0|1", marks("1600000000"));
    }

    @Test
    public void anEmptySubjectTxtEndsTheDownload() throws Exception {
        for (File f : new File(server.dataDir(), "news/dat").listFiles()) {
            f.delete();
        }
        File log = dir.newFile("subject.txt");
        // as the thread list loads a board
        DownloadTask2 task = new DownloadTask2(context, "http://" + BOARD + "/subject.txt", log.getPath(),
                new ProxyConfig("127.0.0.1", server.port(), true), false, 20000);
        assertEquals(0, task.start(2, true));
        for (int i = 0; i < 400 && !task.finished; i++) {
            Thread.sleep(50);
        }
        assertTrue(task.finished);
    }

    @Test
    public void a200ToAResumedRequestRewritesTheLog() throws Exception {
        File log = dir.newFile(KEY + ".dat");
        Files.write(log.toPath(), "old<>name<>date<>body<>stale title\n".getBytes("Shift_JIS"));
        DownloadTask2 task = task(KEY, log);
        // what start() and DownloadThread set for a resumed request that a server answers in full
        task.resumeOffset = (int) log.length();
        task.statusCode = 200;
        task.hasLastModified = true;
        task.output = new FileOutputStream(log, true);

        // Had the stale line been kept and the 200 body appended after it, the log would not equal
        // dat; the full answer must replace it.
        task.readBody(new ByteArrayInputStream(dat));

        assertArrayEquals(dat, Files.readAllBytes(log.toPath()));
    }
}
