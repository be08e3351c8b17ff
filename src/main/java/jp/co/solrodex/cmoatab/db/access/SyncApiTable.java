/*
 * Keeps a queue of API request strings in local_sync_api_table, ordered by order_num from 1
 * upward. addRequest appends each request with the next number, getFirstRequest and getAll read in
 * that order, and both delete methods call renumberOrder afterwards so the remaining rows are
 * numbered 1, 2, 3 again. deleteFirst depends on that renumbering, because it removes the row
 * numbered 1 rather than the lowest number present. SQLiteExceptions are logged and rethrown as
 * ExceptionBase code 1001.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.SyncApiInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;
import dbutil.CursorReader;

class SyncApiTable extends TableAccessBase
{
    public SyncApiTable(SQLiteDatabase database)
    {
        super(database, "local_sync_api_table");

        if (!isExistsTable()) {
            database.execSQL(" CREATE TABLE local_sync_api_table" +
                    "(" +
                    "order_num" + " INTEGER " + " NOT NULL " + ", " +
                    "api_req" + " TEXT " + " NOT NULL " + ", " +
                    "update_dt" + " TEXT " +
                    ")");
        } else {
            // A table that exists without update_dt gets the column added, so getAll and
            // addRequest can read and write it.
            if (!isExistColumn(database, "update_dt"))
                insertColumn(database, "update_dt", " TEXT ");
        }
    }

    // 処理順序振り直し
    private void renumberOrder()
    {
        // 処理順序振り直し
        try {
            // Each row's new number is one plus the count of rows with a smaller order_num. For
            // example, rows 2, 3, 5 become 1, 2, 3. Rows that share a number get the same new
            // number.
            mDataBase.execSQL(" UPDATE local_sync_api_table" +
                    " SET order_num=" +
                    "(" +
                    " SELECT tbl_new_order.new_order_num" +
                    " FROM " +
                    "(" +
                    " SELECT sub2.order_num AS old_order_num, " +
                    "(" +
                    " SELECT  COUNT(*) + 1" +
                    " FROM local_sync_api_table AS sub1" +
                    " WHERE sub1.order_num< sub2.order_num" +
                    ") AS new_order_num" +
                    " FROM local_sync_api_table AS sub2"
                    + ") AS tbl_new_order" +
                    " WHERE local_sync_api_table.order_num"
                    + "=tbl_new_order.old_order_num" +
                    ")"
            );
        } catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose("処理順序の振り直しを行います:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    // リクエストテーブル情報　先頭を削除
    public void deleteFirst()
    {
        // Deleting order_num 1 removes the head only while numbering starts at 1; the renumbering
        // that follows moves the next row to 1.
        delete("order_num", String.valueOf(1));
        renumberOrder();
    }

    // リクエストテーブル情報　req削除
    public void deleteByRequest(String request)
    {
        // Removes the rows matched on api_req wherever they sit in the queue, then closes the gap
        // they leave.
        delete("api_req", request);
        renumberOrder();
    }

    // リクエストテーブルより先頭のreqを1つ取得
    public String getFirstRequest()
    {
        Cursor curReq = null;
        String req = null;

        try {
            String sql = " SELECT * FROM local_sync_api_table" +
                    " ORDER BY order_num ASC " +
                    " LIMIT 1";
            curReq = mDataBase.rawQuery(sql, null);

            if (curReq != null && curReq.getCount() > 0) {

                // With LIMIT 1 this loop runs at most once, and an empty table leaves req null.
                while (curReq.moveToNext()) {
                    req = CursorReader.getString(curReq, "api_req");
                }
            }
        }

        // SQLiteException
        catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose("先頭のリクエストテーブル情報を取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(curReq);
        }

        return req;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getAll()
    {
        Cursor curReq = null;
        ArrayList<SyncApiInfo> resultList = new ArrayList<SyncApiInfo>();

        try {
            String sql = " SELECT * FROM local_sync_api_table ORDER BY order_num ASC ";
            curReq = mDataBase.rawQuery(sql, null);

            if (curReq != null && curReq.getCount() > 0) {

                while (curReq.moveToNext()) {
                    SyncApiInfo info = new SyncApiInfo();
                    info.setOrderNum(CursorReader.getInt(curReq, "order_num"));
                    info.setApiReq(CursorReader.getString(curReq, "api_req"));
                    info.setUpdateDt(CursorReader.getString(curReq, "update_dt"));
                    resultList.add(info);
                }
            }
        }

        // SQLiteException
        catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose("リクエストテーブル情報を取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(curReq);
        }

        return resultList;
    }

    // レコードが存在するか
    public boolean hasEntries()
    {
        return getCount() > 0;
    }

    // リクエストテーブルに登録
    public void addRequest(String req, String time)
    {
        try {
            String args[] = {req, time};
            // The new order_num is computed in the same statement: 1 for an empty table, otherwise
            // MAX(order_num) + 1, so rows 1, 2, 3 give the new request 4. Identical req strings
            // are accepted, and each one gets its own number.
            mDataBase.execSQL(" INSERT  INTO local_sync_api_table" +
                            "(order_num,api_req,update_dt) " +
                            "SELECT " +
                            "CASE WHEN count(*) = 0 THEN 1 " +
                            "ELSE  MAX (order_num) + 1  END ,?,? " +
                            "FROM local_sync_api_table"
                    , args
            );
        } catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose("リクエストテーブル情報を登録します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }
}
