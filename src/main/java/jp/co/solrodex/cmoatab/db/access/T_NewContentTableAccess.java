/*
 * Wraps LocalNewContentTable over the given database and forwards new-volume operations to it
 * unchanged: storing a server list per title, reading it back, and a delete.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.NewComicContentInfo;

/**
 * 新着巻DB操作Accessクラス
 *
 */
public class T_NewContentTableAccess {
	private LocalNewContentTable mDao = null;

	public T_NewContentTableAccess(SQLiteDatabase db) {
		mDao = new LocalNewContentTable(db);
	}

	/** 新着巻の公開日を取得 */
	public String getOpenDate(String title_id, String content_id){
		return mDao.getLatestOpenDate(title_id, content_id);
	}

	/** サーバーから取得した新着巻を登録 */
	public boolean insertList(String title_id, ArrayList<NewComicContentInfo> list){
		return mDao.insertContents(title_id, list);
	}

	/** DBから表示用の新着情報を取得 */
	public ArrayList<NewComicContentInfo> getList(String title_id, int line){
		return mDao.getLatestContents(title_id, line);
	}

	/** DBから関連本の情報を取得 */
	public ArrayList<NewComicContentInfo> getList(String title_id, String open_date, int line){
		// The open_date overload goes to getContents and the other to getLatestContents; line is
		// passed to both as given.
		return mDao.getContents(title_id, open_date, line);
	}

	/** 新着巻の情報を削除 */
	public boolean delete(){
		return mDao.deleteExpired();
	}


}
