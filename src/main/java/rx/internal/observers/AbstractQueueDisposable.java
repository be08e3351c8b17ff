package rx.internal.observers;

/**
 * Queue-shaped base whose offer always throws. Items are only pulled.
 */
public abstract class AbstractQueueDisposable implements w8.e_2 {

    @Override
    public final boolean offer(Object e) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
