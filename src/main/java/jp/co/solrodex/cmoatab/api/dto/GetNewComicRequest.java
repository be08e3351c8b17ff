package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 新着コンテンツ情報のリクエストクラス
 *
 *
 */
public class GetNewComicRequest extends BaseRequest {
	/** API名 */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	/** 処理種別(list固定) */
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	/** 処理詳細(get_newcomic固定) */
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	/** ユーザID */
	@RequestParameter(order = 3, value = "user_id")
	private String mUserId = null;
	/** TK */
	@RequestParameter(order = 4, value = "tk")
	private String mTk = null;
	/** 新着同期日 入力のない最新13件を取得 */
	@RequestParameter(order = 5, value = "newcomic_sync_dt")
	private String mNewcomicSyncDt = null;
	/** アプリバージョン */
	@RequestParameter(order = 6, value = "apl_ver")
	private String mAplVer = null;

	
	
	
	/**
	 * @return APIを実行する際に必要なアクションを返します。
	 */
	@Override
	public String getAction() {
		// bs_api, control and action fill orders 0 to 2. This class does not set the fixed action
		// get_newcomic itself.
		return mAction;
	}

	/**
	 * アプリバージョンを返します。
	 * @return mAplVer アプリバージョン
	 */
	public String getAplVer() {
		// apl_ver comes last, at order 6, after newcomic_sync_dt.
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
	 * @return APIを実行する際に必要なコントロールを返します。
	 */
	@Override
	public String getControl() {
		return mControl;
	}

	/**
	 * 新着同期日 入力のない最新13件を取得を返します。
	 * @return mNewcomicSyncDt 新着同期日 入力のない最新13件を取得
	 */
	public String getNewcomicSyncDt() {
		// Uses the same newcomic_sync_dt key as the field in GetNewComicResponse. Null is the
		// unset state described in the field comment.
		return mNewcomicSyncDt;
	}

	/**
	 * TKを返します。
	 * @return mTk TK
	 */
	public String getTk() {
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
	 * コントロールを設定します。
	 * @param pControl コントロール
	 */
	@Override
	public void setControl(String pControl) {
		this.mControl = pControl;
	}

	/**
	 * 新着同期日 入力のない最新13件を取得を設定します。
	 * @param pNewcomicSyncDt 新着同期日 入力のない最新13件を取得
	 */
	public void setNewcomicSyncDt(String pNewcomicSyncDt) {
		this.mNewcomicSyncDt = pNewcomicSyncDt;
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
