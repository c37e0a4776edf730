/*
 * Runs on its own thread and walks a range of entries in the adapter's backing list, replacing
 * each untranslated title with its translation from Japanese. For each entry it waits up to about
 * five seconds for the list to reach that index, parses the title if needed, then starts a
 * TranslaterThread and joins it, so titles are translated one at a time. The finish callback
 * either appends the translated text to msbEnglish or sets mbAbort on failure. The listener gets
 * onTranslated after each processed entry and onFinish once the loop ends without an abort.
 */
package ms.salt.en2ch2.threadlist;

import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.translate.TranslaterThread;

public class ThreadListTranslatorThread extends Thread
{
	private ThreadListAdapter mThreadListAdapter;
	private ProxySetting mProxySetting;
	private int mnStart;
	private int mnCount;
	private String mstrTranslateTo;
	private boolean mbIncludeJapanese;
	private int mnResult;
	private volatile boolean mbAbort;
	public interface OnTranslatedListener
	{
	    void onTranslated(int result);
	    void onFinish(int result);
	}
    OnTranslatedListener mOnTranslatedListener;
	private boolean mbFiltering;
	private StringBuilder msbEnglish;
	
    // setter for listener
	public void setOnTranslatedListener(OnTranslatedListener listener)
	{ 
		mOnTranslatedListener = listener; 
	}

    public ThreadListTranslatorThread(ThreadListAdapter threadListAdapter, ProxySetting proxySetting, int nStart, int nCount, String strTranslateTo, boolean bIncludeJapanese)
    {
    	mThreadListAdapter =threadListAdapter;
    	mProxySetting = proxySetting;
		mnStart =nStart;
		mnCount =nCount;
		mstrTranslateTo = strTranslateTo;
		mbIncludeJapanese = bIncludeJapanese;
    }
    
    public void run()
    {
    	// nEnd is exclusive, so with start 20 and count 10 the loop covers indexes 20 through 29.
    	int nEnd = mnStart+mnCount;
    	for ( int i = mnStart; i < nEnd && mThreadListAdapter != null; ++i ) {
        	int nCountTtiles = mThreadListAdapter.malDataBack.size();
        	// wait for the list to be filled up to the current index
        	for ( int nRetryCount = 0; nRetryCount < 5; ++nRetryCount )
        	{
	        	if ( i >= nCountTtiles )
	        	{
		        	try {
						sleep( 1000 );
					} catch (InterruptedException e) {
					}
	        	}
	        	nCountTtiles = mThreadListAdapter.malDataBack.size();
        	}
        	// If the list never grew to index i, the rest of the range is skipped, and onFinish
        	// still fires because this is not an abort.
        	if ( i >= nCountTtiles )
        	{
        		break;
        	}
	    	ThreadListAdapter.ThreadListAdapterItem adapterItem = mThreadListAdapter.malDataBack.get( i );
	    	// A break caused by filtering still reaches onFinish, while a break caused by an abort
	    	// does not.
	    	if ( adapterItem == null || mbAbort || mbFiltering ) break;
	    	if ( !adapterItem.mbTranslated && !mbAbort)
	    	{
		    	if ( adapterItem.mspannedTitle == null )
		    	{
		    		// parse title
		    		mThreadListAdapter.parse( adapterItem );
		    	}
		    	
		    	// Each title gets a fresh buffer because the finish callback appends to whatever
		    	// buffer this field holds.
		    	msbEnglish = new StringBuilder();
		    	if ( !mbAbort)
		    	{
		    		String text = adapterItem.mspannedTitle.toString();
		    		TranslaterThread tt =new TranslaterThread( text, "ja", mstrTranslateTo, mProxySetting );
		    		tt.setPriority(Thread.MIN_PRIORITY +1);
		    		tt.setOnFinishListener(new TranslaterThread.OnFinishListener() {
						public void onFinish(int result) {
							// The callback runs on the translation thread before join returns, so
							// the buffer is complete when the title is rebuilt below.
							if ( result >= TranslaterThread.ERROR_NO_ERROR )
							{
								msbEnglish.append(tt.getResult());
							}
							else
							{
								// Every failure code is recorded as a read timeout, and the whole
								// remaining range stops.
								mnResult = TranslaterThread.ERROR_READ_TIMEOUT;
								mbAbort = true;
							}
						}
					});
		    		tt.setPriority(Thread.MIN_PRIORITY +1);
		    		tt.start();
		    		try {
						tt.join();
					} catch (Exception e) {
						mnResult = TranslaterThread.ERROR_IO_EXCEPTION;
					}
		    	}
		    	if ( mnResult >= TranslaterThread.ERROR_NO_ERROR && !mbAbort )
		    	{
			    	if( mbIncludeJapanese )
			    	{
			    		// The original title is escaped for &, < and > before it is appended in
			    		// parentheses, so after the HTML parse it shows as literal text; for
			    		// example "A<B" becomes "A&lt;B". The translation itself is parsed as
			    		// HTML.
			    		adapterItem.mspannedTitle = HtmlParser.fromHtml(msbEnglish.toString()+"<br>("+adapterItem.mspannedTitle.toString().replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")+")", null, null);
			    	}
			    	else
			    	{
			    		adapterItem.mspannedTitle = HtmlParser.fromHtml(msbEnglish.toString(), null, null);
			    	}
			    	// Marking the entry lets a later run over the same range skip it.
			    	adapterItem.mbTranslated = true;
		    	}
		    	if ( mOnTranslatedListener != null )
		    	{
		    		if ( !mbAbort ) mOnTranslatedListener.onTranslated(mnResult);
		    	}
	    	}
	    	if ( mbAbort ) break;
    	}
    	if ( !mbAbort )
    	{
    		if ( mOnTranslatedListener != null )
    		{
    			mOnTranslatedListener.onFinish(mnResult);
    		}
    	}
    }
    
    public void startTlanslate()
    {
    	start();
    }

	public void setFiltering(boolean bFiltering)
	{
		mbFiltering = bFiltering;
	}

	public void abort()
	{
		// The volatile flag is read by run on the worker thread. It does not stop a translation
		// already in progress, because the join still waits for that translation to end.
		mbAbort = true;
	}

}
