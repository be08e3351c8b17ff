package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * お知らせ詳細情報取得リクエストDTO<br>
 */
public class GetNewsDetailRequest extends BaseRequest {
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

	/** 検証用文字列 */
	@RequestParameter(order = 5, value = "tk")
	private String mTk = null;

	/** 端末固有ID */
	@RequestParameter(order = 6, value = "device_id")
	private String mDeviceId = null;

	/** お知ら詳細情報ID */
	@RequestParameter(order = 7, value = "notice_id")
	private String mNoticeId = null;

	/** 端末のアプリバージョン */
	@RequestParameter(order = 8, value = "apl_ver")
	private String mAplVer = null;

	/**
	 * 引数なしコンストラクタです.<br>
	 */
	public GetNewsDetailRequest() {
	}

	/**
	 * actionを取得します.<br>
	 * 
	 * @return action
	 */
	@Override
	public String getAction() {
		// Each field's @RequestParameter pairs a parameter name with an order value. In this class
		// the orders run 0 to 8 in declaration order, with bs_api, control and action at 0 to 2.
		// getAction, getBsApi and getControl override BaseRequest.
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
	 * bs_apiを取得します.<br>
	 * 
	 * @return bs_api
	 */
	@Override
	public String getBsApi() {
		return mBsApi;
	}

	/**
	 * キャリアを取得します.<br>
	 * 
	 * @return キャリア
	 */
	public int getCarrier() {
		// Returns -999 until setCarrier is called. The field is a primitive int, so "not set" is
		// marked by -999 rather than null.
		return mCarrier;
	}

	/**
	 * controlを取得します.<br>
	 * 
	 * @return control
	 */
	@Override
	public String getControl() {
		return mControl;
	}

	/**
	 * 機種依存IDを取得します.<br>
	 * 
	 * @return 機種依存ID
	 */
	public String getDeviceId() {
		// Null until setDeviceId is called. The value is stored as given, without checks.
		return mDeviceId;
	}

	/**
	 * お知ら詳細情報IDを取得します.<br>
	 * 
	 * @return お知ら詳細情報ID
	 */
	public String getNoticeId() {
		// Null until setNoticeId is called. The ID is held as a String, and no format check is
		// made here.
		return mNoticeId;
	}

	/**
	 * 検証用文字列を取得します<br>
	 * 
	 * @return 検証用文字列
	 */
	public String getTk() {
		// Null until setTk is called.
		return mTk;
	}

	/**
	 * ユーザIDを取得します.<br>
	 * 
	 * @return ユーザID
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * actionを設定します.<br>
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
	 * bs_apiを設定します.<br>
	 * 
	 * @param bsApi
	 *        bs_api
	 */
	@Override
	public void setBsApi(String bsApi) {
		mBsApi = bsApi;
	}

	/**
	 * キャリアを設定します.<br>
	 * 
	 * @param carrier
	 *        キャリア
	 */
	public void setCarrier(int carrier) {
		mCarrier = carrier;
	}

	/**
	 * controlを設定します.<br>
	 * 
	 * @param control
	 *        control
	 */
	@Override
	public void setControl(String control) {
		mControl = control;
	}

	/**
	 * 機種依存IDを設定します.<br>
	 * 
	 * @param deviceId
	 *        機種依存ID
	 */
	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	/**
	 * お知ら詳細情報IDを設定します.<br>
	 * 
	 * @param noticeId
	 *        お知ら詳細情報ID
	 */
	public void setNoticeId(String noticeId) {
		mNoticeId = noticeId;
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
