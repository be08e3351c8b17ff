/*
 * Carries a getTitleList result. The total_num field is tagged with a ResponseParameter name,
 * while the title list and the deleted-ID list are untagged and stay null until their setters run.
 */
package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

/**
 * getTitleListレスポンスDTO.
 */
public class GetTitleListResponse extends BaseResponse {

	/**
	 * 総件数
	 */
	@ResponseParameter("total_num")
	private int mTotalNum = 0;

	/**
	 * タイトルリスト
	 */
	private ArrayList<ContentTitleInfo> mList = null;

	/**
	 * 削除タイトルIDリスト
	 */
	private ArrayList<String> mDeleteList = null;


	public ArrayList<String> getDeleteList() {
		return mDeleteList;
	}

	/**
	 * Returns the stored list itself, not a copy, so any change a caller makes shows up in this
	 * response.
	 */
	public ArrayList<ContentTitleInfo> getList() {
		return mList;
	}

	public int getTotalNum() {
		return mTotalNum;
	}

	public void setDeleteList(ArrayList<String> deleteList) {
		mDeleteList = deleteList;
	}

	public void setList(ArrayList<ContentTitleInfo> list) {
		mList = list;
	}

	public void setTotalNum(int totalNum) {
		mTotalNum = totalNum;
	}

}
