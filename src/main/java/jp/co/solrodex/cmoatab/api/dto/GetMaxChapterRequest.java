package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 作品エントリ数の最大値のリクエストクラス
 */
public class GetMaxChapterRequest extends BaseRequest {
	/** API名 */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	/** 処理種別(list固定) */
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	/** 処理詳細(get_max_chapter固定) */
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	/** TK */
	@RequestParameter(order = 3, value = "tk")
	private String mTk = null;
	/** アプリバージョン */
	@RequestParameter(order = 4, value = "apl_ver")
	private String mAplVer = null;
	/** ユーザID */
	@RequestParameter(order = 5, value = "user_id")
	private String mUserId = null;
	/** キャリア:iPad,Android3 の場合は0でOK */
	@RequestParameter(order = 6, value = "carrier")
	private int mCarrier = -999;
	/** コンテンツ表示設定フラグ(0：全作品,1：無料,2：有料) */
	@RequestParameter(order = 7, value = "content_disp_flg")
	private int mContentDispFlg = -999;


	
	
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
		// -999 until set, kept apart from the 0 used for iPad and Android 3.
		return mCarrier;
	}

	/**
	 * コンテンツ表示設定フラグ(0：全作品,1：無料,2：有料)を返します。
	 * @return mContentDispFlg コンテンツ表示設定フラグ(0：全作品,1：無料,2：有料)
	 */
	public int getContentDispFlg() {
		// Defaults to -999, outside the documented 0, 1 and 2. An unset flag therefore differs
		// from 0, which means all works.
		return mContentDispFlg;
	}

	/**
	 * @return APIを実行する際に必要なコントロールを返します。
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
		// Order differs from the other requests: tk is 3, apl_ver 4 and user_id 5, so user_id
		// comes after tk here.
		return mTk;
	}

	/**
	 * ユーザIDを返します。
	 * @return mUserId ユーザID
	 */
	public String getUserId() {
		return mUserId;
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
	 * コンテンツ表示設定フラグ(0：全作品,1：無料,2：有料)を設定します。
	 * @param pContentDispFlg コンテンツ表示設定フラグ(0：全作品,1：無料,2：有料)
	 */
	public void setContentDispFlg(int pContentDispFlg) {
		this.mContentDispFlg = pContentDispFlg;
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

	/**
	 * ユーザIDを設定します。
	 * @param pUserId ユーザID
	 */
	public void setUserId(String pUserId) {
		this.mUserId = pUserId;
	}

}
