package jp.co.solrodex.cmoatab.api.dto;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

/**
 * 書棚内単体作品一覧取得 レスポンスDTOクラス
 */
public class GetContentListResponse extends BaseResponse {

	/** タイトルID */
	@ResponseParameter(value = "title_id")
	private String mTitleId = null;
	/** タイトル名 */
	@ResponseParameter(value = "title_nm")
	private String mTitleNm = null;
	/** 書棚ID */
	@ResponseParameter(value = "bookshelf_id")
	private int mBookshelfId = 0;
	/** 著者名 */
	@ResponseParameter(value = "author_nm")
	private String mAuthorNm = null;
	/** 書式ID */
	@ResponseParameter(value = "book_format_id")
	private int mBookFormatId = 0;
	/** 総件数 */
	@ResponseParameter(value = "total_num")
	private int mTotalNum = 0;
	/** 巻単位のコンテンツ数 */
	@ResponseParameter(value = "volume_contents_num")
	private int mVolumeContentsNum = 0;
	/**
	 * Count of story-managed episodes, read from "story_contents_num"; 0 when not set, as for the
	 * other int fields.
	 */
	@ResponseParameter(value = "story_contents_num")
	private int mStoryContentsNum = 0;

	/** コンテンツ情報リスト */
	private ArrayList<ContentsListInfo> mContents = null;
	private int mOffset = 0;

	/**
	 * 著者名を取得する。
	 * 
	 * @return mAuthorNm 著者名
	 */
	public String getAuthorNm() {
		return mAuthorNm;
	}

	/**
	 * 書式IDを取得する。
	 * 
	 * @return mBookFormatId 書式ID
	 */
	public int getBookFormatId() {
		return mBookFormatId;
	}

	/**
	 * 書棚IDを取得する。
	 * 
	 * @return mBookshelfId 書棚ID
	 */
	public int getBookshelfId() {
		return mBookshelfId;
	}

	/**
	 * コンテンツ情報リストを取得する。
	 * 
	 * @return mContents コンテンツ情報リスト
	 */
	public ArrayList<ContentsListInfo> getContents() {
		// Returns the held list itself, not a copy; it has no @ResponseParameter and is null until
		// setContents is called.
		return mContents;
	}

	/**
	 * 取得開始件数（自然数）を取得する。<br>
	 * 表示順の最先頭からのオフセット位置。
	 * 
	 * @return mOffset 作品の先頭位置
	 */
	public int getOffset() {
		return mOffset;
	}

	/**
	 * ストーリ管理型の話数を取得する。
	 * 
	 * @return ストーリ管理型の話数
	 */
	public int getStoryContentsNum() {
		return mStoryContentsNum;
	}

	/**
	 * タイトルIDを取得する。
	 * 
	 * @return mTitleId タイトルID
	 */
	public String getTitleId() {
		return mTitleId;
	}

	/**
	 * タイトル名を取得する。
	 * 
	 * @return mTitleNm タイトル名
	 */
	public String getTitleNm() {
		return mTitleNm;
	}

	/**
	 * 総件数を取得する。
	 * 
	 * @return 総件数
	 */
	public int getTotalNum() {
		// Returns 0 when the count was never set, the same value as a count of 0.
		return mTotalNum;
	}

	/**
	 * 巻単位のコンテンツ数を取得する。
	 * 
	 * @return mVolumeContentsNum 巻単位のコンテンツ数
	 */
	public int getVolumeContentsNum() {
		return mVolumeContentsNum;
	}

	/**
	 * 著者名を設定する。
	 * 
	 * @param authorNm 著者名
	 */
	public void setAuthorNm(String authorNm) {
		this.mAuthorNm = authorNm;
	}

	/**
	 * 書式IDを設定する。
	 * 
	 * @param bookFormatId
	 *            書式ID
	 */
	public void setBookFormatId(int bookFormatId) {
		this.mBookFormatId = bookFormatId;
	}

	/**
	 * Stores the shelf id as given; 0 until called.
	 */
	public void setBookshelfId(int bookshelfId) {
		this.mBookshelfId = bookshelfId;
	}

	/**
	 * コンテンツ情報リストを設定する。
	 * 
	 * @param contents
	 *            コンテンツ情報リスト
	 */
	public void setContents(ArrayList<ContentsListInfo> contents) {
		// Keeps the caller's list; later changes to it show here.
		this.mContents = contents;
	}

	/**
	 * 取得開始件数（自然数）を設定する。
	 * 
	 * @param offset
	 *            作品の先頭位置
	 */
	public void setOffset(int offset) {
		this.mOffset = offset;
	}

	/**
	 * ストーリ管理型の話数を設定する。
	 * 
	 * @param storyContentsNum
	 *            ストーリ管理型の話数
	 */
	public void setStoryContentsNum(int storyContentsNum) {
		this.mStoryContentsNum = storyContentsNum;
	}

	/**
	 * タイトルIDを設定する。
	 * 
	 * @param titleId
	 *            タイトルID
	 */
	public void setTitleId(String titleId) {
		this.mTitleId = titleId;
	}

	/**
	 * タイトル名を設定する。
	 * 
	 * @param titleNm
	 *            タイトル名
	 */
	public void setTitleNm(String titleNm) {
		this.mTitleNm = titleNm;
	}

	/**
	 * 総件数を設定する。
	 * 
	 * @param totalNum 総件数
	 */
	public void setTotalNum(int totalNum) {
		this.mTotalNum = totalNum;
	}

	/**
	 * 巻単位のコンテンツ数を設定する。
	 * 
	 * @param volumeNum 巻単位のコンテンツ数
	 */
	public void setVolumeContentsNum(int volumeNum) {
		this.mVolumeContentsNum = volumeNum;
	}

}
