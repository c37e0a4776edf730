/*
 * Background thread with two jobs selected by mode: mode 0 walks a directory tree for Shift_JIS
 * .dat thread files and registers each thread, and any other mode reads bookmark elements from an
 * XML file into the thread database. Both jobs read their inputs from the progress dialog they
 * were built with, post progress and completion runnables to that dialog's handler, and dismiss it
 * when done. The cancelled flag is polled between files or bookmarks, so cancellation takes effect
 * at the next item rather than immediately. In mode 0 the imported count goes to the dialog, and
 * in the XML mode it goes to the final message.
 */
package app.boardlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ms.salt.en2ch2.Globals;

import app.core.ThreadDatabase;
import app.menu.MenuStore;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ImportTask2 extends Thread {
    /**
     * Set from the UI thread by both dialogs' back-key handlers and by ScanProgressDialog.dismiss,
     * and read by this thread, hence volatile.
     */
    public volatile boolean cancelled = false;
    public final ProgressDialog dialog;
    /**
     * 0 selects the directory scan and requires a ScanProgressDialog; any other value selects the
     * XML import and requires an XmlImportDialog.
     */
    public final int mode;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ScanProgressDialog scanProgressDialog = (ScanProgressDialog) this.dialog;
                // store is created before scanning because scanDirectory skips registering threads
                // while it is null.
                scanProgressDialog.store = new ThreadDatabase(scanProgressDialog.context);
                scanProgressDialog.importedCount = scanDirectory(0, scanProgressDialog.rootPath);
                Handler handler = scanProgressDialog.handler;
                // Both completion runnables are queued before dismiss, which sets cancelled and
                // closes the store once the scan has returned.
                handler.post(new ImportTask(this, 0));
                handler.post(new ImportTask(this, 1));
                scanProgressDialog.dismiss();
                return;
            default:
                ((XmlImportDialog) this.dialog).store = new ThreadDatabase(((XmlImportDialog) this.dialog).context);
                String str = ((XmlImportDialog) this.dialog).filePath;
                // Bookmarks are written through this separate instance, which is closed at the
                // end; the dialog's own store is closed by its dismiss.
                ThreadDatabase threadDatabase = new ThreadDatabase(((XmlImportDialog) this.dialog).context);
                File file = new File(str);
                DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
                // external entities are never loaded from the imported file
                try {
                    newInstance.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    newInstance.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // the parser does not support these features
                }
                // document stays null if the builder cannot be created or parsing throws, and the
                // import then ends with a count of 0.
                Document document = null;
                DocumentBuilder documentBuilder;
                try {
                    documentBuilder = newInstance.newDocumentBuilder();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    documentBuilder = null;
                }
                // Counts only bookmarks that addBookmark accepted, not every bookmark read.
                int i = 0;
                if (documentBuilder != null) {
                    try {
                        document = documentBuilder.parse(file);
                    } catch (SAXException e2) {
                        e2.printStackTrace();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    if (document != null) {
                        // getElementsByTagName matches bookmark elements at any depth below the
                        // root, in document order.
                        NodeList elementsByTagName = document.getDocumentElement().getElementsByTagName("bookmark");
                        int length = elementsByTagName.getLength();
                        // Progress is posted after each bookmark: for example, the 3rd of 8 (i3 =
                        // 2) reports 2 * 100 / 8 = 25, so even the last bookmark reports less than
                        // 100.
                        for (int i3 = 0; i3 < length && !this.cancelled; i3++) {
                            Node item = elementsByTagName.item(i3);
                            NamedNodeMap attributes = item.getAttributes();
                            int length2 = attributes.getLength();
                            // Attributes missing from the element leave these empty strings in
                            // place; attribute names are matched ignoring case, and a later title
                            // child overrides an earlier one.
                            String str2 = "";
                            String str3 = "";
                            String str4 = "";
                            String str5 = "";
                            int i4 = 0;
                            while (i4 < length2) {
                                Node item2 = attributes.item(i4);
                                String nodeName = item2.getNodeName();
                                if (nodeName.equalsIgnoreCase("href")) {
                                    str2 = item2.getNodeValue();
                                } else if (nodeName.equalsIgnoreCase("fullpath")) {
                                    str3 = item2.getNodeValue();
                                } else if (nodeName.equalsIgnoreCase("kind")) {
                                    str4 = item2.getNodeValue();
                                }
                                i4++;
                            }
                            NodeList childNodes = item.getChildNodes();
                            int length3 = childNodes.getLength();
                            String str6 = "";
                            for (int i5 = 0; i5 < length3; i5++) {
                                Node item3 = childNodes.item(i5);
                                if (item3.getNodeName().equalsIgnoreCase("title")) {
                                    str5 = item3.getFirstChild() != null ? item3.getFirstChild().getNodeValue() : "";
                                }
                            }
                            // A kind that is not an integer parses to -1 and, like any kind other
                            // than 0, 1 or 2, adds nothing, although progress is still posted.
                            switch (parseKind(str4)) {
                                case 0:
                                    // Thread bookmark: the board part lies between the first 7
                                    // characters and "/dat/", and the key lies between "/dat/" and
                                    // the last period (char 46). After a 7-character prefix,
                                    // host/board/dat/1234.dat gives host/board and 1234.
                                    int indexOf = str2.indexOf("/dat/");
                                    String str7;
                                    // Without "/dat/", both parts stay empty, yet the thread is
                                    // still upserted and a bookmark is still attempted.
                                    if (indexOf >= 0 && str2.length() >= 7) {
                                        str6 = str2.substring(7, indexOf);
                                        int lastIndexOf = str2.lastIndexOf(46);
                                        if (lastIndexOf > 0) {
                                            str7 = str2.substring(indexOf + 5, lastIndexOf);
                                        } else {
                                            str7 = "";
                                        }
                                    } else {
                                        str7 = "";
                                    }
                                    // The thread is upserted with title and fullpath whether or
                                    // not addBookmark then accepts the bookmark.
                                    threadDatabase.upsertThread(str6, str7, str5, str3);
                                    if (threadDatabase.addBookmark(0, str7, str6, str5, str3)) {
                                        i++;
                                        break;
                                    } else {
                                        break;
                                    }
                                case 1:
                                    // Board bookmark: href is stored whole as the board address,
                                    // and its title is set before the kind 1 bookmark is added.
                                    threadDatabase.setBoardTitle(str5, str2);
                                    if (threadDatabase.addBookmark(1, "", str2, str5, "")) {
                                        i++;
                                        break;
                                    } else {
                                        break;
                                    }
                                case 2:
                                    // Kind 2 carries only the title, passed both as the title and
                                    // in the fullpath position.
                                    if (threadDatabase.addBookmark(2, "", "", str5, str5)) {
                                        i++;
                                        break;
                                    } else {
                                        break;
                                    }
                            }
                            ((XmlImportDialog) this.dialog).handler.post(new ImportDoneRunnable(this, (i3 * 100) / length, 0));
                        }
                    }
                }
                // After the database is closed, a DispatchTask and the final count message
                // (ImportDoneRunnable kind 1) are queued before the dialog is dismissed, so the
                // count is shown even after cancellation.
                threadDatabase.close();
                ((XmlImportDialog) this.dialog).handler.post(new DispatchTask(1, this));
                ((XmlImportDialog) this.dialog).handler.post(new ImportDoneRunnable(this, i, 1));
                ((XmlImportDialog) this.dialog).dismiss();
                return;
        }
    }

    public ImportTask2(ProgressDialog progressDialog, int i) {
        this.mode = i;
        this.dialog = progressDialog;
    }

    /**
     * Returns -1 for any text that Integer.parseInt rejects, including the empty string left when
     * the kind attribute is absent.
     */
    private static int parseKind(String kind) {
        try {
            return Integer.parseInt(kind);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Imports the .dat files below path and returns the number of imported threads.
     * Only the top level (depth 0) reports progress.
     */
    public int scanDirectory(int depth, String path) {
        // Non-directories, and directories whose listing fails (listFiles returns null),
        // contribute 0.
        File directory = new File(path);
        if (!directory.isDirectory()) {
            return 0;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return 0;
        }
        int length = files.length;
        int count = 0;
        // Subdirectories are scanned recursively before the entry itself is checked for the .dat
        // suffix; the recursion passes depth + 1, so only top-level entries post progress.
        for (int index = 0; index < length && !this.cancelled; index++) {
            File file = files[index];
            if (file.isDirectory()) {
                count += scanDirectory(depth + 1, file.toString());
            }
            String filePath = file.toString();
            int pathLength = filePath.length();
            if (pathLength >= 4 && filePath.substring(pathLength - 4).toLowerCase().equals(".dat")) {
                ScanProgressDialog scanProgressDialog = (ScanProgressDialog) this.dialog;
                // rootOffset is the number of leading characters to drop from each full path,
                // giving a path relative to the scan root.
                String relativePath = filePath.substring(scanProgressDialog.rootOffset);
                // With a /dat segment, for example host/board/dat/123.dat, host is host/board
                // (before index 10) and key is 123 (from index 15 up to the last period); a name
                // without a period gives an empty key.
                int datIndex = relativePath.lastIndexOf("/dat");
                String host;
                String key;
                if (datIndex >= 0) {
                    host = relativePath.substring(0, datIndex);
                    String fileName = relativePath.substring(datIndex + 5);
                    int dotIndex = fileName.lastIndexOf('.');
                    key = dotIndex >= 0 ? fileName.substring(0, dotIndex) : "";
                } else {
                    // Without /dat, for example x/456.dat, key is the name between the last slash
                    // and the last period (456) and host is empty; a path with no slash before the
                    // period leaves both empty.
                    int dotIndex = relativePath.lastIndexOf('.');
                    if (dotIndex >= 0) {
                        int slashIndex = relativePath.lastIndexOf('/', dotIndex);
                        if (slashIndex >= 0) {
                            key = relativePath.substring(slashIndex + 1, dotIndex);
                            host = "";
                        } else {
                            key = "";
                            host = "";
                        }
                    } else {
                        key = "";
                        host = "";
                    }
                }
                FileInputStream stream = null;
                InputStreamReader streamReader = null;
                BufferedReader reader = null;
                try {
                    stream = new FileInputStream(file);
                    // The file is decoded as Shift_JIS and read through a 64 KiB buffer; only its
                    // first line is used.
                    streamReader = new InputStreamReader(stream, "Shift_JIS");
                    reader = new BufferedReader(streamReader, 65536);
                    // An empty file gives a null first line and is skipped without being counted.
                    String line = reader.readLine();
                    if (line != null) {
                        // the thread title follows the fourth "<>" separator of the first line
                        int separator = line.indexOf("<>");
                        if (separator >= 0) {
                            separator = line.indexOf("<>", separator + 2);
                            if (separator >= 0) {
                                separator = line.indexOf("<>", separator + 2);
                                if (separator >= 0) {
                                    separator = line.indexOf("<>", separator + 2);
                                    if (separator >= 0) {
                                        // Everything after the fourth separator is the title, so
                                        // a<>b<>c<>d<>Title gives Title; lines with fewer than
                                        // four separators are skipped.
                                        String title = line.substring(separator + 2);
                                        if (scanProgressDialog.store != null) {
                                            // A cancel that arrives while the file is being read
                                            // returns the count so far before anything is written,
                                            // and the finally block still runs.
                                            if (this.cancelled) {
                                                return count;
                                            }
                                            // count grows by the value upsertThread returns rather
                                            // than by one per file.
                                            count += scanProgressDialog.store.upsertThread(host, key, title, filePath);
                                            // Board titles are set only for threads found under a
                                            // /dat segment, since only those have a host.
                                            if (!host.equals("")) {
                                                // Threads whose host MenuStore.BOARD does not know
                                                // get no board title.
                                                String boardTitle = MenuStore.BOARD.findBoardName(host);
                                                if (boardTitle != null) {
                                                    // With an owner activity, the choice comes from the
                                                    // static Globals.autoScroll; otherwise it comes from
                                                    // the default shared preferences, defaulting to true
                                                    // when the key is absent and to false when no
                                                    // preferences object is returned.
                                                    Activity ownerActivity = scanProgressDialog.getOwnerActivity();
                                                    boolean prefixTitle;
                                                    if (ownerActivity != null) {
                                                        Globals application = (Globals) ownerActivity.getApplication();
                                                        prefixTitle = Globals.autoScroll;
                                                    } else {
                                                        Context context = scanProgressDialog.getContext();
                                                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                                        prefixTitle = defaultSharedPreferences != null
                                                                ? defaultSharedPreferences.getBoolean(context.getString(2131558521), true)
                                                                : false;
                                                    }
                                                    if (prefixTitle) {
                                                        scanProgressDialog.store.setBoardTitle("\u21e2 " + boardTitle,
                                                                "http://" + host + "/subject.txt");
                                                    } else {
                                                        scanProgressDialog.store.setBoardTitle(boardTitle,
                                                                "http://" + host + "/subject.txt");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // unreadable files are skipped
                } finally {
                    // The three streams are closed, reader first, when the BufferedReader exists;
                    // close failures are ignored.
                    if (reader != null) {
                        try {
                            reader.close();
                            streamReader.close();
                            stream.close();
                        } catch (IOException e) {
                            // nothing left to do
                        }
                    }
                }
            }
            // After each top-level entry, the scan dialog's progress is set through
            // ProgressRunnable kind 9; for example, index 3 of 8 posts 3 * 100 / 8 = 37.
            if (depth == 0) {
                ((ScanProgressDialog) this.dialog).handler.post(new ProgressRunnable(this, index * 100 / length, 9));
            }
        }
        return count;
    }
}
