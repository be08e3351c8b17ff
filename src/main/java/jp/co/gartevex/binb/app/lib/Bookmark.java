package jp.co.gartevex.binb.app.lib;

public final class Bookmark {

	int firstPage = -1;
	int lastPage = -1;
	float zoom = 0;
	boolean vertical = false;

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

}
