package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * コンテンツ情報のレスポンスクラス
 *
 *
 */
public class GetContentResponse extends BaseResponse {
	/** タイトルID */
	@ResponseParameter("title_id")
	private String mTitleId = null;
	/** タイトル名 */
	@ResponseParameter("title_nm")
	private String mTitleNm = null;
	/** 本棚ID */
	@ResponseParameter("bookshelf_id")
	private int mBookshelfId = 0;
	/** 作者名 */
	@ResponseParameter("author_nm")
	private String mAuthorNm = null;
	/** 書籍フォーマットID */
	@ResponseParameter("book_format_id")
	private int mBookFormatId = 0;
	/** コンテンツID */
	@ResponseParameter("content_id")
	private String mContentId = null;
	/** ダウンロード期限日付 */
	@ResponseParameter("dl_limit_dt")
	private String mDlLimitDt = null;
	/** 漫画それぞれのタイトル */
	@ResponseParameter("subtitle")
	private String mSubTitle = null;
	/** コンテンツタイプ */
	@ResponseParameter("content_type")
	private int mContentType = 0;
	/** ダウンロード可否フラグ */
	@ResponseParameter("disp_flg")
	private int mDispFlg = 0;
	/** サムネイルURL */
	@ResponseParameter("thumb")
	private String mThumb = null;
	
	/** ZIPサイズ(BIN) */
	private int mTotalCapacity = 0;
	/** ビューア見開き設定 */
	private String mSpreadType = null;
	/** レイアウトタイプ */
	private String mLayoutType;
	/** トータルページ */
	private int mTotalPage = 0;
	/** コンテンツのパス */
	private String mContentPath = null;
	/** コンテンツが読み始められた日付 */
	private String mReadingDate = null;
	/** MAC鍵生成用情報 */
	private String mEncryptValue;
	/** ダウンロード済みBINファイルBダウンロードフラグ(1:Bダウンロード済み, 0, -999:未ダウンロード) */
	private int mBinBDlFlg;

	/**
	 * 作者名を返します。
	 * @return mAuthorNm 作者名
	 */
	public String getAuthorNm() {
		return mAuthorNm;
	}

	/**
	 * ダウンロード済みBINファイルBダウンロードフラグを返します。
	 * @return mBinBDlFlg ダウンロード済みBINファイルBダウンロードフラグ(1:Bダウンロード済み, 0, -999:未ダウンロード)
	 */
	public int getBinBDlFlg() {
		// Only 1 means file B is downloaded; 0 and -999 both mean it is not. The field has no
		// initializer, so an instance whose flag was never set reports 0.
		return mBinBDlFlg;
	}

	/**
	 * 書籍フォーマットIDを返します。
	 * @return mBookFormatId 書籍フォーマットID
	 */
	public int getBookFormatId() {
		return mBookFormatId;
	}

	/**
	 * 本棚IDを返します。
	 * @return mBookshelfId 本棚ID
	 */
	public int getBookshelfId() {
		// Holds 0 until a value is stored, so a 0 here cannot be told apart from an unset id.
		return mBookshelfId;
	}

	/**
	 * コンテンツIDを返します。
	 * @return mContentId コンテンツID
	 */
	public String getContentId() {
		return mContentId;
	}

	/**
	 * コンテンツのパスを返します。
	 * @return mContentPath
	 */
	public String getContentPath() {
		// No field from mTotalCapacity down carries a @ResponseParameter key, unlike the fields
		// above it. Their values arrive only through setters such as setContentPath.
		return mContentPath;
	}

	/**
	 * コンテンツタイプを返します。
	 * @return mContentType コンテンツタイプ
	 */
	public int getContentType() {
		return mContentType;
	}

	/**
	 * ダウンロード可否フラグを返します。
	 * @return mDispFlg ダウンロード可否フラグ
	 */
	public int getDispFlg() {
		// The documented meaning is whether download is allowed, whatever the disp name suggests.
		// The int holds 0 until set.
		return mDispFlg;
	}

	/**
	 * ダウンロード期限日付を返します。
	 * @return mDlLimitDt ダウンロード期限日付
	 */
	public String getDlLimitDt() {
		// Kept as the raw string; this class does no date parsing.
		return mDlLimitDt;
	}

	/**
	 * MAC鍵生成用情報を返します。
	 * @return mEncryptValue MAC鍵生成用情報
	 */
	public String getEncryptValue() {
		return mEncryptValue;
	}

	/**
	 * レイアウトタイプを返します。
	 * @return mLayoutType レイアウトタイプ
	 */
	public String getLayoutType() {
		// mLayoutType and mEncryptValue have no explicit initializer, so both read as null until
		// their setters run.
		return mLayoutType;
	}

	/**
	 * コンテンツの閲覧日付を返します。
	 * @return mReadingDate コンテンツの閲覧日付
	 */
	public String getReadingDate() {
		// Stored as the given string; nothing here checks or parses the date.
		return mReadingDate;
	}

	/**
	 * ビューア見開き設定を返します。
	 * @return mSpreadType ビューア見開き設定
	 */
	public String getSpreadType() {
		return mSpreadType;
	}

	/**
	 * 漫画それぞれのタイトルを返します。
	 * @return mSubTitle 漫画それぞれのタイトル
	 */
	public String getSubTitle() {
		return mSubTitle;
	}

	/**
	 * サムネイルURLを返します。
	 * @return mThumb サムネイルURL
	 */
	public String getThumb() {
		return mThumb;
	}

	/**
	 * タイトルIDを返します。
	 * @return mTitleId タイトルID
	 */
	public String getTitleId() {
		return mTitleId;
	}

	/**
	 * タイトル名を返します。
	 * @return mTitleNm タイトル名
	 */
	public String getTitleNm() {
		return mTitleNm;
	}

	/**
	 * ZIPサイズ(BIN)を返します。
	 * @return mTotalCapacity ZIPサイズ(BIN)
	 */
	public int getTotalCapacity() {
		// The ZIP size is held as an int, so a size above Integer.MAX_VALUE (2147483647 bytes,
		// about 2 GB) cannot be represented.
		return mTotalCapacity;
	}

	/**
	 * トータルページを返します。
	 * @return mTotalPage トータルページ
	 */
	public int getTotalPage() {
		// Holds 0 until setTotalPage is called, the same value an empty book would give.
		return mTotalPage;
	}

	/**
	 * 作者名を設定します。
	 * @param pAuthorNm 作者名
	 */
	public void setAuthorNm(String pAuthorNm) {
		mAuthorNm = pAuthorNm;
	}

	/**
	 * ダウンロード済みBINファイルBダウンロードフラグを設定します。
	 * @param pBinBDlFlg ダウンロード済みBINファイルBダウンロードフラグ(1:Bダウンロード済み, 0, -999:未ダウンロード)
	 */
	public void setBinBDlFlg(int pBinBDlFlg) {
		mBinBDlFlg = pBinBDlFlg;
	}

	/**
	 * 書籍フォーマットIDを設定します。
	 * @param pBookFormatId 書籍フォーマットID
	 */
	public void setBookFormatId(int pBookFormatId) {
		mBookFormatId = pBookFormatId;
	}

	/**
	 * 本棚IDを設定します。
	 * @param pBookshelfId 本棚ID
	 */
	public void setBookshelfId(int pBookshelfId) {
		mBookshelfId = pBookshelfId;
	}

	/**
	 * コンテンツIDを設定します。
	 * @param pContentId コンテンツID
	 */
	public void setContentId(String pContentId) {
		mContentId = pContentId;
	}

	/**
	 * コンテンツのパスを設定します。
	 * @param pContentPath
	 */
	public void setContentPath(String pContentPath) {
		mContentPath = pContentPath;
	}

	/**
	 * コンテンツタイプを設定します。
	 * @param pContentType コンテンツタイプ
	 */
	public void setContentType(int pContentType) {
		mContentType = pContentType;
	}

	/**
	 * ダウンロード可否フラグを設定します。
	 * @param pDispFlg ダウンロード可否フラグ
	 */
	public void setDispFlg(int pDispFlg) {
		mDispFlg = pDispFlg;
	}

	/**
	 * ダウンロード期限日付を設定します。
	 * @param pDlLimitDt ダウンロード期限日付
	 */
	public void setDlLimitDt(String pDlLimitDt) {
		mDlLimitDt = pDlLimitDt;
	}

	/**
	 * MAC鍵生成用情報を設定します。
	 * @param pEncryptValue MAC鍵生成用情報
	 */
	public void setEncryptValue(String pEncryptValue) {
		mEncryptValue = pEncryptValue;
	}

	/**
	 * レイアウトタイプを設定します。
	 * @param pLayoutType レイアウトタイプ
	 */
	public void setLayoutType(String pLayoutType) {
		mLayoutType = pLayoutType;
	}

	/**
	 * コンテンツの閲覧日付を設定します。
	 * @param pReadingDate コンテンツの閲覧日付
	 */
	public void setReadingDate(String pReadingDate) {
		mReadingDate = pReadingDate;
	}

	/**
	 * ビューア見開き設定を設定します。
	 * @param pSpreadType ビューア見開き設定
	 */
	public void setSpreadType(String pSpreadType) {
		mSpreadType = pSpreadType;
	}

	/**
	 * 漫画それぞれのタイトルを設定します。
	 * @param pSubTitle 漫画それぞれのタイトル
	 */
	public void setSubTitle(String pSubTitle) {
		mSubTitle = pSubTitle;
	}

	/**
	 * サムネイルURLを設定します。
	 * @param pThumb サムネイルURL
	 */
	public void setThumb(String pThumb) {
		mThumb = pThumb;
	}

	/**
	 * タイトルIDを設定します。
	 * @param pTitleId タイトルID
	 */
	public void setTitleId(String pTitleId) {
		mTitleId = pTitleId;
	}

	/**
	 * タイトル名を設定します。
	 * @param pTitleNm タイトル名
	 */
	public void setTitleNm(String pTitleNm) {
		mTitleNm = pTitleNm;
	}

	/**
	 * ZIPサイズ(BIN)を設定します。
	 * @param pTotalCapacity ZIPサイズ(BIN)
	 */
	public void setTotalCapacity(int pTotalCapacity) {
		mTotalCapacity = pTotalCapacity;
	}

	/**
	 * トータルページを設定します。
	 * @param pTotalPage トータルページ
	 */
	public void setTotalPage(int pTotalPage) {
		mTotalPage = pTotalPage;
	}
}
