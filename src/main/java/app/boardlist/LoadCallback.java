package app.boardlist;

/**
 * The drop listener of the shortcut list (TouchListView): the drop is applied through the
 * BackgroundTaskCallback that implements it.
 */
public interface LoadCallback {
}
