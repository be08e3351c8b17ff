/*
 * Fetches the list of new comic sets. The constructor copies user id, token and app version onto
 * the request. The hooks make it a GET over https to IApiDefine.URL_DOMAIN at "/", with bs_api
 * "v2", control "Notice" and action "GetNewComicSet". createResponse maps the reply into a
 * GetNewComicSetResponse holding NewComicSetInfo items.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicSetRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicSetResponse;
import jp.co.solrodex.cmoatab.api.info.NewComicSetInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【V2】新刊コミックセット一覧取得アクセサ
 * 
 */
public class GetNewComicSetApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param param
	 */
	public GetNewComicSetApiAccessor(Context context,
			GetNewComicSetRequest param) {
		super(context, param);

		param.setUserId(getUserId());
		param.setTk(getTk());
		param.setAplVer(getAplVer());

	}

	/**
	 * @see jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor#executeApi()
	 */
	@Override
	public BaseResponse executeApi() throws JSONException {

		// スーパークラスのメソッドを呼び出す
		BaseResponse response = super.executeApi();

		// Returns the superclass result unchanged.
		return response;
	}

	/**
	 * 解析処理.
	 * 
	 * @param body
	 * @return
	 * @throws JSONException
	 */
	@Override
	protected GetNewComicSetResponse createResponse(JSONObject body)
			throws JSONException {

		// 新刊コミックセット一覧
		GetNewComicSetResponse value = new GetNewComicSetResponse();

		JSONObject result = body.getJSONObject("result");
		// Status fields come from "result" and decide success; on failure "data" is never read.
		jsonToDtoCommon(result, value);

		if (!value.isSuccess()) {
			return value;
		}

		// "count", not the array length, bounds the loop, so a count above the length of "data"
		// throws JSONException; "data" must exist even when count is 0.
		int cnt = result.getInt("count");

		// dataはresultではなくレスポンス本体直下にある
		JSONArray dataArr = body.getJSONArray("data");
		for (int i = 0; i < cnt; i++) {
			JSONObject dataObj = dataArr.getJSONObject(i);
			// The data object's own fields go onto the response before its "list" is read.
			jsonToDto(dataObj, value);

			// 新刊コミックセット一覧を取得する
			JSONArray newComicSetArray = dataObj.getJSONArray("list");

			ArrayList<NewComicSetInfo> newComicSetList = new ArrayList<NewComicSetInfo>();

			for (int j = 0; j < newComicSetArray.length(); j++) {

				JSONObject newComicSetObj = newComicSetArray.getJSONObject(j);
				NewComicSetInfo newComicSetInfo = new NewComicSetInfo();

				jsonToDto(newComicSetObj, newComicSetInfo);

				newComicSetList.add(newComicSetInfo);

			}
			// Set once per data entry, so with several entries only the last entry's sets remain.
			value.setNewComicSetInfoList(newComicSetList);

		}

		return value;

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setControl()
	 */
	@Override
	protected void setControl() {
		mSendParam.setControl("Notice");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setAction()
	 */
	@Override
	protected void setAction() {
		mSendParam.setAction("GetNewComicSet");

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#getResponseCode()
	 */
	@Override
	public int getResponseCode() {
		return 13;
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
	 * .api.base.AbstractApiAccessor#setBsApi()
	 */
	@Override
	protected void setBsApi() {
		// bs_apiフィールド
		mSendParam.setBsApi("v2");

	}
}
