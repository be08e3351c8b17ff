/*
 * Drives the login screens under Robolectric against StubServer, checking which screen each path
 * asks for next through AppFixture.nextScreen and what user number, setting-table flag and
 * KEY_NEW_LOGIN_STATUS value end up stored. startServer starts the app fresh before each test and
 * closeDatabase closes it after, so preferences and database carry nothing from one test to the
 * next. The deep-link tests play the browser's part with HttpURLConnection requests that do not
 * follow redirects: they read the Location header, turn it into the intent the app would get, and
 * pass it through EnterActivity, TutorialActivity and LoginActivity in throughStartToLogin. The
 * passcode test taps keypads through press and then follows the lock from EnterActivity back to
 * the bookshelf.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.api.access.SuidLoginApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.SuidLoginRequest;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import stubserver.StubServer;

/** Login, the outside sign-in coming back by deep link, and the app lock, through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Prefix joined to a simple class name to match ComponentName.getClassName(), e.g. PKG +
     * "BookshelfViewPagerActivity" gives the full name that nextScreen's component reports.
     */
    private static final String PKG = "jp.co.solrodex.cmoatab.activity.";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Set before startApp so that the app's start-up already sees mounted storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The host creates the providers of the manifest before any screen: Facebook's initialises its SDK.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "jp.co.solrodex.cmoatab.FacebookInitProvider");
        AppFixture.startApp(context);
        AppFixture.bindDownloadService(context);
    }

    @After
    public void closeDatabase() throws Exception {
        // Runs after every test, so the next test's startApp does not meet a database left open.
        AppFixture.closeApp(context);
    }

    /** Taps the keypad's digit keys. */
    private static void press(Activity passcode, String digits) {
        // Indexed by digit value: for '7', digit - '0' is 7, which selects key_7. A character
        // other than 0 to 9 falls outside the array and throws ArrayIndexOutOfBoundsException.
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        for (char digit : digits.toCharArray()) {
            passcode.findViewById(keys[digit - '0']).performClick();
        }
        // The main looper is paused, so advancing its clock by 100 ms runs the work the key clicks
        // posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The start, nobody logged in, hands the deep link's intent through Tutorial to Login; returns the screen Login asks for. */
    private static Intent throughStartToLogin(Intent enterIntent) throws InterruptedException {
        // setup() takes each screen through create, start and resume. Every screen is built from
        // the intent the previous one started, so the deep link's extras reach LoginActivity.
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class, enterIntent).setup().get();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, nextScreen(enter)).setup().get();
        return nextScreen(Robolectric.buildActivity(LoginActivity.class, nextScreen(tutorial)).setup().get());
    }

    private static LoginActivity typeIn(String mail, String password) {
        // Built with no intent, so it is a fresh screen each time;
        // emptyOrMalformedMailIsRefusedBeforeAnyRequest calls this twice and checks a new dialog
        // each time.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.profile_mail_address)).setText(mail);
        ((EditText) login.findViewById(R.id.profile_password)).setText(password);
        // Returns without idling the looper, so callers use nextScreen or awaitDialog to wait for
        // the outcome.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void mailLoginReachesTheBookshelfAndStoresTheUser() throws Exception {
        LoginActivity login = typeIn("hanako@example.jp", "hanako-pass1");
        assertEquals(PKG + "BookshelfViewPagerActivity", nextScreen(login).getComponent().getClassName());
        AppPreferences prefs = AppPreferences.getInstance(context);
        assertEquals("1000000001", prefs.getUserNo());
        assertTrue(prefs.isUserSettingTableEnabled());
        // The login status records the path taken: 1 here for mail, 2 after the suid deep link and
        // 3 after the outside sign-in, as the later tests assert.
        assertEquals(1, DatabaseManager.getInstance().getIntSetting(context, "KEY_NEW_LOGIN_STATUS"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = typeIn("hanako@example.jp", "not-the-password");
        // The ERROR_MESSAGE dialog carries StubServer's reply text in its "Message" argument,
        // compared here word for word.
        assertEquals("メールアドレスまたはパスワードが正しくありません。", awaitDialog(login, "ERROR_MESSAGE").getArguments().getString("Message"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The user number keeps the value "00000000", so no user was stored.
        assertEquals("00000000", AppPreferences.getInstance(context).getUserNo());
    }

    @Test
    public void emptyOrMalformedMailIsRefusedBeforeAnyRequest() throws Exception {
        // StubServer's action count is taken first; the unchanged count at the end shows both
        // entries were refused on the device without any request.
        int asked = StubServer.actions().size();
        LoginActivity login = typeIn("", "hanako-pass1");
        assertEquals(login.getString(R.string.mailEmptyError), awaitDialog(login, "VALIDATION_ERROR").getArguments().getString("Message"));
        // The text has no @, so it gets mailInvalidError and not mailEmptyError.
        login = typeIn("hanako.example.jp", "hanako-pass1");
        assertEquals(login.getString(R.string.mailInvalidError), awaitDialog(login, "VALIDATION_ERROR").getArguments().getString("Message"));
        assertEquals(asked, StubServer.actions().size());
    }

    @Test
    public void mistypedDomainIsOfferedTheRightOneBeforeAnyRequest() throws Exception {
        int asked = StubServer.actions().size();
        LoginActivity login = typeIn("hanako@gmial.com", "hanako-pass1");
        // The view tagged 0 in the MAIL_DOMAIN_CHECK dialog is the suggested domain; tapping it
        // rewrites the field from gmial.com to gmail.com.
        awaitDialog(login, "MAIL_DOMAIN_CHECK").getView().findViewWithTag(0).performClick();
        assertEquals("hanako@gmail.com", ((EditText) login.findViewById(R.id.profile_mail_address)).getText().toString());
        assertEquals(asked, StubServer.actions().size());
    }

    @Test
    public void outsideLoginRedirectComingBackByDeepLinkLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.yahoo_login).performClick();
        ExternalLoginActivity page = Robolectric.buildActivity(ExternalLoginActivity.class, nextScreen(login)).setup().get();
        WebView web = page.findViewById(R.id.externalLoginWebView);
        // The outside sign-in button opens ExternalLoginActivity, and its WebView first loads the
        // login path on URL_EXTERNAL_DOMAIN.
        assertEquals("https://" + IApiDefine.URL_EXTERNAL_DOMAIN + "/yahoo/login/", shadowOf(web).getLastLoadedUrl());

        // The browser's part: the provider's page, sent with the app's cookie, answers with the redirect back to the app.
        HttpURLConnection http = (HttpURLConnection) new URL("https://" + IApiDefine.URL_DOMAIN + "/yahoo/login/?account=yahoo-taro").openConnection();
        // With redirects off, the 3xx answer stays readable, so its Location header can be handed
        // to the WebView client as the browser would hand it.
        http.setInstanceFollowRedirects(false);
        // Sends the cookie that CookieManager holds for the external domain after the page loaded,
        // as the browser would send it with the request.
        http.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(IApiDefine.URL_EXTERNAL_DOMAIN));
        String redirect = http.getHeaderField("Location");
        // true means the WebView client takes the redirect itself and starts an intent, which
        // nextScreen(page) then returns.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        Intent deepLink = nextScreen(page);
        // Resolution goes through the manifest's intent filters, so this proves the deep link
        // reaches WebStartActivityExtLogin.
        assertEquals(WebStartActivityExtLogin.class.getName(),
                context.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);

        WebStartActivityExtLogin link = Robolectric.buildActivity(WebStartActivityExtLogin.class, deepLink).setup().get();
        // The link screen hands over to the start screens, and Login finally asks for the
        // bookshelf.
        assertEquals(PKG + "BookshelfViewPagerActivity", throughStartToLogin(nextScreen(link)).getComponent().getClassName());
        assertEquals("1000000002", AppPreferences.getInstance(context).getUserNo());
        assertEquals(3, DatabaseManager.getInstance().getIntSetting(context, "KEY_NEW_LOGIN_STATUS"));
    }

    @Test
    public void suidFromTheMemberPageComingBackByDeepLinkLogsIn() throws Exception {
        // The browser's part: the SuidLogin page as the app opens it, sent with the member's mail and password.
        String page = new SuidLoginApiAccessor(context, new SuidLoginRequest()).getRequestUrl();
        HttpURLConnection http = (HttpURLConnection) new URL(page + "&mailaddress=hanako@example.jp&user_pwd=hanako-pass1").openConnection();
        http.setInstanceFollowRedirects(false);
        // The redirect target is wrapped in an ACTION_VIEW intent, the form in which a browser
        // passes a link on to the app.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse(http.getHeaderField("Location")));
        assertEquals(WebStartActivity.class.getName(), context.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);

        WebStartActivity link = Robolectric.buildActivity(WebStartActivity.class, deepLink).setup().get();
        assertEquals(PKG + "BookshelfViewPagerActivity", throughStartToLogin(nextScreen(link)).getComponent().getClassName());
        assertEquals("1000000001", AppPreferences.getInstance(context).getUserNo());
        assertEquals(2, DatabaseManager.getInstance().getIntSetting(context, "KEY_NEW_LOGIN_STATUS"));
    }

    @Test
    public void facebookAndGoogleButtonsOpenTheirSignInScreens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebook_login).performClick();
        assertEquals("com.facebook.FacebookActivity", nextScreen(login).getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.google_login).performClick();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", nextScreen(login).getComponent().getClassName());
        // opened for a member page's suid that the server does not know, the screen stays
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class).putExtra("suid", "unknown")).setup().get();
        login.findViewById(R.id.google_login).performClick();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void lineSignInComesBackThroughTheStartAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.line_login).performClick();
        Intent lineLogin = nextScreen(login);
        // LINE's login screen answers for its user.
        shadowOf(login).receiveResult(lineLogin, Activity.RESULT_OK,
                new Intent().putExtra("response_code", "SUCCESS").putExtra("user_id", "line-taro"));
        assertEquals(PKG + "BookshelfViewPagerActivity", throughStartToLogin(nextScreen(login)).getComponent().getClassName());
        assertEquals("1000000002", AppPreferences.getInstance(context).getUserNo());
    }

    @Test
    public void passcodeSetTwiceIsAskedAtStartAndAWrongOneRefused() throws Exception {
        // A member must be logged in first; nextScreen takes the bookshelf intent so it does not
        // get in the way of later checks.
        nextScreen(typeIn("hanako@example.jp", "hanako-pass1"));
        SettingPasscodeActivity set = Robolectric.buildActivity(SettingPasscodeActivity.class).setup().get();
        press(set, "246890");   // keys tapped while four digits wait to be taken are ignored
        // The first press stored 2468 and dropped 9 and 0; this entry repeats it, and a matching
        // pair finishes the screen.
        press(set, "2468");
        assertTrue(set.isFinishing());
        String stored = DatabaseManager.getInstance().getPassCode2(context);
        assertNotNull(stored);
        // The stored passcode is not the plain digits typed.
        assertFalse(stored.contains("2468"));

        // With a passcode stored, the start screen asks for the lock screen, flagged by the
        // check_lock extra, instead of going on.
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        Intent lock = nextScreen(enter);
        assertTrue(lock.getBooleanExtra("check_lock", false));
        SettingPasscodeActivity check = Robolectric.buildActivity(SettingPasscodeActivity.class, lock).setup().get();
        press(check, "1357");
        // The wrong code 1357 raises PASSCODE_INPUT_ERROR and the lock screen stays open.
        DialogFragment error = awaitDialog(check, "PASSCODE_INPUT_ERROR");
        assertEquals(check.getString(R.string.passcode_wrong_error), error.getArguments().getString("Message"));
        assertFalse(check.isFinishing());
        ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog close before the right code is typed.
        shadowOf(Looper.getMainLooper()).idle();
        press(check, "2468");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // The lock screen's RESULT_OK goes back to the start screen, which then asks for the
        // bookshelf.
        shadowOf(enter).receiveResult(lock, Activity.RESULT_OK, null);
        assertEquals(PKG + "BookshelfViewPagerActivity", nextScreen(enter).getComponent().getClassName());
    }
}
