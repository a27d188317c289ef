package collection;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Walks a SafeIterableMap in insertion order by position, so entries added during the walk are
 * reached too.
 */
public final class IteratorWithAdditions<K, V> implements Iterator<Map.Entry<K, V>> {
    private final SafeIterableMap<K, V> map;
    private int next;

    public IteratorWithAdditions(SafeIterableMap<K, V> map) {
        this.map = map;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return next < map.entries.size();
    }

    @Override // java.util.Iterator
    public Map.Entry<K, V> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return map.entries.get(next++);
    }
}
