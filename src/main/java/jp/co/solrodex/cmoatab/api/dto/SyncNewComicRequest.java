/*
 * Holds the ten values of one request as plain mutable fields. Each field is tagged with a request
 * key and an order index from 0 to 9. Callers fill the object through the setters and read it back
 * through the getters. The bs_api, control and action accessors override declarations in
 * BaseRequest, while the rest exist only here. No setter validates or converts its argument.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 連動連携モーダル制御ＡＰＩリクエストクラス
 * （連動連携モーダル制御ＡＰＩのリクエストパラメータ情報保持用）
 *
 */
public class SyncNewComicRequest extends BaseRequest {

	/**
	 * 本システムＡＰＩ
	 */
	@RequestParameter(order=0, value="bs_api" )
	private String mBsApi = null;

	/**
	 * 制御コード
	 */
	@RequestParameter(order=1, value="control" )
	private String mControl = null;

	/**
	 * アクション設定
	 */
	@RequestParameter(order=2, value="action" )
	private String mAction = null;
	
	/**
	 * ユーザＩＤ
	 */
	@RequestParameter(order=3, value="user_id" )
	private String mUserId = null;

	/**
	 * TK
	 */
	@RequestParameter(order=4, value="tk" )
	private String mTk = null;

	/**
	 * キャリア種別
	 */
	@RequestParameter(order=5, value="carrier" )
	private int mCarrier = -999;

	/**
	 * タイプ
	 */
	@RequestParameter(order=6, value="type" )
	private int mType = -999;

	/**
	 * 作品ＩＤ
	 */
	@RequestParameter(order=7, value="title_id" )
	private String mTitleId = null;

	/**
	 * 状態
	 */
	@RequestParameter(order=8, value="state" )
	private int mState = -999;
	
	/**
	 * アプリバージョン
	 */
	@RequestParameter(order=9, value="apl_ver" )
	private String mAplVer = null;


	@Override
	public String getAction() {
		return mAction;
	}


	public String getAplVer() {
		return mAplVer;
	}


	@Override
	public String getBsApi() {
		return mBsApi;
	}


	/**
	 * Reads -999 until setCarrier runs, as do getType and getState, so a zero here means a caller
	 * stored zero rather than that the value was never set.
	 */
	public int getCarrier() {
		return mCarrier;
	}


	@Override
	public String getControl() {
		return mControl;
	}


	public int getState() {
		return mState;
	}


	public String getTitleId() {
		return mTitleId;
	}


	public String getTk() {
		return mTk;
	}


	public int getType() {
		return mType;
	}


	public String getUserId() {
		return mUserId;
	}


	/**
	 * Because this overrides BaseRequest, code that holds the object only as a BaseRequest still
	 * writes this class's mAction field when it sets the action value.
	 */
	@Override
	public void setAction(String action) {
		mAction = action;
	}


	public void setAplVer(String aplVer) {
		mAplVer = aplVer;
	}


	@Override
	public void setBsApi(String bsApi) {
		mBsApi = bsApi;
	}


	public void setCarrier(int carrier) {
		mCarrier = carrier;
	}


	@Override
	public void setControl(String control) {
		mControl = control;
	}


	public void setState(int state) {
		mState = state;
	}


	public void setTitleId(String titleId) {
		mTitleId = titleId;
	}


	public void setTk(String tk) {
		mTk = tk;
	}


	public void setType(int type) {
		mType = type;
	}


	public void setUserId(String userId) {
		mUserId = userId;
	}
}
