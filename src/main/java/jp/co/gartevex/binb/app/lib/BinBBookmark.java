/*
 * Holds one bookmark or memo range in a book and converts it to and from the reader's JSON form.
 * fromJson accepts two layouts: a record whose range fields sit in a nested "Memo" object, or a
 * flat record that carries them at top level. toJson always writes the nested form, so its output
 * reads back through fromJson. Equality and hashing use only id, so copies with the same id
 * collapse into one entry in sets and maps.
 */
package jp.co.gartevex.binb.app.lib;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマーク
 * 
 *
 */
public final class BinBBookmark implements Serializable {

	boolean hidden = false;
	boolean highlighted = false;
	String id = "";
	int index = -1;
	String selectedText = "";
	String settingDate = "";
	int startAddress = 0;
	/**
	 * -1 marks a range with no end yet. hasNoEnd tests endAddress < 0, so any negative value read
	 * from JSON also counts as open.
	 */
	int endAddress = -1;
	String text = "";
	String color = "55FF0000";
	String contentDate = "";
	int startTpbIndex;
	int startTpbAddress;
	String startStr = "";
	int endTpbIndex;
	int endTpbAddress;
	String endStr = "";
	int strLength;
	int position = 0;

	public BinBBookmark() {
	}

	/**
	 * JSONからブックマークを作成
	 */
	public BinBBookmark(JSONObject memoObj) {
		this.fromJson(memoObj);
	}

	/**
	 * Optional keys keep their defaults when absent. The outer keys are read first, so a missing
	 * or non-int StartAddress or EndAddress stops parsing midway through the swallowed
	 * JSONException. At that point ID, SelStr, Pos and Index are already set, the later fields
	 * keep their earlier values, and the caller gets no signal.
	 */
	public void fromJson(JSONObject memoObj) {

		try {

			if(memoObj.has("ID")) {
				this.id = memoObj.getString("ID");

			}

			if(memoObj.has("SelStr")) {
				this.selectedText = memoObj.getString("SelStr");

			}

			if(memoObj.has("Pos")) {
				this.position = memoObj.getInt("Pos");

			}

			if(memoObj.has("Index")) {
				this.index = memoObj.getInt("Index");

			}

			// Falls back to the outer object, so a flat record such as
			// {"StartAddress":3,"EndAddress":9} parses the same as one nested under Memo.
			JSONObject memo = memoObj;
			if(memoObj.has("Memo")) {
				memo = memoObj.getJSONObject("Memo");

			}

			this.startAddress = memo.getInt("StartAddress");
			this.endAddress = memo.getInt("EndAddress");

			if(memo.has("SettingDate")) {
				this.settingDate = memo.getString("SettingDate");
			}

			if(memo.has("Text")) {
				this.text = memo.getString("Text");

			}

			if(memo.has("Color")) {
				this.color = memo.getString("Color");

			}

			if(memo.has("ContentDate")) {
				this.contentDate = memo.getString("ContentDate");

			}

			if(memo.has("StartTPbIndex")) {
				this.startTpbIndex = memo.getInt("StartTPbIndex");

			}

			if(memo.has("StartTPbAddress")) {
				this.startTpbAddress = memo.getInt("StartTPbAddress");

			}

			if(memo.has("StartStr")) {
				this.startStr = memo.getString("StartStr");
			}

			if(memo.has("EndTPbIndex")) {
				this.endTpbIndex = memo.getInt("EndTPbIndex");

			}

			if(memo.has("EndTPbAddress")) {
				this.endTpbAddress = memo.getInt("EndTPbAddress");

			}

			if(memo.has("EndStr")) {
				this.endStr = memo.getString("EndStr");

			}

			if(memo.has("StrLength")) {
				this.strLength = memo.getInt("StrLength");

			}

		} catch (JSONException e) {
			return;
		}
	}

	/**
	 * ブックマークの色文字列
	 */
	public String getColor() {

		return this.color;
	}

	public String getId() {

		return this.id;
	}

	/**
	 * ブックマークのIndex
	 */
	public int getIndex() {

		return this.index;
	}

	/**
	 * Returns null when the JSON library rejects a value. Text is left out when text is null, so
	 * reading the result back through fromJson keeps "" for it.
	 */
	public JSONObject toJson() {

		JSONObject obj = new JSONObject();
		JSONObject memo = new JSONObject();
		try {
			obj.put("ID", this.id);
			obj.put("SelStr", this.selectedText);
			obj.put("Pos", this.position);
			obj.put("Index", this.index);
			memo.put("SettingDate", this.settingDate);
			memo.put("StartAddress", this.startAddress);
			memo.put("EndAddress", this.endAddress);
			if (this.text != null) {
				memo.put("Text", this.text);
			}
			memo.put("Color", this.color);
			memo.put("ContentDate", this.contentDate);
			memo.put("StartTPbIndex", this.startTpbIndex);
			memo.put("StartTPbAddress", this.startTpbAddress);
			memo.put("StartStr", this.startStr);
			memo.put("EndTPbIndex", this.endTpbIndex);
			memo.put("EndTPbAddress", this.endTpbAddress);
			memo.put("EndStr", this.endStr);
			memo.put("StrLength", this.strLength);

			obj.put("Memo", memo);
		} catch (JSONException e) {
			obj = null;
		}
		return obj;
	}

	@Override
	public boolean equals(Object object) {

		// Compares id only, so two bookmarks that still hold the default "" id are equal. A null
		// id set through setId makes this throw NullPointerException.
		return object instanceof BinBBookmark && this.id.equals(((BinBBookmark) object).id);
	}

	/**
	 * ブックマークの位置
	 */
	public int getPosition() {

		return this.position;
	}

	/**
	 * 選択文字列
	 */
	public String getSelectedText() {

		return this.selectedText;
	}

	/**
	 * ブックマーク開始アドレス
	 */
	public int getStartAddress() {

		return this.startAddress;
	}

	/**
	 * ブックマークの色設定
	 */
	public void setColor(String color) {

		this.color = color;
	}

	@Override
	public int hashCode() {

		return this.id.hashCode();
	}

	/**
	 * ブックマークのテキスト
	 */
	public String getText() {

		return this.text;
	}

	/**
	 * 終了アドレスが未設定か
	 */
	public boolean hasNoEnd() {

		return (this.endAddress < 0);
	}

	public void setEndAddress(int endAddress) {

		this.endAddress = endAddress;
	}

	public void setId(String id) {

		this.id = id;
	}

	public void setIndex(int index) {

		this.index = index;
	}

	public void setPosition(int position) {

		this.position = position;
	}

	/**
	 * 開始アドレスを設定
	 */
	public void setStartAddress(int startAddress) {

		this.startAddress = startAddress;
	}

	/**
	 * ブックマークテキストの設定
	 */
	public void setText(String text) {

		this.text = text;
	}
}
