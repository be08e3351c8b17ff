package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.RelatedInfo;

/**
 * 次マンガ情報取得レスポンスDTO<br>
 * 
 */
public class GetNextComicResponse extends BaseResponse {
	/** 状態 */
	@ResponseParameter("state")
	private int mState = 0;

	/** 次巻のコンテントID */
	@ResponseParameter("content_id")
	private String mContentId = null;

	/** 次巻のサブタイトル */
	@ResponseParameter("subtitle")
	private String mSubTitle = null;

	/** 次巻が購入済かどうか */
	@ResponseParameter("purchase_flg")
	private int mPurchaseFlg = 0;

	/** 次巻表紙のサムネイル */
	@ResponseParameter("thumb")
	private String mThumb = null;

	/** 関連情報 */
	private RelatedInfo mRelatedInfo = null;

	/**
	 * コンストラクタ
	 */
	public GetNextComicResponse() {
	}

	/**
	 * 次巻のコンテントIDを取得します<br>
	 * 
	 * @return 次巻のコンテントID
	 */
	public String getContentId() {
		// Null until set.
		return mContentId;
	}

	/**
	 * 次巻の購入済かどうかを取得します<br>
	 * 
	 * @return 次巻が購入済かどうか
	 */
	public int getPurchaseFlg() {
		// Defaults to 0, so an unset value cannot be told apart from a received 0.
		return mPurchaseFlg;
	}

	/**
	 * 関連情報を取得します.<br>
	 * 
	 * @return 関連情報
	 */
	public RelatedInfo getRelated_info() {
		// mRelatedInfo has no @ResponseParameter and only setRelatedInfo writes it. Callers read
		// it through getRelated_info.
		return mRelatedInfo;
	}

	/**
	 * 状態を取得します<br>
	 * 
	 * @return 状態
	 */
	public int getState() {
		// state defaults to 0, the same value a received 0 would leave.
		return mState;
	}

	/**
	 * 次巻のサブタイトルを取得します<br>
	 * 
	 * @return 次巻のサブタイトル
	 */
	public String getSubTitle() {
		return mSubTitle;
	}

	/**
	 * 次巻表紙のサムネイルを取得します<br>
	 * 
	 * @return 次巻表紙のサムネイル
	 */
	public String getThumb() {
		return mThumb;
	}

	/**
	 * 次巻のコンテントIDを設定します<br>
	 * 
	 * @param contentId
	 *        次巻のコンテントID
	 */
	public void setContentId(String contentId) {
		mContentId = contentId;
	}

	/**
	 * 次巻が購入済かどうかを設定します<br>
	 * 
	 * @param purchaseFlg
	 *        次巻が購入済かどうか
	 */
	public void setPurchaseFlg(int purchaseFlg) {
		mPurchaseFlg = purchaseFlg;
	}

	/**
	 * 関連情報を設定します.<br>
	 * 
	 * @param relatedInfo
	 *        関連情報
	 */
	public void setRelatedInfo(RelatedInfo relatedInfo) {
		mRelatedInfo = relatedInfo;
	}

	/**
	 * 状態を設定します<br>
	 * 
	 * @param state
	 *        状態
	 */
	public void setState(int state) {
		mState = state;
	}

	/**
	 * 次巻のサブタイトルを設定します<br>
	 * 
	 * @param subTitle
	 *        次巻のサブタイトル
	 */
	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	/**
	 * 次巻表紙のサムネイルを設定します<br>
	 * 
	 * @param thumb
	 *        次巻表紙のサムネイル
	 */
	public void setThumb(String thumb) {
		mThumb = thumb;
	}
}
