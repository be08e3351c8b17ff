/*
 * Holds one sample content entry. Six fields carry @ResponseParameter key names such as
 * "content_id" and "book_format_id", while the title, content path and download fields have no key
 * and are filled through setters. Each getter returns its field and each setter overwrites it with
 * no checks, so strings stay null and numbers keep their initial values until set.
 */
package jp.co.solrodex.cmoatab.api.info;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class SampleContentInfo extends BaseResponse {
	@ResponseParameter("sequence")
	private int mSequence = 0;
	@ResponseParameter("content_id")
	private String mContentId = null;
	@ResponseParameter("subtitle")
	private String mSubTitle = null;
	@ResponseParameter("content_type")
	private int mContentType = 0;
	@ResponseParameter("thumb")
	private String mThumb = null;
	@ResponseParameter("book_format_id")
	private int mBookFormatId = 0;

	/**
	 * Unlike the fields above, the title fields have no response key, so they stay null or zero
	 * until their setters run.
	 */
	private String mTitleId = null;
	private String mTitleName = null;
	private String mTitleKana = null;
	private int mDispFlg = 0;

	/*
	 * コンテンツパス
	 */
	private String mContentPath = null;

	/*
	 * Download関係
	 */
	private boolean mDownLoadVisible = false;
	/**
	 * Download status starts at 4 and the notification flag at 1, not zero; an object never given
	 * setDlStatus or setNotificationFlag reports these values.
	 */
	private int mDlStatus = 4;
	private int mDownloadRate = 0;
	private int mNotificationFlag = 1;

	public int getBookFormatId() {
		return mBookFormatId;
	}

	public String getContentId() {
		return mContentId;
	}

	public String getContentPath() {
		return mContentPath;
	}

	public int getContentType() {
		return mContentType;
	}

	public int getDispFlg() {
		return mDispFlg;
	}

	public int getDlStatus() {
		return mDlStatus;
	}

	public boolean getDownLoadVisible() {
		return mDownLoadVisible;
	}

	public int getNotificationFlag() {
		return mNotificationFlag;
	}

	/**
	 * The rate accessors are named getRate and setRate although the field is mDownloadRate; both
	 * read and write that one field.
	 */
	public int getRate() {
		return mDownloadRate;
	}

	public int getSequence() {
		return mSequence;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public String getThumb() {
		return mThumb;
	}

	public String getTitleId() {
		return mTitleId;
	}

	public String getTitleKana() {
		return mTitleKana;
	}

	public String getTitleName() {
		return mTitleName;
	}

	public void setBookFormatId(int aBookFormatId) {
		mBookFormatId = aBookFormatId;
	}

	public void setContentId(String aContentsId) {
		mContentId = aContentsId;
	}

	public void setContentPath(String aContentPath) {
		mContentPath = aContentPath;
	}

	public void setContentType(int aContentType) {
		mContentType = aContentType;
	}

	public void setDispFlg(int aDispFlg) {
		mDispFlg = aDispFlg;
	}

	public void setDlStatus(int aDlStatus) {
		mDlStatus = aDlStatus;
	}

	public void setDownLoadVisible(boolean aDownLoadVisible) {
		mDownLoadVisible = aDownLoadVisible;
	}

	public void setNotificationFlag(int aNotificationFlag) {
		mNotificationFlag = aNotificationFlag;
	}

	public void setRate(int aDownloadRate) {
		mDownloadRate = aDownloadRate;
	}

	public void setSequence(int aSequence) {
		mSequence = aSequence;
	}

	public void setSubTitle(String aSubTitle) {
		mSubTitle = aSubTitle;
	}

	/**
	 * Stores the argument as given; the parameter is named aThumbUrl, but no format check is made.
	 */
	public void setThumb(String aThumbUrl) {
		mThumb = aThumbUrl;
	}

	public void setTitleId(String aTitleId) {
		mTitleId = aTitleId;
	}

	public void setTitleKana(String aTitleKana) {
		mTitleKana = aTitleKana;
	}

	public void setTitleName(String aTitleName) {
		mTitleName = aTitleName;
	}
}
