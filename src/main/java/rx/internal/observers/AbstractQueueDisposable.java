/*
 * Base for QueueDisposable implementations whose offer always throws
 * UnsupportedOperationException.
 */
package rx.internal.observers;

import io.reactivex.internal.fuseable.QueueDisposable;

public abstract class AbstractQueueDisposable implements QueueDisposable {

    @Override
    public final boolean offer(Object e) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
