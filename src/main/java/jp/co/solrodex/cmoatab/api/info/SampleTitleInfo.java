/*
 * Holds one sample title, with five fields carrying @ResponseParameter keys such as "title_id" and
 * "title_nm", plus a list of SampleContentInfo entries that has no key and is set through
 * setContents.
 */
package jp.co.solrodex.cmoatab.api.info;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class SampleTitleInfo extends BaseResponse {
	@ResponseParameter("title_id")
	private String mTitleId = null;
	@ResponseParameter("title_nm")
	private String mTitleNm = null;
	@ResponseParameter("title_kn")
	private String mTitleKn = null;
	@ResponseParameter("disp_flg")
	private int mDispFlg = 0;
	@ResponseParameter("book_format_id")
	private int mBookFormatId = 0;

	/**
	 * Starts null, so getContents returns null until setContents runs; setContents keeps the
	 * caller's list itself and getContents hands back that same list, so changes made by either
	 * side are seen by both.
	 */
	private ArrayList<SampleContentInfo> mContents = null;

	public int getBookFormatId() {
		return mBookFormatId;
	}

	public ArrayList<SampleContentInfo> getContents() {
		return mContents;
	}

	public int getDispFlg() {
		return mDispFlg;
	}

	public String getTitleId() {
		return mTitleId;
	}

	public String getTitleKn() {
		return mTitleKn;
	}

	public String getTitleNm() {
		return mTitleNm;
	}

	public void setBookFormatId(int aBookFormatId) {
		mBookFormatId = aBookFormatId;
	}

	public void setContents(ArrayList<SampleContentInfo> aContents) {
		mContents = aContents;
	}

	public void setDispFlg(int aDispFlg) {
		mDispFlg = aDispFlg;
	}

	public void setTitleId(String aTitleId) {
		mTitleId = aTitleId;
	}

	public void setTitleKn(String aTitleKn) {
		mTitleKn = aTitleKn;
	}

	public void setTitleNm(String aTitleNm) {
		mTitleNm = aTitleNm;
	}

}
