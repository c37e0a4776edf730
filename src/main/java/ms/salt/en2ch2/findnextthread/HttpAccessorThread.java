/*
 * Downloads a page on the base class's background thread and reads it line by line as UTF-8,
 * collecting entries of a numbered trend table into malTrendItems. getTrendsString later renders
 * these entries as numbered HTML links. download() starts the thread, and both doInBackground and
 * onFinish set mbFinished and the error code. onFinish also reports to the listener unless the
 * download was aborted, and callers can poll isFinished and getError.
 */
package ms.salt.en2ch2.findnextthread;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import ms.salt.en2ch2.AbsHttpAccessorThread;
import ms.salt.en2ch2.ProxySetting;

public class HttpAccessorThread extends AbsHttpAccessorThread{
	/**
	 * Zero means success and negative values mean failure; onFinish forwards mnResult to the
	 * listener when it is negative.
	 */
	public static final Integer ERROR_NO_ERROR = 0;
	public static final Integer ERROR_SETTING = -1;
	public static final Integer ERROR_MKDIRS = -2;
	public static final Integer ERROR_OPEN_FILE = -3;
	public static final Integer ERROR_IO_EXCEPTION = -4;
	public static final Integer ERROR_FILE_IS_LOCKED = -5;
	
	private String mstrFullPathName = null;
	private int mnBufferSize = 64 * 1024;
	
	public HttpAccessorThread(String strURI, ProxySetting proxySetting){
		super(strURI, proxySetting);
	}

    public interface OnUpdateProgressListener{
    	public void onUpdateProgress(long lLoaded, long lTotalLength);
    	public void onFinish(int nResult);
    }
    
    OnUpdateProgressListener mOnProgressListener;
	public void setOnProgressListener(OnUpdateProgressListener listener){
		mOnProgressListener = listener;
	}
 
    /**
     * Returns ERROR_NO_ERROR whatever the status code is.
     */
    public int doInBackgroundError(int nHttpStatusCode){
		int n = ERROR_NO_ERROR;
		return n;
    }

	public class TrendItem{
		public String mstrWord;
		public String mstrURL;
	}
	ArrayList<TrendItem> malTrendItems = new ArrayList<TrendItem>();

	// Extracts the link target and link text from one trend table row
	private void addItem(String str){
		// For a line containing <a href="/x">foo</a>, the +6 skips href=" and the +2 skips ">,
		// giving URL "/x" and word "foo". If a marker is missing, substring throws
		// StringIndexOutOfBoundsException, and the IOException handler does not catch it.
		int nIndexHref = str.indexOf("href=\"");
		int nIndexHrefEnd = str.indexOf("\">", nIndexHref);
		int nIndexWordEnd = str.indexOf("</a>", nIndexHref);
		TrendItem item = new TrendItem();
		item.mstrURL = str.substring(nIndexHref+6, nIndexHrefEnd);
		Log.e("Salt", item.mstrURL);
		item.mstrWord = str.substring(nIndexHrefEnd+2, nIndexWordEnd);
		Log.e("Salt", item.mstrWord);
		malTrendItems.add(item);
	}
	
    @Override
    public int doInBackground(InputStream is){
		InputStreamReader isr = null;
		try{
			isr = new InputStreamReader (is, "UTF-8");
		}
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader br = new BufferedReader(isr);

		boolean bFoundTrend1 = false;
		boolean bFoundTrend2 = false;
		int nError = ERROR_NO_ERROR;
		try{
			while(true){
				String str = br.readLine();

				if(str == null){
					break;
				}
				
				// The abort flag is checked once per line, after end of stream.
				if(mbAbort){
					break;
				}
				// Rank 2 is taken only after a rank-1 line and rank 3 only after rank 2, and
				// reading stops once rank 3 is added.
				if(str.indexOf("<td class=num>1.</td>") >= 0){
					Log.e("Salt","1");
					addItem(str);
					bFoundTrend1 = true;
				}
				if( bFoundTrend1 && (str.indexOf("<td class=num>2.</td>") >= 0) ){
					Log.e("Salt","2");
					addItem(str);
					bFoundTrend2 = true;
					bFoundTrend1 = false;
				}
				if( bFoundTrend2 && (str.indexOf("<td class=num>3.</td>") >= 0) ){
					Log.e("Salt","3");
					addItem(str);
					break;
				}
				if(str.indexOf("class=hotLayout") >= 0){
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			nError = ERROR_IO_EXCEPTION;
		}	

		// Reports ERROR_NO_ERROR however many entries were found, or ERROR_IO_EXCEPTION if reading failed.
		mbFinished = true;
    	mnError = nError;
    	mnResult = nError;
		return 0;
    }
    
	/**
	 * Returns "no data" when the list is empty. Two items give "1.<a href="/x">foo</a><br>2.<a
	 * href=...>...</a><br>".
	 */
	public String getTrendsString(){
		int nSize = malTrendItems.size();
		if(nSize == 0){
			return "no data";
		}
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<nSize; i++){
			TrendItem item = malTrendItems.get(i);
			sb.append(Integer.toString(i+1));
			sb.append(".");
			sb.append("<a href=\"");
			sb.append(item.mstrURL);
			sb.append("\">");
			sb.append(item.mstrWord);
			sb.append("</a>");
			sb.append("<br>");
		}
		return sb.toString();
	}

	private boolean mbFinished;
	public boolean isFinished(){
		return mbFinished;
	}
		
	private int mnError;
	private int mnResult;
		
	@Override
    public int onFinish(int nResult){
		Log.e("Salt", "HttpAccessorThread#onFinish()");
		mbFinished = true;
		mnError = mnResult;
		if((mbAbort == false)
		 && (mOnProgressListener != null) ){
			if(mnResult < 0){
				mOnProgressListener.onFinish(mnResult);
			}
			else{
				mOnProgressListener.onFinish(nResult);
			}
		}
		
    	return 0;
    } 

   /**
    * Clears mbFinished before starting the thread, so isFinished reads false until the thread
    * ends. When mstrURI is null, it returns ERROR_SETTING without starting. ERROR_NO_ERROR means
    * only that the thread was started.
    */
   public int download(){
		mbFinished = false;

		int nReturn;
		if(mstrURI != null){
			start(Thread.NORM_PRIORITY);
			nReturn = ERROR_NO_ERROR ; 
		}
		else{
			nReturn = ERROR_SETTING ;
		}
		
		return nReturn;
	}

	public int getError(){
    	return mnError;
    }
}
