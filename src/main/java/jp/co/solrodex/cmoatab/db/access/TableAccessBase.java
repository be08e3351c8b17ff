/*
 * Serves as a base for table helpers that each bind one SQLiteDatabase and one table name at
 * construction. It runs generic SQL against that table: counts, existence checks, inserts,
 * updates, deletes and a column addition. Transactions are split into begin, commit and end, which
 * a caller pairs as begin, then commit only on success, then end in every case. Several methods
 * catch SQLiteException, log it through AppLogger and rethrow it as ExceptionBase. Column and
 * table names are concatenated into SQL text, while values are bound as ? arguments.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Calendar;

import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;

abstract class TableAccessBase
{

  public static final String ADD_COLUMN = " ADD  COLUMN ";
  public static final String ALTER_TABLE = " ALTER  TABLE ";
  private static final String IS_EXISTS_TABLE_SQL = " SELECT  COUNT(*) AS count FROM  sqlite_master  WHERE  (  type = 'table'  AND  name = ? ) ";
  private static final String IS_EXIST_COLUMN = " PRAGMA  table_info ";
  protected static final String COLUMN_COUNT = "count";
  /**
   * Shared with subclasses; the instance methods that run SQL use this connection, except
   * insertColumn and isExistColumn, which use the db passed to them.
   */
  protected SQLiteDatabase mDataBase;
  /**
   * Target of every statement built here, except hasRecord and the static isExistsTable, which
   * take a table name as an argument.
   */
  private String mTableName;

  public TableAccessBase(SQLiteDatabase db, String tableName)
  {
    mDataBase = db;
    mTableName = tableName;
  }

  public void begin()
  {
    mDataBase.beginTransaction();
  }

  public void commit()
  {
    // Only marks the transaction successful; nothing is committed until end() runs, and end()
    // without this call rolls the transaction back.
    mDataBase.setTransactionSuccessful();
  }

  public void delete(String key, String id)
  {
    // key is concatenated into the SQL, so it must be a valid column name; id is bound, so it
    // needs no quoting. Every row whose key equals id is removed.
    String sql = " DELETE  FROM " + mTableName + " WHERE " + key + "=?";
    try
    {
      mDataBase.execSQL(sql, new String[] { id });
    }
    catch (SQLiteException e)
    {
      AppLogger.logVerbose("データ削除:例外処理");
      AppLogger.logError(e.toString());
      // The SQLiteException is logged and replaced by ExceptionBase, so callers catching
      // SQLiteException will not see it.
      throw new ExceptionBase(1, "AA", "SQL", "1001");
    }
  }

  public long deleteAll()
  {
    // A null where clause makes SQLiteDatabase.delete remove every row and return how many it
    // removed.
    return mDataBase.delete(mTableName, null, null);
  }

  public void deleteAllNew()
  {
    // Has the same effect as deleteAll, but runs through execSQL, so no row count comes back and a
    // failure surfaces as ExceptionBase.
    String sql = " DELETE  FROM " + mTableName;
    try {
      mDataBase.execSQL(sql);
    } catch (SQLiteException e) {
      AppLogger.logVerbose("データ削除:例外処理");
      AppLogger.logError(e.toString());
      throw new ExceptionBase(1, "AA", "SQL", "1001");
    }
  }

  public void end()
  {
    mDataBase.endTransaction();
  }

  public boolean hasRecord(String tableName, String key, String id) {
    Cursor mCursor = null;

    boolean result = false;
    int cnt = 0;

    // Uses the tableName argument, not mTableName, so it can check any table.
    String sql = " SELECT  COUNT(*)  AS count FROM " + tableName + " WHERE " + key + "= ?";
    try {
      mCursor = mDataBase.rawQuery(sql, new String[] { id });
      if ((mCursor != null) && (mCursor.getCount() > 0)) {
        while (mCursor.moveToNext()) {
          cnt = CursorReader.getInt(mCursor, "count");
          // COUNT(*) yields a single row, so this runs once: a count of 3 sets result true, while
          // 0 leaves it false.
          if (cnt >= 1)
            result = true;
        }
      }
    }
    catch (SQLiteException e) {
      AppLogger.logError(e.toString());
      AppLogger.logVerbose("指定条件と一致するレコードが存在するか確認:例外処理");
      throw new ExceptionBase(1, "AA", "SQL", "1001");
    }
    finally {
      closeCursor(mCursor);
    }

    return result;
  }

  public long replace(ContentValues values) {
    if (values != null) {
      // SQLiteDatabase.replace deletes any row conflicting on a unique key, inserts the new one
      // and returns its row ID, or -1 on error; null values also give -1 without touching the
      // database.
      return mDataBase.replace(mTableName, null, values);
    }

    return -1L;
  }
  public long insert(ContentValues values) {
    if (values != null) {
      return mDataBase.insert(mTableName, null, values);
    }
    return -1L;
  }


  public void insertColumn(SQLiteDatabase db, String columnName, String dataType)
  {
    String value = null;
    // dataType must equal " INTEGER " exactly, spaces included, to get DEFAULT 0; anything else
    // gets DEFAULT null.
    if (dataType.equals(" INTEGER "))
      value = "0";
    else {
      value = "null";
    }
    // dataType is placed between columnName and DEFAULT with no separators, so it must carry its
    // own leading and trailing spaces: flag with " INTEGER " gives ADD COLUMN flag INTEGER DEFAULT
    // 0.
    db.execSQL(" ALTER  TABLE " + mTableName + " ADD  COLUMN " + columnName + dataType + "DEFAULT " + value);
  }

  public long insertWithOnConflict(ContentValues values, int OnConflict)
  {
    if (values != null) {
      return mDataBase.insertWithOnConflict(mTableName, null, values, OnConflict);
    }
    return -1L;
  }

  public boolean isExistColumn(SQLiteDatabase db, String columnName)
  {
    Cursor mCursor = db.rawQuery(" PRAGMA  table_info  ( " + mTableName + " ) ", null);
    boolean result = false;
    if ((mCursor != null) && (mCursor.moveToFirst())) {
      // Scans rows until a name equals columnName exactly, case included; running past the last
      // row without a match returns false.
      while (!mCursor.getString(mCursor.getColumnIndex("name")).equals(columnName)) {
        if (!mCursor.moveToNext()) {
          // no further row: the column was not found
          closeCursor(mCursor);
          return false;
        }
      }
      result = true;
    }

    closeCursor(mCursor);
    return result;
  }

  public boolean isExistsTable() {
    return isExistsTable(mDataBase, mTableName);
  }

  public static boolean isExistsTable(SQLiteDatabase db, String tableName)
  {
    // sqlite_master holds one row per schema object, so the count is 1 when a table of that name
    // exists and 0 otherwise.
    Cursor mCursor = db.rawQuery(" SELECT  COUNT(*) AS count FROM  sqlite_master  WHERE  (  type = 'table'  AND  name = ? ) ", new String[] { tableName });

    boolean result = false;
    mCursor.moveToFirst();

    if ((mCursor.getCount() != 0) && (mCursor.getInt(mCursor.getColumnIndex("count")) != 0)) {
      result = true;
    }

    closeCursor(mCursor);
    return result;
  }

  public boolean isTransaction() {
    return mDataBase.inTransaction();
  }

  public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
    // No GROUP BY or HAVING is passed; the caller must close the returned cursor.
    return mDataBase.query(mTableName, columns, selection, selectionArgs, null, null, orderBy);
  }

  public int update(ContentValues values, String whereClause, String[] whereArgs) {
    if (values != null) {
      // Returns the number of rows changed, or -1 for null values without running anything.
      return mDataBase.update(mTableName, values, whereClause, whereArgs);
    }
    return -1;
  }

  public void update(String key, String value, String selection, String selectionArgs)
  {
    // Sets key to value on each row whose selection column equals selectionArgs; both names are
    // concatenated, and both values are bound.
    String sql = " UPDATE " + mTableName + " SET " + key + " = ? WHERE " + selection + " = ?";

    try
    {
      mDataBase.execSQL(sql, new String[] { value, selectionArgs });
    }
    catch (SQLiteException e)
    {
      AppLogger.logVerbose("データ更新:例外処理");
      AppLogger.logError(e.toString());
      throw new ExceptionBase(1, "AA", "SQL", "1001");
    }
  }

  public int getCount()
  {
    Cursor mCursor = null;

    int cnt = 0;
    String sql = " SELECT  COUNT(*)  AS count FROM " + mTableName;
    try
    {
      mCursor = mDataBase.rawQuery(sql, new String[0]);
      if ((mCursor != null) && (mCursor.getCount() > 0))
        while (mCursor.moveToNext()) {
          // COUNT(*) without GROUP BY returns exactly one row, so cnt ends as the table's row
          // count; it stays 0 only if no row was read.
          cnt = CursorReader.getInt(mCursor, "count");
        }
    }
    catch (SQLiteException e)
    {
      AppLogger.logVerbose("登録されたデータの件数を取得します:例外処理");
      AppLogger.logError(e.toString());
      throw new ExceptionBase(1, "AA", "SQL", "1001");
    } finally {
      closeCursor(mCursor);
    }
    return cnt;
  }

  public int getCount(String key, String value)
  {
    Cursor mCursor = null;

    int cnt = 0;
    // key is concatenated and value is bound; for example, column col with value "5" counts the
    // rows where col = '5'.
    String sql = " SELECT  COUNT(*)  AS count FROM " + mTableName + " WHERE " + key + "= ?";
    try
    {
      mCursor = mDataBase.rawQuery(sql, new String[] { value });
      if ((mCursor != null) && (mCursor.getCount() > 0))
        while (mCursor.moveToNext()) {
          cnt = CursorReader.getInt(mCursor, "count");
        }
    }
    catch (SQLiteException e)
    {
      AppLogger.logVerbose("カラム名、値を指定し、一致するデータの件数を取得します:例外処理");
      AppLogger.logError(e.toString());
      throw new ExceptionBase(1, "AA", "SQL", "1001");
    } finally {
      closeCursor(mCursor);
    }

    return cnt;
  }

  protected static void closeCursor(Cursor mCursor)
  {
    try
    {
      if (mCursor != null)
        mCursor.close();
    }
    catch (SQLiteException se)
    {
      // A failure while closing is rethrown as ExceptionBase, so callers that close in a finally
      // block can throw from there.
      throw new ExceptionBase(1, "AA", "RDB", "1001");
    }
  }

  public static long getTime() {
    Calendar calendar = Calendar.getInstance();
    // 14 is Calendar.MILLISECOND: drop the milliseconds
    calendar.set(14, 0);

    // For example, 10:15:30.789 local time yields the epoch milliseconds for 10:15:30.000.
    return calendar.getTimeInMillis();
  }
}
