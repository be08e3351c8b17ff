/*
 * Builds the Manage/SetInquiry request and turns the reply into a SetInquiryResponse. The
 * constructor sends key, carrier and app version but no user id, and createResponse maps only the
 * common result block, leaving any data untouched. The hooks set API version v2,
 * IApiDefine.URL_DOMAIN, path /, https and a non-POST method.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SetInquiryRequest;
import jp.co.solrodex.cmoatab.api.dto.SetInquiryResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お問い合わせAPI
 */
public class SetInquiryApiAccessor extends AbstractApiAccessor {

	/**
	 * @param context アプリケーションコンテキスト
	 * @param param リクエストパラメータ
	 */
	public SetInquiryApiAccessor(Context context, SetInquiryRequest param) {
		// Must run before the setters, which use getters inherited from AbstractApiAccessor.
		super(context, param);

		// リクエストパラメータのセット
		param.setTk(getTk()); // 認証キー
		param.setCarrier(getCarrier()); // 携帯キャリアID
		param.setAplVer(getAplVer()); // アプリバージョン

	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Manage");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("SetInquiry");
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
	protected SetInquiryResponse createResponse(JSONObject result) throws JSONException {
		SetInquiryResponse response = new SetInquiryResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		// Success and failure take the same path, and the caller reads the outcome from the common
		// fields.
		jsonToDtoCommon(resVal, response);
		return response;
	}

	@Override
	public int getResponseCode() {
		return 21;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}

}
