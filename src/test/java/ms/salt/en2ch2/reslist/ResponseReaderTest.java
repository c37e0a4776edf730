/*
 * Feeds small dat files into ResponseReader and LegacyResponseReader and checks the Post objects
 * they add to the postAdapter of a freshly set-up ResListActivity. Each test writes its file in
 * Shift_JIS or EUC_JP with dat(). read() then parses the whole file on the calling thread, so
 * every post is in place before the asserts run. The adapter's allItems list is shared by every
 * read in a test, so a second read must clear it first.
 */
package ms.salt.en2ch2.reslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.reslist.LegacyResponseReader;
import app.reslist.Post;
import app.reslist.ResListAdapter;
import app.reslist.ResponseReader;
import app.session.LoginSession;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import ms.salt.en2ch2.AppTestRunner;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The dat readers: the lines of 5ch (and machi, which shares its format), of jbbs, and a resumed read. */
@RunWith(AppTestRunner.class)
public class ResponseReaderTest {
    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards, so dat files
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private ResListAdapter adapter;

    @Before
    public void reader() {
        // a reader with no thread to open gives the adapter the readers fill
        adapter = Robolectric.buildActivity(ResListActivity.class).setup().get().postAdapter;
    }

    private File dat(String text, String charset) throws Exception {
        File file = dir.newFile();
        // The text is encoded in the charset a board serves, so the reader is given the same bytes
        // it would download.
        Files.write(file.toPath(), text.getBytes(charset));
        return file;
    }

    /** Reads the whole file, as the reader does once the download has ended. */
    private List read(ResponseReader reader) {
        reader.active = false;
        // prepare must report 0 before run is called. run is then called directly rather than on a
        // thread, so it has returned before the list is handed back.
        assertEquals(0, reader.prepare());
        reader.run();
        return adapter.allItems;
    }

    @Test
    public void fiveChLinesGiveHeadersAnchorsAndIdLinks() throws Exception {
        // Five fields split by "<>": name, mail, date with ID, body, title. The asserts below
        // check how the name's tags, the read.cgi link and the bare ">>3-5" and "ID:" references
        // are rewritten.
        File file = dat("名無し<b>太郎</b><>sage<>2023/11/15 ID:abc123xy<> 本文 <br> <a href=\"../test/read.cgi/news/1/1\" target=\"_blank\">&gt;&gt;1</a> &gt;&gt;3-5 ID:abc123xy <>スレタイ\n"
                + "名無し<><>2023/11/15 ID:zz<> 二つ目 <>\n", "Shift_JIS");
        ResponseReader reader = new ResponseReader(file.getPath(), adapter, false);
        List posts = read(reader);

        assertEquals(2, posts.size());
        Post first = (Post) posts.get(0);
        assertEquals(1, first.number);
        // The header is the number, the name with its tags stripped, the mail in brackets, then
        // the date field unchanged.
        assertEquals("1: 名無し太郎 [sage] 2023/11/15 ID:abc123xy", first.header);
        // The read.cgi href is cut to "../1", the plain "&gt;&gt;3-5" gets its own "../3-5" link,
        // and "ID:abc123xy" links to "../I" followed by the ID; the spaces and the <br> are kept.
        assertEquals(" 本文 <br> <a href=\"../1\">&gt;&gt;1</a> <a href=\"../3-5\">&gt;&gt;3-5</a> "
                + "<a href=\"../Iabc123xy\">ID:abc123xy</a> ", first.body);
        assertEquals("スレタイ", reader.title);
        // An empty mail field still gives "[]". The second line has no title, and reader.title
        // still holds the first line's.
        assertEquals("2: 名無し [] 2023/11/15 ID:zz", ((Post) posts.get(1)).header);

        // machi's offlaw lines have the same form and go to the same parser
        adapter.allItems.clear();
        read(new LegacyResponseReader(file.getPath(), adapter, true, 0));
        assertEquals(first.header, ((Post) adapter.allItems.get(0)).header);
    }

    @Test
    public void aLastLineWithoutItsNewlineIsReadWhole() throws Exception {
        // The second line ends at the end of the file with no '\n', and its body is longer than
        // the first line's, so a short or missing last post fails the assert.
        File file = dat("a<><>d<> one <>title\nb<><>d<> a second post that is longer <>", "Shift_JIS");
        List posts = read(new ResponseReader(file.getPath(), adapter, false));

        assertEquals(" a second post that is longer ", ((Post) posts.get(1)).body);
    }

    @Test
    public void jbbsLinesCarryTheirNumberAndId() throws Exception {
        // jbbs fields are number, name, mail, date, body, title and ID. The number comes first and
        // the ID last, and the header joins them as "5: ... ID:XyZ".
        File file = dat("5<>名無し<>sage<>2023/11/15<> <a href=\"/bbs/read.cgi/game/123/4\">&gt;&gt;4</a> <>スレ<>XyZ\n", "EUC_JP");
        LegacyResponseReader reader = new LegacyResponseReader(file.getPath(), adapter, false, 1);
        List posts = read(reader);

        Post post = (Post) posts.get(0);
        // The number is taken from the line's first field, not from its position in the file,
        // where it is the first post.
        assertEquals(5, post.number);
        assertEquals("5: 名無し [sage] 2023/11/15 ID:XyZ", post.header);
        assertEquals(" <a href=\"../game/123/4\">&gt;&gt;4</a> ", post.body);
        assertEquals("スレ", reader.title);
    }

    @Test
    public void aJbbsLineCutBeforeItsBodyIsAPostThatCanBeShown() throws Exception {
        // The second line stops after its date field, with no body, title or ID.
        File file = dat("5<>名無し<>sage<>2023/11/15<> 本文 <>スレ<>XyZ\n6<>名無し<>sage<>2023/11/15\n", "EUC_JP");
        List posts = read(new LegacyResponseReader(file.getPath(), adapter, false, 1));

        // as the loader binds every post for the list and for a search
        for (Object post : posts) {
            adapter.bindItemText((Post) post);
        }
        // The cut line binds without an error and shows as empty text.
        assertEquals("", ((Post) posts.get(1)).displayText.toString());
    }

    @Test
    public void anErrorPageIsOnePostAndDropsTheLoginToken() throws Exception {
        // A token set beforehand lets the last assert show that the error page cleared it.
        LoginSession.instance.token = "old";
        List posts = read(new ResponseReader(dat("ERROR!\n", "Shift_JIS").getPath(), adapter, false));

        assertEquals(1, posts.size());
        assertEquals("Server side error", ((Post) posts.get(0)).header);
        assertNull(LoginSession.instance.token);
    }

    @Test
    public void aResumedReadNumbersOnFromThePostsShown() throws Exception {
        // shown holds the two lines already on screen; the file has a third line after them.
        String shown = "a<><>d<> one <>title\nb<><>d<> two <>\n";
        File file = dat(shown + "c<><>d<> three <>\n", "Shift_JIS");
        // what the reader is given for a thread update that appends to the log
        ResponseReader reader = new ResponseReader();
        // The no-argument constructor leaves these fields unset, so each one the resumed read uses
        // is set by hand.
        reader.successCode = 0;
        reader.errorCode = -2;
        reader.buffer = new byte[262144];
        reader.path = file.getPath();
        reader.adapter = adapter;
        // postNumber is the number given to the next line read, so the appended line becomes post
        // 3.
        reader.postNumber = 3;
        // Every character here is one byte in Shift_JIS: 21 bytes for the first line and 16 for
        // the second. Reading starts at byte 37, the first byte of the "c" line.
        reader.bytesRead = shown.getBytes("Shift_JIS").length;
        List posts = read(reader);

        assertEquals(1, posts.size());
        assertEquals("3: c [] d", ((Post) posts.get(0)).header);
        assertEquals(" three ", ((Post) posts.get(0)).body);
    }
}
