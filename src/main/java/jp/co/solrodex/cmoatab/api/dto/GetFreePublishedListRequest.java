package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 未購入無料コミック配信時ハイライトリスト情報のリクエストクラス
 *
 *
 */
public class GetFreePublishedListRequest extends BaseRequest {
	/** API名 */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	/** 処理種別(list固定) */
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	/** 処理詳細(get_free_published固定) */
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	/** ユーザID */
	@RequestParameter(order = 3, value = "user_id")
	private String mUserId = null;
	/** TK */
	@RequestParameter(order = 4, value = "tk")
	private String mTk = null;
	/** タイプ (1:無料コミック(カテゴリ:12、ジャンル:12) , 2:無料コミック（少年）(カテゴリ:120、ジャンル:12) ,3:無料コミック（レディース）(カテゴリ:121、ジャンル:13) , 4:無料コミック（TL・BL）(カテゴリ:122、ジャンル:14) , 5:無料コミック（青年）(カテゴリ:123、ジャンル:15) ,6:無料コミック（少女）(カテゴリ:124、ジャンル:16) , 7:無料コミック（その他）(カテゴリ:125、ジャンル:17)) */
	@RequestParameter(order = 5, value = "type")
	private int mType = 1;
	/** ソート順 (1:新着順 , 2:作品名昇順 , 3:作品名降順 , 4:著者名順 , 5:話数順) */
	@RequestParameter(order = 6, value = "sort")
	private int mSort = 1;
	/**アプリバージョン **/
	@RequestParameter(order = 7, value = "apl_ver")
	private String mAplVer = null;

	
	
	
	/**
	 * @return APIを実行する際に必要なアクションを返します。
	 */
	@Override
	public String getAction() {
		// This class does not fill in the fixed values named in the field comments (list,
		// get_free_published). Whatever is passed to setControl and setAction is what the request
		// holds.
		return mAction;
	}

	/**
	 * アプリバージョンを返します。
	 * @return mAplVer アプリバージョン
	 */
	public String getAplVer() {
		// apl_ver is the last parameter, at order 7, after type and sort.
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
	 * ソート順 (1:新着順 , 2:作品名昇順 , 3:作品名降順 , 4:著者名順 , 5:話数順)を返します。
	 * @return mSort ソート順 (1:新着順 , 2:作品名昇順 , 3:作品名降順 , 4:著者名順 , 5:話数順)
	 */
	public int getSort() {
		// Defaults to 1, newest first, so a request sent without setSort still carries a listed
		// sort value.
		return mSort;
	}

	/**
	 * TKを返します。
	 * @return mTk TK
	 */
	public String getTk() {
		return mTk;
	}

	/**
	 * タイプ (1:無料コミック(カテゴリ:12、ジャンル:12) , 2:無料コミック（少年）(カテゴリ:120、ジャンル:12) ,3:無料コミック（レディース）(カテゴリ:121、ジャンル:13) , 4:無料コミック（TL・BL）(カテゴリ:122、ジャンル:14) , 5:無料コミック（青年）(カテゴリ:123、ジャンル:15) ,6:無料コミック（少女）(カテゴリ:124、ジャンル:16) , 7:無料コミック（その他）(カテゴリ:125、ジャンル:17))を返します。
	 * @return mType タイプ (1:無料コミック(カテゴリ:12、ジャンル:12) , 2:無料コミック（少年）(カテゴリ:120、ジャンル:12) ,3:無料コミック（レディース）(カテゴリ:121、ジャンル:13) , 4:無料コミック（TL・BL）(カテゴリ:122、ジャンル:14) , 5:無料コミック（青年）(カテゴリ:123、ジャンル:15) ,6:無料コミック（少女）(カテゴリ:124、ジャンル:16) , 7:無料コミック（その他）(カテゴリ:125、ジャンル:17))
	 */
	public int getType() {
		// Defaults to 1, the general free comic list (category 12, genre 12), unlike most request
		// ints here, which start at -999. Types 1 and 2 share genre 12 and differ only in
		// category.
		return mType;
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
	 * @param pControl APIを実行する際に必要なコントロールを設定します。
	 */
	@Override
	public void setControl(String pControl) {
		this.mControl = pControl;
	}

	/**
	 * ソート順 (1:新着順 , 2:作品名昇順 , 3:作品名降順 , 4:著者名順 , 5:話数順)を設定します。
	 * @param pSort ソート順 (1:新着順 , 2:作品名昇順 , 3:作品名降順 , 4:著者名順 , 5:話数順)
	 */
	public void setSort(int pSort) {
		this.mSort = pSort;
	}

	/**
	 * TKを設定します。
	 * @param pTk TK
	 */
	public void setTk(String pTk) {
		this.mTk = pTk;
	}

	/**
	 * タイプ (1:無料コミック(カテゴリ:12、ジャンル:12) , 2:無料コミック（少年）(カテゴリ:120、ジャンル:12) ,3:無料コミック（レディース）(カテゴリ:121、ジャンル:13) , 4:無料コミック（TL・BL）(カテゴリ:122、ジャンル:14) , 5:無料コミック（青年）(カテゴリ:123、ジャンル:15) ,6:無料コミック（少女）(カテゴリ:124、ジャンル:16) , 7:無料コミック（その他）(カテゴリ:125、ジャンル:17))を設定します。
	 * @param pType タイプ (1:無料コミック(カテゴリ:12、ジャンル:12) , 2:無料コミック（少年）(カテゴリ:120、ジャンル:12) ,3:無料コミック（レディース）(カテゴリ:121、ジャンル:13) , 4:無料コミック（TL・BL）(カテゴリ:122、ジャンル:14) , 5:無料コミック（青年）(カテゴリ:123、ジャンル:15) ,6:無料コミック（少女）(カテゴリ:124、ジャンル:16) , 7:無料コミック（その他）(カテゴリ:125、ジャンル:17))
	 */
	public void setType(int pType) {
		this.mType = pType;
	}

	/**
	 * ユーザIDを設定します。
	 * @param pUserId ユーザID
	 */
	public void setUserId(String pUserId) {
		this.mUserId = pUserId;
	}
}
