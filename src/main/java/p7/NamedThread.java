package p7;

/** The named thread that FifoThreadFactory makes. */
public class NamedThread extends Thread {
	public NamedThread(Runnable runnable, String name) {
		super(runnable, name);
	}
}
