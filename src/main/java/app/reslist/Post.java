package app.reslist;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Post implements Cloneable {

	public int number;
	public CopyOnWriteArrayList imageLinks;
	public CopyOnWriteArrayList images;

	public String header;
	public String body;
	public CharSequence headerText;
	public int depth;
	public HashSet replyTargets;

	public boolean processed;
	public volatile boolean asciiArt;
	public volatile CharSequence displayText;


	/**
	 * Shallow copy: the images, imageLinks and replyTargets collections and all text fields are shared with
	 * the original, not duplicated.
	 */
	@Override
	public final Post clone() {
		try {
			return (Post) super.clone();
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.getMessage());
		}
	}

}
