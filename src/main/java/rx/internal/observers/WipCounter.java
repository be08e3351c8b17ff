/*
 * Combines an inherited AtomicInteger for subclass state with QueueDisposable, whose offer always
 * throws.
 */
package rx.internal.observers;

import io.reactivex.internal.fuseable.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class WipCounter extends AtomicInteger implements QueueDisposable {

    @Override
    public final boolean offer(Object e) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
