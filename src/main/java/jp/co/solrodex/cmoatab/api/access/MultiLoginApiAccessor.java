/*
 * Builds the Auth/MultiLogin request and parses its reply into a MultiLoginResponse. It is the
 * only accessor here that targets IApiDefine.URL_BASIC_DOMAIN instead of URL_DOMAIN. Its
 * constructor sends device id, key, app version and AppUtils.zeroUserNo as the UUID, but no user
 * id or carrier. Parsing follows the shared pattern: common result block, early return unless
 * successful, then the first count data entries mapped onto one response.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import app.util.AppUtils;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginRequest;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 複数端末ログインAPI
 */
public class MultiLoginApiAccessor extends AbstractApiAccessor {

	/**
	 * @param context アプリケーションコンテキスト
	 * @param param リクエストパラメータ
	 */
	public MultiLoginApiAccessor(Context context, MultiLoginRequest param) {
		super(context, param);

		// リクエストパラメータのセット
		param.setDeviceId(getDeviceId()); // 端末ID
		param.setTk(getTk()); // 認証キー
		param.setAplVer(getAplVer()); // アプリバージョン
		// Taken from the static AppUtils.zeroUserNo, not from any per-user getter.
		param.setUuid(AppUtils.zeroUserNo); // UUID
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Auth");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("MultiLogin");
	}

	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
	}

	@Override
	protected void setUrlDomain() {
		mRequestInfo.setUrlDomain(IApiDefine.URL_BASIC_DOMAIN);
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
	public int getResponseCode() {
		return 2;
	}

	@Override
	protected MultiLoginResponse createResponse(JSONObject result) throws JSONException {
		MultiLoginResponse response = new MultiLoginResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		jsonToDtoCommon(resVal, response);

		// 成功でなければ、リターン
		if (!response.isSuccess())
			return response;

		// ////////////////////// data /////////////////////
		int count = resVal.getInt("count");
		// A count larger than the data array makes getJSONObject throw JSONException, and any
		// extra entries are ignored.
		JSONArray children = result.getJSONArray("data");
		for (int i = 0; i < count; i++) {
			JSONObject json = children.getJSONObject(i);
			jsonToDto(json, response);
		}
		return response;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}

}
