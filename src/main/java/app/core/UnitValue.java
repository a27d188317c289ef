package app.core;

/** The single value of a task that returns nothing of use. */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {}
}
