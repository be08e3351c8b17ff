/*
 * Builds the User/SetUserReview request, the only POST among these accessors, and parses its
 * reply. Its createResponse returns one of two types. It returns a PostReviewResponse carrying
 * just the common result fields, or, for a failed result with data.status, a GetReviewResponse
 * built the same way GetReviewApiAccessor builds one.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetReviewResponse;
import jp.co.solrodex.cmoatab.api.dto.PostReviewRequest;
import jp.co.solrodex.cmoatab.api.dto.PostReviewResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class PostReviewApiAccessor extends AbstractApiAccessor {

	public PostReviewApiAccessor(Context context, PostReviewRequest param) {
		super(context, param);

		// リクエストパラメータのセット
		param.setUserId(getUserId()); // ユーザー番号
		param.setTk(getTk()); // 認証キー
		param.setCarrier(getCarrier()); // 携帯キャリアID
		param.setAplVer(getAplVer()); // アプリバージョン
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("User");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("SetUserReview");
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
		mRequestInfo.setPost(true);
	}

	@Override
	protected BaseResponse createResponse(JSONObject result) throws JSONException {
		PostReviewResponse response = new PostReviewResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		jsonToDtoCommon(resVal, response);
		// A review already settled (301104/301105) comes back with its status object, as
		// GetUserReview gives it, and the caller reads that status from a GetReviewResponse.
		JSONObject dataVal = result.optJSONObject("data");
		if (!response.isSuccess() && dataVal != null && dataVal.has("status")) {
			GetReviewResponse settled = new GetReviewResponse();
			// The common block is parsed again into the new object so the returned
			// GetReviewResponse carries the same result fields as response.
			jsonToDtoCommon(resVal, settled);
			settled.setTitleId(mGetParam.get("title_id"));
			jsonToDtoGetReview(dataVal.getJSONObject("status"), settled);
			return settled;
		}
		return response;
	}

	@Override
	public int getResponseCode() {
		return 27;
	}

}
