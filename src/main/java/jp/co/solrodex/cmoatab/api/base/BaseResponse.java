package jp.co.solrodex.cmoatab.api.base;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.api.interfaces.IRequestParameter;

/**
 * Base response with the common result fields.
 * 
 */
public class BaseResponse implements IApiDefine {

    /** code **/
    @ResponseParameter(value = "code")
    private String mCode       = "";
    /** message **/
    @ResponseParameter(value = "message")
    private String mMessage    = null;
    /** count **/
    @ResponseParameter(value = "count")
    private long   mCount      = 0L;

    /** success flag **/
    private boolean mSuccess   = false;
    /** sendParam **/
    protected IRequestParameter mSendParam = null;

    /** title **/
    private String mTitle      = null;
    
    /**
     * timeOutFlg
     */
    private boolean mTimeOutFlg = false;

    /**
     * Returns the code.
     *
     * @return code
     */
    public String getCode() {
        // Starts as "" rather than null. A response without "code" therefore stays unsuccessful
        // under jsonToDtoCommon's "000000" check.
        return mCode;
    }

    /**
     * Returns the count.
     *
     * @return count
     */
    public long getCount() {
        // The JSON value arrives boxed as Integer or Long and reaches setCount(long) through
        // widening.
        return mCount;
    }

    /**
     * Returns the message.
     *
     * @return message
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns the sendParam.
     *
     * @return sendParam
     */
    public IRequestParameter getSendParam() {
        return mSendParam;
    }

    /**
     * Returns the title.
     *
     * @return title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the success flag.
     *
     * @return true: success, false: failure
     */
    public boolean isSuccess() {
        // Never read from JSON. It is set from the code by jsonToDtoCommon, or by callers.
        return mSuccess;
    }
    
    /**
     * Returns the timeout flag.
     *
     * @return true: timed out, false: otherwise
     */
    public boolean isTimeOut() {
        // Has no response annotation, so it is set only by callers.
        return mTimeOutFlg;
    }

    /**
     * Sets the code.
     *
     * @param code
     */
    public void setCode(String code) {
        // The mapper finds this setter from the field name mCode. Renaming either side breaks the
        // mapping and causes error 1001.
        this.mCode = code;
    }

    /**
     * Sets the count.
     *
     * @param count
     */
    public void setCount(long count) {
        // The parameter must stay long to match the field type, because the setter is looked up
        // with the field's exact type.
        this.mCount = count;
    }

    /**
     * Sets the message.
     *
     * @param message
     */
    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * Sets the sendParam.
     *
     * @param sendParam
     */
    public void setSendParam(IRequestParameter sendParam) {
        this.mSendParam = sendParam;
    }

    /**
     * Sets the success flag.
     *
     * @param success
     */
    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }
    
    /**
     * Sets the timeout flag.
     *
     * @param timeOutFlg
     */
    public void setTimeOutFlg(boolean timeOutFlg) {
        this.mTimeOutFlg = timeOutFlg;
    }

    /**
     * Sets the title.
     *
     * @param title
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }
}
