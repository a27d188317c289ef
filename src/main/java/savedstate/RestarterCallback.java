package savedstate;

import androidx.lifecycle.LifecycleObserver;

/**
 * The restarter (AndroidX Recreator) that performAttach2 adds to the owner's lifecycle; kind 0 is
 * the one built there.
 */
public final class RestarterCallback implements LifecycleObserver {
    public final SavedStateOwner owner;
    public final int kind;

    public RestarterCallback(SavedStateOwner owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
