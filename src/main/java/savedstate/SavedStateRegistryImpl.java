package savedstate;

import android.os.Bundle;

import collection.SafeIterableMap;

/**
 * The saved-state registry (AndroidX SavedStateRegistry) that RequestTransmitter's saved-state
 * role drives: providers by key, the state restored by performRestore, and whether it was
 * attached and restored. autoRecreate is set true when the registry is made; nothing reads it here.
 */
public final class SavedStateRegistryImpl {
    public SafeIterableMap<String, SavedStateProvider> providers;
    public Bundle restoredState;
    public boolean attached;
    public boolean restored;
    public boolean autoRecreate;
}
