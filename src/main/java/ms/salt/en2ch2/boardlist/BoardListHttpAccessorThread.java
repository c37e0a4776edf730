/*
 * Downloads a board menu, parses it into categories, each with parallel lists of board titles and
 * host/path URLs, and hands the three lists to MenuFile to store. The input is decoded as
 * Shift_JIS and read either as HTML, where a line holding <B> opens a category and link lines
 * below it give boards, or as tab-separated text, depending on whether the URL ends in .html. Only
 * boards on four recognized domains are kept. start deletes the stored board list before
 * downloading, abort and failure paths call restoreBoardList, and onFinish refreshes server names
 * unless aborted before passing the result on.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.AbsHttpAccessorThread;
import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.database.MenuFile;

public class BoardListHttpAccessorThread extends AbsHttpAccessorThread {

	private static final String TAG = "Salt BLHAT";

	private boolean mbHtml = true;
	private Context mContext;
	private MenuFile mMenuFile = MenuFile.getInstance();
	/**
	 * Progress on a 0 to 9999 scale, raised by 50 per category while parsing; MenuFile's writing
	 * progress fills the rest.
	 */
	public int mnProgress = 0;
	public Handler mHandler = new Handler();

	private List<String> malCategory;
	private List<List<String>> malalTitle;
	private List<List<String>> malalURLBase;

	public BoardListHttpAccessorThread(Context context, String szURLString,
									   ProxySetting proxySetting) {
		super(szURLString, proxySetting);
		mContext = context;
		// With no '.' in the URL the HTML parser stays selected; "menu.html" selects HTML and
		// "menu.txt" selects the tab-separated parser.
		int nExtIndex = szURLString.lastIndexOf('.');
		if (nExtIndex > 0) {
			if (szURLString.substring(nExtIndex + 1).equalsIgnoreCase("html")) {
				mbHtml = true;
			} else {
				mbHtml = false;
			}
		}
		malCategory = new CopyOnWriteArrayList<String>();
		malalTitle = new CopyOnWriteArrayList<List<String>>();
		malalURLBase = new CopyOnWriteArrayList<List<String>>();
	}

	@Override
	public int doInBackground(InputStream isIn) {
		BufferedReader brIn = null;

		try {
			brIn = new BufferedReader(new InputStreamReader(isIn, "Shift_JIS"),
					65536);
		} catch (UnsupportedEncodingException e1) {

		}
		int nProgressCount = 0;


		try {
			boolean bCategory = false;
			String szInput;

			// Lines before the first <B> line are skipped; if none exists, no categories are
			// produced.
			if (mbHtml) {
				while ((szInput = brIn.readLine()) != null) {
					if (szInput.indexOf("<B>") >= 0) {
						bCategory = true;
						break;
					}
				}

				while (bCategory) {
					// Category name is taken between "B>" markers with the last two characters
					// dropped, e.g. "<B>News</B>" splits into "<" and "News</", giving "News".
					String[] aszKeyVal = szInput.split("B>");
					aszKeyVal[1] = aszKeyVal[1].substring(0,
							aszKeyVal[1].length() - 2);
					malCategory.add(aszKeyVal[1]);
					List<String> strTitle = new CopyOnWriteArrayList<String>();
					malalTitle.add(strTitle);
					List<String> strURLBase = new CopyOnWriteArrayList<String>();
					malalURLBase.add(strURLBase);

					mnProgress += 50;
					if (mnProgress > 9999) {
						mnProgress = 9999;
					}
					nProgressCount++;
					// The listener is told only on every sixth category to limit callbacks.
					if (nProgressCount > 5) {
						if (mOnProgressListener != null) {
							mOnProgressListener.onUpdateProgress(mnProgress);
						}
						nProgressCount = 0;
					}

					bCategory = false;
					while ((szInput = brIn.readLine()) != null) {
						if (szInput.indexOf("<B>") >= 0) {
							bCategory = true;
							break;
						}
						String[] aszSplit = null;
						if (szInput.indexOf("/>") >= 0) {
							aszSplit = szInput.split("/>");
						} else if (szInput.indexOf(" TARGET=_blank>") >= 0) {
							aszSplit = szInput.split(" TARGET=_blank>");
						}
						if (aszSplit == null) {
							if (szInput.indexOf("\">") >= 0) {
								aszSplit = szInput.split(">");
							} else {
								continue;
							}
						}
						if (aszSplit.length < 2) {
							continue;
						}
						int nBaseIndexStart = aszSplit[0].indexOf("//");
						String szURL = aszSplit[0]
								.substring(nBaseIndexStart + 2);
						if (szURL.charAt(szURL.length() - 1) == '\"') {
							szURL = szURL.substring(0, szURL.length() - 1);
						}
						if (szURL.charAt(szURL.length() - 1) == '/') {
							szURL = szURL.substring(0, szURL.length() - 1);
						}
						int nBaseIndexEnd = aszSplit[1].lastIndexOf("</");
						String szTitle = "En2ch";
						if (nBaseIndexEnd >= 0) {
							szTitle = aszSplit[1].substring(0, nBaseIndexEnd);
						}
						int nNetIndex = szURL.indexOf(".2ch.net");
						if (nNetIndex < 0) {
							nNetIndex = szURL.indexOf(".5ch.net");
						}
						if (nNetIndex < 0) {
							nNetIndex = szURL.indexOf(".open2ch.net");
						}
						if (nNetIndex < 0) {
							nNetIndex = szURL.indexOf(".bbspink.com");
						}
						// Links whose host is not on one of the four domains are dropped.
						if (nNetIndex < 0) {
							continue;
						}
						strTitle.add(szTitle);
						strURLBase.add(szURL);
					}
					if (mbAbort)
						break;
				}
			} else {
				int nProgress = 0;
				List<String> strTitle = null;
				List<String> strURLBase = null;
				while ((szInput = brIn.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(szInput, "\t");
					int nTokens = st.countTokens();
					// Two tokens start a category; three tokens are server, board and title, and
					// the URL becomes "server/board". Board lines before any category line are
					// dropped because strTitle is still null.
					if (nTokens == 2) {
						malCategory.add(st.nextToken());
						strTitle = new CopyOnWriteArrayList<String>();
						malalTitle.add(strTitle);
						strURLBase = new CopyOnWriteArrayList<String>();
						malalURLBase.add(strURLBase);
						mnProgress += 50;
						if (mnProgress > 9999) {
							mnProgress = 9999;
						}
						nProgress++;
						if (nProgress > 5) {
							if (mOnProgressListener != null) {
								mOnProgressListener.onUpdateProgress(mnProgress);
							}
							nProgress = 0;
						}
					} else if (nTokens == 3) {
						String szURL = st.nextToken() + "/" + st.nextToken();
						int nNetIndex = szURL.indexOf(".2ch.net");
						if (nNetIndex < 0) {
							nNetIndex = szURL.indexOf(".5ch.net");
						}
						if (nNetIndex < 0) {
							nNetIndex = szURL.indexOf(".open2ch.net");
						}
						if (nNetIndex < 0) {
							nNetIndex = szURL.indexOf(".bbspink.com");
						}
						if (nNetIndex >= 0 && strTitle != null && strURLBase != null) {
							strTitle.add(st.nextToken());
							strURLBase.add(szURL);
						}
					}
					if (mbAbort)
						break;
				}
			}
			if (mbAbort) {
				mMenuFile.restoreBoardList();
				return -1;
			}
			// Maps MenuFile's fraction out of 10000 onto the remaining range, e.g. mnProgress 3000
			// and fraction 5000 give 3000 + 6999 * 5000 / 10000 = 6499.
			mMenuFile
					.setOnProgressListener(new MenuFile.OnProgressListener() {
						@Override
						public void onUpdateProgress(int nProgressFraction) {
							if (mOnProgressListener != null) {
								mOnProgressListener
										.onUpdateProgress(mnProgress
												+ (9999 - mnProgress)
												* nProgressFraction / 10000);
							}
						}

						@Override
						public void onFinish(int nResult) {
							// do nothing.
						}
					});
			mMenuFile.writeBoardList(malCategory, malalTitle, malalURLBase);
		} catch (IOException e) {
			mMenuFile.restoreBoardList();
			return -1;

		}
		return 0;
	}

	@Override
	public int doInBackgroundError(int nResult) {

		return 0;
	}

	@Override
	public int onFinish(int nResult) {
		// A negative result restores the board list deleted in start.
		if (nResult < 0) {
			mMenuFile.restoreBoardList();
		}
		if (!mbAbort) {
			mMenuFile.updateServerNameInDbByDiff(mContext, mHandler);
		}
		if (mOnProgressListener != null) {
			mOnProgressListener.onFinish(nResult);
		}
		return 0;
	}

	@Override
	public int start(int nUserData) {
		// The stored board list is removed before the download begins, which is why failure paths
		// restore it.
		mMenuFile.deleteBoardList();
		return super.start(nUserData);
	}
}
