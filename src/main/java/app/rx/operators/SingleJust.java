package app.rx.operators;

import n8.s_2;
import n8.t_2;

public final class SingleJust extends s_2 {
    final Object value;

    public SingleJust(Object value) {
        this.value = value;
    }

    @Override
    protected void k(t_2 observer) {
        // b is always called before onSuccess, and the value is delivered synchronously inside k.
        observer.b(q8.c_2.a());
        observer.onSuccess(value);
    }
}
