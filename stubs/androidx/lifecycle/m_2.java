// Stand-in for AndroidX Lifecycle.State (renamed m_2): the lifecycle states its callers use, in their order.
package androidx.lifecycle;

public enum m_2 {
    INITIALIZED, CREATED, STARTED
}
