package w0;

/** A runnable with a priority, the only kind FifoPriorityTask accepts. */
public abstract class j_2 implements Runnable {
	public int a;
}
