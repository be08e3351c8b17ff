/*
 * Holds the review reply: a status string tagged by @ResponseParameter and an untagged title ID
 * that is assigned in this class only through setTitleId.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * レビュー情報取得レスポンスDTO<br>
 */
public class GetReviewResponse extends BaseResponse {
    /** レビュー初回フラグ */
    @ResponseParameter("100000000000000")
    private String mReviewStatus = null;
    /** タイトルId */
    private String mTitleId = null;

    /**
     * 引数なしコンストラクタです.<br>
     */
    public GetReviewResponse() {
    }

    /**
     * レビュー初回フラグを取得します.<br>
     * 
     * @return レビュー初回フラグ
     */
    public int getReviewStatus() {
        // The status is stored as a string and parsed on every call; for "1" this returns 1, while
        // null or non-numeric text makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(mReviewStatus);
    }

    /**
     * タイトルIdを取得します.<br>
     * 
     * @return タイトルId
     */
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * レビュー初回フラグを設定します.<br>
     * 
     * @param reviewStatus
     *        レビュー初回フラグ
     */
    public void setReviewStatus(String reviewStatus) {
        mReviewStatus = reviewStatus;
    }

    /**
     * タイトルIdを設定します.<br>
     * 
     * @param titleId
     *        タイトルId
     */
    public void setTitleId(String titleId) {
        mTitleId = titleId;
    }
}
