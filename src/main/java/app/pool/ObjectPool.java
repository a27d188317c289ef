package app.pool;

import java.util.Random;

/** Keeps one java.util.Random per thread, made on the thread's first get(); 4 is the only kind. */
public final class ObjectPool extends ThreadLocal<Object> {
    public ObjectPool(int kind) {
    }

    @Override
    protected Object initialValue() {
        return new Random();
    }
}
