/*
 * A Callback takes a Producer and returns whatever it computes from produce().
 */
package app.callback;

public interface Callback {

	Object call(Producer p);

	public interface Producer {
		Object produce();
	}

}
