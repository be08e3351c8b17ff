/*
 * Thin front for ContentTable: the constructor builds it over the given database, and each method
 * forwards its arguments to it and returns its result unchanged.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

public class T_ContentTableAccess {
	private ContentTable mDao = null;

	public T_ContentTableAccess(SQLiteDatabase db) {
		mDao = new ContentTable(db);
	}

	/** サムネイルURLを取得 */
	public String getThumb(String content_id){
		return mDao.getThumbnailUrl(content_id);
	}

	/** 本一覧を取得 */
	public ArrayList<ContentsListInfo> getList(String title_id, int page, int line, boolean flg){
		return mDao.getContentList(title_id, page, line, flg);
	}

	public ArrayList<String> getThumbnailList(final int user_id) {
		return mDao.getThumbnailUrlsByBookShelf(user_id);
	}
}
