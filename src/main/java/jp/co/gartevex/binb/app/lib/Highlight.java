package jp.co.gartevex.binb.app.lib;

public final class Highlight {
	String keyword = "";
	String snippet = "";

	int page = 0;

	int length = 0;
	int startOffset = -1;
	int endOffset = -1;

	// the book opened: its id, "fix" or "reflow", its length and its binding
	String bookId = "";
	String contentType = "";
	int contentLength = 0;
	int bind = 0;

	/**
	 * 文字列の長さ
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * 一致した単語
	 */
	public String getKeyword() {
		return this.keyword;
	}

	/**
	 * ページの位置
	 */
	public int getPage() {
		return this.page;
	}

	/**
	 * 前後の文字列
	 */
	public String getSnippet() {
		return this.snippet;
	}

	public Highlight() {}

	public String getBookKey() {
		return this.bookId;
	}

	public String getFixMode() {
		return this.contentType;
	}

	public int getTotalPages() {
		return this.contentLength;
	}

	public int getDirection() {
		return this.bind;
	}
}
