/*
 * Wraps two nested response objects, bound to the keys author_related_info and
 * magazine_related_info, each null until set.
 */
package jp.co.solrodex.cmoatab.api.info;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/* 情報リクエスト後のレスポンス用クラス
* */
public class RelatedInfo extends BaseResponse {
	
	/**
	 * The nested object types are AuthorRelatedInfo and MagazineRelatedInfo; getMagazineContents
	 * gives a name, a count and a title list.
	 */
	@ResponseParameter(value="author_related_info")
	private AuthorRelatedInfo mAuthorContents = null;
	
	@ResponseParameter(value="magazine_related_info")
	private MagazineRelatedInfo mMagazineContents = null;

	public AuthorRelatedInfo getAuthorContents() {
		return mAuthorContents;
	}

	public MagazineRelatedInfo getMagazineContents() {
		return mMagazineContents;
	}

	public void setAuthorContents(AuthorRelatedInfo authorContents) {
		this.mAuthorContents = authorContents;
	}

	public void setMagazineContents(MagazineRelatedInfo magazineContents) {
		this.mMagazineContents = magazineContents;
	}
	
}
