package jp.co.solrodex.cmoatab.api.info;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * 本棚一覧Webメソッド本棚データ保持用クラス
 * 
 *
 */
public class BookShelfInfo extends BaseResponse{

	/**
	 * 本棚ID
	 */
	@ResponseParameter("bookshelf_id")
	private int mBookShelfId = 0;

	/**
	 * 本棚名
	 */
	@ResponseParameter("bookshelf_nm")
	private String mBookShelfName = null;

	/**
	 * 格納作品数（購入/未購入含む）
	 */
	@ResponseParameter("title_count")
	private int mTitleCount = 0;

	/**
	 * 本棚表示フラグ
	 */
	@ResponseParameter("disp_flg")
	private String mDispFlg = null;

	/**
	 * 本棚並び順
	 */
	@ResponseParameter("disp_order")
	private int mDispOrder = 0;

	/**
	 * 本棚の作品の最終更新日
	 */
	@ResponseParameter("title_update_dt")
	private String mTitleUpdateDate = null;

	/**
	 * 削除ボタン押下状態
	 */
	private boolean mOpenDeleteFlg = false;

	/**
	 * Restates the field defaults: ID, count and order are 0, strings are null, and the delete
	 * flag is false.
	 */
	public BookShelfInfo() {
		mBookShelfId = 0;
		mBookShelfName = null;
		mTitleCount = 0;
		mDispFlg = null;
		mDispOrder = 0;
		mTitleUpdateDate = null;
		mOpenDeleteFlg = false;
	}

	/**
	 * Takes only the response fields. mOpenDeleteFlg has no response key and keeps its false
	 * default.
	 */
	public BookShelfInfo(int bookShelfId
			, String bookShelfName
			, int titleCount
			, String dispFlg
			, int dispOrder
			, String titleUpdateDate
		) {
		mBookShelfId = bookShelfId;
		mBookShelfName = bookShelfName;
		mTitleCount = titleCount;
		mDispFlg = dispFlg;
		mDispOrder = dispOrder;
		mTitleUpdateDate = titleUpdateDate;
	}

	/**
	 * Shelves are equal when bookshelf_id matches. Name, count, order, date and the delete flag
	 * are ignored, so ArrayList indexOf, contains and remove find a shelf by ID alone.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		BookShelfInfo info = (BookShelfInfo) obj;
		if (mBookShelfId != info.mBookShelfId) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return mBookShelfId;
	}
	/**
	 *             getter method
	 * 
	 * @return bookShelfId
	 */
	public int getBookShelfId() {
		return mBookShelfId;
	}

	/**
	 *             setter method
	 * 
	 * @param mBookShelfId
	 *            セットする bookShelfId
	 */
	public void setBookShelfId(int mBookShelfId) {
		this.mBookShelfId = mBookShelfId;
	}
	/**
	 *             getter method
	 * 
	 * @return bookShelfName
	 */
	public String getBookShelfName() {
		return mBookShelfName;
	}

	/**
	 *             setter method
	 * 
	 * @param mBookShelfName
	 *            セットする bookShelfName
	 */
	public void setBookShelfName(String mBookShelfName) {
		this.mBookShelfName = mBookShelfName;
	}

	/**
	 *             getter method
	 * 
	 * @return dispFlg
	 */

	public String getDispFlg() {
		return mDispFlg;
	}

	/**
	 *             setter method
	 * 
	 * @param mDispFlg
	 *            セットする dispFlg
	 */
	public void setDispFlg(String mDispFlg) {
		this.mDispFlg = mDispFlg;
	}

	/**
	 *             getter method
	 * 
	 * @return dispOrder
	 */
	public int getDispOrder() {
		return mDispOrder;
	}

	/**
	 *             setter method
	 * 
	 * @param mDispOrder
	 *            セットする dispOrder
	 */
	public void setDispOrder(int mDispOrder) {
		this.mDispOrder = mDispOrder;
	}

	/**
	 * 本棚削除開始フラグのセッター
	 * 
	 * @param openDeleteFlg
	 */
	public void setOpenDeleteFlg(boolean openDeleteFlg) {
		// Client-side state for the delete button. Setting it changes neither equality nor any
		// response field.
		this.mOpenDeleteFlg = openDeleteFlg;
	}

	/**
	 * 本棚削除開始フラグのゲッター
	 * 
	 * @return mOpenDeleteFlg
	 */
	public boolean getOpenDeleteFlg() {
		return this.mOpenDeleteFlg;
	}

	/**
	 * titleCount のgetterメソッド
	 * 
	 * @return titleCount
	 */
	public int getTitleCount() {
		return mTitleCount;
	}

	/**
	 * titleCount のsetterメソッド
	 * 
	 * @param mTitleCount
	 */
	public void setTitleCount(int mTitleCount) {
		this.mTitleCount = mTitleCount;
	}

	/**
	 * getter method
	 * 
	 * @return mTitleUpdateDate
	 */
	public String getTitleUpdateDate() {
		// title_update_dt is kept as the raw response string; nothing here parses it.
		return mTitleUpdateDate;
	}

	/**
	 * setter method
	 * 
	 * @param mTitleUpdateDate
	 */
	public void setTitleUpdateDate(String mTitleUpdateDate) {
		this.mTitleUpdateDate = mTitleUpdateDate;
	}
}
