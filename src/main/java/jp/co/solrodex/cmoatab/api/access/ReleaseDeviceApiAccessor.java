/*
 * Builds the Device/ReleaseDevice request from user id, device id, key and app version, and turns
 * the reply into a ReleaseDeviceResponse. Only the common result block is parsed, so any data in
 * the reply is ignored whether or not the call succeeded. The remaining hooks set API version v2,
 * IApiDefine.URL_DOMAIN, path /, https and a non-POST method.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.ReleaseDeviceRequest;
import jp.co.solrodex.cmoatab.api.dto.ReleaseDeviceResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端末解除API
 */
public class ReleaseDeviceApiAccessor extends AbstractApiAccessor {

	/**
	 * @param context アプリケーションコンテキスト
	 * @param param リクエストパラメータ
	 */
	public ReleaseDeviceApiAccessor(Context context, ReleaseDeviceRequest param) {
		// Precedes the setters because they call inherited instance getters.
		super(context, param);

		// リクエストパラメータのセット
		param.setUserId(getUserId()); 				// ユーザー番号
		param.setDeviceId(getDeviceId()); 			// 端末ID
		param.setTk(getTk()); 						// 認証キー
		param.setAplVer(getAplVer()); 				// アプリバージョン
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Device");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("ReleaseDevice");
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
	protected ReleaseDeviceResponse createResponse(JSONObject result) throws JSONException {
		ReleaseDeviceResponse response = new ReleaseDeviceResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		// A missing result object makes getJSONObject throw JSONException before this mapping
		// runs.
		jsonToDtoCommon(resVal, response);
		return response;
	}

	@Override
	public int getResponseCode() {
		return 3;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}

}
