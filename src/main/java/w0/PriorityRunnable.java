package w0;

/** A runnable with a priority, the only kind FifoPriorityTask accepts. */
public abstract class PriorityRunnable implements Runnable {
	public int priority;
}
