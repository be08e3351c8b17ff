package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * ヘルプ情報のレスポンスクラス
 */
public class GetHelpResponse extends BaseResponse {
	/** HTML */
	private String mHtml = null;

	/**
	 * HTMLを返します。
	 * @return mHtml HTML
	 */
	public String getHtml() {
		// Carries no @ResponseParameter key, so the HTML is null until setHtml runs.
		return mHtml;
	}

	/**
	 * HTMLを設定します。
	 * @param pHtml HTML
	 */
	public void setHtml(String pHtml) {
		this.mHtml = pHtml;
	}
}
