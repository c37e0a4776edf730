package app.boardlist;

/**
 * The remove listener of the shortcut list (TouchListView): the removal is applied through the
 * BoardListRef that implements it.
 */
public interface BoardListCallback {
}
