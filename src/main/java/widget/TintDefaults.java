package widget;

import android.graphics.PorterDuff;

/** Tint defaults; the class also serves as the lock around the shared filter cache. */
public final class TintDefaults {
    private TintDefaults() {}

    /** The blend mode a tint uses when none is given. */
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
}
