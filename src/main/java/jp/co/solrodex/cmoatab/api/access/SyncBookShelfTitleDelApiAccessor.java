/*
 * Removes titles from the bookshelf as a POST to the Bookshelfs control's SyncBookshelfTitleDel
 * action under API version v3. It differs from the move accessor only in the action name and the
 * fixed response code, 16 here against 15 there, and shares its response type. The constructor
 * fills carrier, user ID, token, device ID and app version after the base constructor has run.
 * createResponse maps the reply's result object through jsonToDtoCommon and throws JSONException
 * when that object is missing.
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
 * 本棚漫画削除APIのアクセサ
 * 
 */
public class SyncBookShelfTitleDelApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param request
	 *            本棚漫画削除APIリクエスト
	 */
	public SyncBookShelfTitleDelApiAccessor(final Context context, final SyncBookShelfTitleRequest request) {
		// This takes the same request type as the move accessor.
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
		mSendParam.setBsApi("v3");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Bookshelfs");
	}

	@Override
	protected void setAction() {
		// The action spells Bookshelf with a lowercase s, unlike SyncBookShelf in the full sync
		// accessor.
		mSendParam.setAction("SyncBookshelfTitleDel");
	}

	@Override
	protected void setMethod() {
		// POST通信
		mRequestInfo.setPost(true);
	}

	@Override
	public int getResponseCode() {
		return 16;
	}

	@Override
	protected SyncBookShelfTitleResponse createResponse(final JSONObject json) throws JSONException {
		SyncBookShelfTitleResponse response = new SyncBookShelfTitleResponse();

		JSONObject resultJson = json.getJSONObject("result");

		jsonToDtoCommon(resultJson, response);
		
		return response;
	}

}
