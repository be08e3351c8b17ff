package app.rx.operators;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

import n8.s_2;
import n8.t_2;
import n8.u_2;

import rx.internal.observers.f_2;

public final class SingleResumeNext extends s_2 {

	final u_2 source;

	final t8.e_2 nextFunction;

	public SingleResumeNext(u_2 source,
			t8.e_2 nextFunction) {
		this.source = source;
		this.nextFunction = nextFunction;
	}

	@Override
	protected void k(t_2 observer) {
		source.b(new ResumeMainObserver(observer, nextFunction));
	}

	static final class ResumeMainObserver
			extends AtomicReference
			implements t_2, q8.b_2 {

		final t_2 downstream;

		final t8.e_2 nextFunction;

		ResumeMainObserver(
				t_2 actual,
				t8.e_2 nextFunction) {
			this.downstream = actual;
			this.nextFunction = nextFunction;
		}

		@Override
		public void a(Throwable e) {
			u_2 next;

			try {
				// nextFunction picks the fallback source from the throwable. If this step throws,
				// the original and the new throwable go downstream together in a
				// CompositeException.
				next = (u_2) v8.b_2.d(nextFunction.apply(e), "The nextFunction returned a null SingleSource.");
			} catch (Throwable ex) {
				r8.a_2.b(ex);
				downstream.a(new CompositeException(e, ex));
				return;
			}
			next.b(new f_2(this, downstream));

		}

		@Override
		public void b(q8.b_2 d) {
			// setOnce admits only one upstream. Downstream receives this wrapper rather than d, so
			// disposing it goes through dispose() below.
			if (u8.b_2.setOnce(this, d)) {
				downstream.b(this);
			}

		}

		@Override
		public void onSuccess(Object value) {
			downstream.onSuccess(value);
		}

		@Override
		public void dispose() {
			u8.b_2.dispose(this);
		}

		@Override
		public boolean isDisposed() {
			// Disposal is read from the reference this object holds, not from a separate flag.
			return u8.b_2.isDisposed((q8.b_2) get());
		}
	}
}
