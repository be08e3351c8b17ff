/*
 * Subscribes to a Completable without handlers: it keeps the upstream Disposable in itself, marks
 * itself disposed on either terminal event, and reports errors to RxJavaPlugins wrapped in
 * OnErrorNotImplementedException.
 */
package rx.internal.observers;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

public final class ThrowingCompletableObserver extends AtomicReference implements CompletableObserver, Disposable {
    @Override
    public void onError(Throwable e) {
        // lazySet stores DISPOSED without disposing the already terminated upstream, yet
        // isDisposed now returns true.
        lazySet(DisposableHelper.DISPOSED);
        RxJavaPlugins.onError(new OnErrorNotImplementedException(e));
    }

    @Override
    public void onSubscribe(Disposable d) {
        // isDisposed compares the reference stored here with DisposableHelper.DISPOSED.
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onComplete() {
        lazySet(DisposableHelper.DISPOSED);
    }
}
