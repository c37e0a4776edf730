/*
 * Adds a second line layout to the thread reader. With format 1, lines are decoded as EUC-JP and
 * split on "<>" separators; any other format falls back to the inherited Shift_JIS parsing and
 * reading loop. run feeds each line to parseLine, which builds a Post and hands it to the adapter.
 * This parseLine never advances postNumber, so run does that after every line it parses. The base
 * class's buffer, counters and progress listener are shared unchanged.
 */
package app.reslist;

import java.io.IOException;

public final class LegacyResponseReader extends ResponseReader {

	/**
	 * Selects the layout; only 1 is handled here, everything else goes to the base class.
	 */
	public final int format;


	public LegacyResponseReader(String path, ResListAdapter adapter, boolean markNew, int format) {

		super(path, adapter, markNew);

		this.format = format;

	}


	@Override
	public void parseLine(String line) {

		switch (format) {
			case 1:
				Post post = new Post();
				// A line cut before its body still gives a post, with an empty body.
				post.body = "";
				// Header becomes "first: second [third] fourth ID:rest". Each missing separator
				// stops the parse there, keeping whatever header text was gathered so far.
				StringBuilder headerStr = new StringBuilder();

				// id
				int separatorEnd = line.indexOf("<>");
				if (separatorEnd >= 0) {
					String id = line.substring(0, separatorEnd);
					try {
						post.number = Integer.parseInt(id);
					}
					catch (NumberFormatException ex) {
						// A non-numeric first field falls back to the running postNumber.
						post.number = postNumber;
					}

					headerStr.append(id);
					headerStr.append(": ");

					int nameEnd = line.indexOf("<>", separatorEnd + 2);
					if (nameEnd >= 0) {
						headerStr.append(line.substring(separatorEnd + 2, nameEnd));

						int dateEnd = line.indexOf("<>", nameEnd + 2);
						if (dateEnd >= 0) {
							headerStr.append(" [");
							headerStr.append(line.substring(nameEnd + 2, dateEnd));
							headerStr.append("] ");

							int bodyEnd = line.indexOf("<>", dateEnd + 2);
							if (bodyEnd > 0) {
								headerStr.append(line.substring(dateEnd + 2, bodyEnd));

								// 本文
								separatorEnd = line.indexOf("<>", bodyEnd + 2);
								if (separatorEnd >= 0) {
									// The body lies between the fifth and sixth separators.
									String bodyStr = line.substring(bodyEnd + 2, separatorEnd);

									// Rewrite /bbs/read.cgi links as relative ones.
									for (int i = bodyStr.indexOf("href=\"/bbs/read.cgi"); i >= 0; i = bodyStr.indexOf("href=\"/bbs/read.cgi")) {
										// 6 keeps the href=" prefix and 19 skips
										// href="/bbs/read.cgi, so href="/bbs/read.cgi/a/1/5"
										// becomes href="../a/1/5". Each pass removes one match,
										// which is what ends the loop.
										bodyStr = (new StringBuilder(bodyStr.substring(0, i + 6))).append("..").append(bodyStr.substring(i + 19)).toString();
									}

									post.body = bodyStr;

									int titleEnd = line.indexOf("<>", separatorEnd + 2);
									// The seventh field becomes the title only for post 1, with an
									// arrow prefix when markNew is set; the rest after it is
									// appended as the ID.
									if (titleEnd >= 0) {
										// タイトル
										if (postNumber == 1) {
											if (markNew) {
												title = "\u21e2 " + line.substring(separatorEnd + 2, titleEnd);
											}
											else {
												title = line.substring(separatorEnd + 2, titleEnd);
											}
										}

										headerStr.append(" ID:");
										headerStr.append(line.substring(titleEnd + 2));
									}
								}
								else {
									// Without a sixth separator, everything after the fifth is
									// taken as the body.
									post.body = line.substring(bodyEnd + 2);
								}
							}
						}
					}
				}

				post.header = headerStr.toString();
				// Every line is added, even one with no separator, which yields a post with an
				// empty header and empty body.
				adapter.addItem(post);
				break;

			default:
				super.parseLine(line);
		}

	}


	@Override
	public void run() {

		switch (format) {
			case 1:
				boolean isWaiting = active;

				try {
					String line;
					int maxCount = 5;
					int passCount = 0;
					int readCount = 0;
					// Same polling loop as the base reader, but with EUC-JP decoding, 250 ms
					// between passes and no error post when nothing was parsed.
					while (isWaiting || passCount < 2) {

						isWaiting = active;
						passCount++;

						// タイトル
						if (postNumber == 1) {
							line = readLine("EUC_JP");

							if (line != null) {
								int byteCount = line.length();
								bytesRead += byteCount;
								// A first line of exactly 6 chars is treated as a server error;
								// break leaves the outer loop, so nothing more is read before the
								// stream is closed.
								if (byteCount == 6) {
									Post post = new Post();
									post.header = "Server side error";
									post.body = "サーバからエラーが返ってきました。";
									adapter.addItem(post);
									break;
								}
								else if (byteCount > 0) {
									boolean eol = false;
									int tries = 0;

									// Up to 100 waits of 250 ms each, about 25 seconds, appending
									// further reads until four "<>" separators are present; the
									// line is parsed even if they never appear.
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

											String add = readLine("EUC_JP");
											if (add != null) {
												line = line + add;
											}
										}
										tries++;
									}
									parseLine(line);
								}
								// The title line counts as post 1 here, even when it was empty.
								postNumber++;
							}
						}

						// レス
						while ((line = readLine("EUC_JP")) != null) {
							int byteCount = line.length();
							bytesRead += byteCount;
							// Lines shorter than 2 chars are skipped and do not advance
							// postNumber.
							if (byteCount >= 2) {
								parseLine(line);
								postNumber++;
								// Progress is first reported after 6 lines, then after every 101.
								if (++readCount > maxCount) {
									if (progressListener != null) {
										if ((rateBase > 0) && (contentLength > 0)) {
											if (bytesRead > contentLength) {
												bytesRead = contentLength;
											}
											// For example, contentLength 1000, rateBase 2000 and
											// bytesRead 500 give a scale of 5000 and a reported
											// value of 500*5000/1000 = 2500.
											long scale = contentLength * 10000L / rateBase;
											progressListener.onLoadFinished((int) (bytesRead * scale / contentLength));
										}
										else {
											progressListener.onLoadFinished(-1);
										}
									}
									maxCount = 100;
									readCount = 0;
								}
							}
						}

						if (isWaiting) {
							try {
								sleep(250);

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
					// closeStream reports postNumber - 1 to the listener and sets finished.
					closeStream();
				}
				catch (IOException ex) {
					closeStream();
				}
				break;

			default:
				super.run();
		}

	}

}
