/*
 * Holds the sync date and title list of a new-comic response. Only the sync date is mapped by a
 * response parameter, so the list stays null until setTitleList is called.
 */
package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.NewComicTitleInfo;

/**
 * 新着コンテンツ情報のレスポンスクラス
 *
 *
 */
public class GetNewComicResponse extends BaseResponse {
	@ResponseParameter("newcomic_sync_dt")
	private String mNewcomicSyncDt = null;
	/** 漫画のリスト */
	private ArrayList<NewComicTitleInfo> mTitleList = null;

	
	
	
	/**
	 * 漫画のリストを返します。
	 * @return mTitleList 漫画のリスト
	 */
	public ArrayList<NewComicTitleInfo> getList() {
		// Named getList, but it returns the list stored by setTitleList: the same object, not a
		// copy.
		return mTitleList;
	}

	/**
	 * 同期日を返します。
	 * @return mNewcomicSyncDt 同期日
	 */
	public String getNewcomicSyncDt() {
		return mNewcomicSyncDt;
	}

	/**
	 * 同期日を設定します。
	 * @param pNewcomicSyncDt 同期日
	 */
	public void setNewcomicSyncDt(String pNewcomicSyncDt) {
		this.mNewcomicSyncDt = pNewcomicSyncDt;
	}

	/**
	 * 漫画のリストを設定します。
	 * @param pTitleList 漫画のリスト
	 */
	public void setTitleList(ArrayList<NewComicTitleInfo> pTitleList) {
		this.mTitleList = pTitleList;
	}
}
