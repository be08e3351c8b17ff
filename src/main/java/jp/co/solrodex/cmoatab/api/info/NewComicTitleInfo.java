/*
 * Groups a title's id, name and kana, bound to response keys, with a list of NewComicContentInfo
 * items and several unbound fields. The unbound fields (server registration date, content type,
 * new data flag, purchase display flag, open date) are filled only through their setters. Every
 * getter returns its field as stored.
 */
package jp.co.solrodex.cmoatab.api.info;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class NewComicTitleInfo extends BaseResponse{
    
    @ResponseParameter(value="title_id")        //タイトルID
    private String mTitleId = null;
    
    @ResponseParameter(value="title_nm")        //タイトル名
    private String mTitleNm = null;
    
    @ResponseParameter(value="title_kn")        //タイトルカナ
    private String mTitleKn = null;
    
    /**
     * Held by reference: setContent stores the given list itself, and getContent returns that same
     * object, null until set.
     */
    private ArrayList<NewComicContentInfo> mContent = null;//コンテンツ情報
    private String mServerRegDate = null;       //サーバー登録日時
    private int mContentType = 0;               //コンテンツ表記区分
    /**
     * These two int flags start at 0 and have no response key, so they change only through
     * setNewDataFlg and setPurchaseDispFlg.
     */
    private int mNewDataFlg = 0;                //新規取得データ
    private int mPurchaseDispFlg = 0;           //購入状態表示フラグ
    private String mOpenDate = null;            //オープン日
    
    //setter/getter
    public ArrayList<NewComicContentInfo> getContent() {
        return mContent;
    }
    public int getContentType() {
        return mContentType;
    }
    public int getNewDataFlg() {
        return mNewDataFlg;
    }
    public String getOpenDate() {
        return mOpenDate;
    }
    public int getPurchaseDispFlg() {
        return mPurchaseDispFlg;
    }
    public String getServerRegDate() {
        return mServerRegDate;
    }
    public String getTitleId() {
        return mTitleId;
    }
    public String getTitleKn() {
        return mTitleKn;
    }
    public String getTitleNm() {
        return mTitleNm;
    }
    
    /**
     * The parameter is named mContent like the field, so the this. prefix is needed; without it
     * the assignment would only write the parameter back to itself.
     */
    public void setContent(ArrayList <NewComicContentInfo> mContent) {
        this.mContent = mContent;
    }
    public void setContentType(int contentType) {
        mContentType = contentType;
    }
    public void setNewDataFlg(int newDataFlg) {
        mNewDataFlg = newDataFlg;
    }
    public void setOpenDate(String openDate) {
        mOpenDate = openDate;
    }
    public void setPurchaseDispFlg(int purchaseDispFlg) {
        mPurchaseDispFlg = purchaseDispFlg;
    }
    public void setServerRegDate(String serverRegDate) {
        this.mServerRegDate = serverRegDate;
    }
    public void setTitleId(String titleId) {
        this.mTitleId = titleId;
    }
    public void setTitleKn(String titleKn) {
        this.mTitleKn = titleKn;
    }
    public void setTitleNm(String titleNm) {
        this.mTitleNm = titleNm;
    }
}
