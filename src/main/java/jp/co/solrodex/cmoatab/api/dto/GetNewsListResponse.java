/*
 * Holds the notice-list reply: a total_num count tagged by @ResponseParameter and a list of
 * NewsListInfo entries that carries no tag and is assigned in this class only by setList.
 */
package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.NewsListInfo;

/**
 * <p>
 * <strong>お知らせ情報取得一覧レスポンスDTO</strong>
 * 
 */

public class GetNewsListResponse extends BaseResponse {
    
    /** トータル数 */
    @ResponseParameter("total_num")
    private int mTotalNum = 0;
    
    /** お知らせ一覧 */
    private ArrayList<NewsListInfo> mList = null;

    /**
     * 引数なしコンストラクタです.<br>
     */
    public GetNewsListResponse() {
    }

    /**
     * お知らせ一覧を取得します.<br>
     * 
     * @return お知らせ一覧
     */
    public ArrayList<NewsListInfo> getList() {
        // Returns the stored list itself, or null before setList is called, so a caller that
        // changes it changes this response's list.
        return mList;
    }

    /**
     * トータル数を取得します.<br>
     * 
     * @return トータル数
     */
    public int getTotalNum() {
        return mTotalNum;
    }

    /**
     * お知らせ一覧を設定します.<br>
     * 
     * @param list
     *          お知らせ一覧
     */
    public void setList(ArrayList<NewsListInfo> list) {
        mList = list;
    }

    /**
     * トータル数を設定します.<br>
     * 
     * @param totalNum
     *          トータル数
     */
    public void setTotalNum(int totalNum) {
        // totalNum is stored apart from the list, so it need not equal getList().size().
        mTotalNum = totalNum;
    }
}
