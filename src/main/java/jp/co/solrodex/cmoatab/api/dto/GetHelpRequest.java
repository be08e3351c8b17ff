package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * ヘルプ情報のリクエストクラス
 *
 *
 */
public class GetHelpRequest extends BaseRequest {
	/** API名 */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	/** 処理種別(help固定) */
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	/** 処理詳細(list固定) */
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	/** TK */
	@RequestParameter(order = 3, value = "tk")
	private String mTk = null;
	/** キャリア:iPad,Android3 の場合は0でOK */
	@RequestParameter(order = 4, value = "carrier")
	private int mCarrier = -999;
	/** アプリバージョン */
	@RequestParameter(order = 5, value = "apl_ver")
	private String mAplVer = null;

	
	
	
	/**
	 * @return APIを実行する際に必要なアクションを返します。
	 */
	@Override
	public String getAction() {
		return mAction;
	}

	/**
	 * アプリバージョンを返します。
	 * @return mAplVer アプリバージョン
	 */
	public String getAplVer() {
		return mAplVer;
	}

	/**
	 * @return APIを実行する際に必要なAPI名を返します。
	 */
	@Override
	public String getBsApi() {
		return mBsApi;
	}

	/**
	 * キャリアを返します。
	 * @return mCarrier キャリア
	 */
	public int getCarrier() {
		// Holds -999 until setCarrier runs, so an unset carrier is distinct from the 0 used for
		// iPad and Android 3.
		return mCarrier;
	}

	/**
	 * コントロールを返します。
	 * @return mControl コントロール
	 */
	@Override
	public String getControl() {
		return mControl;
	}

	/**
	 * TKを返します。
	 * @return mTk TK
	 */
	public String getTk() {
		// This request has no user_id, unlike the list requests, and tk follows action directly at
		// order 3.
		return mTk;
	}

	/**
	 * アクションを設定します。
	 * @param pAction アクション
	 */
	@Override
	public void setAction(String pAction) {
		this.mAction = pAction;
	}

	/**
	 * アプリバージョンを設定します。
	 * @param pAplVer アプリバージョン
	 */
	public void setAplVer(String pAplVer) {
		this.mAplVer = pAplVer;
	}

	/**
	 * API名を設定します。
	 * @param pBsApi API名
	 */
	@Override
	public void setBsApi(String pBsApi) {
		this.mBsApi = pBsApi;
	}

	/**
	 * キャリアを設定します。
	 * @param pCarrier キャリア
	 */
	public void setCarrier(int pCarrier) {
		this.mCarrier = pCarrier;
	}

	/**
	 * コントロールを設定します。
	 * @param pControl コントロール
	 */
	@Override
	public void setControl(String pControl) {
		this.mControl = pControl;
	}

	/**
	 * TKを設定します。
	 * @param pTk TK
	 */
	public void setTk(String pTk) {
		this.mTk = pTk;
	}
}
