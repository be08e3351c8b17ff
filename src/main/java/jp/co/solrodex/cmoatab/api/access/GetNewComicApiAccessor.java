/*
 * Fetches the new-comic list and regroups its episodes. The constructor copies user id, token and
 * app version onto the request, and the hooks make it a GET over https to IApiDefine.URL_DOMAIN
 * with bs_api "v2", control "Notice" and action "GetNewComic". createResponse walks data, then
 * list, then contents. For each content, updateNewComicTitle checks the shared title list for a
 * group with the same title id, server registration date and content type; a new group closes the
 * current one, which then starts collecting into the next.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicResponse;
import jp.co.solrodex.cmoatab.api.info.NewComicContentInfo;
import jp.co.solrodex.cmoatab.api.info.NewComicTitleInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【V2】新刊コミックリスト取得アクセサ
 * 
 */
public class GetNewComicApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param param
	 */
	public GetNewComicApiAccessor(Context context, GetNewComicRequest param) {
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
	protected GetNewComicResponse createResponse(JSONObject body)
			throws JSONException {

		GetNewComicResponse response = new GetNewComicResponse();
		
		JSONObject result = body.getJSONObject("result");
		jsonToDtoCommon(result, response);
		
		if (!response.isSuccess()) {
			return response;
		}
		
		
		int cnt = result.getInt("count");

		// dataはresultではなくレスポンス本体直下にある
		JSONArray dataArr = body.getJSONArray("data");
		
		for (int i = 0; i < cnt; i++) {
			JSONObject dataObj = dataArr.getJSONObject(i);
			jsonToDto(dataObj, response);

			// 新刊タイトル一覧を取得する
			JSONArray titleArray = dataObj.getJSONArray("list");

			// 新刊タイトル情報
			ArrayList<NewComicTitleInfo> newComicTitleList = new ArrayList<NewComicTitleInfo>();
			
			for (int j = 0; j < titleArray.length(); j++) {

				JSONObject titleObj = titleArray.getJSONObject(j);
				// 新刊タイトル情報
				NewComicTitleInfo newComicTitleInfo = new NewComicTitleInfo();

				// This parsed object supplies the id, name and kana for new groups but is never
				// added to newComicTitleList itself.
				jsonToDto(titleObj, newComicTitleInfo);

				// 新刊話情報
				JSONArray contentArr = titleObj.getJSONArray("contents");

				// Holds the contents of the group being filled; each title starts a fresh list.
				ArrayList<NewComicContentInfo> newComicContentList = new ArrayList<NewComicContentInfo>();
				for (int k = 0; k < contentArr.length(); k++) {

					JSONObject contentObj = contentArr.getJSONObject(k);
					NewComicContentInfo newComicContentInfo = new NewComicContentInfo();

					jsonToDto(contentObj, newComicContentInfo);
				
					// Worked case for one title with contents c1 (date D1, type 1), c2 (D1, 1) and
					// c3 (D2, 1). c1 creates group G1, which becomes current. c2 matches G1 and is
					// appended. c3 creates G2, so G1 gets a copy of [c1, c2], the list is cleared,
					// and G2 ends with [c3].
					if (updateNewComicTitle(newComicTitleInfo, newComicContentInfo, newComicTitleList, newComicContentList)) {
						// A size of 1 means the group just made is the first in this data entry,
						// so there are no earlier contents to hand over.
						if (newComicTitleList.size() == 1) {
							
							newComicTitleInfo = newComicTitleList.get(0);
							 
						} else {
							
							// A copy is stored because the same list is cleared next; storing the
							// list itself would empty the earlier group as well.
							newComicTitleInfo.setContent(
									(ArrayList<NewComicContentInfo>) newComicContentList.clone());
							
							newComicTitleInfo = newComicTitleList.get(newComicTitleList.size() - 1);
							
							newComicContentList.clear();
						}
					}
				 
					// A content that matches an existing group other than the current one is still
					// appended here, so grouping holds only when contents with the same date and
					// type arrive consecutively.
					newComicContentList.add(newComicContentInfo);
					

				}

				// The last group of each title gets the live list, because the next title starts a
				// new one.
				newComicTitleInfo.setContent(newComicContentList);
			}
			response.setTitleList(newComicTitleList);

		}

		return response;

	}

	/**
	 * コミック情報を更新する
	 * 
	 * @param offsetInfo コミック作品情報
	 * @param elseInfo コミック話情報
	 */
	private boolean updateNewComicTitle(NewComicTitleInfo offsetInfo,
			NewComicContentInfo elseInfo, final ArrayList<NewComicTitleInfo> list, ArrayList<NewComicContentInfo> listChilds) {
		
		// The scan keeps the last match. It uses equals on the incoming title id and date, so when
		// the list is not empty a null value there throws NullPointerException.
		NewComicTitleInfo newComicTitleInfo = null;
		
		for (final NewComicTitleInfo  info : list) {

			if (offsetInfo.getTitleId().equals(info.getTitleId())
					&& elseInfo.getServerRegDate().equals(
							info.getServerRegDate())
					&& (elseInfo.getContentType() == info.getContentType())) {
				
				newComicTitleInfo = info;
			}
		}
		
		if (newComicTitleInfo == null) {
			// With no match, a group is built from the title's id, name and kana and the content's
			// date and type, with both flags set to 1. It is appended to the caller's list and
			// true is returned; false leaves the list unchanged.
			newComicTitleInfo = new NewComicTitleInfo();
			newComicTitleInfo.setTitleId(offsetInfo.getTitleId());
			newComicTitleInfo.setServerRegDate(elseInfo.getServerRegDate());
			newComicTitleInfo.setContentType(elseInfo.getContentType());
			newComicTitleInfo.setTitleNm(offsetInfo.getTitleNm());
			newComicTitleInfo.setTitleKn(offsetInfo.getTitleKn());
			newComicTitleInfo.setNewDataFlg(1);
			newComicTitleInfo.setPurchaseDispFlg(1);
			list.add(newComicTitleInfo);

			return true;
		}
		
		return false;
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
		mSendParam.setAction("GetNewComic");

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#getResponseCode()
	 */
	@Override
	public int getResponseCode() {
		return 11;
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
