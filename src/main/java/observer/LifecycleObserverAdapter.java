package observer;

import androidx.lifecycle.LifecycleObserver;

import savedstate.SavedStateRegistryImpl;

/**
 * A lifecycle observer bound to an object; kind 2 is the saved-state registry's own observer,
 * added by performAttach. No lifecycle events are dispatched here, so it only marks its place.
 */
public final class LifecycleObserverAdapter implements LifecycleObserver {
    public LifecycleObserverAdapter(SavedStateRegistryImpl registry, int kind) {
    }
}
