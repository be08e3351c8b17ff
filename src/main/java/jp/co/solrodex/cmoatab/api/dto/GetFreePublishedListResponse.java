package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

import org.json.JSONObject;

/**
 * 未購入無料コミック配信時ハイライトリスト情報のレスポンスクラス
 *
 *
 */
public class GetFreePublishedListResponse extends BaseResponse {
	/**
	 * The date the list was fetched, bound to the list_get_dt key.
	 */
	@ResponseParameter("list_get_dt")
	private String mListGetDt = null;
	/**
	 * The count reported under total_num, held separately from the list below, which has no key.
	 */
	@ResponseParameter("total_num")
	private int mTotalNum = 0;
	/** コンテンツリスト */
	private ArrayList<ContentTitleInfo> mContentsList = null;
	/** JSONObject */
	private JSONObject mJson = null;

	
	
	
	/**
	 * JSONObjectを返します。
	 * @return mJson JSONObject
	 */
	public JSONObject getJson() {
		return mJson;
	}

	/**
	 * コンテンツリストを返します。
	 * @return mContentsList コンテンツリスト
	 */
	public ArrayList<ContentTitleInfo> getList() {
		// Returns the stored list itself, not a copy. It is null until setContentsList runs; note
		// that the getter and setter names differ.
		return mContentsList;
	}

	/**
	 * リストの取得日を返します。
	 * @return mListGetDt リストの取得日
	 */
	public String getListGetDt() {
		return mListGetDt;
	}

	/**
	 * トータル数を返します。
	 * @return mTotalNum トータル数
	 */
	public int getTotalNum() {
		return mTotalNum;
	}

	/**
	 * JSONObjectを設定します。
	 * @param pJson JSONObject
	 */
	public void setJson(JSONObject pJson) {
		this.mJson = pJson;
	}

	/**
	 * コンテンツリストを設定します。
	 * @param pContentsList コンテンツリスト
	 */
	public void setContentsList(ArrayList<ContentTitleInfo> pContentsList) {
		this.mContentsList = pContentsList;
	}

	/**
	 * リストの取得日を設定します。
	 * @param pListGetDt リストの取得日
	 */
	public void setListGetDt(String pListGetDt) {
		this.mListGetDt = pListGetDt;
	}

	/**
	 * トータル数を設定します。
	 * @param pTotalNum トータル数
	 */
	public void setTotalNum(int pTotalNum) {
		this.mTotalNum = pTotalNum;
	}
}
