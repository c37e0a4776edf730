/*
 * Reads a saved thread file in EUC_JP whose records start with the post number, using the
 * inherited readLine buffer, progress fields and doFinally but its own addToAdapter and run. Each
 * record is split on '<>' into up to seven fields: number, three title parts, body, thread title
 * and a trailing ID. Here run advances mnResNum after each call to addToAdapter, and every line
 * handed to addToAdapter is added to the adapter even when fields are missing.
 */
package ms.salt.en2ch2.reslist;

import java.io.IOException;

public class ResListFileReaderThreadShitaraba extends ResListFileReaderThread {
	public ResListFileReaderThreadShitaraba(String strfullPath, ResListAdapter al, boolean bAddArrow) {
		super(strfullPath, al, bAddArrow);
	}

	@Override
    public void addToAdapter(String strLine){
        ResListAdapterItem ritem = new ResListAdapterItem();
        StringBuilder sb = new StringBuilder();
        String str;
        int nIndexOfDelim = strLine.indexOf("<>"), nIndexOfDelimOrg = -1;
        if(nIndexOfDelim >= 0){
            str = strLine.substring(0, nIndexOfDelim);
            try{
                ritem.mnResNum = Integer.parseInt(str);
            }catch(NumberFormatException e){
                ritem.mnResNum = mnResNum;
            }
            sb.append(str);
            sb.append(": ");
            nIndexOfDelimOrg = nIndexOfDelim + 2;
            nIndexOfDelim = strLine.indexOf("<>", nIndexOfDelimOrg);
            if(nIndexOfDelim>=0){
                sb.append(strLine.substring(nIndexOfDelimOrg, nIndexOfDelim));
                nIndexOfDelimOrg = nIndexOfDelim + 2;
                nIndexOfDelim = strLine.indexOf("<>", nIndexOfDelimOrg);
                if(nIndexOfDelim >= 0){
                    sb.append(" [");
                    sb.append(strLine.substring(nIndexOfDelimOrg, nIndexOfDelim));
                    sb.append("] ");
                    nIndexOfDelimOrg = nIndexOfDelim + 2;
                    nIndexOfDelim = strLine.indexOf("<>", nIndexOfDelimOrg);
                    if(nIndexOfDelim > 0){
                        sb.append(strLine.substring(nIndexOfDelimOrg, nIndexOfDelim));
                        nIndexOfDelimOrg = nIndexOfDelim + 2;
                        nIndexOfDelim = strLine.indexOf("<>", nIndexOfDelimOrg);
                        if(nIndexOfDelim >= 0){
                            str = strLine.substring(nIndexOfDelimOrg, nIndexOfDelim);
                            // turn "href=\"/bbs/read.cgi" into a relative "href=\".." link
                            int nIndexOfRead = str.indexOf("href=\"/bbs/read.cgi");
                            while(nIndexOfRead>=0){
                                // Keeps the 6 characters of href=" and drops the 13 of
                                // /bbs/read.cgi, so href="/bbs/read.cgi/x/1 becomes href="../x/1;
                                // the loop repeats until no occurrence is left.
                                str = new StringBuilder(str.substring(0, nIndexOfRead+6)).append("..")
                                        .append(str.substring(nIndexOfRead+6+13)).toString();
                                nIndexOfRead = str.indexOf("href=\"/bbs/read.cgi");
                            }
                            ritem.mstrTextRaw = str;
                            nIndexOfDelimOrg = nIndexOfDelim + 2;
                            nIndexOfDelim = strLine.indexOf("<>", nIndexOfDelimOrg);
                            if(nIndexOfDelim >= 0){
                                // The sixth field becomes the thread title only for the first
                                // post, prefixed with "⇢ " when mbAddArrow is set.
                                if(mnResNum==1){
                                    if(mbAddArrow){
                                        mstrTitleFromRes = new StringBuilder("⇢").append(" ").append(strLine.substring(nIndexOfDelimOrg, nIndexOfDelim)).toString();
                                    }
                                    else{
                                        mstrTitleFromRes = strLine.substring(nIndexOfDelimOrg, nIndexOfDelim);
                                    }
                                }
                                sb.append(" ID:").append(strLine.substring(nIndexOfDelim + 2));
                            }
                        }
                        else{
                            // Without a fifth delimiter the whole remainder after the fourth
                            // becomes the body.
                            ritem.mstrTextRaw = strLine.substring(nIndexOfDelimOrg);
                        }
                    }
                }
            }
        }
        ritem.mstrTitle = sb.toString();
        mResListAdapter.addItem(ritem);
    }
	/**
	 * Same pass structure as the parent's run, but decoding EUC_JP, treating only a first line of
	 * length 6 as an error (without clearing Auth or adding an error item for an empty result) and
	 * sleeping 250 ms between passes.
	 */
	@Override public void run(){
        int nPublishProgressThreshold = 5;
        int nPublishProgressCount = 0;
        boolean bRetry = mbNeedToRetry;
        int nRetryCount = 0;
		try {
	        String str=null, strTemp = null;
            while(bRetry || (nRetryCount < 2) ){
                bRetry = mbNeedToRetry;
                nRetryCount++;
                if(mnResNum == 1){
                    int nIndexOfDelim;
                    str = readLine("EUC_JP");
                    if(str != null){
                        if(str.length()==6){
                            ResListAdapterItem ref = new ResListAdapterItem();
                            ref.mstrTitle = "Server side error";
                            ref.mstrTextRaw = "Server returned error. This thread had already dropped or server is busy.<br>" +
                                    "サーバからエラーが返ってきました。dat落ちと思われます。";
                            mResListAdapter.addItem(ref); break;
                        }
                        if(str.length() > 0){
                            int nCounter = 0;
                            boolean b = false;
                            // keep reading until the first line holds four delimiters
                            while((b==false) && (nCounter < 100)){
                                nIndexOfDelim = str.indexOf("<>");
                                if(0<=nIndexOfDelim){
                                    nIndexOfDelim = str.indexOf("<>", nIndexOfDelim+1);
                                    if(0<=nIndexOfDelim){
                                        nIndexOfDelim = str.indexOf("<>", nIndexOfDelim+1);
                                        if(0<=nIndexOfDelim){
                                            if(0<=str.indexOf("<>", nIndexOfDelim+1)){
                                                b = true;
                                            }
                                        }
                                    }
                                }
                                if(b==false){
                                    try {sleep(250);} catch (InterruptedException e) {e.printStackTrace();}
                                    strTemp = readLine("EUC_JP");
                                    if(strTemp != null){
                                        str += strTemp;
                                    }
                                }
                                nCounter++;
                            }
                            addToAdapter(str);
                        }
                        // Counted even when the first line is empty, so later passes no longer
                        // treat a line as the first post.
                        mnResNum++;
                    }
                }
                while ((str = readLine("EUC_JP")) != null) {
                    if(str.length() < 2){
                        continue;
                    }
                    if (strLinePrevViewFile != null) {
                        str = strLinePrevViewFile + str;
                        strLinePrevViewFile = null;
                    }
                    addToAdapter(str);
                    // Numbering advances here because addToAdapter does not change mnResNum.
                    mnResNum++;
                    nPublishProgressCount++;
                    if (nPublishProgressCount > nPublishProgressThreshold) {
                        nPublishProgressCount = 0;
                        nPublishProgressThreshold = 100;
                        if (mOnProgressListener != null) {
                            if ((mlFinishSize > 0) && (mlProgress > 0)) {
                                if (mlProcessed > mlProgress)
                                    mlProcessed = mlProgress;
                                long l = (mlProgress * 10000) / mlFinishSize;
                                mOnProgressListener.onUpdateProgress((int) ((mlProcessed * l) / mlProgress));
                            }
                            else{
                                mOnProgressListener.onUpdateProgress(-1);
                            }
                        }
                    }
                }
                if(bRetry){
                    try {
                        sleep(250);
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
			// On IOException this is called from the catch block instead.
			doFinally();
		} catch (IOException e) {
			// Any exception thrown by doFinally is discarded so the thread ends quietly.
			try {
				doFinally();
			} catch (Exception e2) {
			}
		}
	}
}
