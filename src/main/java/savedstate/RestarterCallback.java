package savedstate;

import androidx.lifecycle.LifecycleObserver;

/**
 * The restarter (AndroidX Recreator) that performAttach adds to the owner's lifecycle; kind 0 is
 * the one built there. No lifecycle events are dispatched here, so it only marks its place.
 */
public final class RestarterCallback implements LifecycleObserver {
    public RestarterCallback(SavedStateOwner owner, int kind) {
    }
}
