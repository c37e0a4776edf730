/*
 * Tests the import and export preferences of the main settings screen end to end. Each test builds
 * the screen, finds the preference by class in its tree, clicks it, and then calls confirm, which
 * presses the dialog's positive button and waits for any import thread to finish. Bookmark rows
 * are compared as strings, so an export followed by an import must restore the same rows in the
 * same order. A .dat file written in Shift_JIS under the logs folder must come back as exactly one
 * thread-history row.
 */
package ms.salt.en2ch2.boardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.boardlist.ImportTask2;
import app.boardlist.ScanProgressDialog;
import app.boardlist.XmlImportDialog;
import app.core.ThreadDatabase;
import ms.salt.en2ch2.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Export the shortcuts to shortcuts.xml and import them back; import .dat files into the thread history. */
@RunWith(AppTestRunner.class)
public class ImportExportPreferenceTest {
	/**
	 * Both the export target shortcuts.xml and the .dat files to import sit under this folder.
	 */
	private final File logs = new File(Environment.getExternalStorageDirectory(), "en2ch/logs");

	/** The preference of the main settings screen of the given class. */
	private static Preference find(PreferenceGroup group, Class<?> cls) {
		// Searches depth first through nested groups and returns the first match, or null if no
		// preference of that class is found.
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (cls.isInstance(p)) return p;
			if (p instanceof PreferenceGroup && find((PreferenceGroup) p, cls) != null) return find((PreferenceGroup) p, cls);
		}
		return null;
	}

	/** Answers the confirmation with its positive button, waits for the import thread if one starts, and runs what it posted. */
	private static void confirm() throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted; the dialog that shows up next, if it is a
		// progress or import dialog, exposes the running task.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Object dialog = ShadowDialog.getLatestDialog();
		ImportTask2 task = dialog instanceof ScanProgressDialog ? ((ScanProgressDialog) dialog).task
				: dialog instanceof XmlImportDialog ? ((XmlImportDialog) dialog).task : null;
		// Joining the worker before the second idle ensures that the results it posted to the main
		// looper are there to run.
		if (task != null) task.join();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> bookmarks(ThreadDatabase db) {
		List<String> rows = new ArrayList<>();
		Cursor c = db.getBookmarks();
		while (c.moveToNext()) {
			// Joins five columns into one string per row, so two lists compare equal only when
			// every row matches field by field and in the same order.
			rows.add(c.getInt(9) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
		}
		c.close();
		return rows;
	}

	@Test
	public void exportedShortcutsImportBackTheSame() throws Exception {
		En2chPreferenceActivity screen = Robolectric.buildActivity(En2chPreferenceActivity.class).setup().get();
		ThreadDatabase db = new ThreadDatabase(screen);
		db.upsertThread("news.5ch.io/newsplus", "1700000000", "Thread title", "/logs/news.5ch.io/newsplus/1700000000.dat");
		db.addBookmark(0, "1700000000", "news.5ch.io/newsplus", "Thread title", "/logs/news.5ch.io/newsplus/1700000000.dat");
		db.addBookmark(1, "", "http://news.5ch.io/newsplus/subject.txt", "Board title", "");
		db.addBookmark(2, "", "", "keyword", "keyword");
		// a title can be empty
		db.addBookmark(1, "", "http://news.5ch.io/news/subject.txt", "", "");
		List<String> before = bookmarks(db);
		assertEquals(4, before.size());
		// The export writes into this folder, so it has to exist before the click.
		logs.mkdirs();

		((ExportShortcutsPreference) find(screen.getPreferenceScreen(), ExportShortcutsPreference.class)).onClick();
		confirm();
		assertTrue(new File(logs, "shortcuts.xml").isFile());

		// Empties the bookmark table, as the size check below confirms, so that whatever the
		// import adds is all that is left.
		for (int i = 3; i >= 0; i--) db.removeBookmarkByRead(i);
		assertEquals(0, bookmarks(db).size());
		((ImportShortcutsPreference) find(screen.getPreferenceScreen(), ImportShortcutsPreference.class)).onClick();
		confirm();
		// Equal lists mean every kind, address, title and path came back unchanged and in the
		// original order.
		assertEquals(before, bookmarks(db));
		db.close();
	}

	@Test
	public void importedDatFileIsInTheThreadHistory() throws Exception {
		En2chPreferenceActivity screen = Robolectric.buildActivity(En2chPreferenceActivity.class).setup().get();
		File dat = new File(logs, "news.5ch.io/newsplus/dat/1700000001.dat");
		dat.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(dat)) {
			// One post line with fields separated by "<>", the last field being the thread title;
			// the file name gives the thread number 1700000001 and the folder path gives the
			// board.
			out.write("名無し<>sage<>2024/01/01<> 本文 <>インポートしたスレ\n".getBytes("Shift_JIS"));
		}

		((ImportDatPreference) find(screen.getPreferenceScreen(), ImportDatPreference.class)).onClick();
		confirm();

		ThreadDatabase db = new ThreadDatabase(screen);
		Cursor c = db.getThreads(true, false);
		// The import must add a history row whose board, number, title and path come from the
		// file's location and its first line.
		assertTrue(c.moveToFirst());
		assertEquals("news.5ch.io/newsplus", c.getString(1));
		assertEquals("1700000001", c.getString(2));
		assertEquals("インポートしたスレ", c.getString(3));
		assertEquals(dat.getPath(), c.getString(4));
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}
}
