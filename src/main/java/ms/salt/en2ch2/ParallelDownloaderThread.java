/*
 * Walks the thread rows of the history database, from either the shortcuts or the history cursor,
 * on a low-priority thread and starts one download per usable row. Rows on .2ch.net, .5ch.net or
 * .bbspink.com hosts go through the 2ch API downloader, with at most three running at once; other
 * hosts use the plain downloader, with at most sixteen. When a pool is full, the loop polls every
 * 50 ms and reuses the first finished slot for the pending row. Completion callbacks update shared
 * counters and report to the single progress listener. After the rows, it waits up to about three
 * minutes for running downloads, then reports the end and closes the cursor.
 */
package ms.salt.en2ch2;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ms.salt.en2ch2.api.HttpDownloaderThread2chAPI;
import ms.salt.en2ch2.database.HistoryDatabase;
import ms.salt.en2ch2.maru.RoninSetting;

public class ParallelDownloaderThread extends Thread {
	private final HistoryDatabase mHistoryDatabase;
	private final Context mContext;
	private final ProxySetting mProxySetting;
	private final boolean mbFromShortcuts;
	private final RoninSetting mRoninSetting;

	/**
	 * When true, each row pass checks Wi-Fi and sets the cancel flag once Wi-Fi is down.
	 */
	private boolean mbCancelIfDisconnectedWiFi;
	/**
	 * Set only at the end of run, after the listener's final calls; an early return on a null
	 * database or cursor leaves it false.
	 */
	private boolean mbFinished;

	/**
	 * mnProgress1 runs from the count of settled rows and mnProgress2 from the rows visited, both
	 * scaled near 0 to 10000.
	 */
	private int mnProgress1;
	private int mnProgress2;
	/**
	 * Counts for downloaded, not updated and skipped rows, reset at the start of run and fed both
	 * by this loop and by the download callbacks.
	 */
	private int mnDownloaded;
	private int mnNoUpdate;
	private int mnSkipped;

	/**
	 * Volatile so that flags set from another thread are seen by the running loop.
	 */
	private volatile boolean mbAbort;
	private volatile boolean mbCanceled;
	private volatile OnUpdateProgressListener mOnProgressListener;
	
	/**
	 * Returns true only when an active network exists and the Wi-Fi network is CONNECTED; a
	 * missing ConnectivityManager or no active network counts as disconnected.
	 */
	private boolean checkWiFiConnection() {
		final ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == cm) {
			return false;
		}
		final NetworkInfo info = cm.getActiveNetworkInfo();
		if (null == info) {
			return false;
		}
			
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	public ParallelDownloaderThread(final Context context,
	        				final HistoryDatabase db,
	        				final boolean bFromShortcuts,
	        				final ProxySetting p,
	        				final RoninSetting r) {
		mContext = context;
		mHistoryDatabase = db;
		mProxySetting = p;
		mbFromShortcuts = bFromShortcuts;
		mRoninSetting = r;
	}
	
	/**
	 * The loop sees this after the current row or wait step, aborts every downloader, and
	 * suppresses all later listener calls, including onFinish.
	 */
	public void abort() {
		mbAbort = true;
	}
	
	/**
	 * Checked only inside the row loop, so it has no effect during the final wait.
	 */
	public void cancelIfDiscnnectedWiFi(final boolean bWiFi) {
		mbCancelIfDisconnectedWiFi = bWiFi;
	}

	public boolean isFinished() {
		return mbFinished;
	}
	
	@Override
	public void run () {
		if (null == mHistoryDatabase) {
			return;
		}
		final Cursor c = mbFromShortcuts ? mHistoryDatabase.getCursorThreadsFromShortcuts() :
			mHistoryDatabase.getCursorThreadHistory(false, true);
		if (null == c) { return; }
		// Lowers only this coordinator thread's priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// Both arrays are sized 16, but the API pool only uses slots 0 to 2.
		HttpDownloaderThread td[] = new HttpDownloaderThread[16];
		HttpDownloaderThread.OnUpdateProgressListener op[];
		op = new HttpDownloaderThread.OnUpdateProgressListener[16];
		HttpDownloaderThread2chAPI td2[] = new HttpDownloaderThread2chAPI[16];
		HttpDownloaderThread2chAPI.OnUpdateProgressListener op2[];
		op2 = new HttpDownloaderThread2chAPI.OnUpdateProgressListener[16];
		mnDownloaded = 0;
		mnNoUpdate = 0;
		mnSkipped = 0;
		final int nCount = c.getCount();
		if (nCount > 0) {
			if (null != mOnProgressListener && !mbAbort) { mOnProgressListener.onBegin(); }
			c.moveToFirst();
			int i = 0;
			int nTh2 = 0;
			int nTh3 = 0;
			while (i < nCount) {
				// Example: with nCount 4, the first row gives 2500 and the last gives 10000.
				mnProgress2 = (i + 1) * 10000 / nCount;
				// update progress
				if (null != mOnProgressListener && !mbAbort) {
					mOnProgressListener.onUpdateProgress2(mnDownloaded, mnNoUpdate, mnSkipped, nCount, mnProgress2);
				}
				// skip rows flagged in column 8 or with 1000 or more in column 6
				if (c.getInt(8) > 0 || c.getInt(6) >= 1000) {
					c.moveToNext();
					i++;
					mnSkipped++;
					continue;
				}
				final String strName = c.getString(2);
				String strHost = c.getString(1);
				if (null == strHost || strHost.length() == 0) {
					c.moveToNext();
					i++;
					mnSkipped++;
					continue;
				}
				final String strFile = c.getString(4);
				if (strHost.contains(".2ch.net") || strHost.contains(".5ch.net") || strHost.contains(".bbspink.com")) {
					// nTh2 never decreases, so once three slots are started, every later row goes
					// through the reuse branch.
					if (nTh2 < 3) {
						td2[nTh2] = new HttpDownloaderThread2chAPI(mContext, CommonUtil.make2chURLDat(strHost, strName), strFile,
															mProxySetting, true, 20000, mRoninSetting);
						op2[nTh2] = new HttpDownloaderThread2chAPI.OnUpdateProgressListener() {
							public void onUpdateProgress(long nTotal, long nCur) {
							}
							public void onFinish(final int result, final boolean resetDer) {
								// Any result of zero or more other than 1 counts as downloaded,
								// and every other result, including 1 and -6, counts as not
								// updated.
								if (result >= 0 && result != 1)
									mnDownloaded++;
								else if (1 == result)
									mnNoUpdate++;
								else if (-6 == result)
									mnNoUpdate++;
								else {
									mnNoUpdate++;
								}
								// Example: nCount 4, one download done and nothing skipped gives
								// (1+0+0+1)*9999/4 = 4999.
								mnProgress1 = (mnDownloaded + mnNoUpdate + mnSkipped + 1) * 9999 / nCount;
								if (null != mOnProgressListener && !mbAbort) {
									mOnProgressListener.onUpdateProgress1(mnProgress1);
								}
							}
						};
						td2[nTh2].setOnProgressListener(op2[nTh2]);
						td2[nTh2].download(false, 1);
						nTh2++;
						c.moveToNext();
						i++;
					} else {
						// wait until finish individually
						try {
							Thread.sleep(50);
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
						// Only the first finished slot is replaced, and the break starts at most
						// one row per pass.
						for (int x = 0; x < 3; x++) {
							if (null != td2[x] && td2[x].isFinished()) {
								// removeListeners
								td2[x].setOnProgressListener(null);
								op2[x] = null;
								td2[x] = null;
								// replace new downloader thread
								td2[x] = new HttpDownloaderThread2chAPI(mContext, CommonUtil.make2chURLDat(strHost, strName), strFile,
																mProxySetting, true, 20000, mRoninSetting);
								op2[x] = new HttpDownloaderThread2chAPI.OnUpdateProgressListener() {
									public void onUpdateProgress(long nTotal, long nCur) {
									}
									public void onFinish(final int result, final boolean resetDer) {
										if (result >= 0 && result != 1)
											mnDownloaded++;
										else if (1 == result)
											mnNoUpdate++;
										else if (-6 == result)
											mnNoUpdate++;
										else {
											mnNoUpdate++;
										}
										mnProgress1 = (mnDownloaded + mnNoUpdate + mnSkipped + 1) * 9999 / nCount;
										if (null != mOnProgressListener && !mbAbort) {
											mOnProgressListener.onUpdateProgress1(mnProgress1);
										}
									}
								};
								td2[x].setOnProgressListener(op2[x]);
								td2[x].download(false, 1);
								c.moveToNext();
								i++;
								break;
							}
						}
					}
				} else {
					// Same fill-then-reuse scheme as the API pool, with sixteen slots.
					if (nTh3 < 16) {
						td[nTh3] = new HttpDownloaderThread(mContext, CommonUtil.make2chURLDat(strHost, strName), strFile,
															mProxySetting, true, 20000);
						op[nTh3] = new HttpDownloaderThread.OnUpdateProgressListener() {
							public void onUpdateProgress(long nTotal, long nCur) {}
							public void onFinish(final int result) {
								if (result >= 0 && result != 1)
									mnDownloaded++;
								else if (1 == result)
									mnNoUpdate++;
								else if (-6 == result)
									mnNoUpdate++;
								else {
									mnNoUpdate++;
								}
								mnProgress1 = (mnDownloaded + mnNoUpdate + mnSkipped + 1) * 9999 / nCount;
								if (null != mOnProgressListener && !mbAbort) {
									mOnProgressListener.onUpdateProgress1(mnProgress1);
								}
							}
						};
						td[nTh3].setOnProgressListener(op[nTh3]);
						td[nTh3].download(false, 1);
						nTh3++;
						c.moveToNext();
						i++;
					} else {
						// wait until finish individually
						try {
							Thread.sleep(50);
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
						for (int x = 0; x < 16; x++) {
							if (null != td[x] && td[x].isFinished()) {
								// removeListeners
								td[x].setOnProgressListener(null);
								op[x] = null;
								td[x] = null;
								// replace new downloader thread
								td[x] = new HttpDownloaderThread(mContext, CommonUtil.make2chURLDat(strHost, strName), strFile,
																mProxySetting, true, 20000);
								op[x] = new HttpDownloaderThread.OnUpdateProgressListener() {
									public void onUpdateProgress(long nTotal, long nCur) {
									}
									public void onFinish(final int result) {
										if (result >= 0 && result != 1)
											mnDownloaded++;
										else if (1 == result)
											mnNoUpdate++;
										else if (-6 == result)
											mnNoUpdate++;
										else {
											mnNoUpdate++;
										}
										mnProgress1 = (mnDownloaded + mnNoUpdate + mnSkipped + 1) * 9999 / nCount;
										if (null != mOnProgressListener && !mbAbort) {
											mOnProgressListener.onUpdateProgress1(mnProgress1);
										}
									}
								};
								td[x].setOnProgressListener(op[x]);
								td[x].download(false, 1);
								c.moveToNext();
								i++;
								break;
							}
						}
					}
				}
				// check network 
				if (mbCancelIfDisconnectedWiFi) {
					// Sets the cancel flag only; the abort below then stops the downloaders.
					if (!checkWiFiConnection()) {
						mbCanceled = true;
					}
				}
				// cancel by user / error
				if (mbAbort || mbCanceled) {
					for (int x = 0; x < 16; x++) {
						if (null != td[x]) {
							td[x].abort();
						}
					}
					for (int x = 0; x < 3; x++) {
						if (null != td2[x]) {
							td2[x].abort();
						}
					}
					break;
				}
				
			}
			// wait for another thread finished
			int nWait = 360;
			boolean bFinished2 = false;
			boolean bFinished3 = false;
			while (--nWait > 0) {
				// check
				for (int x = 0; x < 3; x++) {
					// A null slot counts as finished, so the flag ends true only when no started
					// downloader is still running.
					if (null != td2[x] && !td2[x].isFinished()) {
						bFinished2 = false;
						break;
					} else {
						bFinished2 = true;
					}
				}
				for (int x = 0; x < 16; x++) {
					if (null != td[x] && !td[x].isFinished()) {
						Log.d("Salt", "PDT: not finished " + Integer.toString(x));
						bFinished3 = false;
						break;
					} else {
						bFinished3 = true;
					}
				}
				if (bFinished2 && bFinished3) {
					break;
				} else {
					try {
						Thread.sleep(500);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
					// update progress
					if (null != mOnProgressListener && !mbAbort) {
						// Re-sends the last counters so the UI refreshes while downloads finish.
						mOnProgressListener.onUpdateProgress2(mnDownloaded, mnNoUpdate, mnSkipped, nCount, mnProgress2);
					}
					// cancel
					if (mbAbort || mbCanceled) {
						for (int x = 0; x < 16; x++) {
							if (null != td[x]) {
								td[x].abort();
							}
						}
						for (int x = 0; x < 3; x++) {
							if (null != td2[x]) {
								td2[x].abort();
							}
						}
						break;
					}
				}
			}
			// finish
			if (null != mOnProgressListener && !mbAbort) {
				mOnProgressListener.onPreFinish(mnDownloaded, mnNoUpdate, mnSkipped, nCount);
			}
			if (!mbAbort) {
				try {
					Thread.sleep(4000);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (null != mOnProgressListener && !mbAbort) { mOnProgressListener.onFinish(); }
		}
		// Reached even when the cursor has no rows, in which case no listener method is called.
		mbFinished = true;
		c.close();
		mHistoryDatabase.closeGetThreadsFromShortcut();
	}
	
	public void setOnProgressListener(final OnUpdateProgressListener o) {
		mOnProgressListener = o;
	}

	/**
	 * Calls arrive as onBegin, repeated onUpdateProgress2 from the loop with onUpdateProgress1
	 * from download callbacks, then onPreFinish and onFinish; none arrive once aborted.
	 */
	public interface OnUpdateProgressListener {
		void onBegin();
		void onUpdateProgress1(int nProgress);
		void onUpdateProgress2(int nDownloaded, int nNoUpdate, int nSkipped, int nTotal, int nProgress);
		void onPreFinish(int nDownloaded, int nNoUpdate, int nSkipped, int nTotal);
		void onFinish();
	}
};
