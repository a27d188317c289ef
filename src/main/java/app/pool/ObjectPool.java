package app.pool;

import java.util.Random;

/** Keeps one value per thread, made on the thread's first get(); kind picks the value: 4 is a java.util.Random. */
public final class ObjectPool extends ThreadLocal<Object> {
    public final int kind;

    public ObjectPool(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        switch (kind) {
            case 4:
                return new Random();
            default:
                throw new IllegalStateException("No value for pool kind " + kind);
        }
    }
}
