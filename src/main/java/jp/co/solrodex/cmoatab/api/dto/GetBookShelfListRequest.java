package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 書棚一覧取得 リクエストDTOクラス
 */
public class GetBookShelfListRequest extends BaseRequest {

	/**
	 * Order values run 0 to 8 in declaration order with no gaps; a new parameter needs a number no
	 * other field here uses.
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
	 * Passed as a string with no format check here; null until setBookShelfUpdateDate is called.
	 */
	@RequestParameter(order = 5, value = "bookshelf_update_dt")
	private String mBookShelfUpdateDate = null;
	/**
	 * Starts at -999 rather than 0, so a carrier never set differs from a carrier of 0.
	 */
	@RequestParameter(order = 6, value = "carrier")
	private int mCarrier = -999;
    @RequestParameter(order = 7, value = "apl_ver")
    private String mAplVer = null;
    /**
     * Also starts at -999, so a 0 here always came from setContentDispFlg.
     */
    @RequestParameter(order = 8, value = "content_disp_flg")
    private int mContentDispFlg = -999;

	/**
	 * 実行指定を取得する。
	 * 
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
	 * 書棚更新日時を取得する。
	 * 
	 * @return mBookShelfUpdateDate 更新日時
	 */
	public String getBookShelfUpdateDate() {
		return mBookShelfUpdateDate;
	}

	/**
	 * 書棚IDを取得する。
	 * 
	 * @return mBsApi 書棚ID
	 */
	public String getBsApi() {
		return mBsApi;
	}

	/**
	 * キャリアを取得する。
	 * 
	 * @return mCarrier キャリア
	 */
	public int getCarrier() {
		// Returns -999 if setCarrier was never called.
		return mCarrier;
	}

	/**
	 * 完結済み作品の表示可否を取得する。
	 * 
	 * @return mContentDispFlg 完結済み作品の表示可否
	 */
	public int getContentDispFlg() {
		// Returns -999 if setContentDispFlg was never called.
		return mContentDispFlg;
	}

	/**
	 * 制御指定を取得する。
	 * 
	 * @return mControl 制御指定
	 */
	public String getControl() {
		return mControl;
	}

	/**
	 * 書棚TKを取得する。
	 * 
	 * @return mTk 書棚TK
	 */
	public String getTk() {
		return mTk;
	}

	/**
	 * ユーザーIDを取得する。
	 * 
	 * @return mUserId ユーザーID
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * 実行指定を設定する。
	 * 
	 * @param action
	 *            実行指定
	 */
	public void setAction(String action) {
		this.mAction = action;
	}

	/**
	 * アプリのバージョンを設定する。
	 * @param mAplVer バージョン
	 */
	public void setAplVer(String mAplVer) {
        this.mAplVer = mAplVer;
	}
	
	/**
	 * 書棚更新日時を設定する。
	 * 
	 * @param bookShelfUpdateDate
	 *            更新日時
	 */
	public void setBookShelfUpdateDate(String bookShelfUpdateDate) {
		this.mBookShelfUpdateDate = bookShelfUpdateDate;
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
	 * @param mContentDispFlg 完結済み作品の表示可否
	 */
    public void setContentDispFlg(int mContentDispFlg) {
        this.mContentDispFlg = mContentDispFlg;
    }
	
	/**
	 * 制御指定を設定する。
	 * 
	 * @param control
	 *            制御指定
	 */
	public void setControl(String control) {
		this.mControl = control;
	}

	/**
	 * 書棚TKを設定する。
	 * 
	 * @param tk
	 *            書棚TK
	 */
	public void setTk(String tk) {
		this.mTk = tk;
	}

	/**
	 * ユーザーIDを設定する。
	 * 
	 * @param userId
	 *            ユーザーID
	 */
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
}
