package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * ワンタイム用URL取得レスポンスDTO<br>
 */

public class GetOneTimeURLResponse extends BaseResponse {

	/**  URL  */
	@ResponseParameter("url")
	private String mUrl = null;

	/**  書籍形態  */
	@ResponseParameter("book_format")
	private String mBookFormat = null;

	/**
	 * コンストラクタ
	 */
	public GetOneTimeURLResponse() {
	}

	/**
	 * 書籍形態を取得します。
	 * 
	 * @return 書籍形態
	 */

	public String getBookFormat() {
		// book_format is kept as a String, while the request's content_type, with the same label,
		// is an int.
		return mBookFormat;
	}

	/**
	 * URLを取得します。
	 * 
	 * @return URL
	 */

	public String getUrl() {
		// Null until setUrl is called.
		return mUrl;
	}

	/**
	 * 書籍形態を設定します。
	 * 
	 * @param bookFormat
	 *        書籍形態
	 */

	public void setBookFormat(String bookFormat) {
		mBookFormat = bookFormat;
	}

	/**
	 * URLを設定します。
	 * 
	 * @param url
	 *        URL
	 */
	public void setUrl(String url) {
		mUrl = url;
	}
}
