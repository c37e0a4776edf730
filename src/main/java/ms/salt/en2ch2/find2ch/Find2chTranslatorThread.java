/*
 * Translates the titles in Find2chAdapter.malData within the range [nStart, nStart + nCount) on a
 * background thread. Items are handled one by one, each through a TranslaterThread that is joined
 * before moving on. Successful results replace the item's mspannedTitle with parsed HTML. The
 * listener is told after each untranslated item, and again when the run ends without an abort.
 * abort() and setFiltering(true) stop the loop at the next item.
 */
package ms.salt.en2ch2.find2ch;

import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.translate.TranslaterThread;

public class Find2chTranslatorThread extends Thread
{
    private int mnStart;
    private int mnCount;
    private String mstrTranslateTo;
    private boolean mbIncludeJapanese;
    
	public interface OnTranslatedListener
	{
		void onTranslated(int nJobPos);
		void onFinish(int nJobPos);
	}
	


    private Find2chAdapter mFind2chAdapter;
	private ProxySetting mProxySetting;
	/**
	 * Starts at 0 and is never reset. It becomes -2 when a translation fails, which also aborts
	 * the run, or -3 when a join is interrupted; after -3 no later item is updated, but each is
	 * still reported.
	 */
	private int mnResult;
	/**
	 * Read once per item, before translating; true ends the loop, but onFinish is still called
	 * because no abort happened.
	 */
	private boolean mbFiltering;
	private volatile boolean mbAbort;
	OnTranslatedListener mOnTranslatedListener;
	// a couple of work variables
	private StringBuilder msbEnglish;

	
	
	public Find2chTranslatorThread(Find2chAdapter threadListAdapter, ProxySetting proxySetting,
			int nStart, int nCount, String strTranslateTo, boolean bIncludeJapanese)
	{
		mFind2chAdapter = threadListAdapter;
		mProxySetting = proxySetting;
        mnStart = nStart;
        mnCount = nCount;
        mstrTranslateTo = strTranslateTo;
        mbIncludeJapanese = bIncludeJapanese;
	}

	

	public void run()
	{
        // translate from mnStart to < mnStart+mnCount
        int nEnd = mnStart + mnCount;
        for(int i = mnStart ; i<nEnd; i++)
        {
            if (mFind2chAdapter == null)
                break;
            
            // it takes a while to get data ready... so wait until i gets ready...
            int nCountTtiles = mFind2chAdapter.malData.size();
            // Polls up to five times, sleeping 1 s whenever index i is not loaded yet, so the wait
            // for late data is at most about 5 s.
            for(int j = 0 ; j<5; j++)
            {
                if (i >= nCountTtiles)
                {
                    try {
                        sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                }

                nCountTtiles = mFind2chAdapter.malData.size();
            }
            
            // If the data is still too short, the whole run stops rather than skipping this index.
            if (i >= nCountTtiles)
                break;
            
            final Find2chAdapter.Find2chAdapterItem item = mFind2chAdapter.malData.get(i);
            if (item == null)
                break;
            
            if (mbAbort)
                break;
            
            if (mbFiltering)
                break;
            
            // Items that are already translated are skipped silently, with no listener call.
            if (item.mbTranslated == true)
                continue;
            
            if (mbAbort == true)
            	break;

            // A fresh builder for each item; it is a field so the anonymous callback can append to
            // it.
            msbEnglish = new StringBuilder();
	            
            if (mbAbort == false)
            {
				// toString drops any spans, so only the plain title text is sent for translation.
				String str = item.mspannedTitle.toString();
                
				final TranslaterThread tt = new TranslaterThread(str, "ja", mstrTranslateTo, mProxySetting);
				tt.setPriority(2);
				tt.setOnFinishListener(new TranslaterThread.OnFinishListener() {
	                @Override
	                public void onFinish(int nResult) {
	                    if (nResult >= 0)
	                    {
	                    	msbEnglish.append(tt.getResult());
	                    }
	                    else
	                    {
	                   		mnResult = -2;
	                       	mbAbort = true;
	                    }
	                }
	        		
				});
				tt.setPriority(2);
				tt.start();
				
				try
				{
					tt.join();
				}
				catch(Exception e)
				{
					// An interrupted join leaves the item untranslated and marks every later item
					// as failed through mnResult.
					mnResult = -3;
				}
            }

            if (mnResult >= 0 && mbAbort == false)
            {
                if (mbIncludeJapanese)
                {
                	// The original is escaped so that characters like < or & in the Japanese title
                	// show literally after fromHtml, for example "A&B" becomes "A&amp;B".
                	item.mspannedTitle = HtmlParser.fromHtml(msbEnglish.toString()
                			+ "<br>(" + escapeHtml(item.mspannedTitle.toString()) + ")", null, null);
                }
                else
                {
                	item.mspannedTitle = HtmlParser.fromHtml(msbEnglish.toString(), null, null);
                }
                
                item.mbTranslated = true;
            }
           

            // Passes mnResult, not a list position, despite the parameter name.
            if (mOnTranslatedListener != null && mbAbort == false)
                mOnTranslatedListener.onTranslated(mnResult);
            
            if (mbAbort == true)
                break;
        }

        // An aborted run calls neither onTranslated for the current item nor onFinish.
        if (mbAbort == false)
        { 
            if (mOnTranslatedListener != null)
                mOnTranslatedListener.onFinish(mnResult);
        }
	}

	/**
	 * & is replaced first so that the entities added by the later replacements are not escaped
	 * again, for example "<" becomes "&lt;" rather than "&amp;lt;".
	 */
	private static String escapeHtml(String str)
	{
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
    
	

	public
	void setOnTranslatedListener(OnTranslatedListener listener)
	{
		mOnTranslatedListener = listener;
	}
	
	

	public void startTlanslate()
	{
		this.start();
	}

	
	
	public void setFiltering(boolean bFiltering)
	{
		this.mbFiltering = bFiltering;
	}

	

	/**
	 * Only sets the flag; a translation already in progress runs to completion, its result is
	 * discarded and the loop then exits.
	 */
	public void abort()
    {
		mbAbort = true;
    }

}
