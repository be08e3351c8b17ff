/*
 * Stores and reads per-volume reading positions, bookmarks and markers in one SQLite table, keyed
 * by content_id and by the kind column (0, 1 or 2, as noted below). Rows fall into two families
 * that the queries keep apart. Rows with a null binb_memo_id are read back as AutoBookmark objects
 * through getList. Rows with a binb_memo_id are written either from BinBBookmark objects or as a
 * single auto-bookmark string per volume. Deletes and updates build literal WHERE text through
 * addWhereString, while reads use the placeholder WHERE constants with argument arrays.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.gartevex.binb.app.lib.BinBBookmark;
import model.AutoBookmark;
import app.util.AppUtils;

/**
 * しおり・マーカーDB操作クラス
 *
 */
public class T_BookmarkMarkerTableDao extends TableAccessBase {
	/** テーブル名 */
	public static final String TABLE_NAME = "local_bookmark_marker_table";

	/** テーブル作成SQL文 */
	public static final String CREATE_TABLE_SQL =
		" CREATE TABLE local_bookmark_marker_table" +
		"(" +
		"_id INTEGER  PRIMARY KEY  AUTOINCREMENT , " +
		"content_id TEXT  NOT NULL , " + 			// 1巻ごとのサーバーID
	    "kind INTEGER  NOT NULL , " +				// 自動しおりorブックマークorマーカー
	    "marker_string TEXT , " + 					// 開始文字列
	    "updated TEXT , " +						// 登録日時
	    "binb_memo_id TEXT " +						// BinB管理のID
	    ")";

	/* kindカラムの値 0:自動しおり  1:ブックマーク  2:マーカー  */

	/** kind指定WHERE SQL */
	private final String WHERE_SQL_KIND = "kind = ? ";

	/** content_id/kind指定WHERE SQL */
	private final String WHERE_SQL_CONTENTID_KIND = "content_id = ? " +
												" AND kind = ? ";
	/**ID指定WHERE SQL */
	private final String WHERE_SQL_ID = "_id = ? ";

	/**
	 * コンストラクタ
	 * @param db DB操作オブジェクト
	 */
	public T_BookmarkMarkerTableDao(SQLiteDatabase db){
		super(db,TABLE_NAME);

		// CREATE runs only when the table is reported missing, so building this DAO over an
		// existing database keeps its rows.
		if ( !isExistsTable() )
			db.execSQL(CREATE_TABLE_SQL);
	}

    /**
     * WHERE用パラメータ追加
     * @param sb SQL用バッファ
     * @param key キー
     * @param value 値
     */
    private void addWhereString(StringBuffer sb,
    		String key, Object value){
    	// A null buffer is ignored silently, so the caller keeps whatever WHERE text it already
    	// had.
    	if ( sb != null ){
    		// Only the first condition omits the AND; e.g. content_id "12" then kind 0 gives "
    		// content_id = '12' AND  kind = '0'".
    		if (sb.length() > 0) {
    			sb.append(" AND ");
    		}

    		sb.append(" " + key + " = ");
    		// The value is inlined as a quoted SQL literal with embedded quotes doubled, which is
    		// why callers pass null as the argument array to delete and update; value must not be
    		// null, because toString is called on it.
    		sb.append(DatabaseUtils.sqlEscapeString(value.toString()));
    	}
    }

    /** BinB自動バックアップ機能のしおりのIDを取得する */
	private String getBinBAutoBookmarkMemoId(Context c, String content_id ){
		String id = null;
		// A null context or an empty content_id returns null without querying.
		if (c != null && !TextUtils.isEmpty(content_id)){
			// Looks only at kind 0 rows that carry a memo id, which is the row
			// insertOrUpdateBinBAutoBookmark writes; if several match, the first row returned
			// wins.
			Cursor cursor = mDataBase.query(TABLE_NAME,
									new String[]{ "binb_memo_id" },
									WHERE_SQL_CONTENTID_KIND + " AND binb_memo_id IS NOT NULL ",
									new String[]{ content_id, String.valueOf(0) },
									null, null, null);
			if (cursor != null){
				// moveToFirst puts the cursor on a row before getString, and the count check keeps
				// getString off an empty cursor.
				cursor.moveToFirst();
				if (cursor.getCount() != 0) {
					id = cursor.getString(cursor.getColumnIndex("binb_memo_id"));
				}
				closeCursor(cursor);// カーソルを閉じる
			}
		}

		return id;
	}

	/** 指定カラムの値を取得する(カラムがなければnull) */
	private Object getColumnValue(Cursor cursor, String column, boolean isInt){
		// A column absent from the cursor gives -1 from getColumnIndex and is reported as null
		// rather than read.
		int index = cursor.getColumnIndex(column);
		if (index < 0)
			return null;
		// isInt picks getInt boxed as Integer over getString, so callers can cast the string case
		// to String.
		return isInt ? (Object) Integer.valueOf(cursor.getInt(index)) : (Object) cursor.getString(index);
	}

	/** BinBのしおり情報をJSONオブジェクトに変換する */
	private JSONObject getJson(Cursor cursor){
		JSONObject main;
		try{
			// Builds a top-level object with ID, SelStr, Pos and Index, plus a nested Memo object
			// filled from the offset, comment and binb_* columns.
			main = new JSONObject();

			JSONObject memo = new JSONObject();

			main.put("ID", cursor.getString(cursor.getColumnIndex("binb_memo_id")));
			main.put("SelStr", cursor.getString(cursor.getColumnIndex("marker_string")));
			// With org.json, putting a null value removes the key, so any column this row or
			// cursor lacks is simply absent from the output.
			main.put("Pos", getColumnValue(cursor, "position", true));
			main.put("Index", getColumnValue(cursor, "color", true));

			memo.put("SettingDate", getColumnValue(cursor, "binb_setting_date", false));
			memo.put("StartAddress", getColumnValue(cursor, "start_offset", true));
			memo.put("EndAddress", getColumnValue(cursor, "end_offset", true));

			String text = (String) getColumnValue(cursor, "comment", false);
			if (text != null)
				memo.put("Text", text);

			memo.put("Color", getColumnValue(cursor, "binb_memo_color", false));
			memo.put("ContentDate", getColumnValue(cursor, "binb_content_date", false));
			memo.put("StartTPbIndex", getColumnValue(cursor, "binb_start_tpb_index", true));
			memo.put("StartTPbAddress", getColumnValue(cursor, "binb_start_tpb_address", true));
			memo.put("StartStr", getColumnValue(cursor, "binb_start_str", false));
			memo.put("EndTPbIndex", getColumnValue(cursor, "binb_end_tpb_index", true));
			memo.put("EndTPbAddress", getColumnValue(cursor, "binb_end_tpb_address", true));
			memo.put("EndStr", getColumnValue(cursor, "binb_end_str", false));
			memo.put("StrLength", getColumnValue(cursor, "binb_str_length", true));

			main.put("Memo", memo);

			return main;
		}catch(JSONException e){
			// On a JSONException the whole entry is dropped and null is returned, which
			// getReaderSettingMap passes to array.put unchanged.
			main = null;
		}
		return main;
	}

	/** しおり・マーカーのリストを取得する */
	private AutoBookmark[] getList(Cursor cursor) {
		AutoBookmark[] result = null;
		if (cursor != null ){
			// Rows are read from the first one onward, and getCount bounds the loop so moveToNext
			// is called once per row.
			cursor.moveToFirst();
			int num = cursor.getCount();

			if (num != 0){
				result = new AutoBookmark[num];
				for (int i = 0; i < num; i++){
					AutoBookmark wk = new AutoBookmark(
							cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getString(cursor.getColumnIndex("content_id")),
							cursor.getInt(cursor.getColumnIndex("kind")),
							cursor.getString(cursor.getColumnIndex("marker_string")),
							cursor.getString(cursor.getColumnIndex("updated"))
							);

					result[i] = wk;
					cursor.moveToNext();
				}
			}
			// The cursor is closed here, so callers must hand over a fresh cursor and not use it
			// afterwards.
			closeCursor(cursor);
		}
		// A null cursor and a cursor with zero rows both yield an empty array, so callers test
		// length instead of null.
		if ( result == null )
			result = new AutoBookmark[0];
		return result;
	}

	/** BinB用ブックマーク・マーカー情報の削除DELETE WHERE句作成 */
	private String makeDeleteWhere( String content_id, BinBBookmark bookmark ){
		// Matches on content_id plus the value of bookmark.getId() as binb_memo_id. The same memo id
		// under another volume is therefore kept.
		StringBuffer wk_sql = new StringBuffer();
		addWhereString(wk_sql, "content_id", content_id);
		addWhereString(wk_sql, "binb_memo_id", bookmark.getId());
		return wk_sql.toString();
	}

	/**
	 * 指定巻のしおり・マーカーをすべて削除する。
	 * @param context コンテキスト
	 * @param content_id 1巻毎のサーバーID
	 * @return 実行されたらtrue、されなければfalse
	 */
	public boolean deleteAllBookMarkMarker(Context context, String content_id) {

		// The context is only null-checked; it plays no other part in the delete.
		if ( context == null || content_id == null) {
			return false;
		}

		StringBuffer wk_sql = new StringBuffer();// 更新条件SQL

		// 更新条件
		// content_id
		addWhereString(wk_sql, "content_id", content_id);

		// 直接SQL文を指定してDB更新
		mDataBase.delete(TABLE_NAME, wk_sql.toString(), null);

        // True means the delete was issued, not that any row matched; every kind for the volume
        // goes, with or without a binb_memo_id.
        return true;
    }

	/**
	 * 指定巻の指定種類のしおり・マーカーを削除する
	 * @param context コンテキスト
	 * @param content_id 1巻ごとのサーバーID
	 * @param kind 自動しおり・ブックマーク・マーカーのいずれかの種類
	 * @return 実行されたらtrue、されなければfalse
	 */
	public boolean deleteKindBookMarkMarker(Context context, String content_id, int kind) {

		if ( context == null || content_id == null) {
			return false;
		}

		StringBuffer wk_sql = new StringBuffer();// 更新条件SQL

		// 更新条件
		// content_id
		addWhereString(wk_sql, "content_id", content_id);

		// kind
		addWhereString(wk_sql, "kind", kind);

		// 直接SQL文を指定してDB更新
		mDataBase.delete(TABLE_NAME, wk_sql.toString(), null);

        // Unlike the getters, this removes rows of the kind whether or not they carry a
        // binb_memo_id, and true does not imply that rows were removed.
        return true;
    }

	/** BinB自動バックアップ機能のしおり削除 */
	public boolean deleteBinBAutoBookmark( Context context, String content_id ) {
		if ( context == null || content_id == null) {
			return false;
		}

		StringBuffer wk_sql = new StringBuffer();// 更新条件SQL

		// 更新条件
		// content_id
		addWhereString(wk_sql, "content_id", content_id);
		// Kind 0 with a non-null memo id targets only the BinB auto-bookmark row, leaving the kind
		// 0 row without a memo id that getAutoBookmark reads.
		addWhereString(wk_sql, "kind", 0);

		// Appended by hand because addWhereString can only emit equality tests.
		wk_sql.append(" AND ").append( "binb_memo_id" ).append(" IS NOT NULL ");

		// 直接SQL文を指定してDB更新
		mDataBase.delete(TABLE_NAME, wk_sql.toString(), null);

        return true;
	}

	/** BinBのブックマーク・マーカーを削除する */
	public boolean deleteBinBBookmark( Context c, String content_id, BinBBookmark bookmark ){
		// Returns false only for a null context or bookmark; otherwise it returns true whether or
		// not a row matched.
		if ( c == null || bookmark == null) {
			return false;
		}

		// 直接SQL文を指定してDB更新
		mDataBase.delete(TABLE_NAME, makeDeleteWhere( content_id, bookmark ), null);

        return true;
	}

	/**
	 * しおりを取得する。
	 * @param context コンテキスト
	 * @param content_id 1巻毎のサーバーID
	 * @return 自動しおり(以前の終了位置など)
	 */
	public AutoBookmark getAutoBookmark( Context context, String content_id ){
		AutoBookmark result = null;

		// The IS NULL filter excludes the BinB auto-bookmark row of the same volume, so only a row
		// stored without a memo id is returned, the first one if several exist.
		if ( context != null && !TextUtils.isEmpty(content_id) ){
			Cursor cursor = mDataBase.query(TABLE_NAME,
									null,
									WHERE_SQL_CONTENTID_KIND +
									" AND binb_memo_id IS NULL ",
									new String[]{ content_id, String.valueOf(0) },
									null,
									null,
									null);

			// getList closes the cursor and never returns null, so only the length needs checking.
			AutoBookmark[] array = getList(cursor);
			if (array.length > 0)
				result = array[0];
		}

		return result;
	}

	/**
	 * ブックマークのリストを取得する。
	 * @param context コンテキスト
	 * @param content_id 1巻毎のサーバーID
	 * @return ブックマークリスト(更新日付の降順)
	 */
	public AutoBookmark[] getBookmarkListByDate( Context context, String content_id ){
		// Kind 1 rows without a memo id, newest first by the updated text; bad input gives an
		// empty array, not null.
		if ( context != null && !TextUtils.isEmpty(content_id) ){
			Cursor cursor = mDataBase.query(TABLE_NAME,
									null,
									WHERE_SQL_CONTENTID_KIND +
									" AND binb_memo_id IS NULL ",
									new String[]{ content_id, String.valueOf(1) },
									null,
									null,
									"updated DESC ");

			return getList(cursor);
		}

		return new AutoBookmark[0];
	}

	/**
	 * マーカーのリストを取得する。
	 * @param context コンテキスト
	 * @param content_id 1巻毎のサーバーID
	 * @return マーカーリスト(更新日付の降順)
	 */
	public AutoBookmark[] getMarkerListByDate( Context context, String content_id ){
		// Same query as getBookmarkListByDate, with kind 2 instead of kind 1.
		if ( context != null && !TextUtils.isEmpty(content_id) ){
			Cursor cursor = mDataBase.query(TABLE_NAME,
									null,
									WHERE_SQL_CONTENTID_KIND +
									" AND binb_memo_id IS NULL ",
									new String[]{ content_id, String.valueOf(2) },
									null,
									null,
									"updated DESC ");

			return getList(cursor);
		}

		return new AutoBookmark[0];
	}

	/**
	 * 指定のマーカーオブジェクトを取得する。
	 * @param context コンテキスト
	 * @param id マーカーのID
	 * @return 該当のマーカー(なければnull)
	 */
	public AutoBookmark getMarker( Context context, String id ){
		AutoBookmark result = null;
		if ( context != null && !TextUtils.isEmpty(id) ){
			// id is matched against the _id primary key, not content_id, and BinB rows are
			// excluded, so at most one row comes back.
			Cursor cursor = mDataBase.query(TABLE_NAME,
									null,
									WHERE_SQL_ID + " AND binb_memo_id IS NULL ",
									new String[]{ id },
									null,
									null,
									null);

			AutoBookmark[] array = getList(cursor);
			if (array.length > 0)
				result = array[0];
		}
		return result;
	}

	/**
	 * 指定巻のマーカーリスト取得(dotbookタイプ)
	 * @param context コンテキスト
	 * @param content_id 1巻毎のサーバーID
	 * @return マーカーリスト(更新日付の降順)
	 */
	public AutoBookmark[] getMarkerListByDotBookId( Context context, String content_id ){
		// Runs the same kind 2 query as getMarkerListByDate, so both return the same rows in the
		// same order.
		if ( context != null && !TextUtils.isEmpty(content_id) ){
			Cursor cursor = mDataBase.query(TABLE_NAME,
									null,
									WHERE_SQL_CONTENTID_KIND +
									" AND binb_memo_id IS NULL ",
									new String[]{ content_id, String.valueOf(2) },
									null,
									null,
									"updated DESC ");

			return getList(cursor);
		}

		return new AutoBookmark[0];
	}

	/**
	 * 全巻のしおりを取得する
	 * @param c コンテキスト
	 * @return 自動しおりの配列(なければnull)
	 */
	public AutoBookmark[] getAutoBookmarkList(Context c){
		// Covers kind 0 rows without a memo id across all volumes.
		if (c != null) {
			Cursor cursor = mDataBase.query(TABLE_NAME,
									null,
									WHERE_SQL_KIND + " AND binb_memo_id IS NULL ",
									new String[]{ String.valueOf(0) },
									null,
									null,
									null);

			AutoBookmark[] array = getList(cursor);
			if (array.length > 0)
				return array;
		}
		// Unlike the other list getters, an empty result or a null context becomes null rather
		// than an empty array.
		return null;
	}

	/**
	 * 指定の巻のしおりをBinB用文字列で返す
	 * @param c コンテキスト
	 * @param content_id 1巻毎のサーバーID
	 * @return BinB用しおりを表す文字列
	 */
	public String getBinBAutoBookmark(Context c, String content_id){
		if (c != null && !TextUtils.isEmpty(content_id)){
			// Reads marker_string from the BinB auto-bookmark row, the string stored by
			// insertOrUpdateBinBAutoBookmark; null when no such row exists.
			Cursor cursor = mDataBase.query(TABLE_NAME,
				new String[]{ "marker_string" },						// カラム名
				WHERE_SQL_CONTENTID_KIND + " AND binb_memo_id IS NOT NULL ",
				new String[]{ content_id, String.valueOf(0) },
				null, // group by
				null, // having
				null // order by
			);

			return getBinBAutoBookmark(cursor);
		}

		return null;
	}

	/** カーソルからBinB用文字列に変換する */
	private String getBinBAutoBookmark(Cursor cursor){
		String result = null;
		if (cursor != null){
			cursor.moveToFirst();
			if (cursor.getCount() != 0){
				result = cursor.getString(cursor.getColumnIndex("marker_string"));
			}
			closeCursor(cursor);// カーソルを閉じる
		}
		return result;
	}

	/**
	 * 自動しおりを挿入する
	 * @param c コンテキスト
	 * @param content_id 1巻毎のサーバーID
	 * @param str 文字列(BinBのタイプに合わせる)
	 * @return 結果
	 */
	public boolean insertOrUpdateBinBAutoBookmark(Context c, String content_id, String str){
		if (c != null && str != null && content_id != null){
			// Looking up the existing memo id decides between insert and update, which keeps one
			// BinB auto-bookmark row per volume as long as all writes come through here.
			String binb_memo_id = getBinBAutoBookmarkMemoId( c, content_id );

			if ( binb_memo_id == null ){
				//新規
				ContentValues wk_cv = new ContentValues();
				wk_cv.put("content_id", content_id);
				wk_cv.put("kind", 0);
				// A new memo id is "a" followed by the current millisecond count, e.g. 123456789
				// gives "a123456789"; being non-null is what marks the row as the BinB one for the
				// other queries.
				wk_cv.put("binb_memo_id", "a" + System.currentTimeMillis() );
				wk_cv.put("marker_string", str);

				// 直接SQL文を指定してDB挿入
				long result = mDataBase.insert(TABLE_NAME, null, wk_cv);
				// insert returns -1 on failure, which is reported as false; updated is never set
				// on this row.
				if ( result < 0 )
					return false;
			}else{
				//更新
				return updateBinBAutoBookmark( c, content_id, str, binb_memo_id );

			}

			return true;
		}

		return false;
	}

	/**
	 * 自動しおりを更新版
	 * @param content_id 1巻毎のサーバーID
	 * @param binb_memo_id しおり・マーカーのID
	 * @param str 文字列(BinBのタイプに合わせる)
	 * @return 結果
	 */
	public boolean updateBinBAutoBookmark(Context c, String content_id, String str, String binb_memo_id){
		// Matches on content_id, kind 0 and the given memo id, and returns true once the update is
		// issued, even if no row matched, such as for a stale memo id.
		if (c != null && str != null && content_id != null){
			ContentValues wk_cv = new ContentValues();// 更新内容CV
			wk_cv.put("marker_string", str);

			StringBuffer wk_sql = new StringBuffer();// 更新条件SQL
			// 更新条件
			// content_id
			addWhereString(wk_sql, "content_id", content_id);
			addWhereString(wk_sql, "kind", 0);
			addWhereString(wk_sql, "binb_memo_id", binb_memo_id);

			// 直接SQL文を指定してDB更新
			mDataBase.update(TABLE_NAME, wk_cv, wk_sql.toString(), null);

			return true;
		}

		return false;
	}

	/**
	 * しおり・マーカー挿入(BinB用)
	 */
	public boolean insertBinBBookmark(Context c, String content_id, BinBBookmark bookmark ){
		// hasNoEnd() true stores kind 1, otherwise kind 2. Only binb_memo_id, content_id, kind and
		// updated are written, so marker_string stays null. The insert result is not checked.
		if (c != null && bookmark != null){
			ContentValues wk_cv = new ContentValues();// 更新内容CV

			wk_cv.put("binb_memo_id", bookmark.getId());
			wk_cv.put("content_id", content_id );
			// ブックマークかマーカーかで分ける。
			if ( bookmark.hasNoEnd() )
				wk_cv.put("kind", 1);// ブックマーク
			else
				wk_cv.put("kind", 2);// マーカー

			// updated is text in yyyy-MM-dd HH:mm:ss form, so sorting it as text follows time
			// order.
			String now_date = AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
			wk_cv.put("updated", now_date);

			// 直接SQL文を指定してDB挿入
			mDataBase.insert(TABLE_NAME, null, wk_cv);

			return true;
		}

		return false;
	}

	/**
	 * マーカー挿入(dotbook用)
	 * @param c コンテキスト
	 * @param marker マーカー
	 * @return 成功したらtrue、失敗したらfalse
	 */
	public boolean insertMarker( Context c, AutoBookmark marker ){
		if (c != null && marker != null){

			// Only kind 2 objects are stored; any other kind returns false without touching the
			// table, and the insert result is not checked.
			if ( marker.getKind() == 2 ){
				// 直接SQL文を指定してDB挿入
				mDataBase.insert(TABLE_NAME, null, marker.toContentValues() );

				return true;
			}

		}

		return false;
	}

	/** BinBリーダー用設定を取得 */
	public Map<String, JSONArray> getReaderSettingMap(){
		Map<String, JSONArray> result = new HashMap<String, JSONArray>();

		// Selects every BinB bookmark and marker row (kind 1 or 2 with a memo id) across all
		// volumes, ordered by memo id so that each volume's array follows that order.
		Cursor cursor = mDataBase.query(TABLE_NAME,
							null,
							"binb_memo_id IS NOT NULL " +
							" AND (" + WHERE_SQL_KIND + " OR " + WHERE_SQL_KIND + ")",
							new String[]{  String.valueOf(1), String.valueOf(2) },
							null, null, "binb_memo_id ASC ");

		if (cursor != null){
			cursor.moveToFirst();
			int num = cursor.getCount();
			if (num != 0){
				for (int i = 0; i < num; i++){
					String content_id = cursor.getString(cursor.getColumnIndex("content_id"));
					// Arrays are created on first sight of a content_id and stored in the map, so
					// later rows of the same volume append to the same array.
					JSONArray array = result.get(content_id);

					if (array == null){
						array = new JSONArray();
						result.put(content_id, array);
					}

					array.put(getJson(cursor));
					cursor.moveToNext();
				}
			}
			closeCursor(cursor);
		}

		// The result is an empty map, never null, when the cursor is null or has no rows.
		return result;
	}
}
