package jp.co.solrodex.cmoatab.api.info;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * 特集詳細APIで返却される作者情報
 * 
 *
 */
public class AuthorRelatedInfo extends BaseResponse {
	@ResponseParameter("related_nm")
	private String mRelatedNm = null;
	/**
	 * Despite its name, mTitleNm is an int filled from title_cnt, so it holds a count, not a title
	 * name.
	 */
	@ResponseParameter("title_cnt")
	private int mTitleNm = 0;
	/**
	 * mContents has no response key, so it stays null until setContents is called; callers must
	 * handle null.
	 */
	private ArrayList<RelatedTitleDataInfo> mContents = null;
	
	
	
	/**
	 *             getter method
	 * @return contents
	 */
	public ArrayList<RelatedTitleDataInfo> getContents() {
		return mContents;
	}
	/**
	 *             getter method
	 * @return relatedNm
	 */
	public String getRelatedNm() {
		return mRelatedNm;
	}
	/**
	 *             getter method
	 * @return titleNm
	 */
	public int getTitleNm() {
		return mTitleNm;
	}
	/**
	 *             setter method
	 * @param contents セットする contents
	 */
	public void setContents(ArrayList<RelatedTitleDataInfo> contents) {
		mContents = contents;
	}
	/**
	 *             setter method
	 * @param relatedNm セットする relatedNm
	 */
	public void setRelatedNm(String relatedNm) {
		mRelatedNm = relatedNm;
	}
	/**
	 *             setter method
	 * @param titleNm セットする titleNm
	 */
	public void setTitleNm(int titleNm) {
		mTitleNm = titleNm;
	}
	
	
}
