package c6;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * Kotlin's lazy value under the shrinker's name: the initializer runs once, on the first a().
 */
public final class c_2 {
    public final Lazy<?> value;

    public c_2(Function0<?> initializer) {
        this.value = LazyKt.lazy(initializer);
    }

    public Object a() {
        return this.value.getValue();
    }
}
