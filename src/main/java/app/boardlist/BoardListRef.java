/*
 * Holds the activity so ProgressRunnable kinds 0 and 6 can reach its adapters.
 */
package app.boardlist;

import ms.salt.en2ch2.boardlist.En2ch;

public final class BoardListRef implements BoardListCallback {
    public final En2ch boardList;

    public BoardListRef(En2ch en2ch) {
        this.boardList = en2ch;
    }
}
