package app.collections;

import app.core.KeyValue;

import java.util.LinkedHashMap;
import java.util.Map;

/** Maps built from pairs, in the pairs' order; a later pair replaces an earlier one with the same key. */
public final class MapUtils {
    private MapUtils() {}

    public static Map mapOf(KeyValue[] pairs) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
        putAll(map, pairs);
        return map;
    }

    /** A capacity that holds the given number of entries without rehashing. */
    public static int mapCapacity(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }

    public static void putAll(Map map, KeyValue[] pairs) {
        for (KeyValue pair : pairs) {
            map.put(pair.first, pair.second);
        }
    }
}
