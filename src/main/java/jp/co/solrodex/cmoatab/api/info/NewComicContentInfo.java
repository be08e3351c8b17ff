/*
 * Holds one content item from a response, with content id, content type, open date and server
 * registration date bound to response keys. The title id has no key and is filled only through
 * setTitleId. A no-argument constructor and a four-argument constructor both leave the title id
 * null.
 */
package jp.co.solrodex.cmoatab.api.info;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class NewComicContentInfo extends BaseResponse{
    
    @ResponseParameter(value="content_id")       //コンテンツID
    private String mContentId = null;
    
    /**
     * Stays 0 when nothing sets it, since 0 is the declared default.
     */
    @ResponseParameter(value="content_type")     //コンテンツ表記区分
    private int mContentType = 0;
    
    @ResponseParameter(value="open_dt")          //公開日時
    private String mOpenDate = null;
    
    @ResponseParameter(value="srv_reg_dt")       //サーバー登録日時
    private String mServerRegDate = null;
    
    /**
     * Has no response key, and both constructors set it to null, so only setTitleId gives it a
     * value.
     */
    private String mTitleId = null;
    
    //setter/getter
    public String getContentId() {
        return mContentId;
    }
    public int getContentType() {
        return mContentType;
    }
    public String getOpenDate() {
        return mOpenDate;
    }
    public String getServerRegDate() {
        return mServerRegDate;
    }
    public String getTitleId() {
        return mTitleId;
    }
    
    public void setContentId(String contentId) {
        mContentId = contentId;
    }
    public void setContentType(int contentType) {
        mContentType = contentType;
    }
    public void setOpenDate(String openDate) {
        mOpenDate = openDate;
    }
    public void setServerRegDate(String serverRegDate) {
        mServerRegDate = serverRegDate;
    }
    public void setTitleId(String titleId) {
        mTitleId = titleId;
    }
    
    //デフォルトコンストラクタ
    public NewComicContentInfo (){
        // Assigns the same values the field initializers already gave, so the object ends up in
        // its default state either way.
        mContentId = null;
        mContentType = 0;
        mOpenDate = null;
        mServerRegDate = null;
        mTitleId= null;
    }
    
    /**
     * コンストラクタ
     * @param contentId コンテンツID
     * @param contentType コンテンツ種類
     * @param openDate オープン日
     * @param serverRegDate サーバー登録日時
     */
    public NewComicContentInfo (String contentId, int contentType, String openDate, String serverRegDate){
        // Takes the four response values directly and leaves the title id null, so a caller that
        // needs it must call setTitleId afterwards.
        mContentId = contentId;
        mContentType = contentType;
        mOpenDate = openDate;
        mServerRegDate = serverRegDate;
        mTitleId = null;
    }
}
