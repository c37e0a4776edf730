/*
 * Keeps the board list as a tab-indented text file, along with three rotated earlier generations,
 * a .bak copy and a serialized file of pending URL changes. writeBoardList writes the current
 * list. deleteBoardList shifts the generations back one step and moves the current file to .bak,
 * which restoreBoardList moves back. getAll parses any generation into MenuItem rows.
 * updateServerNameInDbByDiff matches boards between the current list and generation 1 by category
 * and title, then passes changed URLs to updateServerNameInDbByUrlPairs, which applies them to
 * HistoryDatabase and saves the remainder through writeUrlPairs for readUrlPairs to read back. One
 * shared instance locks on itself around file access.
 */
package ms.salt.en2ch2.database;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.CommonUtil;

/**
 * menu.txtの内容を扱う
 *
 */
public class MenuFile
{
	private static final String TAG = "Salt MF";
	/**
	 * Eagerly created singleton; every synchronized block locks on this one object, so file
	 * operations from different threads run one at a time.
	 */
	private static MenuFile instance = new MenuFile();
	private final String mstrFullPathName = "/data/data/ms.salt.en2ch2/menu.txt";
	/**
	 * Holds the serialized list of URL pairs not yet applied, written by writeUrlPairs and read by
	 * readUrlPairs.
	 */
	private final String mstrFullPathNameMenuDiff = "/data/data/ms.salt.en2ch2/menu_diff.dat";
	
	private MenuFile()
	{
	}
	
	public static MenuFile getInstance()
	{
		return instance;
	}
    
    /**
     * アプリの板リストを削除する(ファイル機能のみ)
     */
    public void deleteBoardList()
    {
    	// Rotates oldest first: pr2 is copied onto pr3 before pr1 overwrites pr2, and so on, so
    	// each generation moves back one step without being lost; the reverse order would copy the
    	// same file into every slot. These copies run outside the lock.
    	CommonUtil.copyFile("/data/data/ms.salt.en2ch2/menu.txt.pr2",
    						"/data/data/ms.salt.en2ch2/menu.txt.pr3");
    	CommonUtil.copyFile("/data/data/ms.salt.en2ch2/menu.txt.pr1",
				"/data/data/ms.salt.en2ch2/menu.txt.pr2");
    	CommonUtil.copyFile("/data/data/ms.salt.en2ch2/menu.txt",
				"/data/data/ms.salt.en2ch2/menu.txt.pr1");
    	
    	// Any existing .bak is deleted first so the rename has a free target; afterwards menu.txt
    	// is absent until writeBoardList or restoreBoardList recreates it.
    	synchronized (this)
        {
	    	File fileOld = new File(mstrFullPathName);
	    	File fileNew = new File(mstrFullPathName + ".bak");
	    	if (fileNew.exists() && fileNew.isFile())
	    	{
	    		fileNew.delete();
	    	}
	    	
			fileOld.renameTo(fileNew);
        }
    }
    
    /**
     * 現在の板リストの全項目を読む
     * @return 読めなければ null
     */
    public List<MenuItem> getAll()
    {
    	// Generation 0 is the current menu.txt.
    	return getAll(0);
    }
    
    /**
     * 板URLから「カテゴリ名  −  板名」を得る
     * @param strURLBase 板URL
     * @return 見つからなければ null
     */
    public String getBoardName(String strURLBase)
    {
        synchronized (this)
        {
        	// URLs containing none of the three host substrings get a fixed label at once, without
        	// reading the file.
        	if (strURLBase.indexOf("2ch.net") < 0
        			&& strURLBase.indexOf("5ch.net") < 0
        			&& strURLBase.indexOf("2ch.sc") < 0)
        	{
        	// 2ch系以外はしたらば扱い
        		return "したらば  \u2212  したらば";
        	}
        	
	        File file = new File(mstrFullPathName);
	        if (!file.exists() || !file.isFile()) return null;
	        
	        FileInputStream is = null;
	        InputStreamReader isr = null;
	        BufferedReader br = null;
	        String strCategory = null;
	        String strTitle = null;
	        boolean bFound = false;
	        try
	        {
	        	is = new FileInputStream(file);
	        	isr = new InputStreamReader(is);
	        	br = new BufferedReader(isr, 65536);
	        	String strText = null;
	        	while (true)
	        	{
	        		strText = br.readLine();
	        		if (strText == null) break;
	        		
	        		// Board lines start with two tabs ("\t\tTitle\tURL"), category lines with one;
	        		// any line with no "\t\t" anywhere counts as a category.
	        		if (strText.indexOf("\t\t") < 0)
	        		{
	        		// カテゴリ
	        			int nPos = strText.indexOf('\t', 1);
	        			if (nPos < 0)
	        			{
	        				strCategory = strText.substring(1);
	        			}
	        			else
	        			{
	        				strCategory = strText.substring(1, nPos);
	        			}
	        		}
	        		else
	        		{
	        		// カテゴリ以外
	        			int nPos = strText.indexOf('\t', 2);
	        			if (nPos >= 0)
	        			{
	        				strTitle = strText.substring(2, nPos);
	        				int nStart = nPos + 1;
	        				int nEnd = strText.indexOf('\t', nStart);
	        				String strURL = (nEnd < 0)
	        						? strText.substring(nStart)
	        						: strText.substring(nStart, nEnd);
	        				// Comparison ignores case but otherwise needs an exact match; the
	        				// first match wins.
	        				if (strURL.equalsIgnoreCase(strURLBase))
	        				{
	        					bFound = true;
	        					break;
	        				}
	        			}
	        		}
	        	}
	        }
	        catch (java.io.IOException e)
	        {
	        }
	        finally
	        {
		        if (br != null)
		        {
			        try
			        {
			        	br.close();
			        }
			        catch (java.io.IOException e)
			        {
			        }
		        }
		        if (isr != null)
		        {
			        try
			        {
			        	isr.close();
			        }
			        catch (java.io.IOException e)
			        {
			        }
		        }
		        if (is != null)
		        {
			        try
			        {
			            is.close();
			        }
			        catch (java.io.IOException e)
			        {
			        }
		        }
	        }
	        
	        // Example: a match under category "Sports" with title "News" returns "Sports  −
	        // News", using U+2212 with two spaces on each side.
	        if (bFound && strCategory != null && strTitle != null)
	        {
	        	return strCategory + "  \u2212  " + strTitle;
	        }
	        return null;
        }
    }
    
    /**
     * 板リストの全項目を読む
     * @param nNumber 0: 新 menu.txt
     * 			      1: 1世代前 menu.txt.pr1
     * 			      2: 2世代前 menu.txt.pr2
     * 			      3: 3世代前 menu.txt.pr3
     * @return 読めなければ null
     */
    public List<MenuItem> getAll(int nNumber)
    {
        synchronized (this)
        {
        	
	// ファイルデータ取得
	        FileInputStream is = null;
	        InputStreamReader isr = null;
	        BufferedReader br = null;
	        List<MenuItem> list = null;
	        
	        File file = null;
	        // Any number outside 1–3, including negatives, reads the current file.
	        switch (nNumber)
	        {
	        case 3:
	        	file = new File(mstrFullPathName + ".pr3");
	        	break;
	        case 2:
	        	file = new File(mstrFullPathName + ".pr2");
	        	break;
	        case 1:
	        	file = new File(mstrFullPathName + ".pr1");
	        	break;
	        case 0:
	        default:
	        	file = new File(mstrFullPathName);
	        	break;
	        }
	        
		    // A missing file leaves list null.
		    if (file.exists() && file.isFile())
		    {
		        try
		        {
		        	is = new FileInputStream(file);
		        	isr = new InputStreamReader(is);
		        	br = new BufferedReader(isr, 65536);
		        	String strText = null;
		        	
		        	// A CopyOnWriteArrayList lets callers iterate the result while it is being
		        	// modified.
		        	list = new CopyOnWriteArrayList<MenuItem>();
		        	MenuItem item = null;
			        int n = 0;
		        	while (true)
		        	{
		        		strText = br.readLine();
		        		if (strText == null) break;
		        		item = new MenuItem();
		        		// mnID is the 0-based line index and counts category and board lines
		        		// alike.
		        		item.mnID = n++;
		        		
		        		if (strText.indexOf("\t\t") < 0)
		        		{
		        		// カテゴリ
			        		item.mbCategory = true;
		        			// Unlike getBoardName, everything after the first tab becomes the
		        			// title, including any later tabs.
		        			item.mstrTitle = strText.substring(1);
		        			list.add(item);
		        		}
		        		else
		        		{
		        		// カテゴリ以外
			        		item.mbCategory = false;

		        			int nPos = strText.indexOf('\t', 2);
		        			// A two-tab line with no third tab is still added, with null title and
		        			// URL.
		        			if (nPos >= 0)
		        			{
			        			item.mstrTitle = strText.substring(2, nPos);
			        			// The URL is everything after the tab that ends the title.
			        			item.mstrURLBase = strText.substring(nPos + 1);
		        			}
		        			list.add(item);
		        		}
		        	}
		        	br.close();
	        	    isr.close();
		            is.close();
	        	}
		        catch (java.io.IOException e)
		        {
		        // 開けなければ null、読み込み途中なら読めた分を返す
		        }
		        finally
		        {
			        if (br != null)
			        {
				        try
				        {
				        	br.close();
				        }
				        catch (java.io.IOException e)
				        {
				        }
			        }
			        if (isr != null)
			        {
				        try
				        {
				        	isr.close();
				        }
				        catch (java.io.IOException e)
				        {
				        }
			        }
			        if (is != null)
			        {
				        try
				        {
				            is.close();
				        }
				        catch (java.io.IOException e)
				        {
				        }
			        }
		        }
		    }

    		return list;
        }
    }
    
    /**
     * 現在と1世代前の板リストの差分から、DBのサーバ名を更新する
     * @param context
     * @param handler
     */
    public void updateServerNameInDbByDiff(final Context context, final Handler handler)
    {
    // 現在の板リストの取得
    	List<MenuItem> listNow = getAll(0);
    	// If either generation is missing, the database is left untouched.
    	if (listNow == null) return;
        
    // 一世代前の板リストの取得
    	List<MenuItem> list1Gen = getAll(1);
    	if (list1Gen == null) return;
    	
    // 両板リストのサーバName取得
    	Map<String, String> mapNow = new HashMap<String, String>();
    	Map<String, String> map1Gen = new HashMap<String, String>();
    	// strCategory carries the latest category into the boards after it; keys join category and
    	// title with no separator, so "AB"+"C" and "A"+"BC" collide, and a later duplicate key
    	// overwrites an earlier one.
    	String strCategory = "";
    	for (MenuItem item: listNow)
    	{
    		if (item.mbCategory)
    		{
    			strCategory = item.mstrTitle;
    		}
    		else
    		{
    			mapNow.put(strCategory + item.mstrTitle, item.mstrURLBase);
    		}
    	}
    	strCategory = "";
    	for (MenuItem item: list1Gen)
    	{
    		if (item.mbCategory)
    		{
    			strCategory = item.mstrTitle;
    		}
    		else
    		{
    			map1Gen.put(strCategory + item.mstrTitle, item.mstrURLBase);
    		}
    	}
    	
    // サーバUrlの変更分の取得
    	List<CommonUtil.Pair<String, String>> listUrlPairs = new CopyOnWriteArrayList<CommonUtil.Pair<String, String>>();
    	// Only boards present in both generations with differing URLs yield (old, new) pairs;
    	// added or removed boards are ignored. Order follows HashMap iteration.
    	for (String strKey: mapNow.keySet())
    	{
    		String strOld = map1Gen.get(strKey);
    		if (strOld != null)
    		{
    			if (!strOld.equals(mapNow.get(strKey)))
    			{
    				listUrlPairs.add(CommonUtil.Pair.of(strOld, mapNow.get(strKey)));
    			}
    		}
    	}
    	
    	// Runs on the caller's thread; the handler is used only to post toasts.
    	updateServerNameInDbByUrlPairs(context, handler, listUrlPairs);
    }

    /**
     * Applies each (old, new) pair through HistoryDatabase.updateServerName and consumes the
     * caller's list from its end, so remove(i) never shifts the indices of pairs still waiting.
     */
    public void updateServerNameInDbByUrlPairs(final Context context,
    							final Handler handler,
    							final List<CommonUtil.Pair<String, String>> pairs)
    {
    	if (pairs == null) return;
    	final int nSize = pairs.size();
    	// One fifteenth of the count; checkpoints and toasts happen only when this exceeds 10,
    	// i.e. with at least 165 pairs.
    	final int n10Percent = nSize / 15;
		final int nSize_1 = nSize - 1;
    // 全サーバUrl処理
    	if (nSize > 0)
    	{
    		HistoryDatabase hdb = new HistoryDatabase(context);
    		CommonUtil.Pair<String, String> p;
    		for (int i = nSize_1; i >= 0; --i)
    		{
    			p = pairs.get(i);
    			hdb.updateServerName(p.first, p.second);
    			pairs.remove(i);
    			
    			if (n10Percent > 10)
    			{
	    			// Example: with 300 pairs n10Percent is 20, so checkpoints fall at i = 280,
	    			// 260, …, 0; at i = 280 the remaining 280 pairs are saved and the toast shows
	    			// "19/300 = 7%" (nProgress 93, nDoneClient 19).
	    			if ((i % n10Percent) == 0)
	    			{
	    			// 1/n 終ったら pairs を保存
	    				writeUrlPairs(pairs);
	    				
	    			// 終了状況表示
						final int nProgress = i * 100 / nSize;
						// Final copies let the anonymous Runnable capture these values.
						final int nSizeTmp = nSize;
						final int nDoneClient = nSize_1 - i;

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(context,
										"En2ch: データベース更新中。。。 "
										+ nDoneClient + "/" + nSizeTmp + " = " + (100 - nProgress) + "%",
										Toast.LENGTH_SHORT).show();
							}
						});
	    			}
    			}
    		}

			// This last save writes the now-empty list; readUrlPairs deletes the file when it
			// reads an empty list.
			writeUrlPairs(pairs);
			
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context,
							"En2ch: データベース更新完了",
							Toast.LENGTH_LONG).show();
				}
			});
    	}
    }
    
    /**
     * 板リストを新しい形式で書き出す
     * @param listCategories
     * @param listListTitles
     * @param listListURLBases
     *
     * ファイル形式などの詳細仕様
     * UTF-8
     * カテゴリは行頭はTAB(1文字)で始まりカテゴリ名のみの行
     * カテゴリ以外は行頭2TABsで始まり "\t\tTitle\tURLBase" の行
     */
    public void writeBoardList(
    						final List<String> listCategories,
    						final List<List<String>> listListTitles,
    						final List<List<String>> listListURLBases)
    {
        synchronized (this)
        {
        	final File file = new File(mstrFullPathName);
	        try
	        {
		    	// A mkdirs failure is ignored; if the file then cannot be opened, the method
		    	// returns without calling onFinish.
		    	file.getParentFile().mkdirs();
	        }
	        catch (Exception e)
	        {
	        }
	
	        FileOutputStream os = null;
	        try
	        {
		    	os = new FileOutputStream(file);
	        }
	        catch (java.io.FileNotFoundException e)
	        {
	        }
	        if (os == null) return;
	        
	        final OutputStreamWriter osw = new OutputStreamWriter(os);
	        final BufferedWriter bw = new BufferedWriter(osw);
	
	        try
	        {
	        	// listListTitles and listListURLBases need at least as many entries as
	        	// listCategories, and each URL list at least as many as its title list; otherwise
	        	// get throws, and that exception is not caught.
	        	final int nSize = listCategories.size();
	        	List<String> listTitle;
	        	List<String> listURLBase;
	        	int nTitleSize;
	        	for (int i = 0; i < nSize; ++i)
	    	    {
	        		listTitle = listListTitles.get(i);
	        		listURLBase = listListURLBases.get(i);
	        		
	        		nTitleSize = listTitle.size();
	        		
	        		// Categories with no boards are skipped entirely, so the written file has no
	        		// empty categories.
	        		if (nTitleSize > 0)
	        		{
		        		bw.write('\t');
		        		bw.write(listCategories.get(i));
		        		bw.newLine();
		        			
						if (mOnProgressListener != null)
						{
							// Progress is in units of 1/10000: category index 3 of 12 reports
							// 2500. It is reported only for non-empty categories, before their
							// boards are written.
							mOnProgressListener.onUpdateProgress(i * 10000 / nSize);
						}
		        			
			        	for (int n = 0; n < nTitleSize; ++n)
			        	{
			        		bw.write("\t\t");
			        		bw.write(listTitle.get(n));
			        		bw.write('\t');
			        		bw.write(listURLBase.get(n));
			        		bw.newLine();
			        	}
	        		}
	    	    }
	        }
	        catch(java.io.IOException e)
	        {
	        }
	        
	        try
	        {
	    	    // Closing the BufferedWriter flushes the buffered text to the file.
	    	    bw.close();
	    	    osw.close();
	            os.close();
	        }
	        catch (java.io.IOException e)
	        {
	        }
			
			if (mOnProgressListener != null)
			{
				mOnProgressListener.onFinish(0);
			}
        }
    }
    
    /**
     * サーバUrlの変更分(未処理分)を保存する
     * @param list
     */
    public void writeUrlPairs(final List<CommonUtil.Pair<String, String>> list)
    {
    	if (list == null) return;
    	
        // Each call overwrites the diff file with the whole list.
        synchronized (this)
        {
        	final File file = new File(mstrFullPathNameMenuDiff);
	        try
	        {
		    	file.getParentFile().mkdirs();
	        }
	        catch (Exception e)
	        {
	        }
	        
	        FileOutputStream bos = null;
	        ObjectOutputStream os = null;
	        try
	        {
		        bos = new FileOutputStream(mstrFullPathNameMenuDiff);
		        os = new ObjectOutputStream(bos);
		        // Uses Java serialization of the list object; an IOException is swallowed.
		        os.writeObject(list);
		        os.close();
		        bos.close();
	        }
	        catch (IOException e)
	        {
	        }
	        finally
	        {
	        	if (os != null)
	        	{
	        		try { os.close(); } catch (IOException e) { }
	        	}
	        	if (bos != null)
	        	{
	        		try { bos.close(); } catch (IOException e) { }
	        	}
	        }
        }
    }
    
    /**
     * 保存したサーバUrlの変更分を読む(空ならファイルを削除する)
     * @return 読めなければ null
     */
    public List<CommonUtil.Pair<String, String>> readUrlPairs()
    {
        synchronized (this)
        {
        	CopyOnWriteArrayList<CommonUtil.Pair<String, String>> list = null;
        	FileInputStream bis = null;
        	ObjectInputStream is = null;
	        try
	        {
		        bis = new FileInputStream(mstrFullPathNameMenuDiff);
		        is = new ObjectInputStream(bis);
		        // The stored object is cast to CopyOnWriteArrayList, the list type that
		        // updateServerNameInDbByDiff builds.
		        list = (CopyOnWriteArrayList<CommonUtil.Pair<String, String>>) is.readObject();
		        is.close();
		        bis.close();
	        }
	        catch (FileNotFoundException e2)
	        {
	        	// A missing file, a read error or an unknown class all give null.
	        	return null;
	        }
	        catch (IOException e)
	        {
	        	return null;
	        }
	        catch (ClassNotFoundException e3)
	        {
	        	return null;
	        }
	        finally
	        {
	        	if (is != null)
	        	{
	        		try { is.close(); } catch (IOException e) { }
	        	}
	        	if (bis != null)
	        	{
	        		try { bis.close(); } catch (IOException e) { }
	        	}
	        }
	        
	        if (list != null)
	        {
	        	// An empty list means every pair has been applied, so the file is deleted and the
	        	// next call returns null; the empty list is still returned this time.
	        	if (list.size() == 0)
	        	{
		        	final File file = new File(mstrFullPathNameMenuDiff);
			    	if (file.exists() && file.isFile())
			    	{
			    		file.delete();
			    	}
	        	}
	        }
	        
            return list;
        }
    }
    
    /**
     * バックアップ(.bak)から板リストを戻す
     */
    public void restoreBoardList()
    {
        // Reverses the last step of deleteBoardList by removing menu.txt and renaming .bak back;
        // with no .bak the current file is simply deleted. The pr1–pr3 generations are not rolled
        // back.
        synchronized (this)
        {
	    	File fileOld = new File(mstrFullPathName);
	    	File fileNew = new File(mstrFullPathName + ".bak");
	    	if (fileOld.exists() && fileOld.isFile())
	    	{
	    		fileOld.delete();
	    	}
	    	
			fileNew.renameTo(fileOld);
        }
    }
    
    /**
	 * 板リストデータ
     * 項目1個の構造
     */
    public class MenuItem
    {
    	/** カテゴリなら true、以外は false */
    	public boolean mbCategory;
    	/** カテゴリ名・板名 */
    	public String mstrTitle;
    	
    	/**　項目の通し番号 0～ */
    	public int mnID;
    	/**　板のURL(mbCategory が false 時のみ有効) */
    	public String mstrURLBase;
    }
    
    /**
     * Only writeBoardList reports to this listener; null means no reporting.
     */
    public OnProgressListener mOnProgressListener;
    public interface OnProgressListener
    {
    	abstract void onFinish(int nResult);
    	abstract void onUpdateProgress(int nProgress);
    }
    public void setOnProgressListener(OnProgressListener listener)
    {
    	mOnProgressListener = listener;
    }
}
