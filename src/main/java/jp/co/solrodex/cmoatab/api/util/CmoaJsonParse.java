/*
 * Parses a JSON response string once, in the constructor, into fields that the getters then read.
 * Every layout needs a top-level "result" object. Parse type 0 reads status, errorcode and errMsg
 * from it. Any other type reads code and message, and then either a count plus a top-level "data"
 * array (code 0) or an "errors" object. Any failure while parsing sets the format-error flag
 * instead of throwing. The protected index accessors read objects from the data array, bounded by
 * the reported count.
 */
package jp.co.solrodex.cmoatab.api.util;

import app.util.AppLogger;

import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON文字列解析クラス
 */
public class CmoaJsonParse implements IApiDefine {
    
    /**
     * json形式文字列解析種別:サーバコンテンツ違反チェック処理
     */
    public static final int PARSETYPE_CONTENT_SRV_ERR_CHK = 0;
    /** コード */
    private int mResultCode = -1;
    /** ステータス */
    private String mStatus = null;
    /** メッセージ */
    private String mMessage = null;
    /** 件数 */
    private int mCount = 0;
    /** エラーコード */
    private String mErrorCode = null;
    /** エラーメッセージ */
    private String mErrorMessage = null;
    /** JSONデータ */
    private JSONArray mJsonData = null;

    /** 受け取ったJSONが未定義の場合にtrueとする */
    private boolean mIsFormatError = false;
    
    /**
     * コンストラクタ
     * @param data 解析データ
     */
    public CmoaJsonParse(String data, int parseType) {
        
        // 解析処理
        parse(data, parseType);
    }
    
    /**
     * 解析処理
     * @param data 解析データ
     */
    private void parse(String data, int parseType) {
        
        // Any exception raised here is caught below, including one from a null or malformed string
        // or from a missing key. Fields assigned before the failing step keep their values: for
        // example, when "errorcode" is absent under type 0, mStatus is already set while
        // mErrorCode and mErrorMessage stay null.
        try {
            // 返却コード
            JSONObject jsResponse = null;
            // 中間コード
            JSONObject jsResult = null;

            jsResponse = new JSONObject(data);
            // getJSONObject throws when "result" is absent or is not an object, so both layouts
            // fail into the format-error path without it.
            jsResult = jsResponse.getJSONObject("result");
            
            // Only the value 0 takes this branch; every other parseType value reads the
            // code/message layout.
            if (parseType == PARSETYPE_CONTENT_SRV_ERR_CHK) {
            	mStatus = jsResult.getString("status");
            	mErrorCode = jsResult.getString("errorcode");
            	mErrorMessage = jsResult.getString("errMsg");
            } else {
	            // 中間コード取得
	            mResultCode = jsResult.getInt("code");
	            // 中間メッセージ取得
	            mMessage = jsResult.getString("message");
	            
	            // On code 0 the count comes from inside "result", but the data array is read from
	            // the top-level object, as a sibling of "result".
	            if (mResultCode == 0) {
		            // 件数取得
		            mCount = jsResult.getInt("count");
		            // データ取得
		            mJsonData = jsResponse.getJSONArray("data");
	            } else {
	                // Any nonzero code expects "result.errors" to hold both detail and errorcode.
	                // If it doesn't, the code and message already read are kept, but the
	                // format-error flag is still set.
	                JSONObject jsonErrors = jsResult.getJSONObject("errors");
	                mErrorMessage = jsonErrors.getString("detail");
	                mErrorCode = jsonErrors.getString("errorcode");
	            }
            }
        } catch (Exception e) {
        	AppLogger.logDebug(e.toString());
        	// Callers tell a malformed response apart from a well-formed error response only
        	// through this flag, because the getters return their defaults (-1, 0 or null) in both
        	// cases.
        	mIsFormatError = true;
        }
        
        return;
    }
    
    /**
     * コード取得
     * @return 結果コード
     */
    public int getCode() {
        return mResultCode;
    }
    
    /**
     * ステータス取得
     * @return ステータス
     */
    public String getStatus() {
        return mStatus;
    }
    
    /**
     * メッセージ取得
     * @return メッセージ
     */
    public String getMessage() {
        return mMessage;
    }
    
    /**
     * 件数取得
     * @return 件数
     */
    protected int getCount() {
        return mCount;
    }
    
    /**
     * エラーコード取得
     * @return エラーコード
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * エラーメッセージ取得
     * @return エラーメッセージ
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }
    
    /**
     * JSONAArray取得
     * @return JSONArray
     */
    protected JSONArray getData() {
        return mJsonData;
    }
    
    /**
     * 文字列取得
     * @param index 配列インデックス
     * @param tagName JSONタグ名
     * @return 文字列
     */
    protected String getStringValue(int index, String tagName) throws JSONException {
        
        // The bound is the count the server reported, not the array's real length. With count 3,
        // index 3 fails here and throws. If count is larger than the array, getJSONObject throws
        // its own JSONException instead.
        if (mCount > index && mJsonData != null) {
            return mJsonData.getJSONObject(index).getString(tagName);
        }
        AppLogger.logVerbose("レスポンスデータstring型タグ取得:例外処理");
        // 範囲外必要に応じて例外を抛出
        throw new JSONException("JSONデータがnull、又は配列オーバー");
    
    }
    
    /**
     * 整数値取得
     * @param index 配列インデックス
     * @param tagName JSONタグ名
     * @return 整数値
     */
    protected int getIntegerValue(int index, String tagName) throws JSONException {
        
        if (mCount > index && mJsonData != null) {
            return mJsonData.getJSONObject(index).getInt(tagName);         
        }
        AppLogger.logVerbose("レスポンスデータ Integer型タグ取得:例外処理");
        // 範囲外必要に応じて例外を抛出
        throw new JSONException("JSONデータがnull、又は配列オーバー");
    
    }   
    
    /**
     * JSON配列取得
     * @param index 配列インデックス
     * @param tagName JSONタグ名
     * @return JSON配列
     */
    protected JSONArray getJSONArray(int index, String tagName) throws JSONException {
        
        // The same count and null guard applies here. A missing tag surfaces as the JSONException
        // from getJSONArray, not from the message below.
        if (mCount > index && mJsonData != null) {
            return mJsonData.getJSONObject(index).getJSONArray(tagName);
        }
        AppLogger.logVerbose("レスポンスデータArray型タグ取得:例外処理");
        // 範囲外必要に応じて例外を抛出
        throw new JSONException("JSONデータがnull、又は指定したタグが無い");
    
    }

    /**
     * onFormatError取得
     * @return onFormatError
     */
	public boolean getIsFormatError() {
		// True exactly when parse caught an exception; it is never reset after construction.
		return mIsFormatError;
	}
    
}
