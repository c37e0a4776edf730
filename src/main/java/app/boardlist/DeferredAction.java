/*
 * Carries one UI step, chosen by action, to run later against owner's activity. Action 0 sets the
 * secondary progress to 9999. Action 1 shows an OK dialog with the ErrSearchThread message unless
 * the activity is finishing. Any other value updates the options menu and then refreshes the
 * boards.
 */
package app.boardlist;

import android.app.AlertDialog;

import ms.salt.en2ch2.R;

public final class DeferredAction implements Runnable {

    /**
     * 遅延させる処理のタイプ。
     */
    public final int action;

    /**
     * 参照先オブジェクト。
     */
    public final BackgroundTaskCallback owner;

    /**
     * コンストラクタ。初期化を行う。
     * 
     * @param action
     *            遅延させる処理のタイプ。
     * @param owner
     *            参照先オブジェクト。
     */
    public DeferredAction(BackgroundTaskCallback owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                owner.activity.setSecondaryProgress(9999);
                break;
            }
            case 1: {
                // Skips the dialog when the activity is closing, so no dialog is attached to a
                // departing window.
                if(!owner.activity.isFinishing()) {
                    new AlertDialog.Builder(this.owner.activity).setTitle("En2ch").
                    setMessage(R.string.ErrSearchThread).
                    setPositiveButton("OK", new com.socdm.adgeneration.DialogCloseListener(6)).show();
                }
                break;
            }
            default: {
                owner.activity.updateOptionsMenu();
                owner.activity.refreshBoards();
                break;
            }
        }
    }
}
