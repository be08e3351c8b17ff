/*
 * Package-private search result holding a match count plus the first and last page, with both
 * pages -1 until filled.
 */
package jp.co.gartevex.binb.app.lib;

public final class FindResult {

	int count = 0;

	int startPage = -1;

	int endPage = -1;

}
