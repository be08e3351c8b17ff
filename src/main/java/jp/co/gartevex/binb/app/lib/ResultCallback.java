/*
 * Callback taking one Result; open and prepareAsync post it to the main thread.
 */
package jp.co.gartevex.binb.app.lib;

public interface ResultCallback {
    void onResult(Result result);
}
