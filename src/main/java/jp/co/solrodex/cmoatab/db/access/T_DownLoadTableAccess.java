/*
 * Front for the download queue table: the constructor builds LocalDownloadTable over the given
 * database, and every method forwards to one of its methods with the same arguments. Getters
 * return the DAO's value unchanged, including the boxed Boolean results of hasQueue and hasOther.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.download.DownloadInfo;

public class T_DownLoadTableAccess {
	private LocalDownloadTable mDao = null;

	public T_DownLoadTableAccess(SQLiteDatabase db) {
		mDao = new LocalDownloadTable(db);
	}

	/** DLキューに登録 */
	public void add(DownloadInfo info){
		mDao.insert2(info);
	}

	public void delete(String content_id) {
		mDao.deleteByContentId(content_id);
	}

	/** キューを丸ごと削除 */
	public void deleteAll(boolean schedule){
		// schedule is passed straight to deleteAll2, and its effect is decided there.
		mDao.deleteAll2(schedule);
	}


	public ArrayList<DownloadInfo> getList(){
		return mDao.findAll();
	}

	/** DLキューの各情報を取得 */
	public DownloadInfo getDownloadRequestInfo(String content_id) {
		return mDao.findByContentId(content_id);
	}

	/** DLキューにあるかどうかを返す */
	public Boolean hasQueue(String content_id) {
		return mDao.exists(content_id);
	}

	/** DL状態を更新 */
	public void updateDlState(String content_id, int state) {
		mDao.updateDownloadState(content_id, state);
	}

	/** DLの取得状態を取得 */
	public int getDlState(String content_id){
		return mDao.getDownloadState(content_id);
	}

	/** rateを更新 */
	public void updateRate( String content_id, int rate) {
		mDao.updateTotalCapacity(content_id, rate);
	}

	/** 次のキューを取得 */
	public DownloadInfo getFirstInfo(){
		// Returns the entry from findFirst as the next queue item; which entry counts as first
		// depends on that query's order.
		return mDao.findFirst();
	}

	/** 次回通知をONにする */
	public void turnOnNextNotification() {
		mDao.updateNextNotification();
	}

	/** コンテンツ名を更新 */
	public void updateContentName(String titleName, String contentName) {
		mDao.updateFileName(titleName, contentName);
	}

	/** 読書日時を更新 */
	public void updateReadingDate(String content_id, String date) {
		mDao.updateReadingDate(content_id, date);
	}

	/** 他の作品をキューに登録しているかどうかを確認 */
	public Boolean hasOther(String content_id){
		return mDao.existsOtherThan(content_id);
	}
}
