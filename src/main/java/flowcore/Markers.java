package flowcore;

import flowbase.Marker;

public final class Markers {
    private Markers() {}

    /** Stands for null inside a state cell, so null can be stored and compared like any value. */
    public static final Marker NULL_VALUE = new Marker("NULL");
}
