/*
 * Builds the User/GetUserReview request (API v3, non-POST over https) and parses the reply into a
 * GetReviewResponse. Unlike the list-style accessors, a successful reply carries a single data
 * object whose status object goes to the inherited jsonToDtoGetReview. The title id is copied from
 * the request-side mGetParam rather than read from the reply.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetReviewRequest;
import jp.co.solrodex.cmoatab.api.dto.GetReviewResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReviewApiAccessor extends AbstractApiAccessor {

	/**
	 * Sends user id, key and app version; no carrier is set for this call.
	 */
	public GetReviewApiAccessor(Context context, GetReviewRequest param) {
		super(context, param);

		// リクエストパラメータのセット
		param.setUserId(getUserId()); // ユーザー番号
		param.setTk(getTk()); // 認証キー
		param.setAplVer(getAplVer()); // アプリバージョン
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("User");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetUserReview");
	}

	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v3");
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
	protected GetReviewResponse createResponse(JSONObject result) throws JSONException {
		GetReviewResponse response = new GetReviewResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		jsonToDtoCommon(resVal, response);

		// 成功でなければ、リターン
		if (!response.isSuccess())
			return response;

		// ////////////////////// data /////////////////////
		JSONObject dataVal = result.getJSONObject("data");
		JSONObject statusVal = dataVal.getJSONObject("status");
		// Set before jsonToDtoGetReview runs. A missing data or status key throws JSONException
		// after the success check.
		response.setTitleId(mGetParam.get("title_id"));
		jsonToDtoGetReview(statusVal, response);
		return response;
	}

	@Override
	public int getResponseCode() {
		return 26;
	}

}
