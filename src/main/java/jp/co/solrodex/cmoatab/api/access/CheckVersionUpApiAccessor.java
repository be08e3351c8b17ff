/*
 * Fetches version-up information for the app. The constructor stamps carrier, tk and app version
 * onto the caller's request. The overridden setters fill the base class's mRequestInfo and
 * mSendParam with a non-POST https call to IApiDefine.URL_DOMAIN at the root path. createResponse
 * then turns the reply into a CheckVersionUpResponse, reading the common "result" block first and
 * stopping there when it reports failure.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpRequest;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バージョン情報を取得
 *
 */
public class CheckVersionUpApiAccessor extends AbstractApiAccessor {

	public CheckVersionUpApiAccessor(final Context context, final CheckVersionUpRequest req) {
		super(context, req);
		// The caller's request object is filled in place, so the req passed in carries these
		// values afterwards.
		req.setCarrier(getCarrier());
		req.setTk(getTk());
		req.setAplVer(getAplVer());
	}

	@Override
	public int getResponseCode() {
		return 19;
	}

	@Override
	protected void setUrlSchema() {
		mRequestInfo.setUrlSchema("https");
	}

	@Override
	protected void setUrlDomain() {
		mRequestInfo.setUrlDomain(IApiDefine.URL_DOMAIN);
	}

	@Override
	protected void setUrlPath() {
		// The path is the root, so the v2 / Device / CheckVersionUp send params are what set this
		// call apart from other accessors on the same domain.
		mRequestInfo.setUrlPath("/");
	}

	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Device");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("CheckVersionUp");
	}

	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	@Override
	protected CheckVersionUpResponse createResponse(final JSONObject json) throws JSONException {
		CheckVersionUpResponse res = new CheckVersionUpResponse();
		JSONObject result = json.getJSONObject("result");
		jsonToDtoCommon(result, res);

		if (!res.isSuccess()) {
			return res;
		}

		// count comes from "result", not from the data array's length: a count above the array
		// length makes getJSONObject throw JSONException, and a smaller one leaves the extra
		// entries unread.
		int count = result.getInt("count");
		JSONArray data = json.getJSONArray("data");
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
