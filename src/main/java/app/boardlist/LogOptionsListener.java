/*
 * Handles the option picked for a shortcut row. Action 0 serves thread shortcuts with five
 * options; any other action serves board shortcuts, where only index 0 acts. Index 0 calls
 * markBookmarkRead, then saves the shortcut position and refreshes thread history and shortcuts,
 * so both lists show the change. Copy, share and delete work as in ItemOptionsListener, but the
 * URL is built from the item's url and id, and deletion goes to DeleteActionListener action 2.
 */
package app.boardlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.download.BbsUtils;
import ms.salt.en2ch2.boardlist.En2ch;

public final class LogOptionsListener implements DialogInterface.OnClickListener {
	public final int action;
	public final ListItemLongClickListener parent;
	public final HistoryItem item;

	public LogOptionsListener(ListItemLongClickListener parent, HistoryItem item, int action) {
		this.action = action;
		this.parent = parent;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		case 0: {
			En2ch activity = parent.activity;
			HistoryItem historyItem = item;

			if (which != 0) {
				String cleanTitle;
				if (which == 1 || which == 2 || which == 3) {
					cleanTitle = BbsUtils.stripLeadingMarkers(
							historyItem.title.toString());

					// For shortcuts, the url field takes the place that HistoryEntry.type has in
					// the thread history version.
					String url = BbsUtils.buildReadUrl(
							historyItem.url, historyItem.id);

					// Which 1 or 2 yields "title\nURL" and which 3 yields the URL alone.
					String textToCopy = null;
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
						Toast.makeText(activity, textToCopy, 0).show();
						return;
					case 2:
						// After sharing, control falls through to default's return, so the
						// clipboard is left alone.
						BbsUtils.shareText(activity, textToCopy);
					default:
						return;
					}
				}
				if (which == 4) {
					BoardListAdapter2 adapter = activity.shortcutAdapter;
					// pendingIndex was set to the pressed position by ListItemLongClickListener
					// action 1, so this is the same row as item.
					HistoryItem logEntry = (HistoryItem) adapter.items
							.get(activity.pendingIndex);

					View dialogView = LayoutInflater.from(activity).inflate(
							2131361843, null);
					TextView messageView = (TextView) dialogView.findViewById(
							2131230740);
					String message =
							"Is it OK to delete this log file and this history data?<br><br>" +
							"\u30ed\u30b0\u30d5\u30a1\u30a4\u30eb\u3068\u5c65\u6b74\u3092\u524a\u9664\u3057\u3066\u3044\u3044\u3067\u3059\u304b\uff1f<br><br>" +
							"<br><b>Title:</b><br><font color='#D0D0D0'>" +
							logEntry.title + "</font>" +
							"<br><br><b>Log file:</b><br><font color='#D0D0D0'>" +
							logEntry.logPath + "</font>";
					messageView.setText(Html.fromHtml(message));

					// The confirm dialog is skipped while the activity is finishing, because
					// showing one then can throw a BadTokenException.
					if (!activity.isFinishing()) {
						new AlertDialog.Builder(activity)
							.setTitle("En2ch")
							.setView(dialogView)
							.setPositiveButton(2131558471,
									new DeleteActionListener(activity, 2))
							.setNegativeButton("Cancel",
									new com.socdm.adgeneration.DialogCloseListener(4))
							.show();
					}
				}
			} else {
				// Thread shortcuts pass kind 0 with id, url and log path. The refresh order is:
				// save position, refresh thread history, set the visible flag, refresh shortcuts.
				activity.cacheDatabase.markBookmarkRead(
						historyItem.id, 0, historyItem.url, historyItem.logPath);
				activity.saveShortcutPosition();
				activity.refreshThreadHistory();
				BbsUtils.visible = true;
				activity.refreshShortcuts();
			}
			break;
		}
		default:
			// For board shortcuts any index other than 0 does nothing.
			if (which != 0) {
				break;
			}

			ListItemLongClickListener plistener = parent;
			HistoryItem phistoryItem = item;

			plistener.activity.cacheDatabase.markBookmarkRead("",
					1, phistoryItem.url, "");
			plistener.activity.saveShortcutPosition();
			plistener.activity.refreshThreadHistory();
			BbsUtils.visible = true;
			plistener.activity.refreshShortcuts();
			break;
		}
	}
}
