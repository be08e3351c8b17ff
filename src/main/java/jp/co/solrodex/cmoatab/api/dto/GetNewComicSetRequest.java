package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * 新着まとめコンテンツ情報のリクエストクラス
 *
 *
 */
public class GetNewComicSetRequest extends BaseRequest {
	/** API名 */
	@RequestParameter(order = 0, value = "bs_api")
	private String mBsApi = null;
	/** 処理種別(list固定) */
	@RequestParameter(order = 1, value = "control")
	private String mControl = null;
	/** 処理詳細(get_newcomic_set固定) */
	@RequestParameter(order = 2, value = "action")
	private String mAction = null;
	/** ユーザID */
	@RequestParameter(order = 3, value = "user_id")
	private String mUserId = null;
	/** TK */
	@RequestParameter(order = 4, value = "tk")
	private String mTk = null;
	/** 取得開始位置 */
	@RequestParameter(order = 5, value = "offset")
	private int mOffset = -999;
	/** 取得件数 */
	@RequestParameter(order = 6, value = "limit")
	private int mLimit = -999;
	/** ソート順 (1:新着順 , 2:作品名昇順 , 3:作品名降順 , 4:著者名順 , 5:話数順) */
	@RequestParameter(order = 7, value = "sort")
	private int mSort = -999;
	/**アプリバージョン **/
	@RequestParameter(order = 8, value = "apl_ver")
	private String mAplVer = null;

	
	
	
	/**
	 * @return APIを実行する際に必要なアクションを返します。
	 */
	@Override
	public String getAction() {
		// This class does not set the fixed action get_newcomic_set; it holds whatever setAction
		// was given.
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
	 * @return APIを実行する際に必要なコントロールを返します。
	 */
	@Override
	public String getControl() {
		return mControl;
	}

	/**
	 * 取得件数を返します。
	 * @return mLimit 取得件数
	 */
	public int getLimit() {
		return mLimit;
	}

	/**
	 * 取得開始位置を返します。
	 * @return mOffset 取得開始位置
	 */
	public int getOffset() {
		// Offset, limit and sort all default to -999, so each stays distinct from a real 0 until
		// set.
		return mOffset;
	}

	/**
	 * ソート順 (1:新着順 , 2:作品名昇順 , 3:作品名降順 , 4:著者名順 , 5:話数順)を返します。
	 * @return mSort ソート順 (1:新着順 , 2:作品名昇順 , 3:作品名降順 , 4:著者名順 , 5:話数順)
	 */
	public int getSort() {
		// Uses the same sort codes as GetFreePublishedListRequest, but that class defaults to 1
		// while this one starts at -999.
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
	 * 取得件数を設定します。
	 * @param pLimit 取得件数
	 */
	public void setLimit(int pLimit) {
		this.mLimit = pLimit;
	}

	/**
	 * 取得開始位置を設定します。
	 * @param pOffset 取得開始位置
	 */
	public void setOffset(int pOffset) {
		this.mOffset = pOffset;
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
	 * ユーザIDを設定します。
	 * @param pUserId ユーザID
	 */
	public void setUserId(String pUserId) {
		this.mUserId = pUserId;
	}
}
