/*
 * Forwards read-history calls to one ReadHistoryTableAccess built from the database and Context
 * given to the constructor, adding no logic of its own.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ReadHistoryInfo;

public class T_ReadHistoryContentTableAccess {
	private ReadHistoryTableAccess mDao = null;

	public T_ReadHistoryContentTableAccess(SQLiteDatabase paramSQLiteDatabase,
			Context paramContext) {
		// The Context is only passed on to the delegate; this class keeps no reference to it.
		this.mDao = new ReadHistoryTableAccess(paramSQLiteDatabase, paramContext);
	}

	public void deleteByTitleId(String paramString) {
		this.mDao.deleteByTitle(paramString);
	}

    public int getFinishReadingCount()
    {
      return this.mDao.countFinished();
    }

	public int getReadNum(String paramString) {
		return this.mDao.countReadByTitle(paramString);
	}

	public void insertList(ArrayList<ReadHistoryInfo> paramArrayList) {
		this.mDao.saveRecords(paramArrayList);
	}

	public boolean isRead(String paramString) {
		return this.mDao.isReadContent(paramString);
	}

	public void updateFinishReading(String paramString1, String paramString2) {
		// Both strings go to markFinished in order; updateRedingHistory does the same with
		// markReading.
		this.mDao.markFinished(paramString1, paramString2);
	}

	public void updateRedingHistory(String paramString1, String paramString2) {
		this.mDao.markReading(paramString1, paramString2);
	}
}
