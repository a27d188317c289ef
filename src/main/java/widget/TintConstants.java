package widget;

/** State sets used when tinting drawables. */
public final class TintConstants {
    private TintConstants() {}

    /** The empty state set: a drawable in no particular state. */
    public static final int[] STATE_SET = ColorResources.EMPTY_STATE_SET;
}
