/*
 * One-method callback that gets one Item; ReaderControl.loadTopics hands it to the bridge.
 */
package jp.co.gartevex.binb.app.lib;

public interface ItemCallback {
    void onItem(Item item);
}
