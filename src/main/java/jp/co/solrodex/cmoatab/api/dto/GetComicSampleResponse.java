/*
 * Carries the sample title list response as one list of SampleTitleInfo with a getter and a
 * setter; the field has no response parameter tag.
 */
package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.SampleTitleInfo;

/**
 * 立ち読み作品一覧取得APIレスポンスクラス.
 */
public class GetComicSampleResponse extends BaseResponse {

	/** 立ち読み作品情報リスト */
	private ArrayList<SampleTitleInfo> mSampleTitleInfoList = null;

	/**
	 * 立ち読み作品情報リストを取得する.
	 * @return mSampleTitleInfoList 立ち読み作品情報リスト
	 */
	public ArrayList<SampleTitleInfo> getSampleTitleInfoList() {
		// Returns null until setSampleTitleInfoList is called, and after that the very list that
		// was passed in.
		return mSampleTitleInfoList;
	}

	/**
	 * 立ち読み作品情報リストを設定する.
	 * @param sampleTitleInfoList 立ち読み作品情報リスト
	 */
	public void setSampleTitleInfoList(ArrayList<SampleTitleInfo> sampleTitleInfoList) {
		this.mSampleTitleInfoList = sampleTitleInfoList;
	}

}
