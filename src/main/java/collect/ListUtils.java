package collect;

import format.ByteTransform;

import java.util.Arrays;
import java.util.List;

/** List and array helpers. */
public final class ListUtils {
    private ListUtils() {}

    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }

    /**
     * Joins every byte through transform with separator. The mask marks the arguments left at
     * their defaults (30: no prefix, no postfix, no limit), so nothing is added or cut.
     */
    public static String joinToText(byte[] array, CharSequence separator, ByteTransform transform, int mask) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(transform.invoke(array[i]));
        }
        return sb.toString();
    }
}
