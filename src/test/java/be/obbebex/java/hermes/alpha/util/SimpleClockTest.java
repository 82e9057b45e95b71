/*
 * Checks that SimpleClock.run calls its task repeatedly at the given delay in milliseconds,
 * without blocking the caller.
 */
package be.obbebex.java.hermes.alpha.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SimpleClockTest {
    @Test
    public void runsAgainAndAgainAtItsDelay() throws InterruptedException {
        CountDownLatch ticks = new CountDownLatch(3);
        long start = System.nanoTime();

        SimpleClock.run(100, ticks::countDown);

        assertTrue(ticks.await(5, TimeUnit.SECONDS));
        // If the first tick waited no delay, three ticks would take only about 200 ms. So this
        // also requires a 100 ms delay before the first tick.
        assertTrue(TimeUnit.MILLISECONDS.toNanos(300) <= System.nanoTime() - start);
    }
}
