/*
 * Wraps LocalNewTitleTable over the given database; each method forwards to one DAO method and
 * returns its result unchanged, while getList returns nothing and hands the listener on.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.data.DatabaseManager.SearchListener;
import jp.co.solrodex.cmoatab.api.info.NewComicTitleInfo;

/**
 * 新着タイトルDB操作Accessクラス
 *
 */
public class T_NewTitleTableAccess {
	private LocalNewTitleTable mDao = null;

	public T_NewTitleTableAccess(SQLiteDatabase db) {
		mDao = new LocalNewTitleTable(db);
	}

	/** サーバーから取得した新着タイトルを登録 */
	public void insertList(Context c, ArrayList<NewComicTitleInfo> list){
		mDao.saveTitles(c, list);
	}

	/** DBから表示用の新着タイトル情報を取得 */
	public void getList(Context c, SearchListener listener){
		mDao.loadTitlesAsync(c, listener);
	}

	/** 購入表示フラグを更新 */
	public boolean updatePurchaseDispFlg(String id, int value) {
		// value is passed to clearPurchaseFlag together with the id, and the boolean comes from
		// that call.
		return mDao.clearPurchaseFlag(id, value);
	}

	/** 未読数を取得 */
	public int getUnReadNum(){
		return mDao.countUnread();
	}

	/** 新着フラグを更新 */
	public boolean updateNewDataFlg() {
		return mDao.clearNewFlags();
	}

}
