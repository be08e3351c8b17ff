/*
 * An Item holding a raw mutable list that getItems returns without copying it.
 */
package jp.co.gartevex.binb.app.lib;

import java.util.ArrayList;
import java.util.List;

public final class ItemList implements Item {
    List items = new ArrayList();

    public List getItems() {
        return this.items;
    }
}
