/*
 * Background worker that translates untranslated menu titles from Japanese, one at a time. It gets
 * the pending items from MenuFile. For each title it starts a TranslaterThread, joins it, then
 * stores the result with updateTitleEn and reports it to the listener. The first failure or an
 * abort() reports (-1, null) and ends the run.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;

import java.util.ArrayList;

import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.database.MenuFile;
import ms.salt.en2ch2.translate.TranslaterThread;

public class BoardListTranslatorThread extends Thread
{
	private MenuFile				mMenuDatabase = MenuFile.getInstance();
	private ProxySetting			mProxySetting;
	private String					mstrTranslateTo;
	private boolean					mbIncludeJapanese;
	/**
	 * volatile because abort() writes it from the caller's thread and the finish callback writes
	 * it too, while run() reads it after each item.
	 */
	private volatile boolean		mbAbort;
	
	public interface OnTranslatedListener
	{
		void onTranslated(int nID, String strTranslated);
	}
	
	/**
	 * Receives onTranslated(-1, null) once on failure or abort, and no further items follow.
	 */
	OnTranslatedListener			mOnTranslatedListener;
	
	private TranslaterThread		mTranslaterThread;
	
	
	public
	void setOnTranslatedListener(OnTranslatedListener listener)
	{
		mOnTranslatedListener = listener;
	}
	
	
	
	public
	BoardListTranslatorThread(Context context, ProxySetting proxySetting, String strTranslateTo, boolean bIncludeJapanese)
	{
		this.mProxySetting = proxySetting;
		this.mstrTranslateTo = strTranslateTo;
		this.mbIncludeJapanese = bIncludeJapanese;
	}

	
	
	public
	void run()
	{
		// A null list means there is nothing to translate, and the listener is never called.
		ArrayList<MenuFile.MenuItem> alItems = mMenuDatabase.getNotTranslated();
		if (alItems == null)
			return;
		
		int nCount = alItems.size();
		for(int i = 0; i<nCount; i++)
		{
			final MenuFile.MenuItem item = alItems.get(i);
			final String strTitle = item.mstrTitle;
			if (strTitle != null)
			{
				// A new translator is made for each title; it is kept in a field so that abort()
				// can reach the one currently running.
				mTranslaterThread = new TranslaterThread(strTitle, "ja", mstrTranslateTo, mProxySetting);
				mTranslaterThread.setOnFinishListener(new TranslaterThread.OnFinishListener() {
					@Override
					public void onFinish(int nResult) {
						if (nResult >= 0 && mbAbort == false)
						{
							int nID = item.mnID;
							String strEnglish;
							// With the Japanese included, the stored title looks like "translation
							// (original)", with two spaces before the bracket.
							if (mbIncludeJapanese)
								strEnglish = mTranslaterThread.getResult() + "  (" + item.mstrTitle + ")";
							else
								strEnglish = mTranslaterThread.getResult();
							
							mMenuDatabase.updateTitleEn(nID, strEnglish);
						
							if (mOnTranslatedListener != null)
								mOnTranslatedListener.onTranslated(nID, strEnglish);
						}
						else
						{
							if (mOnTranslatedListener != null)
								mOnTranslatedListener.onTranslated(-1, null);
							
							mbAbort = true;
						}
					}
				});
				mTranslaterThread.setPriority(2);
				mTranslaterThread.start();
				
				try
				{
					// join makes the translations strictly sequential; an interrupt is ignored and
					// the loop goes on to the abort check.
					mTranslaterThread.join();
				}
				catch(Exception e)
				{}
			}

			if (mbAbort)
				return;
		}
	}
	
	

	public
	void startTlanslate()
	{
		// Thread.start may run only once, so a second call throws IllegalThreadStateException.
		this.start();
	}
	
	

	public
	void abort()
	{
		mbAbort = true;
		
		if (mTranslaterThread != null)
			mTranslaterThread.abort();
	}
}
