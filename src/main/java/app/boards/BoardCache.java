/*
 * Holds board, category and thread lookup maps, name and URL sets and a ready flag; the
 * constructor creates every collection empty and ready starts false.
 */
package app.boards;

import java.util.HashMap;
import java.util.HashSet;

public final class BoardCache {
    public final HashMap boardsByName;
    public final HashMap boardsByUrl;
    public final HashMap categories;
    public final HashSet loadedNames;
    public final HashSet loadedUrls;
    public final HashSet pendingUrls;
    public boolean ready;
    public final HashMap threads;
    
    public BoardCache() {
        boardsByName = new HashMap();
        boardsByUrl = new HashMap();
        categories = new HashMap();
        loadedNames = new HashSet();
        loadedUrls = new HashSet();
        pendingUrls = new HashSet();
        threads = new HashMap();
    }
}
