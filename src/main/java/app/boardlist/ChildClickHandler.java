/*
 * Opens a board's thread list when a child row of one of En2ch's two expandable board lists is
 * tapped. Mode 0 reads the board adapter and any other mode reads the talk adapter, both through
 * their source lists at the clicked indices. A usable child URL becomes a subject.txt URL and a
 * log path under dataDir. Both are sent with a combined title to ThreadListActivity and saved on
 * the activity so that AnimationEndHandler can reopen the same list. Otherwise that menu is
 * fetched again.
 */
package app.boardlist;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.List;

import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ChildClickHandler implements ExpandableListView.OnChildClickListener {

    public final En2ch activity;
    /**
     * 0 selects boardAdapter and fetchBoardMenu; any other value selects talkAdapter and
     * fetchTalkBoardMenu.
     */
    public final int mode;

    public ChildClickHandler(En2ch activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childIndex, long id) {
        switch (this.mode) {
        case 0: {
            En2ch activity = this.activity;
            // Indexes the source lists, which hold every synced entry at the same positions as the
            // displayed lists.
            List childUrls = (List) activity.boardAdapter.childUrlSource.get(groupPosition);
            String childUrl = (String) childUrls.get(childIndex);
            // A null, empty or "!!!" URL does not navigate; it refetches the board menu instead.
            if (childUrl != null && !childUrl.equals("") && !childUrl.equals("!!!")) {
                Intent intent = new Intent(activity, ThreadListActivity.class);
                String newUrl = "http://" + childUrl + "/subject.txt";
                intent.putExtra("URL", newUrl);
                String LogFullPathName = activity.dataDir + childUrl + "/subject.txt";
                intent.putExtra("LogFullPathName", LogFullPathName);
                String g_chd_title = (String) activity.boardAdapter.groupNameSource.get(groupPosition);
                List childTitles = (List) activity.boardAdapter.childTitleSource.get(groupPosition);
                String chd_title = (String) childTitles.get(childIndex);
                // Group "A" and child "B" give the title "A  −  B".
                String newTitle = g_chd_title + "  −  " + chd_title;
                intent.putExtra("Title", newTitle);
                // Stored with findMode 0 so that AnimationEndHandler's mode 0 relaunches
                // ThreadListActivity with these same three extras.
                activity.pendingUrl = newUrl;
                activity.findKeyword = LogFullPathName;
                activity.findBoardUrl = newTitle;
                activity.findMode = 0;
                activity.startActivity(intent);
            } else {
                activity.fetchBoardMenu();
            }
            // Returns false in both outcomes, telling the list the click was not handled.
            return false;
        }
        default: {
            En2ch activity = this.activity;
            List childUrls = (List) activity.talkAdapter.childUrlSource.get(groupPosition);
            String childUrl = (String) childUrls.get(childIndex);
            // Same steps as mode 0, but reading talkAdapter and refetching the talk board menu on
            // an unusable URL.
            if (childUrl != null && !childUrl.equals("") && !childUrl.equals("!!!")) {
                Intent intent = new Intent(activity, ThreadListActivity.class);
                String newUrl = "http://" + childUrl + "/subject.txt";
                intent.putExtra("URL", newUrl);
                String LogFullPathName = activity.dataDir + childUrl + "/subject.txt";
                intent.putExtra("LogFullPathName", LogFullPathName);
                String g_chd_title = (String) activity.talkAdapter.groupNameSource.get(groupPosition);
                List childTitles = (List) activity.talkAdapter.childTitleSource.get(groupPosition);
                String chd_title = (String) childTitles.get(childIndex);
                String newTitle = g_chd_title + "  −  " + chd_title;
                intent.putExtra("Title", newTitle);
                activity.pendingUrl = newUrl;
                activity.findKeyword = LogFullPathName;
                activity.findBoardUrl = newTitle;
                activity.findMode = 0;
                activity.startActivity(intent);
            } else {
                activity.fetchTalkBoardMenu();
            }
            return false;
        }
        }
    }
}
