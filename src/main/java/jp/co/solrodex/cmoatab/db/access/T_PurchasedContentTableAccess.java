/*
 * Wraps one PurchasedContentTableAccess built over the given SQLiteDatabase and forwards every
 * public call to it, returning its results unchanged. No checks, conversions or transactions are
 * added here, so argument rules and failure behavior are those of the delegate. The two
 * deleteByTitleId overloads differ: the String form returns the delegate's boolean, while the list
 * form returns nothing.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

public class T_PurchasedContentTableAccess {
	/**
	 * Set once by the constructor; every method dereferences it without a null check.
	 */
	private PurchasedContentTableAccess mDao = null;
	public boolean deleteByTitleId(String paramString) {
		return this.mDao.deleteByTitle(paramString);
	}

	public void deleteByTitleId(ArrayList<ContentTitleInfo> paramArrayList) {
		this.mDao.deleteTitles(paramArrayList);
	}

	public T_PurchasedContentTableAccess(SQLiteDatabase paramSQLiteDatabase) {
		this.mDao = new PurchasedContentTableAccess(paramSQLiteDatabase);
	}

	public void deleteAll() {
		this.mDao.deleteAll();
	}

	public int getCountByTitleId(String paramString, int paramInt) {
		return this.mDao.countContents(paramString, paramInt);
	}

	public ContentsListInfo getInfo(String paramString) {
		return this.mDao.findContent(paramString);
	}

	/**
	 * All six arguments reach getContentsPage in the same order; their meaning is defined there.
	 */
	public ArrayList<ContentsListInfo> getList(String paramString, int paramInt1, int paramInt2,int paramInt3,int paramInt4,int paramInt5) {
		return this.mDao.getContentsPage(paramString, paramInt1, paramInt2,paramInt3,paramInt4,paramInt5);
	}

	public String getMaxId(String paramString, int paramInt) {
		return this.mDao.getLastContentId(paramString, paramInt);
	}

	public int getStoryUnreadCountByTitleId(String paramString) {
		return this.mDao.countAvailable(paramString);
	}

	public void insertList(ArrayList<ContentsListInfo> paramArrayList,
			String paramString, int paramInt1, int paramInt2) {
		this.mDao.saveContents(paramArrayList, paramString, paramInt1, paramInt2);
	}

	public boolean isReading(String paramString) {
		return this.mDao.isRead(paramString);
	}

	public boolean updateLastReadingDate(String paramString1, String paramString2) {
		return this.mDao.updateLastReadDate(paramString1, paramString2);
	}
}
