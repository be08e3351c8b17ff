/*
 * Holds a title id, title name and an integer state, bound to the response keys title_id, title_nm
 * and state, with plain getters and setters.
 */
package jp.co.solrodex.cmoatab.api.info;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class NewComicSetInfo extends BaseResponse{
	
	/** タイトルID **/
	@ResponseParameter(value="title_id")
	private String mTitleId = null;
	
	/** タイトル名 **/
	@ResponseParameter(value="title_nm")
	private String mTitleNm = null;

	/** 状態 **/
	@ResponseParameter(value="state")
	private int mState = 0;
	
	//setter/getter
	public int getState() {
		// Returns 0 until setState is called or a value is bound from the state key, since 0 is
		// the declared default.
		return mState;
	}
	public String getTitleId() {
		return mTitleId;
	}
	public String getTitleNm() {
		return mTitleNm;
	}
	public void setState(int state) {
		mState = state;
	}
	public void setTitleId(String titleId) {
		mTitleId = titleId;
	}
	public void setTitleNm(String titleNm) {
		mTitleNm = titleNm;
	}
	
}
