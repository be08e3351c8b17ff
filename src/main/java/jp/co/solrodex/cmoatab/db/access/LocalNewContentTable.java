/*
 * Keeps the new-release content rows of each title in local_new_content_table, one row per
 * content_id, and reads them back as lists of NewComicContentInfo. The constructor creates the
 * table if it is missing, and each query maps its rows through readInfos. getLatestContents finds
 * the newest srv_reg_dt for a title and type, but only through title rows in local_new_title_table
 * whose purchase_disp_flg is 1. getContents and getLatestOpenDate filter on a srv_reg_dt the
 * caller already has, and deleteExpired prunes rows by the age of open_dt. SQLite failures in the
 * query and delete methods are logged and rethrown as ExceptionBase.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import dbutil.CursorReader;
import app.util.AppLogger;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.api.info.NewComicContentInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

class LocalNewContentTable extends TableAccessBase
{
    public LocalNewContentTable(SQLiteDatabase database)
    {
        super(database, "local_new_content_table");
        // The table is created only when it is absent, so an existing table keeps its old columns
        // and is never altered here.
        if (!isExistsTable())
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" CREATE TABLE local_new_content_table(");
            sqlBuilder.append("title_id TEXT  NOT NULL ");
            // content_id is the only key, so a second insert with the same content_id is rejected
            // even if it belongs to another title or srv_reg_dt.
            sqlBuilder.append(", content_id TEXT  PRIMARY KEY  NOT NULL ");
            sqlBuilder.append(", content_type INTEGER  NOT NULL ");
            sqlBuilder.append(", open_dt TEXT ");
            sqlBuilder.append(", srv_reg_dt TEXT ");
            sqlBuilder.append(")");
            database.execSQL(sqlBuilder.toString());
        }
    }

    /**
     * Appends one info per remaining row, starting from the cursor's current position, and leaves
     * arr unchanged for a null or empty cursor.
     */
    private void readInfos(final Cursor cursor, ArrayList arr)
    {
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                NewComicContentInfo info = new NewComicContentInfo();
                info.setTitleId(CursorReader.getString(cursor, "title_id"));
                info.setContentId(CursorReader.getString(cursor, "content_id"));
                info.setContentType(CursorReader.getInt(cursor, "content_type"));
                info.setOpenDate(CursorReader.getString(cursor, "open_dt"));
                info.setServerRegDate(CursorReader.getString(cursor, "srv_reg_dt"));
                arr.add(info);
            }
        }
    }

    public boolean deleteExpired()
    {

        // DBの有効期限の日付は、マガジン版とコミックス版で違う
        ArrayList<String> param = new ArrayList<String>();

        // Builds the two cutoffs for the placeholders in order: the first is two months back, for
        // content_type 2, and the second is one month back, for content_type 1.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar term = AppUtils.getGmtCalendar();
        // Calendar.MONTH rolling clamps the day, so day 31 moved into a 30-day month becomes day
        // 30.
        term.add(Calendar.MONTH, -2);
        // The formatter uses this calendar's time zone instead of the device default, so the
        // cutoff string is in the same zone as term.
        formatter.setCalendar(term);
        param.add(formatter.format(term.getTime()));

        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        term = AppUtils.getGmtCalendar();
        term.add(Calendar.MONTH, -1);
        formatter.setCalendar(term);
        param.add(formatter.format(term.getTime()));

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(" DELETE ");
        sqlBuilder.append(" FROM local_new_content_table");
        // open_dt is TEXT, so the comparison is by string and matches time order only when open_dt
        // uses the same zero-padded yyyy-MM-dd HH:mm:ss form. A NULL open_dt makes the test null,
        // so such rows are never deleted.
        sqlBuilder.append(" WHERE (open_dt < ? ");
        sqlBuilder.append(" AND content_type = 2) OR (open_dt < ? ");
        sqlBuilder.append(" AND content_type = 1)");

        try
        {
            mDataBase.execSQL(sqlBuilder.toString(), param.toArray(new String[param.size()]));
            return true;
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("発売日の期限切れのコンテンツを削除します:例外処理");
            // The SQLiteException is not attached to the thrown ExceptionBase, so callers see only
            // the fixed codes.
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
    }

    /**
     * The subquery joins content rows to this title's rows in local_new_title_table that have
     * purchase_disp_flg 1 and the same content_type, and takes the greatest srv_reg_dt. The outer
     * query then returns every content row of that title and type with that srv_reg_dt. If no
     * title row qualifies, the subquery yields NULL, the equality is never true, and the list is
     * empty.
     */
    public ArrayList getLatestContents(String titleId, int contentType)
    {
        ArrayList list = new ArrayList();
        Cursor cursor = null;

        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" SELECT *");
            sqlBuilder.append(" FROM local_new_content_table");
            sqlBuilder.append(" WHERE local_new_content_table.title_id=?");
            sqlBuilder.append(" AND local_new_content_table.content_type=?");
            sqlBuilder.append(" AND local_new_content_table.srv_reg_dt=(");
            sqlBuilder.append(" SELECT local_new_content_table.srv_reg_dt");
            sqlBuilder.append(" FROM local_new_content_table INNER JOIN (");
            sqlBuilder.append(" SELECT *");
            sqlBuilder.append(" FROM local_new_title_table");
            sqlBuilder.append(")title");
            sqlBuilder.append(" ON local_new_content_table.title_id=title.title_id");
            sqlBuilder.append(" WHERE title.title_id=?");
            sqlBuilder.append(" AND title.purchase_disp_flg= 1");

            // 雑誌->雑誌、単行本->単行本で改版版があるかチェック
            sqlBuilder.append(" AND local_new_content_table.content_type=?");

            sqlBuilder.append(" ORDER BY local_new_content_table.srv_reg_dt DESC ");
            sqlBuilder.append(" LIMIT 0,1");
            sqlBuilder.append(")");
            String sql = sqlBuilder.toString();
            // Bind order follows the placeholders: titleId and type for the outer query, then
            // titleId and type again for the subquery.
            cursor = mDataBase.rawQuery(sql, new String[]{ titleId, String.valueOf(contentType), titleId, String.valueOf(contentType) });
            readInfos(cursor, list);
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("新刊コンテンツ情報を取得します:例外処理");
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
        finally
        {
            // The cursor can still be null here if rawQuery threw, and closeCursor is reached on
            // both the normal and the exception path.
            closeCursor(cursor);
        }
        return list;
    }

    public ArrayList getContents(String titleId, String srvRegDt, int contentType)
    {
        ArrayList list = new ArrayList();
        Cursor cursor = null;

        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" SELECT *");
            sqlBuilder.append(" FROM local_new_content_table");
            sqlBuilder.append(" WHERE title_id = ?");
            sqlBuilder.append(" AND srv_reg_dt = ?");
            sqlBuilder.append(" AND content_type = ?");
            // content_id is TEXT, so the order is by string, and "10" sorts before "9".
            sqlBuilder.append(" ORDER BY content_id ASC ");
            String sql = sqlBuilder.toString();
            cursor = mDataBase.rawQuery(sql, new String[]{ titleId, srvRegDt, String.valueOf(contentType) });
            readInfos(cursor, list);
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("新刊コンテンツ情報を取得します:例外処理");
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
        finally
        {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns the greatest open_dt among the title's rows for that srv_reg_dt, across all content
     * types, or null when no row matches.
     */
    public String getLatestOpenDate(String titleId, String srvRegDt)
    {
        String openDate = null;
        Cursor cursor = null;

        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" SELECT open_dt");
            sqlBuilder.append(" FROM local_new_content_table");
            sqlBuilder.append(" WHERE title_id= ?");
            sqlBuilder.append(" AND srv_reg_dt= ?");
            sqlBuilder.append(" ORDER BY open_dt ASC ");
            String sql = sqlBuilder.toString();
            cursor = mDataBase.rawQuery(sql, new String[]{ titleId, srvRegDt });

            if (cursor != null && cursor.getCount() > 0)
            {
                // Rows arrive in ascending order and each pass overwrites openDate, so the last
                // value kept is the latest. SQLite sorts NULLs first, so null comes back only when
                // every matching open_dt is null.
                while (cursor.moveToNext())
                {
                    openDate = CursorReader.getString(cursor, "open_dt");
                }
            }
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("直近の発売日を取得します:例外処理");
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
        finally
        {
            closeCursor(cursor);
        }
        return openDate;
    }

    /**
     * Returns false for a null or empty list. Otherwise it returns true even if some rows were
     * rejected, because SQLiteDatabase.insert reports a conflict by returning -1 rather than
     * throwing.
     */
    public boolean insertContents(String titleId, ArrayList contents)
    {
        boolean success = false;
        if (contents != null && contents.size() > 0)
        {
            int length = contents.size();
            for (int i = 0; i < length; i++)
            {
                // Every element must be a NewComicContentInfo, or the cast throws
                // ClassCastException.
                NewComicContentInfo info = (NewComicContentInfo)contents.get(i);
                ContentValues values = new ContentValues();
                // The titleId argument is stored instead of any title id the info carries.
                values.put("title_id", titleId);
                values.put("content_id", info.getContentId());
                values.put("content_type", info.getContentType());
                values.put("open_dt", info.getOpenDate());
                values.put("srv_reg_dt", info.getServerRegDate());
                mDataBase.insert("local_new_content_table", null, values);
            }
            success = true;
        }
        return success;
    }
}
