/*
 * Holds one content entry from a list response: some fields are bound to response keys through
 * @ResponseParameter, and the rest are set only through setters to carry local state such as
 * download status, reading position and viewer options. Equality and hash code rest on the content
 * id alone, so two entries with the same id match in sets and maps whatever their other fields
 * hold. The getters and setters are plain, except getContentType, which falls back to a code
 * derived from the content id when no type is set. Two more constructors build an entry from
 * another entry or from a SampleContentInfo.
 */
package jp.co.solrodex.cmoatab.api.info;

import app.util.AppUtils;

import java.util.Objects;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class ContentsListInfo extends BaseResponse {

	@ResponseParameter("content_id")
	private String mContentId = null;
	@ResponseParameter("dl_limit_dt")
	private String mDlLimitDt = null;
	@ResponseParameter("subtitle")
	private String mSubTitle = null;
	@ResponseParameter("content_type")
	private int mContentType = 0;
	@ResponseParameter("open_dt")
	private String mOpenDt = null;
	@ResponseParameter("disp_flg")
	private int mDispFlg = 0;
	/**
	 * The "thumb" key is also declared on mThumbnailPath below, yet setThumb and setThumbnailPath
	 * still change the two fields separately.
	 */
	@ResponseParameter("thumb")
	private String mThumb = null;
	@ResponseParameter("last_read_dt")
	private String mLastReadDt = null;
	@ResponseParameter("book_format_id")
	private int mBookFormatId = 0;

	/**
	 * Has no response key, so it stays null unless setTitleId or one of the copy constructors sets
	 * it.
	 */
	private String mTitleId = null;
	@ResponseParameter("title_nm")
	private String mTitleName = null;
	@ResponseParameter("thumb")
	private String mThumbnailPath = null;
	private String mContentPath = null;
	private String mReadingDt = null;
	private boolean mDownLoadVisible = false;
	private boolean mReadingFlag = false;
	private boolean mIsNotPurchased = false;
	/**
	 * Starts at 4 rather than 0, so a new entry reports 4 from getDlStatus until setDlStatus is
	 * called.
	 */
	private int mDlStatus = 4;
	private int mPurchaseStatus = 0;
	private int mDispOrder = 0;
	private int mDownloadRate = 0;
	private int mTotalPageCount = 0;
	private int mCurPage = 0;
	/**
	 * mSpreadType and mThumbnailUrl start as empty strings, so their getters return "" rather than
	 * null until set, unlike mLayoutType and mEncryptValue.
	 */
	private String mSpreadType = "";
	private int mTotalCapacityContent = 0;
	private String mThumbnailUrl = "";
	private int mCryptType = 0;
	/**
	 * Starts at 1, so getNotificationFlag returns 1 on a fresh entry.
	 */
	private int mNotificationFlag = 1;
	private int mTrialFlg = 0;

	/**
	 * ビューワー種類
	 */
	private int mViewerKind = 0;

	private int mBinBDlFlg = 0;

	private String mLayoutType = null;
	private String mEncryptValue = null;

	/* setter/getter */
	public int getBinBDlFlg() {
		return mBinBDlFlg;
	}
	public int getBookFormatId() {
		return mBookFormatId;
	}
	public String getContentId() {
		return mContentId;
	}
	public String getContentPath() {
		return this.mContentPath;
	}
	public int getContentType() {
		// Treats 0 as unset: a stored type of 3 is returned as 3, but a stored 0 is replaced by
		// AppUtils.getMemberTypeCode(mContentId). The derived code is not written back, so it is
		// computed again on each call and changes if the content id changes.
		if(mContentType != 0)
			return mContentType;
		else
			return AppUtils.getMemberTypeCode(mContentId);
	}
	public int getCryptType() {
		return mCryptType;
	}
	public int getCurPage() {
		return mCurPage;
	}
	public int getDispFlg() {
		return mDispFlg;
	}
	public int getDispOrder() {
		return mDispOrder;
	}
	public String getDlLimitDt() {
		return mDlLimitDt;
	}
	public int getDlStatus() {
		return mDlStatus;
	}
	public boolean getDownLoadVisible() {
		return mDownLoadVisible;
	}
	public String getEncryptValue() {
		return mEncryptValue;
	}
	public String getLastReadDt() {
		return mLastReadDt;
	}
	public String getLayoutType() {
		return mLayoutType;
	}
	public int getNotificationFlag() {
		return mNotificationFlag;
	}

	/**
	 * 作品公開日を取得
	 * @return 公開日時
	 */
	public String getOpenDt() {
		return mOpenDt;
	}
	public int getPurchaseStatus() {
		return mPurchaseStatus;
	}
	/**
	 * Reads mDownloadRate, which setRate writes; the getter and setter names do not carry the word
	 * Download.
	 */
	public int getRate() {
		return mDownloadRate;
	}
	public String getReadingDt() {
		return mReadingDt;
	}
	public boolean getReadingFlag() {
		return mReadingFlag;
	}
	public String getSpreadType() {
		return mSpreadType;
	}
	public String getSubTitle() {
		return mSubTitle;
	}
	public String getThumb() {
		return mThumb;
	}
	public String getThumbnailPath() {
		return mThumbnailPath;
	}
	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}
	public String getTitleId() {
		return mTitleId;
	}
	public String getTitleName() {
		return mTitleName;
	}
	/**
	 * Written by setTotalCapacity, whose name differs from this getter's.
	 */
	public int getTotalCapacityContent() {
		return mTotalCapacityContent;
	}
	public int getTotalPageCount() {
		return mTotalPageCount;
	}
	public int getTrialFlg() {
		return mTrialFlg;
	}
	public int getViewerKind() {
		return mViewerKind;
	}

	public boolean isNotPurchased() {
		return mIsNotPurchased;
	}

	@Override
    public boolean equals(Object o) {
		// Compares only mContentId; Objects.equals makes two entries with null ids equal. The
		// getClass check means an instance of a subclass never equals a plain ContentsListInfo.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ContentsListInfo that = (ContentsListInfo) o;
		return Objects.equals(mContentId, that.mContentId);
	}

	public void setBinBDlFlg(int binBDlFlg) {
		this.mBinBDlFlg = binBDlFlg;
	}

	public void setBookFormatId(int bookFormatId) {
		mBookFormatId = bookFormatId;
	}

	public void setContentId(String contentId) {
		mContentId = contentId;
	}

	public void setContentPath(String contentPath) {
		this.mContentPath = contentPath;
	}

	public void setContentType(int contentType) {
		mContentType = contentType;
	}

	public void setCryptType(int cryptType) {
		mCryptType = cryptType;
	}

	public void setCurPage(int curPage) {
		mCurPage = curPage;
	}

	public void setDispFlg(int dispFlg) {
		mDispFlg = dispFlg;
	}

	public void setDispOrder(int dispOrder) {
		mDispOrder = dispOrder;
	}

	public void setDlLimitDt(String dlLimitDt) {
		mDlLimitDt = dlLimitDt;
	}

	public void setDlStatus(int dlStatus) {
		mDlStatus = dlStatus;
	}

	public void setDownLoadVisible(boolean downLoadVisible) {
		mDownLoadVisible = downLoadVisible;
	}

	public void setEncryptValue(String encryptValue) {
		mEncryptValue = encryptValue;
	}

	public void setLastReadDt(String lastReadDt) {
		mLastReadDt = lastReadDt;
	}

	public void setLayoutType(String layoutType) {
		mLayoutType = layoutType;
	}

	public void setNotPurchased(boolean notPurchased) {
		mIsNotPurchased = notPurchased;
	}

	public void setNotificationFlag(int notificationFlag) {
		mNotificationFlag = notificationFlag;
	}

	public void setOpenDt(String openDt) {
		mOpenDt = openDt;
	}

	public void setPurchaseStatus(int purchaseStatus) {
		mPurchaseStatus = purchaseStatus;
	}

	public void setRate(int downloadRate) {
		mDownloadRate = downloadRate;
	}

	public void setReadingDt(String readingDt) {
		mReadingDt = readingDt;
	}

	public void setReadingFlag(boolean readingFlag) {
		mReadingFlag = readingFlag;
	}

	public void setSpreadType(String spreadType) {
		mSpreadType = spreadType;
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	public void setThumb(String thumb) {
		mThumb = thumb;
	}

	public void setThumbnailPath(String thumbnailPath) {
		mThumbnailPath = thumbnailPath;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
	}

	public void setTitleId(String titleId) {
		mTitleId = titleId;
	}

	public void setTitleName(String titleName) {
		mTitleName = titleName;
	}

	public void setTotalCapacity(int capacity) {
		mTotalCapacityContent = capacity;
	}

	public void setTotalPageCount(int totalPageCount) {
		mTotalPageCount = totalPageCount;
	}

	public void setTrialFlg(int trialFlg) {
		mTrialFlg = trialFlg;
	}

	public void setViewerKind(int viewerKind) {
		mViewerKind = viewerKind;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, so equal entries get equal hash
		// codes.
		return Objects.hash(mContentId);
	}

	public ContentsListInfo() {
	}

	/**
	 * Copies field by field through the getters, so a null copyInfo throws NullPointerException.
	 * mDownLoadVisible, mReadingFlag, mBinBDlFlg, mLayoutType and mEncryptValue are not among the
	 * copied fields and keep their defaults in the new entry.
	 */
	public ContentsListInfo(ContentsListInfo copyInfo) {
		mContentId = copyInfo.getContentId();
		mDlLimitDt = copyInfo.getDlLimitDt();
		mSubTitle = copyInfo.getSubTitle();
		// Goes through getContentType, so a source whose stored type is 0 gives the copy the code
		// derived from its content id, not 0.
		mContentType = copyInfo.getContentType();
		mOpenDt = copyInfo.getOpenDt();
		mDispFlg = copyInfo.getDispFlg();
		mThumb = copyInfo.getThumb();
		mLastReadDt = copyInfo.getLastReadDt();
		mTitleId = copyInfo.getTitleId();
		mTitleName = copyInfo.getTitleName();
		mThumbnailPath = copyInfo.getThumbnailPath();
		mContentPath = copyInfo.getContentPath();
		mReadingDt = copyInfo.getReadingDt();
		mIsNotPurchased = copyInfo.isNotPurchased();
		mDlStatus = copyInfo.getDlStatus();
		mPurchaseStatus = copyInfo.getPurchaseStatus();
		mDispOrder = copyInfo.getDispOrder();
		mBookFormatId = copyInfo.getBookFormatId();
		mDownloadRate = copyInfo.getRate();
		mTotalPageCount = copyInfo.getTotalPageCount();
		mCurPage = copyInfo.getCurPage();
		mSpreadType = copyInfo.getSpreadType();
		mTotalCapacityContent = copyInfo.getTotalCapacityContent();
		mThumbnailUrl = copyInfo.getThumbnailUrl();
		mCryptType = copyInfo.getCryptType();
		mNotificationFlag = copyInfo.getNotificationFlag();
		mTrialFlg = copyInfo.getTrialFlg();
		mViewerKind = copyInfo.getViewerKind();
	}

    /**
     * 試し読みサンプルコンテンツのコンストラクタ
     * @param info
     */
    public ContentsListInfo(SampleContentInfo info) {
        //コンテンツIDより作品区分を算出する
		mTitleId = info.getTitleId();
		mContentId = info.getContentId();
		// Derives and stores the type code at construction, so getContentType returns it without
		// recomputing.
		mContentType = AppUtils.getMemberTypeCode(mContentId);
        //book_format_idをセット
		mBookFormatId = info.getBookFormatId();
        // Title name and subtitle both come from info.getSubTitle.
        mTitleName = info.getSubTitle();//タイトル名はサブタイトルで代替
        mThumb = info.getThumb();
		mDispFlg = info.getDispFlg();
		mSubTitle = info.getSubTitle();
		mContentPath = info.getContentPath();

        //TODO magicNumber
        mTrialFlg = 1;
        // Every entry built from a sample gets trial flag 1 and viewer kind 2; fields not set here
        // keep their declared defaults, such as download status 4.
        mViewerKind = 2;
    }
}
