package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * ワンタイム用URL取得リクエストDTO<br>
 */
public class GetOneTimeURLRequest extends BaseRequest {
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

	/**  テストフラグ  */
	@RequestParameter(order = 5, value = "test_flg")
	private int mTestFlg = -999;

	/**  ユーザID  */
	@RequestParameter(order = 6, value = "user_id")
	private String mUserId = null;

	/**  検証用文字列  */
	@RequestParameter(order = 7, value = "tk")
	private String mTk = null;

	/**  書籍形態  */
	@RequestParameter(order = 8, value = "content_type")
	private int mContentType = -999;

	/**  キャリア  */
	@RequestParameter(order = 9, value = "carrier")
	private int mCarrier = -999;

	/**  表示方向  */
	@RequestParameter(order = 10, value = "read_direction")
	private int mReadDirection = -999;

	/**  表示方向変更有無  */
	@RequestParameter(order = 11, value = "read_change_flg")
	private int mReadChangeFlg = -999;

	/** 端末のアプリバージョン */
	@RequestParameter(order = 12, value = "apl_ver")
	private String mAplVer = null;

	/**
	 * 引数無しコンストラクタです.<br>
	 */
	public GetOneTimeURLRequest() {
	}

	/**
	 * actionを取得します。
	 * 
	 * @return action
	 */
	@Override
	public String getAction() {
		// The orders run 0 to 12. Here carrier sits at 9, after content_id, sample_flg, test_flg,
		// user_id, tk and content_type, not at 3 as in the news and comic requests.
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
	 * キャリアを取得します.<br>
	 * 
	 * @return  キャリア
	 */
	public int getCarrier() {
		// Returns -999 until setCarrier is called.
		return mCarrier;
	}

	/**
	 * コンテントIDを取得します.<br>
	 * 
	 * @return  コンテントID
	 */
	public String getContentId() {
		return mContentId;
	}

	/**
	 * 書籍形態を取得します.<br>
	 * 
	 * @return  書籍形態
	 */
	public int getContentType() {
		// content_type is an int defaulting to -999, while book_format in GetOneTimeURLResponse,
		// with the same 書籍形態 label, is a String.
		return mContentType;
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
	 * 表示方向変更有無を取得します.<br>
	 * 
	 * @return  表示方向変更有無
	 */
	public int getReadChangeFlg() {
		// Starts at -999 and is set on its own; setReadDirection does not change it.
		return mReadChangeFlg;
	}

	/**
	 * 表示方向取得します.<br>
	 * 
	 * @return  表示方向
	 */
	public int getReadDirection() {
		// Starts at -999 until setReadDirection is called.
		return mReadDirection;
	}

	/**
	 * サンプルフラグを取得します.<br>
	 * 
	 * @return  サンプルフラグ
	 */
	public int getSampleFlg() {
		// sample_flg starts at -999, not 0.
		return mSampleFlg;
	}

	/**
	 * テストフラグを取得します.<br>
	 * 
	 * @return  テストフラグ
	 */
	public int getTestFlg() {
		// test_flg also starts at -999, not 0.
		return mTestFlg;
	}

	/**
	 * 検証用文字列を取得します.<br>
	 * 
	 * @return 検証用文字列
	 */
	public String getTk() {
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
	 * actionを設定します。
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
	 * bs_apiを設定します。
	 * 
	 * @param bsApi
	 *        bs_api
	 */
	@Override
	public void setBsApi(String bsApi) {
		mBsApi = bsApi;
	}

	/**
	 * キャリアを設定します.<br>
	 * 
	 * @param carrier
	 *        キャリア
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
	 * 書籍形態を設定します.<br>
	 * 
	 * @param contentType
	 *        書籍形態
	 */
	public void setContentType(int contentType) {
		mContentType = contentType;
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
	 * 表示方向変更有無を設定します.<br>
	 * 
	 * @param readChangeFlg
	 *        表示方向変更有無
	 */
	public void setReadChangeFlg(int readChangeFlg) {
		mReadChangeFlg = readChangeFlg;
	}

	/**
	 * 表示方向を設定します.<br>
	 * 
	 * @param readDirection
	 *        表示方向
	 */
	public void setReadDirection(int readDirection) {
		mReadDirection = readDirection;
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
	 * テストフラグを設定します.<br>
	 * 
	 * @param testFlg
	 *        テストフラグ
	 */
	public void setTestFlg(int testFlg) {
		mTestFlg = testFlg;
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
