/*
 * Deterministic 32-bit xorshift generator whose seed becomes its fourth state word. nextDouble
 * returns values in [0, 1), and equal seeds give equal sequences.
 */
package jp.co.gartevex.binb.app.lib;

final class XorShiftRandom {

	private long state1 = 123456789;
	private long state2 = 362436069;
	private long state3 = 521288629;
	private long seed;

	XorShiftRandom(long seed) {

		// Only the low 32 bits of the seed are kept, so seeds that differ only above bit 31 give
		// the same sequence.
		this.seed = seed & 0xFFFFFFFFL;
	}

	double nextDouble() {

		Long nextState = this.nextState();
		// Combines the shifted-out state1, as low bits, with the new 32-bit output, dividing each
		// by 2^32 = 4.294967296E9. For example, an output of 2^31 gives about 0.5.
		return ((this.state1 + 0.5) / 4.294967296E9 + nextState) / 4.294967296E9;
	}

	float nextFloat() {

		double nextDouble = this.nextDouble();
		return (float) nextDouble;

	}

	long nextState() {

		long t;

		// The masks keep each word within 32 bits, so the >>> 19 and >>> 8 shifts bring in zeros.
		t = (this.state1 ^ (this.state1 << 11)) & 0xFFFFFFFFL;
		this.state1 = this.state2;
		this.state2 = this.state3;
		this.state3 = this.seed;
		this.seed = (this.seed ^ (this.seed >>> 19) ^ (t ^ (t >>> 8))) & 0xFFFFFFFFL;

		return this.seed;
	}
}
