/*
 * Holds one related title from a response: id, name and thumbnail, bound to the keys title_id,
 * title_nm and title_thumb.
 */
package jp.co.solrodex.cmoatab.api.info;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class RelatedTitleDataInfo extends BaseResponse{
    
    @ResponseParameter( value="title_id")        //タイトルID
    private String mTitleId = null;
    @ResponseParameter( value="title_nm")        //タイトル名
    private String mTitleNm = null;
    /**
     * The title_thumb key is stored in mThumb, so getThumb and setThumb are the accessors for it.
     */
    @ResponseParameter( value="title_thumb")     //サムネURL
    private String mThumb = null;
	
	//setter/getter
    public String getThumb() {
        return mThumb;
    }
    public String getTitleId() {
        return mTitleId;
    }
    public String getTitleNm() {
        return mTitleNm;
    }
    public void setThumb(String thumb) {
        this.mThumb = thumb;
    }
    public void setTitleId(String title_id) {
        this.mTitleId = title_id;
    }
    public void setTitleNm(String title_nm) {
        this.mTitleNm = title_nm;
    }
}
