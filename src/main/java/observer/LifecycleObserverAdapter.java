package observer;

import androidx.lifecycle.LifecycleObserver;

import savedstate.SavedStateRegistryImpl;

/**
 * A lifecycle observer bound to an object; kind 2 is the saved-state registry's own observer,
 * added by performAttach2.
 */
public final class LifecycleObserverAdapter implements LifecycleObserver {
    public final Object target;
    public final int kind;

    public LifecycleObserverAdapter(SavedStateRegistryImpl registry, int kind) {
        this.target = registry;
        this.kind = kind;
    }
}
