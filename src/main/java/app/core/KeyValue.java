package app.core;

/** An immutable (first, second) pair; the pairs that the map helpers read in order. */
public final class KeyValue {
    public final Object first;
    public final Object second;

    public KeyValue(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
