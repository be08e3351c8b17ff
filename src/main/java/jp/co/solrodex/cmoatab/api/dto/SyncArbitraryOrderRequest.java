/*
 * Holds the values for syncing the order of one bookshelf: user, shelf ID and an order string,
 * plus the bs_api, control, action, tk and apl_ver values shared with the other requests. Seven
 * fields carry RequestParameter tags with orders 0 to 6. The arbitrary order instead carries
 * RequestPostParameter at order 7, the only field tagged that way here. Setters store and getters
 * return each value as is, and the three BaseRequest accessors are overridden.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.annotation.RequestPostParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 任意の本棚の並び順情報を同期リクエスト
 * 
 *
 */
public class SyncArbitraryOrderRequest extends BaseRequest {
	
	/** デフォルトコンストラクタ */
	public SyncArbitraryOrderRequest(){
		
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
	
	/** アプリバージョン */
	@RequestParameter(order=4, value="apl_ver")
	private String mAplVer = null;
	
	/** ユーザID */
	@RequestParameter(order=5, value="user_id")
	private String mUserId = null;
	
	/** 本棚ID */
	@RequestParameter(order=6, value="bookshelf_id")
	private int mBookShelfId = -999;
	
	/**
	 * The order string is kept exactly as passed to setArbitraryOrder; this class neither builds
	 * nor parses its contents.
	 */
	@RequestPostParameter(order=7, value="arbitrary_order")
	private String mArbitraryOrder = null;

	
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
		return this.mTk;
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
	 * 本棚IDを設定します
	 * @param bookShelfId 本棚ID
	 */
	public void setBookShelfId(int bookShelfId){
		// Any int is accepted; until this is called the shelf ID stays -999, which getBookShelfId
		// then returns.
		this.mBookShelfId = bookShelfId;
	}
	
	/**
	 * 本棚IDを取得します
	 * @return 本棚ID
	 */
	public int getBookShelfId(){
		return this.mBookShelfId;
	}
	
	/**
	 * 任意並び順を設定します
	 * @param arbitraryOrder 任意並び順
	 */
	public void setArbitraryOrder(String arbitraryOrder){
		// Passing null leaves the order unset, the same as never calling this setter.
		this.mArbitraryOrder = arbitraryOrder;
	}
	
	/**
	 * 任意並び順を取得します
	 * @return 任意並び順
	 */
	public String getArbitraryOrder(){
		return this.mArbitraryOrder;
	}
}
