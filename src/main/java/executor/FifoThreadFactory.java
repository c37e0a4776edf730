/*
 * Creates NamedThread instances named fifo-pool-thread-0, fifo-pool-thread-1 and so on, from a
 * per-factory counter.
 */
package executor;

import java.util.concurrent.ThreadFactory;

import p7.NamedThread;

public final class FifoThreadFactory implements ThreadFactory {
	
	public int threadNumber;
	
	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new NamedThread(runnable, "fifo-pool-thread-" + threadNumber);
		threadNumber++;
		return thread;
	}
}
