/*
 * Holds a MaxChapterTable built over the given database, and forwards chapter lookups by title id
 * and bulk saves of chapter lists to it.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.MaxChapterInfo;

public class T_Max_Chapter_TableAccess {
	private MaxChapterTable mDao = null;

	public T_Max_Chapter_TableAccess(SQLiteDatabase db) {
		mDao = new MaxChapterTable(db);
	}

	/** チャプター情報を取得 */
	public ArrayList<MaxChapterInfo> getMaxChapterInfoList(String id) {
		return mDao.findByTitleId(id);
	}


	/** チャプター情報を登録 */
	public void insert(ArrayList<MaxChapterInfo> list) {
		mDao.saveAll(list);
	}
}
