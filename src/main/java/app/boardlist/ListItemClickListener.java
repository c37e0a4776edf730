/*
 * Opens the screen for a tapped list row, with action selecting the list: 0 thread history, 1
 * thread history in multi-select mode, 2 board history, and any other value the shortcut list.
 * Before each startActivity it records the target on the activity in pendingUrl, findKeyword,
 * findBoardUrl and findMode. findMode is 0 for ThreadListActivity, 1 for ResListActivity and 2 for
 * Find2chActivity. A board's local log path is dataDir plus the URL with its scheme removed.
 */
package app.boardlist;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import app.download.BbsUtils;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
	public final int action;
	public final En2ch activity;

	public ListItemClickListener(En2ch activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (action) {
		case 0: {
			HistoryEntry entry = (HistoryEntry) activity.threadAdapter.items
					.get(position);

			// A null or "B" type goes to the board branch, and the inner check then drops null.
			// Any other type, including "", opens the thread's posts. So a null-type entry opens
			// nothing.
			if (entry.type == null || (entry.type.length() != 0 && entry.type.equals("B"))) {
				if (entry.type != null && entry.type.equals("B")) {
					String title = BbsUtils.stripLeadingMarkers(
							entry.title.toString());

					// Finds the board URL by matching the history title against the part of each
					// board name (column 1) after the 5-character separator "  −  ". For example,
					// "Cat  −  News" matches the title "News". Column 2 holds the URL.
					Cursor cursor = activity.cacheDatabase.getBoards();
					String boardUrl = null;

					if (cursor != null) {
						int count = cursor.getCount();
						if (count > 0) {
							cursor.moveToFirst();
							for (int idx = 0; idx < count; idx++) {
								String name = cursor.getString(1);
								int sepIdx = name.indexOf("  \u2212  ");
								if (sepIdx >= 0 && title.equals(
										name.substring(sepIdx + 5))) {
									boardUrl = cursor.getString(2);
									break;
								}
								cursor.moveToNext();
							}
						}
						cursor.close();
					}

					activity.cacheDatabase.getClass();
					// If no board name matches, the tap does nothing.
					if (boardUrl == null) {
						return;
					}

					Intent intent = new Intent(activity, ThreadListActivity.class);
					intent.putExtra("URL", boardUrl);
					intent.putExtra("Title", title);
					int offset = boardUrl.indexOf("://") + 3;
					String logPath = activity.dataDir +
							boardUrl.substring(offset);
					intent.putExtra("LogFullPathName", logPath);
					activity.pendingUrl = boardUrl;
					activity.findKeyword = logPath;
					activity.findBoardUrl = title;
					activity.findMode = 0;
					activity.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(activity, ResListActivity.class);
				// An empty type means there is no board to build from, so an empty URL extra is
				// sent. Otherwise a dat URL is built from type and id.
				if (entry.type.length() == 0) {
					activity.pendingUrl = "";
					intent.putExtra("URL", "");
				} else {
					activity.pendingUrl = BbsUtils.buildDatUrl(
							entry.type, entry.id);
					intent.putExtra("URL", activity.pendingUrl);
				}

				intent.putExtra("LogFullPathName", entry.logPath);
				intent.putExtra("Title", entry.title.toString());

				activity.findKeyword = entry.logPath;
				activity.findBoardUrl = entry.title.toString();
				activity.findMode = 1;
				// cacheReady is set only on the paths that open ResListActivity.
				Globals.cacheReady = true;
				activity.startActivity(intent);
			}
			break;
		}
		case 1: {
			ThreadListAdapter adapter = activity.threadAdapter;
			HistoryEntry entry = (HistoryEntry) adapter.items.get(position);

			// Tapping a "B" header flips it and copies the new state to the rows after it, up to
			// the next header. For rows [B, t1, t2, B, t3], tapping index 0 toggles rows 0–2. A
			// null type here throws a NullPointerException.
			if (entry.type.equals("B")) {
				boolean newState = !entry.selected;
				entry.selected = newState;
				adapter.setSelected(entry, newState);
				int total = adapter.items.size();
				int idx = position + 1;
				while (idx < total) {
					HistoryEntry sibling = (HistoryEntry) adapter.items.get(idx);
					if (sibling.type.equals("B")) break;
					sibling.selected = newState;
					adapter.setSelected(sibling, newState);
					idx++;
				}
			} else {
				entry.selected = !entry.selected;
				adapter.setSelected(entry, entry.selected);
			}

			// The count comes from adapter.countUnread() and is shown in both the window title and
			// the action bar. The menu is then rebuilt and the list redrawn to show the new
			// states.
			activity.checkedCount = adapter.countUnread();
			activity.setTitle("En2ch / " + Integer.toString(activity.checkedCount) +
					" items selected");
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(Html.fromHtml("<small>En2ch / " +
						Integer.toString(activity.checkedCount) +
						" items selected</small>"));
			}
			activity.updateOptionsMenu();
			activity.threadListView.invalidateViews();
			break;
		}
		case 2: {
			ThreadItem threadItem = (ThreadItem) activity.boardHistoryAdapter
					.items.get(position);

			Intent intent = new Intent(activity, ThreadListActivity.class);
			String boardUrl = threadItem.url;
			intent.putExtra("URL", boardUrl);
			intent.putExtra("Title", threadItem.title);
			int offset = boardUrl.indexOf("://") + 3;
			String logPath = activity.dataDir +
					boardUrl.substring(offset);
			intent.putExtra("LogFullPathName", logPath);
			activity.pendingUrl = boardUrl;
			activity.findKeyword = logPath;
			activity.findBoardUrl = threadItem.title;
			activity.findMode = 0;
			activity.startActivity(intent);
			break;
		}
		default: {
			HistoryItem entry = (HistoryItem) activity.shortcutAdapter.items
					.get(position);

			// Kind 0 opens a thread's posts, 1 opens a board's thread list, and 2 opens a search
			// for the title; any other kind does nothing. Kind 0 with a null or empty url sends an
			// empty URL extra.
			switch (entry.kind) {
			case 0: {
				Intent intent = new Intent(activity, ResListActivity.class);
				String entryUrl = entry.url;
				if (entryUrl != null && entryUrl.length() > 0) {
					activity.pendingUrl = BbsUtils.buildDatUrl(
							entry.url, entry.id);
					intent.putExtra("URL", activity.pendingUrl);
				} else {
					activity.pendingUrl = "";
					intent.putExtra("URL", "");
				}

				intent.putExtra("LogFullPathName", entry.logPath);
				intent.putExtra("Title", entry.title.toString());

				activity.findKeyword = entry.logPath;
				activity.findBoardUrl = entry.title.toString();
				activity.findMode = 1;
				Globals.cacheReady = true;
				activity.startActivity(intent);
				break;
			}
			case 1: {
				Intent intent = new Intent(activity, ThreadListActivity.class);
				String entryUrl = entry.url;
				intent.putExtra("URL", entryUrl);
				intent.putExtra("Title", entry.title.toString());
				int offset = entryUrl.indexOf("://") + 3;
				String logPath = activity.dataDir +
						entryUrl.substring(offset);
				intent.putExtra("LogFullPathName", logPath);
				activity.pendingUrl = entryUrl;
				activity.findKeyword = logPath;
				activity.findBoardUrl = entry.title.toString();
				activity.findMode = 0;
				activity.startActivity(intent);
				break;
			}
			case 2: {
				Intent intent = new Intent(activity, Find2chActivity.class);
				intent.putExtra("SearchKey", entry.title.toString());
				activity.findBoardUrl = entry.title.toString();
				activity.findMode = 2;
				activity.startActivity(intent);
				break;
			}
			}
			break;
		}
		}
	}
}
