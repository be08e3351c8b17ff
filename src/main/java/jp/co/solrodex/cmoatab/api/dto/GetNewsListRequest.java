/*
 * Carries the parameters for fetching the notice list, each field tagged by @RequestParameter with
 * a wire name and an order from 0 to 6: bs_api, control, action, carrier, user_id, tk and apl_ver.
 * Unlike GetNewsDetailRequest it has no device_id or notice_id field. The bs_api, control and
 * action accessors override BaseRequest methods, while the other accessors are declared only here.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * お知らせ情報取得一覧リクエストDTO<br>
 */
public class GetNewsListRequest extends BaseRequest {
    
    /** bs_api */
    @RequestParameter(order = 0, value = "bs_api")
    private String mBsApi = null;
    
    /** control */
    @RequestParameter(order = 1, value = "control")
    private String mControl = null;

    /** action */
    @RequestParameter(order = 2, value = "action")
    private String mAction = null;

    /** キャリア */
    @RequestParameter(order = 3, value = "carrier")
    private int mCarrier = -999;

    /** ユーザID */
    @RequestParameter(order = 4, value = "user_id")
    private String mUserId = null;

    /** 検証用文字列 */
    @RequestParameter(order = 5, value = "tk")
    private String mTk = null;
    
    /** 端末のアプリバージョン */
    @RequestParameter(order = 6, value = "apl_ver")
    private String mAplVer = null;

    /**
     * 引数なしコンストラクタです.<br>
     */
    public GetNewsListRequest() {
    }

    /**
     * actionを取得します.<br>
     * 
     * @return action
     */
    @Override
    public String getAction() {
        // Returns whatever setAction stored, or null if it was never called.
        return mAction;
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
     * bs_apiを取得します.<br>
     * 
     * @return bs_api
     */
    @Override
    public String getBsApi() {
        return mBsApi;
    }

    /**
     * キャリアを取得します.<br>
     * 
     * @return キャリア
     */
    public int getCarrier() {
        // The carrier starts at -999 rather than 0, so an unset carrier reads back as -999 and
        // differs from an explicit 0.
        return mCarrier;
    }

    /**
     * controlを取得します.<br>
     * 
     * @return control
     */
    @Override
    public String getControl() {
        return mControl;
    }

    /**
     * 検証用文字列を取得します<br>
     * 
     * @return 検証用文字列
     */
    public String getTk() {
        // The tk string is passed through unchanged, and this class neither builds nor checks it.
        return mTk;
    }

    /**
     * ユーザIDを取得します.<br>
     * 
     * @return ユーザID
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * actionを設定します.<br>
     * 
     * @param action
     *        action
     */
    @Override
    public void setAction(String action) {
        mAction = action;
    }

    /**
     * 端末のアプリバージョンを設定します.<br>
     * 
     * @param aplVer
     *        端末のアプリバージョン
     */
    public void setAplVer(String aplVer) {
        // apl_ver has the highest order, 6, among the tagged fields, so it comes last when
        // parameters are taken by order.
        mAplVer = aplVer;
    }

    /**
     * bs_apiを設定します.<br>
     * 
     * @param bsApi
     *        bs_api
     */
    @Override
    public void setBsApi(String bsApi) {
        mBsApi = bsApi;
    }

    /**
     * キャリアを設定します.<br>
     * 
     * @param carrier
     *        キャリア
     */
    public void setCarrier(int carrier) {
        // Any int is accepted, including -999 itself, so setting -999 cannot be told apart from
        // never setting the carrier.
        mCarrier = carrier;
    }

    /**
     * controlを設定します.<br>
     * 
     * @param control
     *        control
     */
    @Override
    public void setControl(String control) {
        mControl = control;
    }

    /**
     * 検証用文字列を設定します<br>
     * 
     * @param tk
     *        検証用文字列
     */
    public void setTk(String tk) {
        mTk = tk;
    }

    /**
     * ユーザIDを設定します.<br>
     * 
     * @param userId
     *        ユーザID
     */
    public void setUserId(String userId) {
        // Setters only assign and never validate, so null or empty user IDs are stored as given.
        mUserId = userId;
    }
}
