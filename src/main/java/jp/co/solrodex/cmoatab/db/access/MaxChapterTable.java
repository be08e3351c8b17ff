/*
 * Caches per-title chapter data in local_max_chapter_table, one row per title_id, with max_chapter
 * and open_dt stored as text. findByTitleId reads a title's row into MaxChapterInfo objects.
 * saveAll writes a batch of them between begin() and commit()/end(), and also copies each open_dt
 * onto the matching row of local_purchased_title_table.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;

import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.api.info.MaxChapterInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;

class MaxChapterTable extends TableAccessBase {

    public MaxChapterTable(SQLiteDatabase db) {
        super(db, "local_max_chapter_table");
        if (!isExistsTable()) {
            mDataBase.execSQL(
                " CREATE TABLE local_max_chapter_table(" +
                "title_id TEXT  NOT NULL  PRIMARY KEY , " +
                "max_chapter TEXT  NOT NULL , " +
                "open_dt TEXT  NOT NULL " +
                ")"
            );
        }
    }

    /**
     * title_id is the primary key, so the list holds zero or one MaxChapterInfo, and it is empty,
     * not null, when nothing matches.
     */
    public ArrayList findByTitleId(String titleId) {
        ArrayList result = new ArrayList();
        Cursor cursor = null;

        String sql = " SELECT * FROM local_max_chapter_table WHERE title_id = ?";

        try {
            cursor = mDataBase.rawQuery(sql, new String[]{titleId});
            if (cursor == null || cursor.getCount() <= 0) {
                return result;
            }
            while (cursor.moveToNext()) {
                MaxChapterInfo maxChapterInfo = new MaxChapterInfo();
                maxChapterInfo.setTitleId(CursorReader.getString(cursor, "title_id"));
                maxChapterInfo.setMaxChapter(CursorReader.getString(cursor, "max_chapter"));
                maxChapterInfo.setOpenDt(CursorReader.getString(cursor, "open_dt"));

                result.add(maxChapterInfo);
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("リクエストテーブル情報を取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * A null or empty list returns before begin() is called, so begin and end stay paired.
     */
    public void saveAll(ArrayList maxChapterArray) {
        if (maxChapterArray == null || maxChapterArray.size() == 0) {
            return;
        }

        begin();

        String sql1 = " INSERT  OR  REPLACE  INTO local_max_chapter_table(" +
                "title_id, max_chapter, open_dt) VALUES (?,?,?)";

        String sql2 =" UPDATE local_purchased_title_table SET open_dt = ? WHERE title_id = ?";

        try {
            // Both statements are compiled once and rebound for each item. try-with-resources
            // closes them before end() runs in the outer finally.
            try (SQLiteStatement stmt1 = mDataBase.compileStatement(sql1);
                 SQLiteStatement stmt2 = mDataBase.compileStatement(sql2)) {

                for (Iterator maxChapterInfo = maxChapterArray.iterator(); maxChapterInfo.hasNext(); ) {
                    MaxChapterInfo info = (MaxChapterInfo) maxChapterInfo.next();
                    // bindString throws IllegalArgumentException for a null value, and the catch
                    // below does not turn that into ExceptionBase.
                    stmt1.bindString(1, info.getTitleId());
                    stmt1.bindString(2, info.getMaxChapter());
                    stmt1.bindString(3, info.getOpenDt());
                    // INSERT OR REPLACE overwrites an existing row with the same title_id instead
                    // of failing on the primary key.
                    stmt1.executeInsert();

                    stmt2.bindString(1, info.getOpenDt());
                    stmt2.bindString(2, info.getTitleId());
                    // Updates open_dt for the matching purchased title; a title_id with no row
                    // there changes nothing.
                    stmt2.executeUpdateDelete();
                }

                // commit() is reached only after every item has been written. An exception skips
                // it, while end() in the finally block still runs.
                commit();
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("リクエストテーブル情報を登録します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            end();
        }
    }
}
