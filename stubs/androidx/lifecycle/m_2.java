// Stand-in for AndroidX Lifecycle.State (renamed m_2): a lifecycle's states, in their order.
package androidx.lifecycle;

public enum m_2 {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
