/*
 * Wraps a MaybeSource so that caller-supplied callbacks run around each of its signals, without
 * changing what the source emits unless a callback throws. The onSubscribe callback runs before
 * the downstream sees the subscription. The onSuccess, onError and onComplete callbacks run just
 * before the matching downstream signal, onAfterTerminate runs after it, and onDispose runs when
 * the downstream disposes. MaybePeekObserver sits between source and downstream, and its upstream
 * field doubles as the terminal flag: once it holds DISPOSED, later success and complete signals
 * are dropped and later errors go to RxJavaPlugins. Every callback is invoked without a null
 * check.
 */
package app.rx.maybe;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

public final class MaybePeek extends Maybe {

    final MaybeSource source;
    final Consumer onSubscribe;
    final Consumer onSuccess;
    final Consumer onError;
    final Action onComplete;
    final Action onAfterTerminate;
    final Action onDispose;

    public MaybePeek(MaybeSource source, Consumer onSubscribe, Consumer onSuccess, Consumer onError, Action onComplete, Action onAfterTerminate, Action onDispose) {
        this.source = source;
        this.onSubscribe = onSubscribe;
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onAfterTerminate = onAfterTerminate;
        this.onDispose = onDispose;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        this.source.subscribe(new MaybePeek.MaybePeekObserver(observer, this));
    }

    static final class MaybePeekObserver implements MaybeObserver, Disposable {
        final MaybeObserver downstream;
        final MaybePeek parent;
        Disposable upstream;

        MaybePeekObserver(MaybeObserver downstream, MaybePeek parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        public void onSubscribe(Disposable upstream) {
            // validate lets only the first subscription through; a second one is rejected while
            // this.upstream is already set.
            if (DisposableHelper.validate(this.upstream, upstream)) {
                try {
                    // If the callback throws, the upstream is disposed and marked DISPOSED, and
                    // EmptyDisposable.error gives the downstream an empty subscription followed by
                    // the error, so the downstream still sees onSubscribe before onError.
                    this.parent.onSubscribe.accept(upstream);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    upstream.dispose();
                    this.upstream = DisposableHelper.DISPOSED;
                    EmptyDisposable.error(ex, this.downstream);
                    return;
                }

                // upstream is stored only after the callback succeeded, so a failed subscription
                // is never forwarded as a live one.
                this.upstream = upstream;
                this.downstream.onSubscribe(this);
            }

        }

        public void onSuccess(Object value) {
            if (this.upstream != DisposableHelper.DISPOSED) {
                try {
                    this.parent.onSuccess.accept(value);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    // A throwing success callback turns the outcome into an error: the value is
                    // never delivered, and handleError runs the error callback with the thrown
                    // exception.
                    this.handleError(ex);
                    return;
                }

                // Marking DISPOSED before notifying the downstream means any further signal from
                // the source is ignored by the guards in these methods.
                this.upstream = DisposableHelper.DISPOSED;
                this.downstream.onSuccess(value);
                this.runAfterTerminate();
            }

        }

        public void onError(Throwable throwable) {
            if (this.upstream == DisposableHelper.DISPOSED) {
                // The downstream has already terminated or disposed, so the error cannot go there
                // and is sent to the global error handler instead.
                RxJavaPlugins.onError(throwable);
            } else {
                this.handleError(throwable);
            }

        }

        /**
         * Runs after the downstream has terminated, so a failure here cannot be signalled
         * downstream and is reported to RxJavaPlugins.
         */
        void runAfterTerminate() {
            try {
                this.parent.onAfterTerminate.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }

        }

        void handleError(Throwable throwable) {
            try {
                this.parent.onError.accept(throwable);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // If the error callback itself throws, both exceptions reach the downstream
                // together with the original first. For example, an IOException whose callback
                // throws an IllegalStateException arrives as a CompositeException of [IOException,
                // IllegalStateException].
                throwable = new CompositeException(new Throwable[]{throwable, ex});
            }

            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onError(throwable);
            this.runAfterTerminate();
        }

        public void onComplete() {
            if (this.upstream != DisposableHelper.DISPOSED) {
                try {
                    this.parent.onComplete.run();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    // A throwing complete callback turns the empty completion into an error, so
                    // the downstream receives onError instead of onComplete.
                    this.handleError(ex);
                    return;
                }

                this.upstream = DisposableHelper.DISPOSED;
                this.downstream.onComplete();
                this.runAfterTerminate();
            }

        }

        public boolean isDisposed() {
            // After any terminal signal upstream is DISPOSED, so this returns true from then on,
            // not only after an explicit dispose.
            return this.upstream.isDisposed();
        }

        public void dispose() {
            try {
                // The onDispose callback runs even when dispose is called after termination,
                // because this method has no guard on the upstream state.
                this.parent.onDispose.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }

            // The upstream is disposed even if the callback failed, because that failure is only
            // reported to RxJavaPlugins.
            this.upstream.dispose();
            this.upstream = DisposableHelper.DISPOSED;
        }
    }
}
