/*
 * Builds the User/GetUserInfo request and parses its reply into a GetUserInfoResponse. Beyond user
 * id, key, carrier and app version, the constructor also sends the device id and the content
 * display flag. The hooks set API version v2, IApiDefine.URL_DOMAIN, path /, https and a non-POST
 * method. A non-success result returns at once with only the common fields; otherwise the first
 * count entries of data are mapped onto the same response with jsonToDto.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetUserInfoRequest;
import jp.co.solrodex.cmoatab.api.dto.GetUserInfoResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザー情報取得API
 */
public class GetUserInfoApiAccessor extends AbstractApiAccessor {

	/**
	 * @param context アプリケーションコンテキスト
	 * @param param リクエストパラメータ
	 */
	public GetUserInfoApiAccessor(Context context, GetUserInfoRequest param) {
		// Comes before the setters since getDeviceId and the other getters are inherited instance
		// methods.
		super(context, param);

		// リクエストパラメータのセット
		param.setUserId(getUserId()); // ユーザー番号
		param.setDeviceId(getDeviceId()); // 端末ID
		param.setTk(getTk()); // 認証キー
		param.setCarrier(getCarrier()); // 携帯キャリアID
		param.setAplVer(getAplVer()); // アプリバージョン
		param.setContentDispFlg(getContentDispFlg()); // コンテンツ制限フラグ
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("User");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetUserInfo");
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
	public int getResponseCode() {
		return 4;
	}

	@Override
	protected GetUserInfoResponse createResponse(JSONObject result) throws JSONException {
		GetUserInfoResponse response = new GetUserInfoResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		jsonToDtoCommon(resVal, response);

		// 成功でなければ、リターン
		if (!response.isSuccess())
			return response;

		// ////////////////////// data /////////////////////
		int count = resVal.getInt("count");
		// Fetched before the loop, so even a count of 0 needs a data array, and a count above its
		// length throws JSONException.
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
