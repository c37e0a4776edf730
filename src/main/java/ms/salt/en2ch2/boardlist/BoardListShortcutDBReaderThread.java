/*
 * Reads every shortcut row from the history database on a background thread and appends each one
 * as an item to the adapter's malDataBack, reporting progress and the final result to
 * OnUpdateProgressListener. The adapter shows the rows only after copyFromBack or a filter run.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.database.Cursor;

import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.boardlist.BoardListShortcutAdapter.BoardListShortcutAdapterItem;
import ms.salt.en2ch2.database.HistoryDatabase;

public class BoardListShortcutDBReaderThread
{
	private HistoryDatabase mHistoryDatabase;
	
	private BoardListShortcutAdapter mThreadListAdapter;
	
	public OnUpdateProgressListener mOnProgressListener;
	
	public class ThreadMain extends Thread
	{
		private ThreadMain() {}
		
		@Override
		public void run()
		{
			final Cursor c = mHistoryDatabase.getCursorAllItemFromShortcuts();
			
			int result = -1;
			
			if(c != null)
			{
				int nCount = 0;
				
				try
				{
					nCount = c.getCount();
				}catch(Exception e)
				{
					// treated as an empty cursor
				}
				
				// A cursor whose getCount throws is handled like an empty one, giving result -1.
				if(nCount > 0)
				{
					c.moveToFirst();
					
					for(int p=0;p<nCount;p++)
					{
						final BoardListShortcutAdapterItem item = new BoardListShortcutAdapterItem();
						
						// Column 9 holds the kind. Kind 0 fills every thread field, kind 1 fills
						// the title and URL base, kind 2 fills only the title, and any other kind
						// adds an item with only the kind set.
						final int nKind = c.getInt(9);
						item.mnKind = nKind;
						
						if(nKind == 0)
						{
							item.mstrThreadNumber = c.getString(2);
							
							item.mcsTitle = HtmlParser.fromHtml(c.getString(3), null, null);
							
							item.mstrDownloaded = Integer.toString(c.getInt(6));
							
							final int nN = c.getInt(7);
							
							// A positive new count is stored with a leading '+', which the adapter
							// colors as new; a count of 0 leaves mstrCurrent null.
							if(nN > 0)
							{
								item.mstrCurrent = "+" + Integer.toString(nN);
							}
							
							item.mstrURLBase = c.getString(1);
							item.mstrFullPathName = c.getString(4);
							
							item.mbDropped = c.getInt(8) > 0;
							
						}else if(nKind == 1)
						{
							item.mcsTitle = HtmlParser.fromHtml(c.getString(3), null, null);
							
							item.mstrURLBase = c.getString(1);
							
						}else if(nKind == 2)
						{
							item.mcsTitle = HtmlParser.fromHtml(c.getString(3), null, null);
						}
						
						// The adapter creates this list as a CopyOnWriteArrayList, so readers on
						// other threads iterate a snapshot while rows are added.
						mThreadListAdapter.malDataBack.add(item);
						
						if(p % 10 == 0)
						{
							if(mOnProgressListener != null)
							{
								// Progress is reported every 10 rows in hundredths of a percent,
								// e.g. row 50 of 200 gives 50 × 10000 / 200 = 2500; the first
								// report is 0.
								mOnProgressListener.onUpdateProgress(p * 10000 / nCount);
								
								Thread.yield();
							}
						}
						
						c.moveToNext();
					}
					
					// Result is 0 only when at least one row was read; a null or empty cursor
					// reports -1.
					result = 0;
				}
				
				c.close();
			}
			
			// Called even when no cursor was returned.
			mHistoryDatabase.closeGetShortcut();
			
			if(mOnProgressListener != null)mOnProgressListener.onFinish(result);
		}
	}
	
	public BoardListShortcutDBReaderThread(Context context, HistoryDatabase hd, BoardListShortcutAdapter threadListAdapter)
	{
		this.mThreadListAdapter = threadListAdapter;
		this.mHistoryDatabase = hd;
	}
	
	public void setOnProgressListener(OnUpdateProgressListener oupl)
	{
		this.mOnProgressListener = oupl;
	}
	
	/**
	 * Each call starts a separate thread; nothing prevents two loads from running at once.
	 */
	public void start()
	{
		final ThreadMain tm = new ThreadMain();
			tm.start();
	}
	
	public interface OnUpdateProgressListener
	{
		public abstract void onUpdateProgress(int nPer);
		public abstract void onFinish(int nResult);
	}
}
