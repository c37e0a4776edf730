package lazy;

/** A value computed on the first get(). */
public interface LazyValue {
    Object get();
}
