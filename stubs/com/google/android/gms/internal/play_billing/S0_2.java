// Stand-in for Play Billing's internal S0 string helpers: the string joins its callers use.
package com.google.android.gms.internal.play_billing;

public final class S0_2 {
    private S0_2() {}

    /** prefix followed by value, e.g. k(31, "unknown=") is "unknown=31". */
    public static String k(int value, String prefix) {
        return prefix + value;
    }

    public static String l(String first, String second) {
        return first + second;
    }

    /** Appends first and second to builder and returns its text. */
    public static String p(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Appends value and end to builder and returns its text. */
    public static String o(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }

    public static String u(String first, String second) {
        return first + second;
    }
}
