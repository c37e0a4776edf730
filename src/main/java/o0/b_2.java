package o0;

public final class b_2 {
	/** The order of a priority; a lower value runs first. */
	public static int b(int priority) {
		return priority;
	}
}
