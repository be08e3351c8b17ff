package jp.co.solrodex.cmoatab.api.info;

/**
 * 本棚配下コンテンツデータ保持用クラス（親クラス）
 * 
 *
 */
public class ContentsInfo {

	/**
	 * 本棚情報
	 */
	private BookShelfInfo	mBookShelfInfo = null;
	
	/**
	 * コンテンツ一覧
	 */
	private ContentsListInfo	mContentsListInfo = null;
	
	/**
	 * コンテンツタイトル情報
	 */
	private ContentTitleInfo	mContentTitleInfo = null;
	
	/**
	 * コンストラクタ
	 */
	public ContentsInfo() {
		// All three references start null, so each getter returns null until its setter runs.
		super();
	}
	
	/**
	 * 本棚情報 getter
	 * @return bookShelfInfo
	 */
	public BookShelfInfo getBookShelfInfo() {
		return mBookShelfInfo;
	}
	
	/**
	 * コンテンツ一覧 getter
	 * @return contentsListInfo
	 */
	public ContentsListInfo getContentsListInfo() {
		return mContentsListInfo;
	}
	/**
	 * コンテンツタイトル情報 getter
	 * @return mContentTitleInfo
	 */
	public ContentTitleInfo getContentTitleInfo() {
		return mContentTitleInfo;
	}
	
	/**
	 * 本棚情報 setter
	 * @param info 本棚情報
	 */
	public void setBookShelfInfo(BookShelfInfo info) {
		// Setters keep the passed reference without copying, so later changes to that object show
		// through the getters.
		this.mBookShelfInfo = info;
	}
	
	
	/**
	 * コンテンツ一覧 setter
	 * @param info
	 */
	public void setContentsListInfo(ContentsListInfo info) {
		this.mContentsListInfo = info;
	}
	/**
	 * コンテンツタイトル情報 setter
	 * @param mContentTitleInfo
	 */
	public void setContentTitleInfo(ContentTitleInfo mContentTitleInfo) {
		this.mContentTitleInfo = mContentTitleInfo;
	}
}
