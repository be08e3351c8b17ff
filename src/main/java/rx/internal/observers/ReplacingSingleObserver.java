/*
 * Passes success and error straight to downstream, while the upstream Disposable goes into the
 * shared parent reference, so whoever holds parent can dispose the current source.
 */
package rx.internal.observers;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class ReplacingSingleObserver implements SingleObserver {
    final SingleObserver downstream;
    /**
     * DisposableHelper.replace swaps in the new Disposable without disposing the previous one.
     */
    final AtomicReference parent;

    public ReplacingSingleObserver(AtomicReference parent, SingleObserver downstream) {
        this.parent = parent;
        this.downstream = downstream;
    }

    @Override
    public void onError(Throwable t) {
        this.downstream.onError(t);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // d goes to DisposableHelper.replace with parent, not into this object.
        DisposableHelper.replace(this.parent, d);
    }

    @Override
    public void onSuccess(Object value) {
        this.downstream.onSuccess(value);
    }
}
