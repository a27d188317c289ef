package flow;

import flowcore.Markers;

import java.util.Objects;

/**
 * Holds one state value that threads replace atomically. Null is kept as Markers.NULL_VALUE, so a
 * null and the marker mean the same thing to compareAndSet.
 */
public final class AtomicStateCell {
    private Object value;

    public AtomicStateCell(Object initial) {
        this.value = box(initial);
    }

    public synchronized Object getValue() {
        return value == Markers.NULL_VALUE ? null : value;
    }

    /**
     * Stores update if the value equals expect and answers true; an update equal to the value
     * also answers true. Otherwise nothing changes and it answers false.
     */
    public synchronized boolean compareAndSet(Object expect, Object update) {
        if (!Objects.equals(value, box(expect))) {
            return false;
        }
        value = box(update);
        return true;
    }

    private static Object box(Object v) {
        return v == null ? Markers.NULL_VALUE : v;
    }
}
