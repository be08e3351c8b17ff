/*
 * Subscribes to a Single and, when it fails, asks nextFunction for a fallback SingleSource built
 * from the error, then subscribes the same downstream to it. ResumeMainObserver is both the
 * observer and the Disposable handed downstream. Its AtomicReference slot holds the upstream
 * Disposable, and it passes itself to ReplacingSingleObserver for the fallback subscription.
 */
package app.rx.operators;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;

import rx.internal.observers.ReplacingSingleObserver;

public final class SingleResumeNext extends Single {

	final SingleSource source;

	final Function nextFunction;

	public SingleResumeNext(SingleSource source,
			Function nextFunction) {
		this.source = source;
		this.nextFunction = nextFunction;
	}

	@Override
	protected void subscribeActual(SingleObserver observer) {
		source.subscribe(new ResumeMainObserver(observer, nextFunction));
	}

	static final class ResumeMainObserver
			extends AtomicReference
			implements SingleObserver, Disposable {

		final SingleObserver downstream;

		final Function nextFunction;

		ResumeMainObserver(
				SingleObserver actual,
				Function nextFunction) {
			this.downstream = actual;
			this.nextFunction = nextFunction;
		}

		@Override
		public void onError(Throwable e) {
			SingleSource next;

			try {
				next = (SingleSource) ObjectHelper.requireNonNull(nextFunction.apply(e), "The nextFunction returned a null SingleSource.");
			} catch (Throwable ex) {
				Exceptions.throwIfFatal(ex);
				// If nextFunction throws or returns null, no fallback is subscribed and downstream
				// gets one CompositeException holding the original error and the new failure.
				downstream.onError(new CompositeException(e, ex));
				return;
			}
			// The fallback is subscribed with this observer as its owner, so dispose on this
			// object is the handle that downstream already holds.
			next.subscribe(new ReplacingSingleObserver(this, downstream));

		}

		@Override
		public void onSubscribe(Disposable d) {
			// setOnce stores only the first Disposable, and downstream.onSubscribe runs only on
			// that success, so downstream receives this wrapper rather than the raw upstream.
			if (DisposableHelper.setOnce(this, d)) {
				downstream.onSubscribe(this);
			}

		}

		@Override
		public void onSuccess(Object value) {
			downstream.onSuccess(value);
		}

		@Override
		public void dispose() {
			DisposableHelper.dispose(this);
		}

		@Override
		public boolean isDisposed() {
			return DisposableHelper.isDisposed((Disposable) get());
		}
	}
}
