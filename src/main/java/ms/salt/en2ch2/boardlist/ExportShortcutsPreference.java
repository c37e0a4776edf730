/*
 * Asks for confirmation before writing the bookmark list, as XBEL-style XML, to shortcuts.xml
 * under the logs folder on external storage. onClick builds the target path from the "/en2ch/logs"
 * preference and hands it, together with this preference and code 1, to the dialog's
 * positive-button listener. runExport is a static way for other classes to reach the private
 * export. export builds the whole document in memory, moves any earlier file aside to a .bak file,
 * writes the new text, and then posts the bookmark count to a ProgressRunnable through a Handler.
 */
package ms.salt.en2ch2.boardlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.fragment.app.k_2;

import app.boardlist.ProgressRunnable;
import app.core.ThreadDatabase;
import app.download.BbsUtils;

import com.socdm.adgeneration.DialogCloseListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import app.dialog.DeleteConfirmListener;

import org.xmlpull.v1.XmlSerializer;

public class ExportShortcutsPreference extends Preference {

    public ExportShortcutsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(2131361841);
    }

    @Override
    public void onClick() {
        super.onClick();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String logsLocation = settings.getString("/en2ch/logs", getContext().getString(2131558519));
        // If the setting is an empty string, substring(-1, 0) throws
        // StringIndexOutOfBoundsException.
        String last = logsLocation.substring(logsLocation.length() - 1, logsLocation.length());
        // Forces a trailing slash, so "/en2ch/logs" becomes "/en2ch/logs/" before the file name is
        // joined to it.
        if (!last.equals("/")) logsLocation += "/";
        String filename = k_2.j(Environment.getExternalStorageDirectory().getPath()
                + logsLocation, "shortcuts.xml");
        new AlertDialog.Builder(getContext())
                .setTitle("En2ch")
                .setMessage("Is it OK to export shortcuts to "+filename+" ?\n\n"
                        + "shortcuts を "+filename
                        + " に書き出しますか？上書きされます。")
                .setPositiveButton("Export", new DeleteConfirmListener(this, filename, 1)).setNegativeButton("Cancel", new DialogCloseListener(12)).show();
    }

    /**
     * There is no null check, so a null instance throws NullPointerException.
     */
    public static void runExport(ExportShortcutsPreference instance, String filename) {
        instance.export(filename);
    }

    private void export(String filename) {
        // The document is built in a StringWriter before any file is touched, so a serializer
        // failure leaves the existing file and its backup as they were.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter xmlData = new StringWriter();

        int count = 0;
        try {
            serializer.setOutput(xmlData);
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            serializer.startTag("", "xbel");
            serializer.attribute("", "version", "1.0");
            serializer.startTag("", "title");
            serializer.text("En2ch Ver."+BbsUtils.getAppVersionName(getContext()));
            serializer.endTag("", "title");

            ThreadDatabase database = new ThreadDatabase(getContext());
            // Columns are read by index: 1 is the url, 2 the host, 3 the title, 4 the path and 9
            // the type. A null cursor still produces a document that holds only the title.
            Cursor c = database.getBookmarks();
            if (c != null) {
                int size = c.getCount();
                if (size > 0) {
                    c.moveToFirst();
                    // The loop runs getCount() times and advances with moveToNext; it does not
                    // check that call's result.
                    for (int i = 0; i < size; i++) {
                        String url = c.getString(1);
                        String host = c.getString(2);
                        String title = c.getString(3);
                        String path = c.getString(4);
                        int type = c.getInt(9);

                        serializer.startTag("", "bookmark");
                        // The type chooses the href: 2 gives an empty href, 0 gives one built by
                        // buildDatUrl from column 1 and the host, and 1 gives the stored url. Any
                        // other type writes no href, but kind is still written.
                        switch (type) {
                            case 2:
                                serializer.attribute("", "href", "");
                                break;
                            case 0:
                                serializer.attribute("", "href", BbsUtils.buildDatUrl(c.getString(1), host));
                                break;
                            case 1:
                                serializer.attribute("", "href", url);
                                break;
                        }
                        serializer.attribute("", "fullpath", path);
                        serializer.attribute("", "kind", Integer.toString(type));
                        serializer.startTag("", "title");
                        serializer.text(title);
                        serializer.endTag("", "title");
                        serializer.endTag("", "bookmark");

                        // Counts the bookmarks written; the total is what gets posted at the end.
                        count++;
                        c.moveToNext();
                    }
                }
                c.close();
            }

            serializer.endTag("", "xbel");
            serializer.endDocument();
            
            // Keep the previous export as a .bak file
            File file = new File(filename);
            // Nothing else makes the logs folder under external storage.
            file.getParentFile().mkdirs();
            if (file.exists()) {
                // The backup name replaces the extension, so ".../shortcuts.xml" becomes
                // ".../shortcuts.bak".
                String bak = filename.substring(0, filename.lastIndexOf('.')) + ".bak";
                File backup = new File(bak);
                // An older backup is deleted first, so only the most recent previous export is
                // kept.
                if (backup.exists()) backup.delete();
                file.renameTo(backup);
            }
            
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                // The file is opened in append mode; the old file was renamed away just above.
                fw = new FileWriter(filename, true);
                bw = new BufferedWriter(fw);
                bw.write(xmlData.toString());
                bw.flush();
            }
            // A write that fails ends the export without posting a count.
            catch (IOException e) { return; }
            finally {
                // Closing happens only if the BufferedWriter was created; it is closed first, then
                // the FileWriter.
                if (bw != null) {
                    try { bw.close(); fw.close(); } catch (IOException e) {}
                }
            }
        } catch (Exception e) {
            // Any other failure, from the serializer or the database, is rethrown unchecked, so no
            // count is posted.
            throw new RuntimeException(e);
        }

        final int count2 = count;
        // new Handler() binds to the calling thread's Looper and throws if that thread has none.
        // The runnable then runs later on that thread with the count and 8.
        Handler handler = new Handler();
        handler.post(new ProgressRunnable(this, count2, 8));
    }
}
