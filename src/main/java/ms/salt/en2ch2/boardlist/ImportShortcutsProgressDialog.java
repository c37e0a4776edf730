/*
 * Imports shortcuts from an XML file on a background thread while this progress dialog shows how
 * far it has got. start() launches MainThread, whose run() parses the file into a DOM tree and
 * reads each bookmark element's href, fullpath and kind attributes plus its title child. It then
 * writes rows to HistoryDatabase according to kind. Progress updates and the final count alert are
 * posted through mHandler, so that UI work runs on the handler's thread rather than on the worker.
 * The back key sets an abort flag that the loop checks before each bookmark, and run() ends by
 * dismissing the dialog, which closes the database field.
 */
package ms.salt.en2ch2.boardlist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ms.salt.en2ch2.database.HistoryDatabase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ImportShortcutsProgressDialog extends ProgressDialog {
	private Context mContext;
	private HistoryDatabase mHistoryDatabase;
	public String mstrFullPathName;
	/**
	 * Created with the dialog, so it is bound to the constructing thread's Looper; that thread
	 * must have one, or the no-argument Handler constructor throws.
	 */
	private Handler mHandler = new Handler();
    /**
     * A single thread instance, so start() works once; a second Thread.start() throws
     * IllegalThreadStateException.
     */
    private MainThread mMainThread = new MainThread();
    
    public ImportShortcutsProgressDialog(Context context, String strFullPathName) {
    	super(context);
        mContext = context;
        mstrFullPathName = strFullPathName;
    }
    
    @Override
    public void dismiss() {
    	super.dismiss();
        // The null check covers dismiss() before run() has opened the database and repeated
        // dismiss() calls.
        if (mHistoryDatabase != null) {
        	mHistoryDatabase.close();
        	mHistoryDatabase = null;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
    		// Let the system handle all other key events
        	return super.onKeyDown(keyCode, event);
        } else {
        	// Otherwise, consume the event
            mMainThread.abort();
            return true;
        }
    }

    public void start() {
        mMainThread.start();
    }
    
	public class MainThread extends Thread {
		private volatile boolean mbAbort = false;
		
	    private MainThread() {
	    }
	    
	    public void abort() {
	    	mbAbort = true;
	    }
	    
	    /**
	     * Returns how many insertItemToShortcut calls reported true, using its own HistoryDatabase
	     * that is closed before returning.
	     */
	    private int importShortcuts(String strPathName) {
	    	int nCountImported = 0;
	    	HistoryDatabase historyDatabase = new HistoryDatabase(mContext);
	    	
	    	// Get the XML file object
	    	File xmlFile = new File(strPathName);
	    	// Get the document builder factory
	    	DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	    	// Do not resolve external entities where the parser supports disabling them
	    	try {
	    		// setFeature throws ParserConfigurationException when the parser lacks a feature;
	    		// it is caught so parsing goes on with default settings.
	    		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	} catch (ParserConfigurationException e) {
	    		// Feature not supported by this parser
	    	}
		  // Using factory get an instance of document builder
	    	DocumentBuilder docBuilder = null;
	    	try {
	    		docBuilder = docBuilderFactory.newDocumentBuilder();
	    	} catch (ParserConfigurationException e) {
	    		e.printStackTrace();
	    	}
	    	// Parse using builder to get DOM representation of the XML file
	    	Document domDocument = null;
	    	// If building or parsing fails, domDocument stays null, nothing is inserted and the
	    	// alert reports 0.
	    	if (docBuilder != null) {
	    		try {
	    			domDocument = docBuilder.parse(xmlFile);
	    		} catch (SAXException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    		
	    		if (domDocument != null) {
			    	Element root = domDocument.getDocumentElement();
			    	// getElementsByTagName matches bookmark elements at any depth, not only direct
			    	// children of the root.
			    	NodeList bookmarks = root.getElementsByTagName("bookmark");
			    	int N = bookmarks.getLength();
			    	for (int i = 0; i < N; ++i) {
			    		// Checked once per bookmark, before any of its rows are written.
			    		if (mbAbort)
			    			break;
			    		
			    		Node bookmark = bookmarks.item(i);
			    		NamedNodeMap attributes = bookmark.getAttributes();
			    		int attributeLength = attributes.getLength();
				    	// Attributes missing from the element stay empty; names match
				    	// case-insensitively and a repeated name keeps its last value.
				    	String strHref = "";  // "http://pc12.2ch.sc/test/read.cgi/pasoko/1142523235/"
				    	String strFullPath = "";
				    	String strKind = "";
			    		for (int j = 0; j < attributeLength; ++j) {
					    	Node attribute = attributes.item(j);
					        String strNodeName = attribute.getNodeName();
					        if (strNodeName.equalsIgnoreCase("href")) {
					        	strHref = attribute.getNodeValue();
					        } else if (strNodeName.equalsIgnoreCase("fullpath")) {
					        	strFullPath = attribute.getNodeValue();
					        } else if (strNodeName.equalsIgnoreCase("kind")) {
					        	strKind = attribute.getNodeValue();
					        }
			    		}
				        
				    	NodeList bookmarkChildNodes = bookmark.getChildNodes();
				    	String strTitle = "";
				    	int NN = bookmarkChildNodes.getLength();
				    	for (int j = 0; j < NN; ++j) {
				    		Node childNode = bookmarkChildNodes.item(j);
				    		String strChildNodeName = childNode.getNodeName();
				    		// Only the title's first child node supplies the text, and the last
				    		// title child wins.
				    		if (strChildNodeName.equalsIgnoreCase("title")) {
				    			Node titleTextNode = childNode.getFirstChild();
				    			strTitle = (titleTextNode != null) ? titleTextNode.getNodeValue() : "";
				    		}
				    	}
				    	
				    	String strServer = "";
				    	String strKey = "";
				    	
				    	// An unparsable or absent kind leaves -1, which matches no case, so
				    	// nothing is stored but progress is still posted.
				    	int nKind = -1;
				    	try {
				    		nKind = Integer.parseInt(strKind);
				    	} catch (NumberFormatException e) {
				    		// Missing or malformed kind stores nothing
				    	}
				    	switch (nKind) {
				    	case 0:
				    		// Thread
				    		
				    		// look for "/dat/"
				    		int nIndexOfDat = strHref.indexOf("/dat/");
				    		// The server is the text from index 7 up to "/dat/": with "/dat/" at
				    		// index 20, it is characters 7 to 19.
				    		if (nIndexOfDat >= 0 && strHref.length() >= 7)  {
				    			strServer = strHref.substring(7, nIndexOfDat);
				    			
				    			// Find the position of '.'
				    			int nIndex2ch = strHref.lastIndexOf('.');
				    			if (nIndex2ch > 0) {
				    				// The key runs from just after "/dat/" to the last '.': with
				    				// "/dat/" at 20 and the last '.' at 35, it is characters 25 to
				    				// 34. Without "/dat/", server and key stay empty but are still
				    				// inserted.
				    				strKey = strHref.substring(nIndexOfDat + 5, nIndex2ch);
				    			}
				    		}

				    		// This insert's result is ignored; only the shortcut insert adds to
				    		// the count.
				    		historyDatabase.insertHistoryToThread(strServer, strKey, strTitle, strFullPath);
				    		// History
				    		boolean bHistoryInserted = historyDatabase.insertItemToShortcut(0, strKey, strServer, strTitle, strFullPath);
				    		nCountImported += (bHistoryInserted ? 1 : 0);
				    		break;
				    	case 1:
				    		// URL
				    		historyDatabase.insertHistoryToBoard(strTitle, strHref);  // 板でも入れておく
							
				    		// History
				    		bHistoryInserted = historyDatabase.insertItemToShortcut(1, "", strHref, strTitle, "");
				    		nCountImported += (bHistoryInserted ? 1 : 0);
				    		break;
				    	case 2:
				    		// Board
				    		// History
				    		bHistoryInserted = historyDatabase.insertItemToShortcut(2, "", "", strTitle, strTitle);
				    		nCountImported += (bHistoryInserted ? 1 : 0);
				    		break;
				    	}
				    	
				    	// Uses the index before this bookmark: with N = 4 the posts are 0, 25, 50
				    	// and 75; 100 is posted by run().
				    	final int nProgress = (i * 100) / N;
				        mHandler.post(new Runnable() {
				            public void run() {
				                setProgress(nProgress);
				            }
				        });
			    	}
	    		}
	    	}
        
		    historyDatabase.close();

		    return nCountImported;
	    }
	    
	    @Override
	    public void run() {
	        // This field is the instance that dismiss() closes; importShortcuts writes through its
	        // own separate instance.
	        mHistoryDatabase = new HistoryDatabase(mContext);
		    final int fnCountImported = importShortcuts(mstrFullPathName);
	        
	        // Handler posts run in order, so the bar reaches 100 before the alert appears.
	        mHandler.post(new Runnable() {
	            public void run() {
	                setProgress(100);
	            }
	        });

	        mHandler.post(new Runnable() {
	            public void run() {
	                // Shown even after an abort, with the partial count.
	                new AlertDialog.Builder(ImportShortcutsProgressDialog.this.getContext())
	                .setTitle("En2ch")
	                .setMessage("Imported " + fnCountImported + " shortcuts.\n\n" + fnCountImported + " 項目を読み込みました。")
	                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int i) {
	                    }
	                })
	                .show();
	            }
	        });

	        // Called on the worker thread once both posts are queued; it also closes
	        // mHistoryDatabase.
	        ImportShortcutsProgressDialog.this.dismiss();
	    }
	}
}
