/*
 * Retrieves content information for downloaded or still-valid items. The constructor branches on
 * AppUtils.hasLoggedInUser: with a logged-in user it sends that user's id, tk and device id, and
 * otherwise it sends fixed or default values. Carrier and app version are added in either case.
 * The setters describe a non-POST v2 Manage / GetDlContent call, and createResponse fills a
 * GetDlContentResponse from the "data" entries after a successful result.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import app.util.AppUtils;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ダウンロード済または期限内コンテンツ情報のリストを取得
 */
public class GetDlContentApiAccessor extends AbstractApiAccessor {

	@Override
	public int getResponseCode() {
		return 24;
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
		mRequestInfo.setUrlPath("/");
	}

	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Manage");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetDlContent");
	}

	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	public GetDlContentApiAccessor(Context context, GetDlContentRequest req) {
		super(context, req);

		// The check runs once, at construction, so a login change afterwards does not alter a
		// request already built.
		if(AppUtils.hasLoggedInUser(context)){
			req.setUserId(getUserId());
			req.setTk(getTk());
			req.setDeviceId(getDeviceId());
		}
		else{
			// Without a logged-in user, the user id is the fixed string "00000000", and tk and
			// device id come from the default getters.
			req.setUserId("00000000");
			req.setTk(getDefaultTk());
			req.setDeviceId(getDefaultDeviceId());
		}

		req.setCarrier(getCarrier());
		req.setAplVer(getAplVer());
	}

	@Override
	protected GetDlContentResponse createResponse(JSONObject json) throws JSONException {
		GetDlContentResponse res = new GetDlContentResponse();
		JSONObject result = json.getJSONObject("result");
		jsonToDtoCommon(result, res);

		if (!res.isSuccess()) {
			return res;
		}

		// count bounds the loop; each of the first count "data" objects is passed into the same
		// response.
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
