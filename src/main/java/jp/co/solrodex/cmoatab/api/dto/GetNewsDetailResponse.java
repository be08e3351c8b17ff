/*
 * Holds one notice's details as four strings, each tagged by @ResponseParameter with its key:
 * notice_id, notice_title, notice_date and notice_detail. Every field starts null, so a getter
 * returns null until its setter has run.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * お知らせ詳細情報取得レスポンスDTO<br>
 * 
 */
public class GetNewsDetailResponse extends BaseResponse {
    /** お知ら詳細情報ID */
    @ResponseParameter("notice_id")
    private String mNoticeId = null;

    /** お知ら詳細情報タイトル */
    @ResponseParameter("notice_title")
    private String mNoticeTitle = null;

    /** お知ら詳細情報配信日時 */
    @ResponseParameter("notice_date")
    private String mNoticeDate = null;

    /** お知ら詳細情報本文 */
    @ResponseParameter("notice_detail")
    private String mNoticeDetail = null;

    /**
     * 引数なしコンストラクタです.<br>
     */
    public GetNewsDetailResponse() {
    }

    /**
     * お知ら詳細情報配信日時を取得します.<br>
     * 
     * @return お知ら詳細情報配信日時
     */
    public String getNoticeDate() {
        // The date is kept as the raw string and is never parsed, so any formatting or date
        // arithmetic is up to the caller.
        return mNoticeDate;
    }

    /**
     * お知ら詳細情報本文を取得します.<br>
     * 
     * @return お知ら詳細情報本文
     */
    public String getNoticeDetail() {
        // The body text is returned exactly as stored, with no trimming or escaping done here.
        return mNoticeDetail;
    }

    /**
     * お知ら詳細情報IDを取得します.<br>
     * 
     * @return お知ら詳細情報ID
     */
    public String getNoticeId() {
        return mNoticeId;
    }

    /**
     * お知ら詳細情報タイトルを取得します.<br>
     * 
     * @return お知ら詳細情報タイトル
     */
    public String getNoticeTitle() {
        return mNoticeTitle;
    }

    /**
     * お知ら詳細情報配信日時を設定します.<br>
     * 
     * @param noticeDate
     *        お知ら詳細情報配信日時
     */
    public void setNoticeDate(String noticeDate) {
        // Setters only assign, so passing null puts a field back to its initial state.
        mNoticeDate = noticeDate;
    }

    /**
     * お知ら詳細情報本文を設定します.<br>
     * 
     * @param noticeDetail
     *        お知ら詳細情報本文
     */
    public void setNoticeDetail(String noticeDetail) {
        mNoticeDetail = noticeDetail;
    }

    /**
     * お知ら詳細情報IDを設定します.<br>
     * 
     * @param noticeId
     *        お知ら詳細情報ID
     */
    public void setNoticeId(String noticeId) {
        // Nothing here compares this value with the notice_id of a GetNewsDetailRequest, so the
        // request and the response hold independent values.
        mNoticeId = noticeId;
    }

    /**
     * お知ら詳細情報タイトルを設定します.<br>
     * 
     * @param noticeTitle
     *        お知ら詳細情報タイトル
     */
    public void setNoticeTitle(String noticeTitle) {
        mNoticeTitle = noticeTitle;
    }
}
