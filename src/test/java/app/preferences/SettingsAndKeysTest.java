/*
 * Exercises app helpers under Robolectric: the passcode round trip through AesCipher and the user
 * setting table, refusal of text the cipher did not make, the login check driven by the stored
 * open id, recursive deletion of downloaded content, and unique delayed work in WorkManager. Each
 * test reloads preferences and opens the app database first, and releases the database manager's
 * DAO afterwards.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cleanup.AesCipher;
import app.cleanup.FileUtils;
import app.data.DatabaseManager;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.util.RemindNotification;

/** Settings, the AES key from the native stand-in, the login check and the stored files. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndKeysTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPreferences.reloadInstance(context);
        DatabaseManager.getInstance().hasTrialList(context);   // as the start, app database first
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().releaseDao(context);
    }

    @Test
    public void passcodeIsStoredEncryptedAndCheckedAgainstTheInput() {
        // The second argument 0 is passed unchanged to both encrypt and decrypt; the round trip
        // only needs the two calls to match.
        String stored = AesCipher.encryptWithDefaultKey("2468", 0);
        assertNotEquals("2468", stored);
        DatabaseManager.getInstance().setStringSetting(context, "KEY_PASSCODE", stored);

        // Decrypting the stored setting gives back the typed passcode, so an input check compares
        // against this decrypted text.
        String passcode = AesCipher.decryptWithDefaultKey(DatabaseManager.getInstance().getPassCode2(context), 0);
        assertEquals("2468", passcode);
        assertFalse(passcode.equals("1357"));
    }

    @Test(expected = ExceptionBase.class)
    public void textNotEncryptedWithTheKeyIsRefused() {
        // This is valid Base64 that the cipher did not produce, and decrypting it must raise
        // ExceptionBase instead of returning text.
        AesCipher.decryptWithDefaultKey("bm90IGVuY3J5cHRlZA==", 0);
    }

    @Test
    public void loginCheckAsksTheLoginInfoProvider() {
        // Freshly reloaded preferences hold no open id, so no user counts as logged in.
        assertFalse(AppUtils.hasLoggedInUser(context));

        AppPreferences.getInstance(context).setOpenId(context, "open-id-77");
        assertTrue(AppUtils.hasLoggedInUser(context));

        // a new process reads the stored, encrypted id back
        AppPreferences.reloadInstance(context);
        // After the reload, getOpenIdOrSuid returns exactly the text that was set, so the stored
        // form decrypts back to it.
        assertTrue(AppUtils.hasLoggedInUser(context));
        assertEquals("open-id-77", AppPreferences.getInstance(context).getOpenIdOrSuid());
    }

    @Test
    public void downloadedContentIsDeletedWithEverythingBelowIt() throws Exception {
        File book = new File(context.getFilesDir(), "Contents/0000012345/book");
        new File(book, "img").mkdirs();
        new File(book, "img/p1.jpg").createNewFile();
        new File(book, "content.info").createNewFile();

        // The book folder goes with its img subfolder and files, and the call reports true, while
        // the parent title folder is kept.
        assertTrue(FileUtils.deleteDownloadContent(book.getPath()));
        assertFalse(book.exists());
        assertTrue(book.getParentFile().exists());
    }

    @Test
    public void reminderIsEnqueuedOnceWithItsInput() throws Exception {
        Data input = new Data.Builder().putString("userMailAddressKey", "a@example.com").build();
        AppUtils.enqueueDelayedWork(RemindNotification.class, "settingInquireRemindKey", 300, "cmoaInquireRemindTag", input);
        // This second call uses the same unique name, and only one enqueued item must remain.
        AppUtils.enqueueDelayedWork(RemindNotification.class, "settingInquireRemindKey", 300, "cmoaInquireRemindTag", input);

        // get blocks until the work query's future completes.
        List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosForUniqueWork("settingInquireRemindKey").get();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
        assertTrue(works.get(0).getTags().contains("cmoaInquireRemindTag"));
        // WorkManager outlives the test: the reminder leaves it for the test classes after this one.
        WorkManager.getInstance(context).cancelUniqueWork("settingInquireRemindKey").getResult().get();
        WorkManager.getInstance(context).pruneWork().getResult().get();
    }
}
