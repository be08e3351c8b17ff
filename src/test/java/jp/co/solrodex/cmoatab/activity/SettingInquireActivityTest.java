/*
 * Fills in SettingInquireActivity's inquiry form and checks which panel it shows and what
 * StubServer receives. fillIn opens the form with an activity_id extra, types a mail address,
 * optionally picks a category, types the body and confirms. tap waits out the form's half-second
 * guard against repeated taps before each button. The reminder test follows a WorkManager job
 * tagged cmoaInquireRemindTag up to the notification it posts.
 */
package jp.co.solrodex.cmoatab.activity;

import static jp.co.solrodex.cmoatab.AppFixture.dialog;
import static jp.co.solrodex.cmoatab.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.time.Duration;

import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The inquiry form against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingInquireActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Only starts the app; the member tests log in themselves, and the reminder test runs with
        // nobody logged in.
        AppFixture.startApp(context);
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.closeApp(context);
    }

    /** Opens the form from the screen of the id, fills it in and taps the confirm button. */
    private SettingInquireActivity fillIn(int fromScreen, boolean category, String body) {
        // From screen 12 the form sends an inquiry; from 53 it goes to the reminder panel, even
        // with an empty body and no category.
        Intent intent = new Intent().putExtra("activity_id", fromScreen);
        SettingInquireActivity form = Robolectric.buildActivity(SettingInquireActivity.class, intent).setup().get();
        ((TextView) form.findViewById(R.id.mailAddressResId)).setText("hanako@example.jp");
        if (category) {
            form.findViewById(R.id.categoryResId).performClick();
            // Item 0 is the first category, whose text heads the inquiry that is sent.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        }
        ((TextView) form.findViewById(R.id.inquiryBodyResId)).setText(body);
        tap(form, R.id.submitButton);
        return form;
    }

    /** A tap, after the half second in which the form ignores another. */
    private static void tap(SettingInquireActivity form, int button) {
        // A second of looper time passes the half second, so the click is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        form.findViewById(button).performClick();
        // Runs the work the click posted, so the panel change can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inquirySentByAMemberReachesTheServerWithItsCategoryTextAndLog() throws Exception {
        AppFixture.logInHanako(context);
        SettingInquireActivity form = fillIn(12, true, "ページがめくれません");
        assertEquals(View.VISIBLE, form.findViewById(R.id.confirmPanel).getVisibility());
        tap(form, R.id.sendButton);

        waitFor(() -> form.findViewById(R.id.sendPanel).getVisibility() == View.VISIBLE);
        java.util.List<com.google.gson.JsonObject> inquiries = StubServer.received("SetInquiry");
        // The last SetInquiry request's "inquiry" field joins the category text and the body with
        // a newline.
        assertEquals("購入について\nページがめくれません", inquiries.get(inquiries.size() - 1).get("inquiry").getAsString());
        // Sending also submits at least one error log.
        assertTrue(StubServer.received("SubmitErrorLog").size() > 0);
    }

    @Test
    public void emptyBodyIsRefusedBeforeTheConfirmStep() throws Exception {
        AppFixture.logInHanako(context);
        int sent = StubServer.received("SetInquiry").size();
        SettingInquireActivity form = fillIn(12, true, "");
        // An empty body raises VALIDATION_ERROR and keeps the input panel showing, with no
        // SetInquiry sent.
        assertNotNull(dialog(form, "VALIDATION_ERROR"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.inputPanel).getVisibility());
        assertEquals(sent, StubServer.received("SetInquiry").size());
    }

    /** The reminder waiting for its time, or null. */
    private WorkInfo queuedReminder() {
        try {
            // get() blocks on the returned future; any failure is turned into an AssertionError so
            // the test fails with its cause.
            for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosByTag("cmoaInquireRemindTag").get()) {
                if (work.getState() == WorkInfo.State.ENQUEUED) {
                    return work;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void remindInquiryQueuesTheReminderThatPostsItsNoticeWithTheMailAddress() throws Exception {
        // Cancelling and then pruning the finished records leaves only this test's job for
        // queuedReminder to find.
        WorkManager.getInstance(context).cancelAllWork().getResult().get();   // no reminder queued before
        WorkManager.getInstance(context).pruneWork().getResult().get();
        SettingInquireActivity form = fillIn(53, false, "");
        tap(form, R.id.sendButton);
        waitFor(() -> form.findViewById(R.id.remindSendPanel).getVisibility() == View.VISIBLE && queuedReminder() != null);
        // The processor starts the queued job at once, without waiting for its delay.
        WorkManagerImpl.getInstance(context).getProcessor().startWork(queuedReminder().getId().toString());   // its 300 s are up
        NotificationManager notices = context.getSystemService(NotificationManager.class);
        // The reminder posts its notice with id 1.
        waitFor(() -> shadowOf(notices).getNotification(1) != null);
        String text = shadowOf(notices).getNotification(1).extras.getString(Notification.EXTRA_TEXT);
        // The notice text opens with the mail address typed in fillIn, in 「」 brackets.
        assertTrue(text, text.startsWith("「hanako@example.jp」の"));
    }
}
