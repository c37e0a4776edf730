/*
 * Runs one of three board-list UI actions against the listener's boardList, picked by taskId: 0
 * fills the secondary progress bar, 1 shows the load-failure alert, and any other id rebuilds the
 * options menu and refreshes the talk boards.
 */
package app.boardlist;

import android.app.AlertDialog;

import ms.salt.en2ch2.R;

public final class ActionTask implements Runnable {
    public final int taskId;
    public final BoardListListener target;

    public ActionTask(BoardListListener listener, int taskId) {
        this.taskId = taskId;
        this.target = listener;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                // Fill the secondary progress bar
                target.boardList.setSecondaryProgress(9999);
                return;
            case 1:
                // Show the load-failure alert unless the activity is finishing
                if (!(target.boardList.isFinishing())) {
                    new AlertDialog.Builder(target.boardList)
                            .setTitle("En2ch")
                            .setMessage(R.string.boardlistResLoadFailed)
                            .setPositiveButton("OK", new com.socdm.adgeneration.DialogCloseListener(10))
                            .show();
                }
                return;
            default:
                // Every id other than 0 and 1 lands here, and the options menu is updated before
                // the talk boards are refreshed.
                target.boardList.updateOptionsMenu();
                target.boardList.refreshTalkBoards();
                return;
        }
    }
}
