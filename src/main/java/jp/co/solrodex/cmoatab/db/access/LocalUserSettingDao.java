/*
 * Stores the app's per-user settings as key/value rows in one SQLite table, where each row has a
 * text, an integer and a boolean column and a setting is read from the column its type uses. The
 * constructor creates the table when it is absent and only then seeds it with a fixed set of
 * default rows. The generic setters build a SettingValue and pass it to saveSetting, which looks
 * the key up with findSetting and then either inserts or updates the row. Every read, generic or
 * named, goes through findSetting, and each named getter returns its own fallback when its row is
 * missing. SQL failures are logged and rethrown as ExceptionBase.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;
import model.SettingValue;
import settings.SettingDefaults;
import dbutil.CursorReader;

/**
 * ユーザ情報テーブル 操作クラス
 * 
 */
class LocalUserSettingDao extends TableAccessBase implements SettingDefaults {

    /**
     * コンストラクタ
     * 
     * @param db SQLite
     */
    public LocalUserSettingDao(final SQLiteDatabase db) {
        // Hands the table name to the base class; isExistsTable, closeCursor and mDataBase are
        // inherited, not declared in this class.
        super(db, "local_user_setting_table");
        // Becomes true only when this call creates the table, so default rows are seeded once for
        // a newly created table and never on later openings where the table already exists.
        boolean insert = false;
        // ================================================//
        // テーブルが存在しない場合：作成
        // ================================================//
        if (isExistsTable() == false) {
            // SQL作成
            String sql = "";
            // setting_key is the primary key, so each key has at most one row; the three value
            // columns accept NULL, and the rows seeded by insertDefaults leave their unused
            // columns NULL.
            sql += " CREATE TABLE local_user_setting_table(";
            sql += "setting_key TEXT  PRIMARY KEY  NOT NULL , ";
            sql += "val_text TEXT , ";
            sql += "val_int INTEGER , ";
            sql += "val_boolean INTEGER ";
            sql += ")";
            try {
                // 実行
                db.execSQL(sql);
            } catch (SQLiteException e) {
                // The message is logged before the exception is raised, and the SQLiteException
                // itself is not passed on to the caller.
                AppLogger.logVerbose("\u30e6\u30fc\u30b6\u60c5\u5831\u30c6\u30fc\u30d6\u30eb\u64cd\u4f5c\u30af\u30e9\u30b9\u30b3\u30f3\u30b9\u30c8\u30e9\u30af\u30bf:\u4f8b\u5916\u51e6\u7406");
                // A failed CREATE stops construction here, so insert stays false and no defaults
                // are written.
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }
            insert = true;
        }
        // ================================================//
        // 初回実行
        // ================================================//
        if (insert) {
            // Runs only after the CREATE succeeded; a failure of a single row inside
            // insertDefaults is not reported, because SQLiteDatabase.insert returns -1 instead of
            // throwing.
            insertDefaults();
        }
    }

    /**
     * テーブルにデフォルトのデータを登録
     */
    public void insertDefaults() {
        // One ContentValues is reused for every row, and each block ends with clear() so a column
        // put for one key, such as val_text for the passcode, is not carried into the next insert.
        // The result of each insert is not checked. If this runs on a table that already holds
        // these keys, the primary key makes each insert fail and return -1, so the existing values
        // are kept.
        ContentValues data = new ContentValues();
        // ================================================//
        // コピーして使う前にコンテンツを削っておく
        // ================================================//
        data.clear();
        // パスコード
        data.put("setting_key", "KEY_PASSCODE");
        // The passcode row is seeded in val_text, so for a table created by the constructor
        // getPasscode returns this stored text rather than defaultPasscode.
        data.put("val_text", "");
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 書棚の並び順
        data.put("setting_key", "KEY_PURCHASED_TITLE_SORT");
        // Seeded with 1, which matches the value getPurchasedTitleSort returns when the row is
        // missing.
        data.put("val_int", 1);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 書棚の並び順
        data.put("setting_key", "KEY_DOWNLOADED_TITLE_SORT");
        data.put("val_int", 1);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 書棚の並び順
        data.put("setting_key", "KEY_PURCHASED_CONTENT_SORT");
        // Seeded with 0; getPurchasedContentSort adds 1, so a fresh table reads back as 1, the
        // same as its missing-row fallback.
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 書棚の並び順
        data.put("setting_key", "KEY_DOWNLOADED_CONTENT_SORT");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 書棚のリスト表示・グリッド表示
        data.put("setting_key", "KEY_LIST_STATE");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // タイトルページのリスト表示・グリッド表示
        data.put("setting_key", "KEY_CONTENT_LIST_STATE");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 新着コンテンツの並び順
        data.put("setting_key", "KEY_NEW_CONTENT_SORT");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 新着TL一括設定
        data.put("setting_key", "KEY_NEW_COMIC_ALL_SETTING");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 本棚更新日
        data.put("setting_key", "KEY_BOOKSHELF_SYNC_DATE");
        // The sync dates start as this fixed text, the same string getBookshelfSyncDate and
        // getNewComicSyncDate return when their rows are missing.
        data.put("val_text", "0000-00-00 00:00:00");
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 新着TL更新日
        data.put("setting_key", "KEY_NEWCOMIC_SYNC_DATE");
        data.put("val_text", "0000-00-00 00:00:00");
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // ビューアチュートリアルの表示フラグ
        data.put("setting_key", "KEY_VIEWER_TUTORIAL_FLG");
        // Boolean defaults go into the INTEGER column val_boolean; findSetting reads them back
        // through CursorReader.readBoolean.
        data.put("val_boolean", false);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // データ移行フラグ
        data.put("setting_key", "KEY_DATA_MIGRATION_FLG");
        data.put("val_boolean", false);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // テーマ対応 テーマステータス
        data.put("setting_key", "KEY_APP_THEME");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 有効期限表示 ON/OFF フラグ
        data.put("setting_key", "KEY_DISP_EXPIRATION_FLG");
        data.put("val_boolean", true);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // ストーリー表示切替 ON/OFF フラグ
        data.put("setting_key", "KEY_DISP_STORY_FLG");
        data.put("val_boolean", true);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // ConfigのDataSave
        data.put("setting_key", "KEY_SETTING_DATASAVE");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        // The trace line is written after the insert whatever its outcome, since the insert's
        // return value is not checked.
        AppLogger.logTrace("44496 : Init SettingDataSave[0:Device, 1:SDcard] : 0");
        data.clear();
        // SD保存へのライブラリ移動判定用Flag
        data.put("setting_key", "KEY_SD_DATASAVE_CHANGE_FLG");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // パスコードのログイン状態(再ログイン制御)
        data.put("setting_key", "KEY_LOGIN_STATUS");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // データアップデート状況
        data.put("setting_key", "KEY_DATAUPDATE_STATUS");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 書籍展開方向設定
        data.put("setting_key", "KEY_STORY_DIRECTION");
        // Seeded with 1, while getStoryDirection returns 0 only when this row is absent.
        data.put("val_int", 1);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // プッシュ通知受信設定
        data.put("setting_key", "KEY_PUSH_FLG");
        data.put("val_boolean", true);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // ビューアの色設定
        data.put("setting_key", "KEY_VIEWER_COLOR");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // Wifi表示ダイアログ保存設定
        data.put("setting_key", "KEY_WIFI_CONFIRM");
        data.put("val_boolean", false);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // 既存データ削除ダイアログ表示
        data.put("setting_key", "KEY_OLD_DATA_DELETE");
        data.put("val_boolean", false);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // BinB背景色 (default: 0)
        data.put("setting_key", "KEY_VIEWER_BINB_COLOR");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // BinBフォントタイプ (default: 0)
        data.put("setting_key", "KEY_VIEWER_BINB_FONT");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // BinB開き方向 (default: 0)
        data.put("setting_key", "KEY_VIEWER_BINB_VERTICAL_HORIZONTAL");
        data.put("val_int", 0);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // BinBフォントサイズ (default: 2)
        data.put("setting_key", "KEY_VIEWER_BINB_FONT_SIZE");
        data.put("val_int", 2);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // BinB縦書きプログレッシブ表示 (default: 1)
        data.put("setting_key", "KEY_ENABLE_BINB_PROGRESSIVELY_OPEN");
        data.put("val_boolean", true);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // BinBページめくり効果 (default: 1)
        data.put("setting_key", "KEY_VIEWER_BINB_PAGE_EFFECT");
        data.put("val_boolean", true);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // BinB横向き表示 (default: 1)
        data.put("setting_key", "KEY_VIEWER_BINB_LANDSCAPE_DISPLAY");
        data.put("val_boolean", true);
        mDataBase.insert("local_user_setting_table", null, data);
        data.clear();
        // BinB全画面表示 (default: 0)
        data.put("setting_key", "KEY_VIEWER_BINB_FULLSCREEN");
        data.put("val_boolean", false);
        // Last seeded row; KEY_ALL_PURCHASED_TITLE_SORT is not among the seeded keys, so that row
        // exists only after a setter writes it.
        mDataBase.insert("local_user_setting_table", null, data);
    }

    /**
     * SQLite設定レコードの新規追加
     * 
     * @param value 設定値
     */
    private void insertSetting(final String key, final SettingValue value) {
        // Writes all three value columns whatever the setting's type, so the unused columns get
        // the placeholder values the setters put into the SettingValue. val_int and val_boolean
        // are passed as strings; with the INTEGER column type SQLite stores numeric text such as
        // "1" as an integer.
        ContentValues data = new ContentValues();
        data.put("setting_key", key);
        data.put("val_text", value.getText());
        data.put("val_int", String.valueOf(value.getInt()));
        // true is written as "1" and false as "0", the same mapping updateSetting uses.
        data.put("val_boolean", String.valueOf(value.getBoolean() ? 1 : 0));
        try {
            // insert signals failures such as a duplicate key by returning -1, which is turned
            // into the same ExceptionBase as a thrown SQLiteException.
            if (mDataBase.insert("local_user_setting_table", null, data) == -1) {
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("\u30ec\u30b3\u30fc\u30c9\u3092\u8ffd\u52a0:\u4f8b\u5916\u51e6\u7406");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * SQLite設定レコードの追加or更新
     * 
     * @param key 設定キー
     * @param value 設定値
     */
    private void saveSetting(final String key, final SettingValue value) {
        SettingValue exsist_value;
        // Chooses insert or update by whether a row already exists; the lookup and the write are
        // separate statements and are not wrapped in a transaction here.
        exsist_value = findSetting(key);
        if (exsist_value == null) {
            // 新規
            insertSetting(key, value);
        } else {
            // 更新
            updateSetting(key, value);
        }
    }

    /**
     * SQLite設定レコードの更新
     * 
     * @param value 設定値
     */
    private void updateSetting(final String key, final SettingValue value) {
        try {
            String sql = "";
            sql += " UPDATE";
            // Rewrites setting_key with the same key and replaces all three value columns, so
            // saving one type resets the others: after setInt(key, 5) that row holds empty text in
            // val_text and 0 in val_boolean.
            sql += " local_user_setting_table SET setting_key = ?, val_text = ?, val_int = ?, val_boolean = ? ";
            sql += " WHERE setting_key = ?";
            // Every bind argument is a string; an UPDATE whose key matches no row changes nothing
            // and raises no error.
            mDataBase.execSQL(
                    sql,
                    new String[]{
                            key,
                            value.getText(),
                            String.valueOf(value.getInt()),
                            String.valueOf(value.getBoolean() ? 1 : 0),
                            key
                    }
            );
        } catch (SQLiteException e) {
            AppLogger.logVerbose("\u30ad\u30fc\u304c\u4e00\u81f4\u3059\u308b\u30ec\u30b3\u30fc\u30c9\u3092\u66f4\u65b0:\u4f8b\u5916\u51e6\u7406");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * テキスト値の保存
     * 
     * @param key 設定キー
     * @param text テキスト値のセット
     */
    public void setText(final String key, final String text) {
        // The int and boolean columns are written as 0 and false, so after this call getInt
        // returns 0 and getBoolean returns false for this key.
        SettingValue value = new SettingValue(key, text, 0, false);
        saveSetting(key, value);
    }

    /**
     * 数値値の保存
     * 
     * @param key 設定キー
     * @param value 数値値のセット
     */
    public void setInt(final String key, final int value) {
        // Text is stored empty and the boolean false; only the integer column carries the caller's
        // value.
        SettingValue set_value = new SettingValue(key, "", value, false);
        saveSetting(key, set_value);
    }

    /**
     * 真理値の保存
     * 
     * @param key 設定キー
     * @param value 真理値のセット
     */
    public void setBoolean(final String key, final boolean value) {
        // Text is stored empty and the integer 0; only the boolean column carries the caller's
        // value.
        SettingValue set_value = new SettingValue(key, "", 0, value);
        saveSetting(key, set_value);
    }

    /**
     * テキスト値の取得
     * 
     * @param key 設定キー
     * @return テキスト値（レコードが存在しない場合はnull）
     */
    public String getText(final String key) {
        // Returns null only when no row exists; for an existing row, whatever CursorReader read
        // from val_text is returned.
        SettingValue value = findSetting(key);
        if (value != null) {
            return value.getText();
        }
        return null;
    }

    /**
     * 数値値の取得
     * 
     * @param key 設定キー
     * @return 数値値（レコードが存在しない場合は0）
     */
    public int getInt(final String key) {
        // A row written by setText or setBoolean also holds 0 here, so a result of 0 does not tell
        // a missing row from a stored zero.
        SettingValue value = findSetting(key);
        if (value != null) {
            return value.getInt();
        }
        return 0;
    }

    /**
     * 真理値の取得
     * 
     * @param key 設定キー
     * @return 真理値（レコードが存在しない場合は偽）
     */
    public boolean getBoolean(final String key) {
        // As with getInt, false is returned both for a missing row and for a row saved by setText
        // or setInt.
        SettingValue value = findSetting(key);
        if (value != null) {
            return value.getBoolean();
        }
        return false;
    }

    /**
     * 設定のレコードを取得
     * 
     * @param setting_key ユーザ情報テーブルのキー
     * @return 設定値のクラスインスタンス
     */
    public SettingValue findSetting(final String setting_key) {
        // Declared outside the try so the finally block can close it through closeCursor after
        // both a normal return and an exception.
        Cursor cursor = null;
        try {
            // ========================================================================//
            // 戻り値
            // ========================================================================//
            SettingValue result = null;
            // ========================================================================//
            // SQL作成
            // ========================================================================//
            String sql = "";
            // The key is bound as a query parameter rather than joined into the SQL text.
            sql += " SELECT * FROM local_user_setting_table WHERE setting_key = ?";
            try {
                // ========================================================================//
                // SQL実行
                // ========================================================================//
                cursor = mDataBase.rawQuery(sql, new String[]{setting_key});
                if (cursor != null && cursor.getCount() > 0) {
                    // The primary key allows at most one match; the loop keeps the last row read,
                    // and result stays null when nothing matches.
                    while (cursor.moveToNext()) {
                        result = new SettingValue(
                                CursorReader.getString(cursor, "setting_key"),
                                CursorReader.getString(cursor, "val_text"),
                                CursorReader.getInt(cursor, "val_int"),
                                CursorReader.readBoolean(cursor, "val_boolean")
                        );
                    }
                }
            } catch (SQLiteException e) {
                AppLogger.logVerbose("\u30ad\u30fc\u304c\u4e00\u81f4\u3059\u308b\u30ec\u30b3\u30fc\u30c9\u3092\u53d6\u5f97:\u4f8b\u5916\u51e6\u7406");
                // The SQLiteException is replaced by ExceptionBase; the finally block still closes
                // the cursor on this path.
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }
            return result;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 本棚の表示順の取得
     * 
     * @return 本棚の表示順
     */
    public int getPurchasedTitleSort() {
        // Named getters call findSetting directly instead of getInt so each can return its own
        // fallback, here 1, when the row is missing.
        SettingValue value = findSetting("KEY_PURCHASED_TITLE_SORT");
        if (value != null) {
            return value.getInt();
        }
        return 1;
    }

    /**
     * 全購入済み本棚の表示順の取得
     *
     * @return 本棚の表示順
     */
    public int getAllPurchasedTitleSort() {
        // This key is not seeded by insertDefaults, so this returns 1 until a setter writes the
        // key.
        SettingValue value = findSetting("KEY_ALL_PURCHASED_TITLE_SORT");
        if (value != null) {
            return value.getInt();
        }
        return 1;
    }

    /**
     * 購入済みタイトルページの表示順の取得
     *
     * @return タイトルページの表示順
     */
    public int getPurchasedContentSort() {
        // The stored value is offset by one: the seeded 0 returns 1 and a stored 2 returns 3,
        // while a missing row also returns 1.
        SettingValue value = findSetting("KEY_PURCHASED_CONTENT_SORT");
        if (value != null) {
            // 保存値に1を加えた値を戻す
            return 1 + value.getInt();
        }
        return 1;
    }

    /**
     * ダウンロード済み本棚の表示順の取得
     *
     * @return 本棚の表示順
     */
    public int getDownloadedTitleSort() {
        // Seeded with 1, the same value returned when the row is missing.
        SettingValue value = findSetting("KEY_DOWNLOADED_TITLE_SORT");
        if (value != null) {
            return value.getInt();
        }
        return 1;
    }

    /**
     * ダウンロード済みリストの表示順の取得
     *
     * @return ダウンロード済みリストの表示順
     */
    public int getDownloadedContentSort() {
        // Same offset as getPurchasedContentSort: a stored 0 returns 1 and a stored 1 returns 2.
        SettingValue value = findSetting("KEY_DOWNLOADED_CONTENT_SORT");
        if (value != null) {
            // 保存値に1を加えた値を戻す
            return 1 + value.getInt();
        }
        return 1;
    }
    /**
     * リスト表示・グリッド表示状態の取得
     * 
     * @return リスト表示・グリッド表示状態
     */
    public int getListState() {
        // A missing row yields 0, the same value insertDefaults seeds for this key.
        SettingValue value = findSetting("KEY_LIST_STATE");
        if (value != null) {
            // テーブルに値が存在する場合：テーブルの値を戻す
            return value.getInt();
        }
        return 0;
    }

    /**
     * タイトルページのリスト表示・グリッド表示状態の取得
     * 
     * @return タイトルページのリスト表示・グリッド表示状態
     */
    public int getContentListState() {
        SettingValue value = findSetting("KEY_CONTENT_LIST_STATE");
        if (value != null) {
            // テーブルに値が存在する場合：テーブルの値を戻す
            return value.getInt();
        }
        return 0;
    }

    /**
     * 新着コンテンツの表示順の取得
     * 
     * @return 新着コンテンツの表示順
     */
    public int getNewContentSort() {
        // Both the seeded value and the missing-row fallback are 0.
        SettingValue value = findSetting("KEY_NEW_CONTENT_SORT");
        if (value != null) {
            return value.getInt();
        }
        return 0;
    }

    /**
     * 新着TL一括設定の取得
     * 
     * @return 新着TL一括設定
     */
    public int getNewComicAllSetting() {
        SettingValue value = findSetting("KEY_NEW_COMIC_ALL_SETTING");
        if (value != null) {
            return value.getInt();
        }
        return 0;
    }

    /**
     * 本棚同期日の取得
     * 
     * @return 本棚同期日
     */
    public String getBookshelfSyncDate() {
        // A missing row yields the same fixed date text the table was seeded with, so callers see
        // one value either way.
        SettingValue value = findSetting("KEY_BOOKSHELF_SYNC_DATE");
        if (value != null) {
            return value.getText();
        }
        return "0000-00-00 00:00:00";
    }

    /**
     * 新着TL同期日の取得
     * 
     * @return 新着TL同期日
     */
    public String getNewComicSyncDate() {
        SettingValue value = findSetting("KEY_NEWCOMIC_SYNC_DATE");
        if (value != null) {
            return value.getText();
        }
        return "0000-00-00 00:00:00";
    }

    /**
     * データ移行フラグの取得
     * 
     * @return データ移行フラグ
     */
    public boolean isDataMigration() {
        // Returns false for a missing row, matching the seeded false.
        SettingValue value = findSetting("KEY_DATA_MIGRATION_FLG");
        if (value != null) {
            return value.getBoolean();
        } else {
            return false;
        }
    }

    /**
     * アプリテーマ設定を取得（テーマ対応）
     * 
     * @return テーマ設定
     */
    public int getAppTheme() {
        SettingValue value = findSetting("KEY_APP_THEME");
        if (value != null) {
            return value.getInt();
        } else {
            return 0;
        }
    }

    /**
     * 有効期限表示フラグの取得
     * 
     * @return 有効期限表示フラグ
     */
    public boolean isDispExpiration() {
        // Defaults to true when the row is missing, matching the seeded true.
        SettingValue value = findSetting("KEY_DISP_EXPIRATION_FLG");
        if (value != null) {
            return value.getBoolean();
        } else {
            return true;
        }
    }

    /**
     * ストーリー表示フラグ
     * 
     * @return ストーリー表示フラグ
     */
    public boolean isDispStory() {
        SettingValue value = findSetting("KEY_DISP_STORY_FLG");
        if (value != null) {
            return value.getBoolean();
        } else {
            return true;
        }
    }

    /**
     * データ保存先フラグの取得（0＝端末に保存、1＝ SD カードに保存）
     * 
     * @return データ保存先フラグ
     */
    public int getSettingDatasave() {
        // Starts at 0 so a missing row returns 0 without any trace output; the log line runs only
        // when a row is found.
        int result = 0;
        SettingValue value = findSetting("KEY_SETTING_DATASAVE");
        if (value != null) {
            result = value.getInt();
            AppLogger.logTrace("44496 : Load SettingDataSave[0:Device, 1:SDcard] : " + result);
        }
        return result;
    }

    /**
     * SD保存へのライブラリ移動判定用Flagの取得
     * 
     * @return 変更判定Flag
     */
    public int getSdDatasaveChangeFlag() {
        // Reads the integer column even though the row name ends in FLG; a missing row gives 0, as
        // seeded.
        SettingValue value = findSetting("KEY_SD_DATASAVE_CHANGE_FLG");
        if (value != null) {
            return value.getInt();
        } else {
            return 0;
        }
    }

    /**
     * ログインステータスの取得
     * 
     * @return ログインステータス
     */
    public int getLoginStatus() {
        // A missing row gives 0, the value this key is seeded with.
        SettingValue value = findSetting("KEY_LOGIN_STATUS");
        if (value != null) {
            return value.getInt();
        } else {
            return 0;
        }
    }

    /**
     * データアップデートステータスの取得
     * 
     * @return データアップデートステータス
     */
    public int getDataUpdateStatus() {
        SettingValue value = findSetting("KEY_DATAUPDATE_STATUS");
        if (value != null) {
            return value.getInt();
        } else {
            return 0;
        }
    }

    /**
     * 書籍展開方向設定の取得
     * 
     * @return 展開方向設定
     */
    public int getStoryDirection() {
        // Falls back to 0, while insertDefaults seeds this key with 1, so a table created by the
        // constructor reads 1 until the value is changed.
        SettingValue value = findSetting("KEY_STORY_DIRECTION");
        if (value != null) {
            return value.getInt();
        } else {
            return 0;
        }
    }

    /**
     * プッシュ通知の受信設定を取得
     * 
     * @return 受信許可/不許可
     */
    public boolean isPushEnabled() {
        SettingValue value = findSetting("KEY_PUSH_FLG");
        // A missing row counts as enabled, unlike the two dialog settings below, which fall back
        // to false.
        return (value == null ? true : value.getBoolean());
    }

    /**
     * Wifi表示ダイアログの表示設定を取得
     * 
     * @return 許可/不許可
     */
    public boolean isWifiConfirm() {
        SettingValue value = findSetting("KEY_WIFI_CONFIRM");
        // A missing row gives false, the same value this key is seeded with.
        return (value == null ? false : value.getBoolean());
    }

    /**
     * 既存データ削除ダイアログの表示設定を取得
     * 
     * @return 許可/不許可
     */
    public boolean isOldDataDelete() {
        SettingValue value = findSetting("KEY_OLD_DATA_DELETE");
        return (value == null ? false : value.getBoolean());
    }

    /**
     * パスコードを取得する
     * 
     * @return パスコード
     */
    public String getPasscode() {
        SettingValue value = findSetting("KEY_PASSCODE");
        // defaultPasscode comes from the implemented SettingDefaults interface and is returned
        // only when the passcode row is missing.
        return (value == null ? defaultPasscode : value.getText());
    }
}
