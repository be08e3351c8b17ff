package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;

/**
 * 本棚テーブルアクセス
 */
public class T_BookShelfTableAccess {
	
	// 本棚テーブルアクセスオブジェクト
	private BookShelfTable mDao = null;
	
	/**
	 * コンストラクタ
	 */
	T_BookShelfTableAccess(SQLiteDatabase datebase) {
		// Package-private, so instances come only from DaoFactory, which passes the user-dependent
		// database.
		mDao = new BookShelfTable(datebase);
	}
	
    /**
     * 本棚情報 一覧取得
     * @return List<BookShelfInfo> 0件のときは空Listで返す
     */
    public ArrayList<BookShelfInfo> getList() {
		// リストの取得
		return mDao.getAllBookShelves();
	}
    
    /**
     * 追加
     * @param bookShelfId 本棚ID
     */
    public void insert(String bookShelfId) {
    	
    	mDao.addBookShelf(bookShelfId);
    	return;
    }
    
    /**
     * 保存
     * @param info 本棚情報
     */
    public void insert(BookShelfInfo info) {
    	
    	mDao.saveBookShelf(info);
    	return;
    }
    
    /**
     * 複数保存
     * @param infoList 本棚情報リスト
     */
    public void insertList(ArrayList<BookShelfInfo> infoList) {
    	
    	mDao.saveBookShelves(infoList);
    	return;
    }

    /**
     * 削除
     * @param bookShelfId 本棚ID
     */
    public void delete(int bookShelfId) {
    	
    	// The int ID is passed to the DAO as a String here, while getById passes it as an int.
    	mDao.removeBookShelf(String.valueOf(bookShelfId));
    	return;
    }
    
    /**
     * IDから本棚情報 取得
     * @param bookShelfId 本棚ＩＤ
     * @return BookShelfInfo 0件のときはnullで返す
     */
    public BookShelfInfo getById(int bookShelfId) {
    	
    	// Returns null when no shelf has this ID, as the javadoc states.
    	return mDao.getBookShelf(bookShelfId);
    }

    /**
     * 全削除
     */
    public void deleteAll() {
    	
    	mDao.deleteAll();
    	return;
    }
    
    /**
     * 全件数取得
     * @return 全件数
     */
    public int getCount() {
    	
    	return mDao.getCount();
    }
    
    /**
     * R18をカウントしない件数取得
     * @return カウントした件数
     */
    public int getExceptR18Count() {
    	
    	// Unlike getCount, this excludes R18 shelves, so the two counts can differ for the same
    	// table.
    	return mDao.getBookShelfCount();
    }
    
    /**
     * 本棚情報の更新
     * @param bookShelf 本棚情報
     */
    public void updateBookShelf(BookShelfInfo bookShelf) {
    	
        mDao.updateBookShelf(bookShelf);
    	return;
    }
    
    /**
     * 本棚情報リストの更新
     * @param BookShelfInfoList 本棚情報リスト
     */
    public void updateBookShelfList(ArrayList<BookShelfInfo> BookShelfInfoList) {

        mDao.updateBookShelves(BookShelfInfoList);
    	return;
    }
    
    /**
     * 本棚リストの本棚名と並び順の更新
     * @param BookShelfInfoList 本棚情報リスト
     */
    public void updateNameAndOrder(ArrayList<BookShelfInfo> BookShelfInfoList) {

        mDao.updateBookShelfOrders(BookShelfInfoList);
    	return;
    }
    
    /**
     * 本棚リストのタイトル更新日時の更新
     * @param BookShelfInfoList 本棚情報リスト
     */
    public void updateTitleDt(ArrayList<BookShelfInfo> BookShelfInfoList) {

        mDao.updateBookShelfTitleUpdateDates(BookShelfInfoList);
    	return;
    }
    
    /**
    * タイトル数の更新
    * @param titleCount タイトル数
    * @param shelfId 本棚ID
    */
    public void updateTitleNum(int titleCount, int shelfId){
    	// Arguments go to addTitleCount in the same order: count first, then shelf ID.
    	mDao.addTitleCount(titleCount, shelfId);
    }
}
