/*
 * Performs SuID authentication as a GET to the Auth control's SuidLogin action under API version
 * v2, over https on the main domain. The constructor lets the base class take the context and
 * request, then sets only the token and app version, adding no user ID, carrier or device ID. The
 * reply's result object is mapped into a MultiLoginResponse through jsonToDtoCommon, so callers of
 * this login get the multi-login response type back.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginResponse;
import jp.co.solrodex.cmoatab.api.dto.SuidLoginRequest;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SuID認証APIのアクセサ
 * 
 */
public class SuidLoginApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param request
	 *            SuID認証APIリクエスト
	 */
	public SuidLoginApiAccessor(final Context context, final SuidLoginRequest request) {
		super(context, request);

		// 特殊なパラメータ設定
	  request.setTk(getTk());

	  // 共通パラメータ設定
		request.setAplVer(getAplVer());
		}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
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

		// https通信
		mRequestInfo.setUrlSchema("https");
	}

	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Auth");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("SuidLogin");
	}

	@Override
	protected void setMethod() {
		// GET通信
		mRequestInfo.setPost(false);
	}

	@Override
	public int getResponseCode() {
		return 2;
	}

	@Override
	protected MultiLoginResponse createResponse(final JSONObject json) throws JSONException {
	  MultiLoginResponse response = new MultiLoginResponse();

		// A missing or non-object result makes getJSONObject throw JSONException, which leaves
		// createResponse through its throws clause.
		JSONObject resultJson = json.getJSONObject("result");

		jsonToDtoCommon(resultJson, response);

		if (response.isSuccess()) {
		}

		return response;
	}

}
