/*
 * Holds one related-titles group from a response: a name and a title count bound to the keys
 * related_nm and title_cnt, plus a list of RelatedTitleDataInfo entries.
 */
package jp.co.solrodex.cmoatab.api.info;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class MagazineRelatedInfo extends BaseResponse{

    public ArrayList<RelatedTitleDataInfo> getContents() {
        return mContents;
    }

    public String getRelatedNm() {
        return mRelatedNm;
    }

    public int getTitleCount() {
        return mTitleCount;
    }

    public void setContents(ArrayList<RelatedTitleDataInfo> contents) {
        this.mContents = contents;
    }

    public void setRelatedNm(String relatedNm) {
        this.mRelatedNm = relatedNm;
    }

    public void setTitleCount(int titleCount) {
        this.mTitleCount = titleCount;
    }

    @ResponseParameter( value="related_nm")
    private String mRelatedNm = null;
    @ResponseParameter( value="title_cnt")      //作品数
    private int mTitleCount = 0;

    /**
     * Has no response key, so it is null until setContents is called; getContents returns this
     * same list object.
     */
    private ArrayList<RelatedTitleDataInfo> mContents = null;

}
