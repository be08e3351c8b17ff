package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * お問い合わせ送信リクエスト
 * 
 *
 */
public class SetInquiryRequest extends BaseRequest {
	
	/** デフォルトコンストラクタ */
	public SetInquiryRequest(){
		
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
	
	/** 自社識別値 */
	@RequestParameter(order=4, value="carrier")
	private int mCarrier = -999;
	
	/** ユーザID */
	@RequestParameter(order=5, value="user_no")
	private String mUserNo = null;
	
	/** IDメールアドレス */
	@RequestParameter(order=6, value="mailaddress")
	private String mMailaddress = null;
	
	/** お問い合わせ内容 */
	@RequestParameter(order=7, value="inquiry")
	private String mInquiry = null;
	
	/** OSバージョン */
	@RequestParameter(order=8, value="os_ver")
	private String mOsVer = null;
	
	/** 機種名 */
	@RequestParameter(order=9, value="device_nm")
	private String mDeviceNm = null;
	
	/** 内部ストレージ容量 */
	@RequestParameter(order=10, value="data_vol_in")
	private long mDataVolIn = -999;
	
	/** 外部ストレージ容量 */
	@RequestParameter(order=11, value="data_vol_ext")
	private long mDataVolExt = -999;
	
	/** 複製版セーブデータ容量 */
	@RequestParameter(order=12, value="data_sav")
	private String mDataSav = null;
	
	/** アプリバージョン */
	@RequestParameter(order=13, value="apl_ver")
	private String mAplVer = null;

	/**
	 * Overrides the BaseRequest accessor so the value is held in this class's own bs_api field, as
	 * control and action do below.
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
		return this.mTk;	}
	
	/**
	 * 自社識別値を設定します
	 * @param carrier 自社識別値
	 */
	public void setCarrier(int carrier){
		// mCarrier starts at -999 and keeps it until this is called, so a caller passing -999
		// cannot be told apart from one that never set it.
		this.mCarrier = carrier;
	}
	
	/**
	 * 自社識別値を取得します
	 * @return 自社識別値
	 */
	public int getCarrier(){
		return this.mCarrier;
	}
	
	/**
	 * ユーザIDを設定します
	 * @param userNo ユーザID
	 */
	public void setUserNo(String userNo){
		// This request sends the user under the key user_no, not user_id.
		this.mUserNo = userNo;
	}
	
	/**
	 * ユーザIDを取得します
	 * @return ユーザID
	 */
	public String getUserNo(){
		return this.mUserNo;
	}
	
	/**
	 * IDメールアドレスを設定します
	 * @param mailaddress IDメールアドレス
	 */
	public void setMailaddress(String mailaddress){
		// Stored as given, with no format check. Null until set.
		this.mMailaddress = mailaddress;
	}
	
	/**
	 * IDメールアドレスを取得します
	 * @return IDメールアドレス
	 */
	public String getMailaddress(){
		return this.mMailaddress;
	}
	
	/**
	 * お問い合わせ内容を設定します
	 * @param inquiry お問い合わせ内容
	 */
	public void setInquiry(String inquiry){
		// The inquiry text is stored as given. Null until set.
		this.mInquiry = inquiry;
	}
	
	/**
	 * お問い合わせ内容を取得します
	 * @return お問い合わせ内容
	 */
	public String getInquiry(){
		return this.mInquiry;
	}
	
	/**
	 * OSバージョンを設定します
	 * @param osVer OSバージョン
	 */
	public void setOsVer(String osVer){
		this.mOsVer = osVer;
	}
	
	/**
	 * OSバージョンを取得します
	 * @return OSバージョン
	 */
	public String getOsVer(){
		return this.mOsVer;
	}
	
	/**
	 * 機種名を設定します
	 * @param deviceNm 機種名
	 */
	public void setDeviceNm(String deviceNm){
		this.mDeviceNm = deviceNm;
	}
	
	/**
	 * 機種名を取得します
	 * @return 機種名
	 */
	public String getDeviceNm(){
		return this.mDeviceNm;
	}
	
	/**
	 * 内部ストレージ容量を設定します
	 * @param dataVolIn 内部ストレージ容量
	 */
	public void setDataVolIn(long dataVolIn){
		// Internal storage capacity is a long that defaults to -999 until set. The -999 has the
		// same ambiguity as carrier.
		this.mDataVolIn = dataVolIn;
	}
	
	/**
	 * 内部ストレージ容量を取得します
	 * @return 内部ストレージ容量
	 */
	public long getDataVolIn(){
		return this.mDataVolIn;
	}
	
	/**
	 * 外部ストレージ容量を設定します
	 * @param dataVolExt 外部ストレージ容量
	 */
	public void setDataVolExt(long dataVolExt){
		// External capacity follows the same rule: a long defaulting to -999.
		this.mDataVolExt = dataVolExt;
	}
	
	/**
	 * 外部ストレージ容量を取得します
	 * @return 外部ストレージ容量
	 */
	public long getDataVolExt(){
		return this.mDataVolExt;
	}
	
	/**
	 * 複製版セーブデータ容量を設定します
	 * @param dataSav 複製版セーブデータ容量
	 */
	public void setDataSav(String dataSav){
		// The save-data capacity is a String, unlike the two long capacities, so it has no -999
		// default and stays null until set.
		this.mDataSav = dataSav;
	}
	
	/**
	 * 複製版セーブデータ容量を取得します
	 * @return 複製版セーブデータ容量
	 */
	public String getDataSav(){
		return this.mDataSav;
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
