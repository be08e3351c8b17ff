/*
 * Synchronizes the whole bookshelf as a POST to the Bookshelfs control's SyncBookShelf action
 * under API version v2, over https on the main domain. The constructor hands the context and
 * request to the base class and then fills user ID, token, device ID, carrier and app version on
 * the same request object. Because this happens in the constructor, every field is set before a
 * caller can run executeApi. createResponse takes the reply's result object and maps it into a
 * SyncBookShelfResponse with jsonToDtoCommon.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本棚同期APIのアクセサ
 * 
 */
public class SyncBookShelfApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param request
	 *            本棚同期APIリクエスト
	 */
	public SyncBookShelfApiAccessor(final Context context, final SyncBookShelfRequest request) {
		// Like the title move and delete accessors, this sets the user ID, token, device ID and
		// carrier together.
		super(context, request);

		// 共通パラメータ設定
		request.setUserId(getUserId());
		request.setTk(getTk());
		request.setDeviceId(getDeviceId());
		// The carrier is passed as getCarrier returns it, unlike the error-log accessor, which
		// wraps it in String.valueOf.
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
		mSendParam.setControl("Bookshelfs");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("SyncBookShelf");
	}

	@Override
	protected void setMethod() {
		// POST通信
		mRequestInfo.setPost(true);
	}

	@Override
	public int getResponseCode() {
		return 14;
	}

	@Override
	protected SyncBookShelfResponse createResponse(final JSONObject json) throws JSONException {
	  SyncBookShelfResponse response = new SyncBookShelfResponse();

		JSONObject resultJson = json.getJSONObject("result");

		jsonToDtoCommon(resultJson, response);
		
		return response;
	}

}
