/*
 * Carries the parameters for fetching review information, with seven @RequestParameter fields
 * ordered 0 to 6: bs_api, control, action, user_id, title_id, tk and apl_ver. An eighth field, the
 * auto-request flag, has no tag and so is not one of the ordered parameters. Only user_id,
 * title_id, tk, apl_ver and the flag have accessors in this class.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * レビュー情報取得リクエストDTO<br>
 */
public class GetReviewRequest extends BaseRequest {
    /** bs_api */
    @RequestParameter(order = 0, value = "bs_api")
    private String mBsApi = null;

    /** control */
    @RequestParameter(order = 1, value = "control")
    private String mControl = null;

    /** action */
    @RequestParameter(order = 2, value = "action")
    private String mAction = null;

    /** ユーザID */
    @RequestParameter(order = 3, value = "user_id")
    private String mUserId = null;

    /** タイトルID */
    @RequestParameter(order = 4, value = "title_id")
    private String mTitleId = null;

    /** 検証用文字列 */
    @RequestParameter(order = 5, value = "tk")
    private String mTk = null;

    /** 端末のアプリバージョン */
    @RequestParameter(order = 6, value = "apl_ver")
    private String mAplVer = null;

    /** 自動リクエストかどうか */
    private boolean mIsAutoRequest = false;

    /**
     * 引数なしコンストラクタです.<br>
     */
    public GetReviewRequest() {
    }

    /**
     * 端末のアプリバージョンを取得します.<br>
     * 
     * @return 端末のアプリバージョン
     */
    public String getAplVer() {
        return mAplVer;
    }

    /**
     * タイトルIDを取得します.<br>
     * 
     * @return タイトルID
     */
    public String getTitleId() {
        // The title ID is kept as a string with no format check.
        return mTitleId;
    }

    /**
     * 検証用文字列を取得します<br>
     * 
     * @return 検証用文字列
     */
    public String getTk() {
        return mTk;
    }

    /**
     * ユーザIDを取得します<br>
     * 
     * @return ユーザID
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 自動リクエストかどうかを取得します.<br>
     * 
     * @return 自動リクエストかどうか
     */
    public boolean isAutoRequest() {
        // The flag defaults to false, so a request reads as not automatic until
        // setAutoRequest(true) is called.
        return mIsAutoRequest;
    }

    /**
     * 端末のアプリバージョンを設定します.<br>
     * 
     * @param aplVer
     *        端末のアプリバージョン
     */
    public void setAplVer(String aplVer) {
        mAplVer = aplVer;
    }

    /**
     * 自動リクエストかどうかを設定します.<br>
     * 
     * @param autoRequest
     *        自動リクエストかどうか
     */
    public void setAutoRequest(boolean autoRequest) {
        // Only stores the flag, and nothing in this class reads it besides isAutoRequest.
        mIsAutoRequest = autoRequest;
    }

    /**
     * タイトルIDを設定します.<br>
     * 
     * @param titleId
     *        タイトルID
     */
    public void setTitleId(String titleId) {
        mTitleId = titleId;
    }

    /**
     * 検証用文字列を設定します<br>
     * 
     * @param tk
     *        検証用文字列
     */
    public void setTk(String tk) {
        // tk is stored unchanged, and this class neither builds nor verifies it.
        mTk = tk;
    }

    /**
     * ユーザIDを設定します.<br>
     * 
     * @param userId
     *        ユーザID
     */
    public void setUserId(String userId) {
        // Setters assign without validation, so null or empty values are stored as given.
        mUserId = userId;
    }
}
