/*
 * Handles tab switches in En2ch. It records the new tab index, saves list positions, refreshes the
 * list just shown and finally updates the options menu. Tabs are matched by the ids tab0 to tab3;
 * any other id only updates the menu. Tabs 1 to 3 refresh only when their BbsUtils flag is set or
 * no position was saved, while tab0 refreshes unless skipAutoRefresh is set.
 */
package app.boardlist;

import android.widget.TabHost;

import app.download.BbsUtils;
import ms.salt.en2ch2.boardlist.En2ch;

public final class TabChangeHandler implements TabHost.OnTabChangeListener {

    public final En2ch activity;

    public TabChangeHandler(En2ch activity) {
        this.activity = activity;
    }
    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals("tab0")) {
            this.activity.currentTab = 0;
            En2ch.saveBoardListPosition(this.activity);
            this.activity.saveThreadListPosition();
            this.activity.saveShortcutPosition();
            // Resets the secondary progress, then reloads both the board list and the talk board
            // list.
            if (!this.activity.skipAutoRefresh) {
                this.activity.setSecondaryProgress(0);
                this.activity.refreshBoards();
                this.activity.refreshTalkBoards();
            }
            // In filter mode the thread filter is switched off on tabs 0, 1 and 3, but not on tab
            // 2.
            if (this.activity.filterMode) {
                this.activity.showThreadFilterOff();
            }
        }
        else if (tabId.equals("tab1")) {
            this.activity.currentTab = 1;
            this.activity.saveThreadListPosition();
            this.activity.saveShortcutPosition();
            // Reloads the board history when BbsUtils.threadLoaded is set or when this tab has no
            // saved position.
            if (BbsUtils.threadLoaded || !this.activity.hasTab1Position) {
                this.activity.setSecondaryProgress(0);
                this.activity.refreshBoardHistory();
            }
            if (this.activity.filterMode) {
                this.activity.showThreadFilterOff();
            }
        }
        else if (tabId.equals("tab2")) {
            this.activity.currentTab = 2;
            En2ch.saveBoardListPosition(this.activity);
            this.activity.saveShortcutPosition();
            if (BbsUtils.enabled || !this.activity.hasTab2Position) {
                this.activity.setSecondaryProgress(0);
                this.activity.refreshThreadHistory();
            }
        }
        else if (tabId.equals("tab3")) {
            this.activity.currentTab = 3;
            En2ch.saveBoardListPosition(this.activity);
            this.activity.saveThreadListPosition();
            if (BbsUtils.visible || !this.activity.hasTab3Position) {
                this.activity.setSecondaryProgress(0);
                this.activity.refreshShortcuts();
            }
            if (this.activity.filterMode) {
                this.activity.showThreadFilterOff();
            }
        }
        // Runs for every tab id, including unmatched ones.
        this.activity.updateOptionsMenu();
    }
}
