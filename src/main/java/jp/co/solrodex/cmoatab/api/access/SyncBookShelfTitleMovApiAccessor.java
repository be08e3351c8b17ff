/*
 * Moves titles within the bookshelf as a POST to the Bookshelfs control's SyncBookshelfTitleMov
 * action under API version v3, over https on the main domain. The constructor lets the base class
 * take the context and request, then writes carrier, user ID, token, device ID and app version
 * onto that request. createResponse reads the reply's result object and fills a
 * SyncBookShelfTitleResponse through jsonToDtoCommon; a missing result makes getJSONObject throw
 * JSONException.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本棚漫画移動APIのアクセサ
 * 
 */
public class SyncBookShelfTitleMovApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context	コンテキスト
	 * @param request	本棚漫画移動APIリクエスト
	 */
	public SyncBookShelfTitleMovApiAccessor(final Context context, final SyncBookShelfTitleRequest request) {
		// Both this and the delete accessor take SyncBookShelfTitleRequest.
		super(context, request);

		// 共通パラメータ設定
		request.setCarrier(getCarrier());
		request.setUserId(getUserId());
		request.setTk(getTk());
		request.setDeviceId(getDeviceId());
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
		// Uses v3 like the delete and arbitrary-order accessors, while the full bookshelf sync
		// stays on v2.
		mSendParam.setBsApi("v3");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Bookshelfs");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("SyncBookshelfTitleMov");
	}

	@Override
	protected void setMethod() {
		// POST通信
		mRequestInfo.setPost(true);
	}

	@Override
	public int getResponseCode() {
		return 15;
	}

	@Override
	protected SyncBookShelfTitleResponse createResponse(final JSONObject json) throws JSONException {
		SyncBookShelfTitleResponse response = new SyncBookShelfTitleResponse();

		JSONObject resultJson = json.getJSONObject("result");

		jsonToDtoCommon(resultJson, response);
		
		return response;
	}

}
