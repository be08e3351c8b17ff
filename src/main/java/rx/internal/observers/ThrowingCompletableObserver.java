package rx.internal.observers;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.util.concurrent.atomic.AtomicReference;

public final class ThrowingCompletableObserver extends AtomicReference implements n8.c_2, q8.b_2 {
    @Override
    public void a(Throwable e) {
        // The observer is marked disposed before the error is reported. This observer has no error
        // callback, so the error is wrapped.
        lazySet(u8.b_2.DISPOSED);
        i9.a_2.q(new OnErrorNotImplementedException(e));
    }

    @Override
    public void b(q8.b_2 d) {
        // isDisposed compares the reference stored here with u8.b_2.DISPOSED.
        u8.b_2.setOnce(this, d);
    }

    @Override
    public void dispose() {
        u8.b_2.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return get() == u8.b_2.DISPOSED;
    }

    @Override
    public void onComplete() {
        lazySet(u8.b_2.DISPOSED);
    }
}
