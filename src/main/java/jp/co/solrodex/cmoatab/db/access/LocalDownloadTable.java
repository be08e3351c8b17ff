/*
 * Keeps a download queue in the SQLite table local_download_table, one row per content_id holding
 * its place in the queue, file name, size, state, notification flag and reading date. The
 * constructor creates the table if it is missing. insert2 appends a row at the end of the queue,
 * the find methods read rows back ordered by download_order, and the update and delete methods
 * change rows by content_id. Each statement catches SQLiteException, logs it and rethrows the same
 * ExceptionBase, so callers see one error type whatever statement failed.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;
import app.download.DownloadInfo;

class LocalDownloadTable extends TableAccessBase {

    /**
     * The table is created only when isExistsTable reports it missing. An existing table is kept
     * as it is, so a column added to this CREATE statement does not reach databases that already
     * have the table.
     */
    public LocalDownloadTable(SQLiteDatabase database) {
        super(database, "local_download_table");
        if (!isExistsTable()) {
            mDataBase.execSQL(
                    " CREATE TABLE local_download_table(" +
                            "content_id TEXT  PRIMARY KEY , " +
                            "content_type TEXT  NOT NULL , " +
                            "download_order INTEGER  NOT NULL , " +
                            "traial_flg INTEGER  NOT NULL , " +
                            "content_file_nm TEXT , " +
                            "total_capacity_content INTEGER  NOT NULL , " +
                            "download_state INTEGER  NOT NULL , " +
                            "notification_flg INTEGER  NOT NULL DEFAULT 1, " +
                            "reading_dt TEXT " +
                            ")"
            );
        }
    }

    /**
     * Appends info as the last item in the queue. For example, with orders 1, 2 and 5 present, the
     * CASE takes MAX(download_order) + 1 and gives 6. reading_dt is not in the column list, so it
     * starts as NULL. notification_flg is always bound, so its column default of 1 never applies
     * to rows inserted here.
     */
    public void insert2(DownloadInfo info) {
        // download_order is set to the current maximum plus one (1 for an empty table)
        String sql = " INSERT INTO local_download_table (" +
                "content_id, " +
                "content_type, " +
                "download_order, " +
                "traial_flg, " +
                "content_file_nm, " +
                "total_capacity_content, " +
                "download_state, " +
                "notification_flg" +
                ") SELECT " +
                "?" +
                ", ?" +
                ", CASE WHEN count(*) = 0 THEN 1 ELSE  MAX (download_order) + 1 END" +
                ", ?" +
                ", ?" +
                ", ?" +
                ", ?" +
                " , ?" +
                " FROM local_download_table";

        try {
            // These values must stay in the order of the seven placeholders: content_id,
            // content_type, traial_flg, content_file_nm, total_capacity_content, download_state,
            // notification_flg. download_order has no placeholder because the SELECT computes it.
            String[] params = {
                    info.getContentId(),
                    String.valueOf(info.getContentType()),
                    String.valueOf(info.getTraialFlg()),
                    info.getContentFileName(),
                    String.valueOf(info.getTotalCapacity()),
                    String.valueOf(info.getDownloadState()),
                    String.valueOf(info.getNotificationFlg())
            };
            mDataBase.execSQL(sql, params);
        } catch (SQLiteException e) {
            AppLogger.logVerbose("ダウンロード情報を登録します:例外処理");
            // A second insert with the same content_id violates the primary key.
            // SQLiteConstraintException is a subclass of SQLiteException, so that case also ends
            // up here.
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    public void deleteByContentId(String contentId) {
        String sql = " DELETE  FROM local_download_table WHERE content_id= ?";

        try {
            mDataBase.execSQL(sql, new String[]{contentId});
        } catch (SQLiteException e) {
            AppLogger.logVerbose("ダウンロード情報を削除します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * With isAll true every row is removed. Otherwise only rows whose download_state is 0 are
     * deleted, and all other rows stay queued.
     */
    public void deleteAll2(boolean isAll) {
        String sql;
        if (isAll) {
            sql = " DELETE  FROM local_download_table";
        } else {
            sql = " DELETE  FROM local_download_table WHERE download_state = 0";
        }

        try {
            mDataBase.execSQL(sql);
        } catch (SQLiteException e) {
            AppLogger.logVerbose("ダウンロード情報をすべて削除します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * Returns 0 both when no row has contentId and when its stored state is 0, so the result alone
     * does not separate the two cases.
     */
    public int getDownloadState(String contentId) {
        int result = 0;

        Cursor cursor = null;

        String sql = " SELECT download_state" +
                " FROM local_download_table" +
                " WHERE content_id=?";

        try {
            cursor = mDataBase.rawQuery(sql, new String[]{contentId});
            if (cursor == null || cursor.getCount() <= 0) {
                return result;
            }
            // content_id is the primary key, so at most one row matches and this loop runs at most
            // once.
            while (cursor.moveToNext()) {
                result = CursorReader.getInt(cursor, "download_state");
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("ダウンロード状態を取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            // This runs on the early return and on the exception path too, so the cursor is closed
            // on every way out.
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns null when no row matches. Otherwise it builds a DownloadInfo from all nine columns,
     * including reading_dt, which insert2 leaves NULL until updateReadingDate sets it.
     */
    public DownloadInfo findByContentId(String contentId) {
        DownloadInfo downloadInfo = null;
        Cursor cursor = null;

        String sql = " SELECT * FROM local_download_table WHERE content_id = ?";

        try {
            cursor = mDataBase.rawQuery(sql, new String[]{contentId});
            if (cursor == null || cursor.getCount() <= 0) {
                return downloadInfo;
            }
            while (cursor.moveToNext()) {
                downloadInfo = new DownloadInfo();
                downloadInfo.setContentId(CursorReader.getString(cursor, "content_id"));
                downloadInfo.setContentType(CursorReader.getInt(cursor, "content_type"));
                downloadInfo.setDownloadOrder(CursorReader.getInt(cursor, "download_order"));
                downloadInfo.setTraialFlg(CursorReader.getInt(cursor, "traial_flg"));
                downloadInfo.setContentFileName(CursorReader.getString(cursor, "content_file_nm"));
                downloadInfo.setTotalCapacity(CursorReader.getInt(cursor, "total_capacity_content"));
                downloadInfo.setDownloadState(CursorReader.getInt(cursor, "download_state"));
                downloadInfo.setNotificationFlg(CursorReader.getInt(cursor, "notification_flg"));
                downloadInfo.setReadingDt(CursorReader.getString(cursor, "reading_dt"));
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("先頭のダウンロード情報を取得要求します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }

        return downloadInfo;
    }

    /**
     * Reads the head of the queue. ORDER BY download_order ASC with LIMIT 0, 1 (offset 0, one row)
     * picks the row with the smallest download_order, and null is returned when the table is
     * empty.
     */
    public DownloadInfo findFirst() {
        DownloadInfo downloadInfo = null;
        Cursor cursor = null;

        String sql = " SELECT * FROM local_download_table ORDER BY local_download_table.download_order ASC " + " LIMIT 0, 1";

        try {
            cursor = mDataBase.rawQuery(sql, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return downloadInfo;
            }
            while (cursor.moveToNext()) {
                downloadInfo = new DownloadInfo();
                downloadInfo.setContentId(CursorReader.getString(cursor, "content_id"));
                downloadInfo.setContentType(CursorReader.getInt(cursor, "content_type"));
                downloadInfo.setDownloadOrder(CursorReader.getInt(cursor, "download_order"));
                downloadInfo.setTraialFlg(CursorReader.getInt(cursor, "traial_flg"));
                downloadInfo.setContentFileName(CursorReader.getString(cursor, "content_file_nm"));
                downloadInfo.setTotalCapacity(CursorReader.getInt(cursor, "total_capacity_content"));
                downloadInfo.setDownloadState(CursorReader.getInt(cursor, "download_state"));
                downloadInfo.setNotificationFlg(CursorReader.getInt(cursor, "notification_flg"));
                downloadInfo.setReadingDt(CursorReader.getString(cursor, "reading_dt"));
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("先頭のダウンロード情報を取得要求します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }

        return downloadInfo;
    }

    /**
     * Returns a raw ArrayList of DownloadInfo in queue order. An empty table or a null cursor
     * gives an empty list, never null.
     */
    public ArrayList findAll() {
        ArrayList downloadInfoArray = new ArrayList();
        Cursor cursor = null;

        String sql = " SELECT * FROM local_download_table ORDER BY local_download_table.download_order ASC ";

        try {
            cursor = mDataBase.rawQuery(sql, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return downloadInfoArray;
            }
            while (cursor.moveToNext()) {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setContentId(CursorReader.getString(cursor, "content_id"));
                downloadInfo.setContentType(CursorReader.getInt(cursor, "content_type"));
                downloadInfo.setDownloadOrder(CursorReader.getInt(cursor, "download_order"));
                downloadInfo.setTraialFlg(CursorReader.getInt(cursor, "traial_flg"));
                downloadInfo.setContentFileName(CursorReader.getString(cursor, "content_file_nm"));
                downloadInfo.setTotalCapacity(CursorReader.getInt(cursor, "total_capacity_content"));
                downloadInfo.setDownloadState(CursorReader.getInt(cursor, "download_state"));
                downloadInfo.setNotificationFlg(CursorReader.getInt(cursor, "notification_flg"));
                downloadInfo.setReadingDt(CursorReader.getString(cursor, "reading_dt"));
                downloadInfoArray.add(downloadInfo);
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("ダウンロードリスト情報を取得要求します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }

        return downloadInfoArray;
    }

    /**
     * True when at least one row has a content_id different from contentId, that is, when the
     * queue holds something besides that item. Whether contentId itself is present does not change
     * the answer.
     */
    public Boolean existsOtherThan(String contentId) {
        boolean result = false;
        Cursor cursor = null;

        String sql = " SELECT content_id FROM local_download_table WHERE content_id <> ?";

        try {
            cursor = mDataBase.rawQuery(sql, new String[]{contentId});
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("キューが存在するか確認します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public Boolean exists(String contentId) {
        boolean result = false;
        Cursor cursor = null;

        String sql = " SELECT content_id FROM local_download_table WHERE content_id = ?";

        try {
            cursor = mDataBase.rawQuery(sql, new String[]{contentId});
            if (cursor != null && cursor.getCount() > 0) {
                // Returning from inside try still runs the finally block, so the cursor is closed
                // on this path as well.
                return true;
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("指定のコンテンツがキューに存在するか確認します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Sets notification_flg on the second item in queue order, where LIMIT 1, 1 skips one row and
     * takes the next, based on the first item's flag: 1 if the first has 1, otherwise 2. For
     * example, with orders 3 (flag 1) and 4 (flag 2), row 4 becomes 1; if row 3 had flag 2, row 4
     * becomes 2. With fewer than two rows the WHERE subquery yields NULL, so no row changes.
     */
    public void updateNextNotification() {
        String sql = " UPDATE local_download_table SET notification_flg= CASE " +
                " WHEN ( SELECT notification_flg FROM local_download_table ORDER BY download_order ASC " +
                " LIMIT 0, 1) = 1 THEN 1 ELSE 2 END " +
                " WHERE download_order=( SELECT download_order FROM local_download_table ORDER BY download_order ASC " +
                " LIMIT 1, 1)";

        try {
            mDataBase.execSQL(sql);
        } catch (SQLiteException e) {
            AppLogger.logVerbose("次のダウンロード完了通知をONに設定します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    public void updateFileName(String contentId, String contentFileName) {
        String sql = " UPDATE local_download_table SET content_file_nm= ? WHERE content_id= ?";

        try {
            // For a null argument String.valueOf stores the text "null", not SQL NULL.
            mDataBase.execSQL(sql, new String[]{String.valueOf(contentFileName), contentId});
        } catch (SQLiteException e) {
            AppLogger.logVerbose("コンテンツ名を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * If no row has contentId, the UPDATE changes nothing and raises no exception; the same holds
     * for the other update methods.
     */
    public void updateDownloadState(String contentId, int downloadState) {
        String sql = " UPDATE local_download_table SET download_state= ? WHERE content_id= ?";

        try {
            mDataBase.execSQL(sql, new String[]{String.valueOf(downloadState), contentId});
        } catch (SQLiteException e) {
            AppLogger.logVerbose("ダウンロード状態を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * Overwrites total_capacity_content, the same column that insert2 fills from getTotalCapacity.
     */
    public void updateTotalCapacity(String contentId, int totalCapacity) {
        String sql = " UPDATE local_download_table SET total_capacity_content= ? WHERE content_id= ?";

        try {
            mDataBase.execSQL(sql, new String[]{String.valueOf(totalCapacity), contentId});
        } catch (SQLiteException e) {
            AppLogger.logVerbose("コンテンツ進捗率を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    public void updateReadingDate(String contentId, String readingDate) {
        String sql = " UPDATE local_download_table SET reading_dt= ? WHERE content_id= ?";

        try {
            // As in updateFileName, a null readingDate is stored as the text "null".
            mDataBase.execSQL(sql, new String[]{String.valueOf(readingDate), contentId});
        } catch (SQLiteException e) {
            AppLogger.logVerbose("読書日を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }
}
