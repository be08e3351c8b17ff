/*
 * Drives DownloadService through the IDLService binder a screen would get: contents are queued
 * with the fixture, runs are started, stopped, resumed or cancelled, and the test checks storage,
 * the download table, posted notifications and the statuses the StubServer logged. setUp logs in,
 * prepares book storage and binds a service whose callback records each progress rate and each
 * viewer-start request. Runs go on in their own threads, so tests poll with waitFor. tearDown
 * releases held or failing pages before waiting for the run of every service bound, so no run
 * outlives its test.
 */
package jp.co.solrodex.cmoatab.service;

import static jp.co.solrodex.cmoatab.AppFixture.downloadRunEnded;
import static jp.co.solrodex.cmoatab.AppFixture.queue;
import static jp.co.solrodex.cmoatab.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.service.interfaces.IDLService;
import jp.co.solrodex.cmoatab.service.interfaces.IDLServiceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The download queue as the screens drive it through the service's binder, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /** Stories of the free title, one a test, and a story nobody has bought. */
    private static final String FREE = "120000000010001", FREE_2 = "120000000010002", FREE_3 = "120000000010003",
            UNPAID = "120000000030001";

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = DatabaseManager.getInstance();
    /**
     * One entry per viewer-start request, the content id and content number joined by a slash.
     */
    private final List<String> viewerStarts = new ArrayList<>();
    /**
     * Every rate the callback reported, in order; the last is 100 once a download completes.
     */
    private final List<Integer> rates = new ArrayList<>();
    /**
     * service and host refer to the most recently bound service; each bindService call replaces
     * both.
     */
    private IDLService service;
    private DownloadService host;
    /** Every service bound in the test, whose download runs end before the next test starts. */
    private final List<DownloadService> hosts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppFixture.startApp(context);
        AppFixture.logIn(context, "hanako@example.jp", "hanako-pass1");
        AppFixture.bookStorage(context);
        bindService();
    }

    /** Binds a newly created service, as a screen does, and listens to it. */
    private void bindService() throws Exception {
        host = Robolectric.buildService(DownloadService.class).create().get();
        hosts.add(host);
        // onBind returns the binder, and asInterface wraps it as the same IDLService a screen
        // uses.
        service = IDLService.Stub.asInterface(host.onBind(new Intent()));
        // A callback is registered on each bind, so after a rebind the new service also reports
        // into the same two lists.
        service.registerCallback(new IDLServiceCallback.Stub() {
            @Override
            public void updateState(String contentId, int rate, boolean now) {
                rates.add(rate);
            }

            @Override
            public void binBViewerStart(String contentId, String titleId, int contentNo, String subTitle, String thumb,
                    String dlLimitDt, int dispFlg, int bookFormatId, boolean trial, boolean sample, String titleNm, boolean canvas) {
                viewerStarts.add(contentId + "/" + contentNo);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Both switches are reset before the wait, since a run held on its pages would not end and
        // the wait would not finish.
        StubServer.holdPages(false);
        StubServer.failPages(false);
        for (DownloadService bound : hosts) {
            waitFor(() -> downloadRunEnded(bound));
        }
        AppFixture.closeApp(context);
    }

    private File bookDir(String contentId) {
        return new File(BinBWrapper.getBinBContentDir(context, contentId));
    }

    /** Whether the copy of the book the service keeps in storage once it is complete holds the file. */
    private boolean stored(String contentId, String file) throws Exception {
        // The archive sits in the directory buildAuthToken returns for the book id and is named
        // after that id; its entries are under a folder of the same id.
        String bookId = BinBWrapper.convContentIDtoBinbCid(contentId);
        File zip = new File(AppUtils.buildAuthToken(context, bookId), bookId + ".zip");
        // A missing archive means the book never completed and yields false rather than an error.
        if (!zip.exists()) {
            return false;
        }
        try (ZipFile book = new ZipFile(zip)) {
            return book.getEntry(bookId + "/" + file) != null;
        }
    }

    private List<String> noticeTexts() {
        List<String> texts = new ArrayList<>();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing text into "null" instead of failing, so the list
            // holds one entry per posted notification.
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void freeStoryIsDownloadedIntoStorageAndTheShelfDatabase() throws Exception {
        // The single viewer-start asserted at the end is made with progressive opening switched
        // on.
        AppPreferences.getInstance(context).setProgressiveOpen(context, true);
        queue(context, FREE);
        service.downloadStart();
        // Completion is awaited as the point where getFirstDownloadInfo returns null, that is when
        // nothing is left queued.
        waitFor(() -> db.getFirstDownloadInfo(context) == null);

        assertTrue(stored(FREE, "content.ttx"));
        assertTrue(stored(FREE, "0003/M_H.jpg"));
        assertTrue(db.isDlContentExisted(context, FREE));
        assertTrue(noticeTexts().contains(context.getString(R.string.notification_download_complete)));
        assertEquals(100, (int) rates.get(rates.size() - 1));
        // The viewer may open once the first pages are in, and only once.
        assertEquals(List.of(FREE + "/1"), viewerStarts);
    }

    @Test
    public void unpaidStoryIsRefusedUntilItIsBought() throws Exception {
        queue(context, UNPAID);
        service.downloadStart();
        // The refusal shows as the error notification, and the StubServer logged the content id
        // together with the status the run reported.
        waitFor(() -> noticeTexts().contains(context.getString(R.string.notification_download_error)));
        assertTrue(StubServer.dlStatuses().contains(UNPAID + ":AL_CEK_10503"));
        assertFalse(stored(UNPAID, "content.ttx"));

        // Once the purchase is recorded, a newly bound service starts the still queued content
        // again and it now completes; the first service stays in hosts, so tearDown waits for it
        // too.
        StubServer.addPurchase("hanako@example.jp", UNPAID);
        bindService();
        service.downloadStart();
        waitFor(() -> db.getFirstDownloadInfo(context) == null);
        assertTrue(stored(UNPAID, "0002/M_H.jpg"));
    }

    @Test
    public void blockOfPagesTheServerCannotGiveEndsTheRunWithAnError() throws Exception {
        StubServer.failPages(true);
        queue(context, FREE);
        service.downloadStart();
        // Waiting for downloadRunEnded as well as the notice makes sure the run's thread has
        // finished before the archive check.
        waitFor(() -> noticeTexts().contains(context.getString(R.string.notification_download_error)) && downloadRunEnded(host));
        assertFalse(stored(FREE, "content.ttx"));
    }

    /** Starts a free story and stops it once its text files are in, while its pages are on their way. */
    private void startAndStopBeforeThePages(String contentId) throws Exception {
        // Held pages keep the run waiting after its text files, so the stop falls between the text
        // and the pages.
        StubServer.holdPages(true);
        queue(context, contentId);
        service.downloadStart();
        File lastText = new File(bookDir(contentId), ".convert_info");
        // Polls up to 300 times at 20 ms, about six seconds, for .convert_info, taken here as the
        // last text file.
        for (int i = 0; i < 300 && !lastText.exists(); i++) {
            Thread.sleep(20);
        }
        service.downloadStop(false);
        // Idling runs what the stop posted to the main looper before the pages are released.
        shadowOf(Looper.getMainLooper()).idle();
        // Pages are released only after the stop, so the stopped run does not fetch them.
        StubServer.holdPages(false);
        // The run reports its end to the server last, then lets its thread go.
        waitFor(() -> StubServer.dlStatuses().contains(contentId + ":AL_SCC_10300") && downloadRunEnded(host));
        // The stopped content stays queued with download state 2, its text file kept and its first
        // page absent.
        assertEquals(2, db.getFirstDownloadInfo(context).getDownloadState());
        assertTrue(noticeTexts().contains(context.getString(R.string.notification_download_cancel)));
        assertTrue(new File(bookDir(contentId), "content.ttx").exists());
        assertFalse(new File(bookDir(contentId), "0001/M_H.jpg").exists());
    }

    @Test
    public void stoppedDownloadResumesFromWhereItStopped() throws Exception {
        startAndStopBeforeThePages(FREE_2);
        // A fresh start would clear the folder; a resume keeps what is there.
        assertTrue(new File(bookDir(FREE_2), "kept.txt").createNewFile());

        // The resume continues the stopped entry, so the marker file and the pages fetched now
        // both end up in the stored archive.
        service.downloadResume();
        waitFor(() -> db.getFirstDownloadInfo(context) == null);
        assertTrue(stored(FREE_2, "kept.txt"));
        assertTrue(stored(FREE_2, "0001/M_H.jpg"));
    }

    @Test
    public void cancelRemovesThePartialFiles() throws Exception {
        startAndStopBeforeThePages(FREE_3);
        // Cancelling deletes the content's whole folder, which is checked at once without waiting.
        service.downloadCancel();
        assertFalse(bookDir(FREE_3).exists());
    }
}
