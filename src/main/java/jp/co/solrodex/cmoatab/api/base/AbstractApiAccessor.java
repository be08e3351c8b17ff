/*
 * Turns a request-parameter object into GET and POST maps, and a JSON reply into a response DTO,
 * by reflection over annotated fields and their getters and setters. The constructor creates a
 * RequestInfo and has each subclass fill in URL parts, API identifiers and the request method
 * through abstract setters. executeApi then reads the @RequestParameter and @RequestPostParameter
 * fields of mSendParam into mGetParam and mPostParam, sends mRequestInfo through RequestCallable
 * and parses the reply. The subclass's createResponse builds the DTO from that reply and can use
 * the jsonToDto helpers to fill @ResponseParameter fields. Further helpers supply carrier, device,
 * user and token values.
 */
package jp.co.solrodex.cmoatab.api.base;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Base64;

import app.cleanup.AesCipher;
import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.util.AppLogger;
import app.util.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.solrodex.cmoatab.api.RequestCallable;
import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.annotation.RequestPostParameter;
import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.dto.GetReviewResponse;
import jp.co.solrodex.cmoatab.api.info.RequestInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.api.interfaces.IRequestParameter;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIアクセサクラス
 *
 */
public abstract class AbstractApiAccessor implements IApiDefine {
    
    /**
     * Carrier type (phone)
     */
    public static final int CARRIER_ANDROID = 11;

    /**
     * Carrier type (tablet)
     */
    public static final int CARRIER_ANDROID_TAB = 12;

    /** context */
    protected Context mContext;
    /** request parameters */
    protected IRequestParameter mSendParam;
    /** request info */
    protected RequestInfo mRequestInfo;
    /** GET parameters */
    protected LinkedHashMap<String, String> mGetParam;
    /** POST parameters */
    protected LinkedHashMap<String, String> mPostParam;
    
    /**
     * Sets the bsApi.
     */
    protected abstract void setBsApi();
    
    /**
     * Sets the control.
     */
    protected abstract void setControl();
    
    /**
     * Sets the action.
     */
    protected abstract void setAction();
    
    /**
     * Sets the URL schema.
     */
    protected abstract void setUrlSchema();
    
    /**
     * Sets the URL domain.
     */
    protected abstract void setUrlDomain();

    /**
     * Sets the URL path.
     */
    protected abstract void setUrlPath();

    /**
     * Sets the request method.
     */
    protected abstract void setMethod();

    /**
     * ResponseParameter -> DTO
     *
     * @param resObject WebAPI response JSON object
     * @param res DTO
     */
    protected void jsonToDto(JSONObject resObject, BaseResponse res) {
        
        // Only fields declared on the runtime class are read, so fields declared on its
        // superclass, such as BaseResponse's code, message and count, must be mapped with
        // jsonToDtoCommon.
        jsonToDto(resObject, res, res.getClass());
    }

    /**
     * ResponseParameter -> DTO (review response)
     *
     * @param resObject WebAPI response JSON object
     * @param res DTO
     */
    protected void jsonToDtoGetReview(JSONObject resObject, BaseResponse res) {
        
        // Same as jsonToDto, except that the setReviewStatus field is filled from response keys
        // that contain the title id.
        jsonToDtoGetReview(resObject, res, res.getClass());
    }

    /**
     * ResponseParameter -> DTO
     *
     * @param resObject WebAPI response JSON object
     * @param res DTO
     * @param cls class whose fields are mapped
     */
    protected void jsonToDto(JSONObject resObject, BaseResponse res, Class<?> cls) {
        
        // declared fields
        Field[] fields = cls.getDeclaredFields();
        // getDeclaredFields returns only cls's own fields; any failure not absorbed by the retries
        // below is logged and rethrown as ExceptionBase with code 1001.
        try {
            for (Field field : fields) {
                // Fields without @ResponseParameter, such as mSuccess, are left untouched.
                ResponseParameter ann = (ResponseParameter) field.getAnnotation(ResponseParameter.class);
                // The setter name is "set" plus the field name without its first character, so
                // field mCode maps to public setCode(String); if no such public setter exists,
                // getMethod throws and the whole mapping aborts with error 1001.
                if (ann != null) {
                    // setter for the field
                    Method method = cls.getMethod("set" + field.getName().substring(1), field.getType());
                    // JSON key
                    String key = ann.value();
                    try {
                        // A key that is absent or JSON null is skipped, so the DTO keeps its
                        // default value, for example mCode stays "".
                        if (!resObject.isNull(key)) {
                            // The raw JSON value is passed as is; if its type does not fit the
                            // setter, invoke throws and the catch blocks retry with a converted
                            // value. Example: JSON 123 into setCode(String) fails here, then
                            // getString supplies "123".
                            method.invoke(res, resObject.get(key));
                        }
                    } catch (JSONException e) {
                        // For the book_format_id key a JSONException is swallowed and the field
                        // keeps its value; for other keys the value is retried as a String, then
                        // as a boolean.
                        if (key != "book_format_id") {
                            try {
                                // retry as String
                                method.invoke(res, resObject.getString(key));
                            } catch (Exception e2) {
                                // retry as boolean
                                method.invoke(res, resObject.getBoolean(key));
                            }
                        }
                    } catch (Exception e3) {
                        // Any other failure, such as a type mismatch from invoke, gets the same
                        // String-then-boolean retry; if the boolean retry also throws, the
                        // exception escapes to the outer catch.
                        try {
                            // retry as String
                            method.invoke(res, resObject.getString(key));
                        } catch (Exception e2) {
                            // retry as boolean
                            method.invoke(res, resObject.getBoolean(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // error 1001
            AppLogger.logVerbose("JSONパース処理:例外処理");
            AppLogger.logDebug(e.toString());
            AppLogger.logVerbose("ExceptionName = " + e.getClass().getName() + ", Exception Message = !"
                    + e.getMessage() + ", UniqueNumber = " + "002");
            // Callers receive only this ExceptionBase; the original exception appears only in the
            // log lines above.
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        }
    }
    

    /**
     * ResponseParameter -> DTO (review response)
     *
     * @param resObject WebAPI response JSON object
     * @param res DTO
     * @param cls class whose fields are mapped
     */
    protected void jsonToDtoGetReview(JSONObject resObject, BaseResponse res, Class<?> cls) {
        
        // declared fields
        Field[] fields = cls.getDeclaredFields();
        // Same mapping and error handling as jsonToDto, apart from the special case for
        // setReviewStatus.
        try {
            for (Field field : fields) {
                ResponseParameter ann = (ResponseParameter) field.getAnnotation(ResponseParameter.class);
                if (ann != null) {
                    // setter for the field
                    String methodname = "set" + field.getName().substring(1);
                    // The setter name is kept in methodname so the review-status case below can be
                    // recognized by it.
                    Method method = cls.getMethod(methodname, field.getType());
                    // JSON key
                    String key = ann.value();
                    try {
                        // res must be a GetReviewResponse whose title id is already set; the
                        // review status has no fixed key and is taken from whichever response keys
                        // contain that title id.
                        if (methodname.equals("setReviewStatus")) {
                            Iterator<String> it = resObject.keys();
                            String titleId = ((GetReviewResponse) res).getTitleId();
                            while (it.hasNext()) {
                                // keys containing the title id
                                String entryKey = it.next();
                                // This is a substring match, so with title id "123" the key
                                // "a1234" also matches; each match calls the setter again, and the
                                // last key iterated wins.
                                if (entryKey.contains(titleId)) {
                                    method.invoke(res, resObject.get(entryKey));
                                }
                            }
                        } else {
                            // All other fields follow jsonToDto's rule of skipping absent or null
                            // keys.
                            if (!resObject.isNull(key)) {
                                method.invoke(res, resObject.get(key));
                            }
                        }
                    } catch (JSONException e) {
                        // The retries use the annotation key, not a matched entry key, even when
                        // the failure came from the review-status branch.
                        if (key != "book_format_id") {
                            try {
                                // retry as String
                                method.invoke(res, resObject.getString(key));
                            } catch (Exception e2) {
                                // retry as boolean
                                method.invoke(res, resObject.getBoolean(key));
                            }
                        }
                    } catch (Exception e3) {
                        try {
                            // retry as String
                            method.invoke(res, resObject.getString(key));
                        } catch (Exception e2) {
                            // retry as boolean
                            method.invoke(res, resObject.getBoolean(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // error 1001
            AppLogger.logVerbose("JSONパース処理:例外処理");
            AppLogger.logDebug(e.toString());
            AppLogger.logVerbose("ExceptionName = " + e.getClass().getName() + ", Exception Message = !"
                    + e.getMessage() + ", UniqueNumber = " + "002");
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        }
    }

    /**
     * Maps the common response fields and sets the success flag.
     *
     * @param resObject WebAPI response JSON object
     * @param res DTO
     */
    protected void jsonToDtoCommon(JSONObject resObject, BaseResponse res) {
        
        // Passing the superclass maps the fields it declares: code, message and count when the DTO
        // extends BaseResponse directly. Call this before relying on isSuccess.
        jsonToDto(resObject, res, res.getClass().getSuperclass());
        // Success means the code equals "000000" exactly; any other code, including the default ""
        // left when the key is missing, gives false.
        res.setSuccess("000000".equals(res.getCode()));
    }

    /**
     * Constructor
     *
     * @param context context
     * @param sendParam request parameters
     */
    public AbstractApiAccessor(Context context, IRequestParameter sendParam) {
        
        // The context feeds the device and user helpers, and sendParam is read through its getters
        // when the parameter maps are built.
        this.mContext = context;
        this.mSendParam = sendParam;
        
        this.mRequestInfo = new RequestInfo();
        // Both maps are created and handed to mRequestInfo before any abstract setter runs, so
        // those setters can already use them.
        this.mGetParam = new LinkedHashMap<String, String>();
        this.mPostParam = new LinkedHashMap<String, String>();
        this.mRequestInfo.setUrlParam(mGetParam);
        this.mRequestInfo.setPostParam(mPostParam);
        
        // Subclass overrides run here, inside the superclass constructor and before the subclass's
        // own field initializers, so they can rely only on the fields set above. The order is URL
        // parts, then bsApi, action and control, then method.
        setUrlSchema();
        setUrlDomain();
        setUrlPath();
        
        setBsApi();
        setAction();
        setControl();
        
        setMethod();
    }

    /**
     * Checks whether a parameter value is set.
     *
     * @param param parameter value
     * @return true: set, false: initial value
     */
    private boolean apiParamCheck(Object param) {
        
        // check by type
        boolean checkResult = false;

        // A String counts as set unless it is "", "null" or "00000000"; for example "0" is sent.
        if (param instanceof String) {
            String pString = (String) param;
            if (!(pString.equals(""))
                    && !(pString.equals("null"))
                    && !(pString.equals("00000000"))) {
                checkResult = true;
            }
        } else if (param instanceof Integer) {
            // Integer and Long values are unset only when they equal -999; 0 and other negative
            // values are sent.
            if ((Integer) param != -999) {
                checkResult = true;
            }
        } else if (param instanceof Long) {
            if ((Long) param != -999L) {
                checkResult = true;
            }
        }

        // Any other type, and null (instanceof is false for null), yields false, so values such as
        // Booleans are never added to the maps.
        return checkResult;
    }

    /**
     * Builds the GET parameters.
     */
    protected void createGetParameter() {
        
        // Any reflection failure, including a field without a public no-argument getter, is logged
        // and rethrown as ExceptionBase with code 1001.
        try {
            // request parameter class
            Class<IRequestParameter> cls = (Class<IRequestParameter>) mSendParam.getClass();
            // declared fields
            Field[] fields = cls.getDeclaredFields();
            // keep only annotated fields
            for (int i = (fields.length - 1); i >= 0; i--) {
                RequestParameter ann = (RequestParameter) fields[i].getAnnotation(RequestParameter.class);
                // The loop walks from the end, so removing index i leaves the lower indices still
                // to be visited unchanged; the array is rebuilt on each removal.
                if (ann == null) {
                    List<Field> fieldsList = new ArrayList<Field>(Arrays.asList(fields));
                    fieldsList.remove(i);
                    fields = fieldsList.toArray(new Field[fieldsList.size()]);
                }
            }
            // sort by order
            Arrays.sort(fields, new Comparator() {
                // Sorts ascending by order. Arrays.sort on objects is stable, so fields with equal
                // order keep their relative order from getDeclaredFields.
                public int compare(Object first, Object second) {
                    return compareByOrder((Field) first, (Field) second);
                }
                public int compareByOrder(Field first, Field second) {
                    // Example: orders 3 and 1 give 1, orders 1 and 3 give the default -1, and
                    // orders 2 and 2 give 0.
                    int result = -1;
                    RequestParameter ann1 = (RequestParameter) first.getAnnotation(RequestParameter.class);
                    RequestParameter ann2 = (RequestParameter) second.getAnnotation(RequestParameter.class);
                    if (ann1.order() > ann2.order()) {
                        result = 1;
                    } else if (ann1.order() == ann2.order()) {
                        result = 0;
                    }
                    return result;
                }
            });

            // read each field through its getter
            for (int i = 0, len = fields.length; i < len; i++) {
                // The getter name follows the setter rule: field mCount is read through a public
                // getCount().
                Field field = fields[i];
                // getter name
                String getterName = "get" + field.getName().substring(1);
                RequestParameter ann = (RequestParameter) field.getAnnotation(RequestParameter.class);
                // getter method
                Method method = cls.getMethod(getterName);
                // parameter key
                String key = ann.value();
                // parameter value
                Object param = method.invoke(mSendParam);
                // skip unset values
                if (apiParamCheck(param)) {
                    // Values are stored via String.valueOf, so Integer 5 becomes "5". Being a
                    // LinkedHashMap, mGetParam keeps the sorted order; a repeated key overwrites
                    // the value but stays in its first position. Entries from earlier calls are
                    // not cleared here.
                    mGetParam.put(key, String.valueOf(param));
                }
            }
        } catch (Exception e) {
            // error 1001
            AppLogger.logDebug(e.toString());
            AppLogger.logVerbose("GETパラメータ作成処理:例外処理");
            AppLogger.logVerbose("ExceptionName = " + e.getClass().getName() + ", Exception Message = !"
                    + e.getMessage() + ", UniqueNumber = " + "001");
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        }
    }

    /**
     * Builds the POST parameters.
     */
    protected void createPostParameter() {
        
        // Only runs when mRequestInfo is flagged as POST, presumably by the subclass's setMethod;
        // otherwise mPostParam stays as it is.
        if (!mRequestInfo.isPost()) {
            return;
        }

        try {
            // request parameter class
            Class<IRequestParameter> cls = (Class<IRequestParameter>) mSendParam.getClass();
            // declared fields
            Field[] fields = cls.getDeclaredFields();

            // keep only annotated fields
            for (int i = (fields.length - 1); i >= 0; i--) {
                RequestPostParameter ann = (RequestPostParameter) fields[i]
                        .getAnnotation(RequestPostParameter.class);
                // Same backward filtering as for GET parameters, keeping only
                // @RequestPostParameter fields.
                if (ann == null) {
                    List<Field> fieldsList = new ArrayList<Field>(Arrays.asList(fields));
                    fieldsList.remove(i);
                    fields = fieldsList.toArray(new Field[0]);
                }
            }
            
            // With no POST fields there is nothing to sort or read.
            if (fields.length == 0) {
                return;
            }
            
            // sort by order
            Arrays.sort(fields, (first, second) -> {
                        
                RequestPostParameter ann1 =
                        (RequestPostParameter) first.getAnnotation(RequestPostParameter.class);
                RequestPostParameter ann2 =
                        (RequestPostParameter) second.getAnnotation(RequestPostParameter.class);
                
                // Fields lacking the annotation sort before annotated ones; two annotated fields
                // compare by order.
                if (ann1 == null && ann2 != null) {
                    return -1;
                } else if (ann1 != null && ann2 == null) {
                    return 1;
                } else if (ann1 == null && ann2 == null){
                    return 0;
                } else {
                    // Integer.compare gives ascending order without the overflow a subtraction of
                    // orders could hit.
                    return Integer.compare(ann1.order(), ann2.order());
                }
            }
            );
            
            // read each field through its getter
            for (int i = 0, len = fields.length; i < len; i++) {
                Field field = fields[i];
                // getter name
                String getterName = "get" + field.getName().substring(1);
                RequestPostParameter ann = (RequestPostParameter) field.getAnnotation(RequestPostParameter.class);
                // getter method
                Method method = cls.getMethod(getterName);
                
                if (ann != null) {
                    // parameter key
                    String key = ann.value();
                    // parameter value
                    Object param = method.invoke(mSendParam);
                    // skip unset values
                    if (apiParamCheck(param)) {
                        // As with GET, the value is stored as a string in sorted order, and unset
                        // values, as judged by apiParamCheck, are left out.
                        mPostParam.put(key, String.valueOf(param));
                    }
                }
            }
        } catch (Exception e) {
            // error 1001
            AppLogger.logDebug(e.toString());
            AppLogger.logVerbose("POSTパラメータ作成処理:例外処理");
            AppLogger.logVerbose("ExceptionName = " + e.getClass().getName() + ", Exception Message = !"
                    + e.getMessage() + ", UniqueNumber = " + "001");
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        }
    }

    /**
     * Executes the API.
     *
     * @return BaseResponse
     * @throws JSONException
     */
    public BaseResponse executeApi() throws JSONException {
        
        // Parameters are rebuilt from mSendParam on each call; entries from an earlier call stay
        // in the maps unless they are overwritten.
        createGetParameter();

        // POST parameters
        createPostParameter();
        
        BaseResponse result = null;
        String sRequestString = null;
        // Only control and action are logged in full; a present tk is shown as ***.
        AppLogger.logVerbose("[API request] control = " + mGetParam.get("control")
                + ", action = " + mGetParam.get("action")
                + ", tk = " + (mGetParam.get("tk") != null ? "***" : null));
        // Sends the request described by mRequestInfo and takes the body as text; a null result is
        // handled next.
        sRequestString = new RequestCallable(mRequestInfo).callGetString();

        // fall back to an error response when nothing was received
        String sResponse = sRequestString;
        if (null == sResponse) {
            // A null reply is replaced by a fixed error body whose result code is text rather than
            // "000000", so jsonToDtoCommon would mark the response unsuccessful. org.json accepts
            // the unquoted keys and values.
            sResponse = "{result:{code:エラー,message:インターネット接続が必要です。,count:0},data:{}}";
        } else {
            sResponse = new String(sRequestString);
            AppLogger.logVerbose("受信レスポンス");
        }

        // A body that is not a JSON object makes this throw JSONException, which propagates to the
        // caller.
        JSONObject resObject = new JSONObject(sResponse);
        AppLogger.logDebug(resObject.toString());
        try {
            // This is for logging only; a reply without a result key is ignored here.
            AppLogger.logVerbose(
                    "[API response] result = " + resObject.get("result").toString());
        } catch (Exception e) {}
        // build the DTO
        result = createResponse(resObject);
        return result;
    }

    /**
     * Creates the response DTO.
     *
     * @param res WebAPI response JSON object
     * @return BaseResponse
     */
    protected abstract BaseResponse createResponse(JSONObject res) throws JSONException;
    
    /**
     * APIResponseCode
     *
     * @return HttpStatusCode
     */
    public abstract int getResponseCode();

    /**
     * Get Request Url
     *
     * @return url
     */
    public String getRequestUrl() {
        
        // The URL is built from the current request object's GET values, not only those left by an
        // earlier executeApi.
        createGetParameter();
        
        Uri.Builder build = new Uri.Builder();
        build.scheme(mRequestInfo.getUrlSchema());
        // encodedAuthority takes the domain as given, while appendQueryParameter below
        // percent-encodes each key and value.
        build.encodedAuthority(mRequestInfo.getUrlDomain());  // server
        build.path(mRequestInfo.getUrlPath());
        // GET parameters
        Map<String, String> map = mRequestInfo.getUrlParam();
        for (Map.Entry<String, String> ent : map.entrySet()) {
            build.appendQueryParameter(ent.getKey(), ent.getValue());
        }
        
        
        // The GET map is cleared afterwards, so a later build starts empty and values that have
        // since become unset do not linger.
        mGetParam.clear();

        return build.toString();
    }
    
    /**
     * Get send Param
     *
     * @return IRequestParameter
     */
    public IRequestParameter getSendParam() {
        return this.mSendParam;
    }
    
    /**
     * Get Carrier
     *
     * @return int
     */
    protected int getCarrier() {
        int result = CARRIER_ANDROID_TAB;
        
        // Devices that AppUtils reports as legacy use carrier 11; all others use 12.
        if (AppUtils.isLegacyDevice(mContext)) {
            result = CARRIER_ANDROID;
        } 
        else {
            result = CARRIER_ANDROID_TAB;
        }
        return result;
    }

    /**
     * Get AplVer
     *
     * @return String
     */
    protected String getAplVer() {
        
        return AppUtils.getAppVersionName(mContext);
    }

    /**
     * Returns the device id, storing it in the preferences when newly obtained.
     *
     * @return String
     */
    protected String getDeviceId() {
        
        AppPreferences preference = AppPreferences.getInstance(mContext);
        String androidId = preference.getDeviceId();
        // Lookup order: the value cached in preferences, then AppUtils.getDeviceId (cached on
        // success), then the Wi-Fi MAC address.
        if (AppUtils.isNotBlank(androidId)) {
            return androidId;
        }
        androidId = AppUtils.getDeviceId(mContext);
        if (AppUtils.isNotBlank(androidId)) {
            preference.setDeviceId(mContext, androidId);
            return androidId;
        }
        // fall back to the Wi-Fi MAC address
        String wifiMac =
                ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        // The MAC address is stored even when it is null or blank, and a blank stored value is
        // skipped by the first check on the next call.
        preference.setDeviceId(mContext, wifiMac);
        return wifiMac;
    }

    /**
     * Returns the device id without using or updating the preferences.
     *
     * @return String
     */
    protected String getDefaultDeviceId() {
        
        // Same lookup as getDeviceId without the preference cache, so nothing is read from or
        // written to preferences.
        String androidId = AppUtils.getDeviceId(mContext);
        if (AppUtils.isNotBlank(androidId)) {
            return androidId;
        }
        // fall back to the Wi-Fi MAC address
        String wifiMac =
                ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        return wifiMac;
    }

    /**
     * Returns the user id.
     *
     * @return String
     */
    protected String getUserId() {
        
        AppPreferences preference = AppPreferences.getInstance(mContext);
        return preference.getOpenIdOrSuid();
    }
    
    /**
     * Returns the SUID.
     *
     * @return String
     */
    protected String getSuid() {
        
        AppPreferences preference = AppPreferences.getInstance(mContext);
        return preference.getSuid();
    }
    
    /**
     * Returns the user number.
     *
     * @return String
     */
    protected String getUserNo() {
        
        AppPreferences preference = AppPreferences.getInstance(mContext);
        return preference.getUserNo();
    }

    /**
     * Returns the TK built from the timestamp, user id and carrier.
     *
     * @return String
     */
    protected String getTk() {
        
        String tk = "sp";
        String timeStamp = AppUtils.getTimestampGmt();
        String userId = getUserId();
        String carrier = String.valueOf(getCarrier());
        StringBuffer beforeTK = new StringBuffer();
        // The plain text is GMT timestamp + "sp" + the last eight characters of the user id +
        // carrier. Example: user id "abcdefghij12345678" and carrier 12 give timestamp +
        // "sp1234567812". A user id shorter than eight characters throws
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        beforeTK.append(timeStamp).append(tk).append(userId.substring(userId.length() - 8)).append(carrier);

        // The assembled text goes to AesCipher.encryptWithDefaultKey with Base64.DEFAULT as its
        // flag, and that call's result is returned unchanged.
        String afterTK = AesCipher.encryptWithDefaultKey(beforeTK.toString(), Base64.DEFAULT);

        return afterTK;
    }
    
    
    /**
     * Returns the TK built with the default user id.
     *
     * @return String
     */
    protected String getDefaultTk() {
        
        String tk = "sp";
        String timeStamp = AppUtils.getTimestampGmt();
        String userId = "00000000";
        String carrier = String.valueOf(getCarrier());
        StringBuffer beforeTK = new StringBuffer();
        // Same layout as getTk, but the fixed eight-character id "00000000" takes the place of the
        // user's own id, so no stored user is needed.
        beforeTK.append(timeStamp).append(tk).append(userId.substring(0)).append(carrier);

        String afterTK = AesCipher.encryptWithDefaultKey(beforeTK.toString(), Base64.DEFAULT);

        return afterTK;
    }

    /**
     * Returns the content display flag.
     *
     * @return int
     */
    protected int getContentDispFlg() {
        int flg = 0;
        // Returns 1 only when a user is logged in and the database reports content display
        // enabled; an ExceptionBase from the database is logged, and 0 is returned.
        if (AppUtils.hasLoggedInUser(mContext)) {
            try {
                if (DatabaseManager.getInstance().isContentDispEnabled(mContext)) {
                    flg = 1;
                }    
            } catch (ExceptionBase exbase) {
                AppLogger.logError(exbase.getErrorCode());
            }
        }
        return flg;
    }
}
