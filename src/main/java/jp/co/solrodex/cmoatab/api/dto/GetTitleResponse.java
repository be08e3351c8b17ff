/*
 * Holds the fields of one title returned by getTitle, each tagged with its ResponseParameter name.
 * The title and the author each come as a name, a kana reading, an initial and an initial line.
 * Alongside these sit the thumbnail, the purchase date, the display flag and the download
 * deadline. Dates and the thumbnail are kept as raw strings with no parsing. Every string starts
 * as null, while disp_flg starts at 0.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * getTitleレスポンスDTO.
 */
public class GetTitleResponse extends BaseResponse {

	/**
	 * 作品ID
	 */
	@ResponseParameter("title_id")
	private String mTitleId = null;

	/**
	 * 作品名
	 */
	@ResponseParameter("title_nm")
	private String mTitleNm = null;

	/**
	 * 作品名(かな)
	 */
	@ResponseParameter("title_kn")
	private String mTitleKn = null;

	/**
	 * サムネイル画像
	 */
	@ResponseParameter("thumb")
	private String mThumb = null;

	/**
	 * 著者名
	 */
	@ResponseParameter("author_nm")
	private String mAuthorNm = null;

	/**
	 * 著者名カナ
	 */
	@ResponseParameter("author_kn")
	private String mAuthorKn = null;

	/**
	 * 購入日時
	 */
	@ResponseParameter("purchase_dt")
	private String mPurchaseDt = null;

	/**
	 * 表示フラグ
	 */
	@ResponseParameter("disp_flg")
	private int mDispFlg = 0;

	/**
	 * 作品頭文字の行
	 */
	@ResponseParameter("title_initial_line")
	private String mTitleInitialLine = null;

	/**
	 * 作品頭文字
	 */
	@ResponseParameter("title_initial")
	private String mTitleInitial = null;

	/**
	 * 著者頭文字の行
	 */
	@ResponseParameter("author_initial_line")
	private String mAuthorInitialLine = null;

	/**
	 * 著者頭文字
	 */
	@ResponseParameter("author_initial")
	private String mAuthorInitial = null;

	/**
	 * DL期限
	 */
	@ResponseParameter("dl_limit_dt")
	private String mDlLimitDt = null;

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

	/**
	 * Returns 0 when the value was never set, the same as a response that sends 0, so the two
	 * cases cannot be told apart here.
	 */
	public int getDispFlg() {
		return mDispFlg;
	}

	/**
	 * The deadline is returned exactly as the stored string, so callers must parse it before
	 * comparing it with a time.
	 */
	public String getDlLimitDt() {
		return mDlLimitDt;
	}

	public String getPurchaseDt() {
		return mPurchaseDt;
	}

	/**
	 * Holds the thumbnail as a string, and nothing here loads or checks it.
	 */
	public String getThumb() {
		return mThumb;
	}

	public String getTitleId() {
		return mTitleId;
	}

	public String getTitleInitial() {
		return mTitleInitial;
	}

	/**
	 * Pairs with getTitleInitial. The initial line and the initial are stored separately, and
	 * nothing here keeps them consistent with each other.
	 */
	public String getTitleInitialLine() {
		return mTitleInitialLine;
	}

	public String getTitleKn() {
		return mTitleKn;
	}

	public String getTitleNm() {
		return mTitleNm;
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

	public void setDispFlg(int dispFlg) {
		mDispFlg = dispFlg;
	}

	public void setDlLimitDt(String dlLimitDt) {
		mDlLimitDt = dlLimitDt;
	}

	public void setPurchaseDt(String purchaseDt) {
		mPurchaseDt = purchaseDt;
	}

	public void setThumb(String thumb) {
		mThumb = thumb;
	}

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

}
