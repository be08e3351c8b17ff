package app.rx.operators;

import n8.f_2;
import n8.t_2;
import n8.u_2;

/**
 * FlowableFromSingle
 * <p>
 * SrcType= Single<T>
 * DstType= Flowable<T>
 */
public final class FlowableFromSingle extends f_2 {
	final u_2 source;

	public FlowableFromSingle(u_2 source) {
		this.source = source;
	}

	@Override
	public void I(vb.b_2 subscriber) {
		source.b(new SingleToFlowableSubscriber(subscriber));
	}

	static final class SingleToFlowableSubscriber extends g9.c_2 implements t_2 {

		q8.b_2 upstream;

		SingleToFlowableSubscriber(vb.b_2 downstream) {
			super(downstream);
		}

		@Override
		public void b(q8.b_2 d) {
			// upstream is assigned only when validate accepts d, and only then is a.d(this)
			// called.
			if (u8.b_2.validate(upstream, d)) {
				upstream = d;
				a.d(this);
			}
		}

		@Override
		public void onSuccess(Object value) {
			f(value);
		}

		@Override
		public void a(Throwable e) {
			a.a(e);

		}

		/**
		 * The superclass cancel runs first, then the upstream held from b is disposed.
		 */
		@Override
		public void cancel() {
			super.cancel();
			upstream.dispose();
		}
	}

}
