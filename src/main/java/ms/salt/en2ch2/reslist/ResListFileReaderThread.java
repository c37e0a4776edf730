/*
 * Reads a saved thread file line by line in Shift_JIS, turns each '<>'-delimited record into a
 * ResListAdapterItem and appends it to the shared adapter, numbering posts from mnResNum. A caller
 * constructs it, calls initialize to open the file (skipping mlProcessed bytes when resuming) and
 * only then starts the thread, because readLine reads from the stream initialize opens. run reads
 * to the current end of the file and repeats while mbNeedToRetry is set, so lines appended later
 * are picked up. setHTTPDownloadProgress supplies the byte counts that scale progress reports, and
 * doFinally closes the stream, reports mnResNum-1 and marks the thread finished.
 */
package ms.salt.en2ch2.reslist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.api.Auth;

public class ResListFileReaderThread extends Thread {
	private static final String TAG = "RLFileReaderThr";
	public Integer ERROR_NO_ERROR = 0;
	public Integer ERROR_IO_EXCEPTION = -1;
	public Integer ERROR_SOURCE_FILE_NOT_FOUND = -2;
	public Integer ERROR_READ_FILE = -3;
	public Integer ERROR_UNSUPPORTED_ENCODING = -4;
	public Integer ERROR_UNKNOWN = -99;
	/**
	 * Polled by run at the start of each pass; while true, run keeps returning to the file for
	 * more lines, and setNeedToRetry(false) from another thread lets the loop end.
	 */
	public volatile boolean mbNeedToRetry = true;
	public interface OnUpdateProgressListener{
		void onUpdateProgress(int nProgress);
		void onFinish(int nErrorCode);
	}
	/**
	 * Number for the next post; 1 means nothing has been added yet, which run uses both to treat
	 * the first line specially and to detect an empty result.
	 */
	public int mnResNum = 1;
	/**
	 * Downloaded byte count and expected total, written by another thread through
	 * setHTTPDownloadProgress and read by run when it computes progress.
	 */
	public volatile long mlProgress, mlFinishSize;
	private String mstrFullPathNameSource;
	private volatile boolean mbFinished;
	public ResListAdapter mResListAdapter;
	public OnUpdateProgressListener mOnProgressListener;
	public boolean mbAddArrow;
	private final static int BUFFER_SIZE = 1024 * 256;
	/**
	 * Count of file bytes consumed by readLine; handing it back as lProcessed lets a new reader
	 * resume where this one stopped.
	 */
	public long mlProcessed;
	private byte[] mbaBuffer = new byte[BUFFER_SIZE];
	/**
	 * mnCurrentIndex is where unconsumed data starts in mbaBuffer and mnRead how many bytes are
	 * valid there; readLine refills when they are equal or mnRead is 0 or -1.
	 */
	private int mnCurrentIndex, mnRead;
	/**
	 * When set, run prepends it to the next line of at least two characters and then clears it.
	 */
	public String strLinePrevViewFile = null;
	private FileInputStream mFileinputStream;
	/**
	 * Title taken from the first post's trailing field.
	 */
	public volatile String mstrTitleFromRes;
	public ResListFileReaderThread(String strfullPath, ResListAdapter al, boolean bAddArrow){
		mstrFullPathNameSource = strfullPath;
		mResListAdapter = al;
		mbAddArrow = bAddArrow;
		mnResNum = 1;
		mlProcessed = 0;
	}
	/**
	 * Resume form: initialize skips lProcessed bytes and numbering continues from nResNum.
	 */
	public ResListFileReaderThread(String strfullPath, ResListAdapter al, boolean bAddArrow, int nResNum, long lProcessed){
		mstrFullPathNameSource = strfullPath;
		mResListAdapter = al;
		mbAddArrow = bAddArrow;
		mnResNum = nResNum;
		mlProcessed = lProcessed;
	}
	
	public void setOnProgressListener(OnUpdateProgressListener l){
		mOnProgressListener = l;
	}
	public void setHTTPDownloadProgress(long lProgress, long lMax){
        mlProgress = lProgress;
        mlFinishSize = lMax;
	}
	/**
	 * Returns ERROR_NO_ERROR, or ERROR_SOURCE_FILE_NOT_FOUND when the file cannot be opened; an
	 * IOException from skip is ignored and reading starts wherever the stream stopped.
	 */
	public int initialize(){
		int nReturn = ERROR_NO_ERROR;
		mbFinished = false;
		File fi = new File(mstrFullPathNameSource);
		mFileinputStream = null;
		try{
			mFileinputStream =  new FileInputStream(fi);
		}catch(FileNotFoundException fnf){
			nReturn = ERROR_SOURCE_FILE_NOT_FOUND;
		}
		if(mFileinputStream == null){
			nReturn = ERROR_SOURCE_FILE_NOT_FOUND;
		}
		if(mlProcessed != 0 && mFileinputStream != null){
			try {
				mFileinputStream.skip(mlProcessed);
			} catch (IOException e1) {
			}
		}
		return nReturn;
	}
	/**
	 * Listener gets the count of added posts: after three posts mnResNum is 4 and onFinish
	 * receives 3; mbFinished is set last, so isFinished turns true only after the listener
	 * returns.
	 */
	public void doFinally(){
		try {
			mFileinputStream.close();
			mFileinputStream = null;
		} catch (IOException e) {
		}
		if(mOnProgressListener!=null) mOnProgressListener.onFinish(mnResNum-1);
		mbFinished = true;
	}
	/**
	 * Returns the next LF-terminated line from the 256 KiB buffer, or null once no bytes are left.
	 * Empty lines between LFs are skipped, not returned. Every byte it consumes, line breaks
	 * included, is added to mlProcessed, the offset that a resume skips.
	 */
	public String readLine(String enc) throws IOException{
		try {
			byte[] ba = mbaBuffer;
			String strline = null;
			// Refill when everything read has been consumed, or when the last read returned
			// nothing or end of stream.
			if(mnCurrentIndex == mnRead || mnRead <=0){
				mnRead = mFileinputStream.read(ba);
				mnCurrentIndex = 0;
			}
			if(mnCurrentIndex == mnRead || mnRead <=0){
				return null;
			}
			
			// Scans for a line feed starting at the first unconsumed byte.
			int i = mnCurrentIndex;
			for(; i<mnRead; i++){
				if(ba[i] < 13){
					if(ba[i] == 13){				
						strline = new String(ba, mnCurrentIndex, i-mnCurrentIndex, enc);
						i++;
						// Consumed count includes the terminator: a 10-byte line starting at index
						// 0 adds 11 and leaves mnCurrentIndex at 11.
						mlProcessed += i - mnCurrentIndex;
						mnCurrentIndex = i;
						return strline;							
					}
					else if(ba[i]==10){
						// A line feed at the very start of the pending data is an empty line, so
						// it is consumed and counted and scanning goes on.
						if(i != mnCurrentIndex){
							strline = new String(ba, mnCurrentIndex, i-mnCurrentIndex, enc);
							i++;
							mlProcessed += i - mnCurrentIndex;
							mnCurrentIndex = i;
							return strline;							
						}
						else{
							mnCurrentIndex++;
							mlProcessed++;
						}
					}
				}
			}
			
			// move the unfinished line to the head of the buffer and read more after it
			int nLengthLeft = i-mnCurrentIndex;
			System.arraycopy(ba, mnCurrentIndex, ba, 0, nLengthLeft);
			
			// New bytes land after the carried-over ones: with 100 bytes carried, up to 256 KiB
			// minus 100 bytes are read at offset 100.
			mnRead = mFileinputStream.read(ba, nLengthLeft, BUFFER_SIZE-nLengthLeft);
			// Up to 19 more reads, 200 ms apart (about 3.8 s in all), give a file that is still
			// growing time to receive data.
			int nRetryCount = 20;
			while( (mnRead <= 0) && (--nRetryCount > 0)){
				try{Thread.sleep(200);}catch(InterruptedException e){e.printStackTrace();}
				mnRead = mFileinputStream.read(ba, nLengthLeft, BUFFER_SIZE-nLengthLeft);
			}
			// With no new data the unterminated tail becomes the last line, and setting
			// mnCurrentIndex to mnRead forces a fresh read on the next call; with nothing carried
			// over this returns an empty string, which run skips as shorter than two characters.
			if(mnRead <= 0){
				strline = new String(ba, 0, nLengthLeft, enc);
				mlProcessed += nLengthLeft;
				mnCurrentIndex = mnRead;
				return strline;
			}
			else{
				// The buffer now holds the unfinished line plus new bytes from index 0, so the
				// recursive call rescans it from the start.
				mnRead += nLengthLeft;
				mnCurrentIndex = 0;
				return readLine(enc);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void setNeedToRetry(boolean bNeedToRetryIn){
		mbNeedToRetry = bNeedToRetryIn;
	}
	public boolean isFinished(){
		return mbFinished;
	}
    /**
     * Builds a title "N: first [second] third" from the first three fields and a body from the
     * fourth, adds the item and advances mnResNum; text after the fourth delimiter is the thread
     * title when mnResNum is 1.
     */
    public void addToAdapter(String strLine){
        ResListAdapterItem ritem = new ResListAdapterItem();
        StringBuilder sb = new StringBuilder();
        String str = null;
        int nIndexOfDelim = strLine.indexOf("<>"), nIndexOfDelimOrg = -1;
        if(nIndexOfDelim >= 0){
            sb.append(Integer.toString(mnResNum));
            sb.append(": ");
            str = strLine.substring(0, nIndexOfDelim);
            // Removes the first "</b>" and then the first "<b>": "a</b>b<b>c" becomes "ab<b>c" and
            // then "abc".
            int nIndexOfBold = str.indexOf("</b>");
            if(nIndexOfBold>=0){
                str = str.substring(0, nIndexOfBold) + str.substring(nIndexOfBold+4);
                int nIndexOfBoldStart = str.indexOf("<b>");
                int nLength = str.length();
                if(nIndexOfBoldStart >= 0){
                    if(nLength >= nIndexOfBoldStart+3){
                        str = str.substring(0, nIndexOfBoldStart) + str.substring(nIndexOfBoldStart+3);
                    }
                    else{
                        str = str.substring(0, nIndexOfBoldStart);
                    }
                }
            }
            sb.append(str);
            nIndexOfDelimOrg = nIndexOfDelim + 2;
            nIndexOfDelim = strLine.indexOf("<>", nIndexOfDelimOrg);
            if(nIndexOfDelim>=0){
                sb.append(" [");
                sb.append(strLine.substring(nIndexOfDelimOrg, nIndexOfDelim));
                sb.append("] ");
                nIndexOfDelimOrg = nIndexOfDelim + 2;
                nIndexOfDelim = strLine.indexOf("<>", nIndexOfDelimOrg);
                if(nIndexOfDelim > 0){
                    sb.append(strLine.substring(nIndexOfDelimOrg, nIndexOfDelim));
                }

            }

        }
        ritem.mstrTitle = sb.toString(); sb.setLength(0);
        ritem.mnResNum = mnResNum;
        // With no further delimiter nIndexOfDelim is -1 here, and the next line keeps it -1
        // instead of searching from index 1.
        nIndexOfDelimOrg = nIndexOfDelim + 2;
        nIndexOfDelim = nIndexOfDelim < 0 ? -1 : strLine.indexOf("<>", nIndexOfDelimOrg);
        // Only a record with a fourth delimiter reaches the adapter and advances mnResNum.
        if(nIndexOfDelim>=0){
            str = strLine.substring(nIndexOfDelimOrg, nIndexOfDelim);
            // The body goes through the HtmlParser steps in this order before being stored.
            str = HtmlParser.remove2chAnchorLink(str);
            str = HtmlParser.remove2chscAnchorLink(str);
            str = HtmlParser.parseAnchors(str);
            ritem.mstrTextRaw = HtmlParser.parseID(str);
            // First post: the rest of the line becomes mstrTitleFromRes, prefixed with "⇢ " when
            // mbAddArrow is set.
            if(mnResNum==1){
                if(mbAddArrow){
                    sb.append("⇢");sb.append(" ");
                }
                mstrTitleFromRes = sb.append(strLine.substring(nIndexOfDelim+2)).toString();sb.setLength(0);
            }
            // Second post: "?id=En2ch" is inserted right after the first occurrence of strLookFor,
            // so strLookFor + "abc" becomes strLookFor + "?id=En2chabc".
            if(mnResNum==2){
                str = ritem.mstrTextRaw;
                final String strLookFor = "https://premium.5ch.net/";
                int indexOf = str.indexOf(strLookFor);
                if(indexOf>=0){
                    String str1 = str.substring(0, indexOf + strLookFor.length());
                    String str2 = str.substring(indexOf + strLookFor.length());
                    ritem.mstrTextRaw = null;
                    ritem.mstrTextRaw = str1 + "?id=En2ch" + str2;
                }
            }
            mResListAdapter.addItem(ritem);
            mnResNum++;
        }
        else{
            ritem.mstrTextRaw = strLine.substring(nIndexOfDelimOrg);
        }
    }

    public String getTitle(){
		return mstrTitleFromRes;
	}
	/**
	 * At least two passes run even with mbNeedToRetry false; while it stays true passes continue,
	 * each reading to the current end and then sleeping 500 ms and reporting progress.
	 */
	public void run(){
        int nPublishProgressThreshold = 5;
        int nPublishProgressCount = 0;
        boolean bRetry = mbNeedToRetry;
        int nRetryCount = 0;

		try {
	        String str = null, strTemp;
            while(bRetry || (nRetryCount < 2) ){
                bRetry = mbNeedToRetry;
                nRetryCount++;
                // Before any post is added, a first line of length 0 or 6 produces a server error
                // item, clears both Auth states and stops the loop.
                if (mnResNum == 1) {
                    int nIndexOfDelim;
                    str = readLine("Shift_JIS");
                    if (str != null) {
                        if((str.length()==6) || (str.length()==0)){
                            ResListAdapterItem ref = new ResListAdapterItem();
                            ref.mstrTitle = "Server side error";
                            ref.mstrTextRaw = "Server returned error. This thread had already dropped or server is busy.<br>" +
                                    "サーバからエラーが返ってきました。dat落ちと思われます。";
                            mResListAdapter.addItem(ref);
                            mnResNum++;
                            Auth.getInstance().forceClearAuth();
                            Auth.getInstance().forceClearAuthForPosting();
                            break;
                        }
                        if (str.length() > 0) {
                            int nCounter = 0;
                            boolean b = false;
                            // keep reading until the first line holds four delimiters
                            while ((b == false) && (nCounter < 100)) {
                                nIndexOfDelim = str.indexOf("<>");
                                if (0 <= nIndexOfDelim) {
                                    nIndexOfDelim = str.indexOf("<>", nIndexOfDelim + 1);
                                    if (0 <= nIndexOfDelim) {
                                        nIndexOfDelim = str.indexOf("<>", nIndexOfDelim + 1);
                                        if (0 <= nIndexOfDelim) {
                                            if (0 <= str.indexOf("<>", nIndexOfDelim + 1)) {
                                                b = true;
                                            }
                                        }
                                    }
                                }
                                if (b == false) {
                                    try {
                                        sleep(250);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    strTemp = readLine("Shift_JIS");
                                    if (strTemp != null) {
                                        str += strTemp;
                                    }
                                }
                                nCounter++;
                            }
                            addToAdapter(str);
                        }
                    }
                }
                while ((str = readLine("Shift_JIS")) != null) {
                    // Skips lines shorter than two characters, including the empty string readLine
                    // returns at the end of data.
                    if (str.length() < 2) {
                        continue;
                    }
                    if (strLinePrevViewFile != null) {
                        str = strLinePrevViewFile + str;
                        strLinePrevViewFile = null;
                    }
                    addToAdapter(str);
					nPublishProgressCount++;
					// Progress is reported after the 6th line and then after every further 101
					// lines.
					if(nPublishProgressCount>nPublishProgressThreshold){
						nPublishProgressCount = 0;
						nPublishProgressThreshold = 100;
						if(mOnProgressListener != null){
							if((mlFinishSize > 0) && (mlProgress > 0)){
								if(mlProcessed > mlProgress) mlProcessed = mlProgress;
								// Scaled to 0..10000: with total 2000, downloaded 1000 and read
								// 500, l is 5000 and the report is 500*5000/1000 = 2500; -1 is
								// sent when the sizes are unknown.
								long l = (mlProgress * 10000) / mlFinishSize;
								mOnProgressListener.onUpdateProgress((int)((mlProcessed * l) / mlProgress));
							}
							else{
								mOnProgressListener.onUpdateProgress(-1);
							}
						}
					}
				}
                if(bRetry){
                    try {
                        sleep(500);
                        if(mOnProgressListener != null){
                            if((mlFinishSize > 0) && (mlProgress > 0)){
                                if(mlProcessed > mlProgress) mlProcessed = mlProgress;
                                long l = (mlProgress * 10000) / mlFinishSize;
                                mOnProgressListener.onUpdateProgress((int)((mlProcessed * l) / mlProgress));
                            }
                            else{
                                mOnProgressListener.onUpdateProgress(-1);
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
			// Nothing was added in any pass, so the same error item is shown and both Auth states
			// are cleared.
			if(mnResNum == 1){
                ResListAdapterItem ref = new ResListAdapterItem();
                ref.mstrTitle = "Server side error";
                ref.mstrTextRaw = "Server returned error. This thread had already dropped or server is busy.<br>" +
                        "サーバからエラーが返ってきました。dat落ちと思われます。";
                mResListAdapter.addItem(ref);
                mnResNum++;
                Auth.getInstance().forceClearAuth();
                Auth.getInstance().forceClearAuthForPosting();
            }
			// An IOException skips this, and the catch below finishes the thread instead.
			doFinally();
		} catch (IOException e) {
			// An IOException from readLine ends reading here.
			doFinally();
		}
	}
}
