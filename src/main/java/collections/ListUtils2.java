package collections;

import java.util.Collection;

/** Collection helpers. */
public final class ListUtils2 {
    private ListUtils2() {}

    /** The size of a collection, or 10 for an iterable whose size is not known in advance. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
