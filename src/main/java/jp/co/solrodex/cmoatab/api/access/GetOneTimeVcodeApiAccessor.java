/*
 * Builds the Manage request with action GetOneTimeVcodeBinB and parses its reply into a
 * GetOneTimeVcodeResponse. The constructor always sets carrier and app version. It adds the user
 * id and the getTk key, or only the getDefaultTk key when isFollowUp is true. The hook overrides
 * fix API version v2, IApiDefine.URL_DOMAIN, path /, https and a non-POST method, and
 * getResponseCode returns 35 for this accessor.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeVcodeRequest;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeVcodeResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ワンタイム認証コード取得API
 */
public class GetOneTimeVcodeApiAccessor extends AbstractApiAccessor {

	/**
	 * @param context アプリケーションコンテキスト
	 * @param param リクエストパラメータ
	 * @param isFollowUp true:ユーザー番号を送らず既定の認証キーを使う
	 */
	public GetOneTimeVcodeApiAccessor(Context context, GetOneTimeVcodeRequest param, boolean isFollowUp) {
		// Called before the setters because they use inherited getters, and Java allows no
		// instance calls ahead of super.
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
		mSendParam.setAction("GetOneTimeVcodeBinB");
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
	protected GetOneTimeVcodeResponse createResponse(JSONObject result) throws JSONException {
		GetOneTimeVcodeResponse response = new GetOneTimeVcodeResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		jsonToDtoCommon(resVal, response);

		// 成功でなければ、リターン
		if (!response.isSuccess())
			return response;

		// ////////////////////// data /////////////////////
		int count = resVal.getInt("count");
		// data is read only after success. With a count of zero the loop body never runs, but the
		// array is still fetched, so a missing data key throws JSONException even then.
		JSONArray children = result.getJSONArray("data");
		for (int i = 0; i < count; i++) {
			JSONObject json = children.getJSONObject(i);
			jsonToDto(json, response);
		}
		return response;
	}

	@Override
	public int getResponseCode() {
		return 35;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}

}
