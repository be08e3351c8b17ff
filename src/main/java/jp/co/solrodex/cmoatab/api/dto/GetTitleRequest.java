/*
 * Holds the parameters for fetching one title as a mutable bean extending BaseRequest. Nine fields
 * are tagged with a RequestParameter name and an order from 0 to 8, with title_id at order 6
 * between carrier and apl_ver. Setters store values unchecked. Each getter returns the last value
 * set, or the initial one: null for strings and -999 for carrier and content_disp_flg.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * getTitleリクエストDTO.
 */
public class GetTitleRequest extends BaseRequest {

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
	 * 作品ID
	 */
	@RequestParameter(value = "title_id", order = 6)
	private String mTitleId = null;

	/**
	 * BSAPIバージョン
	 */
	@RequestParameter(value = "apl_ver", order = 7)
	private String mAplVer = null;

	/**
	 * 年齢制限区分
	 */
	@RequestParameter(value = "content_disp_flg", order = 8)
	private int mContentDispFlg = -999;


	public String getAction() {
		return mAction;
	}

	public String getAplVer() {
		return mAplVer;
	}

	public String getBsApi() {
		return mBsApi;
	}

	/**
	 * Returns -999 when setCarrier has not been called.
	 */
	public int getCarrier() {
		return mCarrier;
	}

	/**
	 * Returns -999 when setContentDispFlg has not been called.
	 */
	public int getContentDispFlg() {
		return mContentDispFlg;
	}

	public String getControl() {
		return mControl;
	}

	/**
	 * Null until setTitleId runs, and no other field in this request names the title being asked
	 * for.
	 */
	public String getTitleId() {
		return mTitleId;
	}

	public String getTk() {
		return mTk;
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

	public void setTitleId(String titleId) {
		mTitleId = titleId;
	}

	public void setTk(String tk) {
		mTk = tk;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

}
