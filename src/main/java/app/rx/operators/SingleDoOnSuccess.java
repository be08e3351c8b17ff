/*
 * Wraps a Single source so a Consumer sees the success value before the downstream observer does,
 * while errors and subscription pass through unchanged.
 */
package app.rx.operators;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;

public final class SingleDoOnSuccess extends Single {

	final SingleSource source;

	final Consumer onSuccess;

	public SingleDoOnSuccess(SingleSource source, Consumer onSuccess) {
		this.source = source;
		this.onSuccess = onSuccess;
	}

	@Override
	protected void subscribeActual(SingleObserver observer) {
		source.subscribe(new DoOnSuccessObserver(observer));
	}

	final class DoOnSuccessObserver implements SingleObserver {

		private final SingleObserver downstream;

		DoOnSuccessObserver(SingleObserver downstream) {
			this.downstream = downstream;
		}

		@Override
		public void onError(Throwable e) {
			downstream.onError(e);
		}

		@Override
		public void onSubscribe(Disposable d) {
			downstream.onSubscribe(d);
		}

		@Override
		public void onSuccess(Object value) {
			try {
				onSuccess.accept(value);
			} catch (Throwable e) {
				Exceptions.throwIfFatal(e);
				// A non-fatal throw from the consumer turns the success into an error; the return
				// keeps downstream from also getting onSuccess, since a Single signals only once.
				downstream.onError(e);
				return;
			}

			downstream.onSuccess(value);
		}
	}
}
