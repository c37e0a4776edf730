package di;

/** Gives the instance that ScopedProvider computes once. */
public interface InstanceSource {
    Object get();
}
