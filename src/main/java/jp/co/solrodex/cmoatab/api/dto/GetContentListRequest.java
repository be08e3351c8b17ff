package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 書棚内単体作品一覧取得 リクエストDTOクラス
 */
public class GetContentListRequest extends BaseRequest {

	/**
	 * Order values run 0 to 14 in declaration order with no gaps; a new parameter needs a number
	 * no other field here uses.
	 */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	@RequestParameter(order = 3, value = "user_id")
	private String mUserId = null;
	@RequestParameter(order = 4, value = "tk")
	private String mTk = null;
	/**
	 * Passed as a string with no format check here; null until setTitleUpdateDt is called.
	 */
	@RequestParameter(order = 5, value = "title_update_dt")
	private String mTitleUpdateDt = null;
	/**
	 * Every int parameter here starts at -999 rather than 0, so a value never set differs from a
	 * set 0.
	 */
	@RequestParameter(order = 6, value = "carrier")
	private int mCarrier = -999;
	@RequestParameter(order = 7, value = "title_id")
	private String mTitleId = null;
	/**
	 * Offset and limit both read -999 until set; the paging they request comes from the caller, as
	 * nothing here checks or adjusts them.
	 */
	@RequestParameter(order = 8, value = "offset")
	private int mOffset = -999;
	@RequestParameter(order = 9, value = "limit")
	private int mLimit = -999;
	@RequestParameter(order = 10, value = "sort")
	private int mSort = -999;
	@RequestParameter(order = 11, value = "content_type")
	private int mContentType = -999;
	@RequestParameter(order = 12, value = "purchase")
	private int mPurchase = -999;
	@RequestParameter(order = 13, value = "apl_ver")
	private String mAplVer = null;
	@RequestParameter(order = 14, value = "content_disp_flg")
	private int mContentDispFlg = -999;

	/**
	 * 実行指定を取得する。
	 * @return mAction 実行指定
	 */
	public String getAction() {
		return mAction;
	}

    /**
     * アプリのバージョンを取得する。
     * 
     * @return mAplVer バージョン
     */
	public String getAplVer() {
		return mAplVer;
	}

	/**
	 * 書棚IDを取得する。
	 * @return mBsApi 書棚ID
	 */
	public String getBsApi() {
		return mBsApi;
	}

	/**
	 * キャリアを取得する。
	 * @return mCarrier キャリア
	 */
	public int getCarrier() {
		return mCarrier;
	}

	/**
	 * 完結済み作品の表示可否を取得する。
	 * @return 完結済み作品の表示可否
	 */
	public int getContentDispFlg() {
		return mContentDispFlg;
	}
	
	/**
	 * コンテンツタイプ指定フラグを取得する。
	 * @return mContentType コンテンツタイプ指定フラグ
	 */
	public int getContentType() {
		return mContentType;
	}

	/**
	 * 制御指定を取得する。
	 * @return mControl 制御指定
	 */
	public String getControl() {
		return mControl;
	}

	/**
	 * 取得件数（自然数）を取得する。
	 * @return mLimit 取得件数
	 */
	public int getLimit() {
		return mLimit;
	}

	/**
	 * 取得開始件数（自然数）を取得する。
	 * @return mOffset 作品の先頭位置
	 */
	public int getOffset() {
		// Returns -999 when setOffset was never called, not 0.
		return mOffset;
	}

	/**
	 * 購入済み指定フラグを取得する。
	 * @return mPurchase 購入済み指定フラグ
	 */
	public int getPurchase() {
		return mPurchase;
	}

	/**
	 * 表示順フラグを取得する。
	 * @return mSort 表示順フラグ
	 */
	public int getSort() {
		// Returns -999 if setSort was never called; content type and purchase behave the same way.
		return mSort;
	}

	/**
	 * タイトルIDを取得する。
	 * @return mTitleId タイトルID
	 */
	public String getTitleId() {
		return mTitleId;
	}

	/**
	 * 作品更新日時を取得する。
	 * @return mTitleUpdateDt 作品更新日時
	 */
	public String getTitleUpdateDt() {
		return mTitleUpdateDt;
	}

	/**
	 * 書棚TKを取得する。
	 * @return mTk 書棚TK
	 */
	public String getTk() {
		return mTk;
	}

	/**
	 * ユーザーIDを取得する。
	 * @return mUserId ユーザーID
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * 実行指定を設定する。
	 * @param action
	 *            実行指定
	 */
	public void setAction(String action) {
		this.mAction = action;
	}

	/**
	 * アプリのバージョンを設定する。
	 * 
	 * @param mAplVer 	バージョン
	 */
	public void setAplVer(String mAplVer) {
		this.mAplVer = mAplVer;
	}

	/**
	 * 書棚IDを設定する。
	 * 
	 * @param bsApi
	 *            書棚ID
	 */
	public void setBsApi(String bsApi) {
		this.mBsApi = bsApi;
	}

	/**
	 * キャリアを設定する。
	 * 
	 * @param carrier
	 *            キャリア
	 */
	public void setCarrier(int carrier) {
		this.mCarrier = carrier;
	}

	/**
	 * 完結済み作品の表示可否を設定する。
	 * 
	 * @param contentDispFlg 完結済み作品の表示可否
	 */
	public void setContentDispFlg(int contentDispFlg) {
		this.mContentDispFlg = contentDispFlg;
	}

	/**
	 * コンテンツタイプ指定フラグを設定する。
	 * @param mContentType コンテンツタイプ
	 */
	public void setContentType(int mContentType) {
		this.mContentType = mContentType;
	}

	/**
	 * 制御指定を設定する。
	 * 
	 * @param mControl
	 *            制御指定
	 */
	public void setControl(String mControl) {
		this.mControl = mControl;
	}

	/**
	 * 取得件数（自然数）を設定する。
	 * 
	 * @param mLimit 取得件数
	 */
	public void setLimit(int mLimit) {
		// Stored as given, with no check against the natural-number rule in the doc.
		this.mLimit = mLimit;
	}

	/**
	 * 取得開始件数（自然数）を設定する。<br>
	 * 表示順の最先頭からのオフセット位置。
	 * 
	 * @param mOffset 作品の先頭位置
	 */
	public void setOffset(int mOffset) {
		// Stored as given; the natural-number rule is not checked here, so 0, negatives and -999
		// pass through.
		this.mOffset = mOffset;
	}

	/**
	 * 購入済み指定フラグを設定する。
	 * 
	 * @param mPurchase 購入済み指定フラグ
	 */
	public void setPurchase(int mPurchase) {
		this.mPurchase = mPurchase;
	}

	/**
	 * 表示順フラグを設定する。
	 * 
	 * @param mSort 表示順フラグ
	 */
	public void setSort(int mSort) {
		this.mSort = mSort;
	}

	/**
	 * タイトルIDを設定する。
	 * 
	 * @param mTitleId
	 *            タイトルID
	 */
	public void setTitleId(String mTitleId) {
		this.mTitleId = mTitleId;
	}

	/**
	 * 作品更新日時を設定する。
	 * 
	 * @param mTitleUpdateDt
	 *            作品更新日時
	 */
	public void setTitleUpdateDt(String mTitleUpdateDt) {
		this.mTitleUpdateDt = mTitleUpdateDt;
	}

	/**
	 * 書棚TKを設定する。
	 * 
	 * @param mTk
	 *            書棚TK
	 */
	public void setTk(String mTk) {
		this.mTk = mTk;
	}

	/**
	 * ユーザーIDを設定する。
	 * 
	 * @param mUserId
	 *            ユーザーID
	 */
	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}
}
