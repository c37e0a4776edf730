package o0;

public final class PriorityOrder {
	/** The order of a priority; a lower value runs first. */
	public static int of(int priority) {
		return priority;
	}
}
