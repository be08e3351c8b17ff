/*
 * Keeps a read-history table keyed by content_id, holding a reading flag and a finished flag per
 * content. On first creation it seeds the table from the auto-bookmark list fetched through
 * DaoFactory. Each bookmark becomes a row marked read but not finished, with the title ID taken
 * from its content ID. Per-title read counts, the total finished count and the per-content read
 * check query the table directly. Writes go through putRecord, which uses the base class's
 * replace, or through INSERT OR REPLACE and UPDATE statements, and SQLiteException is turned into
 * ExceptionBase.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import model.AutoBookmark;
import model.ReadHistoryInfo;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * ローカルDB「読書履歴テーブル」クエリクラス
 */
class ReadHistoryTableAccess extends TableAccessBase {

	/**
	 * コンストラクタ
	 * @param dataBase インスタンス
	 */
	public ReadHistoryTableAccess(SQLiteDatabase dataBase, Context context) {
		super(dataBase, "local_read_history_content_table");
		// Seeding sits inside the creation branch, so the bookmarks are imported only once, when
		// the table first comes into being.
		if (!isExistsTable()) {
			dataBase.execSQL( " CREATE TABLE local_read_history_content_table" +
						   "(" +
						       "title_id TEXT  NOT NULL , " +
						       "content_id TEXT  NOT NULL  PRIMARY KEY , " +
						       "reading_flg INTEGER , " +
						       "finish_reading INTEGER " +
						   ")");


			// A null result means no bookmark list was available, and the new table is left empty.
			ArrayList readHistoryList = loadAutoBookmarks(context);
			if (readHistoryList != null) {
				saveRecords(readHistoryList);
			}
		}
	}

	/**
	 * 自動しおり一覧をReadHistoryInfo形式に変換
	 * @param array 自動しおり一覧
	 * @return コンテンツ読書履歴情報一覧
	 */
	private ArrayList buildRecords(AutoBookmark[] array) {
		ArrayList records = new ArrayList();
		int len = array.length;
		for (int i = 0; i < len; i++) {
			String contentId = array[i].getContentId();
			// The title ID is derived from the content ID by AppUtils.extractTitleId. Each
			// imported bookmark is stored as read (1) but not finished (0).
			String titleId = AppUtils.extractTitleId(contentId);
			ReadHistoryInfo info = new ReadHistoryInfo();
			info.setTitleId(titleId);
			info.setContentId(contentId);
			info.setReadingFlg(1);
			info.setFinishReading(0);
			records.add(info);
		}
		return records;
	}

	/**
	 * コンテンツ読書情報を登録する
	 * @param contentId コンテンツID
	 * @param titleId タイトルID
	 * @param readingFlg 既読フラグ
	 * @param finish コンテンツ読了フラグ(0:未読了 1:読了済)
	 */
	private void putRecord(String contentId, String titleId, String readingFlg, String finish) {
		ContentValues values = new ContentValues();
		values.put("content_id",		contentId);
		values.put("title_id",			titleId);
		values.put("reading_flg",		readingFlg);
		values.put("finish_reading",	finish);
		// The base class's replace overwrites any existing row with the same content_id, so all
		// four columns take these values.
		super.replace(values);
	}

	/**
	 * 指定したタイトルの読書履歴を削除します。
	 * @param titleId タイトルID
	 * @return 削除できた場合trueを返します。
	 */
	public boolean deleteByTitle(String titleId) {
		try {
			super.delete("title_id", titleId);
			return true;
		} catch (SQLiteException e) {
			AppLogger.logVerbose("購入済みタイトル情報を削除します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	}

	/**
	 * 自動しおり一覧から読書履歴情報一覧を作成します。
	 * @param context コンテキストを設定します。
	 * @return 読書履歴情報一覧。自動しおりが取得できない場合はnull
	 */
	public ArrayList loadAutoBookmarks(Context context) {
		ArrayList result = null;
		AutoBookmark[] autoBookmarkArray = null;

		// The bookmarks come from another table's access object obtained through DaoFactory, and
		// the same context is passed along at each step.
		autoBookmarkArray = DaoFactory.getInstance(context).getBookmarkMarkerTableAccess(context).getAutoBookmarkList(context);

		if (autoBookmarkArray != null) {
			result = buildRecords(autoBookmarkArray);
		}
		return result;
	}

	/**
	 * 総読了数を取得します.
	 *
	 * @return 総読了数を返します.
	 */
	public int countFinished() {
		int readFinishCount = 0;
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append( " SELECT");
			sql.append( "  COUNT(*) ");
			sql.append( " AS finishcount");
			sql.append( " FROM local_read_history_content_table");
			// The "1" is bound as text and still matches the INTEGER column through SQLite's
			// numeric affinity. The count covers every title.
			sql.append( " WHERE finish_reading= ?");

			cursor = mDataBase.rawQuery( sql.toString()
								   , new String[] {
										  String.valueOf(1)
									 }
			);

			if (cursor != null) {
				if (cursor.getCount() > 0) {

					while (cursor.moveToNext()) {
						readFinishCount = CursorReader.getInt(cursor, "finishcount");
					}
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("総読了数を取得します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return readFinishCount;
	}

	/**
	 * 読了・未読了に関わらず、指定したタイトルの既読数を取得します。
	 * @param titleId タイトルID
	 * @return 既読数を返します。
	 */
	public int countReadByTitle(String titleId) {
		int readedCount = 0;
		Cursor cursor = null;
		StringBuilder sql = new StringBuilder();

		// SQL文を組み立てます。
		{
			sql.append(" SELECT ");
			// title_id is NOT NULL, so COUNT(title_id) equals the row count. markReading and
			// markFinished both set reading_flg to 1, so both finished and unfinished rows are
			// counted.
			sql.append(" COUNT (title_id)  AS count");
			sql.append(" FROM local_read_history_content_table");
			sql.append(" WHERE title_id= ? ");
			sql.append(" AND reading_flg IS NOT NULL ");
		}

		try {
			cursor = mDataBase.rawQuery( sql.toString()
								   , new String[] {
										  titleId
									  }
			);

			if (cursor != null) {
				if (cursor.getCount() > 0) {

					while (cursor.moveToNext()) {
						readedCount = CursorReader.getInt(cursor, "count");
					}
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("指定したタイトルの既読数を取得します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}

		return readedCount;
	}


	/**
	 * コンテンツの読書履歴リストをローカルDB「読書履歴テーブル」に登録します。
	 * @param itemReadHistoryList コンテンツ読書履歴リストを設定します。
	 */
	public void saveRecords(ArrayList itemReadHistoryList) {
		int count;
		try {
			count = itemReadHistoryList.size();
			for (int i = 0; i < count; i++) {
				ReadHistoryInfo info = (ReadHistoryInfo) itemReadHistoryList.get(i);
				StringBuilder sql= new StringBuilder();
				sql.append( " INSERT ");
				sql.append( " OR ");
				sql.append( " REPLACE ");
				sql.append( " INTO local_read_history_content_table");
				sql.append( "(title_id, " );
				sql.append( "content_id, " );
				sql.append( "reading_flg, " );
				sql.append( "finish_reading)" );
				sql.append( " VALUES (?,?,?,?)");

				String diskTitleId = info.getTitleId();
				String diskContentId = info.getContentId();
				String diskReadingFlg = String.valueOf(info.getReadingFlg());
				String diskFinishReadingFlg = String.valueOf(info.getFinishReading());

				// OR REPLACE overwrites an existing content_id, so these four values replace any
				// flags already stored for it.
				mDataBase.execSQL( sql.toString()
							 , new String[] {
							   				  diskTitleId
											, diskContentId
											, diskReadingFlg
											, diskFinishReadingFlg
										} );
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("コンテンツの読書履歴リストを登録します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	}

	/**
	 * 指定したコンテンツが既読かどうかを取得します.
	 * @param contentId コンテンツIDを設定します.
	 * @return 指定したコンテンツが既読かどうかを返します. true:既読済み  false:未読
	 */
	public boolean isReadContent(String contentId) {
		boolean isRead = false;
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append( " SELECT ");
			sql.append( "reading_flg");
			sql.append( " FROM local_read_history_content_table");
			sql.append( " WHERE content_id= ?");

			cursor = mDataBase.rawQuery( sql.toString()
								   , new String[] {
								   		  contentId
		                           }
			);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String diskReadingFlg = CursorReader.getString(cursor, "reading_flg");
				// Only the text "1" counts as read, and a content with no row gives false.
				if (diskReadingFlg.equals(String.valueOf(1))) {
					isRead = true;
				}
			}
		} catch (SQLiteException e) {
			AppLogger.logVerbose("指定したコンテンツが既読かどうかを取得します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(cursor);
		}
		return isRead;
	}

	/**
	 * 指定したコンテンツの読了フラグを更新します.
	 * @param titleId タイトルIDを設定します.
	 * @param contentId コンテンツIDを設定します.
	 */
	public void markFinished(String titleId, String contentId) {

		try {
			// The whole row is replaced, so both flags become 1 whatever was stored before.
			putRecord(contentId, titleId, String.valueOf(1), String.valueOf(1));
		} catch (SQLiteException e) {
			AppLogger.logVerbose("読了フラグ更新:例外処理");
			AppLogger.logError(e.toString());
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	}

	/**
	 * 指定したコンテンツの既読フラグを更新します.
	 * @param titleId タイトルIDを設定します.
	 * @param contentId コンテンツIDを設定します.
	 */
	public void markReading(String titleId, String contentId) {
		// The code checks for the row first because the update branch changes only reading_flg.
		// That keeps an existing finish_reading of 1, whereas putRecord would reset it to 0.
		boolean hasRecord = hasRecord("local_read_history_content_table", "content_id", contentId);

		if (!hasRecord) {
			try {
				String diskTitleId = titleId;
				String diskContentId = contentId;
				String readFlg = String.valueOf(1);
				String finishReadFlg = String.valueOf(0);

				putRecord(diskContentId, diskTitleId, readFlg, finishReadFlg);
			} catch (SQLiteException e) {
				AppLogger.logVerbose("読書履歴更新:例外処理");
				AppLogger.logError(e.toString());
				throw new ExceptionBase(1, "AA", "SQL", "1001");
			}
		} else {
			try {
				String diskContentId = contentId;
				String diskReadFlg = String.valueOf(1);

				StringBuilder sql = new StringBuilder();
				sql.append( " UPDATE local_read_history_content_table");
				sql.append( " SET reading_flg = ?");
				sql.append( " WHERE content_id = ?");

				// On this path titleId is not used, and the stored title_id stays as it was.
				mDataBase.execSQL( sql.toString()
						 	 , new String[] {
								   diskReadFlg
								 , diskContentId
							 }
				);
			} catch (SQLiteException e) {
				AppLogger.logVerbose("既読フラグ更新:例外処理");
				throw new ExceptionBase(1, "AA", "SQL", "1001");
			}
		}
	}

}
