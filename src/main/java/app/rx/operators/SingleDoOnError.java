package app.rx.operators;

import io.reactivex.exceptions.CompositeException;

import n8.s_2;
import n8.t_2;
import n8.u_2;

public final class SingleDoOnError extends s_2 {
    final u_2 source;
    final t8.d_2 onError;

    public SingleDoOnError(u_2 source, t8.d_2 onError) {
        this.source = source;
        this.onError = onError;
    }

    @Override
    protected void k(t_2 observer) {
        source.b(new OnErrorObserver(observer));
    }

    final class OnErrorObserver implements t_2 {
        private final t_2 downstream;

        OnErrorObserver(t_2 downstream) {
            this.downstream = downstream;
        }

        @Override
        public void a(Throwable e) {
            // The callback runs before the throwable is passed on. If the callback itself throws,
            // both go downstream together in one CompositeException, the original first.
            try {
                onError.accept(e);
            } catch (Throwable e2) {
                r8.a_2.b(e2);
                e = new CompositeException(e, e2);
            }
            downstream.a(e);
        }

        @Override
        public void b(q8.b_2 disposable) {
            downstream.b(disposable);
        }

        @Override
        public void onSuccess(Object value) {
            downstream.onSuccess(value);
        }
    }
}
