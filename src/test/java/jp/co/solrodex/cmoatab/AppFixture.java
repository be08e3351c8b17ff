package jp.co.solrodex.cmoatab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.data.DatabaseManager;
import app.download.DownloadInfo;
import app.preferences.AppPreferences;
import app.util.ExternalStorage;
import jp.co.gartevex.binb.app.lib.BinBReaderView;
import jp.co.solrodex.cmoatab.api.access.GetBookShelfListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.MultiLoginApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginRequest;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginResponse;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.service.AbstractBaseDownloadRunnable;
import jp.co.solrodex.cmoatab.service.BinBWrapper;
import jp.co.solrodex.cmoatab.service.DownloadNotificationManager;
import jp.co.solrodex.cmoatab.service.DownloadService;
import jp.co.solrodex.cmoatab.service.interfaces.IDLService;
import stubserver.StubServer;

/**
 * For tests: the set-up and the waits the test classes share. Each test is a fresh process to the
 * app against the stand-in server, and its user logs in as the login screen leaves it; the main
 * looper runs while the app's other threads answer.
 */
public final class AppFixture {

    private AppFixture() {
    }

    /** Starts the app afresh against the stand-in server; the start reads the app database first. */
    public static void startApp(Context context) throws Exception {
        StubServer.start(0);
        newProcess();
        AppPreferences.reloadInstance(context);
        DatabaseManager.getInstance().hasTrialList(context);
    }

    /** Each test is a fresh process to the app: its caches and singletons start again with the next application. */
    public static void newProcess() throws Exception {
        for (Field cache : new Field[] {DaoFactory.class.getDeclaredField("mDaoInstance"),
                ExternalStorage.class.getDeclaredField("secondStorage"), AppPreferences.class.getDeclaredField("instance"),
                BinBWrapper.class.getDeclaredField("instance"), DownloadNotificationManager.class.getDeclaredField("instance")}) {
            cache.setAccessible(true);
            cache.set(null, null);
        }
    }

    /** The screens' background tasks end before the database closes, so none reopens it in a later test. */
    public static void closeApp(Context context) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 250 && pool.getActiveCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        DatabaseManager.getInstance().releaseDao(context);
        newProcess();
    }

    /** Logs in by mail and password as the login screen does with the reply, and stores the user's shelves, as the start's sync does. */
    public static void logIn(Context context, String mail, String password) throws Exception {
        MultiLoginRequest request = new MultiLoginRequest();
        request.setAuthType(1);
        request.setMailaddress(mail);
        request.setPassword(password);
        MultiLoginResponse reply = (MultiLoginResponse) new MultiLoginApiAccessor(context, request).executeApi();
        assertTrue(reply.getMessage(), reply.isSuccess());
        DatabaseManager.getInstance().releaseDao(context);
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setOpenId(context, reply.getOpenId());
        prefs.setSuid(context, reply.getSuid());
        prefs.setUserNo(context, reply.getUserNo());
        GetBookShelfListRequest shelves = new GetBookShelfListRequest();
        shelves.setBookShelfUpdateDate("0000-00-00 00:00:00");
        DatabaseManager.getInstance().insertBookShelfList(context,
                ((GetBookShelfListResponse) new GetBookShelfListApiAccessor(context, shelves).executeApi()).getBookshelfs());
    }

    /**
     * hanako logged in on a fresh start, on a device with its storage mounted and no SD card (Android
     * calls the state of a path on no volume, where the app's SD card paths begin "null/", unknown),
     * with the download service bound.
     */
    public static void logInHanako(Context context) throws Exception {
        startApp(context);
        logIn(context, "hanako@example.jp", "hanako-pass1");
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(new File("null"), Environment.MEDIA_UNKNOWN);
        bindDownloadService(context);
    }

    /** The screens bind the download service; here it runs in this process. Returns the service. */
    public static DownloadService bindDownloadService(Context context) {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, DownloadService.class), service.onBind(new Intent()));
        return service;
    }

    /** Queues a content as the shelf does, notice on. */
    public static void queue(Context context, String contentId) {
        DownloadInfo info = new DownloadInfo();
        info.setContentId(contentId);
        info.setContentType(1);
        DatabaseManager.getInstance().addDownload(context, info);
    }

    /** Downloads the content as the shelf has it done: queued, then fetched by the download service. */
    public static void download(Context context, String contentId) throws Exception {
        queue(context, contentId);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        IDLService.Stub.asInterface(service.onBind(new Intent())).downloadStart();
        waitFor(() -> DatabaseManager.getInstance().getFirstDownloadInfo(context) == null && downloadRunEnded(service));
    }

    /** Whether the service's download thread has let go, so that a new start or resume runs again and no later test meets it. */
    public static boolean downloadRunEnded(DownloadService service) {
        try {
            Field runnable = DownloadService.class.getDeclaredField("mDownloadRunnable");
            runnable.setAccessible(true);
            Field executor = AbstractBaseDownloadRunnable.class.getDeclaredField("mExecutor");
            executor.setAccessible(true);
            return executor.get(runnable.get(service)) == null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The reader's book folder, on a volume with room for the downloads. */
    public static void bookStorage(Context context) {
        File books = new File(BinBReaderView.getBookDir(context));
        books.mkdirs();
        ShadowStatFs.registerStats(books, 1 << 20, 1 << 20, 1 << 20);
    }

    /** Lets the main thread run while the app's other threads go on, until the condition holds, then a little longer for what it answers. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper while background tasks answer, until the value is there; null if it never comes. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The screen the activity asks for next, once it does. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The screen the activity asked for last, built from its intent as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first broadcast of the action that the app sent, or null. */
    public static Intent broadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> action.equals(sent.getAction())).findFirst().orElse(null);
    }

    /** The base dialog of the type on the screen, or null. */
    public static DialogFragment dialog(FragmentActivity activity, String type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag_base_" + type);
    }

    /** The base dialog of the type, once the screen shows it. */
    public static DialogFragment awaitDialog(FragmentActivity activity, String type) throws InterruptedException {
        return await(() -> dialog(activity, type));
    }

    /** The view of the id in the dialog the screen shows, once it does. */
    public static View dialogView(FragmentActivity activity, int id) throws InterruptedException {
        View view = await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.isResumed() && f.getView() != null && f.getView().findViewById(id) != null) {
                    return f.getView().findViewById(id);
                }
            }
            return null;
        });
        assertNotNull("no dialog with the view " + id, view);
        return view;
    }
}
