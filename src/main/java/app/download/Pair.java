/*
 * A serializable pair of a string and a value whose equality compares both parts by value.
 */
package app.download;

import java.io.Serializable;

public final class Pair implements Serializable {

	public final String first;

	public final Object second;

	public Pair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj != null) {
			Class<?> cls = obj.getClass();
			if (Pair.class == cls) {
				Pair other = (Pair) obj;
				if (this.first == other.first || this.first.equals(other.first)) {
					Object mine = this.second;
					Object theirs = other.second;
					// The seconds match when both are null or when this one equals the other, so a
					// null second never equals a non-null one.
					if (mine == theirs) {
						return true;
					}
					if (mine != null && mine.equals(theirs)) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
}
