/*
 * Performs the GET for one DownloadTask on its own thread and writes the response headers, the
 * status and a result code back into that task. A 2xx body goes to readBody, and any other status
 * goes to onError. In every case the client is shut down and onFinished is called last with
 * download.result, which this thread overwrites only on failures and on status 416.
 */
package app.download;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class DownloadThread extends Thread {

	public final DownloadTask download;

	public DownloadThread(DownloadTask download) {
		this.download = download;
	}

	@Override
	public final void run() {

		// A timeout of 0 means unset and becomes 20 seconds, applied to both connecting and
		// reading.
		if(download.timeout == 0) {
			download.timeout = 20000;
		}
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, download.timeout);
		HttpConnectionParams.setSoTimeout(params, download.timeout);
		HttpClient client = new DefaultHttpClient(params);
		if(DownloadTask.proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, DownloadTask.proxy);
		}

		HttpGet get = null;
		// A malformed URL leaves get null, so no request is sent, and onFinished gets -2.
		try {
			get = new HttpGet(download.url);
		} catch(IllegalArgumentException e) {
			download.result = -2;
		}
		HttpResponse response = null;
		if(get != null) {
			get.addHeader("User-Agent", BbsUtils.getUserAgent());
			get.addHeader("Accept-Encoding", "identity");
			// For a resume offset of 1500 the header is "Bytes=1500-", which asks for everything
			// from byte 1500 on.
			if(download.resumeOffset > 0) {
				String range = "Bytes=";
				range += Integer.toString(download.resumeOffset) + "-";
				get.addHeader("Range", range);
			}
			// Any failure of execute leaves response null, so the status handling below is skipped
			// and only onFinished runs.
			try {
				response = client.execute(get);
			} catch(ClientProtocolException e) {
				download.result = -2;
			} catch(IOException e) {
				download.result = -3;
			} catch(NullPointerException e) {
				download.result = -8;
			}
		}
		if(response != null) {
			Header header = response.getFirstHeader("Content-Length");
			if(header != null) {
				// A header that does not parse sets the length to 0; a missing header leaves the
				// earlier value untouched.
				try {
					download.contentLength = Integer.parseInt(header.getValue());
				} catch(NumberFormatException e1) {
					download.contentLength = 0;
				}
			}
			StatusLine status = response.getStatusLine();
			status.toString();
			download.statusCode = status.getStatusCode();
			Header lastModified = response.getFirstHeader("Last-Modified");
			if(lastModified != null) {
				download.hasLastModified = true;
			} else {
				download.hasLastModified = false;
			}

			// 416 must be tested before the generic non-2xx branch, which would otherwise give it
			// -5, since 416 / 100 is 4.
			if(download.statusCode == 416)
			{
				download.result = 1;
				download.onError(download.statusCode);
			}
			else if(download.statusCode == 302)
			{
				download.result = -6;
				download.onError(download.statusCode);
			}
			else if(download.statusCode == 404)
			{
				download.result = -7;
				download.onError(download.statusCode);
			}
			else if((download.statusCode / 100) != 2)
			{
				download.result = -5;
				download.onError(download.statusCode);
			}
			else
			{
				// Any 2xx reaches this point; for example, 206 for a ranged reply passes because
				// 206 / 100 is 2.
				HttpEntity entity = response.getEntity();
				try {
					InputStream in = entity.getContent();
					download.readBody(in);
				} catch (IllegalStateException e) {
					download.result = -2;
				} catch (IOException e) {
					download.result = -3;
				}
			}
		}
		// The connection is shut down only after readBody returns, so readBody must be finished
		// with the stream by then.
		client.getConnectionManager().shutdown();
		download.onFinished(download.result);
	}
}
