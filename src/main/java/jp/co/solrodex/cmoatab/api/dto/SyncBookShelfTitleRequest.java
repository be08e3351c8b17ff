/*
 * Carries the values for syncing which contents sit on which bookshelves: twelve
 * RequestParameter-tagged fields (orders 0 to 11), a raw request string and a CountDownLatch. It
 * can be built empty and filled by setters, or built from a request string whose action decides
 * which content parameters are read. The latch and raw string are only stored and returned, so
 * code sharing this object can reach them. This class never counts the latch down or waits on it.
 */
package jp.co.solrodex.cmoatab.api.dto;

import android.net.Uri;

import app.util.AppUtils;

import java.util.concurrent.CountDownLatch;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 本棚に配架されているコンテンツ情報を同期リクエスト
 * 
 *
 */
public class SyncBookShelfTitleRequest extends BaseRequest {
	
	/** デフォルトコンストラクタ */
	public SyncBookShelfTitleRequest(){
		
	}
	
	/**
	 * Reads query parameters from apiReq; fields not read here keep their defaults, since field
	 * initializers run before this body. The raw string is not stored; setApiReq does that.
	 */
	public SyncBookShelfTitleRequest(String apiReq) {
		//アクション取得
		if("SyncBookshelfTitleDel".equals(AppUtils.getActionParameter(apiReq))) {
			this.mTitleIds = Uri.parse(apiReq).getQueryParameter("title_ids");
		} else {
			// Integer.parseInt throws NumberFormatException when all_titles is absent (null) or
			// not a decimal int, so a non-delete request must carry it. For example, all_titles=1
			// sets 1 and skips title_ids, leaving it null.
			this.mAllTitles = Integer.parseInt(Uri.parse(apiReq).getQueryParameter("all_titles"));
			if(this.mAllTitles == 0) {
				// Only a value of 0 reads title_ids: for all_titles=0&title_ids=5,6 the field
				// becomes "5,6", while any nonzero value leaves it null.
				this.mTitleIds = Uri.parse(apiReq).getQueryParameter("title_ids");
			}
		}
		// Read on both paths; null when shelf_ids is absent.
		this.mShelfIds = Uri.parse(apiReq).getQueryParameter("shelf_ids");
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
	
	/** 自社識別値 */
	@RequestParameter(order=3, value="carrier")
	private int mCarrier = -999;
	
	/** ユーザID */
	@RequestParameter(order=4, value="user_id")
	private String mUserId = null;
	
	/** コンテンツ情報更新日時 */
	@RequestParameter(order=5, value="title_update_dt")
	private String mTitleUpdateDt = null;
	
	/** すべてのコンテンツ */
	@RequestParameter(order=6, value="all_titles")
	private int mAllTitles = -999;
	
	/** コンテンツID */
	@RequestParameter(order=7, value="title_ids")
	private String mTitleIds = null;
	
	/** 本棚ID */
	@RequestParameter(order=8, value="shelf_ids")
	private String mShelfIds = null;
	
	/** TK */
	@RequestParameter(order=9, value="tk")
	private String mTk = null;
	
	/** デバイスID */
	@RequestParameter(order=10, value="device_id")
	private String mDeviceId = null;
	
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
	 * コンテンツ情報更新日時を設定します
	 * @param titleUpdateDt コンテンツ情報更新日時
	 */
	public void setTitleUpdateDt(String titleUpdateDt){
		this.mTitleUpdateDt = titleUpdateDt;
	}
	
	/**
	 * コンテンツ情報更新日時を取得します
	 * @return コンテンツ情報更新日時
	 */
	public String getTitleUpdateDt(){
		return this.mTitleUpdateDt;
	}
	
	/**
	 * すべてのコンテンツを設定します
	 * @param allTitles すべてのコンテンツ
	 */
	public void setAllTitles(int allTitles){
		// Any int is accepted; unlike the constructor's branch, nothing here ties this value to
		// title_ids.
		this.mAllTitles = allTitles;
	}
	
	/**
	 * すべてのコンテンツを取得します
	 * @return すべてのコンテンツ
	 */
	public int getAllTitles(){
		return this.mAllTitles;
	}
	
	/**
	 * コンテンツIDを設定します
	 * @param titleIds コンテンツID
	 */
	public void setTitleIds(String titleIds){
		this.mTitleIds = titleIds;
	}
	
	/**
	 * コンテンツIDを取得します
	 * @return コンテンツID
	 */
	public String getTitleIds(){
		return this.mTitleIds;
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
	 * 自社識別値を設定します
	 * @param carrier 自社識別値
	 */
	public void setCarrier(int carrier){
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

	public void setCountDownLatch(CountDownLatch countDownLatch) {
		this.mCountDownLatch = countDownLatch;
	}

	public CountDownLatch getCountDownLatch() {
		return this.mCountDownLatch;
	}
}
