/*
 * Read-only view of a saved reading position: page range, zoom, orientation, scale and a history
 * flag. Same-package code fills the fields, and the pages stay -1 until then.
 */
package jp.co.gartevex.binb.app.lib;

public final class Bookmark {

	int firstPage = -1;
	int lastPage = -1;
	float zoom = 0;
	boolean vertical = false;
	float rate = 0;
	boolean registHistory = false;

	public int getLastPage() {
		return lastPage;
	}

	public int getFirstPage() {
		return firstPage;
	}

	public float getZoom() {
		return zoom;
	}

	public boolean isVertical() {
		return vertical;
	}

	public boolean isHistory() {
		return registHistory;
	}

	public float getScale() {
		return rate;
	}

}
