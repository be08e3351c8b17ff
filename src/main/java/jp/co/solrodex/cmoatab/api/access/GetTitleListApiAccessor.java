/*
 * Builds the Title/GetTitleList request (API v3) and parses its reply into a GetTitleListResponse.
 * The constructor adds the content display flag from getContentDispFlg and always asks for the
 * deletion list with flag 1. The parser in turn requires a list array and a delete_list array in
 * every data entry. getResponseCode is the only one here that depends on the request: it reads the
 * type of the GetTitleListRequest held in mSendParam.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.api.interfaces.IRequestParameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * タイトル一覧情報取得API
 */
public class GetTitleListApiAccessor extends AbstractApiAccessor {

	/**
	 * @param context アプリケーションコンテキスト
	 * @param param リクエストパラメータ
	 */
	public GetTitleListApiAccessor(Context context, GetTitleListRequest param) {
		super(context, param);
		
		// リクエストパラメータのセット
		param.setUserId(getUserId());				 // ユーザー番号
		param.setTk(getTk());						 // 認証キー
		param.setCarrier(getCarrier());				 // 携帯キャリアID
		param.setAplVer(getAplVer());				 // アプリバージョン
		param.setContentDispFlg(getContentDispFlg()); // コンテンツ制限フラグ
		// Fixed at 1 on every request, matching createResponse, which reads delete_list with
		// getJSONArray and throws JSONException when it is absent.
		param.setDeleteListFlg(1); 					 // 削除リストフラグ
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Title");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetTitleList");
	}

	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v3");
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
	protected GetTitleListResponse createResponse(JSONObject result) throws JSONException {
		GetTitleListResponse response = new GetTitleListResponse();

		// 共通部パース
		JSONObject resVal = result.getJSONObject("result");
		jsonToDtoCommon(resVal, response);

		// 成功でなければ、リターン
		if (!response.isSuccess())
			return response;

		// ////////////////////// data /////////////////////
		int count = resVal.getInt("count");
		JSONArray children = result.getJSONArray("data");
		for (int i = 0; i < count; i++) {
			JSONObject json = children.getJSONObject(i);
			// Top-level fields of the entry go to the response itself; the nested arrays are
			// handled below.
			jsonToDto(json, response);
			
			// タイトルリスト情報のパース
			JSONArray jsonList = json.getJSONArray("list");
			// A fresh ContentTitleInfo is built for each list element, and an empty list array
			// yields an empty ArrayList, not null.
			ArrayList<ContentTitleInfo> list = new ArrayList<ContentTitleInfo>();
			for (int j=0; j<jsonList.length(); j++) {
				JSONObject elem = jsonList.getJSONObject(j);
				
				ContentTitleInfo content = new ContentTitleInfo();
				jsonToDto(elem, content);
				list.add(content);
			}
			response.setList(list);
			
			// 削除リスト情報のパース
			JSONArray jsonDeleteList = json.getJSONArray("delete_list");
			ArrayList<String> deleteList = new ArrayList<String>();
			for (int j=0; j<jsonDeleteList.length(); j++) {
				JSONObject elem = jsonDeleteList.getJSONObject(j);
				// Only title_id is kept from each delete_list element, and getString throws
				// JSONException if an element lacks it.
				String tid = elem.getString("title_id");
				deleteList.add(tid);
			}
			response.setDeleteList(deleteList);
		}
		return response;
	}

	@Override
	public int getResponseCode() {
		// Example: a GetTitleListRequest with type 3 gives 34. Any other type, or an mSendParam
		// that is null or of another class, gives 6.
		IRequestParameter request = mSendParam;
		if (request != null && request instanceof GetTitleListRequest) {
			if (((GetTitleListRequest) request).getType() == 3) {
				return 34;
			}
		}
		return 6;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}
	
}
