/*
 * Ties a board to its BoardCache and to a host list that starts with the host given at
 * construction.
 */
package app.boards;

import java.util.ArrayList;

public final class BoardEntry {
    public final ArrayList hosts;
    public final BoardCache cache;
    
    public BoardEntry(BoardCache cache, String host) {
        hosts = new ArrayList();
        this.cache = cache;
        hosts.add(host);
    }
}
