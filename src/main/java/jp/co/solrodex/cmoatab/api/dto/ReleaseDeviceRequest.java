/*
 * Holds the query values for a request that releases a device's link to a user. It has seven
 * String fields, each tagged with a RequestParameter that gives its parameter name and a position
 * from 0 to 6. Callers fill the fields through the setters and read them back through the getters.
 * Every field starts as null, and nothing here checks or converts a value. The bs_api, control and
 * action accessors override BaseRequest, so code holding only a BaseRequest can set and read those
 * three.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * deviceの紐付け解除リクエスト
 * 
 *
 */
public class ReleaseDeviceRequest extends BaseRequest {
	
	/** デフォルトコンストラクタ */
	public ReleaseDeviceRequest(){
		
	}
	
	/** bs_api */
	@RequestParameter(order=0, value="bs_api")
	private String mBsApi = null;
	
	/** control */
	@RequestParameter(order=1, value="control")
	private String mControl = null;
	
	/** action */
	@RequestParameter(order=2, value="action")
	private String mAction = null;
	
	/** ユーザID */
	@RequestParameter(order=3, value="user_id")
	private String mUserId = null;
	
	/** デバイスID */
	@RequestParameter(order=4, value="device_id")
	private String mDeviceId = null;
	
	/** TK */
	@RequestParameter(order=5, value="tk")
	private String mTk = null;
	
	/** アプリバージョン */
	@RequestParameter(order=6, value="apl_ver")
	private String mAplVer = null;

	/**
	 * Stores the value as given, null included; the overrides for control and action below follow
	 * the same pattern.
	 */
	@Override
	public void setBsApi(String bsApi) {
		this.mBsApi = bsApi;
	}

	@Override
	public String getBsApi() {
		return this.mBsApi;
	}

	@Override
	public void setControl(String control) {
		this.mControl = control;
	}

	@Override
	public String getControl() {
		return this.mControl;
	}

	@Override
	public void setAction(String action) {
		this.mAction = action;
	}

	@Override
	public String getAction() {
		return this.mAction;
	}
	
	/**
	 * ユーザIDを設定します
	 * @param userId ユーザID
	 */
	public void setUserId(String userId){
		this.mUserId = userId;
	}
	
	/**
	 * ユーザIDを取得します
	 * @return ユーザID
	 */
	public String getUserId(){
		return this.mUserId;
	}
	
	/**
	 * デバイスIDを設定します
	 * @param deviceId デバイスID
	 */
	public void setDeviceId(String deviceId){
		this.mDeviceId = deviceId;
	}
	
	/**
	 * デバイスIDを取得します
	 * @return デバイスID
	 */
	public String getDeviceId(){
		return this.mDeviceId;
	}
	
	/**
	 * TKを設定します
	 * @param tk TK
	 */
	public void setTk(String tk){
		this.mTk = tk;
	}
	
	/**
	 * TKを取得します
	 * @return TK
	 */
	public String getTk(){
		return this.mTk;
	}
	
	/**
	 * アプリバージョンを設定します
	 * @param aplVer アプリバージョン
	 */
	public void setAplVer(String aplVer){
		this.mAplVer = aplVer;
	}
	
	/**
	 * アプリバージョンを取得します
	 * @return アプリバージョン
	 */
	public String getAplVer(){
		return this.mAplVer;
	}
}
