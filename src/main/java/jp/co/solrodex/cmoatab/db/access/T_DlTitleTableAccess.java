/*
 * Wraps LocalDownloadedTitleAccess over the given database and forwards title-level reads,
 * searches, inserts, updates and deletes to it with unchanged arguments. deleteAll is the only
 * method that turns a DAO result into something else, a boolean. search and the paged getList
 * return nothing and hand their listener to the DAO.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import app.data.DatabaseManager.SearchListener;
import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

public class T_DlTitleTableAccess {
	private LocalDownloadedTitleAccess mDao = null;

	public T_DlTitleTableAccess(SQLiteDatabase db) {
		mDao = new LocalDownloadedTitleAccess(db);
	}

	public boolean deleteAll() {
		// Zero deleted rows still count as success; only a negative result gives false.
		return mDao.deleteAll() >= 0;
	}

	/** DLしたタイトル一覧を取得する */
	public ArrayList<ContentTitleInfo> getList(boolean[] flg, ArrayList<String> keys, int sort){
		// The two synchronous getList overloads differ only by sort_id, whose presence selects
		// queryShelfTitles instead of queryTitles.
		return mDao.queryTitles(flg, keys, sort);
	}

	public void search(String title, boolean[] flg, ArrayList<String> keys, int sort, SearchListener listener) {
		mDao.searchTitlesAsync(title, flg, keys, sort, listener);
	}

	public void getList(int page, SearchListener listener) {
		mDao.loadTitlesAsync(page, listener);
	}

	public ArrayList<ContentTitleInfo> getList(boolean[] flg, ArrayList<String> keys, int sort, int sort_id) {
		return mDao.queryShelfTitles(flg, keys, sort, sort_id);
	}

	/** DLしたタイトルの情報を取得する */
	public ContentTitleInfo getById(String title_id){
		return mDao.getTitle(title_id);
	}

	/** DLしたタイトルの数を取得する */
	public int getNum(){
		return mDao.getTitleCount();
	}

	/** 指定タイトルの検索用のキーワードを更新する */
	public void updateSearchKeyword(ContentTitleInfo title) {
		mDao.updateSearchKeywords(title);
	}

	public void updateThumbUrl(String title_id, String thumb) {
		mDao.updateThumbnail(title_id, thumb);
	}

	public void updateThumbUrlToFrontVolume(String title_id) {
		mDao.updateThumbnailFromFirstContent(title_id);
	}

	/** サーバーから取得したDLした情報を挿入 */
	public Uri insertList(Context c, GetTitleResponse res, String format_id){
		// format_id is a String here, whereas the content-level insertList takes an int.
		return mDao.insertTitleFromResponse(c, res, format_id);
	}

	/** DLしたタイトルの情報を挿入 */
	public long insertList(ContentValues values) {
		return mDao.insertTitle(values);
	}

	/** DLしたタイトルを削除 */
	public boolean deleteDLTitle(String title_id){
		return mDao.deleteTitle(title_id);
	}

	/** DLしたタイトルが存在するかどうかを返す。 */
	public boolean isExisted(String content_id){
		return mDao.isTitleDownloaded(content_id);
	}

	/** バージョン2向けにデータを更新する */
	public boolean updateVersion2(Context ctx) {
		return mDao.normalizeTitleData(ctx);
	}

}
