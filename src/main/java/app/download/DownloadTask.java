/*
 * Holds one HTTP download's request settings and outcome, and runs it on a new DownloadThread.
 * Subclasses supply readBody for a successful response, plus the onError and onFinished callbacks.
 */
package app.download;

import java.io.InputStream;

import org.apache.http.HttpHost;

public abstract class DownloadTask {

	/**
	 * Static, so every task's thread uses the proxy set by the most recently constructed task.
	 */
	public static HttpHost proxy = null;

	public final String url;
	public int resumeOffset;
	public int timeout = 0;

	public long contentLength;
	public boolean hasLastModified;
	public int statusCode;

	public DownloadListener listener;
	public int result = 0;
	public volatile boolean stopped = false;
	public DownloadThread thread;

	public abstract void readBody(InputStream in);
	public abstract void onError(int error);
	public abstract void onFinished(int result);

	public DownloadTask(String url, androidx.appcompat.widget.ProxyConfig config) {

		// Rewrites one host name in the URL to another before anything uses it.
		this.url = url.replace("5ch.net", "5ch.io");

		if(config.enabled) {
			this.proxy = new HttpHost(config.host, config.port);
		} else {
			this.proxy = null;
		}
	}

	public void startDownload(int priority) {
		this.thread = new DownloadThread(this);
		thread.setPriority(priority);
		thread.start();
	}
}
