package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * ワンタイムトークン取得リクエストDTO
 * 
 *
 */

public class GetOneTimeVcodeRequest extends BaseRequest {

	/** bs_api */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;

	/** control */
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;

	/** action */
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;

	/**  コンテントID  */
	@RequestParameter(order = 3, value = "content_id")
	private String mContentId = null;

	/**  サンプルフラグ  */
	@RequestParameter(order = 4, value = "sample_flg")
	private int mSampleFlg = -999;

	/**  ユーザID  */
	@RequestParameter(order = 5, value = "user_id")
	private String mUserId = null;

	/**  検証用文字列  */
	@RequestParameter(order = 6, value = "tk")
	private String mTk = null;

	/**  キャリア値  */
	@RequestParameter(order = 7, value = "carrier")
	private int mCarrier = -999;

	/** 端末のアプリバージョン */
	@RequestParameter(order = 8, value = "apl_ver")
	private String mAplVer = null;

	/**
	 * 引数無しコンストラクタです.<br>
	 */
	public GetOneTimeVcodeRequest() {
	}

	/**
	 * actionを取得します。
	 * 
	 * @return action
	 */
	@Override
	public String getAction() {
		// The first fields match GetOneTimeURLRequest, but test_flg, content_type and the read
		// settings are absent. The orders therefore run 0 to 8, and carrier moves to 7.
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
	 * bs_apiを取得します。
	 * 
	 * @return bs_api
	 */
	@Override
	public String getBsApi() {
		return mBsApi;
	}

	/**
	 * キャリア値を取得します.<br>
	 * 
	 * @return キャリア値
	 */
	public int getCarrier() {
		// Returns -999 until setCarrier is called.
		return mCarrier;
	}

	/**
	 * コンテントIDを取得します.<br>
	 * 
	 * @return コンテントID
	 */
	public String getContentId() {
		return mContentId;
	}

	/**
	 * controlを取得します。
	 * 
	 * @return control
	 */
	@Override
	public String getControl() {
		return mControl;
	}

	/**
	 * サンプルフラグを取得します.<br>
	 * 
	 * @return サンプルフラグ
	 */
	public int getSampleFlg() {
		// Returns -999 until setSampleFlg is called, not 0.
		return mSampleFlg;
	}

	/**
	 * 検証用文字列を取得します.<br>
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
	 * actionを設定します。<br>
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
	 * bs_apiを設定します。<br>
	 * 
	 * @param bsApi
	 *        bs_api
	 */
	@Override
	public void setBsApi(String bsApi) {
		mBsApi = bsApi;
	}

	/**
	 * キャリア値を設定します.<br>
	 * 
	 * @param carrier
	 *        キャリア値
	 */
	public void setCarrier(int carrier) {
		mCarrier = carrier;
	}

	/**
	 * コンテントIDを設定します.<br>
	 * 
	 * @param contentId
	 *        コンテントID
	 */
	public void setContentId(String contentId) {
		mContentId = contentId;
	}

	/**
	 * controlを設定します。
	 * 
	 * @param control
	 *        control
	 */
	@Override
	public void setControl(String control) {
		mControl = control;
	}

	/**
	 * サンプルフラグを設定します.<br>
	 * 
	 * @param sampleFlg
	 *        サンプルフラグ
	 */
	public void setSampleFlg(int sampleFlg) {
		mSampleFlg = sampleFlg;
	}

	/**
	 * 検証用文字列を設定します.<br>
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
