/*
 * Fetches one translation over HTTP on its own thread. It builds a GET request with the
 * URL-encoded text and language pair, optionally through an HTTP proxy, reads the whole UTF-8
 * body, and takes responseData.translatedText from the JSON as the result. Caught failures become
 * a negative code plus a short message in mstrResult. The finish listener is called from the
 * finally block with that code unless abort() was called first, so callers set the listener before
 * start() and read getResult() after onFinish or join.
 */
package ms.salt.en2ch2.translate;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import ms.salt.en2ch2.ProxySetting;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslaterThread extends Thread
{
	/**
	 * Success is zero and failures are negative, so callers test result >= ERROR_NO_ERROR; the
	 * boxed constants auto-unbox wherever they are compared with or assigned to an int.
	 */
	public static final Integer ERROR_NO_ERROR				= Integer.valueOf(0);
	public static final Integer ERROR_CONNECT_TIMEOUT		= Integer.valueOf(-1);
	public static final Integer ERROR_READ_TIMEOUT			= Integer.valueOf(-2);
	public static final Integer ERROR_IO_EXCEPTION			= Integer.valueOf(-3);
	public static final Integer ERROR_WRITE_FILE			= Integer.valueOf(-4);
	public static final Integer ERROR_SERVER_ERROR			= Integer.valueOf(-5);
	public static final Integer ERROR_JSON_EXCEPTION		= Integer.valueOf(-9);
	public static final Integer ERROR_INTERRUPTED_EXCEPTION	= Integer.valueOf(-10);
	public static final Integer ERROR_NO_RESULT				= Integer.valueOf(-11);
	public static final Integer ERROR_UNKNOWN				= Integer.valueOf(-99);

	private String mstrText;
	private String mstrLangFrom;
	private String mstrLangTo;
	private String mstrResult;
	public interface OnFinishListener
	{
	    public void onFinish(int result);
	}
	OnFinishListener mOnFinishListener;
	private ProxySetting mProxySetting;
	private volatile boolean mbAbort;

    // setter for listener
	public void setOnFinishListener(OnFinishListener listener)
	{ 
		mOnFinishListener = listener; 
	}

	
	public TranslaterThread( String text, String langfrom, String langto, ProxySetting proxySetting )
	{
		super();
		mstrText = text;
		mstrLangFrom = langfrom;
		mstrLangTo = langto;
		mProxySetting = proxySetting;
	}
	
	public String getResult()
	{
		return mstrResult;
	}
	
    public void run()
    {
        int nResult = ERROR_NO_ERROR;
        Proxy proxy = null;
        HttpURLConnection con =null;
        try {
			// Interrupt checks happen before connecting, after connecting and after parsing, and
			// each turns an interrupt into ERROR_INTERRUPTED_EXCEPTION; Thread.interrupted() also
			// clears the flag.
			if ( Thread.interrupted() )
				throw new InterruptedException();
			// mProxySetting is dereferenced unconditionally, so it must be non-null.
			if ( mProxySetting.isProxyEnabled() )
			{
				proxy = new Proxy( Proxy.Type.HTTP, new InetSocketAddress(mProxySetting.getProxyName(), mProxySetting.getProxyPort() ) );
			}
			// Only the text is encoded; the language codes go in raw, joined by %7C, the encoded
			// '|', giving for example langpair=ja%7Cen.
			String q = URLEncoder.encode(mstrText, "UTF-8");
	        URL url = new URL( "https://ajax.googleapis.com/ajax/services/language/translate?v=1.0&q="+q+"&langpair="+mstrLangFrom+"%7C"+mstrLangTo );

	        if ( mProxySetting.isProxyEnabled() )
	        {
	        	con =(HttpURLConnection)url.openConnection(proxy);
	        }
	        else
	        {
	        	con =(HttpURLConnection)url.openConnection();
	        }
			// When the 10-second read timeout or the 15-second connect timeout expires, it
			// surfaces as an IOException and is reported as ERROR_IO_EXCEPTION.
			con.setReadTimeout( 10 * 1000 );
			con.setConnectTimeout( 15 * 1000 );
			con.setRequestMethod("GET");
			con.addRequestProperty("Referer", "http://translator-app.example/index.htm");
			con.setDoInput(true);
			con.connect();
			Thread.yield();
			if ( Thread.interrupted() )
				throw new InterruptedException();
	    	InputStreamReader in = new InputStreamReader( con.getInputStream(), "UTF-8" );
	        con.getContentLength();
	        int nbytes = 4096;
	    	String payload = "";
	        if ( nbytes > 0 )
	        {
	        	// Reads in chunks of up to 4096 chars until read returns -1, appending each chunk;
	        	// payload is then replaced by the whole body.
	        	char[] r = new char[nbytes];
	        	int len = in.read(r);
	        	StringBuilder sb = new StringBuilder();
				while (len != -1) {
					payload = String.valueOf(r, 0, len);
					sb.append(payload);
					len =in.read(r);
				}
				payload =sb.toString();
				in.close();
				JSONObject jsonObject = new JSONObject( payload );
        		// getJSONObject and getString throw JSONException when the key is absent or not of
        		// the expected type, so an unexpected response yields ERROR_JSON_EXCEPTION.
        		mstrResult = jsonObject.getJSONObject("responseData").getString("translatedText");
        		// "&#39;" is replaced before "&amp;", so "&amp;#39;" becomes "&#39;", not "'".
        		mstrResult =mstrResult.replace("&#39;", "'").replace("&amp;", "&");
        		if ( mstrResult == null ) mstrResult = "error";
	        }
	        else
	        {
	        	nResult =ERROR_NO_RESULT;
        		mstrResult = "There is no result";
	        }
			if ( Thread.interrupted() )
				throw new InterruptedException();
		}
        catch (IOException e)
		{
        	// MalformedURLException and UnsupportedEncodingException are IOException subclasses,
        	// so they also land here, and getResult then returns this message instead of a
        	// translation.
        	nResult =ERROR_IO_EXCEPTION;
    		mstrResult = "IOException occured";
		}
        catch (JSONException e)
        {
        	nResult =ERROR_JSON_EXCEPTION;
    		mstrResult = "JSONException occured";
        }
        catch (InterruptedException e)
        {
        	nResult =ERROR_INTERRUPTED_EXCEPTION;
    		mstrResult = "InterruptedException occured";
        }
        finally {
			// The connection is closed before the listener runs, so the caller sees the result
			// only after disconnect.
			if ( con != null ) con.disconnect();
			if ( !mbAbort && mOnFinishListener != null )
			{
		    	if ( !mbAbort ) mOnFinishListener.onFinish(nResult);
			}
		}
    }
    
	public void abort()
	{
		// Only suppresses the finish callback; the request itself keeps running until it completes
		// or times out.
		mbAbort = true;
	}
}
