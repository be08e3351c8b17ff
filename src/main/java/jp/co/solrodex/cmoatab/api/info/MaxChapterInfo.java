/*
 * Holds three string values from a response, bound to the keys title_id, max_chapter and open_dt,
 * with plain getters and setters.
 */
package jp.co.solrodex.cmoatab.api.info;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class MaxChapterInfo extends BaseResponse {

    /** タイトルID **/
    @ResponseParameter(value = "title_id")
    private String mTitleId = null;

    /** 最終公開話数 **/
    @ResponseParameter(value = "max_chapter")
    private String mMaxChapter = null;

    /** 最終公開話公開日 **/
    @ResponseParameter(value = "open_dt")
    private String mOpenDt = null;

    //setter/getter
    public String getMaxChapter() {
        // The chapter count is kept as a String, so any numeric comparison or arithmetic needs the
        // caller to parse it first.
        return mMaxChapter;
    }
    public String getOpenDt() {
        return mOpenDt;
    }
    public String getTitleId() {
        return mTitleId;
    }
    public void setMaxChapter(String maxChapter) {
        mMaxChapter = maxChapter;
    }
    public void setOpenDt(String openDt) {
        mOpenDt = openDt;
    }
    public void setTitleId(String titleId) {
        mTitleId = titleId;
    }
}
