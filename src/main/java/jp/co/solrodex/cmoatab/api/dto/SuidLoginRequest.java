/*
 * Holds the five values of an SuID authentication-info request, each a String field tagged with a
 * RequestParameter that names it and gives an order from 0 to 4. The bs_api, control and action
 * accessors override BaseRequest, while tk and apl_ver have their own setters and getters. All
 * fields start null and are stored and returned as given, with no check.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * SuID認証情報取得リクエスト
 * 
 *
 */
public class SuidLoginRequest extends BaseRequest {
		
	/** デフォルトコンストラクタ */
	public SuidLoginRequest(){
		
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
	
	/** TK */
	@RequestParameter(order=3, value="tk")
	private String mTk = null;
	
	/** アプリバージョン */
	@RequestParameter(order=4, value="apl_ver")
	private String mAplVer = null;

	/**
	 * Assigns without validation; a null argument leaves the field null.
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
