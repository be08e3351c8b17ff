/*
 * Delivers at most one value or terminal signal to an Observer, with its state held in the
 * inherited atomic int; in fused mode the value is parked for poll instead of being passed to
 * onNext.
 */
package rx.internal.observers;

import io.reactivex.Observer;
import io.reactivex.plugins.RxJavaPlugins;

// State bits: 2 terminated, 4 disposed, 8 fused, 16 value ready, 32 value consumed.
public abstract class BasicFuseableSubscription extends WipCounter {
    protected final Observer downstream;
    protected Object value;

    public BasicFuseableSubscription(Observer downstream) {
        this.downstream = downstream;
    }

    @Override
    public final void clear() {
        // Moving to 32 makes poll return null and isEmpty true, and it also blocks later emit,
        // complete and fail.
        lazySet(32);
        this.value = null;
    }

    public final void complete() {
        // 54 is 2|4|16|32, so this acts only in state 0 or 8, and a second call after lazySet(2)
        // does nothing.
        if ((get() & 54) == 0) {
            lazySet(2);
            this.downstream.onComplete();
        }
    }

    @Override
    public void dispose() {
        set(4);
        this.value = null;
    }

    public final void emit(Object v) {
        int state = get();
        if ((state & 54) == 0) {
            Observer actual = this.downstream;
            // In fused mode, exactly 8, the value is parked for poll and onNext(null) only signals that
            // one is ready.
            if (state == 8) {
                this.value = v;
                lazySet(16);
                actual.onNext(null);
            } else {
                // Terminated before onNext, so an emit or complete that downstream makes from
                // inside onNext is ignored.
                lazySet(2);
                actual.onNext(v);
            }
            // onComplete is skipped if downstream disposed during onNext.
            if (get() != 4) {
                actual.onComplete();
            }
        }
    }

    public final void fail(Throwable error) {
        if ((get() & 54) != 0) {
            RxJavaPlugins.onError(error);
            return;
        }
        lazySet(2);
        this.downstream.onError(error);
    }

    @Override
    public final boolean isDisposed() {
        return get() == 4;
    }

    @Override
    public final boolean isEmpty() {
        return get() != 16;
    }

    @Override
    public final Object poll() {
        // Hands out the parked value only once: after the read, the state is 32, so a second poll
        // returns null.
        if (get() != 16) {
            return null;
        }
        Object v = this.value;
        this.value = null;
        lazySet(32);
        return v;
    }

    @Override
    public final int requestFusion(int mode) {
        // Only bit 2 of mode is accepted; the state becomes 8, which emit then treats as fused.
        if ((mode & 2) != 0) {
            lazySet(8);
            return 2;
        }
        return 0;
    }
}
