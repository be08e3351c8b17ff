/*
 * Exercises SettingActivity with a member logged in by AppFixture.logInHanako and checks what its
 * panels store in DatabaseManager or send to StubServer. Each test opens a panel by clicking a
 * setting_menu_row view and idles the main looper so the panel's views exist. AppFixture.waitFor
 * polls for results that arrive after work off the main thread, such as the storage size or a
 * server sync. tearDown closes the app after each test.
 */
package jp.co.solrodex.cmoatab.activity;

import static jp.co.solrodex.cmoatab.AppFixture.dialog;
import static jp.co.solrodex.cmoatab.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import app.cleanup.AesCipher;
import app.cleanup.StoragePaths;
import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.activity.base.DownloadActivity;
import jp.co.solrodex.cmoatab.api.info.NewComicSetInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** The settings screen, logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same singleton the app writes to, read directly to see what the screen stored.
     */
    private final DatabaseManager db = DatabaseManager.getInstance();

    @Before
    public void setUp() throws Exception {
        AppFixture.logInHanako(context);
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.closeApp(context);
    }

    @Test
    public void mobileNetworkConfirmationSetHereIsAskedBeforeADownload() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 3 is the panel holding both the mobile-network confirmation check and the storage
        // size text.
        activity.findViewById(R.id.setting_menu_row3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox check = activity.findViewById(R.id.wifiConfirmCheck);
        // A fresh login starts with the confirmation off.
        assertFalse(check.isChecked());

        check.performClick();
        assertTrue(db.isWifiConfirmEnabled(context));
        // downloadStart is private in DownloadActivity and reached by reflection. invoke on this
        // activity works only because SettingActivity is a DownloadActivity.
        Method downloadStart = DownloadActivity.class.getDeclaredMethod("downloadStart");
        downloadStart.setAccessible(true);
        downloadStart.invoke(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The DOWNLOAD_WIFI_CONFIRM dialog shows that the stored setting is read when a download
        // starts.
        assertNotNull(dialog(activity, "DOWNLOAD_WIFI_CONFIRM"));
    }

    @Test
    public void downloadedDataSizeIsShownInAGermanLocale() throws Exception {
        // a 0.19 MB book in the user's shelf, on the app's storage as a device has it mounted
        ShadowEnvironment.setExternalStorageState(context.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        // Builds the shelf directory for the current user's number the way the app builds it, so
        // the screen counts the file.
        File shelf = new File(StoragePaths.getShelfBookDir(0,
                AesCipher.encryptWithDefaultKey(AppPreferences.getInstance(context).getUserNo(), 10)));
        shelf.mkdirs();
        // 200,000 bytes are 200000 / 1048576, about 0.19 MB, which the screen rounds to "0.2MB".
        Files.write(new File(shelf, "book.zip").toPath(), new byte[200_000]);
        Locale locale = Locale.getDefault();
        // Under the German locale a default number format would use a comma, so the expected
        // "0.2MB" shows that the size does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            activity.findViewById(R.id.setting_menu_row3).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TextView size = activity.findViewById(R.id.standardCapacityText);
            // The size is filled in later, so the test polls until the text ends in MB.
            waitFor(() -> size.getText().toString().endsWith("MB"));
            assertEquals("0.2MB", size.getText().toString());
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests running in
            // German.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pushToggleTappedAgainSwitchesTheStoredSettingBack() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_menu_row6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start value is read, not assumed; two taps must bring it back.
        boolean before = db.isPushEnabled(context);
        activity.findViewById(R.id.resIdPushToggle).performClick();
        assertEquals(!before, db.isPushEnabled(context));
        activity.findViewById(R.id.resIdPushToggle).performClick();
        assertEquals(before, db.isPushEnabled(context));
    }

    /** The screen's new-comic notice settings, their rows laid out: the sort switch, select-all, then a row a title. */
    private static ListView newComicList(SettingActivity activity) throws InterruptedException {
        // Row 5 opens the new-comic notice list.
        activity.findViewById(R.id.setting_menu_row5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.newcomic_list);
        // More than two entries means the two leading rows and at least one title have been
        // loaded.
        waitFor(() -> list.getAdapter().getCount() > 2);
        // populateItems lays out the row views, so that getChildAt can reach them.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void newComicSwitchWhoseSyncFailsIsSwitchedBack() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = newComicList(activity);
        // Adapter item 0 is the first title, and its row is child 2 because the two leading rows
        // come first.
        NewComicSetInfo title = (NewComicSetInfo) list.getAdapter().getItem(0);
        int state = title.getState();

        // With maintenance set, the server answers the sync with an error; finally clears it so
        // later tests get normal answers.
        StubServer.setMaintenance("ただいまメンテナンス中です。");
        try {
            list.getChildAt(2).findViewById(R.id.new_comic_setting_check).performClick();
            waitFor(() -> dialog(activity, "ERROR_MESSAGE") != null);
        } finally {
            StubServer.setMaintenance(null);
        }
        // After the failed sync the title's state is back to what it was before the tap.
        assertEquals(state, title.getState());
    }

    @Test
    public void newComicSelectAllSwitchesEveryTitleOnTheServer() throws Exception {
        ListView list = newComicList(Robolectric.buildActivity(SettingActivity.class).setup().get());
        // Each switch tapped adds one SyncNewComic action, so the counts expected below are syncs
        // + 1 and syncs + 2.
        int syncs = Collections.frequency(StubServer.actions(), "SyncNewComic");
        list.getChildAt(2).findViewById(R.id.new_comic_setting_check).performClick();   // one title off
        waitFor(() -> Collections.frequency(StubServer.actions(), "SyncNewComic") == syncs + 1);
        // Child 1 is the select-all row. checkedPerformClick fails if the view cannot be clicked,
        // where performClick would go ahead.
        shadowOf((View) list.getChildAt(1).findViewById(R.id.new_comic_setting_check)).checkedPerformClick();   // then all on
        waitFor(() -> Collections.frequency(StubServer.actions(), "SyncNewComic") == syncs + 2);

        // A new screen reloads the list. Each title, from 0 to count - 3, must now be 1, including
        // the one switched off earlier.
        ListView again = newComicList(Robolectric.buildActivity(SettingActivity.class).setup().get());
        for (int i = 0; i < again.getAdapter().getCount() - 2; i++) {
            assertEquals(1, ((NewComicSetInfo) again.getAdapter().getItem(i)).getState());
        }
    }

    @Test
    public void logoutDeletingTheDataLeavesNoUserRowsAndGoesBackToTheStart() throws Exception {
        // The fixture's login leaves books on the shelf, so the count of 0 later shows the wipe.
        assertTrue(db.getBookShelfCount(context) > 0);
        // The wipe closes the database while the download service's connection, on the main
        // thread, still empties the queue through it: background tasks run there, in turn.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 2 holds the logout button.
        activity.findViewById(R.id.setting_menu_row2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.logoutButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity, "LOGOUT_CONFIRM").getView().findViewWithTag(0).performClick();   // yes: delete the data

        // The complete dialog appears only after the wipe, so the shelf count is checked after it.
        waitFor(() -> dialog(activity, "LOGOUT_COMPLETE") != null);
        assertEquals(0, db.getBookShelfCount(context));
        ((android.app.AlertDialog) dialog(activity, "LOGOUT_COMPLETE").getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the screen, which starts EnterActivity with startup_pass set and
        // leaves no user logged in.
        waitFor(activity::isFinishing);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("startup_pass", false));
        assertFalse(AppUtils.hasLoggedInUser(context));
    }
}
