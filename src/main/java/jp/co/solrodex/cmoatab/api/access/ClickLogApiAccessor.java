/*
 * Sends a click log request. The constructor copies only the user id onto the request, and the
 * setters point the base class at a fixed domain and path of its own rather than
 * IApiDefine.URL_DOMAIN. createResponse parses the reply into a plain BaseResponse, with no
 * endpoint-specific type: a "result" block is checked for success, then a "data" array is read.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.ClickLogRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickLogApiAccessor extends AbstractApiAccessor {

    @Override
    public int getResponseCode() {
        return 29;
    }

    @Override
    protected void setUrlSchema() {
        mRequestInfo.setUrlSchema("https");
    }

    @Override
    protected void setUrlDomain() {
        mRequestInfo.setUrlDomain("api.clicklog.example");
    }

    @Override
    protected void setUrlPath() {
        mRequestInfo.setUrlPath("/cmoa/json/action_log/kpi/click");
    }

    @Override
    protected void setBsApi() {
        mSendParam.setBsApi("v2");
    }

    @Override
    protected void setControl() {
        mSendParam.setControl("Notice");
    }

    @Override
    protected void setAction() {
        mSendParam.setAction("GetNextComic");
    }

    @Override
    protected void setMethod() {
        mRequestInfo.setPost(false);
    }

    public ClickLogApiAccessor(Context context, ClickLogRequest req) {
        super(context, req);
        // Unlike most accessors here, no tk, carrier or app version is added to this request.
        req.setUserId(getUserId());
    }

    @Override
    protected BaseResponse createResponse(JSONObject json) throws JSONException {
        BaseResponse res = new BaseResponse();
        JSONObject result = json.getJSONObject("result");
        jsonToDtoCommon(result, res);

        // On failure only the common result fields are filled and "data" is never read, so a
        // failed reply need not contain it.
        if (!res.isSuccess()) {
            return res;
        }

        int count = result.getInt("count");
        JSONArray data = json.getJSONArray("data");
        // Every data entry is passed to jsonToDto with the same res; with count 2, entries 0 and 1
        // both land on one object.
        for (int i = 0; i < count; i++) {
            JSONObject obj = data.getJSONObject(i);
            jsonToDto(obj, res);
        }

        return res;
    }

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}
}
