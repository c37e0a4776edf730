package app.boards;

import java.util.ArrayList;

import app.bbs.BoardData;

public final class BoardEntry {
    public final ArrayList hosts;
    public final BoardData cache;
    
    /**
     * The hosts list always starts with the given host as its only entry.
     */
    public BoardEntry(BoardData cache, String host) {
        hosts = new ArrayList();
        this.cache = cache;
        hosts.add(host);
    }
}
