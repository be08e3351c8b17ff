/*
 * Creates and upgrades the schema of an SQLite file, acting in most steps only when the file path
 * contains "CmoaBookShelfUser.db". onCreate builds the read-history and latest-chapter tables, and
 * onUpgrade walks the stored version one step at a time up to 10. Upgrade steps add rows to
 * local_user_setting_table, create or widen tables through addColumn, and move bookmark memos into
 * SharedPreferences before rebuilding the bookmark table. One step starts a background thread that
 * rewrites normalized search columns inside a transaction. openWritableDatabase opens the file and
 * turns an SQLiteException into ExceptionBase.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Map;

import app.preferences.AppPreferences;
import app.util.AppLogger;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.BinBWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本棚/端末内閲覧履歴データベースを作成/更新する<br>
 * 
 */
class BookShelfDatabaseHelper extends SQLiteOpenHelper {

    // データベースのバージョン
    private final static int BOOKSHELF_DATABASE_VERSION = 10;

    /**
     * Kept for migrateReaderSettings, which opens SharedPreferences, and for resetActivityTasks,
     * which clears a stored preference key.
     */
    final private Context context;
    final private String dbFile;

    /**
     * データベースヘルパーを生成する<br>
     *
     * @param dbFile データベース名
     */
    public BookShelfDatabaseHelper(Context context, String dbFile) {
        // Version 10 is the target: when a file with a lower stored version is opened,
        // SQLiteOpenHelper calls onUpgrade, and a new file goes to onCreate instead.
        super(context, dbFile, null, BOOKSHELF_DATABASE_VERSION);
        this.context = context;
        this.dbFile = dbFile;
    }

    /**
     * データベース新規作成時に呼ばれる
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any other file opened through this helper is created with no tables.
        if(db.getPath().contains("CmoaBookShelfUser.db")) {
            
            // DBが新規作成された
            //読み込み履歴
            String sql = " CREATE TABLE local_read_history_content_table(";
            
            sql += "title_id TEXT  NOT NULL ";
            sql += ", ";
            // content_id is the key, so there is one row per content, and many rows can share a
            // title_id.
            sql += "content_id TEXT  NOT NULL  PRIMARY KEY ";
            sql += ", ";
            //閲覧フラグ
            sql += "reading_flg INTEGER ";
            sql += ", ";
            //読了フラグ
            sql += "finish_reading INTEGER ";
            sql += ")";
            db.execSQL(sql);

            //最新既読話
            sql = " CREATE TABLE local_max_chapter_table(";
            
            // title_id is the key, so there is one latest-chapter row per title.
            sql += "title_id TEXT  NOT NULL  PRIMARY KEY ";
            sql += ", ";
            sql += "max_chapter TEXT  NOT NULL ";
            sql += ", ";
            sql += "open_dt TEXT  NOT NULL ";
            sql += ")";
            db.execSQL(sql);
        }
    }

    /**
     * Each block matches one exact version and then raises oldVersion, so the steps chain. For
     * example, from 7 to 10, step 7 runs insertViewerSettings and sets 8, step 8 runs
     * migrateReaderSettings and sets 9, and step 9 runs resetActivityTasks.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // In steps 1 to 4 the increment sits inside the path check. For a file without the
        // bookshelf name, oldVersion stays put and no later block matches.
        if (oldVersion == 1 && oldVersion < newVersion) {
            if(db.getPath().contains("CmoaBookShelfUser.db")) {
                insertDataUpdateSettings(db);
                oldVersion++;
            }
        }

        if (oldVersion == 2 && oldVersion < newVersion) {
            if (db.getPath().contains("CmoaBookShelfUser.db")) {
                insertDataSaveSetting(db);
                oldVersion++;
            }
        }

        if (oldVersion == 3 && oldVersion < newVersion) {
            if(db.getPath().contains("CmoaBookShelfUser.db")) {
                insertStoryDirectionSetting(db);
                oldVersion++;
            }
        }
        if (oldVersion == 4 && oldVersion < newVersion) {
            if(db.getPath().contains("CmoaBookShelfUser.db")) {
                createTables(db);
                oldVersion++;
            }
        }
        // From here the increment is unconditional, and the path check moves inside each called
        // method.
        if (oldVersion == 5 && oldVersion < newVersion) {
            startReaderSettingMigration(db);
            oldVersion++;
        }
        if (oldVersion == 6 && oldVersion < newVersion) {
            addBookmarkColumns(db);
            oldVersion++;
        }
        if (oldVersion == 7 && oldVersion < newVersion) {
            insertViewerSettings(db);
            oldVersion++;
        }
        if (oldVersion == 8 && oldVersion < newVersion) {
            migrateReaderSettings(db);
            oldVersion++;
        }
        if (oldVersion == 9 && oldVersion < newVersion) {
            // No increment is needed because this is the last step.
            resetActivityTasks(db);
        }
    }

    /**
     * Expects local_user_setting_table to exist already, since this helper never creates it.
     * SQLiteDatabase.insert returns -1 on failure instead of throwing.
     */
    private void insertDataUpdateSettings(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();

        // データ更新ステータス
        contentValues.put("setting_key", "KEY_DATAUPDATE_STATUS");
        contentValues.put("val_int", 0);
        db.insert("local_user_setting_table", null, contentValues);

        // 話表示フラグ
        contentValues.clear();
        contentValues.put("setting_key", "KEY_DISP_STORY_FLG");
        contentValues.put("val_boolean", true);
        db.insert("local_user_setting_table", null, contentValues);
    }

    private void insertStoryDirectionSetting(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("setting_key", "KEY_STORY_DIRECTION");
        contentValues.put("val_int", 1);
        db.insert("local_user_setting_table", null, contentValues);
    }

    /**
     * Each CREATE runs only when its table is missing, so the step can be applied to files that
     * already hold some of these tables.
     */
    private void createTables(SQLiteDatabase db) {
        //本棚
        if(!TableAccessBase.isExistsTable(db, "local_bookshelf_table")) {
            String sql = " CREATE TABLE local_bookshelf_table(";
            
            sql += "bookshelf_id INTEGER  PRIMARY KEY  NOT NULL ";
            sql += ", ";
            sql += "bookshelf_name TEXT ";
            sql += ", ";
            sql += "disp_flg TEXT  NOT NULL ";
            sql += ", ";
            sql += "title_count INTEGER  NOT NULL ";
            sql += ", ";
            sql += "disp_order INTEGER  NOT NULL ";
            sql += ", ";
            sql += "title_update_dt TEXT  NOT NULL ";
            sql += ")";
            
            db.execSQL(sql);
        }
        //テーブル更新日時初期化
        ContentValues contentValues = new ContentValues();
        contentValues.put("title_update_dt", "0000-00-00 00:00:00");
        // A null where clause resets title_update_dt on every existing row. It touches no rows
        // when the table was created just above.
        db.update("local_bookshelf_table", contentValues, null, null);
        
        //購入済作品
        if(!TableAccessBase.isExistsTable(db, "local_purchased_title_table")) {
            String sql = " CREATE TABLE local_purchased_title_table(";
            
            sql += "title_id TEXT  PRIMARY KEY ";
            sql += ", ";
            sql += "bookshelf_id INTEGER  NOT NULL ";
            sql += ", ";
            sql += "disp_order INTEGER  NOT NULL ";
            sql += ", ";
            sql += "title_nm TEXT ";
            sql += ", ";
            sql += "search_title_nm TEXT ";
            sql += ", ";
            sql += "thumbnail_url TEXT ";
            sql += ", ";
            sql += "author_nm TEXT ";
            sql += ", ";
            sql += "search_author_nm TEXT ";
            sql += ", ";
            sql += "purchase_dt TEXT ";
            sql += ", ";
            sql += "disp_flg INTEGER  NOT NULL ";
            sql += ", ";
            sql += "dl_limit_dt TEXT ";
            sql += ", ";
            sql += "volume_contents_num INTEGER  NOT NULL ";
            sql += ", ";
            sql += "story_contents_num INTEGER  NOT NULL ";
            sql += ", ";
            sql += "unread_num INTEGER  NOT NULL ";
            sql += ", ";
            sql += "unpurchase_update_dt TEXT "; // 作品更新日時
            sql += ", ";
            
            sql += "title_kn TEXT ";
            sql += ", ";
            
            sql += "search_title_kn TEXT ";
            sql += ", ";
            
            sql += "author_kn TEXT ";
            sql += ", ";
            
            sql += "search_author_kn TEXT ";
            sql += ", ";
            
            sql += "large_genre_nm TEXT ";
            sql += ", ";
            
            sql += "publisher_nm TEXT ";
            sql += ", ";
            
            sql += "magazine_nm TEXT ";
            sql += ", ";
            
            sql += "series_nm TEXT ";
            sql += ", ";
            
            sql += "open_dt TEXT ";
            sql += ", ";
            
            // A newly created table declares this column NOT NULL. On an existing table it is
            // added through addColumn without that constraint but with DEFAULT 0.
            sql += "arbitrary_order INTEGER  NOT NULL ";
            sql += ", ";
            
            sql += "non_disp_dt TEXT ";
            sql += ", ";
            
            sql += "purchase_max_content_id TEXT ";
        
            sql += ")";
            
            db.execSQL(sql);
        }else {
            // バージョンアップ対応

            //購入済作品
            // タイトル(カナ)
            addColumn(db, "local_purchased_title_table", "title_kn", " TEXT ");

            // 著者(カナ)
            addColumn(db, "local_purchased_title_table", "author_kn", " TEXT ");
            // ジャンル
            addColumn(db, "local_purchased_title_table", "large_genre_nm", " TEXT ");
            // 出版社
            addColumn(db, "local_purchased_title_table", "publisher_nm", " TEXT ");
            // 雑誌名
            addColumn(db, "local_purchased_title_table", "magazine_nm", " TEXT ");
            // シリーズ名
            addColumn(db, "local_purchased_title_table", "series_nm", " TEXT ");
            // 配信開始日時
            addColumn(db, "local_purchased_title_table", "open_dt", " TEXT ");
            // 任意順番
            addColumn(db, "local_purchased_title_table", "arbitrary_order", " INTEGER ");
            // 非表示日時
            addColumn(db, "local_purchased_title_table", "non_disp_dt", " TEXT ");

            // 検索用カラム
            addColumn(db, "local_purchased_title_table", "search_title_nm", " TEXT ");
            // These calls are not guarded, so each column must be absent beforehand, because
            // SQLite rejects ALTER TABLE ADD COLUMN for a name the table already has.
            addColumn(db, "local_purchased_title_table", "search_author_nm", " TEXT ");
            addColumn(db, "local_purchased_title_table", "search_title_kn", " TEXT ");
            addColumn(db, "local_purchased_title_table", "search_author_kn", " TEXT ");
            // 購入済最新話
            addColumn(db, "local_purchased_title_table", "purchase_max_content_id", " TEXT ");
        }
        //読み込み履歴
        if(!TableAccessBase.isExistsTable(db, "local_read_history_content_table")) {
            // This DDL is the same as in onCreate, so new files and files upgraded through step 4
            // end with the same two tables.
            String sql = " CREATE TABLE local_read_history_content_table(";
            
            sql += "title_id TEXT  NOT NULL ";
            sql += ", ";
            sql += "content_id TEXT  NOT NULL  PRIMARY KEY ";
            sql += ", ";
            //閲覧フラグ
            sql += "reading_flg INTEGER ";
            sql += ", ";
            //読了フラグ
            sql += "finish_reading INTEGER ";
            sql += ")";
            db.execSQL(sql);
        }
        // 最新既読話
        if(!TableAccessBase.isExistsTable(db, "local_max_chapter_table")) {
            String sql = " CREATE TABLE local_max_chapter_table(";
            
            sql += "title_id TEXT  NOT NULL  PRIMARY KEY ";
            sql += ", ";
            sql += "max_chapter TEXT  NOT NULL ";
            sql += ", ";
            sql += "open_dt TEXT  NOT NULL ";
            sql += ")";
            db.execSQL(sql);
        }
    }

    private void insertDataSaveSetting(SQLiteDatabase db) {
        // データ保存先設定を追加
        ContentValues contentValues = new ContentValues();

        contentValues.put("setting_key", "KEY_SD_DATASAVE_CHANGE_FLG");
        contentValues.put("val_int", 0);
        db.insert("local_user_setting_table", null, contentValues);
    }

    /**
     * getWritableDatabase runs onCreate or onUpgrade when needed, so an SQLiteException from any
     * step also surfaces here. The result is never null: the call either assigns db or throws
     * ExceptionBase with fixed codes, and the original exception is not passed along.
     */
    public SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            // 書き込み可能でDBを開く
            db = super.getWritableDatabase();
        } catch (SQLiteException e) {
            throw new ExceptionBase(1, "AA", "RDB", "1001");
        }
        return db;
    }

    /**
     * 検索用カラムの更新を別スレッドで開始する
     * @param db
     */
    private void startReaderSettingMigration(SQLiteDatabase db) {
        //本棚DBの場合のみ
        if(db.getPath().contains("CmoaBookShelfUser.db")) {
            // The update runs off the calling thread, so onUpgrade continues to the later steps
            // without waiting. For a file without the bookshelf name nothing starts, but the
            // version is still advanced.
            new Thread(() -> runSearchColumnUpdate(db)).start();
        }
    }

    /**
     * BinB用しおり・マーカー、ダウンロード済コンテンツのカラム追加
     * @param db
     */
    private void addBookmarkColumns(SQLiteDatabase db) {
        //本棚DBの場合のみ
        if(db.getPath().contains("CmoaBookShelfUser.db")) {
            // しおり・マーカー
            if (TableAccessBase.isExistsTable(db, "local_bookmark_marker_table")) {
                // Existing rows get the addColumn default: 0 for the INTEGER columns and null for
                // the TEXT ones. When the table is missing, this part is skipped and the step
                // still counts as done.
                addColumn(db, "local_bookmark_marker_table", "binb_memo_id", " TEXT ");
                addColumn(db, "local_bookmark_marker_table", "binb_memo_color", " TEXT ");
                addColumn(db, "local_bookmark_marker_table", "binb_content_date", " TEXT ");
                addColumn(db, "local_bookmark_marker_table", "binb_start_tpb_index", " INTEGER ");
                addColumn(db, "local_bookmark_marker_table", "binb_start_tpb_address", " INTEGER ");
                addColumn(db, "local_bookmark_marker_table", "binb_start_str", " TEXT ");
                addColumn(db, "local_bookmark_marker_table", "binb_end_tpb_index", " INTEGER ");
                addColumn(db, "local_bookmark_marker_table", "binb_end_tpb_address", " INTEGER ");
                addColumn(db, "local_bookmark_marker_table", "binb_end_str", " TEXT ");
                addColumn(db, "local_bookmark_marker_table", "binb_str_length", " INTEGER ");
                addColumn(db, "local_bookmark_marker_table", "binb_setting_date", " TEXT ");
            }
            //ダウンロード済コンテンツ
            if (TableAccessBase.isExistsTable(db, "local_downloaded_content_table")) {
                addColumn(db, "local_downloaded_content_table", "binb_dl_flg", " INTEGER ");
                addColumn(db, "local_downloaded_content_table", "layout_type", " TEXT ");
                addColumn(db, "local_downloaded_content_table", "encrypt_value", " TEXT ");
            }
        }
    }

    /**
     * 新しいリーダー設定項目
     * @param db
     */
    private void insertViewerSettings(SQLiteDatabase db) {
        //本棚DBの場合のみ
        if(db.getPath().contains("CmoaBookShelfUser.db")) {
            // Five setting rows are added, with the ContentValues cleared between them so that no
            // value leaks from one key into the next.
            ContentValues contentValues = new ContentValues();

            //フォント
            contentValues.put("setting_key", "KEY_VIEWER_BINB_FONT");
            contentValues.put("val_int", 0);
            db.insert("local_user_setting_table", null, contentValues);

            //先読み
            contentValues.clear();
            contentValues.put("setting_key", "KEY_ENABLE_BINB_PROGRESSIVELY_OPEN");
            contentValues.put("val_boolean", true);
            db.insert("local_user_setting_table", null, contentValues);

            //ページエフェクト
            contentValues.clear();
            contentValues.put("setting_key", "KEY_VIEWER_BINB_PAGE_EFFECT");
            contentValues.put("val_boolean", true);
            db.insert("local_user_setting_table", null, contentValues);

            //見開き設定
            contentValues.clear();
            contentValues.put("setting_key", "KEY_VIEWER_BINB_LANDSCAPE_DISPLAY");
            contentValues.put("val_boolean", true);
            db.insert("local_user_setting_table", null, contentValues);

            //フルスクリーン
            contentValues.clear();
            contentValues.put("setting_key", "KEY_VIEWER_BINB_FULLSCREEN");
            contentValues.put("val_boolean", false);
            db.insert("local_user_setting_table", null, contentValues);
        }
    }

    /**
     * Removes eleven obsolete setting keys, copies memo data out of the bookmark table, then
     * shrinks that table. The copy must come first, because the dao reads the old table before it
     * is dropped.
     */
    private void migrateReaderSettings(SQLiteDatabase db) {
        //本棚DBの場合のみ
        if(db.getPath().contains("CmoaBookShelfUser.db")) {
            //廃止した設定情報を消す
            if(TableAccessBase.isExistsTable(db, "local_user_setting_table")) {
                //旧リーダー設定削除
                db.execSQL(
                        " DELETE  FROM local_user_setting_table WHERE setting_key = ? OR setting_key = ? OR setting_key = ? OR setting_key = ? OR setting_key = ? OR setting_key = ? OR setting_key = ? OR setting_key = ? OR setting_key = ? OR setting_key = ? OR setting_key = ?",
                        new String[]{"KEY_VIEWER_FONT", "KEY_VIEWER_BRIGHTNESS", "KEY_VIEWER_BRIGHTNESS_SYSTEM",
                                "KEY_VIEWER_EFFECT", "KEY_VIEWER_TAP_PAGE", "KEY_VIEWER_TAP_SETTING",
                                "KEY_VIEWER_DTAP_ZOOM", "KEY_VIEWER_PAGE_SHADOW", "KEY_VIEWER_XMDF_FONTSIZE",
                                "KEY_VIEWER_DOTBOOK_FONTSIZE", "KEY_VIEWER_VERTICAL_HORIZONTAL" });
            }
            //旧しおり・マーカー情報をリーダー設定へ移行
            if(TableAccessBase.isExistsTable(db, "local_bookmark_marker_table")) {
                // Every content's memo JSON goes into this one preferences file, keyed by the
                // converted content id.
                SharedPreferences sp = context.getSharedPreferences("binb_sp_reader_setting", Context.MODE_PRIVATE);
                T_BookmarkMarkerTableDao dao = new T_BookmarkMarkerTableDao(db);
                Map<String, JSONArray> settings = dao.getReaderSettingMap();
                for(Map.Entry<String, JSONArray> entry : settings.entrySet()) {
                    // Map keys are content ids, so they are converted to the BinB form before
                    // being used as preference keys.
                    String binbCid = BinBWrapper.convContentIDtoBinbCid(entry.getKey());
                    try {
                        JSONObject json = new JSONObject();
                        // The stored string is an object with one field, for example
                        // {"Memo":[...]}, holding the JSONArray read from the table.
                        json.put("Memo", entry.getValue());
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString(binbCid, json.toString());
                        // apply writes asynchronously, and each entry is committed through its own
                        // editor.
                        edit.apply();
                    } catch (JSONException e) {
                        // A JSONException skips only this content; the loop goes on with the rest.
                        AppLogger.logDebug(e.toString());
                    }
                }

                //BinBのメモ付き(kind = 0)の行だけを残してテーブルを作り直す
                db.execSQL(" CREATE TABLE "
                        + "temp_bookmark_marker_table" + " AS " + " SELECT " + "_id" + ", " + "content_id" + ", "
                        + "kind" + ", " + "marker_string" + ", " + "binb_memo_id" + " FROM "
                        + "local_bookmark_marker_table" + " WHERE " + "binb_memo_id" + " IS NOT NULL " + " AND "
                        + "kind" + " = " + 0);
                // The copy made by CREATE TABLE ... AS SELECT has only the five selected columns
                // and none of the old table's constraints. Dropping the old table and renaming the
                // copy gives it the old name.
                db.execSQL(" DROP TABLE local_bookmark_marker_table");
                db.execSQL(" ALTER  TABLE " + "temp_bookmark_marker_table" + " RENAME TO "
                        + "local_bookmark_marker_table");
            }
        }
    }

    /**
     * 検索用カラムを更新する
     * @param db
     */
    private void runSearchColumnUpdate(SQLiteDatabase db) {
        // Runs on the thread started in startReaderSettingMigration.
        updateSearchColumns(db);
    }

    /**
     * 購入済作品の検索用カラムを正規化した値で更新する
     * @param db
     */
    private void updateSearchColumns(SQLiteDatabase db) {
        // If any update throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row written so far, leaving all search columns as they were.
        try {
            db.beginTransaction();
            PurchasedTitleDao dao = new PurchasedTitleDao(db);
            ArrayList<ContentTitleInfo> titleList = dao.getAllTitles();
            String sql =
                    " UPDATE local_purchased_title_table"
                            + " SET search_title_kn = ? "
                            + ",search_title_nm = ? "
                            + ",search_author_kn = ? "
                            + ",search_author_nm = ? "
                            + " WHERE title_id = ? ";
            // The statement is compiled once and reused for each title, with all five parameters
            // rebound on every pass. bindString rejects null, so each bound value must be
            // non-null.
            try (SQLiteStatement updateStatement = db.compileStatement(sql)) {
                for (ContentTitleInfo info : titleList) {
                    updateStatement.bindString(1,AppUtils.normalizeText(info.getSearchTitleKn()));
                    updateStatement.bindString(2,AppUtils.normalizeText(info.getSearchTitleNm()));
                    updateStatement.bindString(3,AppUtils.normalizeText(info.getSearchAuthorKn()));
                    updateStatement.bindString(4,AppUtils.normalizeText(info.getSearchAuthorNm()));
                    // title_id is bound as read, without normalizing, so it matches the stored key
                    // exactly.
                    updateStatement.bindString(5,info.getTitleId());
                    // A title whose id has no row changes nothing and raises no error.
                    updateStatement.executeUpdateDelete();
                }
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * 起動中Activityのスタック情報をクリア
     * @param db
     */
    private void resetActivityTasks(SQLiteDatabase db) {
        // DBアクセスはない
        AppPreferences.getInstance(context).removeKey(context, "KEY_ACTIVITY_TASKS");
        // The in-memory list is cleared as well, so stored and in-memory task state are reset
        // together.
        CmoaApplication.getInstance().getRevertInfos().clear();
    }

    /**
     * colType must carry its own surrounding spaces, because "DEFAULT" is appended directly after
     * it. For example, ("t", "open_dt", " TEXT ") gives " ALTER  TABLE t ADD  COLUMN open_dt TEXT
     * DEFAULT null". Only the exact string " INTEGER " gets DEFAULT 0, and existing rows take that
     * default.
     */
    public void addColumn(SQLiteDatabase db, String tableNm, String colNm, String colType) {
        db.execSQL( " ALTER  TABLE " + tableNm + " ADD  COLUMN "
                + colNm + colType + "DEFAULT " + (colType.equals(" INTEGER ") ? "0" : "null"));
    }
}
