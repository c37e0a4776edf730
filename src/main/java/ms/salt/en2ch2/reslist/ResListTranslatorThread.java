/*
 * Translates forum responses in a ResListAdapter within the range [nStart, nStart + nCount) on a
 * background thread. Each untranslated item's raw HTML text is split at "<br>", and each segment
 * is translated separately by a TranslaterThread that is joined before the next one starts. The
 * translations are rejoined with "<br>", written back to mstrTextRaw and re-parsed by the adapter.
 * The listener is told after each item, and again at the end unless the run was aborted.
 */
package ms.salt.en2ch2.reslist;

import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.translate.TranslaterThread;

public class ResListTranslatorThread extends Thread
{
	public interface OnTranslatedListener
	{
		void onTranslated(int nResultPos);
		void onFinish(int nListPos);
	}
	


    private ResListAdapter mResListAdapter;
	private ProxySetting mProxySetting;
	/**
	 * Reset to 0 for each item. A failed middle segment sets it to -1, a failed last segment sets
	 * -2 and aborts, and an interrupted last join sets -3. Any negative value leaves the item
	 * unchanged.
	 */
	private int mnResult;
	private boolean mbFiltering;
	private volatile boolean mbAbort;
	OnTranslatedListener mOnTranslatedListener;
	// a couple of work variables
	private StringBuilder msbEnglish;

	
	
	public ResListTranslatorThread(ResListAdapter resListAdapter, ProxySetting proxySetting,
			int nStart, int nCount, String strTranslateTo, boolean bIncludeJapanese)
	{
		mResListAdapter = resListAdapter;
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
        	if (mResListAdapter == null)
        		break;
        	
        	// it takes a while to get data ready... so wait until i gets ready...
        	int nCountTtiles = mResListAdapter.getSizeView();
        	for(int j = 0 ; j<5; j++)
        	{
        		if (i >= nCountTtiles)
        		{
		        	try {
						sleep(1000);
					} catch (InterruptedException ex) {
						
					}
        		}
	        	
	        	nCountTtiles = mResListAdapter.getSizeView();
        	}
            
            if (i >= nCountTtiles)
            	break;
            
            // Indexes follow the adapter's view order, the same one getSizeView counts.
            final ResListAdapterItem item = mResListAdapter.getItemFromView(i);
            if (item == null)
            	break;
            
            if (mbAbort)
                break;
            
            if (mbFiltering)
            	break;
            
            if (item.mbTranslated == true)
                continue;
            
            if (mbAbort == true)
            	break;

            // mstrTextRaw must be non-null, because indexOf is called on it straight away.
            String strJp = item.mstrTextRaw;
            msbEnglish = new StringBuilder();
            mnResult = 0;
            
            // translate line by line, splitting at <br>
        	int nIndexStart = 0;
        	// For example, "a<br>b<br>c" sends "a" and "b" in this loop and "c" after it, building
        	// "A<br>B<br>C". Text without "<br>" goes straight to the final segment.
        	int nIndexEnd = strJp.indexOf("<br>");
        	while(nIndexEnd >= 0 && mbAbort == false)
            {
                final String str = strJp.substring(nIndexStart, nIndexEnd);
                
                final TranslaterThread tt = new TranslaterThread(str, "ja", mstrTranslateTo, mProxySetting);
                tt.setOnFinishListener(new TranslaterThread.OnFinishListener() {
		            @Override
		            public void onFinish(int nResult) {
		                if (nResult >= 0)
		                {
		                    msbEnglish.append(tt.getResult());
		                    msbEnglish.append("<br>");
		                }
		                else
		                {
		               		// A failed middle segment does not stop the remaining segments, but
		               		// the item is not updated and the listener receives -1.
		               		mnResult = -1;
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
                {}

                // Adds 4, the length of "<br>", so the next segment starts after the tag.
                nIndexStart = nIndexEnd + 4;
                nIndexEnd = strJp.indexOf("<br>", nIndexStart);
            }
            
            // The last segment is translated even when it is empty, as happens when the text ends
            // with "<br>".
            if (mbAbort == false)
            {
				String str = strJp.substring(nIndexStart);
                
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
	                       	// Only a failure of the last segment aborts the whole run.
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
					mnResult = -3;
				}
            }

            if (mnResult >= 0 && mbAbort == false)
            {
                // With the original kept, the translation is shown in bold, followed by a
                // separator line and then the original raw text.
                if (mbIncludeJapanese)
                    item.mstrTextRaw = "<b>" + msbEnglish.toString() +
                		"</b><br><br>-------------------- Original response --------------------<br>" +
                		item.mstrTextRaw.toString();
                else
                    item.mstrTextRaw = msbEnglish.toString();

                // Cleared so that no stale spanned text remains when parse is given the item with
                // its new raw text.
                item.mspannedText = null;
                mResListAdapter.parse(item);

                item.mbTranslated = true;
            }
           

            // Passes mnResult, not a position, despite the parameter name.
            if (mOnTranslatedListener != null && mbAbort == false)
                mOnTranslatedListener.onTranslated(mnResult);
            
            if (mbAbort == true)
                break;
        }

        // An aborted run ends without onFinish; filtering or running out of data still calls it.
        if (mbAbort == false)
        { 
            if (mOnTranslatedListener != null)
                mOnTranslatedListener.onFinish(mnResult);
        }
	}
    
	
    
	


	/**
	 * Set only by the constructor and read by run().
	 */
	private int mnStart;
    private int mnCount;
    private String mstrTranslateTo;
    private boolean mbIncludeJapanese;
    
	
	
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
	 * Only sets the flag. The segment loop checks it before each next segment, so the translation
	 * in progress still finishes first.
	 */
	public void abort()
    {
		mbAbort = true;
    }

}
