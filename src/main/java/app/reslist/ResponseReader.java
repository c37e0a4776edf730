/*
 * Reads a thread data file on a background thread. prepare opens the file at path and must run
 * first, because readLine reads from stream. run then pulls lines with readLine and passes them to
 * parseLine, which turns each "<>"-separated line into a Post for the adapter. closeStream ends
 * the run. readLine keeps a 256 KiB byte buffer across calls, so lines split across reads are
 * rejoined. The volatile fields are shared with other threads: active is re-read on each pass to
 * decide whether to keep polling, finished is set on close, title receives the first post's title,
 * and contentLength and rateBase feed the progress reports sent to progressListener.
 */
package app.reslist;

import app.session.LoginSession;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Background thread that reads a thread data file line by line, parses each line into a Post for
 * the adapter, and keeps polling for more data while active is true.
 */
public class ResponseReader extends Thread {

	public FileInputStream stream;
	/**
	 * bufferStart is the first unconsumed byte in buffer and bufferEnd the count of valid bytes; a
	 * bufferEnd of 0 or less makes the next readLine refill.
	 */
	public int bufferStart;
	public int bufferEnd;
	public String path;
	public ResListAdapter adapter;
	/**
	 * Number the next added post will get; 1 means the title line is still expected.
	 */
	public int postNumber;
	public boolean markNew;
	/**
	 * Grows by each line's char length, line breaks excluded; prepare skips this many bytes when
	 * it opens the file.
	 */
	public long bytesRead;

	public volatile long contentLength;
	public volatile long rateBase;
	public volatile String title;
	public ThreadNavigator progressListener;
	public volatile boolean finished;


	/**
	 * prepare's two results: 0 when the file opens and -2 when it cannot.
	 */
	public Integer successCode;
	public Integer errorCode;

	/**
	 * run takes a snapshot of this at the start of every pass.
	 */
	public volatile boolean active;
	public byte[] buffer;


	/**
	 * postNumber starts at 1 so the first line read is handled as the title line; bytesRead 0
	 * makes prepare read from the start.
	 */
	public ResponseReader(String path, ResListAdapter adapter, boolean markNew) {

		successCode = Integer.valueOf(0);
		errorCode = Integer.valueOf(-2);
		active = true;
		// readLine's refill reads use the literal length 262144, so this size must match them.
		buffer = new byte[262144];

		this.path = path;
		this.adapter = adapter;
		this.markNew = markNew;

		postNumber = 1;
		bytesRead = 0;

	}


	/**
	 * Lines look like first<>second<>third<>body<>rest. The header becomes "postNumber: first
	 * [second] third", and the body is stripped of old anchors and given new links. The post is
	 * added, and postNumber advanced, only when a fourth separator exists.
	 */
	public void parseLine(String line) {

		Post post = new Post();
		StringBuilder headerStr = new StringBuilder();

		int separatorEnd = line.indexOf("<>");
		if (separatorEnd >= 0) {
			headerStr.append(Integer.toString(postNumber));
			headerStr.append(": ");

			String mailStr = line.substring(0, separatorEnd);

			// Replace <b> </b>.
			int startPos = mailStr.indexOf("</b>");
			// Removes the first "</b>" and then the first "<b>", so "a</b>b<b>c" becomes "abc";
			// nothing changes when there is no "</b>".
			if (startPos >= 0) {
				mailStr = mailStr.substring(0, startPos) + mailStr.substring(startPos + 4);
				startPos = mailStr.indexOf("<b>");
				if (startPos >= 0) {
					if (mailStr.length() >= startPos + 3) {
						mailStr = mailStr.substring(0, startPos) + mailStr.substring(startPos + 3);
					}
					else {
						mailStr = mailStr.substring(0, startPos);
					}
				}
			}
			headerStr.append(mailStr);

			int nameEnd = line.indexOf("<>", separatorEnd + 2);
			if (nameEnd >= 0) {
				String nameStr = line.substring(separatorEnd + 2, nameEnd);
				headerStr.append(" [");
				headerStr.append(nameStr);
				headerStr.append("] ");

				separatorEnd = line.indexOf("<>", nameEnd + 2);
				if (separatorEnd > 0) {
					String date = line.substring(nameEnd + 2, separatorEnd);
					headerStr.append(date);
				}
			}
			else {
				separatorEnd = nameEnd;
			}
		}

		post.header = headerStr.toString();
		post.number = postNumber;

		// The body starts right after the third separator and runs to the fourth.
		int bodyBegin = separatorEnd + 2;
		int bodyEnd = line.indexOf("<>", bodyBegin);

		if (bodyEnd >= 0) {
			String bodyStr = line.substring(bodyBegin, bodyEnd);

			// Replace <a href="../ ... </a>.
			StringBuilder replaced = new StringBuilder();
			int startPos;
			int readPos = 0;
			// Each relative anchor is replaced by its inner text, e.g. <a
			// href="../x">&gt;&gt;1</a> becomes &gt;&gt;1; 12 is the length of <a href="../ .
			int endPos = bodyStr.indexOf("<a href=\"../");
			while (endPos >= 0) {
				startPos = bodyStr.indexOf('>', endPos + 12);
				if (startPos >= 0) {
					int closePos = bodyStr.indexOf("</a>", startPos + 1);
					if (closePos >= 0) {
						replaced.append(bodyStr.substring(readPos, endPos));
						replaced.append(bodyStr.substring(startPos + 1, closePos));
						readPos = closePos + 4;
					}
					else {
						// An anchor with no closing tag is copied up to its '>', and the search
						// resumes from there.
						replaced.append(bodyStr.substring(readPos, startPos));
						readPos = startPos;
					}
				}
				else {
					replaced.append(bodyStr.substring(readPos, readPos + 12));
					readPos = readPos + 12;
				}
				endPos = bodyStr.indexOf("<a href=\"../", readPos);
			}
			replaced.append(bodyStr.substring(readPos));
			bodyStr = replaced.toString();

			// Replace <a href="/test/read.cgi/ ... </a>.
			replaced = new StringBuilder();
			readPos = 0;
			// Same stripping for absolute read.cgi anchors; 23 is the length of <a
			// href="/test/read.cgi.
			endPos = bodyStr.indexOf("<a href=\"/test/read.cgi");
			while (endPos >= 0) {
				startPos = bodyStr.indexOf('>', endPos + 23);
				if (startPos >= 0) {
					int closePos = bodyStr.indexOf("</a>", startPos + 1);
					if (closePos >= 0) {
						replaced.append(bodyStr.substring(readPos, endPos));
						replaced.append(bodyStr.substring(startPos + 1, closePos));
						readPos = closePos + 4;
					}
					else {
						replaced.append(bodyStr.substring(readPos, startPos));
						readPos = startPos;
					}
				}
				else {
					replaced.append(bodyStr.substring(readPos, readPos + 23));
					readPos = readPos + 23;
				}
				endPos = bodyStr.indexOf("<a href=\"/test/read.cgi", readPos);
			}
			replaced.append(bodyStr.substring(readPos));
			bodyStr = replaced.toString();

			// Make links. <a href="../n-m">
			startPos = bodyStr.indexOf("&gt;");
			// Turns quotes like &gt;&gt;5-7 into <a href="../5-7">&gt;&gt;5-7</a>. A quote is one
			// or two "&gt;", then digits, then further digit runs joined by '-', ',' or ' '.
			int sequenceBegin = startPos + 4;
			int inputLength = bodyStr.length();
			replaced = new StringBuilder();
			readPos = 0;
			// The startPos + 4 < inputLength check keeps sequenceBegin inside the string for the
			// first charAt.
			while ((startPos >= 0) && (startPos + 4 < inputLength)) {
				if ((sequenceBegin + 4 < inputLength)
						&& (bodyStr.charAt(sequenceBegin) == '&')
						&& (bodyStr.charAt(sequenceBegin + 1) == 'g')
						&& (bodyStr.charAt(sequenceBegin + 2) == 't')
						&& (bodyStr.charAt(sequenceBegin + 3) == ';')) {

					// Skip a doubled "&gt;".
					sequenceBegin += 4;
				}

				char c = bodyStr.charAt(sequenceBegin);
				int i = sequenceBegin;
				boolean numberFound = false;
				boolean eof = false;
				while (Character.isDigit(c)) {
					if (++i == inputLength) {
						eof = true;
						break;
					}
					c = bodyStr.charAt(i);
					numberFound = true;
				}

				if (numberFound) {
					while ((!eof) && ((c == '-') || (c == ',') || (c == ' '))) {
						if (++i == inputLength) {
							eof = true;
							break;
						}
						c = bodyStr.charAt(i);
						while (!eof && Character.isDigit(c)) {
							if (++i == inputLength) {
								eof = true;
								break;
							}
							c = bodyStr.charAt(i);
						}
					}
				}

				if (i != sequenceBegin) {
					// Trailing spaces picked up by the separator loop are dropped, so "&gt;&gt;5
					// text" links only "&gt;&gt;5".
					while (bodyStr.charAt(i - 1) == ' ') {
						i--;
					}
					replaced.append(bodyStr.substring(readPos, startPos));
					replaced.append("<a href=\"../");
					replaced.append(bodyStr.substring(sequenceBegin, i));
					replaced.append("\">");
					replaced.append(bodyStr.substring(startPos, i));
					replaced.append("</a>");
					readPos = i;
					startPos = bodyStr.indexOf("&gt;", i);
					sequenceBegin = startPos + 4;
				}
				else {
					// With no digits, the text through the "&gt;" run is copied as it is and the
					// search restarts after it.
					replaced.append(bodyStr.substring(readPos, sequenceBegin));
					readPos = sequenceBegin;
					startPos = bodyStr.indexOf("&gt;", sequenceBegin);
					sequenceBegin = startPos + 4;
				}
			}
			replaced.append(bodyStr.substring(readPos));
			bodyStr = replaced.toString();

			// Make links. <a href="../I...">
			startPos = bodyStr.indexOf("ID:");
			sequenceBegin = startPos + 3;
			inputLength = bodyStr.length();
			replaced = new StringBuilder();
			readPos = 0;
			// Wraps "ID:" plus optional spaces and 1 to 9 chars from 0-9, a-z, A-Z, '/' and '+'.
			// For example, "ID:ab+c/12" gives <a href="../Iab+c/12">ID:ab+c/12</a>; longer runs
			// are cut at 9 chars.
			while (startPos >= 0) {
				int whiteSpaceCount = 0;
				// '\0' marks the end of the text, so the space and ID loops below stop there.
				char c = (sequenceBegin < inputLength) ? bodyStr.charAt(sequenceBegin) : '\0';
				int idEnd = sequenceBegin;
				while (c == ' ') {
					whiteSpaceCount++;
					if ((idEnd = sequenceBegin + whiteSpaceCount) >= inputLength) {
						break;
					}
					c = bodyStr.charAt(idEnd);
				}

				int idBegin = sequenceBegin + whiteSpaceCount;
				int idChars = 0;
				while ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == '/') || (c == '+')) {
					idChars++;
					if (idChars == 9) {
						break;
					}
					if ((idEnd = idBegin + idChars) >= inputLength) {
						break;
					}
					c = bodyStr.charAt(idEnd);
				}

				if ((idChars > 0) && (idChars <= 9)) {
					if (startPos >= readPos + 1) {
						replaced.append(bodyStr.substring(readPos, startPos));
					}
					replaced.append("<a href=\"../I");
					idEnd = idBegin + idChars;
					replaced.append(bodyStr.substring(idBegin, idEnd));
					replaced.append("\">");
					replaced.append(bodyStr.substring(startPos, idEnd));
					replaced.append("</a>");
					readPos = idEnd;
					startPos = bodyStr.indexOf("ID:", idEnd);
					sequenceBegin = startPos + 3;
				}
				else {
					// A bare "ID:" is copied as plain text.
					replaced.append(bodyStr.substring(readPos, sequenceBegin));
					readPos = sequenceBegin;
					startPos = bodyStr.indexOf("ID:", sequenceBegin);
					sequenceBegin = startPos + 3;
				}
			}
			replaced.append(bodyStr.substring(readPos));
			post.body = replaced.toString();

			// タイトル
			if (postNumber == 1) {
				if (markNew) {
					// For post 1, the text after the fourth separator is the thread title,
					// prefixed with an arrow when markNew is set.
					title = "\u21e2 " + line.substring(bodyEnd + 2);
				}
				else {
					title = line.substring(bodyEnd + 2);
				}
			}

			adapter.addItem(post);
			// postNumber advances only here, so only added posts use up a number.
			postNumber++;
		}
		else {
			post.body = line.substring(bodyBegin);
		}

	}


	/**
	 * Closes the file, then posts a ThreadLoadRunnable carrying postNumber - 1 to the listener
	 * activity's UI thread when a listener is set, and finally sets finished.
	 */
	public final void closeStream() {

		try {
			stream.close();
			stream = null;
		}
		catch (IOException ex) {
		}

		if (progressListener != null) {
			progressListener.activity.runOnUiThread(new ThreadLoadRunnable(progressListener, postNumber - 1, 1));
		}

		finished = true;

	}


	/**
	 * Returns successCode when the file opens and errorCode otherwise; a nonzero bytesRead skips
	 * that many bytes from the start, and a failed skip is ignored.
	 */
	public final int prepare() {

		int resultCode = successCode;

		// finished stays false until closeStream runs.
		finished = false;

		File file = new File(path);
		stream = null;

		try {
			stream = new FileInputStream(file);
		}
		catch (FileNotFoundException ex) {
			resultCode = errorCode;
		}
		if (stream == null) {
			resultCode = errorCode;
		}
		else {
			if (bytesRead != 0) {
				try {
					stream.skip(bytesRead);
				}
				catch (IOException ex) {
				}
			}
		}

		return resultCode;

	}


	/**
	 * Returns the next line decoded with charset. Lines end at byte 10 and empty lines are
	 * skipped. Returns null when the stream yields no data or the charset is unsupported.
	 */
	public final String readLine(String charset) throws IOException {

		String line = null;
		final byte[] buf = buffer;
		int i = bufferStart;

		try {
			// Refills the whole buffer when every buffered byte is consumed or nothing has been
			// read yet.
			if ((i == bufferEnd) || (bufferEnd <= 0)) {
				bufferEnd = stream.read(buf);
				bufferStart = 0;
				i = 0;
			}

			// A read of 0 bytes, or -1 at end of stream, means there is no line to return.
			if ((i == bufferEnd) || (bufferEnd <= 0)) {
				return null;
			}

			while (i < bufferEnd) {
				byte b = buf[i];
				if (b < 13) {
					if (b == 13) {
						line = new String(buf, bufferStart, i - bufferStart, charset);
						bufferStart = i + 1;
						break;
					}
					if (b == 10) {
						// A line feed at the start of the pending text is dropped, so blank lines
						// never come back as lines.
						if (i != bufferStart) {
							line = new String(buf, bufferStart, i - bufferStart, charset);
							bufferStart = i + 1;
							break;
						}
						bufferStart++;
					}
				}
				i++;
			}

			// No line feed in the buffer: the partial line is moved to the front and more data is
			// read after it.
			if (line == null) {
				int remainSize = i - bufferStart;
				System.arraycopy(buf, bufferStart, buf, 0, remainSize);
				bufferEnd = stream.read(buf, remainSize, 262144 - remainSize);

				// retry if no data is available
				int retryCount = 20;
				// Up to 19 further reads, 200 ms apart (about 3.8 seconds), before giving up.
				while ((bufferEnd <= 0) && (--retryCount > 0)) {
					try {
						sleep(200);
					}
					catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					bufferEnd = stream.read(buf, remainSize, 262144 - remainSize);
				}

				// Still no data: the partial line is returned as it is, even when empty.
				// bufferStart takes the failed read result, so the next call refills.
				if (bufferEnd <= 0) {
					line = new String(buf, 0, remainSize, charset);
					bufferStart = bufferEnd;
				}
				else {
					bufferEnd += remainSize;
					bufferStart = 0;
					// Recurses to scan the combined bytes from the start.
					line = readLine(charset);
				}
			}
		}
		catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		return line;

	}


	/**
	 * The pass that first sees active false is the last one, though at least two passes always
	 * run.
	 */
	@Override
	public void run() {

		boolean isWaiting = active;

		try {
			String line;
			int maxCount = 5;
			int passCount = 0;
			int readCount = 0;
			// Makes at least two passes, even when not waiting for more data.
			while (isWaiting || passCount < 2) {
				isWaiting = active;
				passCount++;

				// タイトル
				if (postNumber == 1) {
					// The first line of the file is the title line.
					line = readLine("Shift_JIS");

					if (line != null) {
						int byteCount = line.length();
						bytesRead += byteCount;
						// A first line of 6 or 0 chars is treated as a server error. An error post
						// is added, LoginSession's token and tokenTime are cleared, and break ends
						// the run loop.
						if ((byteCount == 6) || (byteCount == 0)) {
							Post post = new Post();
							post.header = "Server side error";
							post.body = "サーバからエラーが返ってきました。";
							adapter.addItem(post);
							postNumber++;
							LoginSession session = LoginSession.instance;
							session.token = null;
							session.tokenTime = 0L;
							break;
						}

						if (byteCount > 0) {
							boolean eol = false;
							int tries = 0;

							// Wait until the first line holds all four separators.
							while (!eol && (tries < 100)) {
								int index = line.indexOf("<>");
								if (index >= 0) {
									index = line.indexOf("<>", index + 1);
									if (index >= 0) {
										index = line.indexOf("<>", index + 1);
										if (index >= 0) {
											index = line.indexOf("<>", index + 1);
											if (index >= 0) {
												eol = true;
											}
										}
									}
								}
								if (!eol) {
									try {
										sleep(250);
									}
									catch (InterruptedException ex) {
										ex.printStackTrace();
									}

									String add = readLine("Shift_JIS");
									if (add != null) {
										line = line + add;
									}
								}
								tries++;
							}
							parseLine(line);
						}
					}
				}

				// レス
				while ((line = readLine("Shift_JIS")) != null) {
					int byteCount = line.length();
					bytesRead += byteCount;
					// Lines shorter than 2 chars are ignored; parseLine advances postNumber
					// itself.
					if (byteCount >= 2) {
						parseLine(line);
						// Progress is first reported after 6 lines, then after every 101.
						if (++readCount > maxCount) {
							if (progressListener != null) {
								if ((rateBase > 0) && (contentLength > 0)) {
									if (bytesRead > contentLength) {
										bytesRead = contentLength;
									}

									// bytesRead is clamped to contentLength first. The value works
									// out to about bytesRead*10000/rateBase: contentLength 1000,
									// rateBase 2000 and bytesRead 500 give a scale of 5000 and a
									// value of 2500.
									long scale = contentLength * 10000L / rateBase;
									progressListener.onLoadFinished((int) (bytesRead * scale / contentLength));
								}
								else {
									// -1 is sent when rateBase or contentLength is 0 or less.
									progressListener.onLoadFinished(-1);
								}
							}
							maxCount = 100;
							readCount = 0;
						}
					}
				}

				// While polling, waits 500 ms and reports progress before the next pass.
				if (isWaiting) {
					try {
						sleep(500);

						if (progressListener != null) {
							if ((rateBase > 0) && (contentLength > 0)) {
								if (bytesRead > contentLength) {
									bytesRead = contentLength;
								}
								long scale = contentLength * 10000L / rateBase;
								progressListener.onLoadFinished((int) (bytesRead * scale / contentLength));
							}
							else {
								progressListener.onLoadFinished(-1);
							}
						}
					}
					catch (InterruptedException ex) {
					}
				}
			}

			// If no post was ever added, the same error post is added and the login token is
			// cleared.
			if (postNumber == 1) {
				Post post = new Post();
				post.header = "Server side error";
				post.body = "サーバからエラーが返ってきました。";
				adapter.addItem(post);
				postNumber++;
				LoginSession session = LoginSession.instance;
				session.token = null;
				session.tokenTime = 0L;
			}

			closeStream();
		}
		catch (IOException ex) {
			closeStream();
		}

	}


	/**
	 * Leaves every field at its default: buffer null, active false, postNumber 0.
	 */
	public ResponseReader() {
	}

}
