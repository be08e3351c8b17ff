/*
 * Retrieves the list of bookshelves. The constructor fills the request with user id, tk, carrier,
 * app version and the content display flag, and the setters describe a non-POST v2 call with
 * control "Bookshelfs". createResponse fills a GetBookShelfListResponse from each data entry. It
 * turns that entry's "bookshelfs" array into BookShelfInfo objects, one per element.
 */
package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本棚の一覧を取得する
 */
public class GetBookShelfListApiAccessor extends AbstractApiAccessor {

	public GetBookShelfListApiAccessor(Context context, GetBookShelfListRequest req) {
		super(context, req);
		req.setUserId(getUserId());
		req.setTk(getTk());
		req.setCarrier(getCarrier());
		req.setAplVer(getAplVer());
		// Among the accessors in this package, only this one also sends the content display flag.
		req.setContentDispFlg(getContentDispFlg());
	}

	@Override
	public int getResponseCode() {
		return 5;
	}

	@Override
	protected void setUrlSchema() {
		mRequestInfo.setUrlSchema("https");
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
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
	}

	@Override
	protected void setControl() {
		mSendParam.setControl("Bookshelfs");
	}

	@Override
	protected void setAction() {
		mSendParam.setAction("GetBookShelfList");
	}

	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	@Override
	protected GetBookShelfListResponse createResponse(final JSONObject json) throws JSONException {
		GetBookShelfListResponse res = new GetBookShelfListResponse();
		JSONObject result = json.getJSONObject("result");
		jsonToDtoCommon(result, res);

		if (!res.isSuccess()) {
			return res;
		}

		// The outer loop is bounded by the "count" field, while the inner loop below uses the real
		// length of each "bookshelfs" array.
		int count = result.getInt("count");
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < count; i++) {
			JSONObject obj = data.getJSONObject(i);
			jsonToDto(obj, res);

			//本棚一覧を読み取る
			JSONArray bookshelfs = obj.getJSONArray("bookshelfs");
			ArrayList<BookShelfInfo> bookshelfsList = new ArrayList<BookShelfInfo>();
			for (int j = 0; j < bookshelfs.length(); j++) {
				JSONObject info = bookshelfs.getJSONObject(j);
				BookShelfInfo shelf = new BookShelfInfo();
				jsonToDto(info, shelf);
				bookshelfsList.add(shelf);
			}
			// A new list is built per data entry, so with count 2 setBookshelfs is called twice,
			// the second time with the second entry's shelves.
			res.setBookshelfs(bookshelfsList);
		}

		return res;
	}

	@Override
	public BaseResponse executeApi() throws JSONException {
		return super.executeApi();
	}
}
