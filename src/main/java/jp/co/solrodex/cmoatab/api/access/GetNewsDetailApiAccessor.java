/*
 * Fetches one news item. The constructor copies carrier, user id, token and app version onto the
 * request. The hooks make it a GET over https to IApiDefine.URL_DOMAIN with bs_api "v2" and
 * control "Manage". The action is "GetNewsDetail" when a user is logged in and
 * "GetNewsDetailNonMember" otherwise. createResponse maps each data object straight onto a
 * GetNewsDetailResponse, with no nested list.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import app.util.AppUtils;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewsDetailRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewsDetailResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【V2】ニュース詳細取得アクセサ
 *
 */
public class GetNewsDetailApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param param
	 *            送信データ
	 */
	public GetNewsDetailApiAccessor(Context context, GetNewsDetailRequest param) {
		super(context, param);

		param.setCarrier(getCarrier());
		param.setUserId(getUserId());
		param.setTk(getTk());
		param.setAplVer(getAplVer());
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#executeApi()
	 */
	@Override
	public BaseResponse executeApi() throws JSONException {

		// スーパークラスのメソッドを呼び出す
		BaseResponse response = super.executeApi();

		return response;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#getResponseCode()
	 */
	@Override
	public int getResponseCode() {
		return 23;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setBsApi()
	 */
	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setControl()
	 */
	@Override
	protected void setControl() {
		mSendParam.setControl("Manage");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setAction()
	 */
	@Override
	protected void setAction() {
		// The login state is read each time this hook runs, not when the accessor is constructed.
		if (AppUtils.hasLoggedInUser(mContext)) {
			mSendParam.setAction("GetNewsDetail");
		} else {
			mSendParam.setAction("GetNewsDetailNonMember");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setMethod()
	 */
	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setUrlDomain()
	 */
	@Override
	protected void setUrlDomain() {
		mRequestInfo.setUrlDomain(IApiDefine.URL_DOMAIN);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setUrlPath()
	 */
	@Override
	protected void setUrlPath() {
		mRequestInfo.setUrlPath("/");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setUrlSchema()
	 */
	@Override
	protected void setUrlSchema() {
		mRequestInfo.setUrlSchema("https");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#createResponse(org.json.JSONObject)
	 */
	@Override
	protected GetNewsDetailResponse createResponse(JSONObject body)
			throws JSONException {
		// ニュース詳細情報
		GetNewsDetailResponse value = new GetNewsDetailResponse();

		JSONObject result = body.getJSONObject("result");
		// Status fields come from "result"; isSuccess below depends on them, so this call must
		// come first.
		jsonToDtoCommon(result, value);

		if (!value.isSuccess()) {
			return value;
		}

		// The loop uses "count"; a value above the length of "data" throws JSONException, and 0
		// leaves only the status fields set.
		int cnt = result.getInt("count");

		// dataはresultではなくレスポンス本体直下にある
		JSONArray dataArr = body.getJSONArray("data");
		for (int i = 0; i < cnt; i++) {
			// dataJSONを変換（ニュース詳細情報へ）
			JSONObject dataObj = dataArr.getJSONObject(i);

			// Every data object is mapped onto the same response, so with a count above 1 later
			// entries are applied after earlier ones.
			jsonToDto(dataObj, value);
		}
		return value;
	}
}
