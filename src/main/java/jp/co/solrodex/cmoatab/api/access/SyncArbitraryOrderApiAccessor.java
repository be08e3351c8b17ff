/*
 * Sends the bookshelf's arbitrary order as a POST to the Bookshelfs control's SyncArbitraryOrder
 * action, under API version v3 instead of the v2 used by the full bookshelf sync. After the base
 * constructor takes the context and request, user ID, token and app version are written onto the
 * request. The result object of the reply is copied into a SyncArbitraryOrderResponse by
 * jsonToDtoCommon.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncArbitraryOrderRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncArbitraryOrderResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本棚順番送信APIのアクセサ
 * 
 */
public class SyncArbitraryOrderApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param request
	 *            本棚順番送信APIリクエスト
	 */
	public SyncArbitraryOrderApiAccessor(final Context context, final SyncArbitraryOrderRequest request) {
		super(context, request);

		// 共通パラメータ設定
		request.setUserId(getUserId());
		// The token comes from getTk, the same source the other bookshelf accessors use; no
		// carrier or device ID is added to this request.
		request.setTk(getTk());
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
		mSendParam.setBsApi("v3");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Bookshelfs");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("SyncArbitraryOrder");
	}

	@Override
	protected void setMethod() {
		// POST通信
		mRequestInfo.setPost(true);
	}

	@Override
	public int getResponseCode() {
		return 32;
	}

	@Override
	protected SyncArbitraryOrderResponse createResponse(final JSONObject json) throws JSONException {
		SyncArbitraryOrderResponse response = new SyncArbitraryOrderResponse();

		// Throws JSONException if the reply has no result object.
		JSONObject resultJson = json.getJSONObject("result");

		jsonToDtoCommon(resultJson, response);
		
		return response;
	}

}
