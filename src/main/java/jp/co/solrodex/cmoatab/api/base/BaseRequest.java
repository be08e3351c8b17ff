package jp.co.solrodex.cmoatab.api.base;

import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.api.interfaces.IRequestParameter;

/**
 * Base request parameters.
 * 
 */
public class BaseRequest implements IRequestParameter, IApiDefine {

    /** parameter bsApi **/
    private String mBsApi   = null;
    /** parameter control **/
    private String mControl = null;
    /** parameter action **/
    private String mAction  = null;

    /**
     * Returns the action.
     *
     * @return action
     */
    public String getAction() {
        // These fields carry no request annotation. The parameter builders read only fields
        // declared by the concrete request class, so these fields are never turned into GET or
        // POST parameters through reflection.
        return mAction;
    }

    /**
     * Returns the bsApi.
     * 
     * @return bsApi
     */
    public String getBsApi() {
        return mBsApi;
    }

    /**
     * Returns the control.
     * 
     * @return control
     */
    public String getControl() {
        return mControl;
    }

    /**
     * Sets the action.
     *
     * @param action
     */
    public void setAction(String action) {
        this.mAction = action;
    }

    /**
     * Sets the bsApi.
     * 
     * @param bsApi
     */
    public void setBsApi(String bsApi) {
        this.mBsApi = bsApi;
    }

    /**
     * Sets the control.
     *
     * @param control
     */
    public void setControl(String control) {
        this.mControl = control;
    }
}
