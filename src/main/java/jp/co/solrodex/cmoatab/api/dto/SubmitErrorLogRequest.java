/*
 * Carries the values for an error-log submission in thirteen fields, each tagged with a
 * RequestParameter that gives its parameter name and a position from 0 to 12. Unlike the other
 * requests here, it declares no overrides of BaseRequest, so its bs_api, control and action fields
 * have no accessor in this class; accessors exist for the other ten. Carrier is a String here. The
 * two storage sizes are long values that stay at -999 until set.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * エラーログ送信リクエスト
 * 
 *
 */
public class SubmitErrorLogRequest extends BaseRequest {

	/** デフォルトコンストラクタ */
	public SubmitErrorLogRequest() {
	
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
	
	/** tk */
	@RequestParameter(order=3, value="tk")
	private String mTk = null;
	
	/** apl_ver */
	@RequestParameter(order=4, value="apl_ver")
	private String mAplVer = null;
	
	/** user_no */
	@RequestParameter(order=5, value="user_no")
	private String mUserNo = null;
	
	/** carrier */
	@RequestParameter(order=6, value="carrier")
	private String mCarrier = null;
	
	/** os_ver */
	@RequestParameter(order=7, value="os_ver")
	private String mOsVer = null;
	
	/** device_nm */
	@RequestParameter(order=8, value="device_nm")
	private String mDeviceNm = null;
	
	/** data_vol_in */
	@RequestParameter(order=9, value="data_vol_in")
	private long mDataVolIn = -999L;
	
	/** data_vol_ext */
	@RequestParameter(order=10, value="data_vol_ext")
	private long mDataVolExt = -999L;
	
	/** data_sav */
	@RequestParameter(order=11, value="data_sav")
	private String mDataSav = null;
	
	/** log_file */
	@RequestParameter(order=12, value="log_file")
	private String mLogFile = null;

	public String getAplVer() {
		return mAplVer;
	}

	public String getCarrier() {
		return mCarrier;
	}

	public String getDataSav() {
		return mDataSav;
	}

	/**
	 * Returns -999 when setDataVolExt was never called, so that value is the only sign of an unset
	 * size. The setter accepts any long, negative values included.
	 */
	public long getDataVolExt() {
		return mDataVolExt;
	}

	public long getDataVolIn() {
		return mDataVolIn;
	}

	public String getDeviceNm() {
		return mDeviceNm;
	}

	/**
	 * Returns the stored log_file value unchanged; nothing here reads a file or checks the string.
	 */
	public String getLogFile() {
		return mLogFile;
	}

	public String getOsVer() {
		return mOsVer;
	}

	public String getTk() {
		return mTk;
	}

	public String getUserNo() {
		return mUserNo;
	}

	public void setAplVer(String aplVer) {
		this.mAplVer = aplVer;
	}

	public void setCarrier(String carrier) {
		this.mCarrier = carrier;
	}

	public void setDataSav(String dataSav) {
		this.mDataSav = dataSav;
	}

	public void setDataVolExt(long dataVolExt) {
		this.mDataVolExt = dataVolExt;
	}

	public void setDataVolIn(long dataVolIn) {
		this.mDataVolIn = dataVolIn;
	}

	public void setDeviceNm(String deviceNm) {
		this.mDeviceNm = deviceNm;
	}

	public void setLogFile(String logFile) {
		this.mLogFile = logFile;
	}

	public void setOsVer(String osVer) {
		this.mOsVer = osVer;
	}

	public void setTk(String tk) {
		this.mTk = tk;
	}

	public void setUserNo(String userNo) {
		this.mUserNo = userNo;
	}
	
	
}
