/*
 * One row of BoardListAdapter: its URL, its title and whether an icon precedes it.
 */
package app.boardlist;

public final class ThreadItem {

    public String url;
    public String title;
    /**
     * trueの場合はタイトルの前にアイコンを表示する。
     */
    public boolean highlighted;
}
