/*
 * Builds a grouped thread-history list on a background thread: start() launches a worker that
 * first loads every board-history row into a list of name and URL pairs, then walks the
 * thread-history cursor and turns each row into an adapter item appended with addToDataBack.
 * Whenever a row's URL base differs from the previous row's, a board header item is appended
 * before it, titled from the board list or from the URL itself. The optional listener gets
 * progress every tenth row and a final result code, all on the worker thread.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.CommonUtil;
import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.boardlist.BoardListThreadHistoryAdapter.BoardListThreadHistoryAdapterItem;
import ms.salt.en2ch2.database.HistoryDatabase;

/**
 * スレッド一覧をデータベースから読み込むスレッド
 */
public class BoardListThreadHistoryDBReaderThread {

	/**
	 * Receives both board header items and thread items in cursor order, appended from the worker
	 * thread.
	 */
	private BoardListThreadHistoryAdapter mThreadListAdapter;
	private HistoryDatabase mHistoryDatabase;
	/**
	 * Forwarded unchanged to getCursorThreadHistory; this class does no filtering of its own and
	 * only records each row's dropped flag.
	 */
	private boolean mbHideDroppedDat;
	/**
	 * When null, the worker sends neither progress nor finish callbacks and skips its yield.
	 */
	public OnUpdateProgressListener mOnProgressListener;

	public BoardListThreadHistoryDBReaderThread(Context context, HistoryDatabase historyDatabase, BoardListThreadHistoryAdapter boardListAdapter, boolean bHideDroppedDat) {
		mThreadListAdapter = boardListAdapter;
		mHistoryDatabase = historyDatabase;
		mbHideDroppedDat = bHideDroppedDat;
	}

	public void setOnProgressListener(OnUpdateProgressListener onProgressListener) {
		mOnProgressListener = onProgressListener;
	}

	/**
	 * Both callbacks run on the worker thread, not on the thread that called start();
	 * onUpdateProgress gets a value scaled to 0–10000, and onFinish gets 0 when at least one
	 * thread row was read, otherwise -1.
	 */
	public interface OnUpdateProgressListener {
		public void onUpdateProgress(int nProgress);
		public void onFinish(int nErrorSymbol);
	}


	/**
	 * Each call creates and starts a new worker, so calling it twice appends the whole history to
	 * the adapter twice.
	 */
	public void start() {
		ThreadMain threadMain;
		threadMain = new ThreadMain();
		threadMain.start();
	}


	public class ThreadMain extends Thread {

		private ThreadMain() {}

		public void run() {

			// Pairs a board's display name, with arrows removed, with its URL; used only to title
			// header items.
			class BoardName {
				public String mstrName;
				public String mstrURL;
			}
			
			List<BoardName> boardNameList = null;
			
			// Columns 1 and 2 of the board cursor supply name and URL; the list stays null when
			// the cursor is null or empty, which later selects the no-board-name title.
			Cursor cursorBoard = mHistoryDatabase.getCursorBoardHistory();
			if ( cursorBoard != null) {
				int nCountBoards = cursorBoard.getCount();
				if (nCountBoards > 0) {
					boardNameList = new CopyOnWriteArrayList<BoardName>(); // スレッド処理用
					cursorBoard.moveToFirst();
					for(int nBoard = 0; nBoard < nCountBoards; nBoard++) {
						BoardName boardName = new BoardName();
						boardName.mstrName = CommonUtil.deleteArrows(cursorBoard.getString(1));
						boardName.mstrURL = cursorBoard.getString(2);
						boardNameList.add(boardName);
						cursorBoard.moveToNext();
					}
				}
				cursorBoard.close();
			}
			mHistoryDatabase.closeGetBoardHistory();
			

			String strURLBaseOld = "";
			// Stays -1 when the thread cursor is null or empty; it is set to 0 only once rows
			// exist.
			int nSymbolizeResult = -1;
			
			
			Cursor cursorThread = mHistoryDatabase.getCursorThreadHistory(true, mbHideDroppedDat);
			if ( cursorThread != null) {
				int nCountThreads = cursorThread.getCount();
				if (nCountThreads > 0) {
					nSymbolizeResult = 0;
					
					cursorThread.moveToFirst();
					for(int nThread = 0; nThread < nCountThreads; nThread++) {
						// スレッド情報
						BoardListThreadHistoryAdapterItem thread = new BoardListThreadHistoryAdapterItem();
						thread.mstrThreadNumber = cursorThread.getString(2);
						thread.mcsTitle = HtmlParser.fromHtml(cursorThread.getString(3), null, null);
						// A leading '⇡' marks a shortcut entry; the flag is kept and the mark is
						// stripped from the displayed title.
						if (thread.mcsTitle.length() > 0 && thread.mcsTitle.charAt(0) == '⇡') {
							thread.mbShortcut = true;
							thread.mcsTitle = thread.mcsTitle.subSequence(1, thread.mcsTitle.length());
						}

						thread.mstrDownloaded = Integer.toString(cursorThread.getInt(6)); // こっちに登録済みログ数を登録
						// Column 7 is shown as '+N' only when positive, e.g. 12 gives '+12';
						// otherwise mstrCurrent keeps its default.
						int downloaded = cursorThread.getInt(7);
						if(downloaded > 0) {
							thread.mstrCurrent = new StringBuilder().append("+").append(Integer.toString(downloaded)).toString();
						}
						
						int bDropped = cursorThread.getInt(8);
						thread.mbDropped = (bDropped > 0);

						// A null base becomes empty, so the header logic sees just '/' and picks
						// the no-URL-information title.
						thread.mstrURLBase = cursorThread.getString(1);
						if (thread.mstrURLBase == null) {
							thread.mstrURLBase = "";
						}


						// パス
						thread.mstrFullPathName = cursorThread.getString(4);

						// 板
						String strURLBaseNew = thread.mstrURLBase+"/";
						// Only consecutive rows are compared, so a base that reappears after a
						// different one gets another header.
						if (strURLBaseNew.equals(strURLBaseOld) == false) { // 板が違っている場合は板を表すエントリを生成する
							BoardListThreadHistoryAdapterItem boardTitle = new BoardListThreadHistoryAdapterItem();
							if (strURLBaseNew.length() <= 1) {
								boardTitle.mcsTitle = "?  (no URL information)";
							} else if (boardNameList == null) {
								boardTitle.mcsTitle = "?  (no board name in the board history)";
							} else {
								int nCountBoardTitles = boardNameList.size();
								if (nCountBoardTitles > 0) {
									boolean bFound = false;
									for(int nBoard = 0; nBoard < nCountBoardTitles; nBoard++) {
										BoardName boardName = boardNameList.get(nBoard);
										String strURL = boardName.mstrURL;
										if (strURL.length() > 7) {
											int nIndexURLBase = strURL.indexOf(strURLBaseNew, 7);
											if (nIndexURLBase >= 0) {
												bFound = true;
												String strTitle = boardName.mstrName;
												// Keeps only the text after the '  −  ' separator,
												// e.g. 'Category  −  Board' becomes 'Board'.
												int nIndex = strTitle.indexOf("  −  ");
												if (nIndex >= 0) {
													nIndex += 5;
													strTitle = strTitle.substring(nIndex);
												}
												boardTitle.mcsTitle = strTitle;
												// The matched board is removed, so a later header
												// for the same base will not find it and falls back
												// to the URL-derived title.
												boardNameList.remove(nBoard);
												break;
											}

										}
									}
									if (bFound == false) {
										// The fallback title is the base up to its second slash,
										// e.g. 'host.example/board/' gives 'host.example/board'; a
										// base with fewer slashes, or one starting with '/', gets
										// the not-found text.
										int nPosBase = strURLBaseNew.indexOf('/');
										if (nPosBase > 0) {
											nPosBase = strURLBaseNew.indexOf('/',nPosBase+1);
										}
										if (nPosBase > 0) {
											boardTitle.mcsTitle = strURLBaseNew.substring(0, nPosBase);
										} else {
											boardTitle.mcsTitle = "?  (not found the board name)";
										}
									}
								} else {
									// Same URL-derived fallback, reached when earlier headers have
									// removed every board from the list.
									int nPosBase = strURLBaseNew.indexOf('/');
									if (nPosBase > 0) {
										nPosBase = strURLBaseNew.indexOf('/',nPosBase+1);
									}
									if (nPosBase > 0) {
										boardTitle.mcsTitle = strURLBaseNew.substring(0, nPosBase);
									} else {
										boardTitle.mcsTitle = "?  (the board name list is empty";
									}
								}
							}
							boardTitle.mstrURLBase ="B"; // 板を表すアイテムとして、 mstrURLBase は同じアイテムの中に固定なら何でもいい。
							mThreadListAdapter.addToDataBack(boardTitle);
							
							strURLBaseOld = strURLBaseNew;
						}
						mThreadListAdapter.addToDataBack(thread); // データ IN
						// Progress is sent on rows 0, 10, 20 and so on, scaled to 0–10000, e.g.
						// row 50 of 200 gives 2500; the full value is never sent here, only
						// onFinish.
						if ( (nThread%10)==0) {
							if (mOnProgressListener != null) {
								mOnProgressListener.onUpdateProgress(nThread*10000/nCountThreads);
								Thread.yield();
							}
						}
						

						cursorThread.moveToNext();
					}
				} else {
					nSymbolizeResult = -1; // 実質的な戻り値
				}
				cursorThread.close();
			}
			mHistoryDatabase.closeGetThreadHistory();
			
			if (mOnProgressListener != null) {
				mOnProgressListener.onFinish(nSymbolizeResult);
			}
		}

	}

}
