/*
 * Exposes a MaybeSource as an Observable of zero or one items, using DeferredScalarDisposable to
 * deliver the single value. A success becomes onNext followed by onComplete, empty becomes
 * onComplete alone, and an error passes on as an error. The public wrap method builds the same
 * adapter, so any Observer can be subscribed directly to a MaybeSource.
 */
package app.rx.maybe;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.DeferredScalarDisposable;

public final class MaybeToObservable extends Observable{

    final MaybeSource source;

    public MaybeToObservable(MaybeSource source) {
        this.source = source;
    }

    public static MaybeObserver wrap(Observer observer) {
        return new MaybeToObservable.MaybeToObservableObserver(observer);
    }

    @Override
    protected void subscribeActual(Observer observer) {
        this.source.subscribe(wrap(observer));

    }

    static final class MaybeToObservableObserver extends DeferredScalarDisposable implements MaybeObserver {
        Disposable upstream;

        MaybeToObservableObserver(Observer actual) {
            super(actual);
        }

        public void onSubscribe(Disposable disposable) {
            // Only the first upstream is accepted; the Observer receives this adapter as its
            // Disposable.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }

        }

        public void onSuccess(Object item) {
            // complete(item) delivers the item as onNext and then onComplete.
            this.complete(item);
        }

        public void onError(Throwable throwable) {
            this.error(throwable);
        }

        public void onComplete() {
            // The no-argument complete sends only onComplete, because the Maybe finished without a
            // value.
            this.complete();
        }

        public void dispose() {
            // The adapter's own state is disposed before the upstream Maybe is disposed.
            super.dispose();
            this.upstream.dispose();
        }
    }
}
