package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 立ち読み作品一覧取得APIリクエストクラス.
 */
public class GetComicSampleRequest extends BaseRequest {

	/**
	 * Order values run 0 to 5 in declaration order; unlike the book shelf list request, no user_id
	 * is sent. A new parameter needs an unused number.
	 */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	/**
	 * Starts at -999 rather than 0, so a carrier never set differs from a carrier of 0.
	 */
	@RequestParameter(order = 3, value = "carrier")
    private int mCarrier = -999;
	@RequestParameter(order = 4, value = "tk")
    private String mTk = null;
    @RequestParameter(order = 5, value = "apl_ver")
    private String mAplVer = null;

	/**
	 * 実行指定を取得する。
	 * 
	 * @return mAction 実行指定
	 */
	public String getAction() {
		return mAction;
	}

    /**
     * アプリのバージョンを取得する。
     * 
     * @return mAplVer バージョン
     */
    public String getAplVer() {
        return mAplVer;
    }
    
	/**
	 * 書棚IDを取得する。
	 * 
	 * @return mBsApi 書棚ID
	 */
	public String getBsApi() {
		return mBsApi;
	}

	/**
	 * キャリアを取得する。
	 * 
	 * @return mCarrier キャリア
	 */
	public int getCarrier() {
		// Returns -999 if setCarrier was never called.
		return mCarrier;
	}

	/**
	 * 制御指定を取得する。
	 * 
	 * @return mControl 制御指定
	 */
	public String getControl() {
		return mControl;
	}

	/**
	 * 書棚TKを取得する。
	 * 
	 * @return mTk 書棚TK
	 */
	public String getTk() {
		return mTk;
	}

	/**
	 * 実行指定を設定する。
	 * 
	 * @param action
	 *            実行指定
	 */
	public void setAction(String action) {
		this.mAction = action;
	}

    /**
     * アプリのバージョンを設定する。
     * @param mAplVer バージョン
     */
    public void setAplVer(String mAplVer) {
        this.mAplVer = mAplVer;
    }

	/**
	 * 書棚IDを設定する。
	 * 
	 * @param bsApi
	 *            書棚ID
	 */
	public void setBsApi(String bsApi) {
		this.mBsApi = bsApi;
	}

	/**
	 * キャリアを設定する。
	 * 
	 * @param carrier
	 *            キャリア
	 */
	public void setCarrier(int carrier) {
		this.mCarrier = carrier;
	}

	/**
	 * 制御指定を設定する。
	 * 
	 * @param control
	 *            制御指定
	 */
	public void setControl(String control) {
		this.mControl = control;
	}

	/**
	 * 書棚TKを設定する。
	 * 
	 * @param tk
	 *            書棚TK
	 */
	public void setTk(String tk) {
		this.mTk = tk;
	}

}
