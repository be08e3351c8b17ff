package app.rx.operators;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposables;

public final class SingleJust extends Single {
    final Object value;

    public SingleJust(Object value) {
        this.value = value;
    }

    @Override
    protected void subscribeActual(SingleObserver observer) {
        // onSubscribe is always called before onSuccess, and the value is delivered synchronously inside subscribeActual.
        observer.onSubscribe(Disposables.disposed());
        observer.onSuccess(value);
    }
}
