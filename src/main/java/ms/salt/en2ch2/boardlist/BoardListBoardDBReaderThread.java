/*
 * Reads every menu entry from MenuFile on a background thread and builds the board list in the
 * adapter's back-buffer lists. A category entry opens a new group with empty title and URL child
 * lists, and each later entry is appended to the most recent group. Progress goes out in
 * hundredths of a percent (0 to 10000). If no entries are read, a single placeholder group is
 * added instead, whose only child has the URL "!!!". onFinish receives 0 after a load and -1 after
 * the placeholder, on the worker thread.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.R;
import ms.salt.en2ch2.database.MenuFile;

public class BoardListBoardDBReaderThread{
    private MenuFile mMDB = MenuFile.getInstance();
    private Context mContext;
    private BoardListExpandableListAdapter mBoardListAdapter;
    /**
     * Volatile so that abort called from another thread is seen by the running loop.
     */
    private volatile boolean mbAbort;

    public interface OnUpdateProgressListener {
        void onUpdateProgress(int result);
        void onFinish(int result);
    }

    public OnUpdateProgressListener mOnProgressListener;

    public BoardListBoardDBReaderThread(Context context, BoardListExpandableListAdapter adapter){
        mBoardListAdapter = adapter;
        mContext = context;
    }

    public void abort(){
        mbAbort = true;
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
            int nCounter;
            int iResult = -1;

            int nCount;
            int nLoop;
            List<MenuFile.MenuItem> lItems;
            MenuFile.MenuItem item;
            List<String> alAdd=null;
            List<String> alAddURL=null;

            // fetch menu data
            lItems = mMDB.getAll();

            if(lItems != null) {
                nCount = lItems.size();
                if (nCount > 0) {
                    iResult = 0;

                    nCounter = 0;

                    // The first entry must be a category, because alAdd and alAddURL stay null
                    // until a category is seen.
                    for (nLoop = 0; nLoop < nCount; nLoop++) {
                        item = lItems.get(nLoop);
                        if (item.mbCategory){
                            mBoardListAdapter.malGroupDataBack.add(item.mstrTitle);
                            alAdd = new CopyOnWriteArrayList<>();
                            mBoardListAdapter.malalChildrenDataBack.add(alAdd);
                            alAddURL = new CopyOnWriteArrayList<>();
                            mBoardListAdapter.malalChildrenDataURLBack.add(alAddURL);

                            // report progress every few categories
                            if (nCounter > 5) {
                                nCounter = 0;
                                if (mOnProgressListener != null)
                                    mOnProgressListener.onUpdateProgress(nLoop * 10000 / nCount);
                            } else {
                                nCounter++;
                            }
                        }else {
                            alAdd.add(item.mstrTitle);
                            alAddURL.add(item.mstrURLBase);
                        }

                        // An abort keeps the groups built so far and still reports 0.
                        if (mbAbort) {
                            break;
                        }
                    }
                }
            }

            if(iResult < 0) {
                mBoardListAdapter.malGroupDataBack.add(mContext.getString(R.string.menu_reload_board_list));
                alAdd = new CopyOnWriteArrayList<>();
                mBoardListAdapter.malalChildrenDataBack.add(alAdd);
                alAdd.add(mContext.getString(R.string.menu_reload_board_list2));
                alAddURL = new CopyOnWriteArrayList<>();
                mBoardListAdapter.malalChildrenDataURLBack.add(alAddURL);
                alAddURL.add("!!!");
            }

            if (mOnProgressListener != null)
                mOnProgressListener.onFinish(iResult);
        }
    }
}
