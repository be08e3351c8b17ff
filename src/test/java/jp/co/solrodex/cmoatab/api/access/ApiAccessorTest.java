/*
 * Drives the app's API accessors against the server the fixture brings up, either directly through
 * executeApi or wrapped in a CmoaApiTask the way screens run them. Each test gets a fresh app from
 * startServer and closes it in tearDown, so logins, shelves and posted reviews do not carry over
 * between tests. runTask forces the task's background work onto the calling thread and then drains
 * the main looper, so the one Message the handler records is ready to assert on. Most tests depend
 * on call order: a login first, then the request whose reply reflects that account.
 */
package jp.co.solrodex.cmoatab.api.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetContentListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetReviewResponse;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginRequest;
import jp.co.solrodex.cmoatab.api.dto.PostReviewRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfRequest;
import jp.co.solrodex.cmoatab.api.util.CmoaApiTask;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The API accessors against the running stand-in server, joined as the screens join them. */
@RunWith(RobolectricTestRunner.class)
public class ApiAccessorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the handler on the main looper and emptied again by runTask, which expects exactly
     * one entry per task run.
     */
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original Message once handleMessage
            // returns, which would clear its what and obj before the test reads them.
            received.add(Message.obtain(msg));
        }
    };

    @Before
    public void startServer() throws Exception {
        AppFixture.startApp(context);
        // With Runnable::run as the AsyncTask executor, the background work runs inline during
        // execute, so afterwards only the main looper needs idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.closeApp(context);
    }

    /** Runs the accessors in a CmoaApiTask, as the screens do, and returns what the handler got. */
    private Message runTask(int eventCode, AbstractApiAccessor... accessors) {
        new CmoaApiTask(context, handler, eventCode).execute(accessors);
        // Idling delivers what the task posted to the handler; without it received would still be
        // empty and the size check would fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // Removing the message leaves received empty, so a second runTask in the same test again
        // sees exactly one message.
        return received.remove(0);
    }

    private GetBookShelfListResponse shelves() throws Exception {
        GetBookShelfListRequest request = new GetBookShelfListRequest();
        request.setBookShelfUpdateDate("0000-00-00 00:00:00");
        // Called directly, with no task or handler in between; the BaseResponse it returns is cast
        // to the shelf reply.
        return (GetBookShelfListResponse) new GetBookShelfListApiAccessor(context, request).executeApi();
    }

    @Test
    public void loginChecksThePasswordAndTheAppShowsTheServersMessage() throws Exception {
        MultiLoginRequest wrong = new MultiLoginRequest();
        wrong.setAuthType(1);
        wrong.setMailaddress("hanako@example.jp");
        wrong.setPassword("not-her-password");
        // The failing login goes through the task, so the reply arrives as a Message whose what
        // echoes the event code passed in, here 2, and whose obj is the BaseResponse.
        Message msg = runTask(2, new MultiLoginApiAccessor(context, wrong));
        BaseResponse reply = (BaseResponse) msg.obj;
        assertEquals(2, msg.what);
        assertFalse(reply.isSuccess());
        assertEquals("メールアドレスまたはパスワードが正しくありません。", reply.getMessage());

        // The correct password then succeeds, and the account's id is found in AppPreferences
        // afterwards.
        AppFixture.logIn(context, "hanako@example.jp", "hanako-pass1");
        assertEquals("OP10000001", AppPreferences.getInstance(context).getOpenIdOrSuid());
    }

    @Test
    public void shelfListHoldsTheUsersShelves() throws Exception {
        AppFixture.logIn(context, "hanako@example.jp", "hanako-pass1");
        GetBookShelfListResponse reply = shelves();
        // This account has two shelves; index 1 is the second, which has its own name and one
        // title.
        assertEquals(2, reply.getBookshelfs().size());
        assertEquals("お気に入り", reply.getBookshelfs().get(1).getBookShelfName());
        assertEquals(1, reply.getBookshelfs().get(1).getTitleCount());
    }

    @Test
    public void contentListOfATitleCountsItsStoriesAndVolumes() throws Exception {
        AppFixture.logIn(context, "hanako@example.jp", "hanako-pass1");
        GetContentListRequest request = new GetContentListRequest();
        request.setTitleId("2000000001");
        Message msg = runTask(7, new GetContentListApiAccessor(context, request));
        GetContentListResponse reply = (GetContentListResponse) msg.obj;
        // The counts add up: 2 stories plus 1 volume give the total of 3, and the volume's
        // subtitle is found at index 2.
        assertEquals(3, reply.getTotalNum());
        assertEquals(2, reply.getStoryContentsNum());
        assertEquals(1, reply.getVolumeContentsNum());
        assertEquals("第1巻", reply.getContents().get(2).getSubTitle());
    }

    @Test
    public void queuedShelfSyncChangesTheNextShelfList() throws Exception {
        AppFixture.logIn(context, "taro@example.jp", "taro-pass2");
        // Before the sync this account has a single shelf.
        assertEquals(1, shelves().getBookshelfs().size());
        // Queued as a URL by MenuPanelBaseActivity.syncBookShelves, replayed by runSyncFlow.
        SyncBookShelfRequest queued = new SyncBookShelfRequest();
        queued.setShelfIds("0,4");
        queued.setShelfNms("すべて,読みかけ");
        queued.setShelfMov("1,2");
        // getRequestUrl turns the request into a URL string, and a second accessor is built from
        // that string alone, so replaying must rebuild the same request from the URL.
        String url = new SyncBookShelfApiAccessor(context, queued).getRequestUrl();
        BaseResponse reply = new SyncBookShelfApiAccessor(context, new SyncBookShelfRequest(url)).executeApi();
        assertTrue(reply.getMessage(), reply.isSuccess());

        GetBookShelfListResponse after = shelves();
        // After the replay the second entry is shelf 4 with the synced name, so the count goes
        // from 1 to 2.
        assertEquals(2, after.getBookshelfs().size());
        assertEquals(4, after.getBookshelfs().get(1).getBookShelfId());
        assertEquals("読みかけ", after.getBookshelfs().get(1).getBookShelfName());
    }

    @Test
    public void settledReviewCodeReachesReviewActivityWithItsStatus() throws Exception {
        AppFixture.logIn(context, "hanako@example.jp", "hanako-pass1");
        PostReviewRequest review = new PostReviewRequest();
        review.setTitleId("2000000003");
        review.setReviewEvaluate(4);
        review.setReviewTitle("よかった");
        review.setReviewDetail("続きが楽しみです。");
        assertTrue(((BaseResponse) runTask(27, new PostReviewApiAccessor(context, review)).obj).isSuccess());

        // Posting the same review a second time fails with code 301104, and the reply is a
        // GetReviewResponse whose review status is 2.
        Message again = runTask(27, new PostReviewApiAccessor(context, review));
        BaseResponse reply = (BaseResponse) again.obj;
        assertFalse(reply.isSuccess());
        assertEquals("301104", reply.getCode());
        assertEquals(2, ((GetReviewResponse) reply).getReviewStatus());
    }

    @Test
    public void fieldOfTheWrongTypeFailsTheMappingWithError1001() throws Exception {
        // The result block reports success, but bookshelf_id holds a string where the response
        // maps an int.
        JSONObject body = new JSONObject("{\"result\":{\"code\":\"000000\",\"message\":\"\",\"count\":1},"
                + "\"data\":[{\"bookshelfs\":[{\"bookshelf_id\":\"first\"}]}]}");
        try {
            // createResponse is called on the parsed body with no request sent, so only the
            // mapping step runs.
            new GetBookShelfListApiAccessor(context, new GetBookShelfListRequest()).createResponse(body);
            fail("mapped a string into an int field");
        } catch (ExceptionBase e) {
            // The mapping failure has to surface as an ExceptionBase with detail 1001; any other
            // exception type escapes the catch and fails the test.
            assertEquals("1001", e.getDetail());
        }
    }
}
