/*
 * Sends the broadcasts the push SDK would deliver to the app's receivers and checks the
 * notification that appears and the activity its tap starts. The first two tests wrap a Bundle in
 * a RemoteMessage under the show action from AppUtils; the third sends the open action straight to
 * OpenNotificationReceiver. Each broadcast is handled only once the main looper is idled, and
 * sending a notice's content intent acts as the tap.
 */
package jp.co.solrodex.cmoatab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push notices as the push SDK hands them to the app's receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageShownThenOpenedGoesToItsUrl() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "新刊のお知らせ");
        data.putString("body", "続きの巻が出ました。");
        // The URL travels in CustomPayload as JSON under pushURL and becomes the data of the VIEW
        // intent the tap starts.
        data.putString("CustomPayload", "{\"pushURL\":\"https://localhost/news/1\"}");
        data.putString("ems_open", "1");
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(AppUtils.getEmsShowAction(context)).setPackage(context.getPackageName())
                .putExtra("data", new RemoteMessage(data)));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notices = context.getSystemService(NotificationManager.class);
        // No other notice is posted in this test, so the first one is the one this broadcast made.
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("新刊のお知らせ", notice.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notices.getNotificationChannel(notice.getChannelId()));   // made at the start
        // Sending the content intent acts as the user's tap and starts the activity checked next.
        notice.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://localhost/news/1", opened.getDataString());
    }

    @Test
    public void pushMessageWithoutUrlOpensTheApp() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "お知らせ");
        // The empty payload has no pushURL, so the tap opens the app instead, passing ems_open on
        // as an extra.
        data.putString("CustomPayload", "{}");
        data.putString("ems_open", "1");
        context.sendBroadcast(new Intent(AppUtils.getEmsShowAction(context)).setPackage(context.getPackageName())
                .putExtra("data", new RemoteMessage(data)));
        shadowOf(Looper.getMainLooper()).idle();

        Notification notice = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        notice.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra("ems_open"));
    }

    @Test
    public void openedNoticeOfAnOlderSystemGoesToItsUrlThroughTheReceiver() {
        String open = AppUtils.getEmsOpenAction(context);
        // The URL is carried in an extra whose key is the open action string itself.
        context.sendBroadcast(new Intent(context, OpenNotificationReceiver.class).setAction(open)
                .putExtra(open, "https://localhost/news/2"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://localhost/news/2", opened.getDataString());
    }
}
