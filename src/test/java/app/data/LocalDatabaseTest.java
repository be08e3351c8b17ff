/*
 * Checks the per-user local database through the DatabaseManager singleton under Robolectric. It
 * covers creation at version 10 with defaults, upgrades from versions 1 and 8 that keep stored
 * data, the purchased-title shelf with its unread badge, and settings kept apart per user. Each
 * test reloads preferences, opens the app database first and logs in user 1000001, and releases
 * the DAO afterwards so the next test opens the file anew. The upgrade tests write an old file at
 * the user's path before any call reaches it, so the manager opens that file and upgrades it.
 */
package app.data;

import static jp.co.solrodex.cmoatab.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cleanup.AesCipher;
import app.cleanup.StoragePaths;
import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

/** The local database as the screens reach it through DatabaseManager, for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private Context context;
    /**
     * Every test shares this one singleton, whose open DAO stays open across calls until
     * releaseDao.
     */
    private final DatabaseManager db = DatabaseManager.getInstance();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPreferences.reloadInstance(context);
        db.hasTrialList(context);   // the start reads the sample list from the app database first
        logIn("1000001");
    }

    @After
    public void tearDown() {
        db.releaseDao(context);
    }

    /** As the login does: store the user number, then open that user's database afresh. */
    private void logIn(String userNo) {
        // Releasing before the user number changes means the next database call opens the new
        // user's file instead of reusing the previous user's connection.
        db.releaseDao(context);
        AppPreferences.getInstance(context).setUserNo(context, userNo);
    }

    private static String userDbPath(String userNo) {
        // The directory is built from the user number encrypted with the default key, so the path
        // follows the logged-in user.
        return StoragePaths.getDatabaseFilePath(AesCipher.encryptWithDefaultKey(userNo, 10), "CmoaBookShelfUser.db");
    }

    private static int versionOf(String path) {
        // Opened read-only and closed in finally, so the check reads the stored version without
        // keeping the file open.
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            return sqlite.getVersion();
        } finally {
            sqlite.close();
        }
    }

    @Test
    public void newUserDatabaseIsCreatedAtTheCurrentVersionWithItsDefaults() {
        // This first call creates the database, and story direction starts at its default of 1.
        assertEquals(1, db.getStoryDirection2(context));
        assertTrue(new File(userDbPath("1000001")).exists());
        assertEquals(10, versionOf(userDbPath("1000001")));
    }

    @Test
    public void oldUserDatabaseIsUpgradedKeepingItsSettings() {
        File file = new File(userDbPath("1000001"));
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 file holds only the setting table, with one stored sort value of 3, which
        // the upgrade must keep while it adds the later tables and defaults.
        old.execSQL("CREATE TABLE local_user_setting_table(setting_key TEXT PRIMARY KEY NOT NULL, val_text TEXT, val_int INTEGER, val_boolean INTEGER)");
        ContentValues row = new ContentValues();
        row.put("setting_key", "KEY_PURCHASED_TITLE_SORT");
        row.put("val_int", 3);
        old.insert("local_user_setting_table", null, row);
        old.setVersion(1);
        old.close();

        // Reading the sort opens the file and runs the upgrade from 1. Getting 3 back shows the
        // old row survived.
        assertEquals(3, db.getPurchaseTitleSort2(context));
        // added by the steps from 1 to 4, and the tables of step 5
        assertEquals(1, db.getStoryDirection2(context));
        assertEquals(0, db.getBookShelfCount(context));
        assertEquals(10, versionOf(file.getPath()));
    }

    @Test
    public void version8DatabaseWithReaderBookmarksIsUpgradedCarryingThemToTheReaderSettings() throws Exception {
        File file = new File(userDbPath("1000001"));
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 8 bookmark table with the reader's memo columns, holding one kind 1 row with
        // memo id m1 and start index 3.
        old.execSQL("CREATE TABLE local_bookmark_marker_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT NOT NULL,"
                + " kind INTEGER NOT NULL, marker_string TEXT, updated TEXT, binb_memo_id TEXT, binb_memo_color TEXT,"
                + " binb_content_date TEXT, binb_start_tpb_index INTEGER DEFAULT 0, binb_start_tpb_address INTEGER DEFAULT 0,"
                + " binb_start_str TEXT, binb_end_tpb_index INTEGER DEFAULT 0, binb_end_tpb_address INTEGER DEFAULT 0,"
                + " binb_end_str TEXT, binb_str_length INTEGER DEFAULT 0, binb_setting_date TEXT)");
        ContentValues bookmark = new ContentValues();
        bookmark.put("content_id", "100000123450001");
        bookmark.put("kind", 1);
        bookmark.put("binb_memo_id", "m1");
        bookmark.put("binb_start_tpb_index", 3);
        bookmark.put("updated", "2020-01-01 00:00:00");
        old.insert("local_bookmark_marker_table", null, bookmark);
        old.setVersion(8);
        old.close();

        // This call opens the file and runs the upgrade from 8 to 10.
        assertEquals(0, db.getBookShelfCount(context));
        assertEquals(10, versionOf(file.getPath()));
        // The key comes from the content id: in 100000123450001, the ten digits after the first
        // give 0000012345 and the last four give 0001, which makes 0000012345_jp_0001. The row's
        // memo id and start index end up in its Memo array.
        JSONObject memo = new JSONObject(context.getSharedPreferences("binb_sp_reader_setting", Context.MODE_PRIVATE)
                .getString("0000012345_jp_0001", "{}")).getJSONArray("Memo").getJSONObject(0);
        assertEquals("m1", memo.getString("ID"));
        assertEquals(3, memo.getJSONObject("Memo").getInt("StartTPbIndex"));
    }

    @Test
    public void purchasedTitleIsListedOnItsShelfWithItsUnreadBadge() throws Exception {
        ContentTitleInfo title = new ContentTitleInfo();
        title.setTitleId("0000012345");
        title.setTitleNm("テスト漫画");
        title.setTitleKn("てすとまんが");
        title.setAuthorNm("作者");
        title.setVolumeContentsNum(3);
        title.setArbitraryOrder("");
        ArrayList<ContentTitleInfo> page = new ArrayList<>();
        page.add(title);
        // The title has 3 volumes, and with no reading history that count is its unread badge.
        db.insertPurchasedTitles(context, 2, page);

        // the titles are written on a worker thread
        waitFor(() -> !db.getPurchasedTitleFilteredList(context, new boolean[] {true, false}, null, 2, 1).isEmpty());
        // Once waitFor sees a row, the same query runs again for the values to assert. The boolean
        // array and the trailing 2 and 1 are passed as they stand.
        ArrayList<ContentTitleInfo> shelf = db.getPurchasedTitleFilteredList(context, new boolean[] {true, false}, null, 2, 1);
        assertEquals(1, shelf.size());
        assertEquals("テスト漫画", shelf.get(0).getTitleNm());
        // 3 volumes and nothing read give a badge of 3.
        assertEquals(3, shelf.get(0).getBadgeNum());

        // Reading one content of the title lowers the badge from 3 to 2.
        db.updateReadingHistory(context, "0000012345", "100000123450001");
        assertEquals(2, ((ContentTitleInfo) db.getPurchasedTitleFilteredList(context, new boolean[] {true, false}, null, 2, 1).get(0)).getBadgeNum());
        // With a null filter and 1 in place of 2, the query returns no row, so the title does not
        // appear under that shelf argument.
        assertEquals(0, db.getPurchasedTitleFilteredList(context, null, null, 1, 1).size());
    }

    @Test
    public void settingIsKeptPerUserAcrossAUserChange() {
        // The value is written into user 1000001's database file.
        db.setIntSetting(context, "KEY_STORY_DIRECTION", 2);

        logIn("2000002");
        // User 2000002 gets a new file holding the default 1, not the 2 just set.
        assertEquals(1, db.getStoryDirection2(context));

        logIn("1000001");
        // Logging back in reopens the first user's file, where the 2 was kept.
        assertEquals(2, db.getStoryDirection2(context));
    }
}
