/*
 * Holds the parameters for posting a title review as a mutable bean extending BaseRequest. Twelve
 * fields carry a RequestParameter tag, and several field names differ from their parameter names.
 * For example, mReviewEvaluate maps to review_point, mReviewTitle to review_subject, mReviewDetail
 * to review_body and mReviewSpoiler to netabare_flg. Strings start as null, carrier starts at
 * -999, and review_point and netabare_flg start at 0.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * postReviewリクエストDTO.
 */
public class PostReviewRequest extends BaseRequest {

	/**
	 * BSのURL
	 */
	@RequestParameter(value = "bs_api", order = 0)
	private String mBsApi = null;

	/**
	 * APIのコントロール
	 */
	@RequestParameter(value = "control", order = 1)
	private String mControl = null;

	/**
	 * APIのアクション
	 */
	@RequestParameter(value = "action", order = 2)
	private String mAction = null;

	/**
	 * ユーザーID
	 */
	@RequestParameter(value = "user_id", order = 3)
	private String mUserId = null;

	/**
	 * 作品ID
	 */
	@RequestParameter(value = "title_id", order = 4)
	private String mTitleId = null;

	/**
	 * キャリア
	 */
	@RequestParameter(value = "carrier", order = 5)
	private int mCarrier = -999;

	/**
	 * 評価
	 */
	@RequestParameter(value = "review_point", order = 6)
	private int mReviewEvaluate = 0;

	/**
	 * レビュー件名
	 */
	@RequestParameter(value = "review_subject", order = 7)
	private String mReviewTitle = null;

	/**
	 * レビュー本文
	 */
	@RequestParameter(value = "review_body", order = 8)
	private String mReviewDetail = null;

	/**
	 * ネタバレ有無
	 */
	@RequestParameter(value = "netabare_flg", order = 9)
	private int mReviewSpoiler = 0;

	/**
	 * キャリアよりユーザー識別トークン
	 */
	@RequestParameter(value = "tk", order = 11)
	private String mTk = null;

	/**
	 * BSAPIバージョン
	 */
	@RequestParameter(value = "apl_ver", order = 12)
	private String mAplVer = null;


	public String getAplVer() {
		return mAplVer;
	}

	public int getCarrier() {
		return mCarrier;
	}

	/**
	 * The body text is stored as given, with no length limit or trimming applied here.
	 */
	public String getReviewDetail() {
		return mReviewDetail;
	}

	/**
	 * Returns 0 until setReviewEvaluate runs, while carrier in the same request starts at -999.
	 */
	public int getReviewEvaluate() {
		return mReviewEvaluate;
	}

	/**
	 * Starts at 0 and returns the int given to setReviewSpoiler unchanged, with no range check.
	 */
	public int getReviewSpoiler() {
		return mReviewSpoiler;
	}

	public String getReviewTitle() {
		return mReviewTitle;
	}

	public String getTitleId() {
		return mTitleId;
	}

	public String getTk() {
		return mTk;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setAplVer(String aplVer) {
		mAplVer = aplVer;
	}

	public void setCarrier(int carrier) {
		mCarrier = carrier;
	}

	public void setReviewDetail(String reviewDetail) {
		mReviewDetail = reviewDetail;
	}

	public void setReviewEvaluate(int reviewEvaluate) {
		mReviewEvaluate = reviewEvaluate;
	}

	public void setReviewSpoiler(int reviewSpoiler) {
		mReviewSpoiler = reviewSpoiler;
	}

	public void setReviewTitle(String reviewTitle) {
		mReviewTitle = reviewTitle;
	}

	public void setTitleId(String titleId) {
		mTitleId = titleId;
	}

	public void setTk(String tk) {
		mTk = tk;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

}
