/*
 * Keeps the list of new-release titles in local_new_title_table, one row per title_id, srv_reg_dt
 * and content_type, and joins each title to its content rows through DatabaseManager. saveTitles
 * first has the manager store a title's contents, then inserts the title row with the open date
 * read back from those contents, all inside begin, commit and end. After that it prunes expired
 * titles and contents. loadTitlesAsync reads every title on a new thread, attaches contents and
 * hands the list to a listener. countUnread, clearNewFlags and clearPurchaseFlag read or reset the
 * two flag columns.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import dbutil.CursorReader;
import app.data.DatabaseManager;
import app.util.AppLogger;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.api.info.NewComicTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

class LocalNewTitleTable extends TableAccessBase
{
    public LocalNewTitleTable(SQLiteDatabase database)
    {
        super(database, "local_new_title_table");
        if (!isExistsTable())
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" CREATE TABLE local_new_title_table(");
            sqlBuilder.append("title_id TEXT  NOT NULL ");
            sqlBuilder.append(", srv_reg_dt TEXT  NOT NULL ");
            sqlBuilder.append(", content_type INTEGER  NOT NULL ");
            sqlBuilder.append(", title_nm TEXT ");
            sqlBuilder.append(", title_kn TEXT ");
            sqlBuilder.append(", newdata_flg INTEGER  NOT NULL DEFAULT 0");
            sqlBuilder.append(", purchase_disp_flg INTEGER  NOT NULL DEFAULT 0");
            sqlBuilder.append(", open_dt TEXT ");
            sqlBuilder.append(", ");
            // With this composite key the same title may have several rows, one per srv_reg_dt and
            // content_type, and only a repeat of all three values is rejected.
            sqlBuilder.append(" PRIMARY KEY (title_id, srv_reg_dt, content_type)");
            sqlBuilder.append(")");
            database.execSQL(sqlBuilder.toString());
        }
    }

    /**
     * Maps each row after the cursor's current position to a NewComicTitleInfo and adds it to arr.
     * A null or empty cursor adds nothing.
     */
    private void readTitles(final Cursor cursor, ArrayList arr)
    {
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                NewComicTitleInfo info = new NewComicTitleInfo();
                info.setTitleId(CursorReader.getString(cursor, "title_id"));
                info.setServerRegDate(CursorReader.getString(cursor, "srv_reg_dt"));
                info.setContentType(CursorReader.getInt(cursor, "content_type"));
                info.setTitleNm(CursorReader.getString(cursor, "title_nm"));
                info.setTitleKn(CursorReader.getString(cursor, "title_kn"));
                info.setNewDataFlg(CursorReader.getInt(cursor, "newdata_flg"));
                info.setPurchaseDispFlg(CursorReader.getInt(cursor, "purchase_disp_flg"));
                info.setOpenDate(CursorReader.getString(cursor, "open_dt"));
                arr.add(info);
            }
        }
    }

    /**
     * Makes one manager lookup per title, keyed by that title's id, srv_reg_dt and content_type,
     * and stores the result on the title. A null or empty list is left as is.
     */
    private void attachContents(Context context, ArrayList titles)
    {
        if (titles == null || titles.size() == 0)
        {
            return;
        }
        DatabaseManager manager = DatabaseManager.getInstance();
        for (NewComicTitleInfo title : (ArrayList<NewComicTitleInfo>)titles)
        {
            title.setContent(
                    manager.getNewContentListInRange(context, title.getTitleId(), title.getServerRegDate(), title.getContentType()));
        }
    }

    /**
     * 発売日から期限（content_type 2 は2ヶ月、1 は1ヶ月）を過ぎたものを削除
     */
    public boolean deleteExpired()
    {
        // DBの有効期限の日付は、マガジン版とコミックス版で違う
        ArrayList<String> param = new ArrayList<String>();

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar term = AppUtils.getGmtCalendar();
        term.add(Calendar.MONTH, -2);
        formatter.setCalendar(term);
        param.add(formatter.format(term.getTime()));

        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        term = AppUtils.getGmtCalendar();
        term.add(Calendar.MONTH, -1);
        formatter.setCalendar(term);
        param.add(formatter.format(term.getTime()));

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(" DELETE ");
        sqlBuilder.append(" FROM local_new_title_table");
        // Title rows saved with a null open_dt never satisfy either condition, so they stay until
        // deleted some other way.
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
            AppLogger.logVerbose("発行日の期限切れのコンテンツを削除します:例外処理");
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
    }

    /**
     * 新刊情報のリストを取得する
     *
     * @param context コンテキスト
     * @param listener 処理完了イベントを受けるリスナー
     */
    public void loadTitlesAsync(final Context context, final DatabaseManager.SearchListener listener)
    {
        // Each call starts its own thread with no coordination between calls, and the listener
        // runs on that thread, not the caller's.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList list = new ArrayList();
                Cursor cursor = null;
                try
                {
                    StringBuilder sqlBuilder = new StringBuilder();
                    sqlBuilder.append(" SELECT *");
                    sqlBuilder.append(" FROM local_new_title_table");
                    // Newest open_dt comes first, and rows with the same date are ordered by
                    // title_kn.
                    sqlBuilder.append(" ORDER BY open_dt DESC , title_kn ASC ");
                    String sql = sqlBuilder.toString();
                    cursor = mDataBase.rawQuery(sql, null);
                    readTitles(cursor, list);
                    attachContents(context, list);
                }
                catch (SQLiteException e)
                {
                    // SQLite errors are only logged here, so the listener is still called with
                    // whatever rows were read, possibly none.
                    AppLogger.logError(e.toString());
                }
                finally
                {
                    closeCursor(cursor);
                }
                if (listener != null)
                {
                    // The list size is passed as two of the counts and true as the flag, so the
                    // whole result is delivered in this one call.
                    listener.onSearchItem(0, 0, list.size(), 0, list.size(), true, list);
                }
            }
        });
        thread.start();
    }

    /**
     * 未読の新刊情報の数を取得する
     *
     * @return 未読の新刊情報の数
     */
    public int countUnread()
    {
        int unreadCount = 0;
        Cursor cursor = null;

        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" SELECT title_id");
            sqlBuilder.append(" FROM local_new_title_table");
            sqlBuilder.append(" WHERE newdata_flg = ?");

            // This counts rows, not distinct titles, so a title with several srv_reg_dt or type
            // rows that are all flagged adds more than one.
            cursor = mDataBase.rawQuery(sqlBuilder.toString(), new String[]{ String.valueOf(1) });
            if (cursor != null)
            {
                int count = cursor.getCount();
                // Cursor.getCount can return -1, and in that case the count stays at 0.
                if (count != -1)
                {
                    unreadCount = count;
                }
            }
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("新刊情報の未読数を取得します:例外処理");
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
        finally
        {
            closeCursor(cursor);
        }
        return unreadCount;
    }

    /**
     * 取得した新刊情報をDBに保存する
     */
    public void saveTitles(Context context, ArrayList titles)
    {
        // titles must be non-null, because its size is read without a check.
        DatabaseManager manager = DatabaseManager.getInstance();
        begin();
        try
        {
            for (int i = 0, length = titles.size(); i < length; i++)
            {
                NewComicTitleInfo title = (NewComicTitleInfo)titles.get(i);
                String titleId = title.getTitleId();
                // A title row is written only when the manager reports that its contents were
                // stored.
                if (manager.insertNewContent(context, titleId, title.getContent()))
                {
                    String srvRegDt = title.getServerRegDate();
                    // This must run after the contents insert, because the open date is read back
                    // from those content rows. It is null when none exist for this srv_reg_dt.
                    String openDate = manager.getNewContentOpenDate(context, titleId, srvRegDt);

                    ContentValues values = new ContentValues();
                    values.put("title_id", titleId);
                    values.put("srv_reg_dt", srvRegDt);
                    values.put("content_type", title.getContentType());
                    values.put("title_nm", title.getTitleNm());
                    values.put("title_kn", title.getTitleKn());
                    values.put("newdata_flg", title.getNewDataFlg());
                    values.put("purchase_disp_flg", title.getPurchaseDispFlg());
                    values.put("open_dt", openDate);
                    mDataBase.insert("local_new_title_table", null, values);
                }
            }
            // commit comes before end in the finally block, so an exception thrown earlier leaves
            // the transaction to end without being committed.
            commit();
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("新刊タイトル情報を削除します:例外処理");
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
        finally
        {
            end();
        }
        // Pruning runs after the transaction has ended and is not rolled back with it. If the save
        // threw, pruning is skipped.
        deleteExpired();
        manager.deleteNewContent(context);
    }

    /**
     * 全ての新刊の新データフラグをOFFにする
     */
    public boolean clearNewFlags()
    {
        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" UPDATE local_new_title_table");
            sqlBuilder.append(" SET newdata_flg = ?");

            mDataBase.execSQL(sqlBuilder.toString(), new String[]{ String.valueOf(0) });
            return true;
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("新データフラグをOFFに更新します:例外処理");
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
    }

    /**
     * 購入状態を更新する
     */
    public boolean clearPurchaseFlag(String titleId, int contentType)
    {
        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" UPDATE local_new_title_table");
            // This clears the flag on every srv_reg_dt row of the title and type. As a result, the
            // content table's getLatestContents returns an empty list for them until a row with
            // purchase_disp_flg 1 is saved again.
            sqlBuilder.append(" SET purchase_disp_flg = 0");
            sqlBuilder.append(" WHERE title_id = ?");
            sqlBuilder.append(" AND content_type = ?");

            mDataBase.execSQL(sqlBuilder.toString(), new String[]{ titleId, String.valueOf(contentType) });
            return true;
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("購入済み表示フラグをOFFに更新します:例外処理");
            throw new ExceptionBase(
                    1, "AA", "SQL", "1001");
        }
    }
}
