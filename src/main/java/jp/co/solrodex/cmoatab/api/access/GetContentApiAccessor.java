/*
 * Retrieves information about one work. The constructor chooses between the logged-in user's id
 * and tk and a default tk, depending on defaultFlg, then adds carrier and app version. The setters
 * describe a non-POST v2 Content / GetContent call at the root of IApiDefine.URL_DOMAIN.
 * createResponse reads the "result" block, returns early on failure, and otherwise passes each
 * "data" entry into one GetContentResponse.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品情報を取得する{@link GetContentApiAccessor}
 */
public class GetContentApiAccessor extends AbstractApiAccessor {

	@Override
	public int getResponseCode() {
		return 10;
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
		mSendParam.setControl("Content");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetContent");
	}

	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	/**
	 * With defaultFlg false, user id and tk come from the current values; with true, no user id is
	 * set at all and tk comes from getDefaultTk.
	 */
	public GetContentApiAccessor(Context context, GetContentRequest req, boolean defaultFlg) {
		super(context, req);
		if (!defaultFlg) {
			req.setUserId(getUserId());
			req.setTk(getTk());
		}
		else {
			req.setTk(getDefaultTk());
		}
		// Carrier and app version are added in both branches.
		req.setCarrier(getCarrier());
		req.setAplVer(getAplVer());
	}

	@Override
	protected GetContentResponse createResponse(JSONObject json) throws JSONException {
		GetContentResponse res = new GetContentResponse();
		JSONObject result = json.getJSONObject("result");
		jsonToDtoCommon(result, res);

		if (!res.isSuccess()) {
			return res;
		}

		// Exactly count entries are read; a count larger than the "data" array throws
		// JSONException from getJSONObject.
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
