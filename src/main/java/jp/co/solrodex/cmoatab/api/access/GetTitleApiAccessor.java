/*
 * Builds the Title/GetTitle request and parses its reply into a GetTitleResponse. The constructor
 * stamps user id, key, carrier and app version onto the caller's request. The hooks fix API
 * version v2, IApiDefine.URL_DOMAIN, path /, https and a non-POST method. On a successful result
 * block, each of the first count entries in data is passed to jsonToDto with the same response as
 * target; on failure only the common fields are filled.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * タイトル情報取得API
 */
public class GetTitleApiAccessor extends AbstractApiAccessor {

	/**
	 * @param context アプリケーションコンテキスト
	 * @param param リクエストパラメータ
	 */
	public GetTitleApiAccessor(Context context, GetTitleRequest param) {
		// Runs first because the getters used below are inherited instance methods.
		super(context, param);

		// リクエストパラメータのセット
		param.setUserId(getUserId()); // ユーザー番号
		param.setTk(getTk()); // 認証キー
		param.setCarrier(getCarrier()); // 携帯キャリアID
		param.setAplVer(getAplVer()); // アプリバージョン
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Title");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetTitle");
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
	protected GetTitleResponse createResponse(JSONObject result) throws JSONException {
		GetTitleResponse response = new GetTitleResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		jsonToDtoCommon(resVal, response);

		// 成功でなければ、リターン
		if (!response.isSuccess())
			return response;

		// ////////////////////// data /////////////////////
		int count = resVal.getInt("count");
		// Example: a result count of 0 still requires a data array but reads none of it, while
		// count 3 with a two-element array throws JSONException at index 2.
		JSONArray children = result.getJSONArray("data");
		for (int i = 0; i < count; i++) {
			JSONObject json = children.getJSONObject(i);
			jsonToDto(json, response);
		}
		return response;
	}

	@Override
	public int getResponseCode() {
		return 9;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}

}
