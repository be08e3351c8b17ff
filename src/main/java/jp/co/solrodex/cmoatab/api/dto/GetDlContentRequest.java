package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * ダウンロード情報のリクエストクラス
 *
 *
 */
public class GetDlContentRequest extends BaseRequest {
	/** API名 */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	/** 処理種別 */
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	/** 処理詳細 */
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	/** コンテンツID */
	@RequestParameter(order = 3, value = "content_id")
	private String mContentId = null;
	/** ユーザID */
	@RequestParameter(order = 4, value = "user_id")
	private String mUserId = null;
	/** TK */
	@RequestParameter(order = 5, value = "tk")
	private String mTk = null;
	/** コンテンツタイプ(「0」割合作品、「1」丸単行本、「2」雑誌形式) */
	@RequestParameter(order = 6, value = "content_type")
	private int mContentType = -999;
	/** サンプルフラグ */
	@RequestParameter(order = 7, value = "sample_flg")
	private int mSampleFlg = -999;
	/** キャリア */
	@RequestParameter(order = 8, value = "carrier")
	private int mCarrier = -999;
	/** 端末ID */
	@RequestParameter(order = 9, value = "device_id")
	private String mDeviceId = null;
	/** アプリバージョン */
	@RequestParameter(order = 10, value = "apl_ver")
	private String mAplVer = null;
	/**コンテンツダウンロード状態  0,0_0,1,1_1	(「0」デフォルト+サムネ処理なし、「0_0」デフォルト+サムネ処理あり、「1」tw/fl取得済み、「1_1」tw/fl取得+サムネ処理あり) **/
	@RequestParameter(order = 11, value = "status")
	private String mStatus = null;

	
	
	
	/**
	 * @return APIを実行する際に必要なアクションを返します。
	 */
	@Override
	public String getAction() {
		// The order values 0 to 11 fix each parameter's position. bs_api, control and action take
		// 0 to 2, as in the other request classes here.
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
		// Carrier defaults to -999 rather than 0, so a carrier that was never set is distinct from
		// a real 0.
		return mCarrier;
	}

	/**
	 * コンテンツIDを返します。
	 * @return mContentId コンテンツID
	 */
	public String getContentId() {
		return mContentId;
	}

	/**
	 * コンテンツタイプ(「0」割合作品、「1」丸単行本、「2」雑誌形式)を返します。
	 * @return mContentType コンテンツタイプ(「0」割合作品、「1」丸単行本、「2」雑誌形式)
	 */
	public int getContentType() {
		// Defaults to -999, outside the documented 0, 1 and 2, so an unset type never looks like a
		// real one.
		return mContentType;
	}

	/**
	 * @return APIを実行する際に必要なコントロールを返します。
	 */
	@Override
	public String getControl() {
		return mControl;
	}

	/**
	 * 端末IDを返します。
	 * @return mDeviceId 端末ID
	 */
	public String getDeviceId() {
		// device_id, apl_ver and the other string parameters stay null until their setters run.
		return mDeviceId;
	}

	/**
	 * サンプルフラグを返します。
	 * @return mSampleFlg サンプルフラグ
	 */
	public int getSampleFlg() {
		// The sample flag also starts at -999, keeping "not set" apart from 0.
		return mSampleFlg;
	}

	/**
	 * コンテンツダウンロード状態  0,0_0,1,1_1	(「0」デフォルト+サムネ処理なし、「0_0」デフォルト+サムネ処理あり、「1」tw/fl取得済み、「1_1」tw/fl取得+サムネ処理あり)を返します。
	 * @return mStatus コンテンツダウンロード状態  0,0_0,1,1_1	(「0」デフォルト+サムネ処理なし、「0_0」デフォルト+サムネ処理あり、「1」tw/fl取得済み、「1_1」tw/fl取得+サムネ処理あり)
	 */
	public String getStatus() {
		// A String rather than an int, because two of the documented states, 0_0 and 1_1, contain
		// an underscore.
		return mStatus;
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
	 * @param pAction APIを実行する際に必要なアクションを設定します。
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
	 * @param pBsApi APIを実行する際に必要なAPI名を設定します。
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
	 * コンテンツIDを設定します。
	 * @param pContentId コンテンツID
	 */
	public void setContentId(String pContentId) {
		this.mContentId = pContentId;
	}

	/**
	 * コンテンツタイプ(「0」割合作品、「1」丸単行本、「2」雑誌形式)を設定します。
	 * @param pContentType コンテンツタイプ(「0」割合作品、「1」丸単行本、「2」雑誌形式)
	 */
	public void setContentType(int pContentType) {
		this.mContentType = pContentType;
	}

	/**
	 * @param pControl APIを実行する際に必要なコントロールを設定します。
	 */
	@Override
	public void setControl(String pControl) {
		this.mControl = pControl;
	}

	/**
	 * 端末IDを設定します。
	 * @param pDeviceId 端末ID
	 */
	public void setDeviceId(String pDeviceId) {
		this.mDeviceId = pDeviceId;
	}

	/**
	 * サンプルフラグを設定します。
	 * @param pSampleFlg サンプルフラグ
	 */
	public void setSampleFlg(int pSampleFlg) {
		this.mSampleFlg = pSampleFlg;
	}

	/**
	 * コンテンツダウンロード状態  0,0_0,1,1_1	(「0」デフォルト+サムネ処理なし、「0_0」デフォルト+サムネ処理あり、「1」tw/fl取得済み、「1_1」tw/fl取得+サムネ処理あり)を設定します。
	 * @param pStatus コンテンツダウンロード状態  0,0_0,1,1_1	(「0」デフォルト+サムネ処理なし、「0_0」デフォルト+サムネ処理あり、「1」tw/fl取得済み、「1_1」tw/fl取得+サムネ処理あり)
	 */
	public void setStatus(String pStatus) {
		this.mStatus = pStatus;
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
