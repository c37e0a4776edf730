/*
 * A fixed-size pool whose work queue is a PriorityBlockingQueue. Tasks made through newTaskFor
 * become FifoPriorityTask objects, so waiting work is taken by priority and then in submission
 * order. After each finished task, the executor reads the result so that errors are reported.
 */
package executor;

import androidx.fragment.app.k_2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class FifoPriorityThreadPoolExecutor extends ThreadPoolExecutor {
	
	public final AtomicInteger sequence = new AtomicInteger();
	public final int errorLevel;
	
	public FifoPriorityThreadPoolExecutor(int size) {
		// Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
		// past size threads.
		super(size, size, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), new FifoThreadFactory());
		errorLevel = 2;
	}
	
	@Override
	public final void afterExecute(Runnable runnable, Throwable throwable) {
		int level = errorLevel;
		super.afterExecute(runnable, throwable);
		// FutureTask keeps a task's exception inside itself, so afterExecute sees a null
		// throwable. Calling get on a done task that was not cancelled rethrows that exception so
		// it can be passed to k_2.b at level 2.
		if (throwable == null && runnable instanceof Future) {
			Future future = (Future) runnable;
			if (future.isDone() && !future.isCancelled()) {
				try {
					future.get();
				} catch (InterruptedException e) {
					k_2.b(level, e);
				} catch (ExecutionException e) {
					k_2.b(level, e);
				}
			}
		}
	}
	
	@Override
	public final RunnableFuture newTaskFor(Runnable runnable, Object object) {
		// getAndIncrement gives each wrapped task a unique, rising sequence number, which breaks
		// ties between equal priorities in first-in, first-out order.
		return new FifoPriorityTask(runnable, object, sequence.getAndIncrement());
	}
}
