/*
 * Holds the list rows in two preallocated lists and returns a row by its position. Only malData is
 * read by lookup.
 */
package ms.salt.en2ch2.findnextthread;

import android.text.Spanned;

import java.util.ArrayList;

public class FindNextThreadAdapter{
    
	private ArrayList<Item> malData;
	public ArrayList<Item> malDataBack;
	private int mnCopied = 0;
	
	public static class Item{
		public String mstrDataRaw;
		public String mstrDownloaded;
		public Spanned mspannedTitle;
		public boolean mbTranslated;
		public String mstrURL;
	}
	
    public FindNextThreadAdapter(){
       	malData = new ArrayList<Item>(1024);
       	malDataBack = new ArrayList<Item>(1024);
    }
    
    /**
     * Throws IndexOutOfBoundsException when n is outside malData.
     */
    public Item getItemFromView(int n){
        return malData.get(n);
    }


}
