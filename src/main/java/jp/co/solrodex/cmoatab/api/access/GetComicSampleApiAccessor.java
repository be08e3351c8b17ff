/*
 * Fetches comic sample data as a three-level tree. Each "data" entry fills the
 * GetComicSampleResponse. Its "list" array becomes SampleTitleInfo objects, and each title's
 * "contents" array becomes SampleContentInfo objects attached to that title. The constructor adds
 * carrier, tk and app version but no user id, and the setters describe a non-POST v2 call with
 * control "Bookshelfs" and action "GetComicSample".
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetComicSampleRequest;
import jp.co.solrodex.cmoatab.api.dto.GetComicSampleResponse;
import jp.co.solrodex.cmoatab.api.info.SampleContentInfo;
import jp.co.solrodex.cmoatab.api.info.SampleTitleInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetComicSampleApiAccessor extends AbstractApiAccessor {

	@Override
	public int getResponseCode() {
		return 17;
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
		mSendParam.setControl("Bookshelfs");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetComicSample");
	}

	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	/**
	 * Java requires super first; the request is then filled in place with carrier, tk and app
	 * version.
	 */
	public GetComicSampleApiAccessor(final Context context, final GetComicSampleRequest req) {
		super(context, req);
		req.setCarrier(getCarrier());
		req.setTk(getTk());
		req.setAplVer(getAplVer());
	}

	@Override
	protected GetComicSampleResponse createResponse(final JSONObject json) throws JSONException {
		GetComicSampleResponse res = new GetComicSampleResponse();
		JSONObject result = json.getJSONObject("result");
		jsonToDtoCommon(result, res);

		// A failed result returns before any "data", "list" or "contents" key is required.
		if (!res.isSuccess()) {
			return res;
		}

		int count = result.getInt("count");
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < count; i++) {
			JSONObject obj = data.getJSONObject(i);
			jsonToDto(obj, res);
			//サンプル一覧情報を取得する
			JSONArray list = obj.getJSONArray("list");
			ArrayList<SampleTitleInfo> sampleTitles = new ArrayList<SampleTitleInfo>();
			for (int j = 0; j < list.length(); j++) {
				JSONObject info = list.getJSONObject(j);
				SampleTitleInfo title = new SampleTitleInfo();
				jsonToDto(info, title);
				// Every title must carry a "contents" array; if one lacks it, JSONException ends
				// the whole parse.
				JSONArray contents = info.getJSONArray("contents");
				ArrayList<SampleContentInfo> sampleContents = new ArrayList<SampleContentInfo>();
				for (int k = 0; k < contents.length(); k++) {
					JSONObject content = contents.getJSONObject(k);
					SampleContentInfo sampleContent = new SampleContentInfo();
					jsonToDto(content, sampleContent);
					sampleContents.add(sampleContent);
				}
				// The contents list is attached before the title is added, so every title in the
				// list is complete.
				title.setContents(sampleContents);
				sampleTitles.add(title);
			}
			// Set once per data entry with a freshly built list; with count 2 the second call
			// receives the second entry's titles.
			res.setSampleTitleInfoList(sampleTitles);
		}

		return res;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}
}
