/*
 * Builds the Manage/GetOneTimeURL request and parses its reply. The constructor fills the
 * request's identity fields: either the user's id and key, or, for a follow-up, only the default
 * key. The overridden hooks give the action, API version v2, domain, path, https and a non-POST
 * method. createResponse parses the common result block first and returns early unless it reports
 * success. It then maps the data entries onto one GetOneTimeURLResponse.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeURLRequest;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeURLResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ワンタイムURL取得API
 */
public class GetOneTimeURLApiAccessor extends AbstractApiAccessor {

	/**
	 * @param context アプリケーションコンテキスト
	 * @param param リクエストパラメータ
	 * @param isFollowUp true:ユーザー番号を送らず既定の認証キーを使う
	 */
	public GetOneTimeURLApiAccessor(Context context, GetOneTimeURLRequest param, boolean isFollowUp) {
		// Must come first, because the getters below are inherited instance methods, which Java
		// forbids before the superclass constructor.
		super(context, param);

		// リクエストパラメータのセット
		if (!isFollowUp) {
			param.setUserId(getUserId()); // ユーザー番号
			param.setTk(getTk()); // 認証キー
		} else {
			param.setTk(getDefaultTk()); // 既定の認証キー
		}
		param.setCarrier(getCarrier()); // 携帯キャリアID
		param.setAplVer(getAplVer()); // アプリバージョン
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Manage");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetOneTimeURL");
	}

	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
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
	protected void setUrlSchema() {
		mRequestInfo.setUrlSchema("https");
	}

	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	@Override
	protected GetOneTimeURLResponse createResponse(JSONObject result) throws JSONException {
		GetOneTimeURLResponse response = new GetOneTimeURLResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		jsonToDtoCommon(resVal, response);

		// 成功でなければ、リターン
		if (!response.isSuccess())
			return response;

		// ////////////////////// data /////////////////////
		int count = resVal.getInt("count");
		// The loop trusts count from the result block. With count 2 and one data entry,
		// getJSONObject(1) throws JSONException out of this method, and entries past count are
		// skipped.
		JSONArray children = result.getJSONArray("data");
		for (int i = 0; i < count; i++) {
			JSONObject json = children.getJSONObject(i);
			jsonToDto(json, response);
		}
		return response;
	}

	@Override
	public int getResponseCode() {
		return 25;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}

}
