package util;

public final class TextChecks {
    private TextChecks() {}

    /** True for null and for "". */
    public static Boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
