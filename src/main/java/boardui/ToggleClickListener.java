package boardui;

import android.view.View;

import ms.salt.en2ch2.boardlist.En2ch;

/**
 * The 5ch / Talk toggles above the board menus. source 0 shows the 5ch menu and 1 the Talk menu;
 * the chosen source is kept in boardIndex (saved as mnBoardIndex) and the other toggle is unchecked.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final En2ch activity;
    public final int source;

    public ToggleClickListener(En2ch activity, int source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void onClick(View view) {
        activity.boardIndex = source;
        activity.boardToggle.setChecked(source == 0);
        activity.talkToggle.setChecked(source == 1);
        activity.boardExpandList.setVisibility(source == 0 ? View.VISIBLE : View.GONE);
        activity.talkExpandList.setVisibility(source == 1 ? View.VISIBLE : View.GONE);
        activity.updateOptionsMenu();
    }
}
