/*
 * Wraps one element in an immutable single-item list.
 */
package lists;

import java.util.Collections;
import java.util.List;

public final class ListFactory {
    private ListFactory() {}

    public static List singleton(Object element) {
        return Collections.singletonList(element);
    }
}
