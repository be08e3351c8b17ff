/*
 * Empty abstract class with no members, state or behavior.
 */
package jp.co.solrodex.cmoatab.viewer.base;

public abstract class ViewerBaseMarker {
}
