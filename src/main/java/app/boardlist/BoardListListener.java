/*
 * Forwards download callbacks to the board list activity, doing all UI work through runOnUiThread
 * so callers may report from any thread.
 */
package app.boardlist;

import app.download.DownloadListener;

import ms.salt.en2ch2.boardlist.En2ch;

public final class BoardListListener implements DownloadListener {
    public final En2ch boardList;

    public BoardListListener(En2ch en2ch) {
        this.boardList = en2ch;
    }

    @Override
    public void onError(int i) {
        this.boardList.talkMenuLoading = false;
        this.boardList.runOnUiThread(new ActionTask(this, 0));
        // Action 1 is posted only for negative codes, between actions 0 and 2.
        if (i < 0) {
            this.boardList.runOnUiThread(new ActionTask(this, 1));
        }
        this.boardList.runOnUiThread(new ActionTask(this, 2));
    }

    @Override
    public void onFinished(int i) {
        // The finished code becomes the secondary progress through ProgressRunnable kind 7.
        this.boardList.runOnUiThread(new ProgressRunnable(this, i, 7));
    }
}
