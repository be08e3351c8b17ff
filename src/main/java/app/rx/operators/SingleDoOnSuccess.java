package app.rx.operators;

import n8.s_2;
import n8.t_2;
import n8.u_2;

public final class SingleDoOnSuccess extends s_2 {

	final u_2 source;

	final t8.d_2 onSuccess;

	public SingleDoOnSuccess(u_2 source, t8.d_2 onSuccess) {
		this.source = source;
		this.onSuccess = onSuccess;
	}

	@Override
	protected void k(t_2 observer) {
		source.b(new DoOnSuccessObserver(observer));
	}

	final class DoOnSuccessObserver implements t_2 {

		private final t_2 downstream;

		DoOnSuccessObserver(t_2 downstream) {
			this.downstream = downstream;
		}

		@Override
		public void a(Throwable e) {
			downstream.a(e);
		}

		@Override
		public void b(q8.b_2 d) {
			downstream.b(d);
		}

		@Override
		public void onSuccess(Object value) {
			// If the callback throws, the value is dropped and the callback's throwable is sent
			// downstream instead. onSuccess is then never called.
			try {
				onSuccess.accept(value);
			} catch (Throwable e) {
				r8.a_2.b(e);
				downstream.a(e);
				return;
			}

			downstream.onSuccess(value);
		}
	}
}
