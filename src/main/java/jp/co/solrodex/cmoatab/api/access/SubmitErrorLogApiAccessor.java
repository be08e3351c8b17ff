/*
 * Sends an error log as a POST to the Manage control's SubmitErrorLog action under API version v2,
 * over https on the basic domain rather than the domain the other accessors here use. The
 * constructor first lets the base class take the context and request, then writes carrier, token
 * and app version onto that same request. When a reply arrives, createResponse copies its result
 * object into a SubmitErrorLogResponse through the shared jsonToDtoCommon mapping.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SubmitErrorLogRequest;
import jp.co.solrodex.cmoatab.api.dto.SubmitErrorLogResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * エラーログ送信APIのアクセサ
 * 
 */
public class SubmitErrorLogApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param request
	 *            エラーログ送信APIリクエスト
	 */
	public SubmitErrorLogApiAccessor(final Context context, final SubmitErrorLogRequest request) {
		super(context, request);

		// 共通パラメータ設定
		request.setCarrier(String.valueOf(getCarrier()));
		// The token comes from getDefaultTk rather than getTk, and no user ID is set; the carrier
		// goes through String.valueOf, so this request takes it as text.
		request.setTk(getDefaultTk());
		request.setAplVer(getAplVer());
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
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

		// https通信
		mRequestInfo.setUrlSchema("https");
	}

	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Manage");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("SubmitErrorLog");
	}

	@Override
	protected void setMethod() {
		// POST通信
		mRequestInfo.setPost(true);
	}

	@Override
	public int getResponseCode() {
		return 30;
	}

	protected void createPostParameter(final SubmitErrorLogRequest request) {
	}

	@Override
	protected SubmitErrorLogResponse createResponse(final JSONObject json) throws JSONException {
		SubmitErrorLogResponse response = new SubmitErrorLogResponse();

		// getJSONObject throws JSONException when result is absent or not an object, so a
		// malformed reply fails here instead of giving back an empty response.
		JSONObject resultJson = json.getJSONObject("result");

		jsonToDtoCommon(resultJson, response);

		return response;
	}

}
