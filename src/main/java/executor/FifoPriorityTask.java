/*
 * Wraps a PriorityRunnable in a FutureTask that can be ordered in a priority queue: a lower
 * priority value comes first, and equal priorities go by the sequence number the executor assigns.
 */
package executor;

import java.util.concurrent.FutureTask;

import w0.PriorityRunnable;

public final class FifoPriorityTask extends FutureTask implements Comparable {
	
	public final int priority;
	public final int sequence;
	
	public FifoPriorityTask(Runnable runnable, Object result, int sequence) {
		super(runnable, result);
		// Only PriorityRunnable wrappers are accepted, because the priority is read from the
		// runnable itself.
		if (!(runnable instanceof PriorityRunnable)) {
			throw new IllegalArgumentException("FifoPriorityThreadPoolExecutor must be given Runnables that implement Prioritized");
		}
		
		priority = o0.PriorityOrder.of(((PriorityRunnable) runnable).priority);
		this.sequence = sequence;
	}
	
	// Orders by priority first, then by submission order.
	@Override
	public final int compareTo(Object other) {
		FifoPriorityTask r = (FifoPriorityTask) other;
		
		// Example: priorities 1 and 3 give -2, so the first task goes ahead. For equal priorities,
		// sequences 4 and 7 give -3, so the earlier task runs first.
		int result = priority - r.priority;
		
		return result == 0 ? sequence - r.sequence : result;
	}
	
	@Override
	public final boolean equals(Object o) {
		if (o instanceof FifoPriorityTask) {
			FifoPriorityTask r = (FifoPriorityTask) o;
			return sequence == r.sequence && priority == r.priority;
		}
		return false;
	}
	
	@Override
	public final int hashCode() {
		// Built from the same two fields as equals, so equal tasks share a hash.
		return priority * 31 + sequence;
	}
}
