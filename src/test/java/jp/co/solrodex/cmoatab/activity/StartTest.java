/*
 * Robolectric tests of the app's launch path through EnterActivity, checked by reading the intent
 * each screen starts through nextScreen. Each test opens its screens with launch, which records
 * their controllers. closeScreens then takes every recorded screen down before AppFixture closes
 * the app. The cases are a fresh start, a logged-in user, a store link arriving through
 * WebStartActivity, a maintenance answer from the stub server, and a queued shelf sync that the
 * start sends on to the server.
 */
package jp.co.solrodex.cmoatab.activity;

import static jp.co.solrodex.cmoatab.AppFixture.awaitDialog;
import static jp.co.solrodex.cmoatab.AppFixture.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.api.access.GetBookShelfListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfRequest;
import stubserver.StubServer;

/** The launch through EnterActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Package prefix of the activity class names, so each assertion on an intent's component needs
     * only the simple screen name.
     */
    private static final String PKG = "jp.co.solrodex.cmoatab.activity.";

    @Before
    public void startServer() throws Exception {
        // A device with its storage mounted, as the start's storage check asks.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Runs after the storage state is set, so the app starts on a device whose storage reads
        // as mounted. closeScreens ends it with closeApp.
        AppFixture.startApp(RuntimeEnvironment.getApplication());
    }

    /**
     * Controllers of the screens opened through launch, in opening order. A screen built straight
     * from Robolectric.buildActivity is not recorded, so closeScreens leaves it open.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so the screen's own
        // start logic has already run when the caller gets it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * The screens close and their background tasks end before the database closes, so no later
     * test meets them.
     */
    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> controller : screens) {
            // Takes each recorded screen back down its lifecycle, so its stop and destroy handlers
            // run while the app and database are still open.
            controller.pause().stop().destroy();
        }
        AppFixture.closeApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startWithNobodyLoggedInReachesTutorialAndItsStartButtonTheLoginGuide() throws Exception {
        // A null intent is a plain launch with no extras; with nobody logged in, EnterActivity
        // sends the user to the tutorial.
        EnterActivity enter = launch(EnterActivity.class, null);
        Intent tutorial = nextScreen(enter);
        assertEquals(PKG + "TutorialActivity", tutorial.getComponent().getClassName());

        TutorialActivity screen = launch(TutorialActivity.class, tutorial);
        screen.findViewById(R.id.button_start).performClick();
        Intent guide = nextScreen(screen);
        assertEquals(PKG + "LoginGuideActivity", guide.getComponent().getClassName());
        // The guide learns which screen opened it from activity_id. The default of 0 makes a
        // missing extra fail the assertion instead of passing.
        assertEquals(2, guide.getIntExtra("activity_id", 0));
    }

    @Test
    public void startWithALoggedInUserAsksForTheBookshelf() throws Exception {
        // A stored login before the launch sends EnterActivity to the bookshelf instead of the
        // tutorial.
        AppFixture.logIn(RuntimeEnvironment.getApplication(), "hanako@example.jp", "hanako-pass1");
        EnterActivity enter = launch(EnterActivity.class, null);
        assertEquals(PKG + "BookshelfViewPagerActivity", nextScreen(enter).getComponent().getClassName());
    }

    @Test
    public void storeReadLinkOpensTheTitleDetailOverTheBookshelf() throws Exception {
        AppFixture.logIn(RuntimeEnvironment.getApplication(), "hanako@example.jp", "hanako-pass1");
        WebStartActivity link = launch(WebStartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("cmoacomicshelf://cmoa.open.view?id=120000000030001&content_type=1")));
        // WebStartActivity turns the view link into an intent for EnterActivity, and
        // EnterActivity's next intent is handed on to the bookshelf.
        EnterActivity enter = launch(EnterActivity.class, nextScreen(link));
        // Left open, as the tests of the bookshelf leave it: its own start answers after the test.
        BookshelfViewPagerActivity shelf = Robolectric.buildActivity(BookshelfViewPagerActivity.class, nextScreen(enter)).setup().get();
        // The bookshelf opens the title detail on its own from the link's content. The test checks
        // the title id it passes and that store_read_flg is set.
        Intent detail = nextScreen(shelf);
        assertEquals(PKG + "BookshelfDetailActivity", detail.getComponent().getClassName());
        assertEquals("2000000003", detail.getStringExtra("title_id"));
        assertTrue(detail.getBooleanExtra("store_read_flg", false));
    }

    @Test
    public void maintenanceAnswerOpensTheMaintenanceDialog() throws Exception {
        // Puts the stub server into maintenance with this message. The finally block clears it
        // even when an assertion fails, so later tests get normal answers.
        StubServer.setMaintenance("ただいまメンテナンス中です。");
        try {
            EnterActivity enter = launch(EnterActivity.class, null);
            // Waits for the fragment tagged MAINTENANCE_ENTER. Its Message argument must carry the
            // server's text unchanged.
            Fragment dialog = awaitDialog(enter, "MAINTENANCE_ENTER");
            assertNotNull(dialog);
            assertEquals("ただいまメンテナンス中です。", dialog.getArguments().getString("Message"));
            // The maintenance dialog halts the start, so no next screen has been launched.
            assertNull(shadowOf(enter).peekNextStartedActivity());
        } finally {
            StubServer.setMaintenance(null);
        }
    }

    /**
     * Builds the URL of a shelf sync that carries the given comma-separated shelf names, with
     * fixed shelf ids, order and update time. The queue stores this URL, and the cleanup request
     * is rebuilt from it.
     */
    private static String shelfSync(Context context, String names) {
        SyncBookShelfRequest request = new SyncBookShelfRequest();
        request.setBookShelfUpdateDate("2024-04-01 10:00:00");
        request.setShelfIds("0,1");
        request.setShelfNms(names);
        request.setShelfMov("1,2");
        return new SyncBookShelfApiAccessor(context, request).getRequestUrl();
    }

    @Test
    public void queuedShelfSyncIsReplayedToTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppFixture.logIn(context, "hanako@example.jp", "hanako-pass1");
        DatabaseManager db = DatabaseManager.getInstance();
        // Queues a sync that renames the second shelf, as if it had been recorded on an earlier
        // run without reaching the server.
        db.insertSyncInfo(context, shelfSync(context, "すべて,同期した本棚"), "2024-04-01 10:00:00");
        try {
            EnterActivity enter = launch(EnterActivity.class, null);
            // The next screen is awaited only so the start finishes its work; which screen it is
            // does not matter here.
            nextScreen(enter);
            GetBookShelfListRequest list = new GetBookShelfListRequest();
            list.setBookShelfUpdateDate("0000-00-00 00:00:00");
            GetBookShelfListResponse shelves =
                    (GetBookShelfListResponse) new GetBookShelfListApiAccessor(context, list).executeApi();
            // Index 1 is the second shelf, the one whose name the queued sync changed.
            assertEquals("同期した本棚", shelves.getBookshelfs().get(1).getBookShelfName());
            // Once the entry has been sent, the queue no longer holds it.
            assertFalse(db.hasSyncInfo(context));
        } finally {
            // Sends the second shelf's earlier name back to the server, so the rename does not
            // carry over into other tests.
            new SyncBookShelfApiAccessor(context, new SyncBookShelfRequest(shelfSync(context, "すべて,お気に入り"))).executeApi();
        }
    }
}
