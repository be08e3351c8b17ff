/*
 * Forwards each call to a single PurchasedTitleDao created over the supplied database, returning
 * results unchanged, with one exception: insertListNow skips the write when its list is null.
 * insertList calls saveTitlesAsync while insertListNow calls saveTitles, and the two pass the
 * shelf id and the list in opposite orders. search and updateArbitraryOrder likewise go to the
 * delegate's Async methods.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

public class T_PurchasedTitleTableAccess {
	private PurchasedTitleDao mDao = null;

	public ArrayList<ContentTitleInfo> getList(int paramInt1, int paramInt2) {
		return this.mDao.getTitlesByBookshelfId(paramInt1, paramInt2);
	}

    /**
     * This single-argument overload calls decrementUnreadNum, while updateUnreadNum(String, int)
     * calls the delegate's updateUnreadNum, so the two overloads reach different delegate methods.
     */
    public void updateUnreadNum(String paramString)
    {
      this.mDao.decrementUnreadNum(paramString);
    }

	public ArrayList<ContentTitleInfo> getList(boolean[] paramArrayOfBoolean,
			ArrayList<String> paramArrayList, int paramInt1, int paramInt2) {
		return this.mDao.queryTitles(paramArrayOfBoolean, paramArrayList, paramInt1, paramInt2);
	}

	public void updateUnreadNum(String paramString, int paramInt) {
		this.mDao.updateUnreadNum(paramString, paramInt);
	}

	public T_PurchasedTitleTableAccess(SQLiteDatabase paramSQLiteDatabase) {
		this.mDao = new PurchasedTitleDao(paramSQLiteDatabase);
	}


	public void deleteAll() {
		this.mDao.deleteAll();
	}

	public void deleteByShelfId(int paramInt) {
		this.mDao.deleteByBookshelfId(paramInt);
	}

	public boolean deleteByTitleId(String paramString) {
		return this.mDao.deleteByTitleId(paramString);
	}

	public void deleteByTitleIds(ArrayList<String> paramArrayList, int paramInt) {
		this.mDao.deleteTitles(paramArrayList, paramInt);
	}

	public int getCount() {
		return this.mDao.getCount();
	}

	/**
	 * Despite its name, this returns existsInBookshelf for the given int.
	 */
	public boolean getExistCache(int paramInt) {
		return this.mDao.existsInBookshelf(paramInt);
	}

	public ContentTitleInfo getInfo(String paramString) {
		return this.mDao.findByTitleId(paramString);
	}

	public ArrayList<ContentTitleInfo> getListAll(boolean[] paramArrayOfBoolean,
			ArrayList<String> paramArrayList, int paramInt) {
		return this.mDao.queryAllTitles(paramArrayOfBoolean, paramArrayList, paramInt);
	}

	/**
	 * Calls getTitleIdsByBookshelfId, yet the result is a list of ContentTitleInfo objects.
	 */
	public ArrayList<ContentTitleInfo> getListByShelfId(int paramInt) {
		return this.mDao.getTitleIdsByBookshelfId(paramInt);
	}


	public String getUnpurchaseUpdateDate(String paramString) {
		return this.mDao.getUnpurchaseUpdateDt(paramString);
	}

	public void insertList(int paramInt, ArrayList<ContentTitleInfo> paramArrayList) {
		// The int comes first here but is passed second to saveTitles in insertListNow.
		this.mDao.saveTitlesAsync(paramInt, paramArrayList);
	}

	/** The same write as insertList, done when it returns. A null list writes nothing. */
	public void insertListNow(int shelfId, ArrayList<ContentTitleInfo> titles) {
		// A null list returns without touching mDao; an empty list still reaches saveTitles.
		if (titles != null) {
			this.mDao.saveTitles(titles, shelfId);
		}
	}

	public void search(String paramString, boolean[] paramArrayOfBoolean,
			ArrayList<String> paramArrayList, int paramInt,
			DatabaseManager.SearchListener paramSearchListener) {
		// The listener is handed to searchTitlesAsync unchanged; this method returns nothing, so
		// the caller gets no value from it directly.
		this.mDao.searchTitlesAsync(paramString, paramArrayOfBoolean, paramArrayList, paramInt, paramSearchListener);
	}

	public void updateArbitraryOrder(ArrayList<ContentTitleInfo> paramArrayList) {
		this.mDao.updateArbitraryOrderAsync(paramArrayList);
	}

	public void updateShelfId(String[] paramArrayOfString, int paramInt) {
		this.mDao.moveTitlesToBookshelf(paramArrayOfString, paramInt);
	}

	public void updateShelfIdAll(int paramInt1, int paramInt2) {
		// paramInt1 and paramInt2 reach moveBookshelf in the same order.
		this.mDao.moveBookshelf(paramInt1, paramInt2);
	}

	public boolean updateUnpurchaseUpdateDate(String paramString1, String paramString2) {
		return this.mDao.updateUnpurchaseUpdateDt(paramString1, paramString2);
	}

}
