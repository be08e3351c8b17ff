/*
 * Wraps a Single source so a Consumer sees each error before the downstream observer does, while
 * subscription and success signals pass straight through. subscribeActual wraps each incoming
 * observer in an OnErrorObserver and subscribes that wrapper to the source.
 */
package app.rx.operators;

import io.reactivex.exceptions.CompositeException;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;

public final class SingleDoOnError extends Single {
    final SingleSource source;
    final Consumer onError;

    public SingleDoOnError(SingleSource source, Consumer onError) {
        this.source = source;
        this.onError = onError;
    }

    @Override
    protected void subscribeActual(SingleObserver observer) {
        source.subscribe(new OnErrorObserver(observer));
    }

    final class OnErrorObserver implements SingleObserver {
        private final SingleObserver downstream;

        OnErrorObserver(SingleObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            try {
                onError.accept(e);
            } catch (Throwable e2) {
                Exceptions.throwIfFatal(e2);
                // If the consumer throws, fatal errors are rethrown by throwIfFatal; otherwise
                // downstream still gets a single onError carrying both the source error and the
                // consumer's failure.
                e = new CompositeException(e, e2);
            }
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            downstream.onSubscribe(disposable);
        }

        @Override
        public void onSuccess(Object value) {
            downstream.onSuccess(value);
        }
    }
}
