/*
 * Checks that SecureRandomProvider hands each thread its own Random: repeated calls on one thread
 * return the same instance, and a second thread gets a different one.
 */
package app.random;

import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

public class RandomProviderTest {
    @Test public void oneRandomPerThread() throws Exception {
        SecureRandomProvider p = new SecureRandomProvider();
        Random mine = p.getRandom();
        assertSame(mine, p.getRandom());
        Random[] other = new Random[2];
        Thread t = new Thread(() -> { other[0] = p.getRandom(); other[1] = p.getRandom(); });
        t.start();
        t.join();
        assertNotNull(other[0]);
        assertSame(other[0], other[1]);
        assertNotSame(mine, other[0]);
    }
}
