/*
 * Posts a reply to a board thread from a background thread, sending a session ID taken from Auth
 * along with the Shift_JIS form fields. The constructor takes server, board and thread number from
 * the thread URI and targets /test/bbs.cgi with the query guide=ON. A caller may set a cookie and
 * register a listener before start. The worker adds client identification headers, posts, joins
 * the Set-Cookie values into mstrCookieResult, and for a 2xx reply stores the body in msbResult
 * along with any hidden input's name and value. The listener receives the result code unless abort
 * was called first.
 */
package ms.salt.en2ch2.post;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ms.salt.en2ch2.CommonUtil;
import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.api.Auth;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpPostThread2chAPI {
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_NO_ERROR_NO_DATA = 1;
	public static final int ERROR_MALFORMED_URL_EXCEPTION = -1;
	public static final int ERROR_CLIENT_PROTOCOL_EXCEPTION = -2;
	public static final int ERROR_IO_EXCEPTION = -3;
	public static final int ERROR_ILLEGAL_STATE_EXCEPTION = -4;
	public static final int ERROR_SERVER_ERROR = -5;
	public static final int ERROR_SERVER_ERROR_302 = -6;
	public static final int ERROR_SERVER_ERROR_404 = -7;

	public static interface OnFinishListener
	{
		public void onFinish(int nResult);
	}

	/**
	 * Static and shared by all instances; the most recent constructor decides the proxy for every
	 * worker that runs after it.
	 */
	private static HttpHost mHttpHostProxy;
	private int mnResult = 0;
	public ThreadMain mThreadMain;
	public String mstrURI;
	private String mstrMail;
	private String mstrName;
	private String mstrBody;
	private String mstrServer;
	private String mstrBoardName;
	private String mstrThreadNumber;
	public StringBuilder msbResult;
	public int mnHttpStatusCode;
	private String mstrResult;
	public long mlContentLength;
	public int mnStartOffset;
	public String mstrCookieResult;
	private String mstrCookieInput;
	public String mstrHiddenName;
	public String mstrHiddenValue;
	public OnFinishListener mOnFinishListener;
	/**
	 * Checked only after the request ends, so an abort suppresses the callback but not the post.
	 */
	public volatile boolean mbAbort = false;

	public class ThreadMain extends Thread
	{
		private ThreadMain()
		{
		}

		@Override
		public void run()
		{
			DefaultHttpClient httpClient;

			{
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Both timeouts are 20 seconds, and expiry surfaces as ERROR_IO_EXCEPTION.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);

				httpClient = new DefaultHttpClient(httpParameters);
			
				if (mHttpHostProxy != null)
				{
					httpClient.getParams().setParameter("http.route.default-proxy", mHttpHostProxy);
				}
			}

			HttpPost httpPost;
			{
				httpPost = new HttpPost(mstrURI);

				httpPost.addHeader("User-Agent", CommonUtil.getUserAgent());

				httpPost.addHeader("Referer", new StringBuilder().append("http://")
						.append(mstrServer).append("/test/read.cgi/")
						.append(mstrBoardName).append("/")
						.append(mstrThreadNumber).append("/").toString());

				if (mstrCookieInput != null)
				{
					httpPost.addHeader("Cookie", mstrCookieInput);
					// Cookie2 with $Version=1 accompanies the cookie only when one was supplied.
					httpPost.addHeader("Cookie2", "$Version=1");
				}
				
				// setHeader replaces any earlier Content-Type value and names the charset
				// explicitly.
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=Shift_JIS");
				// Fixed client identification header sent with every post.
				httpPost.setHeader("X-2ch-UA", "En2ch/1.4.18");

				{

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("bbs", mstrBoardName));
					pairs.add(new BasicNameValuePair("key", mstrThreadNumber));
					// The time field is the current epoch second, sent unshifted.
					long timeCurrent = Calendar.getInstance().getTimeInMillis()/1000;
					pairs.add(new BasicNameValuePair("time",Long.toString(timeCurrent)));
					pairs.add(new BasicNameValuePair("FROM", mstrName));
					pairs.add(new BasicNameValuePair("mail", mstrMail));
					pairs.add(new BasicNameValuePair("MESSAGE", mstrBody));
					// The submit value is the Japanese label of the post button, encoded as
					// Shift_JIS with the other fields.
					pairs.add(new BasicNameValuePair("submit", "書き込む"));

					// The session ID is read from the shared Auth instance when the worker runs. A
					// hidden name or value passed to setCookieAndHiddenName is not added to this
					// form.
					pairs.add(new BasicNameValuePair("sid", Auth.getInstance().getSIDForPosting()));
					try
					{
						httpPost.setEntity(new UrlEncodedFormEntity(pairs,
								"Shift_JIS"));
					}
					catch (UnsupportedEncodingException e1)
					{
						mnResult = ERROR_MALFORMED_URL_EXCEPTION;
					}
				}
			}

			HttpResponse httpResponse = null;
			try
			{
				httpResponse = httpClient.execute(httpPost);
			}
			catch (ClientProtocolException e)
			{
				mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
			}
			catch (IOException e)
			{
				mnResult = ERROR_IO_EXCEPTION;
			}

			// Null when execute threw; only the recorded error code then reaches the listener.
			if (httpResponse != null)
			{
				Header header = httpResponse.getFirstHeader("Content-Length");
				if (header != null)
				{
					try
					{
						// A non-numeric header gives 0; an absent header keeps the previous value.
						mlContentLength = Integer.parseInt(header.getValue());
					}
					catch (NumberFormatException exception)
					{
						mlContentLength = 0;
					}
				}

				Header[] aheaders = httpResponse.getHeaders("Set-Cookie");
				{
					StringBuilder stringBuilderCookie = new StringBuilder();
					int i, nCount;
					nCount = aheaders.length;
					// Attributes after the first ';' are dropped, so "sid=x; path=/" and "c=y;
					// expires=..." become "sid=x;c=y".
					for (i = 0; i < nCount; i++)
					{
						if (i != 0)
						{
							stringBuilderCookie.append(";");
						}
						String str = aheaders[i].getValue();
						int nPosition = str.indexOf(';');
						if (nPosition > 0)
						{
							stringBuilderCookie.append(str.substring(0,
									nPosition));
						}
						else
						{
							stringBuilderCookie.append(str);
						}
					}
					mstrCookieResult = stringBuilderCookie.toString();
				}

				{
					StatusLine statusline = httpResponse.getStatusLine();
					mstrResult = statusline.toString();
					mnHttpStatusCode = statusline.getStatusCode();

					// Only status codes 200 to 299 read the body; all others set
					// ERROR_SERVER_ERROR, and msbResult stays as it was.
					if (mnHttpStatusCode / 100 == 2)
					{
						HttpEntity httpEntity =
								httpResponse
										.getEntity();

						{
							InputStream inputStream;
							try
							{
								inputStream = httpEntity.getContent();
								BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputStream, "Shift_JIS"), 65536);
								String str;

								msbResult = new StringBuilder();
								while ((str = bufferedreader.readLine()) != null)
								{
									{
										String strInputName = "input type=hidden name=\"";

										int nPosition;
										// Takes the text between name=" and the next quote as the
										// name, and the text between a following value=" and its
										// closing quote as the value; the last matching line wins.
										nPosition = str.indexOf(strInputName);
										if (nPosition >= 0)
										{
											nPosition += strInputName.length();
											int nPositionEnd;
											nPositionEnd = str.indexOf('\"',
													nPosition);
											if (nPositionEnd >= 0)
											{
												mstrHiddenName = str.substring(
														nPosition, nPositionEnd);
												nPosition = nPositionEnd + 1;

												nPosition = str.indexOf(
														"value=\"", nPosition);
												if (nPosition >= 0)
												{
													nPosition += "value=\"".length();
													nPositionEnd = str.indexOf(
															'\"', nPosition);
													if (nPositionEnd >= 0)
													{
														mstrHiddenValue = str
																.substring(
																		nPosition,
																		nPositionEnd);
													}
												}
											}
										}
									}
									msbResult.append(str);
								}
							}
							catch (IOException ioexception)
							{
								mnResult = ERROR_IO_EXCEPTION;
							}
							catch (IllegalStateException illegalstateexception)
							{
								// IllegalStateException from getContent is reported with the
								// client protocol code.
								mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
							}
						}
					}
					else
					{
						mnResult = ERROR_SERVER_ERROR;
					}
				}
			}

			// Shuts down this run's own client before the listener is notified.
			httpClient.getConnectionManager().shutdown();

			// Abortが呼ばれた場合は終了コードを呼び出さない
			if (mbAbort == false)
			{
				// 終了を通知
				if (mOnFinishListener != null)
				{
					mOnFinishListener.onFinish(mnResult);
				}
			}
		}
	}

	/**
	 * Needs a URI made of the 7-character scheme, server, board, one skipped segment, and a thread
	 * number ending in a dot. For example, host h with /b/x/123.dat yields server h, board b and
	 * thread 123. A missing slash or dot makes substring throw.
	 */
	public HttpPostThread2chAPI(String strURI, ProxySetting proxy, String strMail, String strName, String strBody)
	{
		mstrURI = strURI;
		if (proxy.isProxyEnabled())
		{
			mHttpHostProxy = new HttpHost(proxy.getProxyName(), proxy.getProxyPort());
		}
		else
		{
			mHttpHostProxy = null;
		}

		mstrMail = strMail;
		mstrName = strName;
		mstrBody = strBody;

		int nStart = 7;
		int nEnd;
		nEnd = mstrURI.indexOf('/', nStart);
		mstrServer = mstrURI.substring(nStart, nEnd);
		nStart = nEnd + 1;
		nEnd = mstrURI.indexOf('/', nStart);
		mstrBoardName = mstrURI.substring(nStart, nEnd);
		nStart = nEnd + 1;
		nEnd = mstrURI.indexOf('/', nStart);
		nStart = nEnd + 1;
		nEnd = mstrURI.indexOf('.', nStart);
		mstrThreadNumber = mstrURI.substring(nStart, nEnd);

		mstrURI = "http://" + mstrServer + "/test/bbs.cgi?guide=ON";

	}

	/**
	 * Sets the flag only; the post is still sent and its result recorded.
	 */
	public void abort()
	{
		mbAbort = true;
	}

	public int getResult()
	{
		return mnResult;
	}

	public String getResultString()
	{
		return mstrResult;
	}

	/**
	 * Call before start; only the cookie affects the request, and the hidden pair can be
	 * overwritten by the response.
	 */
	public void setCookieAndHiddenName(String strCookie, String strHiddenName, String strHiddenValue)
	{
		mstrCookieInput = strCookie;

		mstrHiddenName = strHiddenName;
		mstrHiddenValue = strHiddenValue;
	}

	public void setOnFinishListener(OnFinishListener onFinishListener)
	{
		mOnFinishListener = onFinishListener;
	}

	/**
	 * Creates and starts a fresh worker each time without storing it, so two calls post twice.
	 */
	public void start()
	{
		ThreadMain threadMain = new ThreadMain();
		threadMain.start();
	}
}
