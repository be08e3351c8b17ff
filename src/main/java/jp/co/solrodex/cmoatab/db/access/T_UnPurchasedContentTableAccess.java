/*
 * Forwards calls to one UnpurchasedContentTable built over the given database, returning its
 * results unchanged and adding no checks of its own.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

public class T_UnPurchasedContentTableAccess {
	private UnpurchasedContentTable mDao = null;

	public T_UnPurchasedContentTableAccess(SQLiteDatabase paramSQLiteDatabase) {
		this.mDao = new UnpurchasedContentTable(paramSQLiteDatabase);
	}

	public void deleteAll() {
		this.mDao.deleteAll();
	}

	public void deleteByTitleId(String paramString) {
		this.mDao.deleteUnpurchasedByTitle(paramString);
	}

	public void deleteByTitleList(ArrayList<ContentTitleInfo> paramArrayList) {
		// Takes whole ContentTitleInfo objects rather than IDs; the list is passed to
		// deleteUnpurchasedByTitles as is.
		this.mDao.deleteUnpurchasedByTitles(paramArrayList);
	}

	public ContentsListInfo getInfo(String paramString) {
		return this.mDao.getUnpurchasedContent(paramString);
	}

	public ArrayList<ContentsListInfo> getList(String paramString, int paramInt1, int paramInt2,int paramInt3,int paramInt4,int paramInt5) {
		// All six arguments keep their order into getUnpurchasedContents; their meaning is defined
		// there.
		return this.mDao.getUnpurchasedContents(paramString, paramInt1,
				paramInt2,paramInt3,paramInt4,paramInt5);
	}

	public void insertList(ArrayList<ContentsListInfo> paramArrayList,
			String paramString, int paramInt1, int paramInt2) {
		// The list, the String and the two ints reach registerUnpurchasedContents in the same
		// order.
		this.mDao.registerUnpurchasedContents(paramArrayList, paramString,
				paramInt1, paramInt2);
	}
}
