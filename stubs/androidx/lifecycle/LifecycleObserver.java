// Stand-in for AndroidX LifecycleObserver: the marker type of what a lifecycle (u_2) accepts as an observer.
package androidx.lifecycle;

public interface LifecycleObserver {
}
