package app.rx.operators;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;
import org.reactivestreams.Subscriber;

/**
 * FlowableFromSingle
 * <p>
 * SrcType= Single<T>
 * DstType= Flowable<T>
 */
public final class FlowableFromSingle extends Flowable {
	final SingleSource source;

	public FlowableFromSingle(SingleSource source) {
		this.source = source;
	}

	@Override
	protected void subscribeActual(Subscriber subscriber) {
		source.subscribe(new SingleToFlowableSubscriber(subscriber));
	}

	static final class SingleToFlowableSubscriber extends DeferredScalarSubscription implements SingleObserver {

		Disposable upstream;

		SingleToFlowableSubscriber(Subscriber downstream) {
			super(downstream);
		}

		@Override
		public void onSubscribe(Disposable d) {
			// upstream is assigned only when validate accepts d, and only then is downstream.onSubscribe(this)
			// called.
			if (DisposableHelper.validate(upstream, d)) {
				upstream = d;
				downstream.onSubscribe(this);
			}
		}

		@Override
		public void onSuccess(Object value) {
			complete(value);
		}

		@Override
		public void onError(Throwable e) {
			downstream.onError(e);

		}

		/**
		 * The superclass cancel runs first, then the upstream held from onSubscribe is disposed.
		 */
		@Override
		public void cancel() {
			super.cancel();
			upstream.dispose();
		}
	}

}
