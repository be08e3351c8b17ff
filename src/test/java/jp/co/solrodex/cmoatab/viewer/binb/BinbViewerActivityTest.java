/*
 * Opens BinbViewerActivity on books downloaded from the StubServer and acts as the book page by
 * calling the ReaderJsBridge the activity registered as BinBApp, then checks the javascript: URLs
 * the activity loads back into its BinBReaderView. start goes through ViewerStarter from a
 * LoginGuideActivity, view builds the reader from the resulting intent and captures its view,
 * bridge and first loaded URL, and open reports the book open so the title and menus reflect it.
 * lastCall reads the argument of the latest call into the page, so each check has to follow
 * directly on the action that caused it. Reopening after close shows what was kept between
 * sessions.
 */
package jp.co.solrodex.cmoatab.viewer.binb;

import static jp.co.solrodex.cmoatab.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adapter.PageItem;
import app.data.DatabaseManager;
import app.receiver.ViewerReceiver;
import jp.co.gartevex.binb.app.lib.BinBBookmark;
import jp.co.gartevex.binb.app.lib.BinBReaderView;
import jp.co.gartevex.binb.app.lib.ReaderJsBridge;
import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.activity.EnterActivity;
import jp.co.solrodex.cmoatab.activity.LoginGuideActivity;
import jp.co.solrodex.cmoatab.activity.SampleBrowseActivity;
import jp.co.solrodex.cmoatab.activity.SettingPasscodeActivity;
import jp.co.solrodex.cmoatab.activity.base.ViewerStarter;
import jp.co.solrodex.cmoatab.api.access.GetComicSampleApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetComicSampleRequest;
import jp.co.solrodex.cmoatab.api.dto.GetComicSampleResponse;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.service.BinBWrapper;
import jp.co.solrodex.cmoatab.service.DownloadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The reader screen on a book downloaded from the stand-in server, driven by the calls its page makes. */
@RunWith(RobolectricTestRunner.class)
public class BinbViewerActivityTest {

    /** The first two stories of the free title, a volume of text of another title, and a volume of the sample title. */
    private static final String BOOK = "120000000010001", NEXT = "120000000010002", TEXT = "120000000030002",
            SAMPLE = "120000000020002";
    /** What the page reports on opening each. */
    private static final String FIXED = "{\"contentType\":\"fix\",\"contentLength\":3,\"bind\":0}",
            REFLOW = "{\"contentType\":\"reflow\",\"contentLength\":100,\"bind\":1}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every view call, so it always holds the most recently opened reader.
     */
    private ActivityController<BinbViewerActivity> viewer;
    /** The screen that opened the reader, and the intent it opened it with. */
    private LoginGuideActivity screen;
    private Intent opening;
    /**
     * The object the activity added under the name BinBApp; calling its callback methods is how
     * the tests speak as the page.
     */
    private ReaderJsBridge page;
    private BinBReaderView reader;
    /**
     * The first URL the reader loaded, captured before later javascript: calls replace it.
     */
    private String bookUrl;

    @Before
    public void setUp() throws Exception {
        // Logs in the account every purchase here is recorded for, and prepares book storage.
        AppFixture.logInHanako(context);
        AppFixture.bookStorage(context);
    }

    private void buyAndDownload(String contentId) throws Exception {
        StubServer.addPurchase("hanako@example.jp", contentId);
        AppFixture.download(context, contentId);
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.closeApp(context);
    }

    /** Opens the content from a screen as the shelf does. */
    private BinbViewerActivity start(String contentId) throws Exception {
        screen = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        ViewerStarter.start(screen, "はじまりの森", contentId, false);
        // The start request can appear after ViewerStarter.start returns, so the test polls until
        // it is there.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return view(shadowOf(screen).getNextStartedActivityForResult().intent);
    }

    /** Opens the reader with the intent a screen asked for it with. */
    private BinbViewerActivity view(Intent intent) {
        opening = intent;
        viewer = Robolectric.buildActivity(BinbViewerActivity.class, opening).setup();
        // The reader view is the first child of the content container.
        reader = (BinBReaderView) ((ViewGroup) viewer.get().findViewById(R.id.contentContainerId)).getChildAt(0);
        page = (ReaderJsBridge) shadowOf(reader).getJavascriptInterface("BinBApp");
        bookUrl = shadowOf(reader).getLastLoadedUrl();
        return viewer.get();
    }

    /** Opens the book, and the page reports it open. */
    private BinbViewerActivity open(String contentId, String opened) throws Exception {
        start(contentId);
        // callbackOpenFinish reports the content's type, page count and binding, as in FIXED or
        // REFLOW; idling lets the activity apply them.
        page.callbackOpenFinish(opened);
        idle();
        return viewer.get();
    }

    /** Opens the comic: three fixed-layout pages. */
    private BinbViewerActivity open() throws Exception {
        return open(BOOK, FIXED);
    }

    private static void idle() {
        // idleFor moves the main looper's clock forward by three seconds, running delayed posts as
        // well as pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void close() {
        // Runs the activity through its full teardown, so the next open builds a new activity from
        // what was stored.
        viewer.pause().stop().destroy();
    }

    /** The argument of the last call the app made into the page, which was to that function. */
    private String lastCall(String function, boolean urlEncoded) throws Exception {
        // Only the last loaded URL is matched, and it must have exactly the form
        // javascript:window.<function>("<argument>");, so a later call to another function fails
        // the assertion.
        Matcher m = Pattern.compile("^javascript:window\\." + function + "\\(\"(.*)\"\\);$").matcher(shadowOf(reader).getLastLoadedUrl());
        assertTrue(shadowOf(reader).getLastLoadedUrl(), m.find());
        // URL-encoded arguments are decoded as UTF-8, then each backslash escape is undone, so
        // {\"ID\":1} becomes {"ID":1} before JSON parsing.
        String argument = urlEncoded ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8.name()) : m.group(1);
        return argument.replaceAll("\\\\(.)", "$1");
    }

    private String title() {
        return ((TextView) viewer.get().findViewById(R.id.titleText)).getText().toString();
    }

    @Test
    public void downloadedBookOpensInTheReader() throws Exception {
        AppFixture.download(context, BOOK);
        open();
        // The fixed-layout page, unpacked from the app's assets, set to read the book unpacked from storage.
        String bookId = BinBWrapper.convContentIDtoBinbCid(BOOK);
        File page = new File(context.getFilesDir(), "reader2/speed/speed2.html");
        // The loaded URL is the unpacked speed2.html under the files directory, with the book id
        // as its cid parameter.
        assertTrue(bookUrl, bookUrl.startsWith("file://" + page + "?cid=" + bookId));
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("/reader2/book/" + bookId + "/bookInfo.txt"));
        assertTrue(new File(BinBWrapper.getBinBContentDir(context, BOOK), "content.ttx").exists());
        // FIXED reports 3 pages, so the title shows the first page as 1/3, and the reader is fully
        // opaque.
        assertEquals("1/3", title());
        assertEquals(1f, reader.getAlpha(), 0f);
        // Reading history written.
        assertTrue(DatabaseManager.getInstance().isContentRead(context, BOOK));
    }

    @Test
    public void bookNotReadableYetClosesTheReader() throws Exception {
        BinbViewerActivity activity = start(NEXT);
        // NEXT was not downloaded in this test, so the reader finishes at once with
        // RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void bookKeptWhenADownloadEndsBeforeTheReaderOpens() throws Exception {
        AppFixture.download(context, BOOK);
        screen = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        ViewerStarter.start(screen, "はじまりの森", BOOK, false);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // Its download ends meanwhile and clears its folder unless it is being read, as DownloadRunnable does.
        BinBWrapper.getInstance().cleanCurrentDataString(BinBWrapper.convContentIDtoBinbCid(BOOK));
        viewer = Robolectric.buildActivity(BinbViewerActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        // The reader must stay open even though cleanCurrentDataString ran between the start
        // request and the reader's creation.
        assertFalse(viewer.get().isFinishing());
    }

    @Test
    public void bookmarkAddedOnAPageIsListedAndKeptForTheNextOpening() throws Exception {
        AppFixture.download(context, BOOK);
        BinbViewerActivity activity = open();
        // currentPos 2 puts the reader on the third page, and callbackShowMenu opens the menu
        // there.
        page.callbackMovePage("{\"currentPos\":2,\"registHistory\":false,\"currentRate\":1.0}");
        page.callbackShowMenu("{\"currentPos\":2}");
        idle();
        assertEquals("3/3", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenuViewId).getVisibility());

        // The menu's bookmark button offers the slots; the first one takes this page.
        activity.findViewById(R.id.bookmarkButton).performClick();
        ListView slots = activity.findViewById(R.id.add_bookmark_list);
        // Choosing slot 0 makes the activity ask the page to add a memo at position 2; lastCall
        // reads its ID, position and memo from that call.
        slots.performItemClick(null, 0, 0);
        idle();
        JSONObject added = new JSONObject(lastCall("BBAppAddMemo", true));
        assertEquals(2, added.getInt("Pos"));
        // The page stores it and says so.
        page.callbackMemoRegSuccess(new JSONObject().put("ID", added.getString("ID")).put("Pos", 2)
                .put("Memo", added.getJSONObject("Memo").toString()).toString());
        idle();
        ListView bookmarks = activity.findViewById(R.id.bookmark_list);
        // Only after the page confirms does the bookmark list hold the entry.
        assertEquals(1, bookmarks.getAdapter().getCount());
        close();

        // The reopened activity lists the bookmark at position 2, loaded from storage, and the
        // first slot is still enabled.
        activity = open();
        bookmarks = activity.findViewById(R.id.bookmark_list);
        assertEquals(1, bookmarks.getAdapter().getCount());
        assertEquals(2, ((BinBBookmark) bookmarks.getAdapter().getItem(0)).getPosition());
        assertTrue(((PageItem) ((ListView) activity.findViewById(R.id.add_bookmark_list)).getAdapter().getItem(0)).isEnabled());
        // The menu's list button opens the panel; its bookmark tab shows the row below the tabs.
        activity.findViewById(R.id.searchButton).performClick();
        ((TabHost) activity.findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        // getChildCount counts rows actually laid out, which happens only once the tab is shown.
        assertEquals(1, bookmarks.getChildCount());
    }

    @Test
    public void resumePointReportedByThePageIsHandedBackOnReopening() throws Exception {
        AppFixture.download(context, BOOK);
        open();
        // The resume string is passed as it is, URL-encoded, and is read back without decoding;
        // the activity stores it and acknowledges with result 1.
        page.callbackUdtSetting("page%3D2");
        idle();
        assertEquals(1, new JSONObject(lastCall("BBAppUpdateCntSettingOK", false)).getInt("result"));
        close();

        open();
        // On the next opening the page asks for its setting and gets the same string back,
        // unchanged, in Data.
        page.callbackGetSetting("");
        idle();
        JSONObject reply = new JSONObject(lastCall("BBAppGetCntSettingOK", false));
        assertEquals(1, reply.getInt("result"));
        assertEquals("page%3D2", reply.getString("Data"));
    }

    @Test
    public void pagingPastTheEndOpensTheEndDialogWhoseNextAsksForTheNextVolume() throws Exception {
        StubServer.addPurchase("hanako@example.jp", NEXT);
        AppFixture.download(context, BOOK);
        BinbViewerActivity activity = open();
        // Reaching the end and then paging over it raises the end dialog, whose next button can
        // appear later, so the test polls for it.
        page.callbackReachedEnd();
        page.callbackMovePageOver();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.next_action_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.next_action_button).performClick();

        // The next button finishes the reader with a result naming NEXT and flagged as a purchased
        // next comic.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(NEXT, result.getStringExtra("intent_viewer_contents_id"));
        assertTrue(result.getBooleanExtra("intent_viewer_purchased_next_comic", false));

        // The screen beneath sends the reader's end on, and the app's receiver of it starts the app again on the next volume.
        shadowOf(screen).receiveResult(opening, shadowOf(activity).getResultCode(), result);
        // The receiver's handling of the VIEWER_FINISHED broadcast is checked as an EnterActivity
        // start carrying NEXT and next_comic_flg.
        new ViewerReceiver().onReceive(context, AppFixture.broadcast("android.intent.action.VIEWER_FINISHED"));
        Intent enter = shadowOf(screen).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals(NEXT, enter.getStringExtra("content_id"));
        assertTrue(enter.getBooleanExtra("next_comic_flg", false));
    }

    @Test
    public void tappingTheNextSampleThumbnailInTheEndDialogDoesNothing() throws Exception {
        // A bound download service runs the sample screen's download; the test later waits for
        // that run to end.
        DownloadService service = AppFixture.bindDownloadService(context);
        // The start stores the sample list; the sample screen it opens downloads the sample and opens the reader on it.
        DatabaseManager.getInstance().insertTrialList(context, ((GetComicSampleResponse) new GetComicSampleApiAccessor(context,
                new GetComicSampleRequest()).executeApi()).getSampleTitleInfoList());
        SampleBrowseActivity sample = Robolectric.buildActivity(SampleBrowseActivity.class,
                new Intent().putExtra("content_id", SAMPLE).putExtra("content_type", 2)).setup().get();
        waitFor(() -> shadowOf(sample).peekNextStartedActivity() != null);
        BinbViewerActivity activity = view(shadowOf(sample).getNextStartedActivity());
        // The page is reported open only after the sample's download has logged AL_SCC_10300 on
        // the server and its run has ended.
        waitFor(() -> StubServer.dlStatuses().contains(SAMPLE + ":AL_SCC_10300") && AppFixture.downloadRunEnded(service));
        page.callbackOpenFinish(FIXED);
        idle();
        page.callbackReachedEnd();
        page.callbackMovePageOver();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.next_content_image) != null);
        Dialog end = ShadowDialog.getLatestDialog();
        // Tapping the next sample's thumbnail must neither finish the reader nor close the dialog.
        end.findViewById(R.id.next_content_image).performClick();
        idle();

        assertFalse(activity.isFinishing());
        assertTrue(end.isShowing());
    }

    @Test
    public void comingBackToALockedAppAsksForThePasscodeFirst() throws Exception {
        AppFixture.download(context, BOOK);
        open();
        // The passcode is written straight into the user settings table while the reader is open.
        DaoFactory.getInstance(context).getUserSettingTableAccess(context).setStringValue("KEY_PASSCODE", "1234");
        // Pause, stop, restart, start and resume act as leaving and returning; the reader then
        // asks SettingPasscodeActivity for a result with check_lock set.
        viewer.pause().stop().restart().start().resume();
        idle();
        Intent asked = shadowOf(viewer.get()).getNextStartedActivityForResult().intent;
        assertEquals(SettingPasscodeActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("check_lock", false));
    }

    @Test
    public void settingsChosenInTheMenuReachThePageAndAreKept() throws Exception {
        buyAndDownload(TEXT);
        BinbViewerActivity activity = open(TEXT, REFLOW);
        page.callbackShowMenu("{\"currentPos\":0,\"currentEndPos\":1}");
        idle();
        activity.findViewById(R.id.settingButton).performClick();
        ((RadioGroup) activity.findViewById(R.id.colorGroup)).check(R.id.colorOptionSecond);
        idle();
        assertEquals(1, new JSONObject(lastCall("BBAppUpdateSetting", true)).getJSONObject("ColorMode").getInt("contrast"));
        // The page's pinch changes the font size.
        page.callbackChangeFontSize("3");
        idle();
        // The pinched font size 3 arrives in a separate BBAppUpdateSetting call.
        assertEquals(3, new JSONObject(lastCall("BBAppUpdateSetting", true)).getInt("FontSize"));
        close();

        open(TEXT, REFLOW);
        // After reopening, the page's request for reader settings is answered with both the font
        // size and the contrast from the earlier session.
        page.callbackGetReaderSetting();
        idle();
        JSONObject kept = new JSONObject(lastCall("BBAppGetReaderSettingOK", true));
        assertEquals(3, kept.getInt("FontSize"));
        assertEquals(1, kept.getJSONObject("ColorMode").getInt("contrast"));
    }

    @Test
    public void searchFromTheSelectionMenuStepsThroughTheHits() throws Exception {
        buyAndDownload(TEXT);
        BinbViewerActivity activity = open(TEXT, REFLOW);
        // Command 104 on the selection shows the search bar and starts a search for the selected
        // word.
        page.callbackSelectMenu(selection(104).toString());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchViewId).getVisibility());
        assertEquals("森", new JSONObject(lastCall("BBAppStartFind", true)).getString("text"));
        activity.findViewById(R.id.searchNextButton).performClick();
        idle();
        // The next, previous and cancel buttons each load a call without argument, so the whole
        // URL is compared instead of going through lastCall.
        assertEquals("javascript:window.BBAppNextFind();", shadowOf(reader).getLastLoadedUrl());
        activity.findViewById(R.id.searchPreviousButton).performClick();
        idle();
        assertEquals("javascript:window.BBAppPrevFind();", shadowOf(reader).getLastLoadedUrl());
        activity.findViewById(R.id.searchCancelButton).performClick();
        idle();
        assertEquals("javascript:window.BBAppFinishFind();", shadowOf(reader).getLastLoadedUrl());
    }

    /** What the page sends for a menu command on the selected word 森. */
    private static JSONObject selection(int command) throws Exception {
        // The memo covers addresses 10 to 11 with the text 森; callers add an ID where a command
        // targets a stored entry.
        return new JSONObject().put("cmd", command).put("SelStr", "森").put("Pos", 0)
                .put("Memo", new JSONObject().put("StartAddress", 10).put("EndAddress", 11).put("Text", "森"));
    }

    /** The page stores the memo it was asked to add and says so; returns its id. */
    private String stored() throws Exception {
        // Echoes the ID, position and memo of the add request just made as the page's success
        // report, then idles so the lists refresh.
        JSONObject added = new JSONObject(lastCall("BBAppAddMemo", true));
        page.callbackMemoRegSuccess(new JSONObject().put("ID", added.getString("ID")).put("Pos", added.getInt("Pos"))
                .put("Memo", added.getJSONObject("Memo").toString()).toString());
        idle();
        return added.getString("ID");
    }

    @Test
    public void memoAndMarkerOnASelectionAreStoredAndAMarkerDeleted() throws Exception {
        buyAndDownload(TEXT);
        BinbViewerActivity activity = open(TEXT, REFLOW);
        // A selection brings up the memo bar; its text is saved with the memo.
        page.callbackDispMemo(new JSONObject().put("SelStr", "森").put("Pos", 0)
                .put("Memo", selection(0).getJSONObject("Memo").toString()).toString());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.memoInputLayoutId).getVisibility());
        ((EditText) activity.findViewById(R.id.memoEditTextId)).setText("はじまり");
        activity.findViewById(R.id.memoSaveButtonId).performClick();
        idle();
        // The memo's Text is the typed text, not the selected word.
        assertEquals("はじまり", new JSONObject(lastCall("BBAppAddMemo", true)).getJSONObject("Memo").getString("Text"));
        stored();
        // The selection menu's marker command marks it in the colour last chosen.
        page.callbackSelectMenu(selection(101).toString());
        idle();
        // Command 101 adds a marker that is confirmed like the memo; the marker list then holds
        // two entries.
        String marker = stored();
        ListView markers = activity.findViewById(R.id.marker_list);
        assertEquals(2, markers.getAdapter().getCount());

        // Command 102 with the marker's ID deletes it: the list drops to one, and the page is
        // asked to redraw with one remaining item.
        page.callbackSelectMenu(selection(102).put("ID", marker).toString());
        idle();
        assertEquals(1, markers.getAdapter().getCount());
        assertEquals(1, new JSONObject(lastCall("BBAppGetMemoRedraw", true)).getJSONArray("items").length());
    }

    @Test
    public void pageMovesShowInTheMenuWhoseSliderAndBackButtonMoveThePage() throws Exception {
        AppFixture.download(context, BOOK);
        BinbViewerActivity activity = open();
        // The first move, registered in history, is where Back later returns; the second, not
        // registered, leaves the reader at position 1, shown as 2/3.
        page.callbackMovePage("{\"currentPos\":2,\"registHistory\":true,\"currentRate\":0.5}");
        page.callbackMovePage("{\"currentPos\":1,\"registHistory\":false,\"currentRate\":0.5}");
        idle();
        assertEquals("2/3", title());
        SeekBar slider = activity.findViewById(R.id.menuSeekBar);
        // The slider maps the rate onto 0 to 10000, so currentRate 0.5 gives 5000 and progress
        // 10000 sends rate 1.0.
        assertEquals(5000, slider.getProgress());

        slider.setProgress(10000);
        // The move is sent from onStopTrackingTouch, which the test calls itself after setting the
        // progress.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
        assertEquals(1.0, new JSONObject(lastCall("BBAppMoveRate", true)).getDouble("rate"), 0);
        // Back returns to the page the page asked to remember.
        activity.findViewById(R.id.indexButton).performClick();
        idle();
        // The index button returns to position 2, the move that was registered in history.
        assertEquals(2, new JSONObject(lastCall("BBAppMoveContents", true)).getInt("position"));
    }
}
