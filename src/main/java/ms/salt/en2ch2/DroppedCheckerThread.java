/*
 * Checks whether a thread's dat file has dropped off its server by inspecting the start of the
 * HTTP response body. The body counts as dropped only if it begins with an html tag in any letter
 * case and its Shift_JIS text contains one marker phrase but neither of two others. In that case
 * the host part and file name are cut from the request URI and recorded through HistoryDatabase as
 * an auto-download error. The other two callbacks do nothing and return 0.
 */
package ms.salt.en2ch2;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import ms.salt.en2ch2.database.HistoryDatabase;

/**
 * dat落ちチェックをするためのスレ。
 * 落ちたかどうかは、レスポンスがHTMLで始まり、特定の文字列を含むかどうかから判断する。
 */
public class DroppedCheckerThread	extends	AbsHttpAccessorThread {
	private final Context mContext;
	private final String mstrFullPathName;

	public DroppedCheckerThread(final Context context, final String strURI, final String strFullPathName,
			final ProxySetting proxySetting) {
		super(strURI, proxySetting);
		mContext = context;
		mstrFullPathName = strFullPathName;
	}

	@Override
	public int doInBackground(final InputStream inputStream) {
		boolean fDropped = false;

		final byte[] byteBuffer = new byte[1024];
		try {
			// A single read of at most 1024 bytes: the checks see only what this first read
			// returns, and -1 at end of stream fails the length test.
			final int numBytes = inputStream.read(byteBuffer);
			if (numBytes >= 6) {
				fDropped = (byteBuffer[0] == '<' && (byteBuffer[1] == 'h' || byteBuffer[1] == 'H')
						&&(byteBuffer[2] == 't' || byteBuffer[2] == 'T') && (byteBuffer[3] == 'm' || byteBuffer[3] == 'M')
						&&(byteBuffer[4] == 'l' || byteBuffer[4] == 'L') && byteBuffer[5] == '>');
			}

			if (fDropped) {
				final String string = new String(byteBuffer, 0, numBytes , "Shift_JIS");
				fDropped = string.contains("人大杉") && !string.contains("ボボン")
						&& !string.contains("バーボンハウス");
			}

			if (fDropped) {
				final HistoryDatabase	database	= new HistoryDatabase(mContext);

				final int	indexStartHost = mstrURI.indexOf("://");
				final int	indexEndHost = mstrURI.indexOf("/dat/");
				final String	host = mstrURI.substring(indexStartHost + 3, indexEndHost);

				final int	indexEndFN = mstrURI.indexOf(".dat");
				final String	fileName = mstrURI.substring(indexEndHost + 5, indexEndFN);

				database.updateAutoDownlaodedError(host, fileName);
			}
			// Reached after the inspection in both outcomes, so only the first chunk is ever
			// examined.
			abort();
		} catch (final IOException iOException) {
			// 読み込みに失敗した場合は何もしない
		}	//	try, catch
		return 0;
	}

	@Override
	public int doInBackgroundError(final int i_nReplyCode) {
		return 0;
	}

	@Override
	public int onFinish(final int i_nResult) {
		return 0;
	}

}
