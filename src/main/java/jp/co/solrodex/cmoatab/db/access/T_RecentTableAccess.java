/*
 * Forwards calls to one ReadContentTable built over the given database; the only logic of its own
 * is the branch in deleteByContentType.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.ContentsInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

public class T_RecentTableAccess {
	private ReadContentTable mDao = null;

	public ArrayList<ContentsListInfo> getList(int paramInt, Boolean paramBoolean) {
		return this.mDao.getRecentList(paramInt, paramBoolean);
	}

    public ArrayList<ContentsInfo> getList()
    {
      return this.mDao.getRecentWithBookshelf();
    }


    public T_RecentTableAccess(SQLiteDatabase paramSQLiteDatabase)
    {
      this.mDao = new ReadContentTable(paramSQLiteDatabase);
    }

	public void delete(String paramString) {
		this.mDao.deleteByTitleId(paramString);
	}

	public void deleteAllNew() {
		// Calls the delegate's deleteAllNew, which differs from the deleteAll used in
		// deleteByContentType's -1 case.
		this.mDao.deleteAllNew();
	}

	public void deleteByContentType(int paramInt) {
		// -1 selects deleteAll; any other value, for example 2, goes through as
		// deleteByContentKind(2).
		if (paramInt == -1)
			this.mDao.deleteAll();
		else
			this.mDao.deleteByContentKind(paramInt);
	}

	public void insertInfo(ContentsListInfo paramContentsListInfo,
			Context paramContext) {
		this.mDao.saveRecord(paramContentsListInfo, paramContext);
	}

	public void updateVersion2() {
		// Only calls normalizeTitles; no version is checked here.
		this.mDao.normalizeTitles();
	}
}
