package di;

import lazy.LazyValue;

/**
 * {@link LazyValue} implementation which only allows calls to the delegate
 * {@link InstanceSource#get} method to happen once, in a thread-safe manner.
 * In other words, ensures that an {@link InstanceSource} is only ever invoked once
 * and that the result is cached afterwards and returned on all subsequent calls
 * to {@link #get()}. The delegate is cleared afterwards
 * so {@code delegate} does not have to be thread-safe.
 */
public final class ScopedProvider implements LazyValue {
    /** Marks a value that has not been computed yet. */
    public static final Object UNINITIALIZED = new Object();

    /** The delegate to be used to initialize the value. */
    public volatile InstanceSource delegate;

    /**
     * The value of the delegate to be cached and returned for future calls.
     * Note that this alternatively can be the singleton UNINITIALIZED.
     */
    public volatile Object instance;

    /**
     * A delegate that is already a ScopedProvider is returned as is, so wrapping never stacks a
     * second cache.
     */
    public static LazyValue of(final InstanceSource delegate) {
        if ((Object) delegate instanceof ScopedProvider) {
            return (LazyValue) (Object) delegate;
        }
        final ScopedProvider provider = new ScopedProvider();
        // UNINITIALIZED is set before the provider is returned, so get() never treats the default
        // null as a computed value.
        provider.instance = UNINITIALIZED;
        provider.delegate = delegate;
        return provider;
    }

    /** {@inheritDoc} */
    @Override
    public final Object get() {
        // Double-checked locking. Because the fields are volatile, the fast path can read a stored
        // value without taking the lock.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    // A null result is cached too, since only UNINITIALIZED triggers computation.
                    result = delegate.get();
                    // Re-read after delegate.get(). A recursive get() on the same thread re-enters
                    // this monitor and may already have stored a value.
                    final Object currentInstance = instance;
                    if (currentInstance != UNINITIALIZED &&
                            currentInstance != result) {
                        // The delegate re-entered get() and produced another value.
                        throw new IllegalStateException("Scoped provider was invoked recursively "
                                + "returning different results: "
                                + currentInstance + " & " + result + ". "
                                + "This is likely due to a circular dependency.");
                    }
                    // The value is stored before the delegate is cleared, so the delegate is never
                    // needed once instance is set.
                    instance = result;
                    // Null out the reference to the provider. We are never going to need it again,
                    // so we can make it eligible for GC.
                    delegate = null;
                }
            }
        }
        return result;
    }
}
