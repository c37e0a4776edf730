/*
 * One line parsed by readBoardMenu: a heading sets only title, and an entry sets title and url.
 */
package app.menu;

public final class MenuEntry {
    public boolean heading;
    public String title;
    public String url;
}
