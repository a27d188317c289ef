package savedstate;

import androidx.lifecycle.u_2;

/**
 * An owner of saved state (AndroidX SavedStateRegistryOwner); h() gives its lifecycle.
 */
public interface SavedStateOwner {
    u_2 h();
}
