/*
 * Wraps LocalDownloadedContentDao, built over the given database in the constructor, and exposes
 * the downloaded-volume operations under the names callers use. Each method forwards to one DAO
 * method with the same arguments, and deleteAll is the only one that reshapes the result. The
 * three getList overloads differ by what they take: a title only, a title with a sort id, or a
 * title, sort id and listener for the asynchronous form.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import app.data.DatabaseManager.SearchListener;
import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

public class T_DlContentTableAccess {
	private LocalDownloadedContentDao mDao = null;

	/**
	 * Package-private, so only classes in this package can create it.
	 */
	T_DlContentTableAccess(SQLiteDatabase db) {
		mDao = new LocalDownloadedContentDao(db);
	}

	public boolean deleteAll() {
		// Any non-negative count counts as success, so deleting zero rows still returns true.
		return mDao.deleteAll() >= 0;
	}

	/** DLした作品を削除 */
	public boolean deleteByContentId(String content_id){
		return mDao.deleteByContentId(content_id);
	}

	/** DLした作品を削除 */
	public boolean deleteByTitleId(String title_id) {
		return mDao.deleteByTitleId(title_id);
	}

	/** サーバーから取得したDLした情報を挿入 */
	public Uri insertList(Context c, GetContentResponse res, int format_id, String title_id){
		return mDao.insertFromResponse(c, res, format_id, title_id);
	}

	/** DLした作品一覧を取得する */
	public ArrayList<ContentsListInfo> getList(String title_id){
		return mDao.listPathsByTitleId(title_id);
	}

	/** DLした作品一覧を非同期で取得する */
	public void getList(String title_id, int sort_id, SearchListener listener) {
		// Returns nothing; the outcome reaches the caller only through listener.
		mDao.loadListAsync(title_id, sort_id, listener);
	}

	/** DLした作品一覧を指定の並び順で取得する */
	public ArrayList<ContentsListInfo> getList( String title_id, int sort_id ) {
		return mDao.listByTitleId(title_id, sort_id);
	}

	/** DLした作品を取得する
	 * @param content_id 1巻ごとのサーバーID
	 * @return DLした個別本の情報
	 */
	public ContentsListInfo getById( String content_id ){
		return mDao.findByContentId(content_id);
	}

	/** DLした作品の情報を挿入 */
	public long insertList(ContentValues value){
		// Returns the DAO's long result unchanged, unlike the Uri-returning insertList overload
		// above.
		return mDao.insertContent(value);
	}

	/** 外部保存のDLした作品を削除 */
	public boolean deleteExternal(String content_id){
		return mDao.deleteSdCardByTitleId(content_id);
	}

	/** DLした作品のデータ数を取得する */
	public int getNum(String title_id){
		return mDao.countBinbByTitleId(title_id);
	}

	/** 外部保存のDLした作品のデータ数を取得する */
	public int getExternalNum(){
		return mDao.countOnSdCard();
	}

	/** DLした作品が存在するかどうかを返す。 */
	public boolean isExisted(String content_id, boolean is_double_page){
		return mDao.existsDownloaded(content_id, is_double_page);
	}

	/** 旧バージョンのデータが存在するかを確認する */
	public boolean getHasOldTitle(String content_id){
		return mDao.existsNonBinbByTitleId(content_id);
	}

	/** 指定タイトルのDLした作品が存在するかを確認する */
	public boolean getHasTitle(String title_id){
		return mDao.existsByTitleId(title_id);
	}

	/** DLした全作品の一覧を取得 */
	public ArrayList<ContentsListInfo> getAllList(){
		return mDao.listAll();
	}

	/** 旧バージョンのデータ一覧を取得 */
	public ArrayList<ContentsListInfo> getOldList(){
		return mDao.listNonBinbContents();
	}

	/** 旧バージョンのデータを削除 */
	public boolean deleteOldByContentId(String content_id){
		return mDao.deleteNonBinbByContentId(content_id);
	}

	/** 未読数を取得 */
	public int getUnreadNum(String title_id) {
		return mDao.countUnreadByTitleId(title_id);
	}

	/** 全体の未読数を取得 */
	public int getTotalUnReadNum(){
		return mDao.countUnread();
	}

	/** 読書日時を更新する */
	public void updateReadingDt(String content_id, String val) {
		mDao.updateReadingDate(content_id, val);
	}

	/** BookFormatIDを更新 */
	public void updateBookFormatId(String content_id, int value) {
		mDao.updateBookFormatId(content_id, value);
	}

	/** バージョン2向けにデータを更新する */
	public void updateVersion2(String title_id) {
		mDao.normalizeSubTitles(title_id);
	}

	/** タイトル内の先頭巻のIDを取得する */
	public String getFirstIdInTitle(String title_id){
		// Two lookups of the first volume exist: this one gives only its id, while getFirstVolume
		// gives the full ContentsListInfo.
		return mDao.findFirstContentId(title_id);
	}
	/** タイトル内の先頭巻を取得する */
	public ContentsListInfo getFirstVolume(String title_id){
		return mDao.findFirstByTitleId(title_id);
	}

	/** 指定巻の次の巻の情報を取得する */
	public ContentsListInfo getNextComicInfo(String content_id){
		return mDao.findNextContent(content_id);
	}
	

}
