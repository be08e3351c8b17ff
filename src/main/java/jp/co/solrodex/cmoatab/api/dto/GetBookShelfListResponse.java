/*
 * Carries the bookshelf list response: an update date string, tagged with the bookshelf_update_dt
 * response parameter, and a list of BookShelfInfo entries that has no such tag.
 */
package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;

/**
 * 書棚一覧取得 レスポンスDTOクラス
 */
public class GetBookShelfListResponse extends BaseResponse {

	/** 書棚更新日時 */
	@ResponseParameter(value = "bookshelf_update_dt")
	private String mBookShelfUpdateDt = null;

	/** 書棚情報リスト */
	private ArrayList<BookShelfInfo> mBookshelfs = null;

	/**
	 * 書棚更新日時を取得する。
	 * 
	 * @return 書棚更新日時
	 */
	public String getBookShelfUpdateDt() {
		return mBookShelfUpdateDt;
	}

	/**
	 * 書棚情報リストを取得する。
	 * 
	 * @return 書棚情報リスト
	 */
	public ArrayList<BookShelfInfo> getBookshelfs() {
		// Returns the same list object passed to setBookshelfs, or null if none was set, so
		// changes made through the returned list show up for later callers.
		return mBookshelfs;
	}

	/**
	 * 書棚更新日時を設定する。
	 */
	public void setBookShelfUpdateDt(String bookShelfUpdateDt) {
		this.mBookShelfUpdateDt = bookShelfUpdateDt;
	}

	/**
	 * 書棚情報リストを設定する。
	 */
	public void setBookshelfs(ArrayList<BookShelfInfo> bookshelfs) {
		this.mBookshelfs = bookshelfs;
	}
}
