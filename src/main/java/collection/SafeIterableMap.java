package collection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A map kept in insertion order that may change while it is walked (AndroidX SafeIterableMap).
 * entries holds the pairs in order; iterators holds the walks in progress, weakly.
 */
public final class SafeIterableMap<K, V> {
    public final List<Map.Entry<K, V>> entries = new ArrayList<>();
    public final WeakHashMap<IteratorWithAdditions<K, V>, Boolean> iterators = new WeakHashMap<>();
}
