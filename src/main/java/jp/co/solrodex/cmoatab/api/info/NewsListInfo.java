/*
 * Holds one notice entry from a response: id, title, date and an unread flag, bound to the keys
 * notice_id, notice_title, notice_date and unread_flg, with plain getters and setters.
 */
package jp.co.solrodex.cmoatab.api.info;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

public class NewsListInfo extends BaseResponse {

	@ResponseParameter("notice_id")
	private String mNoticeId = null;
	@ResponseParameter("notice_title")
	private String mNoticeTitle = null;
	@ResponseParameter("notice_date")
	private String mNoticeDate = null;
	/**
	 * Kept as an int that starts at 0 until a value is bound or setUnreadFlg is called.
	 */
	@ResponseParameter("unread_flg")
	private int mUnreadFlg = 0;

	public String getNoticeDate() {
		return mNoticeDate;
	}

	public String getNoticeId() {
		return mNoticeId;
	}

	public String getNoticeTitle() {
		return mNoticeTitle;
	}

	public int getUnreadFlg() {
		return mUnreadFlg;
	}

	public void setNoticeDate(String noticeDate) {
		mNoticeDate = noticeDate;
	}

	public void setNoticeId(String noticeId) {
		mNoticeId = noticeId;
	}

	public void setNoticeTitle(String noticeTitle) {
		mNoticeTitle = noticeTitle;
	}

	public void setUnreadFlg(int unreadFlg) {
		this.mUnreadFlg = unreadFlg;
	}
}
