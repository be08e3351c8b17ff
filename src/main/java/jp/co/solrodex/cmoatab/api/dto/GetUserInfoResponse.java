/*
 * Carries the three counts returned by getUserInfo, each tagged with its ResponseParameter name:
 * purchased volumes, unread items and unread notices.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * getUserInfoレスポンスDTO.
 */
public class GetUserInfoResponse extends BaseResponse {

	/**
	 * 購入済み作品数
	 */
	@ResponseParameter("volume_purchase_count")
	private int mVolumePurchaseCount = 0;

	/**
	 * 未読情報
	 */
	@ResponseParameter("unread_count")
	private int mUnreadCount = 0;

	/**
	 * お知らせ未読情報
	 */
	@ResponseParameter("notice_unread_count")
	private int mNoticeUnreadCount = 0;

	/**
	 * Each count starts at 0, so a value that was never filled in reads the same as a real zero.
	 */
	public int getNoticeUnreadCount() {
		return mNoticeUnreadCount;
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}

	public int getVolumePurchaseCount() {
		return mVolumePurchaseCount;
	}

	public void setNoticeUnreadCount(int noticeUnreadCount) {
		mNoticeUnreadCount = noticeUnreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		mUnreadCount = unreadCount;
	}

	public void setVolumePurchaseCount(int volumePurchaseCount) {
		mVolumePurchaseCount = volumePurchaseCount;
	}

}
