/*
 * Exposes a MaybeSource as a Flowable of zero or one items. A success value is handed to
 * DeferredScalarSubscription, which emits it together with completion once the subscriber has
 * requested at least one item. Empty completion and errors go straight to the subscriber, because
 * they need no request. Cancelling the Flowable disposes the Maybe.
 */
package app.rx.maybe;

import io.reactivex.Flowable;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;
import org.reactivestreams.Subscriber;

public final class MaybeToFlowable extends Flowable{

    final MaybeSource source;

    public MaybeToFlowable(MaybeSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Subscriber subscriber) {
        this.source.subscribe(new MaybeToFlowable.MaybeToFlowableSubscriber(subscriber));
    }

    static final class MaybeToFlowableSubscriber extends DeferredScalarSubscription implements MaybeObserver {
        Disposable upstream;

        MaybeToFlowableSubscriber(Subscriber downstream) {
            super(downstream);
        }

        public void onSubscribe(Disposable upstream) {
            // Only the first upstream is accepted, and the subscriber receives this object as its
            // Subscription.
            if (DisposableHelper.validate(this.upstream, upstream)) {
                this.upstream = upstream;
                this.downstream.onSubscribe(this);
            }

        }

        public void onSuccess(Object value) {
            // complete emits the value and onComplete when demand exists; otherwise it holds the
            // value until request is called.
            this.complete(value);
        }

        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

        public void onComplete() {
            this.downstream.onComplete();
        }

        public void cancel() {
            // The deferred value is cancelled first, then the Maybe's upstream is disposed.
            super.cancel();
            this.upstream.dispose();
        }
    }
}
