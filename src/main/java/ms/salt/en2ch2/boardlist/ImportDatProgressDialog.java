/*
 * Imports thread logs from a directory tree into the history database while a progress dialog is
 * shown. start() runs a worker that opens the database, recursively scans the base directory for
 * files ending in .dat, derives each file's board URL and thread id from its path relative to the
 * base, reads the title from its first line, and records a thread row plus, when the board name is
 * known, a board row. Progress and the final summary alert are posted through a Handler, and the
 * worker then calls dismiss(), which also raises the abort flag and closes the database. The Back
 * key only raises the abort flag.
 */
package ms.salt.en2ch2.boardlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.database.HistoryDatabase;
import ms.salt.en2ch2.database.MenuFile;

/**
 * 進捗ダイアログ
 * en2ch の dat ファイルをとってきて履歴データベースに登録するだけのダイアログ
 */
public class ImportDatProgressDialog extends ProgressDialog {
	/**
	 * Used as a length to cut the base prefix off each found file path, so the remaining relative
	 * path can be read as board URL and thread id.
	 */
	public String mstrBaseDirectory;
	public int mnLengthBaseDirectory;

	private Context mContext;
	/**
	 * Bound to the looper of the thread that constructs the dialog, so posted progress and alert
	 * updates run there instead of on the worker.
	 */
	private Handler mHandler= new Handler();
	/**
	 * Written by the worker before the summary Runnable that reads it is posted.
	 */
	private int mnCountImported;

	/**
	 * Opened by the worker in run(), then closed and nulled by dismiss().
	 */
	private HistoryDatabase mHistoryDatabase;
	
	/**
	 * One thread object per dialog; Thread.start() throws IllegalThreadStateException on a second
	 * call, so start() works only once.
	 */
	private MainThread mMainThread = new MainThread();

	public ImportDatProgressDialog(Context context, String strImportDatBaseDirectory) {
		super(context);
		mContext = context;
		mstrBaseDirectory = strImportDatBaseDirectory;
		mnLengthBaseDirectory = strImportDatBaseDirectory.length();
	}
	
	/**
	 * Called by the worker when the scan ends and possibly from the UI; it raises the abort flag
	 * before closing the database, so a running scan stops at its next check.
	 */
	public void dismiss() {
		super.dismiss();
		mMainThread.abort();
		if (mHistoryDatabase != null) {
			mHistoryDatabase.close();
			mHistoryDatabase = null;
		}
	}
	
	/**
	 * Back sets the abort flag and consumes the key without dismissing; the worker then stops
	 * scanning, still posts 100 percent and the summary with the partial count, and dismisses
	 * itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mMainThread.abort();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * スレッドを開始する。
	 */
	public void start() {
		mMainThread.start();
	}

	public class MainThread extends Thread {

		/**
		 * Volatile so the worker sees the flag when it is set from another thread, as the Back key
		 * handler does.
		 */
		private volatile boolean mbAbort = false;

		private MainThread() {}

		public void abort() {
			mbAbort = true;
		}

		/**
		 * メインスレッド
		 */
		public void run() {
			mHistoryDatabase = new HistoryDatabase(mContext);
			// Level 0 marks the base directory, and only its loop drives the progress bar.
			mnCountImported = FindFile(mstrBaseDirectory, 0);
	
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setProgress(100);
				}
			});
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(mContext)
						.setTitle("En2ch")
						.setMessage("Imported "+mnCountImported+" files.\n\n" + mnCountImported + " ファイルを取り込みました。")
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
				}
			});

			dismiss();
		}


		/**
		 * Returns the sum of insertHistoryToThread results for this directory and its
		 * subdirectories; a path that is not a directory or cannot be listed yields 0.
		 */
		private int FindFile(String strPath, int level) {
			int nCountImported = 0;
	
			File fileCurrent = new File(strPath);
			if (fileCurrent.isDirectory() == false) {
				return 0;
			}
			File files[] = fileCurrent.listFiles();
			if (files == null) {
				return 0;
			}
			int nCount = files.length;
			for(int nFile = 0; nFile < nCount; nFile++) {
				// Checked before each entry, so an abort leaves the rest of this directory, and of
				// each enclosing loop, unscanned.
				if (mbAbort == true) {
					break;
				}
				File file = files[nFile];
				if (file.isDirectory()){
					nCountImported += FindFile(file.toString(), level+1); // 深さ level のフォルダ再帰検索
				}
	
				// dat ファイルならば対応づける
				String strFileName = file.toString();
				int nLength = strFileName.length();
				if (nLength >= 4) {
					// Lowercased so '.DAT' also matches.
					String strLastThree = strFileName.substring(strFileName.length()-4).toLowerCase();
					if (strLastThree.equals(".dat") == true) {
						// 板名をファイルの相対位置から求める
						String strBoard = strFileName.substring(mnLengthBaseDirectory);
						String strURL = "";
						String strThreadId = "";
						int nPos = strBoard.lastIndexOf("/dat");
						if (nPos >= 0) {
							strURL = strBoard.substring(0, nPos);
							String strDat = strBoard.substring(nPos+5);
							nPos = strDat.lastIndexOf('.');
							if (nPos >= 0) {
								strThreadId = strDat.substring(0, nPos);
							}
						} else {
							// Without a '/dat' segment the URL stays empty, so no board row is
							// written, and the id is the name between the last '/' and the last
							// '.'.
							nPos = strBoard.lastIndexOf('.');
							if (nPos >= 0) {
								nPos = strBoard.lastIndexOf('/', nPos);
								if (nPos >= 0) {
									strThreadId = strBoard.substring(nPos+1, strBoard.lastIndexOf('.'));
								}
							}
						}
						
						// タイトルを dat の一行目から求める
						String strTitle = "";
						FileInputStream fileInputStream = null;
						InputStreamReader inputStreamReader = null;
						BufferedReader bufferReader = null;
						try {
							fileInputStream = new FileInputStream(file);
							// Dat logs are decoded as Shift_JIS, and only the first line is
							// needed.
							inputStreamReader = new InputStreamReader(fileInputStream, "Shift_JIS");
							bufferReader = new BufferedReader(inputStreamReader, 65536);
							
							// 一行目を読む
							String strLine = null;
							int nIndex1;
							// The first line holds fields separated by '<>', and the title is
							// everything after the fourth separator, e.g.
							// 'name<>mail<>date<>body<>Title' gives 'Title'; a line with fewer
							// separators is skipped without inserting.
							if ( (strLine = bufferReader.readLine()) != null) {
								if ((nIndex1=strLine.indexOf("<>")) >= 0) {
									nIndex1 += 2;
									int nIndex2;
									if ((nIndex2=strLine.indexOf("<>", nIndex1)) >= 0) {
										nIndex2 += 2;
										int nIndex3;
										if ((nIndex3=strLine.indexOf("<>", nIndex2)) >= 0) {
											nIndex3 += 2;
											int nIndex4;
											if ((nIndex4=strLine.indexOf("<>", nIndex3)) >= 0) {
												nIndex4 += 2;
												strTitle = strLine.substring(nIndex4); 
												if (mHistoryDatabase != null) {
													// An abort here returns before the insert, so the
													// file just parsed is not counted.
													if (mbAbort == true) {
														return nCountImported;
													}
													nCountImported += mHistoryDatabase.insertHistoryToThread(strURL, strThreadId, strTitle, strFileName);
													
													// 板名取得と、そのための板 URL 変換
													if (!strURL.equals("")) {
														// A board row is added only when the URL is
														// non-empty and the menu file knows its name; its
														// stored URL is the board's subject.txt over http.
														String strBoardName = MenuFile.getInstance().getBoardName(strURL); // 板設定から
														if (strBoardName != null) {
															boolean bAddArrow;
															// With an owner activity, the static
															// Globals.autoScroll flag decides the arrow prefix;
															// otherwise the pref_key_add_arrow preference does,
															// defaulting to true.
															Activity activity = getOwnerActivity();
															if (activity!= null) {
																Globals globals = (Globals)activity.getApplication();
																bAddArrow = Globals.autoScroll;
															} else {
																// このケースはないだろうな
																Context targetContext = getContext();
																SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(targetContext);
																if (sp != null) {
																	bAddArrow = sp.getBoolean(targetContext.getString(R.string.pref_key_add_arrow), true);
																} else {
																	bAddArrow = false;
																}
															}
															if (bAddArrow) {
																// The '⇢ ' prefix becomes part of the stored name;
																// the history reader in this package passes board
																// names through CommonUtil.deleteArrows when loading
																// them.
																mHistoryDatabase.insertHistoryToBoard("⇢ "+strBoardName, "http://"+strURL+"/subject.txt");
															} else {
																mHistoryDatabase.insertHistoryToBoard(strBoardName, "http://"+strURL+"/subject.txt");
															}
														}
													}
												}
											}
										}
									}
								}
							}
						} catch (FileNotFoundException e) {
						} catch (IOException e) {
						} finally {
							// The streams are closed only when the buffered reader was created.
							if (bufferReader != null) {
								try {
									bufferReader.close();
									inputStreamReader.close();
									fileInputStream.close();
								} catch (IOException e) {} // 無視する
							}
						}
					}
				}
				// プログレスバーの更新
				if (level == 0) {
					final int nProgress = nFile*100/nCount;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setProgress(nProgress);
						}
					});
				}
			}
			return nCountImported;
		}
	}

}
