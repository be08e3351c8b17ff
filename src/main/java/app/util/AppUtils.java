/*
 * Static helpers shared across the app: connectivity checks, wrappers that send events to Firebase
 * Analytics, Crashlytics and Adjust, push-notification display, formatting and comparison of
 * "yyyy-MM-dd HH:mm:ss" date strings, parsing of 15-digit member numbers, review-prompt gating,
 * log-archive export and building of encrypted storage paths. Most methods are stateless, but a
 * few static fields are shared process-wide: the user agent, the SharedPreferences name, a cached
 * device id, the Firebase-ready flag and the notification counter. getDeviceId and isLegacyDevice
 * read fields that setPrefsName and setUserAgent fill, so those setters need to run first. The
 * date helpers build on one another: formatCurrentDate renders its standard pattern in GMT,
 * isDateAfter parses such strings back in GMT, and isBeforeNow and isReviewPromptDue compare
 * through that pair.
 */
package app.util;

import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.cleanup.AesCipher;
import app.cleanup.StoragePaths;
import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.interfaces.IDownloadServiceInfo;
import jp.co.solrodex.cmoatab.util.provider.LoginInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * <DL>
 * <DT>クラス概要</DT>
 * <DD>ユーティリティクラス</DD>
 * </DL>
 */
public abstract class AppUtils implements IApiDefine, IDownloadServiceInfo
{

    /**
     * Stays null until setUserAgent is called; while null, isLegacyDevice reports every device as
     * not legacy.
     */
    private static String userAgent;
    /**
     * Name of the SharedPreferences file read and written by getDeviceId; holds whatever
     * setPrefsName last stored.
     */
    private static String prefsName;
    // 0埋め用文字
    public static final String zeroUserNo = String.format("%030d", 0);
    // 行動分析用の画面名
    public enum ScreenName
    {none,start,start_choice,start_choice2,contact_us,contact_us_confirme,contact_us_done,blank_number,
        free_popular,free_all,free_media,free_girl,free_boy,free_new,view_contents,view_complete,login,info,help,menu_open,
        login_home,purchased_title,title_details,bookshelf_edit,bookshelf,download_title,new_title,setting_order_buy,setting_order_title,read_title,setting,
        about_this,permission,privacy,viewer_setting,account_setting,download_setting,passcode_setting,theme_setting,new_notice_setting,push_setting, title_display_setting, popup_satisfaction
        };
    public enum ClickName
    {none,
        beginners_guide,inquiries,confirmation,send,view_inquiries,
        genre_popular,genre_all,genre_media,genre_girl_women,genre_boy_men,genre_new,
        footer_navi_free,footer_navi_login,footer_navi_beginners_guide,footer_navi_information,
        popup_satisfaction_yes, popup_satisfaction_no,
        footer_navi_web, footer_navi_purchased, footer_navi_read, footer_navi_downloaded};
    // 通知設定状態
    public enum PushState {none, push_on, push_off};
    /**
     * 文字ﾘｽﾄ
     */
    private static List charTable = Arrays.asList("a", "b", "c", "d", "e", "f", "g",
        "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
        "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8",
        "9", "!", "\"", "$", "%", "&", "'", "(", ")", "=", "~", "|", "-", "^",
        "\\", "`", "{", "@", "[", "+", "*", "}", ":", ";", "]", "<", ">", "?",
        "_", ",", ".", "/");

    private static int retryLimit = 5;

    /**
     * Written by initFirebase through setFirebaseInitialized and read by isAnalyticsEnabled; it is
     * false until initialization succeeds and is set back to false if the first Crashlytics call
     * fails.
     */
    private static boolean firebaseInitialized = false;
    /**
     * Process-wide cache filled by getDeviceId on first use, so preferences and secure settings
     * are read at most once per process.
     */
    private static String deviceId = null;

    /**
     * Incremented for every posted notification so each one gets its own id under the shared tag
     * and none replaces another; it starts again from 0 when the process restarts.
     */
    public static int notificationId = 0;

    /**
     * デバイスのネットワーク接続状況を確認します。
     *
     * @param context コンテキスト
     * @return true: ネットワークに接続している状態 / false: ネットワークに接続していない状態
     */
    public static boolean isNetworkAvailable(Context context)
    {
        // Returns false for a null context and also while downloads are paused, even when a
        // network is up, so callers treat a pause exactly like being offline.
        if (context != null) {
            // ダウンロード停止状態か？
            if (CmoaApplication.getInstance().isDownloadPaused()) return false;

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                return hasActiveNetwork(connectivityManager);
            }
        }

        return false;
    }

    private static boolean hasActiveNetwork(
            final ConnectivityManager connectivityManager
    ) {
        // getActiveNetwork returns null when there is no default network, and
        // getNetworkCapabilities(null) then returns null, so this yields false rather than
        // throwing.
        return connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) != null;
    }

    public static String getAppVersionName(Context context){
    	PackageInfo packageInfo = null;
	    try {
	    	// The exception is logged and null is returned, so callers must handle a missing
	    	// version name.
	    	packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
	    } catch (PackageManager.NameNotFoundException e) {
	    	AppLogger.logError(e.toString());
	    	return null;
	    }
	    return packageInfo.versionName;
    }

    public static String getDeviceId(Context context){
    	// Lookup order is the static cache, then the "deviceIdKey" preference, then
    	// Settings.Secure.ANDROID_ID, which is written back so the same id is returned after
    	// process restarts.
    	if(deviceId == null){
    		SharedPreferences sharedPrefs = context.getSharedPreferences(AppUtils.getPrefsName(), Context.MODE_PRIVATE);
    		deviceId = sharedPrefs.getString("deviceIdKey", null);
    		if(deviceId == null){
				deviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				sharedPrefs.edit().putString("deviceIdKey", deviceId).apply();
    		}
    	}
    	return deviceId;
    }

    public static void trackAdjustEvent(String eventCode){
		AdjustEvent adjustEvent = new AdjustEvent(eventCode);
		Adjust.trackEvent(adjustEvent);
    }

    public static void trackAdjustEventWithParam(String eventCode, String param, String value){
		AdjustEvent adjustEvent = new AdjustEvent(eventCode);
		adjustEvent.addCallbackParameter(param, value);
		Adjust.trackEvent(adjustEvent);
    }

    public static void logButtonClick(Context context, String buttonPosition){
    	logAnalyticsEvent(context, "click_button", "click_button_name", buttonPosition);
    }

    public static void logScreenView(Context context, String buttonPosition){
    	logAnalyticsEvent(context, "screen_view", "screen_name", buttonPosition);
    }

    /** 満足度ポップアップの画面表示を読了冊数付きで送信します。 **/
    public static void logSatisfactionPopupView(Context context){
    	// The two lists are paired by index, so the screen name and the read count must stay in
    	// matching positions; the count comes from a database query run on the calling thread.
    	logAnalyticsEventWithParams(context, "screen_view",
    			new ArrayList<>(Arrays.asList("screen_name", "number_of_books_read")),
    			new ArrayList<>(Arrays.asList(ScreenName.popup_satisfaction.name(), String.valueOf(getNumberOfBooksRead(context)))));
    }

	private static void logAnalyticsEvent(Context context, String event, String param, String value){
		// Any null argument drops the event silently instead of throwing.
		if(context != null && event != null && param != null && value != null){
			Bundle bundle = new Bundle();
	    	bundle.putString(param, value);
	    	FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
		}
    }

	private static void logAnalyticsEventWithParams(Context context, String event, ArrayList param, ArrayList value){
		if(context != null && event != null && param != null && value != null){
			try{
				Bundle bundle = new Bundle();
				int count = param.size();
				// param and value are walked in step, so value needs at least as many entries as
				// param; a shorter list or a non-String element fails inside the try.
				for(int i = 0; i < count; i++) {
					bundle.putString((String) param.get(i), (String) value.get(i));
				}
	    		FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
			}catch(Exception e){
				AppLogger.logVerbose("行動分析：ログ送信処理エラー");
				// Every failure, including index and cast errors, is logged and rethrown as
				// ExceptionBase, which reaches the caller without a throws clause.
				throw new ExceptionBase("AA", "ETC", "1001");
			}
		}
    }

	/** Crashlyticsにカスタムキーを設定します。 **/
	private static void setCrashlyticsCustomKeys(ArrayList keys, ArrayList values){
		// Keys and values are paired by index as in logAnalyticsEventWithParams and failures are
		// rethrown the same way; a null list skips the whole call.
		if(keys != null && values != null){
			try{
				FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
				new Bundle();
				int count = keys.size();
				for(int i = 0; i < count; i++) {
					crashlytics.setCustomKey((String) keys.get(i), (String) values.get(i));
				}
			}catch(Exception e){
				AppLogger.logVerbose("ClashLytics送信処理エラー");
				throw new ExceptionBase("AA", "ETC", "1001");
			}
		}
	}

	/** 通知表示に失敗した際の情報をCrashlyticsに送信します。 **/
	public static void reportNotificationError(Context context, JSONObject data, String openData, String emsUrl){
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> values = new ArrayList<>();
		String channelId = context.getString(R.string.notificationChannelId);
		try{
			// Each key is appended just before its value, and every field has a fallback text for
			// absent data, so both lists stay the same length and index-aligned for
			// setCrashlyticsCustomKeys.
			keys.add("notification_error_os_version");
			values.add(Integer.valueOf(Build.VERSION.SDK_INT).toString());
			keys.add("notification_error_channel_id");
			if(channelId != null){
				values.add(channelId);
			}else{
				values.add("channelId isnot set");
			}
			keys.add("notification_error_title_tag");
			if(data.has("title")){
				values.add(data.getString("title"));
			}else{
				values.add("TITLE_TAG isnot set");
			}
			keys.add("notification_error_body_tag");
			if(data.has("body")){
				values.add(data.getString("body"));
			}else{
				values.add("BODY_TAG isnot set");
			}
			keys.add("notification_error_custom_payload_tag");
			if(data.has("CustomPayload")){
				values.add(data.getString("CustomPayload"));
			}else{
				values.add("CUSTOM_PAYLOAD_TAG isnot set");
			}
			keys.add("notification_error_open_tag");
			if(openData != null){
				values.add(openData);
			}else{
				values.add("openData isnot set");
			}
			keys.add("notification_error_ems_open_tag");
			if(emsUrl != null){
				values.add(emsUrl);
			}else{
				values.add("emsUrl isnot set");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Runs even after a JSONException, sending whatever pairs were collected up to that point.
		setCrashlyticsCustomKeys(keys, values);
	}

	/** プッシュ通知の内容から通知を作成して表示します。 **/
	public static void showNotification(Context context, JSONObject data){
		String channelId = context.getString(R.string.notificationChannelId);
		// The channel id comes from a string resource, and on Android 8 and later a notification
		// is shown only if a channel with that id has already been registered.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
		builder.setSmallIcon(R.drawable.notificationIcon);
		// Title and body are set only when their keys exist; a value that cannot be read becomes
		// an empty string.
		if(data.has("title")){
			try{
				builder.setContentTitle(data.getString("title"));
			}catch(JSONException e){
				builder.setContentTitle("");
			}
		}
		if(data.has("body")){
			try{
				builder.setContentText(data.getString("body"));
			}catch(JSONException e){
				builder.setContentText("");
			}
		}
		// A missing "CustomPayload" or "ems_open" key throws JSONException and skips
		// the whole tap action. The notification is still posted below, without a content intent,
		// and the stack trace goes to Crashlytics. A missing "pushURL" uses the launch intent.
		try{
			String customPayload = data.getString("CustomPayload");
			// pushURL sits inside CustomPayload, which is itself a JSON string parsed here;
			// optString with a null fallback sends an absent pushURL to the launch-intent branch.
			String pushUrl = new JSONObject(customPayload).optString("pushURL", null);
			String emsOpen = data.getString("ems_open");
			if(pushUrl != null){
				Uri uri = Uri.parse(pushUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
				// closes activities above an existing instance of the target in its task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(emsOpen != null){
					intent.putExtra("ems_open", emsOpen);
				}
				// With request code 0 and FLAG_UPDATE_CURRENT, notifications whose intents compare
				// equal (extras are ignored in that comparison) share one PendingIntent, and the
				// newest ems_open extra replaces the earlier one for all of them.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// On API 34 and later the PendingIntent is rebuilt with options allowing the
				// activity to start from the background; the one created above is simply replaced.
				if(Build.VERSION.SDK_INT >= 34){
					ActivityOptions options = ActivityOptions.makeBasic();
					options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
					pendingIntent = PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, options.toBundle());
				}
				builder.setContentIntent(pendingIntent);
			}else{
				// With no pushURL the tap opens the app's own launcher activity, still carrying
				// ems_open; this PendingIntent is mutable, unlike the one in the URL branch.
				Intent intent = getLaunchIntent(context);
				if(intent != null){
					if(emsOpen != null){
						intent.putExtra("ems_open", emsOpen);
					}
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
					if(Build.VERSION.SDK_INT >= 34){
						ActivityOptions options = ActivityOptions.makeBasic();
						options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
						pendingIntent = PendingIntent.getActivity(context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE, options.toBundle());
					}
					builder.setContentIntent(pendingIntent);
					AppLogger.logVerbose("Leaving Receiver: startActivity " + intent.getClass().toString());
				}else{
					AppLogger.logVerbose("Unable to find launch intent");
				}
				// This branch also records the payload in Crashlytics, with pushUrl passed as
				// null.
				reportNotificationError(context, data, pushUrl, emsOpen);
			}
		}catch(JSONException e){
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			printWriter.flush();
			String stackTrace = stringWriter.toString();
			// The whole stack trace is stored under one custom key, so only the latest failure is
			// kept.
			FirebaseCrashlytics.getInstance().setCustomKey("notification_error_message", stackTrace);
		}
		// The notification is then posted under a fixed tag with the next counter value, whether
		// or not a tap action was set.
		builder.setAutoCancel(true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("cmoaNotification", notificationId++, builder.build());
	}

	/** 通知をすべて取り消します。 **/
	public static void cancelAllNotifications(Context context){
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/** 設定します。 **/
	public static void setPrid(Context context, String prid){
		setAnalyticsUserProperty(context, "prid", prid);
	}

	/** 設定します。 **/
	public static void setLoadEventName(Context context, String eventName){
		setAnalyticsUserProperty(context, "load_event_name", eventName);
	}

    /** 会員NoのMD5ハッシュをFirebaseAnalyticsのユーザーIDとして設定します。 **/
    public static void setAnalyticsMemberId(Context context, String memberId){
    	try{
    	    // The member number is hashed with MD5 and rendered by toHexString as 32 lowercase hex
    	    // characters, so the id sent to analytics is the hash rather than the number; a null
    	    // memberId throws inside the try and is only logged as a warning.
    	    MessageDigest md5 = MessageDigest.getInstance("MD5");
    	    String md5Ase = toHexString( md5.digest(memberId.getBytes()));
    		FirebaseAnalytics.getInstance(context).setUserId(md5Ase);
	    }
	    catch(Exception e){
	            AppLogger.logWarn("FirebaseAnalytics へ会員Noを登録する処理でエラー。理由： " + e.getMessage());
	    }

    }

    public static void clearAnalyticsUserId(Context context){
		// Passing null removes the user id that setAnalyticsMemberId set.
		FirebaseAnalytics.getInstance(context).setUserId(null);
    }

	private static void setAnalyticsUserProperty(Context context, String property, String value){
		// A null value is passed through, which clears the property in Firebase Analytics; only a
		// null context or property name skips the call.
		if( context != null && property != null) {
			FirebaseAnalytics.getInstance(context).setUserProperty(property, value);
		}
	}

	public static void initFirebase(Context context) {
		boolean isSuccess = false;
    	try{
	    	// Crashlytics logging and the shared flag are switched on only after initializeApp
	    	// returns; any exception leaves both off.
	    	FirebaseApp.initializeApp(context);
	    	AppLogger.setCrashlyticsEnabled(true);
	        AppUtils.setFirebaseInitialized(true);
	        isSuccess = true;
	    } catch(Exception e){
	    	AppLogger.setCrashlyticsEnabled(false);
			AppUtils.setFirebaseInitialized(false);
	    }
    	// Read regardless of the outcome, but written to the Crashlytics log only when
    	// initialization worked; a failure at that point turns Crashlytics and the flag back off.
    	String userNo = AppPreferences.getInstance( context.getApplicationContext()).getUserNo();
    	if(isSuccess){
    		try{
    			FirebaseCrashlytics.getInstance().log("UserNo:"+userNo);
    		} catch(Exception e){
    	    	AppLogger.setCrashlyticsEnabled(false);
    			AppUtils.setFirebaseInitialized(false);
    		}
    	}
	}

	/** バイト配列を16進文字列に変換します。 **/
    public static String toHexString(byte[] bytes) {
	    // Each byte gives two lowercase hex digits, high nibble first; masking with 0x0f removes
	    // sign extension, so byte -85 (0xAB) gives (b >> 4) & 0x0f = 10, 'a', and b & 0x0f = 11,
	    // 'b', producing "ab". An empty array gives "".
	    StringBuffer hexString = new StringBuffer(bytes.length * 2);
	    for (byte b : bytes) {
	        hexString.append(Character.forDigit((b >> 4) & 0x0f, 16));
	        hexString.append(Character.forDigit(b & 0x0f, 16));
	    }
	    return hexString.toString();
    }

    /**
     * 表示モードによってピクセルサイズを変換します
     *
     * @param buf 変換対象の値
     * @return 変換したサイズ（該当する表示モードがない場合は0）
     */

    public static int getScaledWidth(int buf)
    {

        int res = 0;
        // Modes 1 and 2 scale by scaleY times 2 and mode 0 by scaleX times 1.5, truncating toward
        // zero; for example buf 10 with scaleY 1.25 in mode 1 gives 25. Any other mode leaves the
        // result at 0.
        switch(CmoaApplication.getInstance().getDisplayMode()) {

        case 1:
		case 2:
		{
            res = (int)(buf * CmoaApplication.getInstance().getScaleY() * 2);
		}
			break;

        case 0:
		{
            res = (int)(buf * CmoaApplication.getInstance().getScaleX() * 1.5f);
		}
			break;
        }

        return res;
    }

    /**
     * 番号に対応する画像リソースIDを返します。
     *
     * @param type 番号(0～5)
     * @return 画像リソースID（該当なしの場合は0）
     */
    public static int getTypeIconResId(int type)
    {
        switch(type) {
        case 0:
            return R.drawable.iconType0;
        case 1:
            return R.drawable.iconType1;
        case 2:
            return R.drawable.iconType2;
        case 3:
            return R.drawable.iconType3;
        case 4:
            return R.drawable.iconType4;
        case 5:
            return R.drawable.iconType5;
        default:
            return 0;
        }
    }

    /**
     * 表示モードが1かを返します。
     * @return
     */
    public static boolean isPrimaryEdition(){

    	switch(CmoaApplication.getInstance().getDisplayMode()){
    	case 1:
        	return true;

    	default:
        	return false;
    	}
    }

    /**
     * コンテンツ種類コードを返却します。
     *
     * @param contentType コンテンツ種類
     * @return コンテンツ種類コード
     */
    public static int getContentTypeCode(String contentType)
    {

        // "jpg" and "book" map to 3 and every other value, including null, maps to 2; both strings
        // are among the extensions getFileExtension returns.
        return ("jpg".equals(contentType) || "book".equals(contentType)) ? 3 : 2;
    }

    /**
     * 会員区分を返します。<br>
     * 会員Noの先頭が「1」の場合は2、それ以外は1<br>
     *
     * @param userNo 会員情報
     * @return 会員区分
     */
    public static int getMemberTypeCode(String userNo)
    {
        // Delegates to startsWithOne, so a null value or one shorter than 15 characters is always
        // type 1; "100000000000000" gives 2 and "012345678901234" gives 1.
        if (startsWithOne(userNo))
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    /**
     * 現在の日付・時間を、引数パターンでフォーマットした文字列を取得します。
     *
     * @param pattern 日付のフォーマット
     * @return 文字列
     */
    public static String formatCurrentDate(String pattern)
    {
        // Uses the device time zone except for the exact pattern "yyyy-MM-dd HH:mm:ss", which is
        // rendered in GMT.
        return formatCurrentDate(pattern, false);
    }


    /**
     * サポートデバイス判定
     *
     *
     */
	public static boolean isLegacyDevice(Context context){

		//特定端末対応の為の分岐
		String ua = getUserAgent();

		// Returns false while no user agent has been set; the first test matches any Android user
		// agent containing "Mobile", the others match specific model strings.
		if (ua != null && ua.contains("Android") && ua.contains("Mobile") ){
			return true;
		}
		if (ua != null && ua.contains("Android") && ua.contains("N-06D")){
			return true;
		}
		if (ua != null && ua.contains("Android") && ua.contains("SGP412")){
			return true;
		}
		if (ua != null && ua.contains("Android") && ua.contains("C6833")){
			return true;
		}
		return false;
	}

    /**
     * 現在の日付・時刻を、引数パターンでフォーマットした文字列を取得します。(日本時間)
     *
     * @param pattern 日付のフォーマット
     * @return 文字列
     */
    public static String formatCurrentDateJapan(String pattern)
    {
        Date   dt = now();
        DateFormat df = new SimpleDateFormat(pattern,Locale.getDefault());
        // The zone is fixed to Asia/Tokyo, so the clock time is the same on any device; only the
        // locale follows the device.
        df.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return df.format(dt);
    }


    /**
     * 現在の日付・時間を、引数パターンでフォーマットした文字列を取得します。
     *
     * @param pattern 日付のフォーマット
     * @param keepLocalTimeZone true:端末のタイムゾーン false:パターンが「yyyy-MM-dd HH:mm:ss」の場合はGMT
     * @return 文字列
     */
    public static String formatCurrentDate(String pattern, boolean keepLocalTimeZone) {
        Date   dt = now();
        DateFormat df = new SimpleDateFormat(pattern,Locale.getDefault());
        // Only this exact pattern switches to GMT; another layout of the same fields, such as
        // "yyyy/MM/dd HH:mm:ss", stays in local time, so strings meant for isDateAfter must use
        // this one.
        if(!keepLocalTimeZone && pattern.equals("yyyy-MM-dd HH:mm:ss")){
        	df.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return df.format(dt);
    }

    public static String getTimestampGmt(){

        Date   dt = now();
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
       	// Fourteen digits from year to second in GMT, so values sort as plain text in time order.
       	df.setTimeZone(TimeZone.getTimeZone("GMT"));

        return df.format(dt);
    }

    /**
     * GMTのカレンダーを返却します。
     *
     * @return カレンダー
     */
    public static Calendar getGmtCalendar()
    {
        Calendar cal = Calendar.getInstance();
        // The instant is the current moment and only the zone changes, so fields such as
        // HOUR_OF_DAY are read in GMT.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        return cal;
    }

    /**
     * 現在の日付・時間を返却します。
     *
     * @return 現在日時
     */
    public static Date now()
    {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /**
     * アプリケーション独自の接続情報を取得します。
     * @return
     */
    public static String getUserAgent(){
    	return userAgent;
    }

    /**
     * アプリケーション独自の接続情報を設定します。
     */
    public static void setUserAgent(String UA){
    	userAgent = UA;
    }

    public static boolean startsWithOne(String serialNo){
        boolean startOne = false;
        // Needs at least 15 characters; a shorter or null value returns false even when it starts
        // with '1'.
        if(serialNo != null && serialNo.length() >= 15){
            startOne = serialNo.substring(0, 1).equals("1")? true : false;
        }
        return startOne;
    }

    /** Content type of a content id (2 volume, 1 story): getMemberTypeCode, as ContentsListInfo reads it. */
    public static int getContentTypeFromId(String contentId) {
        return getMemberTypeCode(contentId);
    }

    /**
     * 2つの文字列が等しいかを判定します。両方nullの場合もtrueを返します。
     */
    public static boolean isEqual(String str1, String str2){
        // Unlike str1.equals(str2) this accepts a null str1; a null str1 with a non-null str2
        // gives false.
        if(str1 == null && str2 == null){
            return true;
        }
        if(str1 != null){
            return str1.equals(str2);
        }
        return false;
    }

    /**
     * メールアドレスの形式かを判定します。
     */
    public static boolean isValidEmail(String address){
        return address.matches("^[a-zA-Z_0-9\\-\\.]+@([a-zA-Z_0-9\\-]+\\.)+[a-z]+$");
    }

    /**
     * 画面上の座標がビューの範囲内かを判定します。
     */
    public static boolean isInsideView(View view, float x, float y){
        if(view == null){
            return false;
        }
        int[] location = new int[2];
        // Uses on-screen position and measured size, so x and y must be raw screen coordinates
        // rather than coordinates relative to the view; all four edges count as inside.
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = view.getMeasuredWidth() + left;
        int bottom = view.getMeasuredHeight() + top;
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    /**
     * 渡された「yyyy-MM-dd HH:mm:ss」形式の日付を、同じ形式の現在日時と比較します。
     *
     * @param targetDate 比較する日付
     * @return true:targetDateが過去 false:targetDateが未来
     */
    public static boolean isBeforeNow(String targetDate){
    	String nowDate = AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
    	// The current time is formatted in GMT, so targetDate must also be a GMT "yyyy-MM-dd
    	// HH:mm:ss" string; true means now is strictly later than targetDate.
    	return AppUtils.isDateAfter(targetDate, nowDate);
    }

    /**
     * 渡された「yyyy-MM-dd HH:mm:ss」形式の２つの日付を比較します。
     * ただし、いずれかがnull or 空の場合は必ずfalseが返ります。
     *
     * @param targetDate1 比較する日付
     * @param targetDate2 比較される日付
     * @return true:targetDate2 のほうが新しい false:targetDate2 のほうが古い
     */
    public static boolean isDateAfter(String targetDate1, String targetDate2)
    {
        if (!(AppUtils.isNotBlank(targetDate1) && AppUtils.isNotBlank(targetDate2))) {
            return false;
        }
        boolean isAfter = false;
        try
        {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            // Both strings are parsed as GMT, so they must be in the same zone for the comparison
            // to mean anything.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date1 = df.parse(targetDate1);
            Date date2 = df.parse(targetDate2);

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date1);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);

            // The comparison is strict: equal instants give false, while times 10:00:00 and
            // 10:00:01 on the same day, passed in that order, give true.
            isAfter = calendar2.after(calendar1);
        }
        catch (NullPointerException e)
        {
            AppLogger.logError(e.toString());
        }
        catch (ParseException e)
        {
            AppLogger.logError(e.toString());
        }
        // A string that fails to parse also yields false after logging, so callers cannot tell it
        // apart from "not after".
        return isAfter;
    }

    /**
     * 入力パラメータの文字列がnullあるいは空ではないことをチェックします。
     *
     * @param param 調査対象の文字列
     * @return true:少なくとも１つの文字が存在する false:nullまたは空の場合
     */
    public static boolean isNotBlank(String param)
    {
        // Whitespace-only strings count as blank because of the trim.
        if ((param == null) || param.trim().equals(""))
        {
            return false;
        }
        return true;
    }

    /**
     * 日付文字列内の日付の「0」を省略して表示します。
     *
     * @param displayDate 日付
     * @return 0 補正後の文字列
     */
    public static String formatDisplayDate(String displayDate, boolean isDayDelete)
    {
    	String result = formatDateString(displayDate, isDayDelete);
    	// Works on fixed positions of "yyyy/MM/dd": the day's leading zero at index 8 is removed
    	// before the month's at index 5, because deleting the month digit first would shift the
    	// day to index 7; "YYYY/02/01" becomes "YYYY/02/1" and then "YYYY/2/1". The result must
    	// have at least 10 characters.
    	if (result != null) {
            // 10日未満の場合は日の頭の0を省略
            if ("0".equals(result.substring(8, 9))) {
                StringBuffer buffer = new StringBuffer(result);
                buffer.delete(8, 9);
                result = buffer.toString();
            }
            // 10月未満の場合は月の頭の0を省略
            if ("0".equals(result.substring(5, 6))) {
                StringBuffer buffer = new StringBuffer(result);
                buffer.delete(5, 6);
                result = buffer.toString();
            }

    	}
        return result;
    }

    /**
     * 元データから日付部分の文字列を抽出し、「/」で繋ぎます。
     *
     * 例: 2011/02/01
     */
    public static String formatDateString(String displayDate, boolean isDayDelete){

    	String result;

        if(displayDate != null && !"".equals(displayDate)){

            // 最後の「:」以降、または先頭10文字以降を切り捨て
            if (isDayDelete) {
                // With isDayDelete the text is cut at the last ':', which drops the seconds of
                // "yyyy-MM-dd HH:mm:ss" but keeps hour and minute; otherwise only the first 10
                // characters, the date, remain. A string without ':' makes lastIndexOf return -1
                // and substring throw.
                result = displayDate.substring(0, displayDate.lastIndexOf(":"));
            } else {
                result = displayDate.substring(0, 10);
            }
            // ハイフンを「/」に変更
            result = result.replace("-", "/");
        }else{
        	result = null;
        }

        return result;
    }

    /**
     * 「yyyy-MM-dd HH:mm:ss」形式の日付をGMTに変換します。
     * 解析できない場合は「9999-01-01 00:00:00」を返します。
     */
    public static String convertDateToGmt(String date) {
        if(date == null)
            return null;

        String result = null;
        // The input is parsed in the device's default zone and reformatted in GMT, so on a device
        // set to UTC+9 a time of 10:00:00 becomes 01:00:00 the same day; parse failures return the
        // fixed fallback string rather than null.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        Date targetDate = null;

        try{
        	targetDate = df.parse(date);
        }
        catch (NullPointerException e)
        {
        	AppLogger.logError(e.toString());
        	return "9999-01-01 00:00:00";
        }
        catch (ParseException e)
        {
        	AppLogger.logError(e.toString());
        	return "9999-01-01 00:00:00";
        }

        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        result = df.format(targetDate);
        return result;
    }

    public static String normalizeText(String textstr)
    {
        String normalStr = "";
        // null becomes "" before any work; only half-width and full-width spaces are removed,
        // before NFKC, while tabs and line breaks are kept.
        if (textstr == null) return normalStr;
        // 半角・全角スペースを削除
        textstr = textstr.replaceAll("[ 　]", "");
        // 文字列全般の正規化は Unicodeの正規化因子NFKCに準拠
        textstr = Normalizer.normalize(textstr, Normalizer.Form.NFKC);
        textstr = TextNormalizer.collapse(textstr);
        normalStr = TextNormalizer.sanitize(textstr);

        return normalStr;

    }

    /**
    *コンテンツタイプに合わせたファイル拡張子を取得します。
    *
    * @return 拡張子
    */
   public static String getFileExtension(int contentType){
   	String extension = "";
   	// Unknown codes give "", which getContentTypeCode maps to 2 like any other value besides "jpg"
   	// and "book".
   	if (50 == contentType ||
   		51 == contentType)
   		{
   		extension = "jpg";
   	    }
   	    else if (20 == contentType ||
   	    	21 == contentType)
   	    	{
   	    	extension = "book";
   	    	}
   	    else if(30 == contentType)
   	    	{
   	    	extension = "xmdf";
   	    	}
          else if(70 == contentType)
          {
              extension = "lvf";
          }
          else if(60 == contentType)
   	    	{
   	    	extension = "omf";
   	    	}
   	    	else
   	    	{
   	    	extension = "";
   	    	}
   	    return extension;
   	 }

    /**
     * 数値の文字列かどうかを判定します。
     * @param s
     * @return
     */
    public static boolean isNumeric(String s) {
        try {
            // Accepts anything Long.parseLong accepts, including a leading '+' or '-', and rejects
            // null, empty strings and values outside the long range.
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 15桁の数値の会員Noかを判定します。
     */
    public static boolean isValidMemberNo(String userNo) {
        // A null userNo throws on length(); 15 digits always fit in a long, so isNumeric fails
        // only on non-digit content.
        return userNo.length() == 15 && isNumeric(userNo);
    }

    /**
     * 引数のコンテンツIDの2桁目から11桁目（タイトルID）を取得します。
     *
     * @param contentId コンテンツID
     * @return タイトルID
     */
    public static String extractTitleId(String contentId)
    {
        if (contentId != null && isValidMemberNo(contentId))
        {
            // "123456789012345" gives "2345678901"; anything that fails isValidMemberNo gives
            // null.
            return contentId.substring(1, 11);
        }
        else
        {
            return null;
        }
    }

    /**
     *
     * @Method名 :getPrefsName
     * @処理概要 : 取得します SharedPreferencesで使用する名前
     *
     * @return String SharedPreferencesで使用する名前
     */
    public static String getPrefsName() {
        return prefsName;
    }

    /**
     *
     * @Method名 : setPrefsName
     * @処理概要 : 格納します SharedPreferencesで使用する名前
     *
     * @param name String SharedPreferencesで使用する名前
     */
    public static void setPrefsName(String name) {
        prefsName = name;
    }

    /**
     *
     * @Method名 : getUserTypeLabel
     * @処理概要 : 取得します 会員種別ラベル
     *
     * @param userNo 会員No
     * @return String 会員種別ラベル
     */
    public static String getUserTypeLabel(Context context, String userNo) {
        String userTypeStr = "";

        // The serial number without leading zeros is joined to a label chosen by the first
        // character: '0' picks the general-member label and anything else the shared-member label,
        // so "012345678900007" gives "7" followed by the general label.
        if (userNo != null && userNo.length() >= 15) {

            try {
                // 会員Noの先頭が「0」か
                boolean isGeneralUser = userNo.substring(0, 1).equals(String.valueOf(0));
                // 会員種別連番を取得
                String serialNo = AppUtils.parseSerialSuffix(userNo);
                // 文字列の会員種別ラベルを取得
                String stringResUserType = isGeneralUser ? context.getResources().getString(R.string.generalMemberLabel) : context.getResources().getString(R.string.sharedMemberLabel);
                // When parseSerialSuffix returns "", parseInt throws NumberFormatException, which
                // is caught and leaves the result "".
                userTypeStr = Integer.parseInt(serialNo) + stringResUserType;

            } catch (IndexOutOfBoundsException e) {
                AppLogger.logError(e.toString());
            } catch (NumberFormatException e) {
                AppLogger.logError(e.toString());
            }
        }
        return userTypeStr;
    }

    /**
     *
     * @Method名 : parseSerialSuffix
     * @処理概要 : 取得します 引数の会員Noに含まれる会員種別連番
     *
     * @param userNo 会員No
     * @return String 会員種別連番
     */
    public static String parseSerialSuffix(String userNo) {
        String serialNo = "";
        if (userNo != null && userNo.length() >= 15) {
            // Characters at indexes 11 to 14 (the 12th to 15th) are parsed, which drops leading
            // zeros so "0007" becomes "7"; non-digits there log an error and leave "".
            try {
                // 会員種別連番を取得(会員No12～15桁目)
                serialNo = String.valueOf(Integer.parseInt(userNo.substring(11, 15)));
            } catch (NumberFormatException e) {
                AppLogger.logError(e.toString());
            }
        }
        return serialNo;
    }

    /**
     * 渡された数値をピクセルサイズで変換します
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to nearest: 10 dp at density 2.625 is
        // 26.25 + 0.5 = 26.75, cast to 26.
        return (int) (dp * scale + 0.5f);
    }

    public static void setFirebaseInitialized(boolean flag){
    	AppUtils.firebaseInitialized = flag;
    }


	public static boolean isAnalyticsEnabled() {
		// Returns the flag that initFirebase sets through setFirebaseInitialized.
		return firebaseInitialized;
	}

	public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Uses the older NetworkInfo API; true only when the active network is connected and
            // of Wi-Fi type, and unlike isNetworkAvailable a download pause does not affect it.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Wi-Fi接続中の処理
                	return true;
                }
            }
        }
        return false;
    }

    /**
	 * レビュー依頼の回数が3回未満で、前回の依頼日時が未設定または1か月以上前かを判定します。
	 *
	 * */
	public static boolean isReviewPromptDue(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);

        final int MAX_COUNT = 3;

        // Based on the stored prompt count, at most three prompts are ever due.
        if (prefs.getAppReviewCount() >= MAX_COUNT) {
            return false;
        }

		String lastReviewDate = prefs.getAppReviewDate();
        // When no earlier prompt has been recorded, the prompt is due at once.
        if (lastReviewDate == null) {
            return true;
        }

		Calendar oneMonthAgo = Calendar.getInstance();
        oneMonthAgo.add(Calendar.MONTH, -1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String oneMonthAgoStr = dateFormat.format(oneMonthAgo.getTime());
        // lastReviewDate must be a GMT "yyyy-MM-dd HH:mm:ss" string like oneMonthAgoStr; true when
        // the last prompt is strictly older than one month, while an empty or unparseable value
        // makes isDateAfter return false, so nothing is due.
        if (AppUtils.isDateAfter(lastReviewDate, oneMonthAgoStr)) {
            return true;
        } else {
            return false;
        }
	}


	public static boolean isBelowReviewThreshold(Context context) {
        if (isReviewPromptDue(context) == false) {
            return false;
        }

		int books_read_count = getNumberOfBooksRead(context);
        AppPreferences prefs = AppPreferences.getInstance(context);

        // The threshold grows by 10 per prompt: 10 books before the first, 20 before the second,
        // 30 before the third; with count 1 and 15 books read this returns true and
        // isAboveReviewThreshold returns false.
        if (books_read_count < (prefs.getAppReviewCount() * 10) + 10 ) {
            return true;
        } else {
            return false;
        }
	}

	public static boolean isAboveReviewThreshold(Context context) {
        if (isReviewPromptDue(context) == false) {
            return false;
        }

		int books_read_count = getNumberOfBooksRead(context);
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Exact complement of isBelowReviewThreshold whenever a prompt is due; both return false
        // when it is not.
        if (books_read_count >= (prefs.getAppReviewCount() * 10) + 10 ) {
            return true;
        } else {
            return false;
        }
	}

	public static int getNumberOfBooksRead(Context context) {
        // Each call runs a database query for the count.
        return DatabaseManager.getInstance().getFinishReadingCount2(context);
	}

   public static String getBooksReadMessage(Context context, String reviewDate, boolean isGmtToCurrentTime) {

        // isGmtToCurrentTime is passed on as isDayDelete, so true keeps hour and minute and false
        // shows only the date; the result fills the dateMessage format string.
        String reviewDateStr = AppUtils.formatDisplayDate(reviewDate, isGmtToCurrentTime);
        String reviewMessage  = context.getString(R.string.dateMessage, reviewDateStr);
        return reviewMessage;
    }

	/**
	 * ExistingWorkPolicy.KEEP を指定することで、同じ作業はキャンセルされない
	 *
	 */
    public static void enqueueDelayedWork(Class workerClass, String work_name, int delay, String delay_tag, Data inputData) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass);
        // delay is in seconds.
        builder.setInitialDelay(delay, TimeUnit.SECONDS);
        builder.addTag(delay_tag);

        if (inputData != null)
            builder.setInputData(inputData);

        // With KEEP, while unique work of the same name is still pending or running the new
        // request is dropped, so repeated calls neither reset the delay nor replace inputData.
        WorkManager.getInstance(CmoaApplication.getInstance()).enqueueUniqueWork(work_name, ExistingWorkPolicy.KEEP, builder.build());
    } // enqueueDelayedWork()

    /**
    *
    * 自アプリの起動インテント情報を取得します
    *
    * @param context コンテキスト
    * @return インテント情報
    */
    public static Intent getLaunchIntent(Context context){
    	PackageManager pm = context.getPackageManager();
    	// Returns null when the package has no launcher activity; showNotification checks for that
    	// case.
    	return pm.getLaunchIntentForPackage(context.getPackageName());
    }

    /** EMS通知オープン用のアクション名を返します。 **/
    public static String getEmsOpenAction(Context context){
    	// Senders and receivers must use these exact package-qualified strings; the two actions
    	// differ only in their suffix.
    	return context.getPackageName() + ".EMS_OPEN_NOTIFICATION";
    }

    /** EMS通知表示用のアクション名を返します。 **/
    public static String getEmsShowAction(Context context){
    	return context.getPackageName() + ".EMS_SHOW_NOTIFICATION";
    }


    /**
    *
    * ログ用のZipファイルを作成します。
    *
    * @param context コンテキスト
    * @param logDirectory ログファイルのディレクトリ
    * @return zipFilePath zipファイルパス
    */
    public static String createLogZip(Context context, String logDirectory) {
    	String zipFilePath = null;
    	ZipOutputStream zos = null;
        AppPreferences prefs = AppPreferences.getInstance( context.getApplicationContext() );
    	// 出力開始時間（yyMMdd_HHmmss形式）
    	String timeStampStr = AppUtils.formatCurrentDate("yyMMdd_HHmmss");
        // The archive name joins a local-time yyMMdd_HHmmss stamp and the user number as
        // "log_<stamp>_<userNo>.zip", stored in the app data directory.
        String userNo = prefs.getUserNo();
        // 出力ファイル名
        String zipFileName = String.format("log_%s_%s.zip", timeStampStr, userNo);

        // zipファイルの保存先
        zipFilePath = StoragePaths.getAppDataDir() + "/" + zipFileName;

        // 出力先ファイル
        File toDir = new File(zipFilePath);

        // 出力元データ
        File fromDir = new File(logDirectory);

        // Log files go in first, then the shared database file, then the per-user database whose
        // folder is named by the encrypted user number; each entry name is the file's absolute
        // path with the archive's parent directory removed and the leading separator dropped.
        try {

            // zipファイルのストリームを作成
            zos = new ZipOutputStream(
                    new FileOutputStream(zipFilePath));

            // 圧縮処理
            addDirectoryToZip(zos, toDir, fromDir);

            // DBファイル（CmoaBookShelf.db）のファイルのパスを作成
            String databasePathName = StoragePaths.getDatabasePath("CmoaBookShelf.db");
            // 指定したファイルを File 型で作成
            File dbFile = new File(databasePathName);

            // DBファイル（CmoaBookShelf.db）を追加
            addFileToZip(zos, toDir, dbFile, dbFile.getAbsolutePath().replace(
                            toDir.getParent(), "").substring(1), "Shift_JIS");

            // 会員ごとのDBファイル（CmoaBookShelfUser.db）を追加
            String encryptedUserNo = AesCipher.encryptWithDefaultKey(prefs.getUserNo(), 10);

            String databaseUserPathName = StoragePaths.getDatabaseFilePath(encryptedUserNo, "CmoaBookShelfUser.db");
            File dbUserFile = new File(databaseUserPathName);
            addFileToZip(zos, toDir, dbUserFile, dbUserFile.getAbsolutePath().replace(
                    toDir.getParent(), "").substring(1), "Shift_JIS");


        }
        catch(FileNotFoundException e)
        {
            AppLogger.logError(e.toString());
        }
        finally
        {
            // Each close step has its own try, so a failure in one does not skip the others and
            // the file handle is still released.
            if(zos != null)
            {
                try
                {
                    zos.closeEntry();
                }
                catch(Exception e)
                {
                    AppLogger.logError(e.toString());
                }
                try
                {
                    zos.flush();
                }
                catch(Exception e)
                {
                    AppLogger.logError(e.toString());
                }
                try
                {
                    zos.close();
                }
                catch(Exception e)
                {
                    AppLogger.logError(e.toString());
                }
            }
        }
        // The path is returned even when writing failed, so callers need to check the file itself
        // before using it.
        return zipFilePath;
    }

    private static void addDirectoryToZip(ZipOutputStream zos, File toFile, File fromFile)
    {
        // Recurses through subdirectories; a fromFile that is not a directory adds nothing.
        if (fromFile.isDirectory())
        {
            File[] files = fromFile.listFiles();
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    addDirectoryToZip(zos, toFile, file);
                }
                else
                {
                    File f = file.getAbsoluteFile();
                    // Skips the archive itself, so a log directory that contains the output does
                    // not try to compress its own file.
                    if(!f.equals(toFile))
                    {
                        String fileName = file.getAbsolutePath().replace(
                                toFile.getParent(), "").substring(1);
                        String encode = "Shift_JIS";
                        addFileToZip(zos, toFile, file, fileName, encode);
                    }
                }
            }
        }
    }

    private static boolean addFileToZip(ZipOutputStream zos, File toFile, File target, String fileName, String encode)
    {
        // Compression level 5 on the 0–9 scale is set on every call and applies to entries written
        // afterwards.
        zos.setLevel(5);
        BufferedInputStream bis = null;
        try
        {
            // ZIPエントリーの情報を書き出す
            ZipEntry zipEntry = new ZipEntry(fileName);
            zos.putNextEntry(zipEntry);

            // ファイルからZIP形式で圧縮しストリームに書き出す
            bis = new BufferedInputStream(new FileInputStream(target));
            int read;
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];

            // Copies in 1 KB chunks until read returns -1 at end of file.
            while( (read = bis.read(buffer, 0, BUFFER_SIZE)) != -1 )
            {
                zos.write(buffer, 0, read);

            }
            bis.close();

            // エントリを閉じる
            zos.closeEntry();
            return true;
        }
        catch (Exception e)
        {
            AppLogger.logError(e.toString());
            return false;
        }
        finally
        {
            if(bis != null)
            {
                try
                {
                    bis.close();
                }
                catch(IOException e)
                {
                    AppLogger.logError(e.toString());

                }
            }
            try
            {
                // Runs on failure too, so a half-written entry is closed and the next putNextEntry
                // can proceed; on success the entry was already closed and this second call has
                // nothing to do.
                zos.closeEntry();
            }
            catch (IOException e)
            {
                AppLogger.logError(e.toString());
            }
        }
    }

    /**
     * 「^」「%」「(」「)」の前に「^」を付けてエスケープします。
     */
    public static String escapeLikePattern(String word) {
        String[] specialChars = {"^", "%", "(", ")"};
        // "^" is handled first so that escapes inserted for later characters are not escaped
        // again: "a^b%" becomes "a^^b%" and then "a^^b^%".
        for (int i = 0; i < 4; i++) {
            String target = specialChars[i];
            if (word.contains(target)) {
                if (target.equals("'")) {
                    word = word.replace(target, "''");
                } else {
                    word = word.replace(target, "^" + target);
                }
            }
        }
        return word;
    }

    /** Volume number of a content id: its last four digits, without leading zeros. */
    public static String getVolumeNumber(String contentId) {
        // Takes the last four characters and parses them, so an id ending in "0012" gives "12";
        // ids shorter than four characters or with non-digits there throw.
        return String.valueOf(Integer.parseInt(contentId.substring(contentId.length() - 4)));
    }

    /** Volume label of a content id, e.g. "3巻". */
    public static String getVolumeLabel(Context context, String contentId) {
        return context.getString(R.string.volume_label_format, getVolumeNumber(contentId));
    }

    /**
     * ソフトキーボードの表示・非表示を切り替えます。
     */
    public static void toggleSoftInput(Context context, EditText editText, boolean show) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            inputMethodManager.showSoftInput(editText, 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * URLのクエリパラメータ「action」の値を取得します。
     */
    public static String getActionParameter(String url) {
        try {
            // Opaque URIs such as "mailto:x" make getQueryParameter throw
            // UnsupportedOperationException and a null url throws NullPointerException, both
            // giving ""; a URL without an action parameter returns null, not "".
            return Uri.parse(url).getQueryParameter("action");
        } catch (NullPointerException e) {
            AppLogger.logError(e.toString());
        } catch (UnsupportedOperationException e) {
            AppLogger.logError(e.toString());
        }
        return "";
    }

    public static int getColorCompat(Context context, int color) {
        // The two-argument getColor needs API 23 or later and resolves theme attributes in the
        // color against the context's theme.
        return context.getResources().getColor(color, context.getTheme());
    }

/** 自プロセスを終了します **/
    public static void killApp()
    {
    	// Ends the process at once: no activity or service lifecycle callbacks run, and unsaved
    	// state or pending SharedPreferences apply() writes may be lost.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String buildAuthToken(Context context, String extention){
    	String userNo = AppPreferences.getInstance(context).getUserNo();
    	// Both keys come from the encrypted user number, the second with the extension and the
    	// suffix "2" appended before encryption; StoragePaths combines them into the path.
    	String userKey = AesCipher.encryptWithDefaultKey(userNo, 10);
    	String fileKey = AesCipher.encryptWithDefaultKey(userNo + extention + "2", 10);
    	return StoragePaths.getBinContentsDir(userKey, fileKey);
    }
    
    public static String buildDownloadToken(Context context, String packetId, String contentsId, String contentsType, int DownloadMode){
    	String token = null;
        // Mode 1 builds a path under the trial directory from packetId and the content type code
        // alone, without the user number; any other mode nests under the encrypted user number and
        // contentsId, with a file key from user number, packetId and type code, where "jpg" or
        // "book" appends 3 and anything else 2.
        if (DownloadMode == 1)
        {
            token = StoragePaths.getTrialDir(AesCipher.encryptWithDefaultKey("00000000" + packetId + AppUtils.getContentTypeCode(contentsType), 10));
        }
        else
        {
        	String userNo = AppPreferences.getInstance(context).getUserNo();
            token = StoragePaths.getNestedContentsDir(AesCipher.encryptWithDefaultKey(userNo, 10), contentsId, AesCipher.encryptWithDefaultKey(userNo + packetId + AppUtils.getContentTypeCode(contentsType), 10));
        }
        return token;
    }
    
    public static String buildEncodedUserKey(Context context){
        // Same user folder as buildAuthToken, but with an empty file key.
        return StoragePaths.getBinContentsDir(AesCipher.encryptWithDefaultKey(AppPreferences.getInstance(context).getUserNo(), 10), "");
    }

    /**
     * ログイン有無を判定します。
     * @param context
     * @return True：ログイン、False：ログインなし
     */
    public static boolean hasLoggedInUser(Context context){
    	Uri userIdUri = Uri.withAppendedPath(LoginInfoProvider.USER_INFO_URI, "userId");
        // Asks the login info content provider for its userId entry.
        Cursor userInfoCursor = context.getContentResolver().query(userIdUri, null, null, null, null);
        try {
            if(userInfoCursor != null && userInfoCursor.getCount() > 0){
                int columnIndex = userInfoCursor.getColumnIndex("data");
                // Only the first row is read; getCount() > 0 ensures moveToNext lands on a row.
                userInfoCursor.moveToNext();
                String userNo = userInfoCursor.getString(columnIndex);
                // A user counts as logged in when the value is not blank and not the literal
                // "00000000".
                if(AppUtils.isNotBlank(userNo) && !userNo.equals("00000000")){
                    return true;
                }
            }
        } finally {
            // The finally closes the cursor on every path, including the early return of true.
            if(userInfoCursor != null){
                userInfoCursor.close();
            }
        }
        return false;
    }

}
