/*
 * Supplies Random instances by taking whatever the four-slot ObjectPool hands out and casting it
 * to Random.
 */
package app.random;

import app.pool.ObjectPool;

import java.util.Random;

public final class SecureRandomProvider extends RandomSource {
    public final ObjectPool randomPool = new ObjectPool(4);

    @Override
    public final Random getRandom() {
        Object obj = this.randomPool.get();
        return (Random) obj;
    }
}
