/*
 * Holds the parameters of a getTitleList call as a plain mutable bean extending BaseRequest.
 * Thirteen fields carry a RequestParameter tag that pairs a parameter name with an order from 0 to
 * 12. The update date, the CountDownLatch and the BookShelfInfo carry no tag and travel with the
 * request as extra state. Callers fill the bean through the setters before passing it on. Nothing
 * is checked or converted, so each getter returns exactly what was last set, or the field's
 * initial value.
 */
package jp.co.solrodex.cmoatab.api.dto;

import java.util.concurrent.CountDownLatch;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;

/**
 * getTitleListリクエストDTO.
 */
public class GetTitleListRequest extends BaseRequest {

	/**
	 * BSのURL
	 */
	@RequestParameter(value = "bs_api", order = 0)
	private String mBsApi = null;

	/**
	 * APIのコントロール
	 */
	@RequestParameter(value = "control", order = 1)
	private String mControl = null;

	/**
	 * APIのアクション
	 */
	@RequestParameter(value = "action", order = 2)
	private String mAction = null;

	/**
	 * ユーザーID
	 */
	@RequestParameter(value = "user_id", order = 3)
	private String mUserId = null;

	/**
	 * キャリアよりユーザー識別トークン
	 */
	@RequestParameter(value = "tk", order = 4)
	private String mTk = null;

	/**
	 * キャリア
	 */
	@RequestParameter(value = "carrier", order = 5)
	private int mCarrier = -999;


	/**
	 * 取得タイプ
	 */
	@RequestParameter(value = "type", order = 6)
	private int mType = -999;

	/**
	 * タイトル更新日時
	 */
	@RequestParameter(value = "title_update_dt", order = 7)
	private String mTitleUpdateDt = null;

	/**
	 * ユーザーの本棚ID
	 */
	@RequestParameter(value = "bookshelf_id", order = 8)
	private int mBookShelfId = -999;

	/**
	 * 検索文字列
	 */
	@RequestParameter(value = "search", order = 9)
	private String mSearch = null;

	/**
	 * BSAPIバージョン
	 */
	@RequestParameter(value = "apl_ver", order = 10)
	private String mAplVer = null;

	/**
	 * 年齢制限区分
	 */
	@RequestParameter(value = "content_disp_flg", order = 11)
	private int mContentDispFlg = -999;

	/**
	 * 削除リスト取得フラグ
	 */
	@RequestParameter(value = "delete_list_flg", order = 12)
	private int mDeleteListFlg = 0;

	/**
	 * 更新日時 (リクエストパラメータには含まれない)
	 */
	private String mUpdateDate = null;

	/**
	 * 同期用のカウントダウンラッチ
	 */
	private CountDownLatch mCountDownLatch = null;

	/**
	 * 本棚情報
	 */
	private BookShelfInfo mBookShelfInfo;

	public String getAction() {
		return mAction;
	}

	public String getAplVer() {
		return mAplVer;
	}

	/**
	 * Returns -999 until setBookShelfId is called. The carrier, type and content_disp_flg fields
	 * use the same initial value.
	 */
	public int getBookShelfId() {
		return mBookShelfId;
	}

	/**
	 * Not a tagged parameter. It may be null, since the field has no initializer and only
	 * setBookShelfInfo assigns it.
	 */
	public BookShelfInfo getBookShelfInfo() {
		return mBookShelfInfo;
	}

	@Override
	public String getBsApi() {
		return mBsApi;
	}

	public int getCarrier() {
		return mCarrier;
	}

	public int getContentDispFlg() {
		return mContentDispFlg;
	}

	public String getControl() {
		return mControl;
	}

	/**
	 * The request only stores the latch reference and neither counts it down nor waits on it.
	 * Whichever code sets the latch decides its count and when it is released.
	 */
	public CountDownLatch getCountDownLatch() {
		return mCountDownLatch;
	}

	/**
	 * Starts at 0 rather than the -999 of the other int parameters, so an unset request still
	 * reports 0 for delete_list_flg.
	 */
	public int getDeleteListFlg() {
		return mDeleteListFlg;
	}

	public String getSearch() {
		return mSearch;
	}

	public String getTitleUpdateDt() {
		return mTitleUpdateDt;
	}

	public String getTk() {
		return mTk;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Kept apart from getTitleUpdateDt: this value has no RequestParameter tag, while
	 * title_update_dt does.
	 */
	public String getUpdateDate() {
		return mUpdateDate;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public void setAplVer(String aplVer) {
		mAplVer = aplVer;
	}

	public void setBookShelfId(int bookShelfId) {
		mBookShelfId = bookShelfId;
	}

	public void setBookShelfInfo(BookShelfInfo bookShelfInfo) {
		mBookShelfInfo = bookShelfInfo;
	}

	public void setBsApi(String bsApi) {
		mBsApi = bsApi;
	}

	public void setCarrier(int carrier) {
		mCarrier = carrier;
	}

	public void setContentDispFlg(int contentDispFlg) {
		mContentDispFlg = contentDispFlg;
	}

	public void setControl(String control) {
		mControl = control;
	}

	public void setCountDownLatch(CountDownLatch countDownLatch) {
		mCountDownLatch = countDownLatch;
	}

	public void setDeleteListFlg(int deleteListFlg) {
		mDeleteListFlg = deleteListFlg;
	}

	public void setSearch(String search) {
		mSearch = search;
	}

	public void setTitleUpdateDt(String titleUpdateDt) {
		this.mTitleUpdateDt = titleUpdateDt;
	}

	public void setTk(String tk) {
		mTk = tk;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setUpdateDate(String updateDate) {
		mUpdateDate = updateDate;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

}
