/*
 * Opens an options dialog when a list row is long-pressed, with action selecting the list: 0
 * thread history, 1 shortcuts, and any other value board history. Each branch first stores the
 * position in activity.pendingIndex, which the follow-up listeners read to find their row. Where
 * the cacheDatabase registration check is made, its result sets option 0's label and is passed on
 * as includeLog. It always returns true, so the framework treats the long press as consumed.
 */
package app.boardlist;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import ms.salt.en2ch2.boardlist.En2ch;

public final class ListItemLongClickListener
		implements AdapterView.OnItemLongClickListener {
	public final int action;
	public final En2ch activity;

	public ListItemLongClickListener(En2ch activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		switch (action) {
		case 0: {
			int threshold = En2ch.swipeThreshold;
			activity.saveThreadListPosition();
			activity.pendingIndex = position;

			HistoryEntry entry = (HistoryEntry) activity.threadAdapter
					.items.get(position);

			// Only non-null types that are empty or not "B" get a dialog; header rows and null
			// types open nothing.
			if (entry.type != null && (entry.type.length() == 0 ||
					!entry.type.equals("B"))) {
				int zeroIdx = entry.logPath.indexOf("/data/data");
				boolean bookmarked = activity.cacheDatabase.isRegisteredThread(
						entry.id, 0, entry.type, entry.logPath);

				// The five entries line up with the which values 0–4 that ItemOptionsListener
				// action 0 handles.
				CharSequence[] options = {
					activity.getResources().getText(2131558439),
					activity.getResources().getText(2131558469),
					activity.getResources().getText(2131558589),
					activity.getResources().getText(2131558470),
					activity.getResources().getText(2131558471)
				};

				// A registered entry gets a different label at index 0, and the handler learns the
				// state through the bookmarked flag.
				if (bookmarked) {
					options[0] = activity.getResources().getText(2131558473);
				}

				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity)
							.setItems(options,
									new ItemOptionsListener(this, bookmarked,
											entry, 0))
							.show();
				}
			}
			break;
		}
		case 1: {
			int threshold = En2ch.swipeThreshold;
			activity.saveShortcutPosition();
			activity.pendingIndex = position;

			HistoryItem historyItem = (HistoryItem) activity.shortcutAdapter
					.items.get(position);

			if (historyItem.logPath != null) {
				int zeroIdx = historyItem.logPath.indexOf("/data/data");
			}

			CharSequence[] options;

			// Kind 0 with a null or "B" url opens no dialog, and kinds other than 0–2 open none
			// either. Kind 0's option 0 always uses the label the registered case uses above.
			switch (historyItem.kind) {
			case 0:
				if (historyItem.url == null || (historyItem.url.length() != 0 &&
						historyItem.url.equals("B"))) {
					break;
				}

				options = new CharSequence[]{
					activity.getResources().getText(2131558473),
					activity.getResources().getText(2131558469),
					activity.getResources().getText(2131558589),
					activity.getResources().getText(2131558470),
					activity.getResources().getText(2131558471)
				};

				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity)
							.setItems(options,
									new LogOptionsListener(this, historyItem, 0))
							.show();
				}
				break;
			// Board shortcuts get a single entry; LogOptionsListener's non-zero action acts only
			// on index 0.
			case 1: {
				options = new CharSequence[]{
					activity.getResources().getText(2131558473)
				};

				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity)
							.setItems(options,
									new LogOptionsListener(this, historyItem, 1))
							.show();
				}
				break;
			}
			// Search shortcuts go to ActionClickListener action 1, which removes the bookmark and
			// refreshes both lists.
			case 2: {
				options = new CharSequence[]{
					activity.getResources().getText(2131558473)
				};

				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity)
							.setItems(options,
									new ActionClickListener(1, this))
							.show();
				}
				break;
			}
			}
			break;
		}
		default: {
			activity.pendingIndex = position;

			ThreadItem threadItem = (ThreadItem) activity.boardHistoryAdapter
					.items.get(position);

			// Same argument layout as the board bookmark calls: kind 1, empty id and path, and the
			// URL in the type slot.
			boolean bookmarked = activity.cacheDatabase.isRegisteredThread("",
					1, threadItem.url, "");

			CharSequence[] options = {
				activity.getResources().getText(2131558439),
				activity.getResources().getText(2131558471)
			};

			if (bookmarked) {
				options[0] = activity.getResources().getText(2131558473);
			}

			if (!activity.isFinishing()) {
				new AlertDialog.Builder(activity)
						.setItems(options,
								new ItemOptionsListener(this, bookmarked,
										threadItem, 1))
						.show();
			}
			break;
		}
		}
		return true;
	}
}
