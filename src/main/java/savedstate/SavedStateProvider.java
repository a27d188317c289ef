package savedstate;

import android.os.Bundle;

/**
 * A component that gives its state when the registry saves; the bundle is stored under the
 * component's key.
 */
public interface SavedStateProvider {
    Bundle saveState();
}
