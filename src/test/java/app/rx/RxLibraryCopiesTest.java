/*
 * Runs the copied RxJava 2 operators and the bounded queue against the real library types. It
 * checks resuming a failed Single with a fallback, switching an empty Maybe to another source, and
 * the queue refusing offers once it is full.
 */
package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.queue.BoundedSpscQueue;
import app.rx.maybe.MaybeSwitchIfEmpty;
import app.rx.operators.SingleResumeNext;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import java.io.IOException;
import org.junit.Test;

/** The RxJava 2 copies run against the real library. */
public class RxLibraryCopiesTest {

    @Test
    public void singleResumeNextResumesOnErrorAndPassesSuccessThrough() {
        Function<Throwable, Single<String>> fallback = e -> Single.just("fallback");
        // The fallback is applied only on error. A successful source passes its value through
        // unchanged.
        new SingleResumeNext(Single.error(new IOException()), fallback).test().assertResult("fallback");
        new SingleResumeNext(Single.just("main"), fallback).test().assertResult("main");
    }

    @Test
    public void maybeSwitchIfEmptySwitchesToFallbackWhenEmpty() {
        new MaybeSwitchIfEmpty(Maybe.empty(), Maybe.just("fallback")).test().assertResult("fallback");
    }

    @Test
    public void boundedQueueRefusesAnItemWhenFull() {
        // With capacity 4, four offers succeed and the fifth is refused. One poll returns the
        // first item, 0, and frees a slot for the refused 4.
        BoundedSpscQueue queue = new BoundedSpscQueue(4);
        for (int i = 0; i < 4; i++) {
            assertTrue(queue.offer(i));
        }
        assertFalse(queue.offer(4));
        assertEquals(0, queue.poll());
        assertTrue(queue.offer(4));
    }
}
