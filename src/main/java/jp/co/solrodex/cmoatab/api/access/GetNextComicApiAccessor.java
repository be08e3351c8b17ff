/*
 * Fetches the next comic and, optionally, its related titles. The constructor copies carrier,
 * token and app version onto the request, and adds the user id only for a logged-in user. The
 * hooks make it a GET over https to IApiDefine.URL_DOMAIN with bs_api "v2", control "Notice" and
 * action "GetNextComic". createResponse maps each data object onto the response. Unless the
 * request's related-info flag is 0, it also reads "related_info" into a single RelatedInfo with an
 * author side and a magazine side.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNextComicRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNextComicResponse;
import jp.co.solrodex.cmoatab.api.info.AuthorRelatedInfo;
import jp.co.solrodex.cmoatab.api.info.MagazineRelatedInfo;
import jp.co.solrodex.cmoatab.api.info.RelatedInfo;
import jp.co.solrodex.cmoatab.api.info.RelatedTitleDataInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【V2】次のコミック取得アクセサ
 * 
 */
public class GetNextComicApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param param
	 */
	public GetNextComicApiAccessor(Context context, GetNextComicRequest param) {
		super(context, param);

		// When no user is logged in, the request keeps whatever user id it already held.
		if (AppUtils.hasLoggedInUser(mContext))
			param.setUserId(getUserId());

		param.setCarrier(getCarrier());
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
	protected GetNextComicResponse createResponse(JSONObject body)
			throws JSONException {

		// 次のコミック
		GetNextComicResponse response = new GetNextComicResponse();

		JSONObject result = body.getJSONObject("result");
		jsonToDtoCommon(result, response);

		if (!response.isSuccess()) {
			return response;
		}

		// "count" bounds the loop; a value above the length of "data" throws JSONException.
		int cnt = result.getInt("count");

		// dataはresultではなくレスポンス本体直下にある
		JSONArray dataArr = body.getJSONArray("data");

		// A single RelatedInfo is shared by all data entries and attached only after the loop.
		RelatedInfo relatedInfo = new RelatedInfo();

		for (int i = 0; i < cnt; i++) {
			JSONObject dataObj = dataArr.getJSONObject(i);
			jsonToDto(dataObj, response);

			// The cast needs mSendParam to be the GetNextComicRequest passed to the constructor;
			// any other type throws ClassCastException. A flag of 0 returns from inside the loop,
			// so setRelatedInfo is never called and later data entries are not mapped.
			if (((GetNextComicRequest) mSendParam).getRelatedInfoFlg() == 0) {

				/** 関連作品情報を取得しない場合 */

				return response;

			}

			// This read sits outside the try below, so a missing "related_info" throws
			// JSONException out of createResponse.
			JSONObject relateObj = dataObj.getJSONObject("related_info");

			/** 作家・その他関連の情報リスト */
			ArrayList<RelatedTitleDataInfo> authorArrayList = new ArrayList<RelatedTitleDataInfo>();

			/** 作家関連情報 */
			AuthorRelatedInfo authorRelatedInfo = new AuthorRelatedInfo();

			/** 雑誌・レーベル・シリーズの情報リスト */
			ArrayList<RelatedTitleDataInfo> magazineArrayList = new ArrayList<RelatedTitleDataInfo>();

			/** 雑誌・レーベル・シリーズ関連情報 */
			MagazineRelatedInfo magazineRelatedInfo = new MagazineRelatedInfo();

			/* 先頭は作家関連、それ以降は雑誌関連として扱う */
			for (int j = 0; j < 2; j++) {

				// Each pass has its own try, so a failure on the author side still lets the
				// magazine side be read; the catch is empty and the exception is discarded.
				try {
					JSONObject objParent = null;
					
					// Index 0 always reads author_related_info and index 1 reads
					// magazine_related_info, whatever the key order.
					if (j == 0) {
						
						objParent = relateObj
								.getJSONObject("author_related_info");
						
						jsonToDto(objParent, authorRelatedInfo);
						JSONArray authorArr = objParent
								.getJSONArray("title_data");
					

						for (int k = 0; k < authorArr.length(); k++) {

							JSONObject objChild = authorArr.getJSONObject(k);

							RelatedTitleDataInfo authorTitleDataInfo = new RelatedTitleDataInfo();
							jsonToDto(objChild, authorTitleDataInfo);

							authorArrayList.add(authorTitleDataInfo);

						}
						
						/* 作家関連 */
						authorRelatedInfo.setContents(authorArrayList);
						// This is skipped if any read above throws, leaving the author side of
						// relatedInfo as it was; items already collected are then not attached.
						relatedInfo.setAuthorContents(authorRelatedInfo);
						
						continue;
					}
					
					
					objParent = relateObj
							.getJSONObject("magazine_related_info");
					jsonToDto(objParent, magazineRelatedInfo);
					
					JSONArray magazineArr = objParent
							.getJSONArray("title_data");
					

					for (int k = 0; k < magazineArr.length(); k++) {

						JSONObject objChild = magazineArr.getJSONObject(k);

						RelatedTitleDataInfo magazineTitleDataInfo = new RelatedTitleDataInfo();
						jsonToDto(objChild, magazineTitleDataInfo);

						magazineArrayList.add(magazineTitleDataInfo);

					}

					/* 雑誌関連 */
					magazineRelatedInfo.setContents(magazineArrayList);
					// Likewise, a failure while reading the magazine data leaves the magazine side
					// of relatedInfo unchanged.
					relatedInfo.setMagazineContents(magazineRelatedInfo);

				} catch (Exception e) {

				}
			}
		}
		// With a count of 0 the loop never runs, and an empty RelatedInfo is still attached.
		response.setRelatedInfo(relatedInfo);
		return response;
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
		mSendParam.setAction("GetNextComic");

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#getResponseCode()
	 */
	@Override
	public int getResponseCode() {
		return 18;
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
