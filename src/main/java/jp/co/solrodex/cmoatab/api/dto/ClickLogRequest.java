/*
 * Holds the parameters of a click log request, each field tagged with a parameter name and an
 * order value. The order values do not follow declaration order: session_id is 0, user_id 1,
 * item_id 2, type_name 3 and spot_name 4.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

public class ClickLogRequest extends BaseRequest {
	/**
	 * This field has no initialiser, so it holds 0 until setLogType is called.
	 */
	@RequestParameter(order = 3, value = "type_name")
	private int mLogType; // 取得データ属性
	/**
	 * getPageId returns "551" unless setPageId replaces it.
	 */
	@RequestParameter(order = 4, value = "spot_name")
	private String mPageId = "551"; // ページ識別子
	@RequestParameter(order = 0, value = "session_id")
	private String mLrId = null; // ユーザの動画視聴商品識別ID
	@RequestParameter(order = 2, value = "item_id")
	private String mTitleId = null; // 作品ID
	@RequestParameter(order = 1, value = "user_id")
	private String mUserId = null; // ユーザID

	public int getLogType() {
		return mLogType;
	}

	public String getLrId() {
		return mLrId;
	}

	/**
	 * ページ識別IDを取得する.
	 * 
	 * @return ページ識別ID
	 */
	public String getPageId() {
		return mPageId;
	}

	public String getTitleId() {
		return mTitleId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setLogType(int logType) {
		this.mLogType = logType;
	}

	public void setLrId(String mLrId) {
		this.mLrId = mLrId;
	}

	/**
	 * ページ識別子を設定する。
	 * 
	 * @param mPageId
	 *            ページ識別子
	 */
	public void setPageId(String mPageId) {
		this.mPageId = mPageId;
	}

	public void setTitleId(String mTitleId) {
		this.mTitleId = mTitleId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}
}
