/*
 * Stores purchased contents in one local SQLite table keyed by content_id, creating the table on
 * construction when it is absent. Reads filter by title_id and content_type and map each row into
 * a ContentsListInfo through CursorReader column-name lookups. Writes use INSERT OR REPLACE, so
 * saving an existing content_id overwrites that row. Each query method closes its cursor in
 * finally and turns SQLiteException into ExceptionBase(1, "AA", "SQL", "1001"). Of all the writes,
 * only deleteTitles wraps its work in the base class's begin/commit/end.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * ローカルDB「購入済みコンテンツテーブル」クエリクラス
 */
class PurchasedContentTableAccess extends TableAccessBase {

	/**
	 * コンストラクタ
	 * @param dataBase インスタンス
	 */
	public PurchasedContentTableAccess(SQLiteDatabase dataBase) {
		// The table name given to the base class is the same literal written into every SQL string
		// below, so renaming the table means changing all of them.
		super(dataBase, "local_purchased_content_table");

		// The table is created only when it is missing, so the column set is fixed at first
		// creation and editing this statement does not alter a table that already exists on a
		// device.
		if (!isExistsTable()) {
			// content_id alone is the primary key, so each content has one row whatever its title,
			// and many rows share one title_id.
			dataBase.execSQL( " CREATE TABLE local_purchased_content_table"
						 + "("
						 + "title_id TEXT  NOT NULL , "
						 + "content_id TEXT  NOT NULL  PRIMARY KEY , "
						 + "disp_order INTEGER  NOT NULL , "
						 + "content_type INTEGER  NOT NULL , "
						 + "book_format_id INTEGER  NOT NULL , "
						 + "thumbnail_url TEXT , "
						 + "open_dt TEXT , "
						 + "dl_limit_dt TEXT , "
						 + "disp_flg INTEGER  NOT NULL , "
						 + "subtitle TEXT , "
						 + "last_reading_dt TEXT "
						 + ")"
			);
		}
	}

	/**
	 * 指定したタイトルのコンテンツ数を取得します.
	 * @param titleId タイトルIDIを設定します.
	 * @param contentType コンテンツタイプIDを設定します.
	 * @return コンテンツ数
	 */
	public int countContents(String titleId, int contentType) {
		Cursor cursor = null;
		int count = 0;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT ");
			// The alias gives the aggregate the name "count", which CursorReader needs in order to
			// look it up by column name.
			sql.append( " COUNT(*) " + " AS count");
			sql.append( " FROM local_purchased_content_table");
			sql.append( " WHERE title_id= ?");
			sql.append( " AND content_type= ?");

			// contentType is bound as text, but it still matches the INTEGER column because SQLite
			// applies the column's numeric affinity to the bound value when comparing.
			cursor = mDataBase.rawQuery( sql.toString()
							    	, new String[] {
										  titleId
										, String.valueOf(contentType)
			                        }
			);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// COUNT(*) yields exactly one row even when nothing matches, so the loop runs
					// once and count stays 0 only when the cursor is null.
					while (cursor.moveToNext()) {
						count = CursorReader.getInt(cursor, "count");
					}
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logError(e.toString());
			AppLogger.logVerbose("指定したタイトルのコンテンツ数を取得します:例外処理");
			// ExceptionBase is thrown without a throws clause, so it is unchecked and callers are
			// not forced to handle it.
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * コンテンツIDを検索条件に、購入済みコンテンツ情報を返します.
	 *
	 * @param contentId コンテンツIDを設定します.
	 * @return コンテンツ情報を返します.
	 */
	public ContentsListInfo findContent(String contentId) {
		// Stays null when no row has this content_id, and that null is what the caller receives.
		ContentsListInfo info = null;
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT *");
			sql.append(" FROM local_purchased_content_table");
			sql.append(" WHERE content_id= ?");

			cursor = mDataBase.rawQuery( sql.toString()
								   , new String[] {
										contentId
					                 }
			);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// At most one row can match the primary key, and moveToNext steps from
					// before-first onto that row.
					cursor.moveToNext();
					info = new ContentsListInfo();
					info.setTitleId(CursorReader.getString(cursor, "title_id"));
					info.setContentId(CursorReader.getString(cursor, "content_id"));
					info.setDispOrder(CursorReader.getInt(cursor, "disp_order"));
					info.setContentType(CursorReader.getInt(cursor, "content_type"));
					info.setBookFormatId(CursorReader.getInt(cursor, "book_format_id"));
					info.setThumb(CursorReader.getString(cursor, "thumbnail_url"));
					info.setOpenDt(CursorReader.getString(cursor, "open_dt"));
					info.setDlLimitDt(CursorReader.getString(cursor, "dl_limit_dt"));
					info.setDispFlg(CursorReader.getInt(cursor, "disp_flg"));
					info.setSubTitle(CursorReader.getString(cursor, "subtitle"));
					info.setLastReadDt(CursorReader.getString(cursor, "last_reading_dt"));
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("購入済みコンテンツを要求します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return info;
	}

	/**
	 * 購入済みテーブル情報を全て削除します.
	 * @return 削除件数
	 */
	@Override
	public long deleteAll() {
		// increase adds up the count each delete call reports, and count starts at -1 so the loop
		// body runs at least once even on an empty table.
		int increase = 0;
		int count = -1;
		// 件数が0になるまで削除を繰り返します。
		while (count != 0) {
			increase += mDataBase.delete("local_purchased_content_table", null, null);
			// The loop ends only when getCount() reports zero rows.
			count = getCount();
		}
		return increase;
	}

	/**
	 * 購入済みコンテンツ情報リストを取得します.
	 * @param titleId タイトルIDを条件の指定に使用します.
	 * @param contentType コンテンツタイプIDを条件の指定に使用します.
	 * @param type 未使用
	 * @param index ページインデックスを設定します.
	 * @param count １ページあたりの件数を指定します.
	 * @param orderType 未使用（並び順は常に昇順）
	 * @return 購入済みコンテンツ情報リストを返します.
	 */
	public ArrayList getContentsPage(String titleId, int contentType, int type, int index, int count, int orderType) {
		// An empty list, never null, comes back when no row matches.
		ArrayList resultList = new ArrayList();
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append( " SELECT *");
			sql.append( " FROM local_purchased_content_table AS purchased");
			sql.append( " WHERE purchased.title_id = ? ");
			sql.append( " AND purchased.content_type = ? ");
			// The order is always ascending disp_order, because type and orderType are never used.
			sql.append( " ORDER BY purchased.disp_order ASC ");
			// SQLite reads LIMIT a, b as skip a rows, then return at most b rows. index is used as
			// a row offset as it is, not multiplied by count, so index 20 and count 10 return the
			// 21st to 30th rows.
			sql.append( " LIMIT ?, ?");

			String diskIndex = String.valueOf(index);
			String pageCnt= String.valueOf(count);
			// String.valueOf turns a null titleId into the text "null", so the query then matches
			// rows whose title_id is that literal rather than failing.
			cursor = mDataBase.rawQuery( sql.toString()
								   , new String[] {
										  String.valueOf(titleId)
										, String.valueOf(contentType)
										, diskIndex
										, pageCnt
					                 }
			);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ContentsListInfo info = new ContentsListInfo();
						info.setTitleId(CursorReader.getString(cursor, "title_id"));
						info.setContentId(CursorReader.getString(cursor, "content_id"));
						info.setDispOrder(CursorReader.getInt(cursor, "disp_order"));
						info.setContentType(CursorReader.getInt(cursor, "content_type"));
						info.setBookFormatId(CursorReader.getInt(cursor, "book_format_id"));
						info.setThumb(CursorReader.getString(cursor, "thumbnail_url"));
						info.setOpenDt(CursorReader.getString(cursor, "open_dt"));
						info.setDlLimitDt(CursorReader.getString(cursor, "dl_limit_dt"));
						info.setDispFlg(CursorReader.getInt(cursor, "disp_flg"));
						info.setSubTitle(CursorReader.getString(cursor, "subtitle"));
						info.setLastReadDt(CursorReader.getString(cursor, "last_reading_dt"));
						resultList.add(info);
					}
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("購入済みコンテンツ情報リストを取得します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return resultList;
	}

	/**
	 * コンテンツ最大巻IDを取得します.
	 * @param titleId タイトルIDを設定します.
	 * @param contentType コンテンツタイプを設定します
	 * @return コンテンツ最大巻をString形式で返します.
	 */
	public String getLastContentId(String titleId, int contentType) {
		String resultContentId = null;
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append( " SELECT content_id");
			sql.append( " FROM local_purchased_content_table");
			sql.append( " WHERE title_id= ?");
			sql.append( " AND content_type= ?");
			// content_id is TEXT, so DESC orders it as text: "9" sorts above "10", and for those
			// two ids "9" would be returned. When no row matches, null is returned.
			sql.append( " ORDER BY content_id DESC ");
			sql.append( " LIMIT 1");

			String diskTitleId = titleId;
			String diskContentType = String.valueOf(contentType);
			cursor = mDataBase.rawQuery( sql.toString()
								   , new String[] {
										   diskTitleId
										 , diskContentType
										 }
			);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						resultContentId = CursorReader.getString(cursor, "content_id");
					}
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("最大巻のコンテンツIDを取得します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return resultContentId;
	}

	/**
	 * 配信期間内のコンテンツ件数を取得します.
	 * @param titleId タイトルIDを条件の指定に使用します.
	 * @return 配信期間内のコンテンツの件数を返します.
	 */
	public int countAvailable(String titleId) {
		Cursor cursor = null;
		int count = 0;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append( " SELECT ");
			sql.append( " COUNT(*) " + " AS count");
			sql.append( " FROM local_purchased_content_table");
			sql.append( " WHERE title_id= ?");
			// Unlike countContents, the content type is fixed at 1 here and not taken as a
			// parameter.
			sql.append( " AND content_type=1");
			sql.append( " AND disp_flg <> 2");
			// DATETIME() gives the current UTC time as 'YYYY-MM-DD HH:MM:SS' and is compared as
			// text, so this works chronologically only if dl_limit_dt is stored in that layout. A
			// NULL dl_limit_dt never passes.
			sql.append( " AND dl_limit_dt > DATETIME()");
			// The parentheses keep the OR from bypassing the other conditions, and a blank or
			// whitespace-only reading date counts as never read.
			sql.append( " AND (last_reading_dt IS NULL ");
			sql.append( " OR TRIM(last_reading_dt) = '')");

			cursor = mDataBase.rawQuery( sql.toString()
								   , new String[] {
										titleId
			             		   }
			);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						count = CursorReader.getInt(cursor, "count");
					}
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logError(e.toString());
			AppLogger.logVerbose("指定したタイトルのコンテンツ数を取得します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * 指定タイトルIDの購入済みコンテンツ情報を削除します.
	 * @param purchasedTitleList 削除するタイトル情報リストを設定します.
	 */
	public void deleteTitles(ArrayList purchasedTitleList) {
		// The deletes share one transaction: commit() is reached only after every title has been
		// deleted, and end() runs in finally either way.
		begin();
		try {
			for (int i = 0; i < purchasedTitleList.size(); i++) {
				// Each element must be a ContentTitleInfo, or a ClassCastException escapes and is
				// not converted, though end() still runs.
				ContentTitleInfo info = (ContentTitleInfo) purchasedTitleList.get(i);
				this.delete("title_id", info.getTitleId());
			}
			commit();
		} catch(SQLiteException e) {
			AppLogger.logVerbose("指定タイトルIDの購入済みコンテンツ情報を削除し案す:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			end();
		}
	}

	/**
	 * 指定タイトルIDの購入済みコンテンツデータを削除します.
	 * @param titleId タイトルIDを設定します.
	 * @return 削除できた場合trueを返します.
	 */
	public boolean deleteByTitle(String titleId) {
		try {
			// The method returns true on success and throws on failure, so it never returns false.
			this.delete("title_id", titleId);
			return true;
		} catch (SQLiteException e) {
			AppLogger.logVerbose("購入済みコンテンツデータを削除します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	}

	/**
	 * 購入済みコンテンツ情報をテーブルに保存します.
	 *
	 * @param itemTitleList コンテンツ情報リストを設定します.
	 * @param titleId タイトルIDを設定します.
	 * @param defBookFormatId デフォルトの書籍形態IDを設定します.
	 * @param dmType 未使用
	 */
	public void saveContents(ArrayList itemTitleList, String titleId, int defBookFormatId, int dmType) {
		// No transaction is opened here, so rows inserted before a failing one stay written unless
		// the caller holds a transaction.
		try {
			int count = itemTitleList.size();
			for (int i = 0; i < count; i++) {
				ContentsListInfo info = (ContentsListInfo) itemTitleList.get(i);

				String contentId= info.getContentId();
				String disporder = String.valueOf(info.getDispOrder());
				String contentType = String.valueOf(info.getContentType());
				String thumb = info.getThumb();
				String openDt = info.getOpenDt();
				String dlLimitDt = info.getDlLimitDt();
				String dispFlg = String.valueOf(info.getDispFlg());
				String subTitle = info.getSubTitle();
				String lastReadDt = info.getLastReadDt();

				//引数テーブルの形態IDが0の場合、デフォルトの形態IDをセットします。
				String defultFormatId = String.valueOf(defBookFormatId);
				String secondPriceFormatId = String.valueOf(info.getBookFormatId());
				String insertFormatId = "";
				// A format ID of 0 means none was given, so the default is stored instead. With 0
				// and a default of 3, "3" is saved, and with 5, "5" is saved.
				if (info.getBookFormatId() == 0) {
					insertFormatId = defultFormatId;
				} else {
					insertFormatId = secondPriceFormatId;
				}

				StringBuilder sql = new StringBuilder();
				// OR REPLACE deletes any row with the same content_id and inserts a new one, so
				// every column takes the new values and a null lastReadDt clears a stored reading
				// date.
				sql.append( " INSERT ");
				sql.append( " OR ");
				sql.append( " REPLACE ");
				sql.append( " INTO local_purchased_content_table");
				sql.append( "(title_id, " );
				sql.append( "content_id, " );
				sql.append( "disp_order, " );
				sql.append( "content_type, " );
				sql.append( "book_format_id, " );
				sql.append( "thumbnail_url, " );
				sql.append( "open_dt, " );
				sql.append( "dl_limit_dt, " );
				sql.append( "disp_flg, " );
				sql.append( "subtitle, " );
				sql.append( "last_reading_dt)");
				sql.append( " VALUES (?,?,?,?,?,?,?,?,?,?,?)");

				// The titleId argument is stored for every row, and the title ID held in each
				// ContentsListInfo is not used.
				mDataBase.execSQL( sql.toString()
							 , new String[] {
							 		  titleId									/* タイトルID */
									, contentId									/* コンテンツID */
									, String.valueOf(disporder)					/* 並び順 */
									, String.valueOf(contentType)				/* コンテンツタイプID */
									, insertFormatId							/* 書籍形態ID */
									, thumb										/* 表紙画像URL */
									, openDt									/* コンテンツ公開日 */
									, dlLimitDt									/* 配信期間終了日 */
									, dispFlg									/* 表示フラグ */
									, subTitle									/* 各話タイトル */
									, lastReadDt								/* 最終読書日 */
				                     }
				);
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("購入済みコンテンツ情報リストを登録します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	}

	/**
	 * 指定コンテンツの読書履歴を取得します.
	 * @param contentId コンテンツIDを設定します.
	 * @return 指定コンテンツが既読かどうかを返します.
	 */
	public boolean isRead(String contentId) {
		boolean resultFlg = false;
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT *");
			sql.append(" FROM local_purchased_content_table");
			sql.append(" WHERE content_id = ?");

			cursor = mDataBase.rawQuery( sql.toString()
								   , new String[] {
										  contentId
									 }
			);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// A content with no row is reported as unread.
					cursor.moveToNext();
					String readDt = CursorReader.getString(cursor, "last_reading_dt");

					// The content counts as read when last_reading_dt is neither null nor blank.
					// This matches the unread test in countAvailable.
					if (AppUtils.isNotBlank(readDt)) {
						resultFlg = true;
					}
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("指定したコンテンツが既読かどうかを取得します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return resultFlg;
	}

	/**
	 * 直近の読書日を更新します.
	 * @param contentId コンテンツIDを設定します.
	 * @param lastReadingDtr 読書日を設定します.
	 * @return 常にfalseを返します.
	 */
	public boolean updateLastReadDate(String contentId, String lastReadingDtr) {
		// The flag is never set, so it returns false even after a successful update, and failures
		// come out as ExceptionBase instead. An unknown contentId updates nothing and raises no
		// error.
		boolean resultFlg = false;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append( " UPDATE local_purchased_content_table");
			sql.append( " SET last_reading_dt = ?");
			sql.append( " WHERE content_id=?");

			mDataBase.execSQL( sql.toString()
						 , new String[] {
								  lastReadingDtr
								, contentId
			             }
			);

		} catch (SQLiteException e) {
			AppLogger.logVerbose("読書日を更新します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
		return resultFlg;
	}
}
