/*
 * Forwards calls to one SyncApiTable over the given database, returning its results unchanged.
 * getFirstInfo, deleteFirstInfo and hasInfo map to getFirstRequest, deleteFirst and hasEntries.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.SyncApiInfo;

public class T_SyncTableAccess {
	private SyncApiTable mDao = null;

	public T_SyncTableAccess(SQLiteDatabase paramSQLiteDatabase) {
		this.mDao = new SyncApiTable(paramSQLiteDatabase);
	}

	public void deleteAll() {
		this.mDao.deleteAll();
	}


	public void deleteFirstInfo() {
		this.mDao.deleteFirst();
	}

	public void deleteInfo(String paramString) {
		this.mDao.deleteByRequest(paramString);
	}

	public String getFirstInfo() {
		return this.mDao.getFirstRequest();
	}

	public ArrayList<SyncApiInfo> getSyncApiInfoList() {
		return this.mDao.getAll();
	}

	public boolean hasInfo() {
		return this.mDao.hasEntries();
	}

	public void insert(String paramString1, String paramString2) {
		// Both strings reach addRequest in the same order.
		this.mDao.addRequest(paramString1, paramString2);
	}
}
