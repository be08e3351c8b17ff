/*
 * Carries the multiLogin result as four strings tagged with ResponseParameter names: suid,
 * open_id, user_no and mailaddress. Each is null until set.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * multiLoginレスポンスDTO.
 */
public class MultiLoginResponse extends BaseResponse {

	/**
	 * SUID
	 */
	@ResponseParameter("suid")
	private String mSuid = null;

	/**
	 * OpenID
	 */
	@ResponseParameter("open_id")
	private String mOpenId = null;

	/**
	 * ユーザ番号
	 */
	@ResponseParameter("user_no")
	private String mUserNo = null;

	/**
	 * メールアドレス
	 */
	@ResponseParameter("mailaddress")
	private String mMailaddress = null;


	public String getMailaddress() {
		return mMailaddress;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getSuid() {
		return mSuid;
	}

	/**
	 * The user number is kept as a string, so leading zeros or non-digit characters are returned
	 * unchanged.
	 */
	public String getUserNo() {
		return mUserNo;
	}

	public void setMailaddress(String mailaddress) {
		mMailaddress = mailaddress;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public void setSuid(String suid) {
		mSuid = suid;
	}

	public void setUserNo(String userNo) {
		mUserNo = userNo;
	}

}
