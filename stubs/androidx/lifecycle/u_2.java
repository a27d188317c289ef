// Stand-in for AndroidX LifecycleRegistry (renamed u_2): the owner's current state c and the observers added with a().
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class u_2 {
    public m_2 c = m_2.INITIALIZED;
    public final List<LifecycleObserver> observers = new ArrayList<>();

    public void a(LifecycleObserver observer) {
        observers.add(observer);
    }
}
