/*
 * Carries out a deletion after its confirm button is pressed, chosen by action. Action 0 removes a
 * board from board history, 1 removes a thread history entry and its log file, 2 does the same for
 * a shortcut entry, and any other value moves downloader.log aside to a .bak file. Actions 0–2
 * find their row through activity.pendingIndex, which the long-press handler set before the dialog
 * opened, so the list must not change in between.
 */
package app.boardlist;

import android.content.DialogInterface;

import java.io.File;

import app.core.ThreadDatabase;
import app.download.BbsUtils;
import ms.salt.en2ch2.boardlist.En2ch;

public final class DeleteActionListener implements DialogInterface.OnClickListener {
	public final int action;
	public final En2ch activity;

	public DeleteActionListener(En2ch activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		case 0: {
			En2ch.saveBoardListPosition(activity);
			ThreadItem threadItem = (ThreadItem) activity.boardHistoryAdapter.items
					.get(activity.pendingIndex);
			ThreadDatabase cacheDatabase = activity.cacheDatabase;
			String boardUrl = threadItem.url;

			// The bookmark call uses kind 1 with the board URL, matching the board calls in
			// ItemOptionsListener. The row delete binds the URL as a parameter and runs under
			// BbsUtils.cacheLock.
			cacheDatabase.markBookmarkRead("", 1, boardUrl, "");

			synchronized (BbsUtils.cacheLock) {
				android.database.sqlite.SQLiteDatabase db = cacheDatabase.getWritableDatabase();
				db.delete("board", "board_url=?", new String[]{boardUrl});
			}

			activity.refreshBoardHistory();
			break;
		}
		case 1: {
			ThreadListAdapter adapter = activity.threadAdapter;
			HistoryEntry entry = (HistoryEntry) adapter.items.get(activity.pendingIndex);

			// An entry with no log path skips the file and database removal but still saves the
			// position and refreshes.
			if (entry.logPath != null) {
				File logFile = new File(entry.logPath);
				// The result of File.delete is ignored, so the database row is removed even if the
				// file was already gone.
				logFile.delete();

				activity.cacheDatabase.deleteThread(entry.type, entry.id, entry.logPath);
				activity.threadListView.clearTextFilter();
				En2ch.deleteCacheFile(activity, entry.logPath);
			}

			activity.saveThreadListPosition();
			activity.refreshThreadHistory();
			BbsUtils.visible = true;
			break;
		}
		case 2: {
			BoardListAdapter2 shortcutAdapter = activity.shortcutAdapter;
			HistoryItem historyItem = (HistoryItem) shortcutAdapter.items
					.get(activity.pendingIndex);

			// logPath must not be null here, since new File(null) throws a NullPointerException.
			File logFile = new File(historyItem.logPath);
			logFile.delete();

			activity.cacheDatabase.deleteThread(historyItem.url, historyItem.id,
					historyItem.logPath);
			activity.threadListView.clearTextFilter();
			En2ch.deleteCacheFile(activity, historyItem.logPath);
			activity.saveShortcutPosition();
			activity.refreshShortcuts();
			BbsUtils.enabled = true;
			break;
		}
		default: {
			File logFile = new File("/data/data/" + activity.getPackageName() + "/downloader.log");

			File backupFile = new File("/data/data/" + activity.getPackageName() + "/downloader.log.bak");
			// Any old backup is removed first, so only the latest log is kept as .bak. If
			// downloader.log does not exist, renameTo just returns false.
			if (backupFile.exists() && backupFile.isFile()) {
				backupFile.delete();
			}
			logFile.renameTo(backupFile);
			break;
		}
		}
	}
}
