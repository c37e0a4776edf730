/*
 * Returns the tab's page view from the activity's pageLayouts by the index fixed at construction,
 * ignoring the tag.
 */
package app.boardlist;

import android.view.View;
import android.widget.TabHost;

import ms.salt.en2ch2.boardlist.En2ch;

public final class TabContentProvider implements TabHost.TabContentFactory {

    public final En2ch activity;
    public final int tabIndex;

    public TabContentProvider(En2ch activity, int tabIndex) {
        this.tabIndex = tabIndex;
        this.activity = activity;
    }

    @Override
    public View createTabContent(String tag) {
        switch (tabIndex) {
        case 0: {
            return (View) this.activity.pageLayouts.get(0);
        }
        case 1: {
            return (View) this.activity.pageLayouts.get(1);
        }
        case 2: {
            return (View) this.activity.pageLayouts.get(2);
        }
        // Any index outside 0 to 2, including negative ones, returns position 3, so pageLayouts
        // needs at least four entries.
        default: {
            return (View) this.activity.pageLayouts.get(3);
        }
        }
    }
}
