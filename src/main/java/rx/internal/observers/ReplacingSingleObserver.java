package rx.internal.observers;

import java.util.concurrent.atomic.AtomicReference;

import n8.t_2;

/**
 * Forwards values and errors unchanged. The subscription is kept in the shared parent reference
 * instead of a field of this observer.
 */
public final class ReplacingSingleObserver implements t_2 {
    final t_2 downstream;
    final AtomicReference parent;

    public ReplacingSingleObserver(AtomicReference parent, t_2 downstream) {
        this.parent = parent;
        this.downstream = downstream;
    }

    @Override
    public void a(Throwable t) {
        this.downstream.a(t);
    }

    @Override
    public void b(q8.b_2 d) {
        // d goes to u8.b_2.replace with parent, not into this object.
        u8.b_2.replace(this.parent, d);
    }

    @Override
    public void onSuccess(Object value) {
        this.downstream.onSuccess(value);
    }
}
