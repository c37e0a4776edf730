/*
 * Downloads one thread's dat data from an authenticated HTTP API into a local file on a worker
 * thread, resuming from the file's current length with a Range header. download() prepares the
 * directory, waits for the per-path lock, opens the file for append or truncation, and starts
 * ThreadMain. ThreadMain gets a session ID from Auth, signs a path string with HMAC-SHA256, POSTs
 * the signed form, and routes the response by status code to doInBackgroundError,
 * doInBackgroundChunked or doInBackground. The last of these writes only complete lines. onFinish
 * then closes the file, optionally updates HistoryDatabase and reports the result to the update
 * listener. The output stream, the path lock, mlCurrent and the two result fields are the state
 * these steps share.
 */
package ms.salt.en2ch2.api;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ms.salt.en2ch2.CommonUtil;
import ms.salt.en2ch2.DroppedCheckerThread;
import ms.salt.en2ch2.Lock;
import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.database.HistoryDatabase;
import ms.salt.en2ch2.maru.RoninSetting;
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

/**
 * 
 * HTTP 通信の Thread Class.
 */
public class HttpDownloaderThread2chAPI {

	public interface OnProgressListener {
		public void onUpdateProgress(int depth);
		public void onFinish(int error);
	};

	/**
	 * Receives the byte count written so far against Content-Length once per chunk, then the final
	 * code and whether a review prompt is allowed, which is false when the User-Status header
	 * parses to 2 or more.
	 */
	public interface OnUpdateProgressListener {
		public void onUpdateProgress(long currentSize, long maxSize);
		public void onFinish(int error, boolean reviewPopup);
	};

	/**
	 * Negative values are failures; ERROR_NO_ERROR_NO_DATA (1) means the request succeeded but
	 * there was nothing new, and updateDatabase treats it apart from the other non-negative
	 * results.
	 */
	public static final int ERROR_NO_ERROR_NO_DATA = 1;
	public static final int ERROR_ABORN = -9;
	public static final int ERROR_NULL_POINTER_EXCEPTION = -8;
	public static final int ERROR_SERVER_ERROR_404 = -7;
	public static final int ERROR_SERVER_ERROR_302 = -6;
	public static final int ERROR_SERVER_ERROR = -5;
	public static final int ERROR_ILLEGAL_STATE_EXCEPTION = -4;
	public static final int ERROR_CLIENT_PROTOCOL_EXCEPTION = -2;
	public static final int ERROR_MALFORMED_URL_EXCEPTION = -1;

	/**
	 * These file-level codes are mostly returned by download() or stored in mnResult2;
	 * updateDatabase matches ERROR_ERROR_AS_DAT_FILE by its literal value -106.
	 */
	public static final Integer ERROR_NO_ERROR = 0;
	public static final Integer ERROR_SETTING = -101;
	public static final Integer ERROR_MKDIRS = -102;
	public static final Integer ERROR_OPEN_FILE = -103;
	public static final Integer ERROR_IO_EXCEPTION = -104;
	public static final Integer ERROR_FILE_IS_LOCKED = -105;
	public static final Integer ERROR_ERROR_AS_DAT_FILE = -106;

	private boolean mbFinished;
	/**
	 * Set by ThreadMain from the request outcome and status code; it is the value passed to
	 * onFinish and read by updateDatabase.
	 */
	private int mnResult;
	/**
	 * Volatile because abort() runs on another thread; it is polled between chunks in
	 * doInBackground and during the authentication wait.
	 */
	public volatile boolean mbAbort=false;
	public boolean mbGZIP;
	private String mstrFullPathName = null;
	/**
	 * Bytes of the dat file accounted for so far; it starts at the resume offset, so progress
	 * includes data already on disk.
	 */
	private long mlCurrent = 0;
	public long mlContentLength;
	/**
	 * Holds file-write failures; when negative, onFinish reports it instead of mnResult.
	 */
	private int mnResult2 = ERROR_NO_ERROR;
	private FileOutputStream mFileOutputStream;
	public String mstrURI;
	public String mstrURI2chAPI;
	private String mstrResult;
	public int mnHttpStatusCode;
	private boolean mbHasLastModified;
	private String mstrUserStatus;
	public OnProgressListener mOnProgressListener;
	public OnUpdateProgressListener mOnUpdateProgressListener;
	private String mstrReferer;
	public int mnTimeOut;
	private ProxySetting mProxySettings;
	private boolean mbUpdateDatabase;
	/**
	 * Resume offset sent in the Range header; download() sets it one byte short of the file
	 * length.
	 */
	public int mnStartOffset;
	private boolean mbCheckAborn;
	private boolean mbAborn;
	public ThreadMain mThreadMain;
	private Context mContext;
	private RoninSetting mRoninSetting;
	private String mSID;
	private volatile boolean mbFinishAuth;
	private static final String TAG = "Salt HDThread2chAPI";

	/**
	 * Static, so every constructor call overwrites it and the most recently built instance's proxy
	 * applies to all later requests.
	 */
	private static HttpHost mHttpHostProxy;


	public HttpDownloaderThread2chAPI(
			Context context
			, String strURI
			, String fullPathName
			, ProxySetting proxySettings
			, boolean bDatAutoDownlaod
			, int nTimeOut
			, RoninSetting roninSetting
			) {

		super();
		mstrURI = strURI;
		if (proxySettings.isProxyEnabled()) {
			mHttpHostProxy = new HttpHost(proxySettings.getProxyName(), proxySettings.getProxyPort());
		} else {
			mHttpHostProxy = null;
		}
		mContext = context;
		mstrFullPathName = fullPathName;
		mProxySettings = proxySettings;
		mbUpdateDatabase = bDatAutoDownlaod;
		mnTimeOut = nTimeOut;
		mRoninSetting = roninSetting;

		String SubjectFromURI = strURI.substring("http://".length());
		String SubjectFromFullPath = fullPathName.substring(fullPathName.indexOf("/logs/") + "/logs/".length());
		SubjectFromURI.equals(SubjectFromFullPath);
	}


	/**
	 * Encodes each byte as two lowercase hex digits, so a 32-byte HMAC becomes 64 characters; for
	 * example, the byte -1 formats as "ff".
	 */
	private String byteArrayToString(byte[] array) {
		final StringBuffer sb = new StringBuffer();

		for (byte b : array) {
			sb.append(String.format("%02x",b));
		}

		return sb.toString();
	}


	/**
	 * Setting the stream to null makes repeated calls from doInBackground, doInBackgroundError and
	 * onFinish no-ops. The path lock is released only after a successful close; an IOException is
	 * recorded in mnResult2 instead.
	 */
	private void closeFile() {
		if (mFileOutputStream != null) {
			try {
				mFileOutputStream.flush();
				mFileOutputStream.close();
				mFileOutputStream = null;
				Lock.unlockByFullPathName(mstrFullPathName);
			} catch (IOException e) {
				mnResult2 = ERROR_IO_EXCEPTION;
			}
		}
	}


	/**
	 * ファイルの行数をカウント dat形式で.
	 * 末尾が<>の行をレスとして数える. 1行目が6文字の場合は-1を返す.
	 */
	private int countLine(String fileToLoad) {

		// A missing file also gives -1. The first line counts as 1 without the tail check, so the
		// lines "a<>b" and "x<>" count as 2, and an IOException while reading returns the count
		// reached so far.
		int i = -1;
		File tmpFile = new File(fileToLoad);
		if (tmpFile.exists() == false) return -1;

		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(tmpFile);
			InputStreamReader input = new InputStreamReader(fileStream);
			BufferedReader r = null;
			try {
				r = new BufferedReader(input, 64 * 1024);
				String line = r.readLine();
				if (line == null) return 0;
				if (line.length() == 6) return -1;
				i = 1;
				while ((line = r.readLine()) != null) {
					if ((line.length() >= 2)
							&& (line.charAt(line.length()-2) == '<')
							&& (line.charAt(line.length()-1) == '>')) {
						i++;
					}
				}
			} catch (IOException e) {
			} finally {
				// The readers are closed only if the BufferedReader was created; an exception when
				// opening the stream returns 0 from the outer catch.
				if (r != null) {
					try {
						r.close();
						input.close();
						fileStream.close();
					} catch (IOException e) {
				 
					}
				}
			}
		} catch (IOException e) {
			return 0;
		}
		return i;
	}



	/**
	 * Returns 0 on every path; failures reach the caller through mnResult2, which onFinish
	 * reports.
	 */
	private int doInBackground(InputStream inputStream) {
		// Last-Modifiedが無い場合は何もしない
		if (this.hasLastModifiedInResponseHeader() == false) return 0;

		GZIPInputStream gzipInputStream = null;
		boolean bResumed = false;

		// mbGZIP is set by ThreadMain only when a referer is present, so only those responses are
		// decompressed here.
		if (mbGZIP) {
			try {
				gzipInputStream = new GZIPInputStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
				mnResult2 = ERROR_IO_EXCEPTION;
				return 0;
			}
		}

		int i = 0;
		int n = 0;
		byte[] data = new byte[1024 * 64];

		// レジューム時、先頭のレスが完全な形で返ってきた場合はファイルを作り直す
		if ((mnStartOffset > 0) && (mnHttpStatusCode == 200)) {
			try {
				if (mbGZIP) {
					// In the gzip case, i is left just past the first newline, so bytes up to and
					// including it are skipped; if there is no newline, i equals n. The plain path
					// keeps i at 0.
					n = gzipInputStream.read(data);
					for (i = 0; i < n; i++) {
						if (data[i] == '\n') {
							i++;
							break;
						}
					}
				} else {
					n = inputStream.read(data);
				}
				// bResumed means the first chunk is already in data, so the main loop must not
				// read again on its first pass.
				bResumed = true;
			} catch (IOException e) {
				n = 0;
			}
			int nThreadCount = 0;
			// Counts "<>" pairs on the first line from i. Four or more, as in "a<>b<>c<>d<>e\n",
			// makes closeOutputFileAndReopen truncate the file and reset mlCurrent to 0, so the
			// response is written from scratch.
			for (int j = i; j < n - 1; j++) {
				if (data[j] == '\n') {
					break;
				}
				if ((data[j] == '<') && (data[j+1] == '>')) {
					nThreadCount++;
					if (nThreadCount >= 4) {
						break;
					}
				}
			}
			if (nThreadCount >= 4) {
				closeOutputFileAndReopen();
			}
		}

		try {
			if (bResumed == false) {
				if (mbGZIP) {
					n = gzipInputStream.read(data);
					for (i = 0; i < n; i++) {
						if (data[i] == '\n') {
							i++;
							break;
						}
					}
				} else {
					n = inputStream.read(data);
				}
				bResumed = true;
			}

			/*
			 * 1レスは<>を4つ以上含む行. 行が揃ったものだけ書き込み,
			 * 途中までの行はdataResumeに保存して次の読み込みと連結する.
			 */
			byte[] dataResume = new byte[1024 * 64];
			// Length of a partial line kept in dataResume across reads; it cannot exceed the 64 KB
			// of that buffer.
			int nDataResumeSaveSize = 0;
			boolean bBroken = false;
			while (true) {
				if (bResumed == false) {
					if (mbGZIP) {
						n =gzipInputStream.read(data);
					} else {
						n = inputStream.read(data);
					}
					if (n == -1) {
						break;
					}
				}
				// Rescans the carried bytes, then the new chunk up to its first newline, keeping
				// bCR across the boundary so a "<>" split between the two still counts. A newline
				// already in the carry marks the data as broken.
				if (nDataResumeSaveSize > 0) {
					// 中途半端なレスが存在するので、連結して判定
					boolean bCR = false;
					int nThreadCount = 0;
					for (int k = 0; k < nDataResumeSaveSize; k++) {
						byte b = dataResume[k];
						if ((bCR) && (b == '>')) {
							nThreadCount++;
							bCR = false;
							continue;
						}

						if (b != '\n') {
							if (b == '<') {
								bCR = true;
							} else {
								bCR = false;
							}
						} else {
							bBroken = true;
							break;
						}
					}
					if (bBroken) {
						break;
					}

					boolean bCRLF = false;
					int j;
					for (j = i; j < n; j++) {
						byte b = data[j];
						if ((bCR) && (b == '>')) {
							nThreadCount++;
							bCR = false;
							continue;
						}

						if (b != '\n') {
							if (b == '<') {
								bCR = true;
							} else {
								bCR = false;
							}
						} else {
							bCRLF = true;
							break;
						}
					}

					// The line was finished in this chunk with enough pairs, so the carry and
					// data[i..j] are written together and scanning resumes after the newline.
					if ((bCRLF) && (nThreadCount >= 4)) {
						mFileOutputStream.write(dataResume, 0, nDataResumeSaveSize);
						mlCurrent += nDataResumeSaveSize;

						mFileOutputStream.write(data, i, j - i + 1);
						mlCurrent += (j - i + 1);

						nDataResumeSaveSize = 0;
						i = j + 1;
					} else if (nDataResumeSaveSize + n < dataResume.length) {
						// Reached when the line is still open, or when it closed with fewer than
						// four pairs. The whole chunk, including any newline, joins the carry; in
						// the second case the next pass then stops as broken. Setting n to 0 skips
						// the line loop, and the one-second sleep comes before the next read.
						System.arraycopy(data, 0, dataResume, nDataResumeSaveSize, n);
						nDataResumeSaveSize += n;
						n = 0;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// The carry would overflow dataResume, so reading stops and the partial
						// line is never written.
						break;
					}
				}

				// Splits the chunk at newlines. For example, with "a<>b<>c<>d<>\nxy" the first 13
				// bytes are written and mlCurrent grows by 13, while "xy" goes to the carry.
				while (i < n) {
					int j = 0;
					boolean bCR = false;
					boolean bCRLF = false;
					int endTagCount = 0;
					for (j = i; j < n; j++) {
						byte b = data[j];
						if ((bCR) && (b == '>')) {
							endTagCount++;
							bCR = false;
							continue;
						}

						if (b != '\n') {
							if (b == '<') {
								bCR = true;
							} else {
								bCR = false;
							}
							continue;
						}

						bCRLF = true;
						break;
					}

					if ((bCRLF) && (endTagCount >= 4)) {
						mFileOutputStream.write(dataResume, 0, nDataResumeSaveSize);
						mlCurrent += nDataResumeSaveSize;

						mFileOutputStream.write(data, i, j - i + 1);
						mlCurrent += (j - i + 1);

						nDataResumeSaveSize = 0;
						i = j + 1;
						continue;
					}
					if (bCRLF) {
						// <>が足りない行は壊れているので中断
						bBroken = true;
						// Stops the whole download; only the lines written before the short line
						// stay in the file.
						break;
					}
					// A tail without a newline is carried to the next read; setting i to n ends
					// this loop.
					nDataResumeSaveSize = n - i;
					System.arraycopy(data, i, dataResume, 0, nDataResumeSaveSize);
					i = n;
				} // while (i < n) {

				if (bBroken) {
					break;
				}

				// リスナに現在のサイズを送る.
				if (mOnUpdateProgressListener != null) {
					// Fires once per chunk, after its complete lines are written.
					mOnUpdateProgressListener.onUpdateProgress(mlCurrent, mlContentLength);
				}

				if (mbAbort) {
					// An abort is noticed only here, between chunks, so a blocking read is not
					// interrupted by it.
					break;
				} else {
					// The next pass reads a fresh chunk from the start of data.
					i = 0;
					bResumed = false;
				}
			}
		} catch (IOException e) {
			mnResult2 = ERROR_IO_EXCEPTION;
		}
		closeFile();

		// 空のファイルは削除する
		File target = new File(mstrFullPathName);
		if ((target.exists()) && (target.length() == 0)) {
			// A response that left the file empty is treated as a dat error: the file is removed
			// and mnResult2 records it.
			target.delete();
			mnResult2 = ERROR_ERROR_AS_DAT_FILE;
		}

		return 0;
	}


	/**
	 * Truncates the file and resets mlCurrent, then copies the raw body without gzip decoding,
	 * line checks or progress updates.
	 */
	private int doInBackgroundChunked(InputStream inputStream) {
		closeOutputFileAndReopen();
		byte[] data = new byte[64 * 1024];
		while (true) {
			try {
				int n = inputStream.read(data);
				if (n == -1) {
					break;
				}
				mFileOutputStream.write(data, 0, n);
			} catch (IOException e) {
				e.printStackTrace();
				mnResult2 = ERROR_IO_EXCEPTION;
				break;
			}
		}
		closeFile();
		return 0;
	}


	private void updateDatabase() {
		HistoryDatabase db = new HistoryDatabase(mContext);
		String usenetServer = "";
		int index1 = mstrURI.indexOf("://");
		int index2 = mstrURI.indexOf("/dat/");
		if ((index1 > 0) && (index2 > 0)) {
			usenetServer = mstrURI.substring(index1 + "://".length(), index2);
		}
		String idGet = "";
		index1 = index2 + "/dat/".length();
		index2 = mstrURI.indexOf(".dat");
		if ((index1 > 0) && (index2 > 0)) {
			idGet = mstrURI.substring(index1, index2);
		}
		// On success the stored download count is advanced by the difference between the file's
		// current line count and the count recorded before. A countLine result of -1 turns the
		// result into ERROR_ABORN instead.
		if ((mnResult >= 0) && (mnResult != 1)) {
			int nLineCount = this.countLine(mstrFullPathName);
			if (nLineCount == -1) {
				mnResult = ERROR_ABORN; // abornの場合
			} else {
				int downloaded = db.getDownloaded(usenetServer, idGet);
				int sub = nLineCount - downloaded;
				db.updateAutoDownlaoded(usenetServer, idGet, sub);
			}
		} else if (mnResult == 1) {
			// ダウンロードできるレスがない場合
		} else {
			// Only 302, 404 and the dat-error code mark the entry as failed; other errors leave
			// the database unchanged.
			switch (mnResult) {
			case ERROR_SERVER_ERROR_302:
				db.updateAutoDownlaodedError(usenetServer, idGet);
				break;
			case ERROR_SERVER_ERROR_404:
				db.updateAutoDownlaodedError(usenetServer, idGet);
				break;
			case -106: // dat error
				db.updateAutoDownlaodedError(usenetServer, idGet);
				break;
			default:
				break;
			}
		}
		db.close();
	}


	/**
	 * Besides stopping the chunk loop and the authentication wait, this makes onFinish skip the
	 * listener callback.
	 */
	public final void abort(){
		mbAbort = true;
	}


	/**
	 * Reopening without append truncates the file to zero bytes. The path lock is not touched, so
	 * the caller still holds it.
	 */
	public void closeOutputFileAndReopen() {
		try {
			mFileOutputStream.close();
		} catch (IOException e1) {
		}
		File tmpFile = new File(mstrFullPathName);
		try {
			mFileOutputStream = new FileOutputStream(tmpFile);
			mlCurrent = 0;
		} catch (FileNotFoundException e) {
		}

	}


	/**
	 * Only acts when an update listener is set. For 416, an unknown length is set to the start
	 * offset so that progress reads as complete, and a DroppedCheckerThread is started when this
	 * is an auto download. The file is closed in every case.
	 */
	public int doInBackgroundError(int nResponseCode) {
		if (mOnUpdateProgressListener != null) {
			if (nResponseCode == 416) {
				// 416の場合は更新する部分が無いので...
				if (mlContentLength == 0) mlContentLength = mnStartOffset;
				// そのままDroppedChecker動かす
				if (mbUpdateDatabase) {
					DroppedCheckerThread dc = new DroppedCheckerThread(mContext, mstrURI, mstrFullPathName, mProxySettings);
					dc.start(2);
				}
			}
			mOnUpdateProgressListener.onUpdateProgress(mlCurrent, mlContentLength);
		}
		closeFile();
		return 0;
	}


	/**
	 * Returns as soon as the worker starts; the outcome arrives through the listener, or through
	 * getResult after join.
	 */
	public int download(boolean bRemoveDatFile, int nPriority) {

		mbFinished = false;
		if ((mstrURI == null) || (mstrFullPathName == null)) return ERROR_SETTING;

		File target = new File(mstrFullPathName);
		try {
			// A path with no parent makes getParentFile return null; the resulting exception is
			// caught and returned as ERROR_MKDIRS.
			target.getParentFile().mkdirs();
		} catch (Exception e) {
			return ERROR_MKDIRS;
		}

		if (bRemoveDatFile) {
			target.delete();
		}

		// Checks the lock, then sleeps while it is held. Because the counter is predecremented
		// from 10, there are at most nine one-second sleeps.
		boolean bLocked = Lock.isLockedByFullPathName(mstrFullPathName);
		int nTryCount = 10; // sec
		while ((bLocked) && ((--nTryCount) > 0)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bLocked = Lock.isLockedByFullPathName(mstrFullPathName);
		}
		if (bLocked) {
			return ERROR_FILE_IS_LOCKED;
		}

		// Backs up one byte so the server resends the file's last byte, which ThreadMain checks is
		// a newline. For a 1000-byte file the Range is "Bytes=999-" and the offset returns to 1000
		// after the check.
		mnStartOffset = (int)(bRemoveDatFile ? 0 : target.length());
		mlCurrent = mnStartOffset;
		if (mnStartOffset >= 1) {
			mnStartOffset--;
			mlCurrent--;
			mbCheckAborn = true;
		}
		try {
			// The lock is taken before opening and released again if the open fails; on success it
			// is released by closeFile.
			Lock.lockByFullPathName(mstrFullPathName);
			// Opens in append mode unless the file was just deleted.
			mFileOutputStream = new FileOutputStream(target, !bRemoveDatFile);
		} catch (FileNotFoundException e) {
			Lock.unlockByFullPathName(mstrFullPathName);
			return ERROR_OPEN_FILE;
		}

		return start(nPriority);
	}


	public String getFullPathName() {
		return mstrFullPathName;
	}


	public final int getResult() {
		return mnResult;
	}


	public final String getResultString() {
		return mstrResult;
	}


	public boolean hasLastModifiedInResponseHeader() {
		return this.mbHasLastModified;
	}


	public final int initialize() {

		return ERROR_NO_ERROR;
	}


	public boolean isFinished() {
		return mbFinished;
	}


	/**
	 * An interrupt while waiting returns quietly, so the worker may still be running.
	 */
	public final void join() {
		try {
			if (mThreadMain != null)  mThreadMain.join();
		} catch (InterruptedException e) {
			return;
		}
	}


	/**
	 * Runs on the worker thread, so listener callbacks arrive off the caller's thread. closeFile
	 * here is a no-op if a body handler already closed the stream.
	 */
	public int onFinish(int nResult) {

		closeFile();

		// Auto Downloadによって生成されたファイルの場合はデータベースからの更新
		if (mbUpdateDatabase) {
			updateDatabase();
		}

		if ((mbAbort == false) && (mOnUpdateProgressListener != null)) {
			boolean mbAllowUserReviewRequest = true;
			// A User-Status value of "2" or more disables the review prompt.
			if ((mstrUserStatus != null) && (Integer.parseInt(mstrUserStatus) >= 2)) {
				mbAllowUserReviewRequest = false;
			}
			if (mnResult2 < 0) {
				mOnUpdateProgressListener.onFinish(mnResult2, mbAllowUserReviewRequest);
			} else {
				mOnUpdateProgressListener.onFinish(nResult, mbAllowUserReviewRequest);
			}
		}
		mbFinished = true;
		return 0;
	}


	public void setOnProgressListener(OnProgressListener listener) {
		mOnProgressListener = listener;
	}


	public final void setReferer(String strReferer) {
		mstrReferer = strReferer;
	}


	/**
	 * Each call creates and starts a new ThreadMain and replaces the stored reference, which
	 * join() waits on.
	 */
	public int start(int nPriority) {
		mThreadMain = new ThreadMain();
		mThreadMain.setPriority(nPriority);
		mThreadMain.start();
		return ERROR_NO_ERROR;
	}


	public void setOnProgressListener(OnUpdateProgressListener listener) {
		mOnUpdateProgressListener = listener;
	}


	public final class ThreadMain extends Thread{

		private ThreadMain() {
		}

		@Override
		public void run() {

			HttpResponse httpResponse = null;
			boolean bChunked = false;

			// A timeout of 0 is replaced with 20000 ms, which is used for both the connect timeout
			// and the socket timeout.
			if (mnTimeOut == 0)  mnTimeOut = 20 * 1000;
			int timeoutConnection = mnTimeOut;
			int timeoutSocket = mnTimeOut;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			if (mHttpHostProxy != null) {
				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mHttpHostProxy);
			}

			// Auth  init
			Auth.getInstance().init(mContext.getApplicationContext());
			
			// The ID and password are passed only when isMaruEnabled is true; otherwise null is
			// passed for both.
			if (mRoninSetting.isMaruEnabled()) {
				Auth.getInstance().setRonin(mRoninSetting.getID(), mRoninSetting.getPW());
			} else {
				Auth.getInstance().setRonin(null, null);
			}

			mSID = Auth.getInstance().getSID();
			if (mSID == null) {
				// SIDが無い場合は認証を待つ
				mbFinishAuth = false;
				Auth.getInstance().authenticate(new Auth.OnProgressListener() {
					public void onFinish(boolean bSucceeded) {
						mbFinishAuth = true;
					}
				});
				// Polls once per second for up to timeout/1000 - 1 seconds, that is 19 with the
				// default, and stops early on abort or when the callback fires.
				int nLoopCount = mnTimeOut / 1000;
				do {
					if ((--nLoopCount) <= 0) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mbFinishAuth) {
						mSID = Auth.getInstance().getSID();
						break;
					}
				} while (mbAbort == false);
			}

			// Without a session ID no request is made, and the listener receives
			// ERROR_IO_EXCEPTION.
			if (mSID == null) {
				onFinish(ERROR_IO_EXCEPTION);
				return;
			}

			int indexURIBegin = mstrURI.indexOf("://");
			int indexServerEnd = mstrURI.indexOf(".2ch.net");
			if (indexServerEnd < 0) indexServerEnd = mstrURI.indexOf(".5ch.net");
			int indexPinkServerEnd = mstrURI.indexOf(".bbspink.com");
			String strServer = null;
			String strBBS = null;
			String strKey = null;
			int indexURIBBSEnd = -1;
			if ((indexURIBegin >= 0) && (indexServerEnd >= 0)) {
				strServer = mstrURI.substring(indexURIBegin + "://".length(), indexServerEnd);
				indexURIBBSEnd = mstrURI.indexOf("/", indexServerEnd);
			}
			if ((indexURIBegin >= 0) && (indexPinkServerEnd >= 0)) {
				strServer = mstrURI.substring(indexURIBegin + "://".length(), indexPinkServerEnd);
				indexURIBBSEnd = mstrURI.indexOf("/", indexPinkServerEnd);
			}
			int indexURIKeyEnd = -1;
			if (indexURIBBSEnd >= 0) {
				indexURIKeyEnd = mstrURI.indexOf("/", indexURIBBSEnd + 1);
				if (indexURIKeyEnd >= 0) {
					strBBS = mstrURI.substring(indexURIBBSEnd + 1, indexURIKeyEnd);
					int indexURIBBS = mstrURI.indexOf("dat/", indexURIKeyEnd);
					int indexURIDatEnd = -1;
					if (indexURIBBS >= 0) {
						indexURIDatEnd = mstrURI.indexOf(".dat", indexURIBBS);
						if (indexURIDatEnd >= 0) {
							strKey = mstrURI.substring(indexURIBBS + "dat/".length(), indexURIDatEnd);
						}
					}
				}
			}

			// urlからhobo用文字列を作成
			String hobo = "/v1/";
			// The signed message joins the path, the SID and the public key with no separators, so
			// both sides must concatenate in exactly this order.
			hobo += strServer;
			hobo += "/";
			hobo += strBBS;
			hobo += "/";
			hobo += strKey;
			hobo += mSID;
			hobo += Key.getInstance().getPublicKey();

			// generate Hash for Auth
			SecretKeySpec secretKey = new SecretKeySpec(Key.getInstance().getPrivateKey().getBytes(), "HmacSHA256");

			byte[] hash = null;

			try {
				// If HmacSHA256 is unavailable or the key is rejected, the exception is only
				// printed and hash stays null.
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(secretKey);
				mac.update(hobo.getBytes());
				hash = mac.doFinal();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}

			/**
			 * byte[]をStringで扱うために変換する
			 */
			String hoboBase64 = byteArrayToString(hash);
			// new for API
			mstrURI2chAPI = "https://api.5ch.net/v1/" + strServer + "/" + strBBS + "/" + strKey;
			HttpPost httpGet = null;
			try {
				// A malformed URI makes the constructor throw; httpGet then stays null, no request
				// is sent, and mnResult is left as it was.
				httpGet = new HttpPost(mstrURI2chAPI);
			} catch (IllegalArgumentException e) {
			}

			if (httpGet != null) {
				httpGet.addHeader("User-Agent", CommonUtil.getUserAgent());
				// gzip is requested only together with a referer, and mbGZIP tells doInBackground
				// to decompress.
				if (mstrReferer != null) {
					mbGZIP = true;
					httpGet.addHeader("Accept-Encoding", "gzip");
				} else {
					httpGet.addHeader("Accept-Encoding", "identity");
				}

				// The offset is always at least one byte short of the file length, so the response
				// starts with a byte that is already stored.
				if (mnStartOffset > 0) {
					String strRange = "Bytes=" + Integer.toString(mnStartOffset) + "-";
					httpGet.addHeader("Range", strRange);
				}

				if (mstrReferer != null) {
					httpGet.addHeader("Referer", mstrReferer);
					httpGet.addHeader("Accept-Language", "ja");
					httpGet.addHeader("Accept", "*/*");
					httpGet.addHeader("Connection", "close");
				}
				// for API
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// API関連の認証用POSTデータを追加します。
				nameValuePair.add(new BasicNameValuePair("sid", mSID));
				// The form is URL-encoded as UTF-8 and sent as the POST body.
				nameValuePair.add(new BasicNameValuePair("hobo", hoboBase64));
				nameValuePair.add(new BasicNameValuePair("appkey", Key.getInstance().getPublicKey()));
				try {
					httpGet.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					// Each failure maps to its own result code and leaves httpResponse null, so
					// run goes straight to shutdown and onFinish.
					httpResponse = httpclient.execute(httpGet);
				} catch (ClientProtocolException e) {
					mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
				} catch (IOException e) {
					mnResult = ERROR_IO_EXCEPTION;
				} catch (NullPointerException e) {
					mnResult = ERROR_NULL_POINTER_EXCEPTION;
				}
			}

			if (httpResponse != null) {
				Header targetHeader = httpResponse.getFirstHeader("Content-Length");
				if (targetHeader != null) {
					try {
						// A missing or unparseable length leaves the progress maximum at 0; only
						// an explicit chunked encoding selects the raw copy path.
						mlContentLength = Integer.parseInt(targetHeader.getValue());
					} catch (NumberFormatException e) {
						mlContentLength = 0;
					}
				} else {
					Header targetHeaderTransferEncoding = httpResponse.getFirstHeader("Transfer-Encoding");
					if ((targetHeaderTransferEncoding != null) && ("chunked".equals(targetHeaderTransferEncoding.getValue()))) {
						mlContentLength = 0;
						bChunked = true;
					}
				}

				StatusLine sl = httpResponse.getStatusLine();
				mstrResult = sl.toString();
				mnHttpStatusCode = sl.getStatusCode();
				// doInBackground writes nothing when this header is absent.
				Header headerLastModified = httpResponse.getFirstHeader("Last-Modified");
				if (headerLastModified != null)
					mbHasLastModified = true;
				else mbHasLastModified = false;

				// User-Status対応
				Header headerUserStatus = httpResponse.getFirstHeader("User-Status");
				if (headerUserStatus != null) {
					mstrUserStatus = headerUserStatus.getValue();
					// A 404 whose Thread-Status parses to 0 is treated as 416, meaning nothing
					// new; any other value, or one that fails to parse, stays a 404.
					if (mnHttpStatusCode == 404) {
						int nThreadStatus = -1;
						Header headerThreadStatus = httpResponse.getFirstHeader("Thread-Status");
						if (headerThreadStatus != null) {
							try {
								nThreadStatus = Integer.parseInt(headerThreadStatus.getValue());
							} catch (NumberFormatException e) {
							}
						}
						if (nThreadStatus == 0) {
							mnHttpStatusCode = 416; // 416として動かす
						}
					}
				}

				// 501 and 416 both count as success with no data. 302 and 404 are tested before
				// the generic non-2xx branch so that they keep their own codes for updateDatabase.
				if (mnHttpStatusCode == 501) {
					mnResult = ERROR_NO_ERROR_NO_DATA;
					doInBackgroundError(mnHttpStatusCode);
				} else if (mnHttpStatusCode == 416) { // 416 HTTP_RANGE_NOT_SATISFIABLE
					mnResult = ERROR_NO_ERROR_NO_DATA;
					doInBackgroundError(mnHttpStatusCode);
				} else if (mnHttpStatusCode == 302) {
					mnResult = ERROR_SERVER_ERROR_302;
					doInBackgroundError(mnHttpStatusCode);
				} else if (mnHttpStatusCode == 404) {
					mnResult = ERROR_SERVER_ERROR_404;
					doInBackgroundError(mnHttpStatusCode);
				} else if (mnHttpStatusCode/100 != 2) {
					mnResult = ERROR_SERVER_ERROR;
					doInBackgroundError(mnHttpStatusCode);
				} else {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream inputStream = null;
					try {
						inputStream = httpEntity.getContent();
						// Consumes the one re-sent byte and restores the offset and count. If that
						// byte is not a newline, the body is not written and the result is
						// ERROR_ABORN.
						if (mbCheckAborn) {
							int nTarget = inputStream.read();
							mnStartOffset++;
							mlCurrent++;
							if (nTarget != '\n') {
								mbAborn = true;
								mnResult = ERROR_ABORN;
							}
						}
						if (mbAborn == false) {
							if (bChunked) {
								doInBackgroundChunked(inputStream);
							} else {
								doInBackground(inputStream);
							}
						}
					} catch (IllegalStateException e) {
						mnResult = ERROR_CLIENT_PROTOCOL_EXCEPTION;
					} catch (IOException e) {
						mnResult = ERROR_IO_EXCEPTION;
					}
				}
			}

			// The connection is shut down before onFinish so it is released even when the body
			// handler failed.
			httpclient.getConnectionManager().shutdown();
			onFinish(mnResult);
		}
	}
}
