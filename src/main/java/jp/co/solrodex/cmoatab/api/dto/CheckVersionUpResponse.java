/*
 * Holds the response values for app update information: the latest version, the store URL, a
 * required flag, an update message and an update date. Each field is tagged with the response
 * parameter name it maps to. The getters and setters only read and write the fields, so the
 * strings stay null and the flag stays 0 until they are set.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * アプリアップデート情報取得 レスポンスDTOクラス
 */
public class CheckVersionUpResponse extends BaseResponse {

	/** 最新バージョン */
	@ResponseParameter(value = "version")
	private String mVersion = null;
	/** ストアまでのURL */
	@ResponseParameter(value = "app_url")
	private String mAppUrl = null;
	/** 必須フラグ */
	@ResponseParameter(value = "require_flg")
	private int mRequireFlg = 0;
	/** アップデートメッセージ */
	@ResponseParameter(value = "update_message")
	private String mUpdateMessage = null;
	/** 更新日時 */
	@ResponseParameter(value = "regist_date")
	private String mRegistDate = null;

	public String getAppUrl() {
		return mAppUrl;
	}

	public String getRegistDate() {
		return mRegistDate;
	}

	/**
	 * Returns 0 when setRequireFlg was never called, so an unset flag cannot be told apart from a
	 * flag set to 0.
	 */
	public int getRequireFlg() {
		return mRequireFlg;
	}

	public String getUpdateMessage() {
		return mUpdateMessage;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setAppUrl(String mAppUrl) {
		this.mAppUrl = mAppUrl;
	}

	public void setRegistDate(String mRegistDate) {
		this.mRegistDate = mRegistDate;
	}

	public void setRequireFlg(int mRequireFlg) {
		this.mRequireFlg = mRequireFlg;
	}

	public void setUpdateMessage(String mUpdateMessage) {
		this.mUpdateMessage = mUpdateMessage;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}

}
