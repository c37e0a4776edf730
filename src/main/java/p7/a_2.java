package p7;

/** The named thread that FifoThreadFactory makes. */
public class a_2 extends Thread {
	public a_2(Runnable runnable, String name) {
		super(runnable, name);
	}
}
