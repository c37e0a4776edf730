/*
 * Reads, writes and looks up tab-separated menu text files, and serializes pending rename lists,
 * using board or talk file names by kind. saveMenu writes each heading as one tab plus text and
 * each entry as two tabs, title, tab, url, and loadMenu parses that layout back into MenuEntry or
 * TalkMenuEntry objects; attempts 1 to 3 select alternate .pr1 to .pr3 files. updateDatabase
 * consumes a list of Pair objects from its end and hands each to ThreadDatabase. Along the way it
 * checkpoints the remainder through saveDiff, so the diff file holds the pairs still unhandled at
 * the last checkpoint. For recognized hosts, findBoardName reads the board menu file whichever
 * instance it is called on.
 */
package app.menu;

import android.content.Context;
import android.os.Handler;

import app.boardlist.BoardListLoader;
import app.core.ThreadDatabase;
import app.download.DownloadListener;
import app.download.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two shared instances are used. Kind 0 works on the board files (menu.txt, menu_diff.dat), and
 * any other kind works on the talk files. File access is serialized by locking this instance. The
 * owner object is the BoardListLoader that saves the menu, read only when progress is reported.
 */
public final class MenuStore {
    /**
     * 0 selects board files in the load, save, diff and update methods, and any other value
     * selects talk files; findBoardName ignores it.
     */
    public final int kind;
    /**
     * Null until assigned; while it is null, both menu writers skip progress reporting. It is read
     * under the instance lock, but it is a plain field.
     */
    public Object owner;

    public static final MenuStore BOARD = new MenuStore( 0 );
    public static final MenuStore TALK = new MenuStore( 1 );

    /**
     * Each instance locks only itself, so another instance of the same kind writes the same files
     * without excluding BOARD or TALK.
     */
    public MenuStore( int kind ) {
        this.kind = kind;
    }

        /**
         * Walks menusToName from the last index down, passes each Pair's first and second to
         * ThreadDatabase.replaceUrl, then removes it, so the list keeps only the unhandled front
         * part. The caller's list is mutated, and database and file work run on the calling
         * thread, while toasts go through handler. An empty list does nothing and posts no toast.
         * Each element must be a Pair with a String second, or the cast throws.
         */
        public final void updateDatabase( Context context, Handler handler, CopyOnWriteArrayList menusToName ) {
            switch ( this.kind )
            {
            case 0:
                int len = menusToName.size();
                if ( len > 0 ) {
                    ThreadDatabase db = new ThreadDatabase( context );
                    Pair temp;
                    int current = len;
                    // One fifteenth of the size. Checkpoints happen only when it exceeds 10, so a
                    // list under 165 pairs gets no progress toast and no intermediate save.
                    // Example: 300 pairs give an interval of 20.
                    int interval = ( current / 15 );
                    // old - current is the count shown in the progress toast; with 300 pairs,
                    // current 280 gives 19.
                    int old = current - 1;
                    int percent = 0;
                    while ( --current >= 0 ) {
                        temp = (Pair) menusToName.get( current );
                        db.replaceUrl( temp.first, (String) temp.second );
                        // Removing at current, which is always the last element, keeps the lower
                        // indices valid for the next get.
                        menusToName.remove( current );
                        // Fires at every multiple of interval, including the final pass at 0,
                        // which reports 100 percent just before the completion toast.
                        if ( interval > 10 && current % interval == 0 ) {
                            // The saved list is exactly the pairs not yet handled at this point.
                            saveDiff( menusToName );
                            // Example: 300 pairs at current 280 give 100 - 28000 / 300 = 100 - 93
                            // = 7 percent.
                            percent = 100 - ( 100 * current / len );
                            handler.post( new ProgressToast( context, old - current, len, percent, 0 ) );
                        }
                    }
                    // Writes the now empty list, replacing the last checkpoint.
                    saveDiff( menusToName );
                    handler.post( new CompletionToast( context, 0 ) );
                }
                break;
            // Same steps as kind 0, except that the toasts get mode 1 and saveDiff writes the talk
            // diff file.
            default:
                len = menusToName.size();
                if ( len > 0 ) {
                    ThreadDatabase db = new ThreadDatabase( context );
                    Pair temp;
                    int current = len;
                    int interval = ( current / 15 );
                    int old = current - 1;
                    int percent = 0;
                    while ( --current >= 0 ) {
                        temp = (Pair) menusToName.get( current );
                        db.replaceUrl( temp.first, (String) temp.second );
                        menusToName.remove( current );
                        if ( interval > 10 && current % interval == 0 ) {
                            saveDiff( menusToName );
                            percent = 100 - ( 100 * current / len );
                            handler.post( new ProgressToast( context, old - current, len, percent, 1 ) );
                        }
                    }
                    saveDiff( menusToName );
                    handler.post( new CompletionToast( context, 1 ) );
                }
                break;
            }
        }

        /**
         * Parses the board menu file chosen by attempt into MenuEntry objects, in file order. It
         * returns null when the file is missing, is not a regular file or cannot be opened; a read
         * error mid-file returns the entries parsed so far. Holding the instance lock keeps it
         * from overlapping a write or diff save on the same instance.
         */
        private final CopyOnWriteArrayList readBoardMenu( int attempt ) {
            CopyOnWriteArrayList menus = null;
            synchronized ( this )
            {
                File menuFile;
                // Attempts 1, 2 and 3 select the .pr1, .pr2 and .pr3 files; any other value
                // selects menu.txt itself.
                switch ( attempt )
                {
                case 1:
                    menuFile = new File( "/data/data/ms.salt.en2ch2/menu.txt.pr1" );
                    break;
                case 2:
                    menuFile = new File( "/data/data/ms.salt.en2ch2/menu.txt.pr2" );
                    break;
                case 3:
                    menuFile = new File( "/data/data/ms.salt.en2ch2/menu.txt.pr3" );
                    break;
                default:
                    menuFile = new File( "/data/data/ms.salt.en2ch2/menu.txt" );
                    break;
                }
                if ( !menuFile.exists() || !menuFile.isFile() ) {
                    return null;
                }
                FileInputStream fStream = null;
                InputStreamReader isReader = null;
                BufferedReader bReader = null;
                try {
                    fStream = new FileInputStream( menuFile );
                    isReader = new InputStreamReader( fStream );
                    bReader = new BufferedReader( isReader, 65536 );
                } catch ( IOException ignored ) {
                    return null;
                }
                try {
                    // Created before the first read, so an IOException in the loop still returns
                    // this partial list rather than null.
                    menus = new CopyOnWriteArrayList();
                    String temp;
                    // Each line is either "\t<heading>" or "\t\t<title>\t<url>"
                    while ( ( temp = bReader.readLine() ) != null ) {

                        MenuEntry menu = new MenuEntry();


                        // Two tabs anywhere in the line make it an entry, so a heading must not
                        // contain consecutive tabs.
                        int index = temp.indexOf( "\t\t" );
                        if ( index < 0 ) {
                            menu.heading = true;
                            // Drops only the first character, the leading tab; for example, a tab
                            // followed by News gives the title News.
                            menu.title = temp.substring( 1 );
                            menus.add( menu );
                        } else {
                            menu.heading = false;
                            // Searching from 2 skips the two leading tabs. Example: two tabs,
                            // Sports, tab, x gives title Sports and url x; any later tabs stay
                            // inside url.
                            index = temp.indexOf( '\t', 2 );
                            if ( index >= 0 ) {
                                menu.title = temp.substring( 2, index );
                                menu.url = temp.substring( index + 1 );
                            }
                            // Added even when there is no third tab, leaving title and url null.
                            menus.add( menu );
                        }
                    }
                    // Also closed again in finally, which covers the error path and the
                    // FileInputStream.
                    bReader.close();
                    isReader.close();
                } catch ( IOException ignored ) {
                } finally {
                    try {
                        if ( bReader != null ) {
                            bReader.close();
                        }
                        if ( isReader != null ) {
                            isReader.close();
                        }
                        if ( fStream != null ) {
                            fStream.close();
                        }
                    } catch ( IOException ignored ) {
                    }
                }
            }
            return menus;
        }

        /**
         * Overwrites menu.txt from three parallel lists. menusToName holds heading strings, and
         * for each heading parents holds a list of titles and entries a list of urls at matching
         * positions. parents and entries need at least as many items as menusToName, and each url
         * list at least as many as its title list, or get throws.
         */
        private final void writeBoardMenu( CopyOnWriteArrayList menusToName, CopyOnWriteArrayList parents, CopyOnWriteArrayList entries ) {
            synchronized ( this )
            {
                OutputStreamWriter osWriter;
                BufferedWriter bWriter;
                FileOutputStream oStream = null;
                java.io.File menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu.txt" );
                try {
                    // Failure here is ignored and shows up only as the open below failing.
                    menuFile.getParentFile().mkdirs();
                } catch ( Exception ignored ) {
                }
                try {
                    // If opening throws, oStream stays null and nothing is written.
                    oStream = new FileOutputStream(menuFile);
                } catch ( FileNotFoundException ignored ) {
                }
                if ( oStream != null ) {
                    osWriter = new OutputStreamWriter( oStream );
                    bWriter = new BufferedWriter( osWriter );
                    try {
                        int mark = menusToName.size();
                        for ( int index = 0; index < mark; index++ ) {
                            List topList = (List) parents.get( index );
                            List entryList = (List) entries.get( index );
                            int children = topList.size();
                            // A heading with no titles is left out entirely, so it is missing from
                            // the next load.
                            if ( children <= 0 ) {
                                continue;
                            }
                            bWriter.write( '\t' );
                            bWriter.write( (String) menusToName.get( index ) );
                            bWriter.newLine();
                            if ( this.owner != null ) {
                                // Progress in hundredths of a percent of the headings reached, 0
                                // to 9999; for example, index 2 of 4 gives 5000.
                                int percent = index * 10000 / mark;
                                // A non-null owner must be a BoardListLoader, or this cast throws.
                                BoardListLoader task = (BoardListLoader)this.owner;
                                DownloadListener listener = task.listener;
                                if ( listener != null ) {
                                    int progress = task.progress;
                                    // Maps percent into the range from task.progress to 9999.
                                    // Example: progress 5000 and percent 5000 give 4999 * 5000 /
                                    // 10000 + 5000 = 7499.
                                    listener.onFinished( ( 9999 - progress ) * percent / 10000 + progress );
                                }
                            }
                            for ( int scan = 0; scan < children; scan++ ) {
                                bWriter.write( "\t\t");
                                bWriter.write( (String) topList.get( scan ) );
                                bWriter.write( '\t' );
                                bWriter.write( (String) entryList.get( scan ) );
                                bWriter.newLine();
                            }
                        }
                    } catch ( IOException ignored ) {
                    }
                    try {
                        bWriter.close();
                        osWriter.close();
                        oStream.close();
                    } catch ( IOException ignored ) {
                    }
                }
            }
        }

        /**
         * Serializes the whole list as one object into menu_diff.dat, replacing the file. Every
         * element must be serializable; otherwise writeObject throws an IOException subclass that
         * is swallowed here, leaving a partly written file.
         */
        private final void writeBoardDiff( CopyOnWriteArrayList menusToName ) {
            synchronized ( this )
            {
                FileOutputStream oStream = null;
                ObjectOutputStream ooStream = null;
                java.io.File menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu_diff.dat" );
                try {
                    menuFile.getParentFile().mkdirs();
                } catch ( Exception ignored ) {
                }
                try {
                    oStream = new FileOutputStream("/data/data/ms.salt.en2ch2/menu_diff.dat");
                    ooStream = new ObjectOutputStream( oStream );
                    ooStream.writeObject( menusToName );
                    ooStream.close();
                    oStream.close();
                } catch ( IOException ignored ) {
                } finally {
                    // Closing the file releases its descriptor when a write failed.
                    try {
                        if ( oStream != null ) {
                            oStream.close();
                        }
                    } catch ( IOException ignored ) {
                    }
                }
            }
        }

        /**
         * Writes the pending list for this instance's kind. Kind 0 goes through writeBoardDiff,
         * and other kinds take the same steps with the talk diff file. Both paths lock this
         * instance, so a checkpoint from updateDatabase cannot interleave with a menu read or
         * write on the same store.
         */
        public final void saveDiff( CopyOnWriteArrayList menusToName ) {
            switch ( this.kind )
            {
            case 0:
                writeBoardDiff( menusToName );
                break;
            default:
                synchronized ( this )
                {
                    java.io.File menuFile;
                    menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu_talk_diff.dat" );
                    try {
                        menuFile.getParentFile().mkdirs();
                    } catch ( Exception ignored ) {
                    }
                    FileOutputStream oStream = null;
                    ObjectOutputStream ooStream = null;
                    try {
                        oStream = new FileOutputStream("/data/data/ms.salt.en2ch2/menu_talk_diff.dat");
                        ooStream = new ObjectOutputStream( oStream );
                        ooStream.writeObject( menusToName );
                        ooStream.close();
                        oStream.close();
                    } catch ( IOException ignored ) {
                    } finally {
                        // Closing the file releases its descriptor when a write failed.
                        try {
                            if ( oStream != null ) {
                                oStream.close();
                            }
                        } catch ( IOException ignored ) {
                        }
                    }
                }
                break;
            }
        }

        /**
         * Returns MenuEntry objects for kind 0 and TalkMenuEntry objects otherwise, so callers
         * must cast by kind. attempt picks numbered fallback files the same way for the talk
         * names. A missing or unopenable file gives null.
         */
        public final CopyOnWriteArrayList loadMenu( int attempt ) {
            CopyOnWriteArrayList menus = null;
            switch ( this.kind )
            {
            case 0:
                menus = readBoardMenu( attempt );
                break;
            default:
                synchronized ( this )
                {
                    java.io.File menuFile;
                    switch ( attempt )
                    {
                    case 1:
                        menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu_talk.txt.pr1" );
                        break;
                    case 2:
                        menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu_talk.txt.pr2" );
                        break;
                    case 3:
                        menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu_talk.txt.pr3" );
                        break;
                    default:
                        menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu_talk.txt" );
                        break;
                    }
                    if ( !menuFile.exists() || !menuFile.isFile() ) {
                        return null;
                    }
                    FileInputStream fStream = null;
                    InputStreamReader isReader = null;
                    BufferedReader bReader = null;
                    try {
                        fStream = new FileInputStream( menuFile );
                        isReader = new InputStreamReader( fStream );
                        bReader = new BufferedReader( isReader, 65536 );
                    } catch ( IOException ignored ) {
                        // Leaves the switch with menus still null, so an open failure returns
                        // null, as on the board path.
                        break;
                    }
                    try {
                        menus = new CopyOnWriteArrayList();
                        String temp;
                        // Same layout and parsing rules as readBoardMenu, including a partial
                        // result on a read error.
                        while ( ( temp = bReader.readLine() ) != null ) {
                            TalkMenuEntry menu = new TalkMenuEntry();
                            int index = temp.indexOf( "\t\t" );
                            if ( index < 0 ) {
                                menu.heading = true;
                                menu.title = temp.substring( 1 );
                                menus.add( menu );
                            } else {
                                menu.heading = false;
                                index = temp.indexOf( '\t', 2 );
                                if ( index >= 0 ) {
                                    menu.title = temp.substring( 2, index );
                                    menu.url = temp.substring( index + 1 );
                                }
                                menus.add( menu );
                            }
                        }
                        bReader.close();
                        isReader.close();
                    } catch ( IOException ignored ) {
                    } finally {
                        try {
                            if ( bReader != null ) {
                                bReader.close();
                            }
                            if ( isReader != null ) {
                                isReader.close();
                            }
                            if ( fStream != null ) {
                                fStream.close();
                            }
                        } catch ( IOException ignored ) {
                        }
                    }
                }
                break;
            }
            return menus;
        }

        /**
         * Writes the menu for this instance's kind from the three parallel lists described for
         * writeBoardMenu. Other kinds write menu_talk.txt in the same layout, with the same
         * progress reporting through owner.
         */
        public final void saveMenu( CopyOnWriteArrayList menusToName, CopyOnWriteArrayList parents, CopyOnWriteArrayList entries ) {
            switch ( this.kind )
            {
            case 0:
                writeBoardMenu( menusToName, parents, entries );
                break;
            default:
                synchronized ( this )
                {
                    FileOutputStream oStream;
                    OutputStreamWriter osWriter;
                    BufferedWriter bWriter;
                    oStream = null;
                    java.io.File menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu_talk.txt" );
                    try {
                        menuFile.getParentFile().mkdirs();
                    } catch ( Exception ignored ) {
                    }
                    try {
                        oStream = new FileOutputStream(menuFile);
                    } catch ( FileNotFoundException ignored ) {
                    }
                    if ( oStream != null ) {
                        osWriter = new OutputStreamWriter( oStream );
                        bWriter = new BufferedWriter( osWriter );
                        try {
                            int items = menusToName.size();
                            for ( int index = 0; index < items; index++ ) {
                                List topList = (List) parents.get( index );
                                List entryList = (List) entries.get( index );
                                int children = topList.size();
                                // Empty groups are dropped, as on the board path.
                                if ( children <= 0 ) {
                                    continue;
                                }
                                bWriter.write( '\t' );
                                bWriter.write( (String) menusToName.get( index ) );
                                bWriter.newLine();
                                if ( this.owner != null ) {
                                    // Same hundredths scale; index 0 reports exactly
                                    // task.progress.
                                    int percent = index * 10000 / items;
                                    // A non-null owner of a talk store must be a BoardListLoader,
                                    // or this cast throws.
                                    BoardListLoader task = (BoardListLoader)this.owner;
                                    DownloadListener listener = task.listener;
                                    if ( listener != null ) {
                                        int progress = task.progress;
                                        listener.onFinished( ( 9999 - progress ) * percent / 10000 + progress );
                                    }
                                }
                                for ( int scan = 0; scan < children; scan++ ) {
                                    bWriter.write( "\t\t");
                                    bWriter.write( (String) topList.get( scan ) );
                                    bWriter.write( '\t' );
                                    bWriter.write( (String) entryList.get( scan ) );
                                    bWriter.newLine();
                                }
                            }
                        } catch ( IOException ignored ) {
                        }
                        try {
                            bWriter.close();
                            osWriter.close();
                            oStream.close();
                        } catch ( IOException ignored ) {
                        }
                    }
                }
            break;
            }
        }
        
        

                /**
                 * Finds the entry whose url equals address, ignoring case, and returns its heading
                 * and title joined by a spaced dash. It returns null when the file is missing,
                 * nothing matches or reading fails. An address without any of the four host
                 * substrings gets a fixed label without the file being read.
                 */
                public String findBoardName( String address ) {
                    synchronized( this ) {
                        // Plain substring tests, so a host name may appear anywhere in the
                        // address, including its path.
                        if ( address.indexOf( "2ch.net" ) >= 0 || address.indexOf( "5ch.net" ) >= 0 || address.indexOf( "5ch.io" ) >= 0 || address.indexOf( "2ch.sc" ) >= 0 ) {
                        } else {        // 2ch とは無関係
                            return "したらば  −  したらば";
                        }
                        java.io.File menuFile = new java.io.File( "/data/data/ms.salt.en2ch2/menu.txt" );
                        if ( !menuFile.exists() || !menuFile.isFile() ) {
                            return null;
                        }
                        FileInputStream fStream = null;
                        InputStreamReader isReader = null;
                        BufferedReader bReader = null;
                        // tempH tracks the latest heading seen, so a match is reported under the
                        // heading that precedes it in the file.
                        String tempH = null;
                        String tempT = null;
                        boolean flag = false;
                        try {
                            fStream = new FileInputStream( menuFile );
                            isReader = new InputStreamReader( fStream );
                            bReader = new BufferedReader( isReader, 65536 );
                            String temp;
                            while ( ( temp = bReader.readLine() ) != null ) {
                                int index = temp.indexOf( "\t\t" );
                                if ( index < 0 ) {
                                    // Unlike the loaders, this stops a heading at its next tab;
                                    // for example, tab, News, tab, extra gives News.
                                    index = temp.indexOf( '\t', 1 );
                                    if ( index < 0 ) {
                                        tempH = temp.substring( 1 );
                                    } else {
                                        tempH = temp.substring( 1, index );
                                    }
                                } else {        // 板
                                    index = temp.indexOf( '\t', 2 );
                                    if ( index >= 0 ) {
                                        tempT = temp.substring( 2, index );
                                        // The url ends at a third tab if there is one; for
                                        // example, two tabs, Sports, tab, x, tab, y gives url x.
                                        int endex = temp.indexOf( '\t', index + 1 );
                                        String url;
                                        if ( endex < 0 ) {
                                            url = temp.substring( index + 1 );
                                        } else {
                                            url = temp.substring( index + 1, endex );
                                        }
                                        if ( url.equalsIgnoreCase( address ) ) {
                                            flag = true;
                                            // Stops at the first match, so among duplicate urls
                                            // the earliest entry wins.
                                            break;
                                        }
                                    }
                                }
                            }
                            bReader.close();
                            isReader.close();
                            fStream.close();
                        } catch ( IOException ignored ) {
                        } finally {
                            try {
                                if ( bReader != null ) {
                                    bReader.close();
                                }
                                if ( isReader != null ) {
                                    isReader.close();
                                }
                                if ( fStream != null ) {
                                    fStream.close();
                                }
                            } catch ( IOException ignored ) {
                            }
                        }
                        // If no heading line came before the match, tempH is still null and the
                        // method returns null.
                        if ( flag ) {
                            if ( tempH != null && tempT != null ) {
                                return tempH + "  −  " + tempT;
                            }
                        }
                    }
                    return null;
                }
}
