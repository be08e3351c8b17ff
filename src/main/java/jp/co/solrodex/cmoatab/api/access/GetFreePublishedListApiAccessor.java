/*
 * Retrieves a list of works that include free previews. The constructor sets user id, tk and app
 * version, and the setters describe a non-POST Content / GetFreePublishedList call under API
 * version v3. createResponse only delegates to the public parseJson, so the same parsing can be
 * applied to any JSONObject of this shape. parseJson keeps the raw reply, then fills a
 * GetFreePublishedListResponse and one ContentTitleInfo per "contents_list" element.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetFreePublishedListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetFreePublishedListResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 無料立読みを含む作品の一覧を取得する
 */
public class GetFreePublishedListApiAccessor extends AbstractApiAccessor {

	@Override
	public int getResponseCode() {
		return 31;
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
		// Unlike the other accessors in this package, which send "v2", this one sends "v3".
		mSendParam.setBsApi("v3");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Content");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetFreePublishedList");
	}

	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	public GetFreePublishedListApiAccessor(final Context context, final GetFreePublishedListRequest req) {
		super(context, req);
		req.setUserId(getUserId());
		req.setTk(getTk());
		req.setAplVer(getAplVer());
	}

	@Override
	protected GetFreePublishedListResponse createResponse(final JSONObject json) throws JSONException {
		// Parsing lives in parseJson so callers holding JSON can reuse it without running the
		// request.
		return parseJson(json);
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}

	public GetFreePublishedListResponse parseJson(JSONObject json) throws JSONException {
		GetFreePublishedListResponse res = new GetFreePublishedListResponse();
		// The raw json is stored before the success check, so a failed result that is returned
		// still carries the full reply.
		res.setJson(json);
		JSONObject result = json.getJSONObject("result");
		jsonToDtoCommon(result, res);

		if (!res.isSuccess()) {
			return res;
		}

		int count = result.getInt("count");
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < count; i++) {
			JSONObject obj = data.getJSONObject(i);
			jsonToDto(obj, res);

			// This endpoint's nested key is "contents_list"; if it is missing, JSONException
			// aborts parsing and no response is returned.
			JSONArray contentList = obj.getJSONArray("contents_list");
			ArrayList<ContentTitleInfo> contentTitleInfoList =
					new ArrayList<ContentTitleInfo>();
			for (int j = 0; j < contentList.length(); j++) {
				JSONObject info = contentList.getJSONObject(j);
				ContentTitleInfo titleInfo = new ContentTitleInfo();
				jsonToDto(info, titleInfo);
				contentTitleInfoList.add(titleInfo);
			}
			// Called once per data entry with a new list; for count 1 with 4 elements, the
			// response receives 4 ContentTitleInfo items.
			res.setContentsList(contentTitleInfoList);
		}
		return res;
	}
}
