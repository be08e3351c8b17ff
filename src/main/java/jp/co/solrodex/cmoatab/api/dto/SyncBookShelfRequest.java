/*
 * Carries the values for a bookshelf order sync: twelve fields tagged with RequestParameter
 * (orders 0 to 11), plus two untagged ones, the raw request string and a CountDownLatch. It can be
 * built empty and filled through setters, or built from a request string whose shelf_ids,
 * shelf_nms and shelf_mov query parameters seed the matching fields. The latch and raw string are
 * only stored and returned here, so code holding this object can share them; nothing in the class
 * counts the latch down or waits on it.
 */
package jp.co.solrodex.cmoatab.api.dto;

import android.net.Uri;

import java.util.concurrent.CountDownLatch;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 本棚の並び順情報を同期インターフェース
 * 
 *
 */
public class SyncBookShelfRequest extends BaseRequest {
	
	/** デフォルトコンストラクタ */
	public SyncBookShelfRequest(){
		
	}
	
	/**
	 * Parses apiReq as a URI once per parameter and reads each query value; a parameter missing
	 * from the query yields null. Field initializers run before this body even though they appear
	 * below it, so the parsed values are not reset to null. For a query of
	 * shelf_ids=1,2&shelf_nms=A,B the fields become "1,2" and "A,B", and shelf_mov stays null. The
	 * string itself is not kept in mApiReq (setApiReq does that), and every other field keeps its
	 * default.
	 */
	public SyncBookShelfRequest(String apiReq) {
		this.mShelfIds = Uri.parse(apiReq).getQueryParameter("shelf_ids");
		this.mShelfNms = Uri.parse(apiReq).getQueryParameter("shelf_nms");
		this.mShelfMov = Uri.parse(apiReq).getQueryParameter("shelf_mov");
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
	
	/** ユーザID */
	@RequestParameter(order=3, value="user_id")
	private String mUserId = null;
	
	/** TK */
	@RequestParameter(order=4, value="tk")
	private String mTk = null;
	
	/** デバイスID */
	@RequestParameter(order=5, value="device_id")
	private String mDeviceId = null;
	
	/** 本棚更新日時 */
	@RequestParameter(order=6, value="bookshelf_update_dt")
	private String mBookShelfUpdateDt = null;
	
	/** 本棚ID */
	@RequestParameter(order=7, value="shelf_ids")
	private String mShelfIds = null;
	
	/** 本棚名 */
	@RequestParameter(order=8, value="shelf_nms")
	private String mShelfNms = null;
	
	/** 移動した本棚ID */
	@RequestParameter(order=9, value="shelf_mov")
	private String mShelfMov = null;
	
	/** 自社識別値 */
	@RequestParameter(order=10, value="carrier")
	private int mCarrier = -999;
	
	/** アプリバージョン */
	@RequestParameter(order=11, value="apl_ver")
	private String mAplVer = null;
	
	/** APIリクエストそのもの */
	private String mApiReq = null;
	
	/** カウントダウンラッチ */
	private CountDownLatch mCountDownLatch = null;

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
	 * ユーザIDを設定します
	 * @param userId ユーザID
	 */
	public void setUserId(String userId){
		this.mUserId = userId;
	}
	
	/**
	 * ユーザIDを取得します
	 * @return ユーザID
	 */
	public String getUserId(){
		return this.mUserId;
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
	 * デバイスIDを設定します
	 * @param deviceId デバイスID
	 */
	public void setDeviceId(String deviceId){
		this.mDeviceId = deviceId;
	}
	
	/**
	 * デバイスIDを取得します
	 * @return デバイスID
	 */
	public String getDeviceId(){
		return this.mDeviceId;
	}
	
	/**
	 * 本棚更新日時を設定します
	 * @param bookShelfUpdateDt 本棚更新日時
	 */
	public void setBookShelfUpdateDate(String bookShelfUpdateDt){
		// Pairs with getBookShelfUpdateDt, whose name ends in Dt rather than Date.
		this.mBookShelfUpdateDt = bookShelfUpdateDt;
	}
	
	/**
	 * 本棚更新日時を取得します
	 * @return 本棚更新日時
	 */
	public String getBookShelfUpdateDt(){
		return this.mBookShelfUpdateDt;
	}
	
	/**
	 * 本棚IDを設定します
	 * @param shelfIds 本棚ID
	 */
	public void setShelfIds(String shelfIds){
		this.mShelfIds = shelfIds;
	}
	
	/**
	 * 本棚IDを取得します
	 * @return 本棚ID
	 */
	public String getShelfIds(){
		return this.mShelfIds;
	}
	
	/**
	 * 本棚名を設定します
	 * @param shelfNms 本棚名
	 */
	public void setShelfNms(String shelfNms){
		this.mShelfNms = shelfNms;
	}
	
	/**
	 * 本棚名を取得します
	 * @return 本棚名
	 */
	public String getShelfNms(){
		return this.mShelfNms;
	}
	
	/**
	 * 移動した本棚IDを設定します
	 * @param shelfMov 移動した本棚ID
	 */
	public void setShelfMov(String shelfMov){
		this.mShelfMov = shelfMov;
	}
	
	/**
	 * 移動した本棚IDを取得します
	 * @return 移動した本棚ID
	 */
	public String getShelfMov(){
		return this.mShelfMov;
	}
	
	/**
	 * 自社識別値を設定します
	 * @param carrier 自社識別値
	 */
	public void setCarrier(int carrier){
		// Any int is accepted; -999 is returned until this is called.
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
	
	public void setApiReq(String apiReq) {
		this.mApiReq = apiReq;
	}

	public String getApiReq() {
		return this.mApiReq;
	}

	/**
	 * The same latch instance is kept by reference, so whoever sets it and whoever reads it
	 * through getCountDownLatch share one counter.
	 */
	public void setCountDownLatch(CountDownLatch countDownLatch) {
		this.mCountDownLatch = countDownLatch;
	}

	public CountDownLatch getCountDownLatch() {
		return this.mCountDownLatch;
	}
}
