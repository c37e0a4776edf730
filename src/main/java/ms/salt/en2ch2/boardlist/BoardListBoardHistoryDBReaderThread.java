/*
 * Reads the board history cursor on a background thread and turns each row into an adapter entry,
 * with column 1 as the title and column 2 as the URL. Entries go into the adapter's back list, so
 * they show only after copyFromBack runs. onFinish receives 0 when at least one row was read and
 * -1 otherwise. The cursor and the database's history query are closed before onFinish is called.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.database.Cursor;

import ms.salt.en2ch2.database.HistoryDatabase;

public class BoardListBoardHistoryDBReaderThread {
    private HistoryDatabase mHistoryDatabase;
    private BoardListBoardHistoryAdapter mBoardListAdapter;

    public interface OnUpdateProgressListener {
        void onUpdateProgress(int result);
        void onFinish(int result);
    }

    public OnUpdateProgressListener mOnProgressListener;

    public BoardListBoardHistoryDBReaderThread(Context context, HistoryDatabase db, BoardListBoardHistoryAdapter adapter){
        mBoardListAdapter = adapter;
        mHistoryDatabase = db;
    }

    public void setOnProgressListener(OnUpdateProgressListener listener){
        mOnProgressListener = listener;
    }

    public void start(){
        (new ThreadMain()).start();
    }

    public class ThreadMain extends Thread {
        private ThreadMain() {}

        @Override
        public void run(){
            int iResult = -1;
            int nCount;
            Cursor cursor;
            BoardListBoardHistoryAdapter.BoardListAdapterItem adapterItem;

            cursor = mHistoryDatabase.getCursorBoardHistory();

            if(cursor != null){
                nCount = cursor.getCount();
                if(nCount > 0){
                    iResult = 0;
                    // The cursor is positioned on the first row here, then advanced once per loop
                    // pass, so the loop runs exactly nCount times.
                    cursor.moveToFirst();
                    for(int iC = 0; iC < nCount; iC++){
                        adapterItem = new BoardListBoardHistoryAdapter.BoardListAdapterItem();

                        adapterItem.mstrTitle = cursor.getString(1);
                        // A leading U+21E1 marks a shortcut. The mark is stripped from the title
                        // and kept as the flag.
                        if(adapterItem.mstrTitle.length() > 0 && adapterItem.mstrTitle.charAt(0) == '\u21e1'){ // shortcut
                            adapterItem.mbShortcut = true;
                            adapterItem.mstrTitle = adapterItem.mstrTitle.substring(1, adapterItem.mstrTitle.length());
                        }
                        adapterItem.mstrURL = cursor.getString(2);

                        mBoardListAdapter.malDataBack.add(adapterItem);

                        if(nCount%10==0 && mOnProgressListener != null)
                            mOnProgressListener.onUpdateProgress(iC * 10000 / nCount);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            // Runs even when no cursor was returned.
            mHistoryDatabase.closeGetBoardHistory();

            // Called on the worker thread after the query is closed.
            if(mOnProgressListener != null)
                mOnProgressListener.onFinish(iResult);
        }
    }
}
