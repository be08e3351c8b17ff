/*
 * Fetches the news list. The constructor copies user id, token, carrier and app version onto the
 * request. The hooks make it a GET over https to IApiDefine.URL_DOMAIN with bs_api "v2" and
 * control "Manage". The action is "GetNewsList" for a logged-in user and "GetNewsListNonMember"
 * otherwise. createResponse builds a GetNewsListResponse whose list holds one NewsListInfo per
 * entry under data[i].list.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewsListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewsListResponse;
import jp.co.solrodex.cmoatab.api.info.NewsListInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【V2】ニュース一覧取得アクセサ
 * 
 */
public class GetNewsListApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param param
	 *            送信データ
	 */
	public GetNewsListApiAccessor(Context context, GetNewsListRequest param) {
		super(context, param);

		param.setUserId(getUserId());
		param.setTk(getTk());
		param.setCarrier(getCarrier());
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

		// Returns the superclass result unchanged.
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
		return 22;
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
		// The login state is checked when the hook runs, so the same accessor class serves members
		// and non-members.
		if (AppUtils.hasLoggedInUser(mContext)) {
			mSendParam.setAction("GetNewsList");
		} else {
			mSendParam.setAction("GetNewsListNonMember");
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
	protected GetNewsListResponse createResponse(JSONObject body)
			throws JSONException {
		// ニュース一覧取得
		GetNewsListResponse response = new GetNewsListResponse();

		JSONObject result = body.getJSONObject("result");
		// The status from "result" is read first; an unsuccessful response returns before "data"
		// is touched.
		jsonToDtoCommon(result, response);

		if (!response.isSuccess()) {
			return response;
		}

		// "count" bounds the loop instead of the array length; a larger count throws
		// JSONException, and "data" must be present even for 0.
		int cnt = result.getInt("count");

		// dataはresultではなくレスポンス本体直下にある
		JSONArray dataArr = body.getJSONArray("data");
		for (int i = 0; i < cnt; i++) {
			JSONObject dataObj = dataArr.getJSONObject(i);
			// The data object's own fields are mapped onto the response before its "list" is read.
			jsonToDto(dataObj, response);

			// ニュース一覧を取得する
			JSONArray newsListArray = dataObj.getJSONArray("list");

			ArrayList<NewsListInfo> newsList = new ArrayList<NewsListInfo>();

			for (int j = 0; j < newsListArray.length(); j++) {

				JSONObject newsListObj = newsListArray.getJSONObject(j);
				NewsListInfo newsListInfo = new NewsListInfo();

				jsonToDto(newsListObj, newsListInfo);

				newsList.add(newsListInfo);
			}
			// This is called once per data entry, so with a count above 1 the response keeps only
			// the last entry's news list.
			response.setList(newsList);
		}

		return response;
	}

}
