package rx.internal.observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Base for observers that sit between an upstream and a downstream and can pass a fused queue
 * through. Terminal events reach downstream at most once, guarded by done.
 */
public abstract class BasicFuseableObserver implements Observer, QueueDisposable {
    protected int fusionMode;
    protected boolean done;
    protected final Observer downstream;
    protected Disposable upstream;
    protected QueueDisposable sourceFuseable;

    public BasicFuseableObserver(Observer downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onError(Throwable t) {
        // An error that arrives after termination goes to RxJavaPlugins.onError instead of downstream.
        if (this.done) {
            RxJavaPlugins.onError(t);
            return;
        }
        this.done = true;
        this.downstream.onError(t);
    }

    @Override
    public final void onSubscribe(Disposable dispps) {
        // Only when DisposableHelper.validate accepts the pair is dispps stored and downstream told.
        // Otherwise nothing here changes.
        if (DisposableHelper.validate(this.upstream, dispps)) {
            this.upstream = dispps;
            if (dispps instanceof QueueDisposable) {
                this.sourceFuseable = (QueueDisposable) dispps;
            }
            // Subclasses can return false to hold back downstream.onSubscribe. onDownstreamSubscribed runs
            // only after downstream has received this.
            if (shouldSubscribeDownstream()) {
                this.downstream.onSubscribe(this);
                onDownstreamSubscribed();
            }
        }
    }

    @Override
    public void clear() {
        this.sourceFuseable.clear();
    }

    protected void onDownstreamSubscribed() {
    }

    @Override
    public void dispose() {
        this.upstream.dispose();
    }

    protected boolean shouldSubscribeDownstream() {
        return true;
    }

    /**
     * Upstream is disposed before onError(t), so no more items follow the error. The error still passes
     * the done check in onError.
     */
    protected final void fail(Throwable t) {
        Exceptions.throwIfFatal(t);
        this.upstream.dispose();
        onError(t);
    }

    protected final int requestUpstreamFusion(int mode) {
        QueueFuseable qd = this.sourceFuseable;
        // Fusion is refused without asking the source when mode has bit 4 set or when upstream is
        // not fuseable.
        if (qd == null || (mode & 4) != 0) {
            return 0;
        }
        int m = qd.requestFusion(mode);
        // fusionMode keeps its old value when the source declines.
        if (m != 0) {
            this.fusionMode = m;
        }
        return m;
    }

    @Override
    public boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    @Override
    public boolean isEmpty() {
        return this.sourceFuseable.isEmpty();
    }

    @Override
    public final boolean offer(Object e) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void onComplete() {
        if (!this.done) {
            this.done = true;
            this.downstream.onComplete();
        }
    }
}
