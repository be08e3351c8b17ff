/*
 * Single-method predicate whose test accepts or rejects any object.
 */
package app.filter;

public interface ItemFilter {
    boolean test(Object obj);
}
