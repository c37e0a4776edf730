/*
 * Bundles the board-list loader, its adapter and the activity; running is volatile, so updates
 * from one thread are seen by others.
 */
package app.boardlist;

import ms.salt.en2ch2.boardlist.En2ch;

public final class LoaderState {

    public BoardListListener loader;

    /**
     * 板一覧のアダプタ。
     */
    public ExpandableBoardAdapter adapter;

    public volatile boolean running;
    public En2ch activity;
}
