/*
 * Marker type with no members; ItemList implements it and ItemCallback receives it.
 */
package jp.co.gartevex.binb.app.lib;

public interface Item {
}
