/*
 * Feeds a Shift_JIS menu page to BoardListLoader.readBody and reads back, through
 * MenuStore.loadMenu, the menu the store wrote, as "[heading]" or "title url" lines. Variant 0,
 * the board menu, drops TARGET=_blank links and the heading left with none; variant 1, the talk
 * menu, keeps them. Both stop before the BBSPINK heading. A read error part way through must leave
 * menu.txt holding what menu.txt.bak held.
 */
package app.boardlist;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.ProxyConfig;
import app.menu.MenuEntry;
import app.menu.MenuStore;
import app.menu.TalkMenuEntry;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import ms.salt.en2ch2.AppTestRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The bbsmenu.html parser of the board menu download and the menu file MenuStore writes from it. */
@RunWith(AppTestRunner.class)
public class BoardListLoaderTest {
    /**
     * The first link comes before any heading and is in neither expected menu; 外部 holds only a
     * TARGET=_blank link, and nothing from BBSPINK on is expected.
     */
    private static final String PAGE = "<HTML><HEAD><TITLE>BBS MENU</TITLE></HEAD><BODY>\n"
            + "<font size=2><A HREF=https://www.example.com/>案内</A>\n"
            + "<BR><BR><B>ニュース</B><BR>\n"
            + "<A HREF=https://news.5ch.io/newsplus/>ニュース速報+</A><br>\n"
            + "<A HREF=\"https://asahi.5ch.net/bizplus/\">ビジネスnews+</A><br>\n"
            + "<A HREF=https://www.example.com/ TARGET=_blank>外部サイト</A><br>\n"
            + "<BR><BR><B>外部</B><BR>\n"
            + "<A HREF=https://www.example.com/links/ TARGET=_blank>リンク集</A><br>\n"
            + "<BR><BR><B>雑談</B><BR>\n"
            + "<A HREF=https://hayabusa.5ch.io/livejupiter/>なんでも実況J</A><br>\n"
            + "<BR><BR><B>BBSPINK</B><BR>\n"
            + "<A HREF=https://mercury.bbspink.com/pinkcafe/>PINKちゃんねる</A><br>\n"
            + "<BR><BR><B>その後</B><BR>\n"
            + "<A HREF=https://after.5ch.io/later/>後のカテゴリ</A><br>\n"
            + "</BODY></HTML>\n";

    @After
    public void removeMenus() {
        // The store writes these files under the app's private directory; left behind, one test's
        // menu or .bak would feed the next test.
        new File("/data/data/ms.salt.en2ch2/menu.txt").delete();
        new File("/data/data/ms.salt.en2ch2/menu_talk.txt").delete();
        new File("/data/data/ms.salt.en2ch2/menu.txt.bak").delete();
    }

    /** A loader set up as En2ch sets it up. */
    private static BoardListLoader loader(int variant) {
        BoardListLoader loader = new BoardListLoader("http://menu.5ch.net/bbsmenu.html", new ProxyConfig("", 0, false), variant);
        loader.htmlFormat = true;
        // Variant 0 writes through MenuStore.BOARD and reads back MenuEntry rows; any other
        // variant uses MenuStore.TALK and TalkMenuEntry rows, which parse() relies on when it
        // casts.
        loader.store = variant == 0 ? MenuStore.BOARD : MenuStore.TALK;
        loader.boardNames = new CopyOnWriteArrayList<>();
        loader.boardTitles = new CopyOnWriteArrayList<>();
        loader.boardUrls = new CopyOnWriteArrayList<>();
        return loader;
    }

    /** Parses the page and answers the menu its store reads back. */
    private static List<String> parse(int variant, String page) throws Exception {
        BoardListLoader loader = loader(variant);
        loader.readBody(new ByteArrayInputStream(page.getBytes("Shift_JIS")));
        List<String> out = new ArrayList<>();
        // Any row that is not a MenuEntry is cast to TalkMenuEntry, so a store returning another
        // type fails here with a ClassCastException.
        for (Object o : ((MenuStore) loader.store).loadMenu(0)) {
            if (o instanceof MenuEntry) {
                MenuEntry e = (MenuEntry) o;
                out.add(e.heading ? "[" + e.title + "]" : e.title + " " + e.url);
            } else {
                TalkMenuEntry e = (TalkMenuEntry) o;
                out.add(e.heading ? "[" + e.title + "]" : e.title + " " + e.url);
            }
        }
        return out;
    }

    @Test
    public void theFiveChMenuKeepsItsBoardHostsUpToBbspink() throws Exception {
        assertEquals(List.of("[ニュース]", "ニュース速報+ news.5ch.io/newsplus", "ビジネスnews+ asahi.5ch.net/bizplus",
                "[雑談]", "なんでも実況J hayabusa.5ch.io/livejupiter"), parse(0, PAGE));
        // Headings may be written in lower case, closing tag included.
        assertEquals(parse(0, PAGE), parse(0, PAGE.replace("<B>雑談</B>", "<b>雑談</b>")));
    }

    @Test
    public void aMenuCutOffByAReadErrorBringsBackThePreviousOne() throws Exception {
        Files.write(Paths.get("/data/data/ms.salt.en2ch2/menu.txt.bak"), "old".getBytes());
        BoardListLoader loader = loader(0);
        byte[] page = PAGE.getBytes("Shift_JIS");
        // The first half of the page, by integer division of its byte length, reads normally; the
        // next read throws, so the menu is cut off mid-page.
        loader.readBody(new SequenceInputStream(new ByteArrayInputStream(page, 0, page.length / 2), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }));
        // Marks the download stopped and reports its result as the end of a download would; that
        // is where the .bak content must come back as menu.txt.
        loader.stopped = true;
        loader.onFinished(loader.result);
        assertEquals("old", new String(Files.readAllBytes(Paths.get("/data/data/ms.salt.en2ch2/menu.txt"))));
    }

    @Test
    public void theTalkMenuKeepsEveryLink() throws Exception {
        assertEquals(List.of("[ニュース]", "ニュース速報+ news.5ch.io/newsplus", "ビジネスnews+ asahi.5ch.net/bizplus",
                "外部サイト www.example.com", "[外部]", "リンク集 www.example.com/links", "[雑談]",
                "なんでも実況J hayabusa.5ch.io/livejupiter"), parse(1, PAGE));
    }
}
