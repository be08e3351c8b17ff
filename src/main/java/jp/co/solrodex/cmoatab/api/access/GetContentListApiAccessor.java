/*
 * Retrieves a list of works. The constructor fills user id, tk, carrier and app version into the
 * caller's request, and the setters describe a non-POST v2 Content / GetContentList call.
 * createResponse fills a GetContentListResponse from each "data" entry, turning its "contents"
 * array into ContentsListInfo items. It is the only accessor here whose response code is mutable
 * state: mResponseCode is read by getResponseCode and can be replaced through setResponseCode.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetContentListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentListResponse;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品一覧の情報を取得する
 */
public class GetContentListApiAccessor extends AbstractApiAccessor {

	/**
	 * Starts at 7 and stays there unless setResponseCode changes it; nothing in this class resets
	 * it.
	 */
	private int mResponseCode = 7;

	public GetContentListApiAccessor(Context context,GetContentListRequest req) {
		super(context, req);
		req.setUserId(getUserId());
		req.setTk(getTk());
		req.setCarrier(getCarrier());
		req.setAplVer(getAplVer());
	}

	@Override
	public int getResponseCode() {
		// Reports whatever value is current, so a setResponseCode call made earlier is reflected
		// here.
		return mResponseCode;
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
		mSendParam.setAction("GetContentList");
	}

	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	@Override
	protected GetContentListResponse createResponse(JSONObject json) throws JSONException {
		GetContentListResponse res = new GetContentListResponse();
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
			// Each data entry must contain a "contents" array; an empty one produces an empty
			// list.
			JSONArray contents = obj.getJSONArray("contents");
			ArrayList<ContentsListInfo> contentsInfoList = new ArrayList<ContentsListInfo>();
			for (int j = 0; j < contents.length(); j++) {
				JSONObject info = contents.getJSONObject(j);
				ContentsListInfo contentsListInfo = new ContentsListInfo();
				jsonToDto(info, contentsListInfo);

				contentsInfoList.add(contentsListInfo);
			}
			// A new list is passed per data entry, so with count 2 setContents receives the second
			// entry's list last.
			res.setContents(contentsInfoList);
		}
		return res;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}

	/**
	 * 取得するレスポンスコードを決める
	 *
	 * @param responseCode
	 */
	public void setResponseCode(int responseCode) {
		// Accepts any int without a check, including one equal to another accessor's fixed code
		// such as 10 or 24.
		mResponseCode = responseCode;
	}
}
