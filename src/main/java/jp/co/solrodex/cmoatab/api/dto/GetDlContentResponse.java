package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * ダウンロード情報のレスポンスクラス
 *
 *
 */
public class GetDlContentResponse extends BaseResponse {
	/** タイトルID */
	@ResponseParameter("title_id")
	private String mTitleId = null;
	/** コンテンツID */
	@ResponseParameter("content_id")
	private String mContentId = null;
	/** 購入した事があるか否か */
	@ResponseParameter("is_purchase")
	private boolean mIsPurcharse = false;
	/** ダウンロードが済んで居るか否か */
	@ResponseParameter("is_download")
	private boolean mIsDownload = false;
	/** ダウンロード期限(yyyy/mm/dd 00:00:00) */
	@ResponseParameter("download_deadline")
	private String mDlDeadLine = null;

	/**
	 * コンテンツIDを返します。
	 * @return mContentId コンテンツID
	 */
	public String getContentId() {
		return mContentId;
	}

	/**
	 * ダウンロード期限(yyyy/mm/dd 00:00:00)を返します。
	 * @return mDlDeadLine ダウンロード期限(yyyy/mm/dd 00:00:00)
	 */
	public String getDlDeadLine() {
		// Kept as the raw deadline string in the documented layout; nothing here parses it.
		return mDlDeadLine;
	}

	/**
	 * コンテンツがダウンロード済みか否かを返します。
	 * @return mIsDownload コンテンツがダウンロード済みか否か
	 */
	public boolean getIsDownload() {
		// Both flags default to false, so a response that never set them reads as neither
		// purchased nor downloaded.
		return mIsDownload;
	}

	/**
	 * タイトルを購入した事があるか否かを返します。
	 * @return mIsPurcharse タイトルを購入した事があるか否か
	 */
	public boolean getIsPurcharse() {
		// The field and its accessors are spelled Purcharse, but the key they bind to is
		// is_purchase.
		return mIsPurcharse;
	}

	/**
	 * タイトルIDを返します。
	 * @return mTitleId タイトルID
	 */
	public String getTitleId() {
		return mTitleId;
	}

	/**
	 * コンテンツIDを設定します。
	 * @param pContentId コンテンツID
	 */
	public void setContentId(String pContentId) {
		this.mContentId = pContentId;
	}

	/**
	 * ダウンロード期限(yyyy/mm/dd 00:00:00)を設定します。
	 * @param pDlDeadLine ダウンロード期限(yyyy/mm/dd 00:00:00)
	 */
	public void setDlDeadLine(String pDlDeadLine) {
		this.mDlDeadLine = pDlDeadLine;
	}

	/**
	 * コンテンツがダウンロード済みか否かを設定します。
	 * @param pIsDownload コンテンツがダウンロード済みか否か
	 */
	public void setIsDownload(boolean pIsDownload) {
		this.mIsDownload = pIsDownload;
	}

	/**
	 * タイトルを購入した事があるか否かを設定します。
	 * @param pIsPurcharse タイトルを購入した事があるか否か
	 */
	public void setIsPurcharse(boolean pIsPurcharse) {
		this.mIsPurcharse = pIsPurcharse;
	}
	
	/**
	 * タイトルIDを設定します。
	 * @param pTitleId タイトルID
	 */
	public void setTitleId(String pTitleId) {
		this.mTitleId = pTitleId;
	}
}
