/*
 * Performs one action on the board list activity chosen by kind: resetting one of its list
 * adapters or applying a stored menu diff. The reset branches empty each adapter's current and
 * pending lists, replace them with fresh CopyOnWriteArrayLists and zero its counters before
 * notifying the adapter. The diff loaders read a serialized list from a private file while holding
 * the matching MenuStore's lock, delete the file when it holds no entries, and pass a non-empty
 * list to MenuStore.updateDatabase after the lock is released. Both loaders raise boardListLoading
 * for their whole run and lower it at the end.
 */
package app.boardlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.boardlist.En2ch;

import app.menu.MenuStore;

public final class MenuDiffLoader implements Runnable {
    /**
     * Selects the branch in run; values above 8 fall through to the board history reset.
     */
    public final int kind;
    public final En2ch activity;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ThreadListAdapter threadListAdapter = this.activity.threadAdapter;
                Object obj = threadListAdapter.lock;
                // The thread adapter is the one reset under its own lock, so code synchronizing on
                // that lock never sees its lists and counters half reset.
                synchronized (obj) {
                    // clear() empties the old list for any other holder of that reference before a
                    // new list is assigned.
                    threadListAdapter.items.clear();
                    threadListAdapter.items = new CopyOnWriteArrayList<>();
                    threadListAdapter.pendingItems.clear();
                    threadListAdapter.pendingItems = new CopyOnWriteArrayList<>();
                    // The counters go to 0 so they match the two empty lists before
                    // notifyDataSetChanged redraws.
                    threadListAdapter.appliedCount = 0;
                    threadListAdapter.visibleCount = 0;
                    threadListAdapter.notifyDataSetChanged();
                }
                return;
            case 1:
                BoardListAdapter2 shortcutListAdapter = this.activity.shortcutAdapter;
                shortcutListAdapter.pendingItems.clear();
                shortcutListAdapter.pendingItems = new CopyOnWriteArrayList<>();
                shortcutListAdapter.items.clear();
                shortcutListAdapter.items = new CopyOnWriteArrayList<>();
                shortcutListAdapter.appliedCount = 0;
                shortcutListAdapter.count = 0;
                shortcutListAdapter.notifyDataSetChanged();
                return;
            case 2:
                // Kinds 2 and 5 do the same thing, and kinds 7 and 8 likewise both clear the talk
                // adapter.
                this.activity.boardAdapter.clearAll();
                return;
            case 3:
                loadBoardMenuDiff();
                return;
            case 4:
                loadTalkMenuDiff();
                return;
            case 5:
                this.activity.boardAdapter.clearAll();
                return;
            case 6:
                En2ch en2ch = this.activity;
                int height = en2ch.boardListView.getHeight();
                int height2 = en2ch.threadListView.getHeight();
                int height3 = en2ch.shortcutListView.getHeight();
                Math.max(Math.max(height, height2), height3);
                boolean ready = Globals.cacheReady;
                return;
            case 7:
                this.activity.talkAdapter.clearAll();
                return;
            case 8:
                this.activity.talkAdapter.clearAll();
                return;
            default:
                BoardListAdapter boardHistoryAdapter = this.activity.boardHistoryAdapter;
                boardHistoryAdapter.items.clear();
                boardHistoryAdapter.items = new CopyOnWriteArrayList<>();
                boardHistoryAdapter.pendingItems.clear();
                boardHistoryAdapter.pendingItems = new CopyOnWriteArrayList<>();
                boardHistoryAdapter.syncedCount = 0;
                boardHistoryAdapter.count = 0;
                boardHistoryAdapter.notifyDataSetChanged();
                return;
        }
    }

    private void loadBoardMenuDiff() {
        // The flag stays true until the diff has been applied, including when nothing is found.
        this.activity.boardListLoading = true;
        MenuStore menuStore = MenuStore.BOARD;
        CopyOnWriteArrayList list = null;
        // Reading and deleting the file happen while holding the MenuStore.BOARD monitor; the
        // database update itself runs outside it.
        synchronized (menuStore) {
            try (FileInputStream stream = new FileInputStream("/data/data/ms.salt.en2ch2/menu_diff.dat")) {
                ObjectInputStream objectStream = new ObjectInputStream(stream);
                CopyOnWriteArrayList loaded = (CopyOnWriteArrayList) objectStream.readObject();
                objectStream.close();
                stream.close();
                // A zero-size list means there is nothing to apply, so the file is deleted and
                // list stays null; a null object read from the file also leaves list null.
                if (loaded != null && loaded.size() == 0) {
                    // an empty diff file is removed
                    File file = new File("/data/data/ms.salt.en2ch2/menu_diff.dat");
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                } else {
                    list = loaded;
                }
            } catch (FileNotFoundException unused) {
                // no diff to apply
            } catch (IOException unused2) {
                // no diff to apply
            } catch (ClassNotFoundException unused3) {
                // no diff to apply
            }
        }
        // A missing, unreadable or wrongly typed file ends up here with list null, so nothing is
        // updated.
        if (list != null) {
            menuStore.updateDatabase(this.activity, this.activity.uiHandler, list);
        }
        this.activity.boardListLoading = false;
    }

    private void loadTalkMenuDiff() {
        // Mirrors loadBoardMenuDiff against MenuStore.TALK and its own diff file, and also uses
        // boardListLoading as its busy flag.
        this.activity.boardListLoading = true;
        MenuStore menuStore = MenuStore.TALK;
        CopyOnWriteArrayList list = null;
        synchronized (menuStore) {
            try (FileInputStream stream = new FileInputStream("/data/data/ms.salt.en2ch2/menu_talk_diff.dat")) {
                ObjectInputStream objectStream = new ObjectInputStream(stream);
                CopyOnWriteArrayList loaded = (CopyOnWriteArrayList) objectStream.readObject();
                objectStream.close();
                stream.close();
                if (loaded != null && loaded.size() == 0) {
                    // an empty diff file is removed
                    File file = new File("/data/data/ms.salt.en2ch2/menu_talk_diff.dat");
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                } else {
                    list = loaded;
                }
            } catch (FileNotFoundException unused) {
                // no diff to apply
            } catch (IOException unused2) {
                // no diff to apply
            } catch (ClassNotFoundException unused3) {
                // no diff to apply
            }
        }
        if (list != null) {
            menuStore.updateDatabase(this.activity, this.activity.uiHandler, list);
        }
        this.activity.boardListLoading = false;
    }

    public MenuDiffLoader(En2ch en2ch, int i) {
        this.kind = i;
        this.activity = en2ch;
    }
}
