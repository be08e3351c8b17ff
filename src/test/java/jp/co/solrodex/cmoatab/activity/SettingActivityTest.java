package jp.co.solrodex.cmoatab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.util.AppUtils;
import app.util.ExternalStorage;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.activity.base.DownloadActivity;
import jp.co.solrodex.cmoatab.api.access.GetBookShelfListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.MultiLoginApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginRequest;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginResponse;
import jp.co.solrodex.cmoatab.api.info.NewComicSetInfo;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.service.DownloadService;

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
    private final DatabaseManager db = DatabaseManager.getInstance();

    /** Logs hanako in as the login screen leaves it: ids stored and her bookshelves in the database. */
    public static void logIn(Context context) throws Exception {
        StubServer.start(0);
        newProcess();
        AppPreferences.reloadInstance(context);
        DatabaseManager.getInstance().hasTrialList(context);   // the start reads the app database first
        MultiLoginRequest request = new MultiLoginRequest();
        request.setAuthType(1);
        request.setMailaddress("hanako@example.jp");
        request.setPassword("hanako-pass1");
        MultiLoginResponse reply = (MultiLoginResponse) new MultiLoginApiAccessor(context, request).executeApi();
        DatabaseManager.getInstance().releaseDao(context);
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setOpenId(context, reply.getOpenId());
        prefs.setSuid(context, reply.getSuid());
        prefs.setUserNo(context, reply.getUserNo());
        GetBookShelfListResponse shelves = (GetBookShelfListResponse)
                new GetBookShelfListApiAccessor(context, new GetBookShelfListRequest()).executeApi();
        DatabaseManager.getInstance().insertBookShelfList(context, shelves.getBookshelfs());
        // A device with its storage mounted and no SD card: Android calls the state of a path on no
        // volume (the app's SD card paths begin "null/" then) unknown. And the download service.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(new File("null"), Environment.MEDIA_UNKNOWN);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()));
    }

    /** Each test is a fresh process to the app: its caches start again with the next application. */
    public static void newProcess() throws Exception {
        for (Field cache : new Field[] {DaoFactory.class.getDeclaredField("mDaoInstance"),
                ExternalStorage.class.getDeclaredField("secondStorage"), AppPreferences.class.getDeclaredField("instance")}) {
            cache.setAccessible(true);
            cache.set(null, null);
        }
    }

    /** Lets the main thread run while the app's background tasks go on, until the condition holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static DialogFragment dialog(FragmentActivity activity, String type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag_base_" + type);
    }

    @Before
    public void setUp() throws Exception {
        logIn(context);
    }

    @After
    public void tearDown() throws Exception {
        db.releaseDao(context);
        newProcess();
    }

    @Test
    public void mobileNetworkConfirmationSetHereIsAskedBeforeADownload() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_menu_row3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox check = activity.findViewById(R.id.wifiConfirmCheck);
        assertFalse(check.isChecked());

        check.performClick();
        assertTrue(db.isWifiConfirmEnabled(context));
        Method downloadStart = DownloadActivity.class.getDeclaredMethod("downloadStart");
        downloadStart.setAccessible(true);
        downloadStart.invoke(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(activity, "DOWNLOAD_WIFI_CONFIRM"));
    }

    @Test
    public void newComicSwitchWhoseSyncFailsIsSwitchedBack() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_menu_row5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.newcomic_list);
        waitFor(() -> list.getAdapter().getCount() > 2);
        shadowOf(list).populateItems();
        NewComicSetInfo title = (NewComicSetInfo) list.getAdapter().getItem(0);
        int state = title.getState();

        StubServer.setMaintenance("ただいまメンテナンス中です。");
        try {
            list.getChildAt(2).findViewById(R.id.new_comic_setting_check).performClick();
            waitFor(() -> dialog(activity, "ERROR_MESSAGE") != null);
        } finally {
            StubServer.setMaintenance(null);
        }
        assertEquals(state, title.getState());
    }

    @Test
    public void logoutDeletingTheDataLeavesNoUserRowsAndGoesBackToTheStart() throws Exception {
        assertTrue(db.getBookShelfCount(context) > 0);
        // The wipe closes the database while the download service's connection, on the main
        // thread, still empties the queue through it: background tasks run there, in turn.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_menu_row2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.logoutButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity, "LOGOUT_CONFIRM").getView().findViewWithTag(0).performClick();   // yes: delete the data

        waitFor(() -> dialog(activity, "LOGOUT_COMPLETE") != null);
        assertEquals(0, db.getBookShelfCount(context));
        ((android.app.AlertDialog) dialog(activity, "LOGOUT_COMPLETE").getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("startup_pass", false));
        assertFalse(AppUtils.hasLoggedInUser(context));
    }
}
