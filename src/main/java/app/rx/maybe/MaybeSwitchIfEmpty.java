/*
 * Relays a MaybeSource's success or error, and if the source completes without a value, subscribes
 * to a fallback MaybeSource and relays its outcome instead. The outer observer is itself an
 * AtomicReference holding the current upstream Disposable. The fallback observer writes its own
 * Disposable into that same reference, so one dispose from the downstream cancels whichever source
 * is active. The downstream gets onSubscribe only once, from the first source.
 */
package app.rx.maybe;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import java.util.concurrent.atomic.AtomicReference;

public final class MaybeSwitchIfEmpty extends Maybe{

    final MaybeSource source;

    final MaybeSource fallback;

    public MaybeSwitchIfEmpty(MaybeSource source, MaybeSource fallback) {
        this.source = source;
        this.fallback = fallback;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        this.source.subscribe(new MaybeSwitchIfEmpty.SwitchIfEmptyObserver(observer, this.fallback));
    }

    static final class SwitchIfEmptyObserver extends AtomicReference implements MaybeObserver, Disposable {
        final MaybeObserver downstream;
        final MaybeSource fallback;

        SwitchIfEmptyObserver(MaybeObserver downstream, MaybeSource fallback) {
            this.downstream = downstream;
            this.fallback = fallback;
        }

        public void onSubscribe(Disposable disposable) {
            // Only the first subscription is announced downstream; the fallback later reuses this
            // same Disposable.
            if (DisposableHelper.setOnce(this, disposable)) {
                this.downstream.onSubscribe(this);
            }

        }

        public void onSuccess(Object item) {
            this.downstream.onSuccess(item);
        }

        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

        public void onComplete() {
            Disposable d = (Disposable)this.get();
            // The reference is cleared to null rather than DISPOSED so that the fallback's setOnce
            // can store its Disposable. If dispose sets DISPOSED between get and compareAndSet,
            // the CAS fails and the fallback is never subscribed.
            if (d != DisposableHelper.DISPOSED && this.compareAndSet(d, (Object)null)) {
                this.fallback.subscribe(new MaybeSwitchIfEmpty.SwitchIfEmptyObserver.FallbackObserver(this.downstream, this));
            }

        }

        public void dispose() {
            // Disposes whatever the reference holds at that moment, either the source's or the
            // fallback's Disposable.
            DisposableHelper.dispose(this);
        }

        public boolean isDisposed() {
            return DisposableHelper.isDisposed((Disposable)this.get());
        }

        static final class FallbackObserver implements MaybeObserver {
            final MaybeObserver downstream;
            /**
             * This is the outer SwitchIfEmptyObserver, used only as the shared holder of the
             * active Disposable.
             */
            final AtomicReference parent;

            FallbackObserver(MaybeObserver downstream, AtomicReference parent) {
                this.downstream = downstream;
                this.parent = parent;
            }

            public void onSubscribe(Disposable d) {
                // If the downstream disposed after the switch, setOnce finds DISPOSED and disposes
                // the fallback's Disposable at once.
                DisposableHelper.setOnce(this.parent, d);
            }

            public void onSuccess(Object item) {
                this.downstream.onSuccess(item);
            }

            public void onError(Throwable throwable) {
                this.downstream.onError(throwable);
            }

            public void onComplete() {
                this.downstream.onComplete();
            }
        }
    }
}
