package app.reslist;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Post implements Cloneable {

	public int number;
	public CopyOnWriteArrayList anchors;
	public CopyOnWriteArrayList links;

	public String header;
	public String body;
	public CharSequence name;
	public int count;
	public HashSet idSet;

	public boolean checked;
	public volatile boolean highlighted;
	public volatile CharSequence displayText;


	/**
	 * Shallow copy: the anchors, links and idSet collections and all text fields are shared with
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
