/*
 * Posts a reply to a bulletin-board thread as a signed HTTPS form submission on a background
 * thread, then reports the outcome through a callback. The constructor does the setup: it takes
 * the server, board and thread number from the given URI, builds the HMAC-SHA256 post signature,
 * and fixes the nonce. ThreadMain.run later sends these values as headers, with the form fields.
 * It then reads the status, cookies, mona key, error header and Shift_JIS body into the instance
 * fields. Callers construct, optionally set cookie, hidden-field values and a listener, then call
 * start.
 */
package ms.salt.en2ch2.post;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ms.salt.en2ch2.CommonUtil;
import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.api.Auth;
import ms.salt.en2ch2.util.Key;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpPostThread2chAPI2 {
	private static final String TAG = "Salt HPT2A2";

	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_NO_ERROR_NO_DATA = 1;
	public static final int ERROR_MALFORMED_URL_EXCEPTION = -1;
	public static final int ERROR_CLIENT_PROTOCOL_EXCEPTION = -2;
	public static final int ERROR_IO_EXCEPTION = -3;
	public static final int ERROR_ILLEGAL_STATE_EXCEPTION = -4;
	public static final int ERROR_SERVER_ERROR = -5;
	public static final int ERROR_SERVER_ERROR_302 = -6;
	public static final int ERROR_SERVER_ERROR_404 = -7;

	/**
	 * Stands in for the mona key whenever the caller supplies none, both in the signed text and in
	 * the X-MonaKey header, so the two always agree.
	 */
	private static final String REQUEST_MONAKEY = "00000000-0000-0000-0000-000000000000";

	public interface OnFinishListener {
		/**
		 * Runs on the worker thread; sbResult is null unless a 2xx body was read, and strXChxError
		 * is null when no response arrived.
		 */
		void onFinish(int nResult, StringBuilder sbResult, String strXChxError, String strXMonaKey);
	}

	private String mstrMail;
	private String mstrName;
	private String mstrBody;
	private String mstrXMonakey;
	private boolean mbUseRonin;

	private String mstrServer;
	private String mstrBoardName;
	private String mstrThreadNumber;

	private ByteArrayOutputStream mbaosPostSigBase;
	private byte[] mbaPostSig;
	private String mstrPostNonce;

	private String mstrCookieInput = null;
	/**
	 * Filled by run with each Set-Cookie header cut at its first ';' and the parts joined by ';'.
	 */
	public String mstrCookieResult = null;

	public String mstrHiddenName = null;
	public String mstrHiddenValue = null;

	private int mnResult = ERROR_NO_ERROR;
	private String mstrResult;
	private String mstrXChxError;
	public long mlContentLength;
	public int mnHttpStatusCode;
	private StringBuilder msbResult;

	/**
	 * Volatile because abort is called from another thread while run reads it at the end to decide
	 * whether to call the listener.
	 */
	public volatile boolean mbAbort = false;
	public OnFinishListener mOnFinishListener;

	public String mstrURI;

	/**
	 * Static, so it is shared by every instance: each construction replaces the proxy used by any
	 * run that starts afterwards.
	 */
	private static HttpHost mHttpHostProxy;

	public HttpPostThread2chAPI2(String strURI, ProxySetting proxySetting, String strMail, String strName, String strBody, String strXMonaKey, boolean bUseMonaronin) {
		mstrURI = strURI;
		mstrXMonakey = strXMonaKey;
		mbUseRonin = bUseMonaronin;

		if(proxySetting.isProxyEnabled()) {
			mHttpHostProxy = new HttpHost(proxySetting.getProxyName(), proxySetting.getProxyPort());
		}
		else {
			mHttpHostProxy = null;
		}

		mstrMail = strMail;
		mstrName = strName;
		mstrBody = strBody;

		int nStart = mstrURI.indexOf('/', 7); // 7 means to skip "http://"
		mstrServer = mstrURI.substring(7, nStart);

		int nEnd = mstrURI.indexOf('/', nStart + 1);
		mstrBoardName = mstrURI.substring(nStart + 1, nEnd);

		// skip the path segment after the board name
		nStart = mstrURI.indexOf('/', nEnd + 1) + 1;
		nEnd = mstrURI.indexOf('.', nStart);
		mstrThreadNumber = mstrURI.substring(nStart, nEnd);

		// All later requests go to the board script on the same server over HTTPS, whatever path
		// the caller passed.
		mstrURI = "https://" + mstrServer + "/test/bbs.cgi";

		mbaosPostSigBase = new ByteArrayOutputStream();
		try {
			mbaosPostSigBase.write(mstrBoardName.getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			mbaosPostSigBase.write(mstrThreadNumber.getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			// Taken once here in epoch seconds; run reuses it through the nonce, so the signature,
			// nonce header and form time carry the same second.
			long lTime = System.currentTimeMillis() / 1000;
			mbaosPostSigBase.write(Long.toString(lTime).getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			mbaosPostSigBase.write(mstrName.getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			mbaosPostSigBase.write(mstrMail.getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			mbaosPostSigBase.write(mstrBody.getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			// The signed text is eleven fields joined by "<>": board, thread, time, name, mail,
			// body, empty, user agent, mona key, empty, nonce; any change to order or content
			// changes the signature.
			mbaosPostSigBase.write("".getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			mbaosPostSigBase.write(CommonUtil.getUserAgent().getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			if(strXMonaKey == null || strXMonaKey.length() == 0) {
				mbaosPostSigBase.write(REQUEST_MONAKEY.getBytes(StandardCharsets.UTF_8));
			}
			else {
				mbaosPostSigBase.write(strXMonaKey.getBytes(StandardCharsets.UTF_8));
			}
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			mbaosPostSigBase.write("".getBytes(StandardCharsets.UTF_8));
			mbaosPostSigBase.write("<>".getBytes(StandardCharsets.UTF_8));

			// For example, lTime 1000 gives the nonce "1000.000", which is both signed and sent in
			// X-PostNonce.
			mstrPostNonce = lTime + ".000";
			mbaosPostSigBase.write(mstrPostNonce.getBytes(StandardCharsets.UTF_8));

			// The private key signs the text; only the matching public key is sent, as X-APIKey in
			// run.
			String key = Key.getInstance().getPrivateKey();

			try {
				SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(secretKeySpec);
				mac.update(mbaosPostSigBase.toByteArray());
				mbaPostSig = mac.doFinal();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats each byte as two uppercase hex digits; a byte of -1 becomes "FF", so a 32-byte
	 * HMAC-SHA256 result gives 64 characters.
	 */
	private String byteArrayToString(byte[] ba)  {
		StringBuilder sb = new StringBuilder();

		for(byte b : ba) {
			sb.append(String.format("%02X", b));
		}

		return sb.toString();
	}

	public void abort() {
		mbAbort = true;
	}

	public int getResult() {
		return mnResult;
	}
	public String getResultString() {
		return mstrResult;
	}

	/**
	 * The hidden name and value set here can be replaced by run if the response body contains a
	 * hidden input.
	 */
	public void setCookieAndHiddenName(String strCookie, String strHiddenName, String strHiddenValue) {
		mstrCookieInput = strCookie;
		mstrHiddenName = strHiddenName;
		mstrHiddenValue = strHiddenValue;
	}

	public void setOnFinishListener(OnFinishListener onFinishListener){
		mOnFinishListener = onFinishListener;
	}

	/**
	 * Returns immediately; results arrive through the listener or the public fields after the
	 * worker finishes.
	 */
	public void start() {
		ThreadMain threadMain = new ThreadMain();
		threadMain.start();
	}

	public class ThreadMain extends Thread {

		private ThreadMain() {}

		@Override
		public void run () {
			HttpParams httpParameters = new BasicHttpParams();

			// 20000 ms applies to both connecting and waiting for data.
			int timeout = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			if(mHttpHostProxy != null) {
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mHttpHostProxy);
			}
			HttpPost httpPost = new HttpPost(mstrURI);

			httpPost.addHeader(HTTP.USER_AGENT, CommonUtil.getUserAgent());

			httpPost.addHeader("Referer", "https://" + mstrServer + "/test/read.cgi/" + mstrBoardName + "/" + mstrThreadNumber + "/");
			httpPost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");

			httpPost.setHeader("X-PostSig", byteArrayToString(mbaPostSig));
			httpPost.setHeader("X-APIKey", Key.getInstance().getPublicKey());
			httpPost.setHeader("X-PostNonce", mstrPostNonce);

			if(mstrXMonakey == null || mstrXMonakey.length() == 0) {
				httpPost.setHeader("X-MonaKey", REQUEST_MONAKEY);
			}
			else {
				httpPost.setHeader("X-MonaKey", mstrXMonakey);
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("bbs", mstrBoardName));
			nameValuePairs.add(new BasicNameValuePair("key", mstrThreadNumber));
			if(mbUseRonin) {
				String strRoninCookie = Auth.getInstance().getSIDForPosting();
				// The Ronin session header is added only when a non-empty SID is available;
				// otherwise the post goes out without it.
				if (strRoninCookie != null && strRoninCookie.length() != 0) {
					httpPost.setHeader("X-Ronin-Sid", strRoninCookie);
				}
			}

			// The form's "time" is the signed timestamp taken in the constructor, carried in the
			// nonce.
			long lTimeEpoch = Long.parseLong(mstrPostNonce.substring(0, mstrPostNonce.indexOf('.')));

			nameValuePairs.add(new BasicNameValuePair("time", Long.toString(lTimeEpoch)));
			nameValuePairs.add(new BasicNameValuePair("FROM", mstrName));
			nameValuePairs.add(new BasicNameValuePair("mail", mstrMail));
			nameValuePairs.add(new BasicNameValuePair("MESSAGE", mstrBody));
			nameValuePairs.add(new BasicNameValuePair("submit", "\u66f8\u304d\u8fbc\u3080"));
			// "書き込む"

			try
			{
				UrlEncodedFormEntity strEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				httpPost.setEntity(strEntity);
			}
			catch(UnsupportedEncodingException e)
			{
				mnResult = ERROR_MALFORMED_URL_EXCEPTION;
			}

			// When execute throws, httpResponse stays null, so the result code set above is what
			// the listener receives.
			HttpResponse httpResponse = null;
			try
			{
				httpResponse = httpClient.execute(httpPost);
			}
			catch(ClientProtocolException e)
			{
				mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
			}
			catch(IOException e)
			{
				mnResult = ERROR_IO_EXCEPTION;
			}

			Header[] headerCookies;

			if (httpResponse != null) {
				Header headerLength = httpResponse.getFirstHeader("Content-Length");
				if (headerLength != null) {
					try {
						// A non-numeric length becomes 0; when the header is absent the previous
						// value is kept.
						mlContentLength = Integer.parseInt(headerLength.getValue());
					} catch (NumberFormatException e) {
						mlContentLength = 0;
					}
				}
				headerCookies = httpResponse.getHeaders("Set-Cookie");
				StringBuilder sbCookie = new StringBuilder();

				// For headers "a=1; Path=/" and "b=2" this builds "a=1;b=2".
				for (int i = 0, size = headerCookies.length; i < size; i++) {
					if (i != 0) {
						sbCookie.append(";");
					}
					String strHeader = headerCookies[i].getValue();
					int nEnd = strHeader.indexOf(';');
					if (nEnd > 0) {
						sbCookie.append(strHeader.substring(0, nEnd));
					} else {
						sbCookie.append(strHeader);
					}
				}

				mstrCookieResult = sbCookie.toString();

				StatusLine statusLine = httpResponse.getStatusLine();
				mstrResult = statusLine.toString();
				mnHttpStatusCode = statusLine.getStatusCode();

				Header[] headerXMonaKey = httpResponse.getHeaders("X-MonaKey");
				if (headerXMonaKey.length >= 1) {
					// The server's new mona key replaces the stored one so the listener can pass
					// it to the next post.
					mstrXMonakey = headerXMonaKey[0].getValue();
				}

				Header[] headerXChxError = httpResponse.getHeaders("X-Chx-Error");
				if (headerXChxError.length == 0) {
					mstrXChxError = "";
				} else {
					mstrXChxError = headerXChxError[0].getValue();
					// Only the first space-separated token is kept, so "ABC def" becomes "ABC"; an
					// absent header gives "" rather than null.
					int nSpace = mstrXChxError.indexOf(" ");
					if (nSpace >= 0) {
						mstrXChxError = mstrXChxError.substring(0, nSpace);
					}
				}

				// Any status outside 200–299, such as 302 (302 / 100 = 3), is reported as
				// ERROR_SERVER_ERROR and the body is not read.
				if (mnHttpStatusCode / 100 != 2) {
					mnResult = ERROR_SERVER_ERROR;
				} else {
					HttpEntity httpEntity = httpResponse.getEntity();
					try {
						InputStream inputStream = httpEntity.getContent();

						// The body is decoded as Shift_JIS and lines are appended without
						// separators.
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "Shift_JIS"), 65536);
						String line;

						msbResult = new StringBuilder();

						while ((line = bufferedReader.readLine()) != null) {
							int nHiddenIndex = line.indexOf("input type=hidden name=\""); // XXX: Not HTML parser
							if (nHiddenIndex >= 0) {
								// 24 is the length of the searched text `input type=hidden
								// name="`, so the index now points at the first character of the
								// name.
								nHiddenIndex += 24;
								int nHiddenEnd = line.indexOf('"', nHiddenIndex);
								if (nHiddenEnd >= 0) {
									// Each matching line overwrites the pair, so the last hidden
									// input in the body wins; the value is updated only when a
									// `value="` attribute follows.
									mstrHiddenName = line.substring(nHiddenIndex, nHiddenEnd);

									nHiddenIndex = line.indexOf("value=\"", nHiddenEnd + 1);

									if (nHiddenIndex >= 0) {
										// 7 is the length of `value="`.
										nHiddenIndex += 7;
										nHiddenEnd = line.indexOf('"', nHiddenIndex);
										if (nHiddenEnd >= 0) {
											mstrHiddenValue = line.substring(nHiddenIndex, nHiddenEnd);
										}
									}
								}
							}
							msbResult.append(line);
						}
					} catch (IOException e) {
						mnResult = ERROR_IO_EXCEPTION;
					} catch (IllegalStateException e) {
						mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
					}
				}
			}
			// The connection manager is shut down before the callback, so the client cannot be
			// reused there.
			httpClient.getConnectionManager().shutdown();
			if (!mbAbort && mOnFinishListener != null) {
				mOnFinishListener.onFinish(mnResult, msbResult, mstrXChxError, mstrXMonakey);
			}
		}
	}
}
