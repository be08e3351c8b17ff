package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 次マンガ情報取得リクエストDTO<br>
 */
public class GetNextComicRequest extends BaseRequest {
	/** bs_api */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;

	/** control */
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;

	/** action */
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;

	/** キャリア */
	@RequestParameter(order = 3, value = "carrier")
	private int mCarrier = -999;

	/** ユーザID */
	@RequestParameter(order = 4, value = "user_id")
	private String mUserId = null;

	/** タイトルID */
	@RequestParameter(order = 5, value = "title_id")
	private String mTitleId = null;

	/** 巻ID */
	@RequestParameter(order = 6, value = "id")
	private String mId = null;

	/** 関連情報取得フラグ */
	@RequestParameter(order = 7, value = "get_related_info_flg")
	private int mRelatedInfoFlg = 0;

	/** 検証用文字列 */
	@RequestParameter(order = 8, value = "tk")
	private String mTk = null;

	/** 端末のアプリバージョン */
	@RequestParameter(order = 9, value = "apl_ver")
	private String mAplVer = null;

	/**
	 * 引数なしコンストラクタです.<br>
	 */
	public GetNextComicRequest() {
	}

	/**
	 * actionを取得します
	 * 
	 * @return action
	 */
	@Override
	public String getAction() {
		// The orders run 0 to 9. title_id and id sit at 5 and 6, ahead of tk and apl_ver, while in
		// the news requests tk follows user_id directly.
		return mAction;
	}

	/**
	 * 端末のアプリバージョンを取得します.<br>
	 * 
	 * @return 端末のアプリバージョン
	 */
	public String getAplVer() {
		return mAplVer;
	}

	/**
	 * bs_apiを取得します
	 * 
	 * @return bs_api
	 */
	@Override
	public String getBsApi() {
		return mBsApi;
	}

	/**
	 * キャリアを取得します
	 * 
	 * @return キャリア
	 */
	public int getCarrier() {
		// Returns -999 until setCarrier is called.
		return mCarrier;
	}

	/**
	 * controlを取得します
	 * 
	 * @return control
	 */
	@Override
	public String getControl() {
		return mControl;
	}

	/**
	 * 巻IDを取得します<br>
	 * 
	 * @return 巻ID
	 */
	public String getId() {
		// The volume ID is held as a String and is null until setId is called.
		return mId;
	}

	/**
	 * 関連情報取得フラグを取得します.<br>
	 * 
	 * @return 関連情報取得フラグ
	 */
	public int getRelatedInfoFlg() {
		// This int defaults to 0, unlike carrier's -999, and is paired with the parameter name
		// get_related_info_flg.
		return mRelatedInfoFlg;
	}

	/**
	 * タイトルIDを取得します.<br>
	 * 
	 * @return タイトルID
	 */
	public String getTitleId() {
		return mTitleId;
	}

	/**
	 * 検証用文字列を取得します<br>
	 * 
	 * @return 検証用文字列
	 */
	public String getTk() {
		return mTk;
	}

	/**
	 * ユーザIDを取得します<br>
	 * 
	 * @return ユーザID
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * actionを設定します
	 * 
	 * @param action
	 *        action
	 */
	@Override
	public void setAction(String action) {
		mAction = action;
	}

	/**
	 * 端末のアプリバージョンを設定します.<br>
	 * 
	 * @param aplVer
	 *        端末のアプリバージョン
	 */
	public void setAplVer(String aplVer) {
		mAplVer = aplVer;
	}

	/**
	 * bs_apiを設定します
	 * 
	 * @param bsApi
	 *        bs_api
	 */
	@Override
	public void setBsApi(String bsApi) {
		mBsApi = bsApi;
	}

	/**
	 * キャリアを設定します
	 * 
	 * @param carrier
	 *        キャリア
	 */
	public void setCarrier(int carrier) {
		mCarrier = carrier;
	}

	/**
	 * controlを設定します
	 * 
	 * @param control
	 *        control
	 */
	@Override
	public void setControl(String control) {
		mControl = control;
	}

	/**
	 * 巻IDを設定します<br>
	 * 
	 * @param id
	 *        巻ID
	 */
	public void setId(String id) {
		mId = id;
	}

	/**
	 * 関連情報取得フラグを設定します.<br>
	 * 
	 * @param relatedInfoFlg
	 *        関連情報取得フラグ
	 */
	public void setRelatedInfoFlg(int relatedInfoFlg) {
		mRelatedInfoFlg = relatedInfoFlg;
	}

	/**
	 * タイトルIDを設定します<br>
	 * 
	 * @param titleId
	 *        タイトルID
	 */
	public void setTitleId(String titleId) {
		mTitleId = titleId;
	}

	/**
	 * 検証用文字列を設定します<br>
	 * 
	 * @param tk
	 *        検証用文字列
	 */
	public void setTk(String tk) {
		mTk = tk;
	}

	/**
	 * ユーザIDを設定します.<br>
	 * 
	 * @param userId
	 *        ユーザID
	 */
	public void setUserId(String userId) {
		mUserId = userId;
	}
}
