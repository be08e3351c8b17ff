/*
 * Lists the states an operation's outcome can be in, starting from None.
 */
package jp.co.gartevex.binb.app.lib;

public enum BinBResultType {
	None, Processing, Success, Cancel, Failed
}
