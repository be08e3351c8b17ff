/*
 * Forwards calls to one TrialContentTable over the given database and renames them on the way: the
 * external methods map to clearSdCardPaths and countSdCardContents. getList hands its listener to
 * loadContentsAsync instead of returning a list.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.api.info.SampleContentInfo;
import jp.co.solrodex.cmoatab.api.info.SampleTitleInfo;

public class T_TrialTableAccess {
	private TrialContentTable mDao = null;

	/**
	 * The constructor has no access modifier, so only classes in this package can create an
	 * instance.
	 */
	T_TrialTableAccess(SQLiteDatabase paramSQLiteDatabase) {
		this.mDao = new TrialContentTable(paramSQLiteDatabase);
	}

	public boolean deleteExternal() {
		return this.mDao.clearSdCardPaths();
	}

	public int getExternalNum() {
		return this.mDao.countSdCardContents();
	}


	public void deleteAll() {
		this.mDao.deleteAll();
	}

	public boolean getHasList() {
		return this.mDao.hasContents();
	}

	public SampleContentInfo getInfo(String paramString) {
		return this.mDao.getContent(paramString);
	}

	public void getList(int paramInt, DatabaseManager.SearchListener paramSearchListener) {
		this.mDao.loadContentsAsync(paramInt, paramSearchListener);
	}

	public String getPath(String paramString) {
		return this.mDao.getContentPath(paramString);
	}

	public String getTitle(String paramString) {
		return this.mDao.getContentTitle(paramString);
	}

	public void insertList(ArrayList<SampleTitleInfo> paramArrayList) {
		this.mDao.insertTitles(paramArrayList);
	}

	public boolean updatePath(String paramString1, String paramString2) {
		// Both strings go to updateContentPath in order, and its boolean is returned as is.
		return this.mDao.updateContentPath(paramString1, paramString2);
	}
}
