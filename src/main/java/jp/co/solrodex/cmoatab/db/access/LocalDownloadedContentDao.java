/*
 * Keeps one SQLite table of downloaded contents, local_downloaded_content_table, keyed by
 * content_id and grouped by title_id. The constructor creates the table when it is missing. The
 * other queries, deletes and updates run on mDataBase from TableAccessBase, copy cursor rows into
 * ContentsListInfo through CursorReader, and turn an SQLiteException into an ExceptionBase after a
 * verbose log. insertContent writes straight to the database, while insertFromResponse hands
 * ContentValues to a content provider. Many lookups narrow to content_type 2 and binb_dl_flg 1 and
 * sort by content_id as text. normalizeSubTitles reads through listByTitleId and writes through
 * updateSubTitle, and loadListAsync repeats the list query on its own thread and reports to a
 * listener.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.TextNormalizer;

import dbutil.CursorReader;

import app.data.DatabaseManager;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

/**
* ダウンロード済みコンテンツのテーブルアクセスクラス
*/
class LocalDownloadedContentDao extends TableAccessBase {
	/**
	* コンストラクタ
	*/
	public LocalDownloadedContentDao(SQLiteDatabase db) {
        // テーブル名を指定
        super(db, "local_downloaded_content_table");

        // テーブルが存在しない場合
        if (this.isExistsTable() == false) {
            // テーブルのスキーマを記載
            String script = "";
            // The script runs only when isExistsTable reports the table missing, so a table that
            // already exists keeps its columns and a column added here does not reach it.
            // content_id is the primary key, so each content has at most one row.
            script += " CREATE TABLE local_downloaded_content_table(";
            script += "title_id TEXT  NOT NULL ,";
            script += "content_id TEXT  PRIMARY KEY  NOT NULL ,";
            script += "content_type INTEGER  NOT NULL ,";
            script += "book_format_id INTEGER  NOT NULL ,";
            script += "total_page_count INTEGER ,";
            script += "spread_type TEXT ,";
            script += "total_capacity_content INTEGER ,";
            script += "thumbnail_url TEXT ,";
            script += "reading_dt TEXT ,";
            script += "dl_limit_dt TEXT ,";
            script += "disp_flg INTEGER  NOT NULL ,";
            script += "subtitle TEXT ,";
            script += "crypt_type INTEGER  NOT NULL ,";
            script += "content_path TEXT ,";
            // binb_dl_flg becomes 0 when an insert leaves it out, so such rows are included by the
            // methods that filter on binb_dl_flg=0.
            script += "binb_dl_flg INTEGER DEFAULT 0, " ;
            script += "layout_type TEXT ," ;
            script += "encrypt_value TEXT )" ;
            // テーブル作成
            db.execSQL(script);
        }
	}
	
	/**
	 * 指定タイトルのサブタイトルを正規化して更新する
	 * @param titleId タイトルID
	 * @return true 対象コンテンツなし
	 */
    public boolean normalizeSubTitles(String titleId) {
        // Only rows returned by listByTitleId are touched, and with sortType 1 that means this
        // title's rows with content_type 2 and binb_dl_flg 1, in ascending text order of
        // content_id; the title's other rows keep their subtitle.
        try {
            ArrayList<ContentsListInfo> list = listByTitleId(titleId, 1);
	        // listByTitleId returns an empty list rather than null when nothing matches, so the
	        // else branch is the only path that returns true; a finished loop falls through to
	        // false.
	        if (list != null && list.size() != 0) {
	        	Iterator<ContentsListInfo> iter = list.iterator();
	        	while(iter.hasNext()) {
	        		ContentsListInfo content = (ContentsListInfo)iter.next();
	        		String orgSubTitle = content.getSubTitle();
	        		// A null subtitle is skipped, since orgSubTitle.equals below would throw on
	        		// null.
	        		if (orgSubTitle == null) continue;
        			String newSubTitle = TextNormalizer.normalize(orgSubTitle);
	        		// An update is written only when normalization changed the text, so a title
	        		// that is already normalized costs one read and no writes.
	        		if(orgSubTitle.equals(newSubTitle) == false) {
	        			updateSubTitle(content.getContentId(), newSubTitle);
	        		}
	        	}
	        } else {
	        	return true;
	        }
        }
		catch (ExceptionBase e) {
			// ExceptionBase from the query or from updateSubTitle is logged by its error code and
			// not rethrown, and the method then returns false, the same value as a completed run.
			// Updates made before the failure stay in the table.
			AppLogger.logError(e.getErrorCode());
		}
		catch (Exception e) {
			// Any other exception is logged by its text and also ends in false.
			AppLogger.logError(e.toString());
		} 
		return false;
    }
    
	/**
	 * 指定コンテンツID項目を削除
	 * @param contenId コンテンツID
	 * @return true 削除完了
	 */
	public boolean deleteByContentId(String contenId) {
		// ret is never changed, so the method returns true whether or not a row matched, and a
		// failure shows only as ExceptionBase. Because ExceptionBase is thrown here without a
		// throws clause, it is unchecked and callers are not forced to catch it.
		boolean ret = true;
		// SQLを生成
        String sql = "";
        sql += " DELETE ";
        sql += " FROM local_downloaded_content_table";
        sql += " WHERE ";
        sql += "content_id = ?";
        try {
        	// SQLを実行
        	mDataBase.execSQL(sql, new String[] { contenId });
        	
	    } catch (SQLiteException e) {
	    	AppLogger.logVerbose("コンテンツデータを削除します:例外処理");
	    	// The SQLiteException itself is not passed on; the caller receives only the fixed
	    	// codes.
	    	throw new ExceptionBase(1,
	    			"AA", "SQL", "1001");
	    }
		return ret;
	}
	// 同じタイトルのコンテンツを削除
	public boolean deleteByTitleId(String titleId) {
		// Removes every row of the title, whatever its content_type or binb_dl_flg. Like
		// deleteByContentId, it returns true even when nothing matched.
		boolean ret = true;
		// SQLを生成
        String sql = "";
        sql += " DELETE ";
        sql += " FROM local_downloaded_content_table";
        sql += " WHERE ";
        sql += "title_id = ?";
        try {
        	// SQLを実行
        	mDataBase.execSQL(sql, new String[] { titleId });
        	
	    } catch (SQLiteException e) {
	    	AppLogger.logVerbose("コンテンツデータを削除します:例外処理");
	    	throw new ExceptionBase(1,
	    			"AA", "SQL", "1001");
	    }
		return ret;
	}
	
	// 指定タイトルのSDカードに保存されているコンテンツ情報を削除
	public boolean deleteSdCardByTitleId(String titleId) {
		boolean ret = true;
		// SQLを生成
        String sql = "";
        sql += " DELETE ";
        sql += " FROM local_downloaded_content_table";
        sql += " WHERE ";
        sql += "title_id = ? AND ";
        // NOT LIKE keeps the title's rows whose content_path starts with the shelf folder under
        // external storage and deletes the others. A row with a NULL content_path is also kept,
        // because NOT LIKE on NULL yields NULL, which WHERE treats as not matching.
        sql += "content_path NOT LIKE ?";
        
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        // The trailing % makes a prefix pattern. For a storage root of /storage/emulated/0, the
        // pattern is that root, the fixed folder name and %, which matches any path below the
        // folder. countOnSdCard builds the same pattern, so the two methods agree on which rows
        // they select.
        sdCardPath += "/.CmoaBookShelf/" + "%";
        try {
        	// SQLを実行
        	mDataBase.execSQL(sql, new String[] { titleId, sdCardPath });
        	
	    } catch (SQLiteException e) {
	    	AppLogger.logVerbose("SDカードに保存されているコンテンツデータを削除します:例外処理");
	    	throw new ExceptionBase(1,
	    			"AA", "SQL", "1001");
	    }
		return ret;
	}
	
	/**
	 * BinBダウンロードでない指定コンテンツID項目を削除
	 * 
	 * @param contenId コンテンツID
	 * 
	 * @return true 削除完了
	 * 
	 */
	public boolean deleteNonBinbByContentId(String contenId) {
		
		// The binb_dl_flg=0 condition leaves a row flagged 1 in place. Called on such a content,
		// this deletes nothing and still returns true.
		boolean ret = true;	
		// SQLを生成
        String sql = "";
        sql += " DELETE ";
        sql += " FROM local_downloaded_content_table";
        sql += " WHERE ";
        sql += "content_id = ? AND ";
        sql += "binb_dl_flg=0";
        try {
        	// SQLを実行
        	mDataBase.execSQL(sql, new String[] { contenId });
        	
	    } catch (SQLiteException e) {
	    	AppLogger.logVerbose("コンテンツデータを削除します:例外処理");
	    	throw new ExceptionBase(1,
	    			"AA", "SQL", "1001");
	    }
		return ret;
	}
	
	/**
	 * String.valueOf turns a null id into the text null, so a null argument searches for that
	 * literal instead of failing. content_id is the primary key, so the list has at most one
	 * entry, and readContentsList fills all of its columns.
	 */
	public ContentsListInfo findByContentId(String contentId) {
		String sql = "";
        sql += " SELECT * ";
        sql += " FROM local_downloaded_content_table";
        sql += " WHERE ";
        sql += "content_id=?";
        Cursor cursor = null;
        
        try {
        	  	
        	// SQLを実行
        	cursor = mDataBase.rawQuery(sql, new String[] { String.valueOf(contentId) });
        	ArrayList<ContentsListInfo> list = readContentsList(cursor);
        	if(list.size() == 0) return null;
        	return list.get(0);
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("指定したコンテンツIdの情報を取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            // closeCursor runs in finally, after list.get(0) has already copied the row out, and
            // also on the empty and exception paths.
            closeCursor(cursor);
        }
	}
	/** Every downloaded content, of both formats, with all its columns. */
	public ArrayList<ContentsListInfo> listAll() {
        Cursor cursor = null;
        try {
        	// A null argument array is accepted because the query has no placeholders. The whole
        	// table is read into memory at once through readContentsList.
        	cursor = mDataBase.rawQuery(" SELECT * FROM local_downloaded_content_table", null);
        	return readContentsList(cursor);
        } catch (SQLiteException e) {
            AppLogger.logVerbose("コンテンツ情報の全件を取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }
	}

	/**
	 * Counts rows, not distinct titles: title_id is NOT NULL, so COUNT(title_id) counts every
	 * matching row, and a title with three such contents adds 3. The filter is the same as in
	 * deleteSdCardByTitleId: content_path not under the shelf folder, and rows with a NULL path
	 * are not counted.
	 */
	public int countOnSdCard() {
		int result = 0;
		Cursor cursor = null;
        String sql = "";
        String path = Environment.getExternalStorageDirectory().getPath() + "/.CmoaBookShelf/" + "%";
        sql += " SELECT  COUNT (title_id) ";
        sql += " AS count FROM local_downloaded_content_table WHERE ";
        sql += "content_path NOT LIKE ?";
        try {
            cursor = mDataBase.rawQuery(sql, new String[] { path });
            if ((cursor != null) && (0 < cursor.getCount())) {
                // A COUNT query always returns exactly one row, so the loop runs once and result
                // takes the count. The initial 0 remains only if the cursor is null.
                while (cursor.moveToNext()) {
                    result = CursorReader.getInt(cursor, "count");
                }
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("SDカードに保存されているタイトル数を取得します:例外処理");
            throw new ExceptionBase(1,
                    "AA",
                    "SQL",
                    "1001");
        } finally {
            closeCursor(cursor);
        }
        return result;
	}
	// 指定タイトルIDの先頭のコンテンツIDを取得
	public String findFirstContentId(String titleId) {
		// MIN over the TEXT content_id compares characters, not numbers. For ids 9 and 10 it
		// returns 10, and for 1009 and 1010 it returns 1009. Only rows with content_type 2 and
		// binb_dl_flg 1 take part.
		String firstId = null;
		String sql = "";
        sql += " SELECT ";
        sql += " MIN (content_id) AS "  + "first_id";
        sql += " FROM local_downloaded_content_table";
        sql += " WHERE ";
        sql += "title_id=? AND ";
        sql += "content_type="+String.valueOf(2)+" AND ";
        sql += "binb_dl_flg=1";
        // The ORDER BY does not change the result, since the aggregate produces a single row.
        sql += " ORDER BY content_id ASC ";
        Cursor cursor = null;
        
        try {
        	
        	// SQLを実行
        	cursor = mDataBase.rawQuery(sql, new String[] { String.valueOf(titleId) });
        	if (cursor != null && 0 < cursor.getCount()) {
                while (cursor.moveToNext()) {
                	// The aggregate returns one row even when nothing matches, and first_id is
                	// NULL in that row, so the loop body still runs once in that case.
                	firstId = CursorReader.getString(cursor, "first_id");
                }
            }
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("指定タイトル内で、戦闘艦のコンテンツIDを取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }
		return firstId;
	}
	
	// 指定タイトルＩＤで先頭の巻のコンテンツ情報を取得
	public ContentsListInfo findFirstByTitleId(String titleId) {

        // Unlike findFirstContentId, this has no binb_dl_flg condition, so any content_type 2 row
        // of the title can be first. LIMIT 0, 1 skips nothing and keeps one row. Because the order
        // is textual, with ids 9 and 10 the row with 10 is returned.
        String sql = " SELECT * FROM local_downloaded_content_table WHERE " +
                " title_id=? AND content_type=2" +
                " ORDER BY content_id ASC " +
            			" LIMIT 0, 1";

        Cursor cursor = null;
        
        try {
        	  	
        	// SQLを実行
        	cursor = mDataBase.rawQuery(sql, new String[] { titleId });
        	ArrayList<ContentsListInfo> list = readContentsList(cursor);
        	if(list.size() == 0) return null;
        	return list.get(0);
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("指定タイトルIDの先頭の巻のコンテンツ情報をを要求します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }
       
	} // 指定タイトルＩＤで先頭の巻のコンテンツ情報を照会
	
	/**
	* 指定タイトルのBinBダウンロードでないコンテンツが存在するかを取得
	* @param titleId タイトルID
	* @return true 存在する
	*/
	public boolean existsNonBinbByTitleId(String titleId) {
		// SELECT * loads the matching rows only so that getCount can be tested, and any count
		// above zero gives true. Rows whose binb_dl_flg took the default 0 count here.
		boolean ret = false;
		// SQLを生成
        String sql = "";
        sql += " SELECT * ";
        sql += " FROM local_downloaded_content_table";
        sql += " WHERE ";
        sql += "title_id = ? AND ";
        sql += "binb_dl_flg=0";
        Cursor cursor = null;
        try {
        	// SQLを実行
        	cursor = mDataBase.rawQuery(sql, new String[] { titleId});
        	// カーソルが存在をした場合
        	if ((cursor != null) && (0 < cursor.getCount())) {
        		ret = true;
        	}
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("同じタイトルのコンテンツが存在するかを取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }
        return ret;
	}
	
	/**
	* 指定タイトルが存在するかを取得
	* @param titleId タイトルID
	* @return true 存在する
	*/
	public boolean existsByTitleId(String titleId) {
		// There is no filter on content_type or binb_dl_flg, so any row of the title makes this
		// true. A null or empty cursor leaves ret false.
		boolean ret = false;
		// SQLを生成
        String sql = "";
        sql += " SELECT * ";
        sql += " FROM local_downloaded_content_table";
        sql += " WHERE ";
        sql += "title_id = ?";
        Cursor cursor = null;
        try {
        	// SQLを実行
        	cursor = mDataBase.rawQuery(sql, new String[] { titleId});
        	// カーソルが存在をした場合
        	if ((cursor != null) && (0 < cursor.getCount())) {
        		ret = true;
        	}
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("同じタイトルのコンテンツが存在するかを取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }
        return ret;
	}
	
	/**
	* タイトルに属するコンテンツ情報のContentId、ContentPathのリスト取得
	* @return usedIds
	*/
	public ArrayList<ContentsListInfo> listPathsByTitleId(String titleId) {
		// Returns null, not an empty list, when the title has no rows, so callers must test for
		// null. Each entry carries only content_id and content_path; its other fields are not set
		// here.
		ArrayList<ContentsListInfo> usedIds = null;
        String sql = " SELECT * FROM local_downloaded_content_table WHERE " +
        			"title_id = ?";
        Cursor cursor = null;
        
        try {
            cursor = mDataBase.rawQuery(sql, new String[] { titleId });
            if ((cursor != null) && (0 < cursor.getCount())) {
            	usedIds = new ArrayList<ContentsListInfo>();
                while (cursor.moveToNext()) {
                	ContentsListInfo contents = new ContentsListInfo();
                	// ContentId
                	String val = CursorReader.getString(cursor, "content_id");
                	contents.setContentId(val);
                	val = CursorReader.getString(cursor, "content_path");
                	contents.setContentPath(val);
                	usedIds.add(contents);
                }
            }
        } catch (SQLiteException e) {
        	AppLogger.logVerbose("タイトルに属するコンテンツを取得します:例外処理");
        	throw new ExceptionBase(1,
        			"AA",
        			"SQL",
        			"1001");
        } finally {
        	closeCursor(cursor);
        }
        return usedIds;	
	}
	
	
	/**
	 * 同じタイトルのコンテンツ情報のリスト取得
	 * @param titleId タイトルID
	 * @return list 取得した同じタイトルのコンテンツ情報リスト
	 */
	public ArrayList<ContentsListInfo> listByTitleId(String titleId, int sortType) {
		// buildSortQuery narrows to content_type 2 and binb_dl_flg 1 and sets the order. It throws
		// RuntimeException for a sortType other than 1 or 2 before any query runs. When nothing
		// matches, an empty list comes back.
		ArrayList<ContentsListInfo> list = new ArrayList<ContentsListInfo>();
		
        // 取得SQLの作成
        String sql = buildSortQuery(sortType);
        Cursor cursor = null;

        try {
            // SQLを実行する
        	cursor = mDataBase.rawQuery(sql, new String[]{titleId});
        	
        	// カーソルが存在をした場合
            if ((cursor != null) && (0 < cursor.getCount())) {
                while (cursor.moveToNext()) {
                	// Only some of the columns are copied. total_page_count, spread_type,
                	// total_capacity_content, crypt_type, binb_dl_flg, layout_type and
                	// encrypt_value are left unset, so these entries are not full records like
                	// those from readContentsList.
                	ContentsListInfo info = new ContentsListInfo();
                	String val = CursorReader.getString(cursor, "title_id");
                	info.setTitleId(val);
                	val = CursorReader.getString(cursor, "content_id");
                	info.setContentId(val);
                	int ival = CursorReader.getInt(cursor, "content_type");
                	info.setContentType(ival);
                	ival = CursorReader.getInt(cursor, "book_format_id");
                	info.setBookFormatId(ival);
                	// total_capacityは保持しない
                	// サムネイルURL
                	val = CursorReader.getString(cursor, "thumbnail_url");
                	info.setThumb(val);
                	// 読書日時
                	val = CursorReader.getString(cursor, "reading_dt");
                	info.setReadingDt(val);
                	// ダウンロード期限日時
                	val = CursorReader.getString(cursor, "dl_limit_dt");
                	info.setDlLimitDt(val);
                	// 表示区分
                	ival = CursorReader.getInt(cursor, "disp_flg");
                	info.setDispFlg(ival);
                	// サブタイトル
                	val = CursorReader.getString(cursor, "subtitle");
                	info.setSubTitle(val);
                	// 保存先パス
                	val = CursorReader.getString(cursor, "content_path");
                	info.setContentPath(val);
                	list.add(info);
                }
            }
        } catch (SQLiteException e) {
        	AppLogger.logVerbose("コンテンツ情報リストを取得要求:例外処理");
        	throw new ExceptionBase(1,
        			"AA",
        			"SQL",
        			"1001");
        } finally {
        	closeCursor(cursor);
        }
        return list;
	}
	
	/**
	 * 同じタイトルのコンテンツ情報のリストを別スレッドで取得する
	 * @param titleId   タイトルID
	 * @param sortType  1:昇順 2:降順
	 * @param listener  結果の通知先
	 * 
	 */
	public void loadListAsync(final String titleId, final int sortType, final DatabaseManager.SearchListener listener) {
		// Each call starts a new Thread and returns at once, and the listener is called on that
		// worker thread, not on the caller's. The body repeats listByTitleId's query and column
		// copying, so a change to one needs the same change in the other.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ContentsListInfo> list = new ArrayList<ContentsListInfo>();
				
		        // 取得SQLの作成
		        String sql = buildSortQuery(sortType);
		        Cursor cursor = null;

		        try {
		            // SQLを実行する
		        	cursor = mDataBase.rawQuery(sql, new String[]{titleId});

		        	// カーソルが存在をした場合
		            if ((cursor != null) && (0 < cursor.getCount())) {
		                while (cursor.moveToNext()) {
		                	ContentsListInfo info = new ContentsListInfo();
		                	String val = CursorReader.getString(cursor, "title_id");
		                	info.setTitleId(val);
		                	val = CursorReader.getString(cursor, "content_id");
		                	info.setContentId(val);
		                	int ival = CursorReader.getInt(cursor, "content_type");
		                	info.setContentType(ival);
		                	ival = CursorReader.getInt(cursor, "book_format_id");
		                	info.setBookFormatId(ival);
		                	// total_capacityは保持しない
		                	// サムネイルURL
		                	val = CursorReader.getString(cursor, "thumbnail_url");
		                	info.setThumb(val);
		                	// 読書日時
		                	val = CursorReader.getString(cursor, "reading_dt");
		                	info.setReadingDt(val);
		                	// ダウンロード期限日時
		                	val = CursorReader.getString(cursor, "dl_limit_dt");
		                	info.setDlLimitDt(val);
		                	// 表示区分
		                	ival = CursorReader.getInt(cursor, "disp_flg");
		                	info.setDispFlg(ival);
		                	// サブタイトル
		                	val = CursorReader.getString(cursor, "subtitle");
		                	info.setSubTitle(val);
		                	// 保存先パス
		                	val = CursorReader.getString(cursor, "content_path");
		                	info.setContentPath(val);
		                	list.add(info);
		                }
		            }
		        } catch (SQLiteException e) {
		        	AppLogger.logError(e.toString());
		        	// Unlike the synchronous methods, a query failure is logged and not rethrown.
		        	// Setting list to null sends the outcome to onSearchComplete below.
		        	list = null;
		        } finally {
		        	closeCursor(cursor);
		        }
		        
				// On success, onSearchItem gets sortType, the list size in two places and the list
				// itself; an empty result also takes this path with size 0. With a null listener,
				// the thread just ends.
				if(list != null && listener != null) {
					listener.onSearchItem(0, sortType, list.size(), 0, list.size(), true, list);
				} else if(listener != null) {
					listener.onSearchComplete();
				}
			}
    	});
		thread.start();
	}
	
	
	/**
	 * SQlを作成する
	 * @param sortType 1:昇順 2:降順
	 */
	private String buildSortQuery(int sortType) {
		 // 取得SQLの作成
        String sql = " SELECT content.* ";
        sql += " FROM local_downloaded_content_table AS content";
        sql += " WHERE content.title_id = ?";
        // バインブコンテンツのみ選択する
        sql += " AND content.content_type = 2";
        sql += " AND content.binb_dl_flg = 1";
        // ソート順
        if(sortType == 1) {
        	// The sort is on the TEXT content_id, so ascending order for ids 1009, 1010 and 999 is
        	// 1009, 1010, 999, and descending is the reverse.
        	sql += " ORDER BY content_id ASC ";
        } else if(sortType == 2) {
        	sql += " ORDER BY content_id DESC ";
        } else {
        	AppLogger.logVerbose("コンテンツ情報リストを取得するSQLを作成します:例外処理");
        	// This is a plain RuntimeException, not ExceptionBase, so handlers written only for
        	// ExceptionBase do not catch it.
        	throw new RuntimeException("error sortType");
        }
        return sql;
	}
	
	/**
	 * The next content is the row whose id equals this id plus one, computed as a long. An id that
	 * is not a decimal number makes Long.parseLong throw NumberFormatException outside the try.
	 * Leading zeros are lost, so 0012 looks for 13.
	 */
	public ContentsListInfo findNextContent(String contentId)
    {
        // 次のコンテンツIDのコンテンツ情報を取得
        ContentsListInfo info = null;
        Cursor cursor = null;

        // コンテンツタイプを決定
        String cType = String.valueOf(1);
        // cType starts as 1 and becomes 2 when AppUtils.startsWithOne accepts the id. The
        // candidate row must have that content_type as well as the next id, so a row of the other
        // type is not found.
        if(AppUtils.startsWithOne(contentId)) {
            cType = String.valueOf(2);
        }

        // 次のコンテンツID
        long nextId = Long.parseLong(contentId) + 1;

        try {
            // SQLを実行する
            String sql =  " SELECT * FROM local_downloaded_content_table WHERE " +
            			"content_type = ? AND "
            			+ "content_id = ?";

            // 次のコンテンツＩＤの書籍が存在するかを確認
        	cursor = mDataBase.rawQuery(sql, new String[] {cType, String.valueOf(nextId)});

        	// カーソルが存在をした場合
            if ((cursor != null) && (0 < cursor.getCount())) {
            	// content_id is the primary key, so at most one row matches and the loop fills
            	// info once; info stays null when no row matches. binb_dl_flg, layout_type and
            	// encrypt_value are not read here.
            	info = new ContentsListInfo();
                while (cursor.moveToNext()) {
                	String val = CursorReader.getString(cursor, "title_id");
                	info.setTitleId(val);
                	val = CursorReader.getString(cursor, "content_id");
                	info.setContentId(val);
                	int ival = CursorReader.getInt(cursor, "content_type");
                	info.setContentType(ival);
                	ival = CursorReader.getInt(cursor, "book_format_id");
                	info.setBookFormatId(ival);
                	ival = CursorReader.getInt(cursor, "total_page_count");
                	info.setTotalPageCount(ival);
                	val = CursorReader.getString(cursor, "spread_type");
                	info.setSpreadType(val);
                	ival = CursorReader.getInt(cursor, "total_capacity_content");
                	info.setTotalCapacity(ival);
                	// サムネイルURL
                	val = CursorReader.getString(cursor, "thumbnail_url");
                	info.setThumb(val);
                	// 読書日時
                	val = CursorReader.getString(cursor, "reading_dt");
                	info.setReadingDt(val);
                	// ダウンロード期限日時
                	val = CursorReader.getString(cursor, "dl_limit_dt");
                	info.setDlLimitDt(val);
                	// 表示区分
                	ival = CursorReader.getInt(cursor, "disp_flg");
                	info.setDispFlg(ival);
                	// サブタイトル
                	val = CursorReader.getString(cursor, "subtitle");
                	info.setSubTitle(val);
                	// 暗号化種別
                	ival = CursorReader.getInt(cursor, "crypt_type");
                	info.setCryptType(ival);
                	// 保存先パス
                	val = CursorReader.getString(cursor, "content_path");
                	info.setContentPath(val);
                }
            }
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("続編ダウンロード情報を取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }
        return  info;
    } // 続編ダウンロード情報を取得

    /**
	 * 指定したタイトルIDの総コンテンツ種類数(バインブ)を取得します
	 * 
	 * @param titleId タイトルID

	 * @return 種類数
	 */
	public int countBinbByTitleId(String titleId) {
		// Counts the title's rows with binb_dl_flg 1, whatever their content_type. For example,
		// rows flagged 1, 1 and 0 give 2. The single aggregate row makes the loop run once.
		int result=0;
		Cursor cursor = null;
        // SQLを実行
        String sql = "";
        sql += " SELECT  COUNT (title_id) ";
        sql += " AS count FROM local_downloaded_content_table WHERE ";
        sql += "title_id= ? ";
        sql += " AND binb_dl_flg=1";
        
        try {
        	cursor = mDataBase.rawQuery(sql, new String[] { titleId });
        	// カーソルが存在をした場合
        	if ((cursor != null) && (0 < cursor.getCount())) {
                while (cursor.moveToNext()) {
                	result = CursorReader.getInt(cursor, "count");
                }
            }
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("指定したタイトルのコンテンツ数を取得します:例外処理");
            throw new ExceptionBase(1,
            		"AA",
                    "SQL",
                    "1001");
        } finally {
        	  closeCursor(cursor);
        }
        return result;
	}

	/**
	* BinBダウンロードでないコンテンツ情報のContentId、ContentPathのリスト取得
	* @return usedIds
	*/
	public ArrayList<ContentsListInfo> listNonBinbContents() {
		// Covers all titles. Like listPathsByTitleId, it returns null when nothing matches and
		// fills only content_id and content_path. Rows inserted without a binb_dl_flg have the
		// default 0 and so appear here.
		ArrayList<ContentsListInfo> usedIds = null;
        String sql = " SELECT * FROM local_downloaded_content_table WHERE " +
        			"binb_dl_flg=0";
        Cursor cursor = null;
        
        try {
            cursor = mDataBase.rawQuery(sql, null);
            if ((cursor != null) && (0 < cursor.getCount())) {
            	usedIds = new ArrayList<ContentsListInfo>();
                while (cursor.moveToNext()) {
                	ContentsListInfo contents = new ContentsListInfo();
                	// ContentId
                	String val = CursorReader.getString(cursor, "content_id");
                	contents.setContentId(val);
                	val = CursorReader.getString(cursor, "content_path");
                	contents.setContentPath(val);
                	usedIds.add(contents);
                }
            }
        } catch (SQLiteException e) {
        	AppLogger.logVerbose("タイトルに属するコンテンツを取得します:例外処理");
        	throw new ExceptionBase(1,
        			"AA",
        			"SQL",
        			"1001");
        } finally {
        	closeCursor(cursor);
        }
        return usedIds;	
	}
	
	/**
	 * 総未読数を取得します
	 * @return 未読数
	 */
	public int countUnread() {
		// A row counts as unread while reading_dt is NULL. insertFromResponse leaves that column
		// out when its readingDt is null, so such a row stays unread until updateReadingDate
		// writes a value. The count covers rows across all titles.
		int result=0;
		Cursor cursor = null;
        // SQLを実行
        String sql = "";
        sql += " SELECT  COUNT (title_id) ";
        sql += " AS count FROM local_downloaded_content_table WHERE ";
        sql += "reading_dt IS NULL ";
        
        try {
        	cursor = mDataBase.rawQuery(sql, null);
        	// カーソルが存在をした場合
        	if ((cursor != null) && (0 < cursor.getCount())) {
                while (cursor.moveToNext()) {
                	result = CursorReader.getInt(cursor, "count");
                }
            }
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("総未読数を取得します:例外処理");
            throw new ExceptionBase(1,
            		"AA",
                    "SQL",
                    "1001");
        } finally {
        	  closeCursor(cursor);
        }
        return result;
	}
	/**
	 * 指定したタイトルIDの未読数を取得します
	 * @return 未読数
	 */
	public int countUnreadByTitleId(String titleId) {
		// Same rule as countUnread, limited to one title. Three rows of the title, one of which
		// has a reading_dt, give 2.
		int result=0;
		Cursor cursor = null;
        // SQLを実行
        String sql = "";
        sql += " SELECT  COUNT (title_id) ";
        sql += " AS count FROM local_downloaded_content_table WHERE ";
        sql += "title_id= ? ";
        sql += " AND reading_dt IS NULL ";
        
        try {
        	cursor = mDataBase.rawQuery(sql, new String[] { titleId });
        	// カーソルが存在をした場合
        	if ((cursor != null) && (0 < cursor.getCount())) {
                while (cursor.moveToNext()) {
                	result = CursorReader.getInt(cursor, "count");
                }
            }
        }
        catch (SQLiteException e) {
            AppLogger.logVerbose("指定したタイトルの未読数を取得します:例外処理");
            throw new ExceptionBase(1,
            		"AA",
                    "SQL",
                    "1001");
        } finally {
        	  closeCursor(cursor);
        }
        return result;
	}
	
	/**
	 * 指定した項目の追加を行う
	 * @param values 追加する値
	 * @return 追加した行のID
	 */
	public long insertContent(ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a content_id that already exists. It does not throw, so this method does not use the
		// ExceptionBase path.
		return mDataBase.insert("local_downloaded_content_table", null, values);
	}
	public Uri insertFromResponse(Context context, GetContentResponse response, int cryptType, String readingDt) {
		// テーブル情報の格納
		AppLogger.logDebug("content : " + response.getContentPath());
		// The values go through the ContentResolver to the provider URI below rather than to
		// mDataBase, and the provider's returned Uri is passed back. The table_name entry is not a
		// column of this table; it travels with the values to the provider.
		ContentValues values = new ContentValues();
		values.put("table_name", "local_downloaded_content_table");
		// タイトルID
		values.put("title_id", response.getTitleId());
		// コンテンツＩＤ
		values.put("content_id", response.getContentId());
		// コンテンツタイプ
		values.put("content_type", response.getContentType());
		// ブックフォーマットID
		values.put("book_format_id", response.getBookFormatId());
		// 総ページ数
		values.put("total_page_count", response.getTotalPage());
		// 開き方向
		values.put("spread_type", response.getSpreadType());
		// 総容量
		values.put("total_capacity_content", response.getTotalCapacity());
		// サムネイルＵＲＬ
		values.put("thumbnail_url", response.getThumb());
		// 読書日時
		if (readingDt != null) {
			// reading_dt is set only for a non-null readingDt and stays NULL otherwise.
			// countUnread and countUnreadByTitleId treat NULL as unread.
			values.put("reading_dt", readingDt);	
		}
		// 配信制限日時
		values.put("dl_limit_dt", response.getDlLimitDt());
		// 表示区分
		values.put("disp_flg", response.getDispFlg());
		// サブタイトル
		values.put("subtitle", response.getSubTitle());
		// 暗号化タイプ
		values.put("crypt_type", cryptType);
		// コンテンツパス
		values.put("content_path", response.getContentPath());
		// ビンブ区分
		values.put("binb_dl_flg", response.getBinBDlFlg());
		// レイアウトタイプ
		if(response.getLayoutType() != null) {
			// layout_type and encrypt_value are put only when the response has them, so absent
			// ones stay NULL. binb_dl_flg, by contrast, is always taken from the response.
			values.put("layout_type", response.getLayoutType());
		} 
		// 暗号化キー
		if(response.getEncryptValue() != null) {
			values.put("encrypt_value", response.getEncryptValue());
		}
		Uri uri = Uri.parse("content://jp.co.solrodex.cmoatab.download.provider");
		Uri result = context.getContentResolver().insert(uri, values);
		return result;
	}
	
	/**
	 * 対象コンテンツが既にダウンロード済かを確認する
	 * @param contentId ダウンロードするコンテンツID
	 * @return true:ダウンロード済なtrue 
	 */
	public boolean existsDownloaded(String contentId, boolean isCheckBinB) {
		// SQLを実行
		String sql = "";
		sql += " SELECT content_id FROM local_downloaded_content_table";
		// With isCheckBinB, the row must also have binb_dl_flg 1, so a content stored with flag 0
		// reports false. Without it, any row with the id reports true.
		if(isCheckBinB) {
			sql += " WHERE content_id= ?";
			sql += " AND binb_dl_flg=1";
		} else {
			sql += " WHERE content_id= ?";
		}
		Cursor cursor = null;
		// The initial true is always replaced by one of the two branches below, or abandoned when
		// an exception is thrown.
		boolean ret = true;
		try {
			cursor = mDataBase.rawQuery(sql, new String[] { contentId });
			// カーソルが存在をした場合
			if ((cursor != null) && (0 < cursor.getCount())) {
				ret = true;
			} else {
				ret = false;
			}
		}catch (SQLiteException e) {
			AppLogger.logVerbose("指定したコンテンツがダウンロード済みか取得します:例外処理");
			throw new ExceptionBase(
					1,
					"AA",
					"SQL",
					"1001");
		} finally {
			closeCursor(cursor);
		}
		return ret;
	}
	
	public void updateBookFormatId(String contentId, int formatId) {
		String sql = "";
        sql += " UPDATE local_downloaded_content_table";
        sql += " SET book_format_id = ? ";
        sql += " WHERE ";
        sql += "content_id = ?";
        try {
        	// formatId is bound as text, and the column's INTEGER affinity stores a numeric text
        	// such as 3 as the integer 3. A content_id with no row changes nothing and raises
        	// nothing.
        	mDataBase.execSQL(sql, new String[] { String.valueOf(formatId), contentId });
	    } catch (SQLiteException e) {
	    	AppLogger.logVerbose("コンテンツフォーマットを更新します:例外処理");
	    	throw new ExceptionBase(1,
	    			"AA", "SQL", "1001");
	    }
	}
	/**
	 * 読書日の更新を行う
	 * 
	 * @param contenId コンテンツID
	 * @param readingDate 読書日
	 * 
	 */
	public void updateReadingDate(String contenId, String readingDate)
	{
		// SQL生成
        String sql = "";
        // Writing reading_dt removes the content from the unread counts. An id with no matching
        // row is not an error.
        sql += " UPDATE local_downloaded_content_table";
        sql += " SET reading_dt = ? ";
        sql += " WHERE ";
        sql += "content_id = ?";
        try {
        	// SQLを実行
        	mDataBase.execSQL(sql, new String[] { readingDate, contenId });
	    } catch (SQLiteException e) {
	    	AppLogger.logVerbose("読書日を更新します:例外処理");
	    	throw new ExceptionBase(1,
	    			"AA", "SQL", "1001");
	    }
	} // 読書日の更新を行う
	
	/**
	 * Used only by normalizeSubTitles, which catches the ExceptionBase thrown here, so that
	 * exception does not reach normalizeSubTitles' caller.
	 */
	private void updateSubTitle(String contentId, String subTitle) {
		// SQL生成
        String sql = "";
        sql += " UPDATE local_downloaded_content_table";
        sql += " SET subtitle = ? ";
        sql += " WHERE ";
        sql += "content_id = ?";
        try {
        	// SQLを実行
        	mDataBase.execSQL(sql, new String[] { subTitle, contentId });
	    } catch (SQLiteException e) {
	    	AppLogger.logVerbose("サブタイトルを更新します:例外処理");
	    	throw new ExceptionBase(1,
	    			"AA", "SQL", "1001");
	    }
	}
	/**
	 * カーソルからコンテンツ情報のリストを生成する
	 */
	private ArrayList<ContentsListInfo> readContentsList(Cursor cursor) {
        // コンテンツ情報
        ArrayList<ContentsListInfo> list = new ArrayList<ContentsListInfo>();
        // Copies every column of the schema, so findByContentId, listAll and findFirstByTitleId
        // return complete records. A null or empty cursor gives an empty list, never null. The
        // cursor is left open, and the callers close it in their finally blocks.
        if ((cursor != null) && (0 < cursor.getCount())) {
        	while(cursor.moveToNext()) {
        		String val;
        		int ival;
        		ContentsListInfo info = new ContentsListInfo();
        		// タイトルID
        		val= CursorReader.getString(cursor,"title_id");
        		info.setTitleId(val);
        		// コンテンツID
        		val= CursorReader.getString(cursor,"content_id");
        		info.setContentId(val);
        		// コンテンツタイプ
        		ival= CursorReader.getInt(cursor,"content_type");
        		info.setContentType(ival);
        		
        		// ブックフォーマットID
        		ival= CursorReader.getInt(cursor,"book_format_id");
        		info.setBookFormatId(ival);

        		// 総ページ数
        		ival= CursorReader.getInt(cursor,"total_page_count");
        		info.setTotalPageCount(ival);
        		
        		// 開き方向
        		val= CursorReader.getString(cursor,"spread_type");
        		info.setSpreadType(val);
        		
        		// 総容量
        		ival= CursorReader.getInt(cursor,"total_capacity_content");
        		info.setTotalCapacity(ival);
        		
        		// サムネイルURL
        		val= CursorReader.getString(cursor,"thumbnail_url");
        		info.setThumb(val);
        		
        		// 読書日時
        		val= CursorReader.getString(cursor,"reading_dt");
        		info.setReadingDt(val);
        		
        		// ダウンロード期限日時
        		val= CursorReader.getString(cursor,"dl_limit_dt");
        		info.setDlLimitDt(val);
        		
        		// 表示区分
        		ival= CursorReader.getInt(cursor,"disp_flg");
        		info.setDispFlg(ival);
        		
        		// サブタイトル
        		val= CursorReader.getString(cursor,"subtitle");
        		info.setSubTitle(val);
        		
        		// 暗号化タイプ
        		ival= CursorReader.getInt(cursor,"crypt_type");
        		info.setCryptType(ival);

        		// 保存先パス
        		val= CursorReader.getString(cursor,"content_path");
        		info.setContentPath(val);
        		
        		// ビンブ区分
        		ival= CursorReader.getInt(cursor,"binb_dl_flg");
        		info.setBinBDlFlg(ival);
        		

        		// レイアウトタイプ
        		val= CursorReader.getString(cursor,"layout_type");
        		info.setLayoutType(val);
        		
        		// 暗号化key
        		val= CursorReader.getString(cursor,"encrypt_value");
        		info.setEncryptValue(val);
        		
        		list.add(info);
        	}
        }
        return list;
	}
}
