/*
 * Holds the reader's display options and renders them as one JSON object. toJsonString wraps
 * toJson for callers that need a string. The setters only store values and do no range checks.
 */
package jp.co.gartevex.binb.app.lib;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReaderSetting implements Serializable {

	/**
	 * With no setter called, toJson writes fontSize 2, web fonts on, effects off and
	 * speedVScrollSpace 50. colorMode stays at -1, so no ColorMode object is written.
	 */
	int fontSize = 2;
	boolean useWebFont = true;
	boolean useEffect = false;
	int speedViewMode = 0;
	int speedVScrollSpace = 50;
	int colorMode = -1; // -1=Default
	int contrast = 0;
	String foreground = "";
	String background = "";
	String link = "";
	int forceFontFace = 0; // 強制的に変換する書体を指定
	boolean smallViewFacingPage = false;
	boolean changeFontSizePinch = false;
	boolean topImageCenter = false;
	int maxFontSize = 0;
	boolean pageAnimationEnabled = false;
	boolean bookmarkEnabled = false;
	boolean memoEnabled = false;

	public int getContrast() {

		return this.contrast;
	}

	/**
	 * 文字色を取得
	 */
	public String getForeground() {

		return this.foreground;
	}

	/**
	 * 読書環境のカラーモード取得
	 *
	 * @return -1=Default
	 */
	public int getColorMode() {

		return this.colorMode;
	}

	/**
	 * 文字サイズ取得
	 */
	public int getFontSize() {

		return this.fontSize;
	}

	/**
	 * 強制的に変換する書体を取得
	 */
	public int getForceFontFace() {

		return this.forceFontFace;
	}

	/**
	 * Keys use capitalised names such as FontSize and UseWebFont. The result is null if any put
	 * fails, so callers must check it.
	 */
	public JSONObject toJson() {

		JSONObject object;
		try {
			object = new JSONObject();
			JSONObject colorModeObject = new JSONObject();

			object.put("UseEffect", this.useEffect);
			object.put("UseWebFont", this.useWebFont);
			object.put("FontSize", this.fontSize);
			object.put("SpeedViewMode", this.speedViewMode);
			object.put("SpeedVScrollSpace", this.speedVScrollSpace);
			// A negative colorMode, such as the default -1, omits the whole ColorMode object.
			// contrast and the fg, bg and lnk colors are therefore sent only with a mode of 0 or
			// more.
			if (this.colorMode >= 0) {
				colorModeObject.put("mode", this.colorMode);
				colorModeObject.put("contrast", this.contrast);
				colorModeObject.put("fg", this.foreground);
				colorModeObject.put("bg", this.background);
				colorModeObject.put("lnk", this.link);
				object.put("ColorMode", colorModeObject);
			}
			object.put("ForceFontFace", this.forceFontFace);
			object.put("SmallViewFacingPage", this.smallViewFacingPage);
			object.put("ChangeFontSizePinch", this.changeFontSizePinch);
			object.put("TopImageCenter", this.topImageCenter);

		} catch (JSONException e) {
			return null;
		}
		return object;
	}

	/**
	 * Returns "" when toJson fails. A successful result always holds the fixed keys, so an empty
	 * string can only mean failure.
	 */
	public String toJsonString() {

		String json = "";
		JSONObject object = this.toJson();
		if (object != null) {
			json = object.toString();
		}
		return json;
	}

	/**
	 * テキストのスクロール方向
	 */
	public int getSpeedViewMode() {

		return this.speedViewMode;
	}

	public boolean isUseWebFont() {

		return this.useWebFont;
	}

	/**
	 * Pinchでフォントサイズを変更するかを設定する
	 */
	public void setChangeFontSizePinch(boolean changeFontSizePinch) {

		this.changeFontSizePinch = changeFontSizePinch;
	}

	/**
	 * 読書環境のカラーモードを変更
	 *
	 * @param colorMode
	 *            -1=Default
	 */
	public void setColorMode(int colorMode, int contrast, String foreground, String background,
			String link) {

		// Sets all five color values together. With a mode of -1 the values are still stored, but
		// toJson leaves them out.
		this.colorMode = colorMode;
		this.contrast = contrast;
		this.foreground = foreground;
		this.background = background;
		this.link = link;
	}

	public void setFontSize(int fontSize) {

		this.fontSize = fontSize;
	}

	/**
	 * 強制的に変換する書体を設定
	 */
	public void setForceFontFace(int forceFontFace) {

		this.forceFontFace = forceFontFace;
	}

	public void setSmallViewFacingPage(boolean smallViewFacingPage) {

		this.smallViewFacingPage = smallViewFacingPage;
	}

	/**
	 * テキストのスクロール時余白
	 */
	public void setSpeedVScrollSpace(int speedVScrollSpace) {

		this.speedVScrollSpace = speedVScrollSpace;
	}

	/**
	 * テキストのスクロール方向
	 */
	public void setSpeedViewMode(int speedViewMode) {

		this.speedViewMode = speedViewMode;
	}

	/**
	 * 画像を中央表示する
	 */
	public void setTopImageCenter(boolean topImageCenter) {

		this.topImageCenter = topImageCenter;
	}

	/**
	 * エフェクトを有効化するかを設定
	 */
	public void setUseEffect(boolean useEffect) {

		this.useEffect = useEffect;
	}

	/**
	 * Webフォントを使用するかを設定
	 */
	public void setUseWebFont(boolean useWebFont) {

		this.useWebFont = useWebFont;
	}

	public void setMaxFontSize(int maxFontSize) {

		this.maxFontSize = maxFontSize;
	}

	public void setPageAnimationEnabled(boolean pageAnimationEnabled) {

		this.pageAnimationEnabled = pageAnimationEnabled;
	}

	public void setBookmarkEnabled(boolean bookmarkEnabled) {

		this.bookmarkEnabled = bookmarkEnabled;
	}

	public void setMemoEnabled(boolean memoEnabled) {

		this.memoEnabled = memoEnabled;
	}
}
