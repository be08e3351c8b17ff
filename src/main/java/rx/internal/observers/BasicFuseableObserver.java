package rx.internal.observers;

import n8.q_2;

/**
 * Base for observers that sit between an upstream and a downstream and can pass a fused queue
 * through. Terminal events reach downstream at most once, guarded by done.
 */
public abstract class BasicFuseableObserver implements q_2, w8.e_2 {
    protected int fusionMode;
    protected boolean done;
    protected final q_2 downstream;
    protected q8.b_2 upstream;
    protected w8.e_2 sourceFuseable;

    public BasicFuseableObserver(q_2 downstream) {
        this.downstream = downstream;
    }

    @Override
    public void a(Throwable t) {
        // An error that arrives after termination goes to i9.a_2.q instead of downstream.
        if (this.done) {
            i9.a_2.q(t);
            return;
        }
        this.done = true;
        this.downstream.a(t);
    }

    @Override
    public final void b(q8.b_2 dispps) {
        // Only when u8.b_2.validate accepts the pair is dispps stored and downstream told.
        // Otherwise nothing here changes.
        if (u8.b_2.validate(this.upstream, dispps)) {
            this.upstream = dispps;
            if (dispps instanceof w8.e_2) {
                this.sourceFuseable = (w8.e_2) dispps;
            }
            // Subclasses can return false to hold back downstream.b. onDownstreamSubscribed runs
            // only after downstream has received this.
            if (shouldSubscribeDownstream()) {
                this.downstream.b(this);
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
     * Upstream is disposed before a(t), so no more items follow the error. The error still passes
     * the done check in a.
     */
    protected final void fail(Throwable t) {
        r8.a_2.b(t);
        this.upstream.dispose();
        a(t);
    }

    protected final int requestUpstreamFusion(int mode) {
        w8.f_2 qd = this.sourceFuseable;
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
