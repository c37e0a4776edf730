package d6;

import java.util.HashMap;

import c6.ColorEntry;
import c6.ColorValue;

/**
 * Kotlin's hashMapOf in compiled form. A ColorValue is stored as its int, the colour the map's
 * readers take.
 */
public final class ListBuilder {
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> build(ColorEntry... entries) {
        HashMap<K, V> map = new HashMap<>();
        for (ColorEntry entry : entries) {
            Object value = entry.second instanceof ColorValue ? ((ColorValue) entry.second).data : entry.second;
            map.put((K) entry.first, (V) value);
        }
        return map;
    }
}
