/*
 * Carries a numeric code, a BinBResultType status and a message, all set by the one constructor,
 * so the None default on status is always overwritten.
 */
package jp.co.gartevex.binb.app.lib;

public class Result {

	int code;
	BinBResultType status = BinBResultType.None;
	String message;

	public Result(int code, BinBResultType status, String message) {
		super();
		this.code = code;
		this.status = status;
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public BinBResultType getStatus() {
		return this.status;
	}
}
