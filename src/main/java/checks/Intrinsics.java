package checks;

import java.util.Objects;

/** Null-safe checks. */
public final class Intrinsics {
    private Intrinsics() {}

    /** True when both are null or first equals second. */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
