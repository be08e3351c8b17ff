/*
 * Carries the max-chapter list, which has no response-parameter mapping, so it stays null until
 * setMaxChapterList stores one.
 */
package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.MaxChapterInfo;

/**
 * 作品エントリ数の最大値のレスポンスクラス
 */
public class GetMaxChapterResponse extends BaseResponse {
	/** 作品エントリ数の最大値のリスト */
	private ArrayList<MaxChapterInfo> mMaxChapterList = null;

	
	
	
	/**
	 * 作品エントリ数の最大値のリストを返します。
	 * @return mMaxChapterList 作品エントリ数の最大値のリスト
	 */
	public ArrayList<MaxChapterInfo> getMaxChapterList() {
		// Returns the held list itself, not a copy, so edits by the caller change this response.
		return mMaxChapterList;
	}

	/**
	 * 作品エントリ数の最大値のリストを設定します。
	 * @param pMaxChapterList 作品エントリ数の最大値のリスト
	 */
	public void setMaxChapterList(ArrayList<MaxChapterInfo> pMaxChapterList) {
		this.mMaxChapterList = pMaxChapterList;
	}
	
}
