package savedstate;

import androidx.lifecycle.LifecycleOwner;

/**
 * An owner of saved state (AndroidX SavedStateRegistryOwner); getLifecycle() gives its lifecycle.
 */
public interface SavedStateOwner extends LifecycleOwner {
}
