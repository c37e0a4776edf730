/*
 * Handles the pick made in a long-press options list. Action 0 serves thread history entries
 * (HistoryEntry) and any other action serves board history items (ThreadItem). In both, index 0
 * adds or clears a bookmark according to includeLog, which the caller sets when the item is
 * already registered. Thread entries also support indexes 1–4 (copy, share, copy URL, delete);
 * board items support only index 1 (delete). Each delete opens a confirm dialog whose positive
 * button hands off to DeleteActionListener.
 */
package app.boardlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import app.download.BbsUtils;
import ms.salt.en2ch2.boardlist.En2ch;

public final class ItemOptionsListener implements DialogInterface.OnClickListener {
	public final int action;
	public final AdapterView.OnItemLongClickListener listener;
	public final boolean includeLog;
	public final Object item;

	public ItemOptionsListener(AdapterView.OnItemLongClickListener listener,
			boolean includeLog, Object item, int action) {
		this.action = action;
		this.listener = listener;
		this.includeLog = includeLog;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		case 0:
			HistoryEntry entry = (HistoryEntry) item;
			En2ch activity = ((ListItemLongClickListener) listener).activity;

			// Which mapping for threads: 1 copies "title newline URL", 2 shares the same text, 3
			// copies the URL alone, 4 asks to delete.
			if (which != 0) {
				String textToCopy;

				if (which == 1 || which == 2 || which == 3) {
					String cleanTitle = BbsUtils.stripLeadingMarkers(
							entry.title.toString());
					String url = BbsUtils.buildReadUrl(
							entry.type, entry.id);

					// For title "T" and URL u, which 1 or 2 yields "T\nu" and which 3 yields "u".
					// Leading markers are stripped from the title first.
					textToCopy = null;
					switch (which) {
					case 1:
					case 2:
						textToCopy = cleanTitle + "\n" + url;
						break;
					case 3:
						textToCopy = url;
						break;
					}

					switch (which) {
					case 1:
					case 3:
						ClipboardManager clipboard = (ClipboardManager)
								activity.getSystemService("clipboard");
						clipboard.setText(textToCopy);
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(activity, textToCopy,
								0).show();
						return;
					// After sharing, control falls through to default's return, so nothing is put
					// on the clipboard.
					case 2:
						BbsUtils.shareText(activity, textToCopy);
					default:
						return;
					}
				}

				if (which == 4) {
					ThreadListAdapter adapter = activity.threadAdapter;
					// The row is read again at pendingIndex. ListItemLongClickListener set that
					// index to the pressed position, so it is the same entry as item.
					HistoryEntry logEntry =
							(HistoryEntry) adapter.items
							.get(activity.pendingIndex);

					LayoutInflater inflater =
							LayoutInflater.from(activity);
					View dialogView = inflater.inflate(
							2131361843, null);

					TextView messageView =
							(TextView) dialogView.findViewById(
									2131230740);
					String message =
							"Is it OK to delete this log file and history data?<br><br>" +
							"\u30ed\u30b0\u30d5\u30a1\u30a4\u30eb\u3068\u5c65\u6b74\u3092\u524a\u9664\u3057\u3066\u3044\u3044\u3067\u3059\u304b\uff1f<br><br>" +
							"<br><b>Title:</b><br><font color='#D0D0D0'>" +
							logEntry.title + "</font>" +
							"<br><br><b>Log file:</b><br><font color='#D0D0D0'>" +
							logEntry.logPath + "</font>";
					messageView.setText(Html.fromHtml(message));

					// No dialog is built while the activity is finishing, because showing one then
					// can throw a BadTokenException.
					if (!activity.isFinishing()) {
						new AlertDialog.Builder(activity)
							.setTitle("En2ch")
							.setView(dialogView)
							.setPositiveButton(2131558471,
									new DeleteActionListener(activity, 1))
							.setNegativeButton("Cancel",
									new com.socdm.adgeneration.DialogCloseListener(3))
							.show();
					}
				}
			} else if (!includeLog) {
				// When not yet registered, a kind 0 bookmark is added with id, type, title and log
				// path. Otherwise markBookmarkRead gets the same id, type and path, in a different
				// argument order.
				activity.cacheDatabase.addBookmark(0,
						entry.id, entry.type,
						entry.title.toString(), entry.logPath);
				activity.saveThreadListPosition();
				activity.refreshThreadHistory();
				BbsUtils.visible = true;
			} else {
				activity.cacheDatabase.markBookmarkRead(
						entry.id, 0,
						entry.type, entry.logPath);
				activity.saveThreadListPosition();
				activity.refreshThreadHistory();
				BbsUtils.visible = true;
			}
			break;
		default:
			ThreadItem threadItem = (ThreadItem) item;
			En2ch activity2 = ((ListItemLongClickListener) listener).activity;

			if (which != 0) {
				// For board items only index 1 acts, opening a confirm dialog that leads to
				// DeleteActionListener action 0.
				if (which == 1) {
					ThreadItem boardItem = (ThreadItem)
							activity2.boardHistoryAdapter.items
							.get(activity2.pendingIndex);

					LayoutInflater inflater =
							LayoutInflater.from(activity2);
					View dialogView = inflater.inflate(
							2131361843, null);

					TextView messageView =
							(TextView) dialogView.findViewById(
									2131230740);
					String message =
							"Is it OK to delete this history data?<br><br>" +
							"\u5c65\u6b74\u3092\u524a\u9664\u3057\u3066\u3044\u3044\u3067\u3059\u304b\uff1f<br><br>" +
							"<br><b>Title:</b><br><font color='#D0D0D0'>" +
							boardItem.title + "</font>";
					messageView.setText(Html.fromHtml(message));

					if (!activity2.isFinishing()) {
						new AlertDialog.Builder(activity2)
							.setTitle("En2ch")
							.setView(dialogView)
							.setPositiveButton(2131558471,
									new DeleteActionListener(activity2, 0))
							.setNegativeButton("Cancel",
									new com.socdm.adgeneration.DialogCloseListener(2))
							.show();
					}
				}
			} else if (!includeLog) {
				// Board bookmarks use kind 1 with an empty id and path, and the board URL goes in
				// the type argument.
				activity2.cacheDatabase.addBookmark(1, "",
						threadItem.url, threadItem.title, "");
				En2ch.saveBoardListPosition(activity2);
				activity2.refreshBoardHistory();
				BbsUtils.visible = true;
			} else {
				activity2.cacheDatabase.markBookmarkRead("", 1,
						threadItem.url, "");
				En2ch.saveBoardListPosition(activity2);
				activity2.refreshBoardHistory();
				BbsUtils.visible = true;
			}
			break;
		}
	}
}
