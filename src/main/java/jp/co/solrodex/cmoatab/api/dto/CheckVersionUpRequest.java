/*
 * Holds the request parameters for fetching app update information. Each of the six fields is
 * tagged with a parameter name (bs_api, control, action, carrier, tk, apl_ver) and an order value
 * from 0 to 5. The getters and setters only read and write the fields. String fields start as null
 * and carrier starts at -999, and each keeps that initial value until its setter is called.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * アプリアップデート情報取得 リクエストDTOクラス
 */
public class CheckVersionUpRequest extends BaseRequest {

	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	@RequestParameter(order = 3, value = "carrier")
	private int mCarrier = -999;
	@RequestParameter(order = 4, value = "tk")
	private String mTk = null;
	@RequestParameter(order = 5, value = "apl_ver")
	private String mAplVer = null;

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
	 * Returns -999 if setCarrier was never called, since that is the field's initial value.
	 */
	public int getCarrier() {
		return mCarrier;
	}

	public String getControl() {
		return mControl;
	}

	public String getTk() {
		return mTk;
	}

	public void setAction(String mAction) {
		this.mAction = mAction;
	}

	public void setAplVer(String mAplVer) {
		this.mAplVer = mAplVer;
	}

	public void setBsApi(String mBsApi) {
		this.mBsApi = mBsApi;
	}

	public void setCarrier(int mCarrier) {
		this.mCarrier = mCarrier;
	}

	public void setControl(String mControl) {
		this.mControl = mControl;
	}

	public void setTk(String mTk) {
		this.mTk = mTk;
	}
}
