package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.ResponseParameter;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * ワンタイムトークン取得レスポンスDTO<br>
 */

public class GetOneTimeVcodeResponse extends BaseResponse {
	/**  vcode値  */
	@ResponseParameter("vcode")
	private String mVcode = null;

	/**  書籍形態  */
	@ResponseParameter("book_format")
	private String mBookFormat = null;

	/**  レイアウトタイプ  */
	@ResponseParameter("layout_type")
	private String mLayoutType = null;

	/**
	 * 引数なしコンストラクタ. <br>
	 */
	public GetOneTimeVcodeResponse() {
	}

	/**
	 * 書籍形態を取得します。
	 * 
	 * @return 書籍形態
	 */

	public String getBookFormat() {
		// book_format is a String here, as in GetOneTimeURLResponse, and layout_type is text as
		// well.
		return mBookFormat;
	}

	/**
	 * レイアウトタイプを取得します.<br>
	 * 
	 * @return レイアウトタイプ
	 */
	public String getLayoutType() {
		return mLayoutType;
	}

	/**
	 * Vcodeを取得します。
	 * 
	 * @return Vcode
	 */

	public String getVcode() {
		// Null until setVcode is called. All three fields start null.
		return mVcode;
	}

	/**
	 * 書籍形態を設定します.<br>
	 * 
	 * @param bookFormat
	 *        書籍形態
	 */

	public void setBookFormat(String bookFormat) {
		mBookFormat = bookFormat;
	}

	/**
	 * レイアウトタイプを設定します.<br>
	 * 
	 * @param layoutType
	 *        レイアウトタイプ
	 */
	public void setLayoutType(String layoutType) {
		mLayoutType = layoutType;
	}

	/**
	 * Vcodeを設定します.<br>
	 * 
	 * @param vcode
	 *        Vcode
	 */
	public void setVcode(String vcode) {
		mVcode = vcode;
	}
}
