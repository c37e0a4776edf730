/*
 * Receives a download's error code and its final result code.
 */
package app.download;

public interface DownloadListener {

	void onError(int error);
	void onFinished(int result);
}
