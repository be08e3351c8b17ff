/*
 * Holds a total count and a list of new-comic set entries. total_num is mapped by a response
 * parameter and defaults to 0, while the list has no mapping and stays null until
 * setNewComicSetInfoList is called.
 */
package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.NewComicSetInfo;

/**
 * 新着まとめコンテンツ情報のレスポンスクラス
 *
 *
 */
public class GetNewComicSetResponse extends BaseResponse {
	/** トータル数 */
	@ResponseParameter("total_num")
	private int mTotalNum = 0;
	/** 新着まとめコンテンツ情報のリスト */
	private ArrayList<NewComicSetInfo> mNewComicSetInfoList = null;

	
	
	
	/**
	 * 新着まとめコンテンツ情報のリストを返します。
	 * @return mNewComicSetInfoList 新着まとめコンテンツ情報のリスト
	 */
	public ArrayList<NewComicSetInfo> getNewComicSetInfoList() {
		// Returns the stored list object itself, or null if none was set.
		return mNewComicSetInfoList;
	}

	/**
	 * トータル数を返します。
	 * @return mTotalNum トータル数
	 */
	public int getTotalNum() {
		return mTotalNum;
	}

	/**
	 * 新着まとめコンテンツ情報のリストを設定します。
	 * @param pNewComicSetInfoList 新着まとめコンテンツ情報のリスト
	 */
	public void setNewComicSetInfoList(
			ArrayList<NewComicSetInfo> pNewComicSetInfoList) {
		this.mNewComicSetInfoList = pNewComicSetInfoList;
	}

	/**
	 * トータル数を設定します。
	 * @param pTotalNum トータル数
	 */
	public void setTotalNum(int pTotalNum) {
		this.mTotalNum = pTotalNum;
	}
}
