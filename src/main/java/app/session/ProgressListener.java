/*
 * Receives byte progress against a total, then one final result code with a success flag.
 */
package app.session;

public interface ProgressListener {
	void onProgress(long total, long length);
	void onFinished(int type, boolean success);
}
