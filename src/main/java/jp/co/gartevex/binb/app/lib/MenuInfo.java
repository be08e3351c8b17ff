/*
 * Read-only start and end range for a menu, both -1 until set.
 */
package jp.co.gartevex.binb.app.lib;

public final class MenuInfo {

    int start = -1;
    int end = -1;

    public int getEnd() {
        return this.end;
    };

    public int getStart() {
        return this.start;
    };
}
