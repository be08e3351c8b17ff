/*
 * Calls the Notice control's SyncNewComic action as a GET under API version v2, over https on the
 * main domain. The constructor lets the base class take the context and request, then adds user
 * ID, token, carrier and app version. No device ID is set, unlike the bookshelf sync accessors.
 * The result object of the reply is mapped into a SyncNewComicResponse through jsonToDtoCommon.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncNewComicRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncNewComicResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新話配信リストAPIのアクセサ
 * 
 */
public class SyncNewComicApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param request
	 *            最新話配信リストAPIリクエスト
	 */
	public SyncNewComicApiAccessor(final Context context, final SyncNewComicRequest request) {
		super(context, request);

		// 共通パラメータ設定
		request.setUserId(getUserId());
		request.setTk(getTk());
		request.setCarrier(getCarrier());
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
		mSendParam.setControl("Notice");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("SyncNewComic");
	}

	@Override
	protected void setMethod() {
		// GET通信
		mRequestInfo.setPost(false);
	}

	@Override
	public int getResponseCode() {
		return 12;
	}

	@Override
	protected SyncNewComicResponse createResponse(final JSONObject json) throws JSONException {
	  SyncNewComicResponse response = new SyncNewComicResponse();

		// Any JSONException from a missing result, or one thrown by jsonToDtoCommon, reaches the
		// caller through the throws clause.
		JSONObject resultJson = json.getJSONObject("result");

		jsonToDtoCommon(resultJson, response);

		return response;
	}

}
