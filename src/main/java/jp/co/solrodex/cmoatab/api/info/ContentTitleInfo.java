/*
 * Holds the data for one title entry. Fields tagged with a response key carry a named value, while
 * the untagged ones keep their start values of null, 0 or false until a setter changes them.
 * Identity rests only on the title id, so hashed collections treat entries with equal ids as one
 * title. All accessors are plain reads and writes with no checks.
 */
package jp.co.solrodex.cmoatab.api.info;

import java.util.Objects;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * 作品一覧APIで返却されるタイトル情報
 * 
 *
 */
public class ContentTitleInfo extends BaseResponse {

	/**
	 * This is the only field that equals and hashCode read. Changing it while the object is stored
	 * in a HashSet or used as a HashMap key leaves the entry filed under the old hash.
	 */
	@ResponseParameter("title_id")
	private String mTitleId = null;

	@ResponseParameter("title_nm")
	private String mTitleNm = null;

	@ResponseParameter("title_kn")
	private String mTitleKn = null;

	@ResponseParameter("thumb")
	private String mThumb = null;

	@ResponseParameter("author_nm")
	private String mAuthorNm = null;

	@ResponseParameter("author_kn")
	private String mAuthorKn = null;

	@ResponseParameter("purchase_dt")
	private String mPurchaseDt = null;

	/**
	 * Typed int here, unlike the String disp_flg in BookShelfInfo, so it reads 0 until set.
	 */
	@ResponseParameter("disp_flg")
	private int mDispFlg = 0;

	@ResponseParameter("title_initial_line")
	private String mTitleInitialLine = null;

	@ResponseParameter("title_initial")
	private String mTitleInitial = null;

	@ResponseParameter("author_initial_line")
	private String mAuthorInitialLine = null;

	@ResponseParameter("author_initial")
	private String mAuthorInitial = null;

	@ResponseParameter("dl_limit_dt")
	private String mDlLimitDt = null;

	@ResponseParameter("volume_contents_num")
	private int mVolumeContentsNum = 0;

	@ResponseParameter("story_contents_num")
	private int mStoryContentsNum = 0;

	@ResponseParameter("unread_num")
	private int mUnReadNum = 0;

	/**
	 * This field and the other fields without a response key, down to mUnPurchaseUpdateDt and
	 * including mMaxChapter, keep their null, 0 or false start values until their setters run.
	 */
	private String mSearchTitleNm = null;

	private String mSearchTitleKn = null;

	private String mSearchAuthorNm = null;

	private String mSearchAuthorKn = null;

	private int mContentNum = 0;

	private boolean mDownLoadVisible = false;

	private int mBadgeNum = 0;

	private int mBookshelfId = 0;

	private int mDispOrder = 0;

	private int mSectionId = 0;

	private String mUnPurchaseUpdateDt = null;

	@ResponseParameter("content_id")
	private String mContentId = null;

	@ResponseParameter("subtitle")
	private String mSubTitle = null;

	@ResponseParameter("chapter_no")
	private int mChapterNo = 0;

	@ResponseParameter("layout_format_v")
	private int mLayoutFormatV = 0;

	@ResponseParameter("close_dt")
	private String mCloseDt = null;

	@ResponseParameter("large_genre_nm")
	private String mLargeGenreNm = null;

	@ResponseParameter("publisher_nm")
	private String mPublisherNm = null;

	@ResponseParameter("magazine_nm")
	private String mMagazineNm = null;

	@ResponseParameter("series_nm")
	private String mSeriesNm = null;

	@ResponseParameter("open_dt")
	private String mOpenDt = null;

	@ResponseParameter("arbitrary_order")
	private String mArbitraryOrder = null;

	@ResponseParameter("non_disp_dt")
	private String mNonDispDt = null;

	@ResponseParameter("purchase_max_content_id")
	private String mPurchaseMaxContentId = null;

	/**
	 * Untagged and held as a String, unlike the int mChapterNo above.
	 */
	private String mMaxChapter = null;

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ContentTitleInfo result = (ContentTitleInfo) obj;
		// Compares only title ids, and does so null-safely. Two entries with title id "T1" but
		// different content ids or chapter numbers are equal, and two entries whose title ids are
		// both null are also equal.
		return Objects.equals(mTitleId, result.mTitleId);
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null title id and the String hash otherwise, matching equals so that
		// equal entries land in the same bucket.
		return Objects.hashCode(mTitleId);
	}

	public String getArbitraryOrder() {

		return mArbitraryOrder;
	}

	public String getAuthorInitial() {

		return mAuthorInitial;
	}

	public String getAuthorInitialLine() {

		return mAuthorInitialLine;
	}

	public String getAuthorKn() {

		return mAuthorKn;
	}

	public String getAuthorNm() {

		return mAuthorNm;
	}

	public int getBadgeNum() {

		return mBadgeNum;
	}

	public int getBookshelfId() {

		return mBookshelfId;
	}

	public int getChapterNo() {

		return mChapterNo;
	}

	public String getCloseDt() {

		return mCloseDt;
	}

	public String getContentId() {

		return mContentId;
	}

	public int getContentNum() {

		return mContentNum;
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

	/**
	 * Reads false until setDownLoadVisible is called, and no other member changes it.
	 */
	public boolean getDownLoadVisible() {

		return mDownLoadVisible;
	}

	public String getLargeGenreNm() {

		return mLargeGenreNm;
	}

	public int getLayoutFormatV() {

		return mLayoutFormatV;
	}

	public String getMagazineNm() {

		return mMagazineNm;
	}

	public String getMaxChapter() {

		return mMaxChapter;
	}

	public String getNonDispDt() {

		return mNonDispDt;
	}

	public String getOpenDt() {

		return mOpenDt;
	}

	public String getPublisherNm() {

		return mPublisherNm;
	}

	public String getPurchaseDt() {

		return mPurchaseDt;
	}

	public String getPurchaseMaxContentId() {

		return mPurchaseMaxContentId;
	}

	public String getSearchAuthorKn() {

		return mSearchAuthorKn;
	}

	public String getSearchAuthorNm() {

		return mSearchAuthorNm;
	}

	public String getSearchTitleKn() {

		return mSearchTitleKn;
	}

	public String getSearchTitleNm() {

		return mSearchTitleNm;
	}

	public int getSectionId() {

		return mSectionId;
	}

	public String getSeriesNm() {

		return mSeriesNm;
	}

	public int getStoryContentsNum() {

		return mStoryContentsNum;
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

	public String getTitleInitial() {

		return mTitleInitial;
	}

	public String getTitleInitialLine() {

		return mTitleInitialLine;
	}

	public String getTitleKn() {

		return mTitleKn;
	}

	public String getTitleNm() {

		return mTitleNm;
	}

	/**
	 * Paired with setUnpurchaseUpdateDt, whose name uses a lower-case p; search for that spelling
	 * when tracing writes to this field.
	 */
	public String getUnPurchaseUpdateDt() {

		return mUnPurchaseUpdateDt;
	}

	public int getUnReadNum() {

		return mUnReadNum;
	}
	/**
	 * Returns the volume_contents_num count. getContentNum is a separate untagged counter and is
	 * not derived from this count or from the story count.
	 */
	public int getVolumeContentsNum() {
		return mVolumeContentsNum;
	}

	public void setArbitraryOrder(String arbitraryOrder) {

		mArbitraryOrder = arbitraryOrder;
	}

	public void setAuthorInitial(String authorInitial) {

		mAuthorInitial = authorInitial;
	}

	public void setAuthorInitialLine(String authorInitialLine) {

		mAuthorInitialLine = authorInitialLine;
	}

	public void setAuthorKn(String authorKn) {

		mAuthorKn = authorKn;
	}

	public void setAuthorNm(String authorNm) {

		mAuthorNm = authorNm;
	}

	/**
	 * Stores any int; nothing here ties the badge number to getUnReadNum.
	 */
	public void setBadgeNum(int badgeNum) {

		mBadgeNum = badgeNum;
	}

	/**
	 * The bookshelf id is untagged, so this setter is the only way it reaches the entry. It is
	 * independent of the title id used for equality.
	 */
	public void setBookshelfId(int bookshelfId) {

		mBookshelfId = bookshelfId;
	}

	public void setChapterNo(int chapterNo) {

		mChapterNo = chapterNo;
	}

	public void setCloseDt(String closeDt) {

		mCloseDt = closeDt;
	}

	public void setContentId(String contentId) {

		mContentId = contentId;
	}

	public void setContentNum(int contentNum) {

		mContentNum = contentNum;
	}

	/**
	 * Takes an int, so any textual flag must be converted by the caller before it is stored.
	 */
	public void setDispFlg(int dispFlg) {

		mDispFlg = dispFlg;
	}

	public void setDispOrder(int dispOrder) {

		mDispOrder = dispOrder;
	}

	public void setDlLimitDt(String dlLimitDt) {

		mDlLimitDt = dlLimitDt;
	}

	public void setDownLoadVisible(boolean downLoadVisible) {

		mDownLoadVisible = downLoadVisible;
	}

	public void setLargeGenreNm(String largeGenreNm) {

		mLargeGenreNm = largeGenreNm;
	}

	public void setLayoutFormatV(int layoutFormatV) {

		mLayoutFormatV = layoutFormatV;
	}

	public void setMagazineNm(String magazineNm) {

		mMagazineNm = magazineNm;
	}

	public void setMaxChapter(String maxChapter) {

		mMaxChapter = maxChapter;
	}

	public void setNonDispDt(String nonDispDt) {

		mNonDispDt = nonDispDt;
	}

	public void setOpenDt(String openDt) {

		mOpenDt = openDt;
	}

	public void setPublisherNm(String publisherNm) {

		mPublisherNm = publisherNm;
	}

	public void setPurchaseDt(String purchaseDt) {

		mPurchaseDt = purchaseDt;
	}

	public void setPurchaseMaxContentId(String purchaseMaxContentId) {

		mPurchaseMaxContentId = purchaseMaxContentId;
	}

	public void setSearchAuthorKn(String searchAuthorKn) {

		mSearchAuthorKn = searchAuthorKn;
	}

	public void setSearchAuthorNm(String searchAuthorNm) {

		mSearchAuthorNm = searchAuthorNm;
	}

	public void setSearchTitleKn(String searchTitleKn) {

		mSearchTitleKn = searchTitleKn;
	}

	public void setSearchTitleNm(String searchTitleNm) {

		mSearchTitleNm = searchTitleNm;
	}

	public void setSectionId(int sectionId) {

		mSectionId = sectionId;
	}

	public void setSeriesNm(String seriesNm) {

		mSeriesNm = seriesNm;
	}

	public void setStoryContentsNum(int storyContentNum) {

		mStoryContentsNum = storyContentNum;
	}

	public void setSubTitle(String subTitle) {

		mSubTitle = subTitle;
	}

	public void setThumb(String thumb) {

		mThumb = thumb;
	}

	/**
	 * Replaces the identity used by equals and hashCode, so set it before adding the object to any
	 * hashed collection.
	 */
	public void setTitleId(String titleId) {

		mTitleId = titleId;
	}

	public void setTitleInitial(String titleInitial) {

		mTitleInitial = titleInitial;
	}

	public void setTitleInitialLine(String titleInitialLine) {

		mTitleInitialLine = titleInitialLine;
	}

	public void setTitleKn(String titleKn) {

		mTitleKn = titleKn;
	}

	public void setTitleNm(String titleNm) {

		mTitleNm = titleNm;
	}

	/**
	 * The only writer of mUnPurchaseUpdateDt; nothing else in the class derives that value.
	 */
	public void setUnpurchaseUpdateDt(String unpurchaseUpdateDt) {

		mUnPurchaseUpdateDt = unpurchaseUpdateDt;
	}

	public void setUnReadNum(int unReadNum) {

		mUnReadNum = unReadNum;
	}
	
	
	/**
	 * Stores the count as given, with no check against getStoryContentsNum and no check for
	 * negative values.
	 */
	public void setVolumeContentsNum(int volumeContentNum) {
		mVolumeContentsNum = volumeContentNum;
	}

}
