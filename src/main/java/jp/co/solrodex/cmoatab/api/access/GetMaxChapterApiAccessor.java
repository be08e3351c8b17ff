/*
 * Builds and parses one call for the latest-chapter list. The constructor copies carrier, user id,
 * token, app version and the content display flag onto the request. The set* hooks fix the request
 * as a POST over https to IApiDefine.URL_DOMAIN at path "/", with bs_api "v3", control "Title" and
 * action "GetMaxChapter". createResponse turns the JSON reply into a GetMaxChapterResponse holding
 * MaxChapterInfo items.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetMaxChapterRequest;
import jp.co.solrodex.cmoatab.api.dto.GetMaxChapterResponse;
import jp.co.solrodex.cmoatab.api.info.MaxChapterInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【V3】最終話配信話一覧取得アクセサ
 * 
 */
public class GetMaxChapterApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param param
	 */
	public GetMaxChapterApiAccessor(Context context, GetMaxChapterRequest param) {
		super(context, param);

		param.setCarrier(getCarrier());
		param.setUserId(getUserId());
		param.setTk(getTk());
		param.setAplVer(getAplVer());
		param.setContentDispFlg(getContentDispFlg());

	}

	/**
	 * @see jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor#executeApi()
	 */
	@Override
	public BaseResponse executeApi() throws JSONException {

		// スーパークラスのメソッドを呼び出す
		BaseResponse response = super.executeApi();

		// Returns the superclass result unchanged; this override adds nothing of its own.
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
	protected GetMaxChapterResponse createResponse(JSONObject body)
			throws JSONException {

		// 話一覧
		GetMaxChapterResponse value = new GetMaxChapterResponse();

		JSONObject result = body.getJSONObject("result");
		// The common status fields are filled from "result" first because isSuccess reads them; on
		// failure the response is returned without reading "data".
		jsonToDtoCommon(result, value);

		if (!value.isSuccess()) {
			return value;
		}

		// The loop is bounded by "count", not by the data array's length, so a count above that
		// length makes getJSONObject throw JSONException. A count of 0 skips the loop, but a
		// missing "data" key still throws.
		int cnt = result.getInt("count");

		// dataはresultではなくレスポンス本体直下にある
		JSONArray dataArr = body.getJSONArray("data");
		for (int i = 0; i < cnt; i++) {
			JSONObject dataObj = dataArr.getJSONObject(i);
			// Each data object is mapped onto the response itself before its "list" array is read.
			jsonToDto(dataObj, value);

			// 話一覧を取得する
			JSONArray maxChapterArray = dataObj.getJSONArray("list");

			ArrayList<MaxChapterInfo> maxChapterList = new ArrayList<MaxChapterInfo>();

			for (int j = 0; j < maxChapterArray.length(); j++) {

				JSONObject maxChapterObj = maxChapterArray.getJSONObject(j);

				MaxChapterInfo maxChapterInfo = new MaxChapterInfo();

				jsonToDto(maxChapterObj, maxChapterInfo);

				maxChapterList.add(maxChapterInfo);

			}
			// This runs once per data entry, so with a count above 1 each pass replaces the list
			// set before it and the response keeps the last entry's chapters.
			value.setMaxChapterList(maxChapterList);

		}

		return value;

	}

	@Override
	protected void setBsApi() {
		// bs_apiフィールド
		mSendParam.setBsApi("v3");

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setControl()
	 */
	@Override
	protected void setControl() {
		mSendParam.setControl("Title");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setAction()
	 */
	@Override
	protected void setAction() {
		mSendParam.setAction("GetMaxChapter");

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#getResponseCode()
	 */
	@Override
	public int getResponseCode() {
		return 33;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setMethod()
	 */
	@Override
	protected void setMethod() {
		// This call is sent as a POST, while the help, new-comic, news and next-comic accessors
		// use GET.
		mRequestInfo.setPost(true);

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

}
