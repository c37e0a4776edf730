package app.reslist;

/** A range of post indexes, both inclusive. A start of -2 marks the last -end posts. */
public final class IndexRange {
	public int start;
	public int end;
}
