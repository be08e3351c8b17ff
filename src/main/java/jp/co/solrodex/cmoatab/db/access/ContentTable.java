/*
 * Reads purchased and unpurchased content records for titles from two SQLite tables, and creates
 * both tables on construction if they are missing. The queries merge the two tables with UNION
 * ALL. They tag each row with purchased_flg 1 (purchased table) or 2 (unpurchased table) where
 * that column is selected, and fill columns that only the purchased table has with empty strings.
 * Rows are then mapped to ContentsListInfo objects or to thumbnail URL strings. SQLite errors are
 * logged and rethrown as ExceptionBase, and every cursor is closed in a finally block.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import app.util.AppLogger;
import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

class ContentTable extends TableAccessBase {

	public ContentTable(SQLiteDatabase dbTarget) {
		// An empty name is passed to the base class; this class names its two tables explicitly
		// through isExistsTable(mDataBase, name).
		super(dbTarget, "");
		// The purchased table has disp_order, open_dt, dl_limit_dt and last_reading_dt, which the
		// unpurchased table lacks.
		if (!isExistsTable(mDataBase, "local_purchased_content_table")) {
			dbTarget.execSQL(" CREATE TABLE local_purchased_content_table(title_id TEXT  NOT NULL "
					+ ", content_id TEXT  NOT NULL  PRIMARY KEY , disp_order INTEGER  NOT NULL "
					+ ", content_type INTEGER  NOT NULL , book_format_id INTEGER  NOT NULL "
					+ ", thumbnail_url TEXT , open_dt TEXT , dl_limit_dt TEXT "
					+ ", disp_flg INTEGER  NOT NULL , subtitle TEXT , last_reading_dt TEXT )");
		}

		if (!isExistsTable(mDataBase, "local_unpurchased_content_table")) {
			dbTarget.execSQL(" CREATE TABLE local_unpurchased_content_table(title_id TEXT  NOT NULL "
					+ ", content_id TEXT  NOT NULL  PRIMARY KEY , content_type INTEGER  NOT NULL "
					+ ", book_format_id INTEGER  NOT NULL , thumbnail_url TEXT , disp_flg INTEGER "
					+ " NOT NULL , subtitle TEXT )");
		}
	}

	/**
	 * <p>
	 * 購入済み&未購入コンテンツ情報を取得します。
	 * </p>
	 *
	 * @param titleId
	 *            タイトルID
	 * @param contentsOrder
	 *            コンテンツ順序
	 * @param contentType
	 *            コンテンツ種別
	 * @param isPurchaseOnly
	 *            購入済みのみ
	 *
	 * @return コンテンツ情報リスト
	 */
	public ArrayList<ContentsListInfo> getContentList(String titleId, int contentsOrder,
			int contentType, boolean isPurchaseOnly) {
		// 購入済み&未購入コンテンツ情報
		ArrayList<ContentsListInfo> contentList = new ArrayList<ContentsListInfo>();

		boolean isPurchased = false;
		// This matches the literal 2 that the query gives rows from the unpurchased table as
		// purchased_flg.
		final int NOT_PURCHASED = 2;

		// This is appended to the WHERE clause only when isPurchaseOnly is true, and it limits
		// results to rows from the purchased table.
		final String PURCHASED_SQL = " AND " + "content" + "." + "purchased_flg" + " = 1 ";

		// コンテンツ情報取得SQL
		final String CONTENT_LIST_SQL = " SELECT * FROM" + " ( SELECT 1 AS " + "purchased_flg"
				+ ", purchased.title_id, purchased.content_id, purchased.disp_order"
				+ ", purchased.content_type, purchased.book_format_id"
				+ ", purchased.thumbnail_url, purchased.open_dt, purchased.dl_limit_dt"
				+ ", purchased.disp_flg, purchased.subtitle, purchased.last_reading_dt"
				+ " FROM local_purchased_content_table AS purchased UNION ALL "
				+ " SELECT 2 AS " + "purchased_flg" + ", unpurchased.title_id, unpurchased.content_id"
				+ ", \"\" AS " + "disp_order" + ", unpurchased.content_type"
				+ ", unpurchased.book_format_id, unpurchased.thumbnail_url"
				+ ", \"\" AS " + "open_dt" + ", \"\" AS " + "dl_limit_dt"
				+ ", unpurchased.disp_flg, unpurchased.subtitle, \"\" AS " + "last_reading_dt"
				+ " FROM local_unpurchased_content_table AS unpurchased"
				+ ") AS " + "content"
				+ " WHERE " + "content." + "title_id" + " = ? "
				+ " AND " + "content." + "content_type" + " = ? "
				+ (isPurchaseOnly ? PURCHASED_SQL : "")
				+ " ORDER BY " + "content" + "."
				+ "content_id"
				+ (1 == contentsOrder ? " ASC " : " DESC ");

		// A contentsOrder of 1 sorts ascending, and any other value sorts descending. content_id
		// is TEXT, so the order is textual: ids "9" and "10" come out as "10", "9" when ascending.
		Cursor cursor = null;
		try {

			// 購入済み&未購入コンテンツ情報の取得
			cursor = mDataBase.rawQuery(CONTENT_LIST_SQL, new String[] { String.valueOf(titleId), String.valueOf(contentType)});

			if (cursor != null && 0 < cursor.getCount()) {

				while (cursor.moveToNext()) {
					ContentsListInfo contentListInfo = new ContentsListInfo();

					// isPurchased is true when purchased_flg is 2, and it is passed to
					// setNotPurchased, so that setter gets true for rows from the unpurchased
					// table.
					isPurchased = (NOT_PURCHASED == CursorReader.getInt(cursor,
							"purchased_flg") ? true : false);

					contentListInfo.setNotPurchased(isPurchased);

					contentListInfo
							.setTitleId(CursorReader.getString(cursor, "title_id"));
					contentListInfo
							.setContentId(CursorReader.getString(cursor, "content_id"));
					// For rows from the unpurchased table, disp_order, open_dt, dl_limit_dt and
					// last_reading_dt come from the empty-string placeholders in the union.
					contentListInfo.setDispOrder(CursorReader.getInt(cursor,
							"disp_order"));
					contentListInfo.setContentType(CursorReader.getInt(cursor,
							"content_type"));
					contentListInfo.setBookFormatId(CursorReader.getInt(cursor,
							"book_format_id"));
					contentListInfo.setThumb(CursorReader.getString(cursor,
							"thumbnail_url"));
					contentListInfo
							.setOpenDt(CursorReader.getString(cursor, "open_dt"));
					contentListInfo.setDlLimitDt(CursorReader.getString(cursor,
							"dl_limit_dt"));

					contentListInfo
							.setDispFlg(CursorReader.getInt(cursor, "disp_flg"));
					contentListInfo
							.setSubTitle(CursorReader.getString(cursor, "subtitle"));
					contentListInfo.setLastReadDt(CursorReader.getString(cursor,
							"last_reading_dt"));

					contentList.add(contentListInfo);
				}
			}

		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("購入済み&未購入コンテンツ情報リストを取得します:例外処理");
			throw new ExceptionBase(1, "AA",
					"SQL", "1001");
		} finally {
			closeCursor(cursor);
		}

		return contentList;
	}

	/**
	 * <p>
	 * サムネイルURLを取得します。
	 * </p>
	 *
	 * @param contentId
	 *            コンテンツID
	 *
	 * @return サムネイルURL
	 */
	public String getThumbnailUrl(String contentId) {

		// サムネイルURL
		String thumbnailUrl = null;

		// コンテンツ情報取得SQL
		final String CONTENT_THUMBNAIL_URL_SQL = " SELECT *" + " FROM ( SELECT purchased."
				+ "thumbnail_url" + ", purchased." + "content_id" + ", purchased."
				+ "content_type" + " FROM local_purchased_content_table AS purchased UNION ALL "
				+ " SELECT unpurchased." + "thumbnail_url" + ", unpurchased." + "content_id"
				+ ", unpurchased." + "content_type"
				+ " FROM local_unpurchased_content_table AS unpurchased"
				+ ") AS " + "content"
				+ " WHERE " + "content." + "content_id" + " = ? "
				+ " AND " + "content." + "content_type" + " = 2 ";

		Cursor cursor = null;
		try {
			// Only content_type 2 rows are searched, in both tables.
			cursor = mDataBase.rawQuery(CONTENT_THUMBNAIL_URL_SQL,
					new String[] { contentId });

			if (cursor != null && 0 < cursor.getCount()) {
				// Only the first matching row is read. The method returns null when there is no
				// match.
				cursor.moveToNext();

				// コンテンツ情報の取得
				thumbnailUrl = CursorReader.getString(cursor, "thumbnail_url");

			}

		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("購入済み&未購入コンテンツ情報を取得します:例外処理");
			throw new ExceptionBase(1, "AA",
					"SQL", "1001");
		} finally {
			closeCursor(cursor);
		}

		return thumbnailUrl;

	}

	/**
	 * Joins local_purchased_title_table on title_id to collect the thumbnail URLs of all purchased
	 * and unpurchased contents whose title is on the given shelf. The id is bound twice, once for
	 * each half of the UNION ALL. There is no ORDER BY, so the order is whatever SQLite returns,
	 * and a shelf with no matching contents gives an empty list.
	 */
	public ArrayList<String> getThumbnailUrlsByBookShelf(int bookShelfId) {
		// サムネイルURL
		ArrayList<String> thumbnailUrlList = new ArrayList<String>();
		
		// コンテンツ情報取得SQL
		final String CONTENT_THUMBNAIL_URL_SQL = " SELECT" + " t2."
				+ "thumbnail_url"
				+ " FROM local_purchased_title_table AS t1"
				+ ", local_purchased_content_table AS t2 "
				+ " WHERE "
				+ "t1.title_id = t2.title_id"
				+ " AND "
				+ "t1.bookshelf_id = ? "
				+ " UNION ALL "
				+ " SELECT " 
				+ "t2.thumbnail_url"
				+ " FROM local_purchased_title_table AS t1"
				+ ", local_unpurchased_content_table AS t2 "
				+ " WHERE "
				+ "t1.title_id = t2.title_id"
				+ " AND "
				+ "t1.bookshelf_id = ? ";
		
		

		Cursor cursor = null;
		try {
			cursor = mDataBase.rawQuery(CONTENT_THUMBNAIL_URL_SQL,
					new String[] { String.valueOf(bookShelfId), String.valueOf(bookShelfId)});

			if (cursor != null && 0 < cursor.getCount()) {
				while (cursor.moveToNext()) {
					// コンテンツ情報の取得
					thumbnailUrlList.add(CursorReader.getString(cursor, "thumbnail_url"));
				}
			}

		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("購入済み&未購入コンテンツ情報を取得します:例外処理");
			throw new ExceptionBase(1, "AA",
					"SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return thumbnailUrlList;
	}
}
