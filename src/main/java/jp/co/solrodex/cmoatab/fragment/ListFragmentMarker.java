/*
 * Declares an empty abstract class with no fields or methods.
 */
package jp.co.solrodex.cmoatab.fragment;

public abstract class ListFragmentMarker {

}
