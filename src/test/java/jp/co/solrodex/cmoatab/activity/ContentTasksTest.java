/*
 * Checks three tasks, each started from a screen under Robolectric against StubServer: carrying
 * the old app's login over, importing downloads found on the SD card, and deleting downloads.
 * SdCardVolume gives the context a second external files folder under the cache dir, which the app
 * treats as the SD card. Each test starts the app in setUp, with a mounted device storage shared
 * by the whole class. Most tests then log in the test user, place files on the card or download
 * the free story through the download service, tap through the screens, and wait with waitFor or a
 * looper idle before checking database rows, preferences and files. Some tests replace the
 * AsyncTask executor to control when the screen's tasks run.
 */
package jp.co.solrodex.cmoatab.activity;

import static jp.co.solrodex.cmoatab.AppFixture.dialog;
import static jp.co.solrodex.cmoatab.AppFixture.dialogView;
import static jp.co.solrodex.cmoatab.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;

import app.cleanup.AesCipher;
import app.cleanup.SdContentMoveTask;
import app.cleanup.StoragePaths;
import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.receiver.ReceiverRegistry;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.api.access.GetTitleListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfTitleMovApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleRequest;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.service.BinBWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The tasks that carry the old app's data over and import and delete downloads, started by the screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContentTasksTest.SdCardVolume.class)
public class ContentTasksTest {

    /** A device with an SD card: the app's files folder on it comes after the one on the device. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardVolume extends ShadowContextImpl {
        /**
         * The order matters: index 0 is the device's folder and index 1 is the folder the app
         * takes as the SD card.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The "sdcard" folder is not created here; placeOnSdCard's mkdirs creates the path it
            // needs.
            return new File[] {getExternalFilesDir(type), new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard")};
        }
    }

    /** The device's storage in one place for all tests: the tasks keep their list files' paths once loaded, as a process does. */
    private static final Path DEVICE_STORAGE = RuntimeEnvironment.getTempDirectory().create("device-storage");

    /** The free first story of はじまりの森. */
    private static final String FREE_STORY = "120000000010001";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * newProcess does not clear DatabaseManager's instance, so this reference is still the one the
     * app uses after startApp.
     */
    private final DatabaseManager db = DatabaseManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Both settings are made before startApp, so everything the start does already sees a
        // mounted device storage at DEVICE_STORAGE.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(DEVICE_STORAGE);
        AppFixture.startApp(context);
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.closeApp(context);
    }

    @Test
    public void oldLoginCarriedOverLogsTheUserInOnTheServer() throws Exception {
        // What the old app left in its settings.
        context.getSharedPreferences("CMOA_PREFERENCES", Context.MODE_PRIVATE).edit().putString("loginStatus", "1")
                .putString("authType", "1").putString("deviceId", "old-device").putString("userId", "hanako")
                .putString("mailaddress", "hanako@example.jp").putString("userPwd", "hanako-pass1").commit();
        // The start screen's tasks, the carry-over among them, run in turn on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the executor in place, each task of the start screen runs to its end as soon as it
        // is started.
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        // The idle lets the screen show the CONFIRM_DATA_MOVE dialog, which is looked up by its
        // tag next.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog(enter, "CONFIRM_DATA_MOVE").getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Runs what the carry-over posted back to the main thread before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        AppPreferences prefs = AppPreferences.getInstance(context);
        assertEquals("1", prefs.getChangeStatus());
        // The user number and id come from the server's login reply to the carried-over mail and
        // password.
        assertEquals("1000000001", prefs.getUserNo());
        assertEquals("OP10000001", prefs.getOpenIdOrSuid());
        // The login status is also written to the database's settings, not only to the
        // preferences.
        assertEquals(1, db.getIntSetting(context, "KEY_LOGIN_STATUS"));
    }

    /** A downloaded story of three pages in the SD card's shelf folder, as the app keeps it there. */
    private File placeOnSdCard(String titleId, String contentId) throws Exception {
        // The user folder name is the encrypted user number, so the user has to be logged in
        // before files are placed.
        String userDir = AesCipher.encryptWithDefaultKey(AppPreferences.getInstance(context).getUserNo(), 10);
        File book = new File(StoragePaths.getShelfContentsDir(1, userDir), titleId + "/" + contentId);
        // mkdirs returns false when the folder already exists, so each test places a different
        // content id (…0001, …0002, …0003).
        assertTrue(book.mkdirs());
        try (FileWriter info = new FileWriter(new File(book, contentId + ".info"))) {
            // The .info file takes the content id as its name and holds a single line.
            info.write("3000,1,3\n");
        }
        for (int page = 1; page <= 3; page++) {
            // "000" + page gives 0001.jpg to 0003.jpg; the four-digit form holds only for pages 1
            // to 9.
            assertTrue(new File(book, "000" + page + ".jpg").createNewFile());
        }
        return book;
    }

    /** Taps the SD card import of the download settings. */
    private static void importFromSdCard() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 3 opens the download settings, and the idle lets them show before sdReadButton is
        // tapped.
        activity.findViewById(R.id.setting_menu_row3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sdReadButton).performClick();
    }

    @Test
    public void contentsOnTheSdCardAreRegisteredInTheDatabase() throws Exception {
        AppFixture.logInHanako(context);
        File book = placeOnSdCard("2000000001", "120000000010001");
        importFromSdCard();
        // The reading flag is already set when the tap returns, before the background work ends.
        assertTrue(CmoaApplication.getInstance().isSdReading());

        waitFor(() -> !CmoaApplication.getInstance().isSdReading());
        // The trailing "/" requires the registered path to lie inside the placed folder, not
        // merely to share its prefix.
        assertTrue(db.getDlContentInfo(context, "120000000010001").getContentPath().startsWith(book.getPath() + "/"));
        assertTrue(db.isTitleExisted(context, "2000000001"));
        // The stored reading status returns to "0" once the import ends.
        assertEquals("0", AppPreferences.getInstance(context).getSdReadingStatus());
    }

    @Test
    public void ejectedSdCardCancelsTheImportAndLeavesTheNextOneFree() throws Exception {
        AppFixture.logInHanako(context);
        placeOnSdCard("2000000001", "120000000010002");
        // The import waits its turn on the main thread, so the card goes before it has run.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
        importFromSdCard();
        // The eject goes straight to the app's registered media receiver, without a system
        // broadcast.
        ReceiverRegistry.getInstance().getMediaReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_EJECT));
        // Running the import now shows that it was cancelled: nothing is registered, and both
        // flags are clear, so a later import can start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getDlContentInfo(context, "120000000010002"));
        assertFalse(CmoaApplication.getInstance().isSdReading());
        assertEquals("0", AppPreferences.getInstance(context).getSdReadingStatus());
    }

    @Test
    public void cacheDeleteOfTheDownloadSettingsRemovesTheContentsOfBothFormats() throws Exception {
        AppFixture.logInHanako(context);
        File book = placeOnSdCard("2000000001", "120000000010003");
        // Started directly on the thread pool, without the screen, so the test can wait for the
        // task's FINISHED status.
        SdContentMoveTask imported = (SdContentMoveTask) new SdContentMoveTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> imported.getStatus() == AsyncTask.Status.FINISHED);
        assertNotNull(db.getDlContentInfo(context, "120000000010003"));
        // A story of the same title in the current format, the title's last content to go.
        downloadFreeStory();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_menu_row3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cacheDeleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog(activity, "DL_CACHE_DELETE_CONFIRM").getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The COM_DIALOG_OK dialog is the signal that the delete has ended.
        waitFor(() -> dialog(activity, "COM_DIALOG_OK") != null);
        assertNull(db.getDlContentInfo(context, "120000000010003"));
        assertFalse(book.exists());
        assertFalse(db.isDlContentExisted(context, FREE_STORY));
        // With both contents gone, the title row is removed as well.
        assertFalse(db.isTitleExisted(context, "2000000001"));
    }

    /** Downloads the free story through the download service, as the shelf queues it. */
    private void downloadFreeStory() throws Exception {
        // The book folder and its free space have to be set up before the download service checks
        // the volume.
        AppFixture.bookStorage(context);
        AppFixture.download(context, FREE_STORY);
        assertTrue(db.hasDlTitle(context, "2000000001"));
    }

    /** The bookshelf with はじまりの森 chosen in its edit mode. */
    private BookshelfViewPagerActivity chooseFreeTitleOnTheShelf() throws Exception {
        BookshelfViewPagerActivity pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class,
                new Intent().putExtra("activity_id", 1)).setup().get();
        // Waits until both titles of shelf 0 have loaded into the adapter.
        waitFor(() -> pager.getCurrentPage() != null && pager.getCurrentPage().getAdapter() != null
                && pager.getCurrentPage().getAdapter().getItems().size() == 2);
        RecyclerView titles = pager.getCurrentPage().findViewById(R.id.recycler_view);
        // Child 1 is "はじまりの森", the title of the free story.
        titles.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        titles.getChildAt(1).performClick();
        // getSelectedItems() is a map; its single value has to be that title.
        assertEquals("2000000001", ((ContentTitleInfo) pager.getCurrentPage().getAdapter().getSelectedItems().values().iterator().next()).getTitleId());
        return pager;
    }

    @Test
    public void deletingADownloadedTitleRemovesItsFilesAndRowsAndKeepsItOnTheShelf() throws Exception {
        AppFixture.logInHanako(context);
        downloadFreeStory();
        File storedBook = new File(AppUtils.buildAuthToken(context, BinBWrapper.convContentIDtoBinbCid(FREE_STORY)));
        assertTrue(storedBook.exists());
        BookshelfViewPagerActivity pager = chooseFreeTitleOnTheShelf();

        pager.findViewById(R.id.dlDeleteBtn).performClick();
        dialogView(pager, R.id.leftButton).performClick();
        // The second confirmation of the delete also uses leftButton.
        dialogView(pager, R.id.leftButton).performClick();   // asked again before the files go
        // The files are deleted off the main thread, so the test waits for them to go.
        waitFor(() -> !storedBook.exists());
        assertNull(db.getDlContentInfo(context, FREE_STORY));
        assertFalse(db.hasDlTitle(context, "2000000001"));
        // The purchase row stays, so the title remains on the shelf with nothing downloaded.
        assertEquals("はじまりの森", db.getPurchasedTitleInfo(context, "2000000001").getTitleNm());
    }

    /** Whether the title is on the server's first shelf of the logged-in user. */
    private boolean onServersShelf(String titleId) throws Exception {
        GetTitleListRequest request = new GetTitleListRequest();
        // Type 1 asks the server for the user's first shelf.
        request.setType(1);
        // Scans the whole list and matches by title id.
        for (ContentTitleInfo title : ((GetTitleListResponse) new GetTitleListApiAccessor(context, request).executeApi()).getList()) {
            if (title.getTitleId().equals(titleId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deletingATitleCompletelyRemovesItAndGivesItsShelfBackToTheServer() throws Exception {
        AppFixture.logInHanako(context);
        downloadFreeStory();
        BookshelfViewPagerActivity pager = chooseFreeTitleOnTheShelf();
        try {
            // The test drives this call with shelf 1 and the page's adapter, then waits on the
            // server's first shelf.
            pager.loadShelfInBackground(1, pager.getCurrentPage().getAdapter());
            waitFor(() -> {
                try {
                    return !onServersShelf("2000000001");
                } catch (Exception e) {
                    // A failed call counts as not yet done, so waitFor tries again; a lasting
                    // failure ends in waitFor's final assertion.
                    return false;
                }
            });
            assertNull(db.getPurchasedTitleInfo(context, "2000000001"));
            assertFalse(db.hasDlTitle(context, "2000000001"));
            assertFalse(new File(AppUtils.buildAuthToken(context, BinBWrapper.convContentIDtoBinbCid(FREE_STORY))).exists());
        } finally {
            SyncBookShelfTitleRequest back = new SyncBookShelfTitleRequest();
            back.setTitleIds("2000000001");
            // Puts title 2000000001 back on shelf 0, naming only that one shelf, unlike
            // moveOnServer's pair of shelves.
            back.setShelfIds("0");
            new SyncBookShelfTitleMovApiAccessor(context, back).executeApi();
        }
    }
}
