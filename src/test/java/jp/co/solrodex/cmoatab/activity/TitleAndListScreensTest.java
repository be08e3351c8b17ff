/*
 * Robolectric tests of the title detail, new comics, news, review, reading history, sample and
 * free screens. Each screen is opened as the app routes to it and checked against the stub server
 * and the database. setUp makes AsyncTask work run inline, starts the app, prepares book storage
 * and binds the download service. Several tests wait on downloadRunEnded(service) so a download's
 * thread has finished before the next test begins. Helpers build shared states: a title detail
 * with one volume bought, the stored title list, and a reading history holding one opened story.
 * Most steps poll with waitFor until a screen or the database reaches the expected state.
 */
package jp.co.solrodex.cmoatab.activity;

import static jp.co.solrodex.cmoatab.AppFixture.dialog;
import static jp.co.solrodex.cmoatab.AppFixture.dialogView;
import static jp.co.solrodex.cmoatab.AppFixture.downloadRunEnded;
import static jp.co.solrodex.cmoatab.AppFixture.next;
import static jp.co.solrodex.cmoatab.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bookshelf.DownloadListAdapter;
import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.receiver.DownloadReceiver;
import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.api.info.NewComicTitleInfo;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.ViewerStarter;
import jp.co.solrodex.cmoatab.api.access.GetContentApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetReviewApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetTitleListApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetReviewRequest;
import jp.co.solrodex.cmoatab.api.dto.GetReviewResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListResponse;
import jp.co.solrodex.cmoatab.api.info.ContentsInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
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

/** The title detail and the other list screens, opened as the app routes to them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TitleAndListScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Singleton database shared with the screens. The tests read download queues, stored
     * downloads, purchases and reading history from it.
     */
    private final DatabaseManager db = DatabaseManager.getInstance();
    /** The download service the screens bind. */
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask on the thread that starts it, so a screen's task finishes within the
        // call that launches it instead of on a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppFixture.startApp(context);
        AppFixture.bookStorage(context);
        // Kept so tests can wait on downloadRunEnded(service) before they end.
        service = AppFixture.bindDownloadService(context);
    }

    @After
    public void tearDown() throws Exception {
        // Screens built in these tests are not destroyed here; only the app fixture is closed.
        AppFixture.closeApp(context);
    }

    /**
     * Reads the adapter's rows as strings: each sub title, with " 未購入" appended when the row is
     * not purchased. One assertion then checks both names and purchase state; a bought first
     * volume and an unbought second give [第1巻, 第2巻 未購入].
     */
    private static List<String> items(RecyclerView list) {
        List<String> items = new ArrayList<>();
        for (Object item : ((DownloadListAdapter) list.getAdapter()).getItems()) {
            // Every item is cast to ContentsListInfo, so an adapter holding any other type throws
            // ClassCastException.
            ContentsListInfo info = (ContentsListInfo) item;
            items.add(info.getSubTitle() + (info.isNotPurchased() ? " 未購入" : ""));
        }
        return items;
    }

    /** The detail of 星の港 for taro, who bought its first volume, once both volumes show. */
    private BookshelfDetailActivity starHarbourWithTheFirstVolumeBought() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        // The purchase is added on the server before the screen is built, so the detail's first
        // load already sees it.
        StubServer.addPurchase("taro@example.jp", "120000000020001");
        Intent intent = new Intent().putExtra("title_id", "2000000002").putExtra("title_name", "星の港");
        BookshelfDetailActivity detail = Robolectric.buildActivity(BookshelfDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        // Two children means both volumes, bought and unbought, are laid out.
        waitFor(() -> list.getChildCount() == 2);
        return detail;
    }

    @Test
    public void titleDetailListsTheVolumesAndDownloadsOnlyThePaidOne() throws Exception {
        BookshelfDetailActivity detail = starHarbourWithTheFirstVolumeBought();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        assertEquals(List.of("第1巻", "第2巻 未購入"), items(list));

        // Tapping the unbought volume shows the dialog with the impossible-purchase text and
        // queues nothing.
        list.getChildAt(1).performClick();
        assertEquals(context.getString(R.string.impossible_purchase_message), ((TextView) dialogView(detail, R.id.titleText)).getText().toString());
        assertFalse(db.hasDownloadQueue(context, "120000000020002"));

        // Tapping the bought volume queues its download at once. The waits below then poll until
        // the content is stored.
        list.getChildAt(0).performClick();
        assertTrue(db.hasDownloadQueue(context, "120000000020001"));
        waitFor(() -> db.isDlContentExisted(context, "120000000020001"));
        // The run reports its end to the server last, then lets its thread go; the screen's answers come before the next test.
        waitFor(() -> StubServer.dlStatuses().contains("120000000020001:AL_SCC_10300") && downloadRunEnded(service));
    }

    @Test
    public void volumeSelectedInTheEditModeIsLetGoWhenARefreshNoLongerListsIt() throws Exception {
        BookshelfDetailActivity detail = starHarbourWithTheFirstVolumeBought();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        DownloadListAdapter volumes = (DownloadListAdapter) list.getAdapter();
        // The unbought volume's item, kept to build a refreshed list that no longer holds the
        // bought volume.
        Object unbought = volumes.getItemAt(1);
        // A long click enters edit mode. Idling the main looper lets the mode change settle before
        // the tap that selects row 0.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        assertEquals(1, volumes.getSelectedItems().size());

        // A refresh listing only the unbought volume must drop the bought one from the selection,
        // since that row is gone.
        BookshelfDetailActivity.showListFor(detail, new ArrayList<>(List.of(unbought)));
        assertTrue(volumes.getSelectedItems().isEmpty());
    }

    /** The row of the first story on the detail, once the stories show. */
    private View firstStoryRow(BookshelfDetailActivity detail) throws Exception {
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // indexOf finds the row by its label, so the on-screen order does not matter. A missing
        // label gives -1, and getChildAt then returns null.
        return list.getChildAt(items(list).indexOf("第1話"));
    }

    /** taro's detail of はじまりの森 on its stories, of which he bought the first. */
    private BookshelfDetailActivity storiesOfTheFreeTitle() {
        // Adds the purchase on the stub server on each call, before the detail is built.
        StubServer.addPurchase("taro@example.jp", "120000000010001");
        return Robolectric.buildActivity(BookshelfDetailActivity.class,
                new Intent().putExtra("title_id", "2000000001").putExtra("volume_story_status", 1)).setup().get();
    }

    @Test
    public void storyLinkOfTheStoreQueuesAndDownloadsTheBoughtStory() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        storiesOfTheFreeTitle();
        // Waits until the purchase is stored locally, so the link below finds the story as bought.
        waitFor(() -> db.getPurchasedContentInfo(context, "120000000010001") != null);

        // The view link names the story by id. The wait below ends only once the content is stored
        // and the download run has ended.
        Robolectric.buildActivity(WebStartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("cmoacomicshelf://v_change?id=120000000010001&type=2"))).setup();
        waitFor(() -> db.isDlContentExisted(context, "120000000010001") && downloadRunEnded(service));
    }

    @Test
    public void storyOpenedOnItsFirstDownloadHeadsTheReadingHistory() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        // Progressive open is switched on before the tap. The test then waits for both the reader
        // launch and the end of the download run.
        AppPreferences.getInstance(context).setProgressiveOpen(context, true);
        storeTitles();
        BookshelfDetailActivity detail = storiesOfTheFreeTitle();
        firstStoryRow(detail).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null && downloadRunEnded(service));
        // The story opened during its download must be the first entry of the reading history.
        assertEquals("120000000010001", ((ContentsInfo) db.getRecentList(context).get(0)).getContentsListInfo().getContentId());
    }

    @Test
    public void downloadedStoryOpensInTheReaderWithoutASecondDownload() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        // Downloaded beforehand, so the tap finds the content already stored. The queue check
        // below shows that no second download was queued.
        AppFixture.download(context, "120000000010001");
        BookshelfDetailActivity detail = storiesOfTheFreeTitle();
        firstStoryRow(detail).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals("120000000010001", shadowOf(detail).getNextStartedActivity().getStringExtra("intent_viewer_contents_id"));
        assertFalse(db.hasDownloadQueue(context, "120000000010001"));
    }

    @Test
    public void newComicsListTheVolumeReleasedToday() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        NewComicActivity screen = Robolectric.buildActivity(NewComicActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.newComicList).findViewById(R.id.listView);
        // Waits until the adapter exists and holds exactly one title.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("2000000001", ((NewComicTitleInfo) list.getAdapter().getItem(0)).getTitleId());
    }

    @Test
    public void newsReadOnceIsNoLongerMarkedUnread() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.listView);
        // Two rows: the first is the notice the test opens, and the second stays unread
        // throughout.
        waitFor(() -> list.getChildCount() == 2);
        View unread = list.getChildAt(0).findViewById(R.id.news_unread_icon);
        assertEquals(View.VISIBLE, unread.getVisibility());

        // The started intent is peeked before next consumes it, so it can later be handed back
        // with the detail's result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(news).peekNextStartedActivity();
        NewsDetailActivity detail = next(news, NewsDetailActivity.class);
        waitFor(() -> "メンテナンスのお知らせ".contentEquals(((TextView) detail.findViewById(R.id.newsDetailTitle)).getText()));
        // Finishing the detail and delivering its result code and intent to the news screen
        // imitates a return from it. The list is then polled until the first row's unread icon is
        // hidden.
        detail.finish();
        shadowOf(news).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(0).findViewById(R.id.news_unread_icon).getVisibility() != View.VISIBLE);
        // Only the opened notice changes; the other keeps its unread icon.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.news_unread_icon).getVisibility());
    }

    private static void post(ReviewActivity review) {
        // Advances the main looper by one second before tapping done, then idles so everything the
        // tap posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        review.findViewById(R.id.reviewDoneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shortReviewIsRefusedAndAValidOneReachesTheServer() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        Intent intent = new Intent().putExtra("title_id", "2000000001").putExtra("title_name", "はじまりの森").putExtra("review_value", "0");
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        ((RatingBar) review.findViewById(R.id.reviewRatingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.reviewTitleEdit)).setText("森の話");
        ((EditText) review.findViewById(R.id.reviewBodyEdit)).setText("よかった");
        // The short body is refused on the screen: the body error shows with the layout's error
        // text.
        post(review);
        TextView bodyError = review.findViewById(R.id.reviewBodyError);
        assertEquals(View.VISIBLE, bodyError.getVisibility());
        assertEquals(context.getString(R.string.layout_review_body_error), bodyError.getText().toString());

        GetReviewRequest request = new GetReviewRequest();
        request.setTitleId("2000000001");
        // A status of 0 on the server shows that the refused post never reached it.
        assertEquals(0, ((GetReviewResponse) new GetReviewApiAccessor(context, request).executeApi()).getReviewStatus());
        ((EditText) review.findViewById(R.id.reviewBodyEdit)).setText("森の奥で出会った二人が旅をする話。".repeat(4));
        // Four repeats of the sentence make a body long enough to pass the screen's check.
        post(review);
        assertEquals(View.VISIBLE, review.findViewById(R.id.reviewCompleteLayout).getVisibility());
        // The server's status for the title moves from 0 to 2 once the post lands.
        assertEquals(2, ((GetReviewResponse) new GetReviewApiAccessor(context, request).executeApi()).getReviewStatus());

        // A second review of the title is settled on the server: the screen says how it stands.
        ReviewActivity again = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.reviewTitleEdit)).setText("もう一度");
        ((EditText) again.findViewById(R.id.reviewBodyEdit)).setText("森の奥で出会った二人が旅をする話。".repeat(4));
        ((RatingBar) again.findViewById(R.id.reviewRatingBar)).setRating(3);
        // The second post leaves the complete layout hidden. It shows the dialog tagged
        // CONFIRM_PC_TITLE_DELETE, whose Title argument is the posted-review message.
        post(again);
        assertEquals(View.GONE, again.findViewById(R.id.reviewCompleteLayout).getVisibility());
        Fragment settled = dialog(again, DialogType.CONFIRM_PC_TITLE_DELETE.name());
        assertEquals(context.getString(R.string.reviewPostedMessage), settled.getArguments().getString("Title"));
    }

    /** The user's titles stored, as the start's sync stores them. */
    private void storeTitles() throws Exception {
        GetTitleListRequest titles = new GetTitleListRequest();
        titles.setType(1);
        // Asks the server for the user's title list with type 1 and stores the returned list.
        db.insertPurchasedTitles(context, 0, ((GetTitleListResponse) new GetTitleListApiAccessor(context, titles).executeApi()).getList());
        // Polls for one known title id, so any insert work that finishes after the call has landed
        // before the test goes on.
        waitFor(() -> db.getPurchasedTitleInfo(context, "2000000001") != null);
    }

    /** The reading history after the title's first story, downloaded, was opened in the reader. */
    private RecentActivity openRecent() throws Exception {
        storeTitles();
        GetContentRequest story = new GetContentRequest();
        story.setContentId("120000000010001");
        // Stores the story's content answer as downloaded content, so the reader can be opened
        // without a download.
        db.insertDlContentResponse(context, (GetContentResponse) new GetContentApiAccessor(context, story, false).executeApi(), 0, "");
        RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
        // Opens the reader the way the screens do. Opening it is what puts the story into the
        // reading history.
        ViewerStarter.start(recent, "はじまりの森", "120000000010001", false);
        waitFor(() -> shadowOf(recent).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the reader intent, so later peeks see only newer
        // launches.
        assertEquals("120000000010001", shadowOf(recent).getNextStartedActivity().getStringExtra("intent_viewer_contents_id"));

        // Refresh reloads the history, which must then show exactly one row.
        recent.findViewById(R.id.refreshButton).performClick();
        RecyclerView list = recent.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        return recent;
    }

    /** Taps the row of the base dialog of the type that holds the text. */
    private static void tapDialogRow(FragmentActivity activity, DialogType type, int text) {
        // Idles first so the dialog posted by the previous click exists before it is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = dialog(activity, type.name());
        List<View> rows = new ArrayList<>();
        // findViewsWithText fills an ArrayList, and the double cast hands it the list declared
        // above. The parent of the first match is clicked because the row, not its label, takes
        // the tap.
        dialog.getView().findViewsWithText((ArrayList<View>) (List<?>) rows, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readNextOfARecentStoryOpensTheTitleOnTheNextStory() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        // The next story is bought on the server but never downloaded, which leads to the
        // UNDOWNLOADED prompt.
        StubServer.addPurchase("taro@example.jp", "120000000010002");
        RecentActivity recent = openRecent();
        ((RecyclerView) recent.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        tapDialogRow(recent, DialogType.CONTENT_MENU, R.string.menuReadNext);

        // The next story is bought but not downloaded: asked first, then its title opens on it.
        DialogFragment ask = dialog(recent, DialogType.UNDOWNLOADED.name());
        ((android.app.AlertDialog) ask.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the prompt is confirmed, the title detail opens with the next story's content id
        // and next_comic_flg set.
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(recent).getNextStartedActivity();
        assertEquals(BookshelfDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("120000000010002", detail.getStringExtra("content_id"));
        assertTrue(detail.getBooleanExtra("next_comic_flg", false));
    }

    @Test
    public void deletedHistoryLeavesTheEmptyMessage() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        RecentActivity recent = openRecent();
        // The delete button asks for confirmation. Its left button confirms, and the empty message
        // shows once the history is gone.
        recent.findViewById(R.id.deleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogView(recent, R.id.leftButton).performClick();
        waitFor(() -> recent.findViewById(R.id.emptyMessage).getVisibility() == View.VISIBLE);
        assertTrue(db.getRecentList(context).isEmpty());
    }

    /** The sample screen that a sample link of the content opens through the start. */
    private SampleBrowseActivity launchSample(String contentId, int contentType) throws Exception {
        // Storage is set as mounted before EnterActivity is built, since the start checks it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The sample flag, a time stamp and the content id and type send EnterActivity down the
        // sample route to SampleBrowseActivity.
        Intent launch = new Intent().putExtra("sample_flg", true).putExtra("time_stamp", System.currentTimeMillis())
                .putExtra("content_id", contentId).putExtra("content_type", contentType);
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class, launch).setup().get();
        waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
        return next(enter, SampleBrowseActivity.class);
    }

    @Test
    public void sampleLaunchDownloadsTheSampleAndOpensItInTheReader() throws Exception {
        SampleBrowseActivity sample = launchSample("120000000020002", 2);
        waitFor(() -> shadowOf(sample).peekNextStartedActivity() != null);
        Intent reader = shadowOf(sample).getNextStartedActivity();
        assertEquals("jp.co.solrodex.cmoatab.viewer.binb.BinbViewerActivity", reader.getComponent().getClassName());
        assertEquals("120000000020002", reader.getStringExtra("intent_viewer_contents_id"));
        // The reader gets contents kind 1 here, for the content type 2 passed to launchSample.
        assertEquals(1, reader.getIntExtra("intent_viewer_contents_kind", -1));
        // The run reports its end to the server last, then lets its thread go.
        waitFor(() -> StubServer.dlStatuses().contains("120000000020002:AL_SCC_10300") && downloadRunEnded(service));
    }

    @Test
    public void sampleTheServerRefusesEndsThroughTheStartWithItsMessage() throws Exception {
        // The server refuses this content's sample. The service reports the refusal with a
        // SAMPLE_ERROR broadcast, which the wait below looks for.
        launchSample("120000000030001", 1);
        waitFor(() -> AppFixture.broadcast("android.intent.action.SAMPLE_ERROR") != null && downloadRunEnded(service));
        // The app's receiver of the service's broadcasts, which its application registers, answers it.
        new DownloadReceiver().onReceive(context, AppFixture.broadcast("android.intent.action.SAMPLE_ERROR"));
        // The receiver starts EnterActivity from the application with app_error_finish set and the
        // server's message. No first-download info is left in the database.
        Intent end = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(end.getBooleanExtra("app_error_finish", false));
        assertEquals("この作品はまだ購入されていません。", end.getStringExtra("error_message"));
        assertNull(db.getFirstDownloadInfo(context));
    }

    @Test
    public void freeShelfListsTheFreeTitlesAndOpensOneInTheReader() throws Exception {
        // Built with nobody logged in.
        FreeActivity free = Robolectric.buildActivity(FreeActivity.class).setup().get();
        RecyclerView list = free.findViewById(R.id.bookshelfList);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("はじまりの森", ((TextView) list.getChildAt(0).findViewById(R.id.titleLabel)).getText().toString());

        // Nobody is logged in: the free title is read with a one-time vcode, downloaded and shown.
        list.getChildAt(0).performClick();
        waitFor(() -> shadowOf(free).peekNextStartedActivity() != null);
        Intent reader = shadowOf(free).getNextStartedActivity();
        assertEquals("jp.co.solrodex.cmoatab.viewer.binb.BinbViewerActivity", reader.getComponent().getClassName());
        assertEquals("120000000010003", reader.getStringExtra("intent_viewer_contents_id"));
        // The reader gets contents kind 3 for this free title.
        assertEquals(3, reader.getIntExtra("intent_viewer_contents_kind", -1));
        // The static downloadProcessing flag clears when the free screen's download ends. Waiting
        // on it keeps that download from running into the next test.
        waitFor(() -> !FreeActivity.downloadProcessing);
    }
}
