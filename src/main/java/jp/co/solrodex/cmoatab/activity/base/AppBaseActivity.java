package jp.co.solrodex.cmoatab.activity.base;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.cleanup.ContentCacheTask;
import app.cleanup.SdContentMoveTask;
import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.ui.widget.OptionDialogFragment;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogFactory;
import app.util.ExternalStorage;
import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.api.access.CheckVersionUpApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetBookShelfListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetDlContentApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetMaxChapterApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetNewComicApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetTitleListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetUserInfoApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfTitleDelApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfTitleMovApiAccessor;
import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpRequest;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpResponse;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetMaxChapterRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetUserInfoRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleRequest;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.info.SyncApiInfo;
import jp.co.solrodex.cmoatab.api.util.CmoaApiTask;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.download.DownloadInfo;
import java.io.File;
import jp.co.gartevex.binb.app.lib.BinBReaderView;
import jp.co.solrodex.cmoatab.service.BinBWrapper;

/**
 * Base of the app's screens, the reader included (ViewerBaseActivity shows dialogs its own way and
 * answers its own API calls): dialogs, state checks, routing by screen id, API calls and their
 * answers, the bookshelf sync and the download callbacks.
 */
public abstract class AppBaseActivity extends DownloadActivity {

    /** Screen id to activity class name; startActivityRouted routes by these names. */
    private static final SparseArray<String> SCREENS = new SparseArray<>();

    static {
        String pkg = "jp.co.solrodex.cmoatab.activity.";
        String[] names = {"1:EnterActivity", "2:TutorialActivity", "3:LoginActivity", "5:BookshelfViewPagerActivity",
                "6:RecentActivity", "7:PurchasedAllActivity", "8:NewComicActivity", "9:NewsActivity",
                "10:NewsDetailActivity", "11:HelpActivity", "12:SettingActivity", "21:SettingActivity",
                "23:SettingActivity", "26:SettingActivity", "16:BookshelfEditActivity", "27:SettingInquireActivity",
                "31:SettingPasscodeActivity", "32:SettingPasscodeActivity", "33:SampleBrowseActivity",
                "35:ReviewActivity", "38:ExternalLoginActivity", "40:WebStartActivity", "42:LoginGuideActivity",
                "43:HiddenBookListActivity", "44:BookshelfDetailActivity", "45:SearchResultsActivity",
                "52:FreeActivity"};
        for (String name : names) {
            String[] idAndName = name.split(":");
            SCREENS.put(Integer.parseInt(idAndName[0]), pkg + idAndName[1]);
        }
        SCREENS.put(53, "jp.co.solrodex.cmoatab.viewer.binb.BinbViewerActivity");
    }

    /** Weak self for the static tasks of the screens. */
    protected final WeakReference<AppBaseActivity> selfReference = new WeakReference<>(this);

    /** API tasks started by runApiTask and not answered yet. */
    protected final List<CmoaApiTask> apiTasks = new ArrayList<>();

    /** Set by the footer when the tapped item is the current screen. */
    protected boolean activityReset = false;

    /** Set by WebStartActivity when it opened the app-review prompt. */
    public boolean reviewPending = false;

    /** The SQL-error sink: shows the select or execute error dialog. */
    protected final DatabaseManager.Task errorHandler = mode -> {
        ExceptionBase e = new ExceptionBase(1, "AA", "SQL", "1001");
        openDialog(2, mode == DatabaseManager.Task.TaskMode.query ? DialogType.SQL_ERROR_SELECT : DialogType.SQL_ERROR_EXE,
                e.getTitle(getApplicationContext()), e.getLocalizedText(getApplicationContext()), false);
    };

    private final EnumMap<DialogType, String> dialogTags = new EnumMap<>(DialogType.class);
    private final ArrayList<String> urlList = new ArrayList<>();
    private boolean delayed = false;
    private boolean finishRequested = false;
    private boolean syncFlag = false;
    private CheckVersionUpResponse versionResponse = null;

    private final Handler apiHandler = new Handler(Looper.getMainLooper(), msg -> {
        for (int i = apiTasks.size() - 1; i >= 0; i--) {
            if (apiTasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
                apiTasks.remove(i);
            }
        }
        closeDialog(DialogType.SERVER_CONNECT);
        callBackApi(msg);
        return true;
    });

    private final OptionDialogFragment.OptionDialogListener dialogListener = new OptionDialogFragment.OptionDialogListener() {
        @Override
        public void onClick2(DialogType item, int which) {
            closeDialog(item);
            onDialogClick(item, which);
        }

        @Override
        public void onToggle(DialogType item, int which, boolean linkMode) {
            closeDialog(item);
            onDialogClick(item, which);
        }

        @Override
        public void onInput(DialogType item, int which, String inputText) {
            closeDialog(item);
            onDialogClick(item, which);
        }

        @Override
        public void onDismiss(DialogType item) {
            dialogTags.remove(item);
        }
    };

    // ------------------------------------------------------------------ //
    // Dialogs
    // ------------------------------------------------------------------ //

    @Override
    protected void openDialog(int type, DialogType id, String message) {
        openDialog(type, id, null, message, true);
    }

    protected void openDialog(int type, DialogType id, String message, boolean cancelable) {
        openDialog(type, id, null, message, cancelable);
    }

    protected void openDialog(int type, DialogType id, String title, String message) {
        openDialog(type, id, title, message, true);
    }

    @Override
    protected void openDialog(int type, DialogType id, String title, String message, boolean cancelable) {
        openDialog(type, id, title, message, null, false, cancelable);
    }

    protected void openDialog(int type, DialogType id, String title, int[] buttonIds, boolean singleLine) {
        openDialog(type, id, title, null, buttonIds, singleLine, true);
    }

    protected void openDialog(int type, DialogType id, String title, String message, int[] buttonIds,
            boolean singleLine, boolean cancelable) {
        Bundle extras = new Bundle();
        extras.putString("Message", message);
        extras.putIntArray("ButtonIds", buttonIds);
        extras.putBoolean("SingleLine", singleLine);
        showDialog(type, id, title, cancelable, extras);
    }

    /**
     * A list of texts; the chosen index arrives in onDialogClick.
     */
    protected void openSelectDialog(int type, DialogType id, String title, String[] items, boolean cancelable) {
        Bundle extras = new Bundle();
        extras.putStringArray("ButtonItems", items);
        showDialog(type, id, title, cancelable, extras);
    }

    /**
     * One dialog per type at a time; a second request for an open type is dropped.
     */
    private void showDialog(int type, DialogType id, String title, boolean cancelable, Bundle extras) {
        if (isFinishing() || dialogTags.containsKey(id)) {
            return;
        }
        extras.putInt("Type", type);
        extras.putInt("DialogId", id.ordinal());
        extras.putString("Title", title);
        extras.putBoolean("Cancelable", cancelable);
        String tag = "dialog_tag_base_" + id;
        try {
            DialogFragment fragment = DialogFactory.create(extras, dialogListener);
            getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            dialogTags.put(id, tag);
        } catch (IllegalStateException e) {
            AppLogger.logDebug(e.toString());
        }
    }

    protected void closeDialog(DialogType id) {
        dialogTags.remove(id);
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_tag_base_" + id);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Button or list choice of a dialog; which is a DialogInterface button or a list index.
     */
    protected void onDialogClick(DialogType id, int which) {
        switch (id) {
        case DOWNLOAD_WIFI_CONFIRM:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                doBindService(DL_STATUS_START);
            }
            break;
        case BINB_DL_ERROR_RETRY:
        case DL_ERROR_RETRY:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                doBindService(DL_STATUS_RETRY);
            } else {
                doUnbindService(true, true);
            }
            break;
        case VER_UP_ANY:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                launchAppStore();
            } else {
                onAplVerCheckEnd();
            }
            break;
        case VER_UP_ABSOLUTE:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                launchAppStore();
            }
            finishWithError();
            break;
        case SQL_ERROR_SELECT:
        case SQL_ERROR_EXE:
        case ERROR_FINISH:
            finishWithError();
            break;
        case MAIL_DOMAIN_CHECK:
            onMailDomainCheck(which);
            break;
        default:
            break;
        }
    }

    protected void showOffLineDialog() {
        openDialog(2, DialogType.OFFLINE, getString(R.string.offlineMessage));
    }

    protected void showErrorDialogAndFinish() {
        ExceptionBase e = new ExceptionBase(1, "AA", "NET", "1001");
        openDialog(2, DialogType.ERROR_FINISH, e.getTitle(getApplicationContext()), e.getLocalizedText(getApplicationContext()), false);
    }

    protected void openImpossiblePurchaseDialog() {
        openDialog(2, DialogType.COM_DIALOG_OK, getString(R.string.impossible_purchase), false);
    }

    @Override
    protected void onSqlError() {
        errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
    }

    // ------------------------------------------------------------------ //
    // State
    // ------------------------------------------------------------------ //

    protected CmoaApplication getCmoaAppInstance() {
        return CmoaApplication.getInstance();
    }

    protected int getIntegerRes(int id) {
        return getResources().getInteger(id);
    }

    /**
     * Logged in: a user id and number are stored and at least one bookshelf exists.
     */
    protected boolean isLogin() {
        try {
            if (hasUserIdAndNo()) {
                if (DatabaseManager.getInstance().getBookShelfCount(getApplicationContext()) >= 1) {
                    getSettingManager().setUserSettingTableEnabled(true);
                    return true;
                }
                AppLogger.logDebug("ユーザー情報取得済み、本棚未取得");
            }
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            openDialog(2, e.getDialogType(), e.getTitle(getApplicationContext()), e.getLocalizedText(getApplicationContext()));
        }
        return false;
    }

    protected boolean isOnline() {
        return AppUtils.isNetworkAvailable(getApplicationContext());
    }

    /**
     * Locked: the user table is in use and a passcode is stored.
     */
    protected boolean isLocked() {
        try {
            return getSettingManager().isUserSettingTableEnabled()
                    && AppUtils.isNotBlank(DatabaseManager.getInstance().getPassCode2(getApplicationContext()));
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            errorHandler.execute(DatabaseManager.Task.TaskMode.query);
            return false;
        }
    }

    /** A login of the former app that can be carried over. */
    protected boolean isLoginStateStored() {
        return getSharedPreferences("CMOA_PREFERENCES", Context.MODE_PRIVATE).getString("loginStatus", null) != null;
    }

    protected boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(ExternalStorage.getStorageState(0));
    }

    /** Where downloads are kept: 0 the device, 1 the SD card. */
    protected int getPurchaseState() {
        return DatabaseManager.getInstance().getSettingDataSave2(getApplicationContext());
    }

    /** Storage permissions still to ask for on this API level. */
    public ArrayList<String> getMultiPermissions() {
        ArrayList<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return list;
    }

    /** Taps are ignored for 500 ms after delayNotify. */
    protected boolean isDelayed() {
        return delayed;
    }

    protected void delayNotify() {
        delayed = true;
        apiHandler.postDelayed(() -> delayed = false, 500);
    }

    protected boolean isSyncFlagSet() {
        return syncFlag;
    }

    protected void setSyncFlag(boolean flag) {
        syncFlag = flag;
    }

    protected void resetSyncFlag() {
        syncFlag = false;
    }

    // ------------------------------------------------------------------ //
    // Intent tests: a one-shot extra counts only with a time_stamp newer than the one stored
    // under the extra's name.
    // ------------------------------------------------------------------ //

    private boolean isNewIntent(Intent intent, String key) {
        if (intent == null || !intent.getBooleanExtra(key, false)) {
            return false;
        }
        return intent.getLongExtra("time_stamp", -1) > getSettingManager().getLongPref(getApplicationContext(), key);
    }

    protected boolean isAppFinishIntent(Intent intent) {
        return isNewIntent(intent, "app_finish");
    }

    protected boolean isAppErrorFinishIntent(Intent intent) {
        return isNewIntent(intent, "app_error_finish");
    }

    protected boolean isSampleFinishIntent(Intent intent) {
        return isNewIntent(intent, "sample_content_finish");
    }

    protected boolean isNextComicIntent(Intent intent) {
        return isNewIntent(intent, "next_comic_flg");
    }

    protected boolean isTranslateIntent(Intent intent) {
        return isNewIntent(intent, "translate_chk_flg");
    }

    protected boolean isNotificationIntent(Intent intent) {
        return isNewIntent(intent, "notification_flg");
    }

    protected boolean isStartupPassIntent(Intent intent) {
        return isNewIntent(intent, "startup_pass");
    }

    protected boolean isTrialIntent(Intent intent) {
        return isNewIntent(intent, "trial_flg");
    }

    protected boolean isDlErrorIntent(Intent intent) {
        return isNewIntent(intent, "dl_error_flg");
    }

    protected boolean isStoreReadIntent(Intent intent) {
        return isNewIntent(intent, "store_read_flg");
    }

    // ------------------------------------------------------------------ //
    // Routing by screen id
    // ------------------------------------------------------------------ //

    /**
     * Starts the screen of the id; the intent (may be null) gets the caller's activity_id unless
     * it carries one.
     */
    protected void startActivityRouted(int activityId, Intent intent, boolean forResult, int flags) {
        Intent target = intent != null ? intent : new Intent();
        target.setClassName(getPackageName(), SCREENS.get(activityId));
        if (!target.hasExtra("activity_id")) {
            target.putExtra("activity_id", getActivityId());
        }
        target.addFlags(flags);
        if (forResult) {
            startActivityForResult(target, activityId);
        } else {
            startActivity(target);
        }
    }

    protected void startActivityForResultWith(int activityId, Intent intent) {
        startActivityRouted(activityId, intent, true, 0);
    }

    protected void startActivityById(int activityId) {
        startActivityRouted(activityId, null, true, 0);
    }

    protected void startActivityWithFlags(int activityId, int flags) {
        startActivityRouted(activityId, null, true, flags);
    }

    /**
     * Leaves this screen for the screen of the id.
     */
    public void finishWithResult(int activityId) {
        setResult(activityId);
        startActivityRouted(activityId, null, false, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    /** Ends the app after a fatal error. */
    protected void finishWithError() {
        setResult(RESULT_CANCELED);
        finishAffinity();
    }

    /** Set while the screen hands over to another and must not be restored. */
    protected void setFinishRequested(boolean requested) {
        finishRequested = requested;
    }

    protected void setResultCode(int resultCode) {
        setResult(resultCode);
    }

    protected void setResultWithIntent(int resultCode, Intent intent) {
        setResult(resultCode, intent);
    }

    /** The reader hands its VIEWER_FINISHED back as its result; it is sent on from here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra("intent_viewer_need_finish_broadcast", false)) {
            sendBroadcast(data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSaveState = !finishRequested;
    }

    // ------------------------------------------------------------------ //
    // Start-up hooks
    // ------------------------------------------------------------------ //

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        checkDataMove();
    }

    /** Runs once the screen's layout is set, when the app-start checks are done. */
    protected void checkDataMove() {
    }

    /** Start of the launch: the maintenance flag of an earlier run is cleared. */
    protected void initStartup() {
        getCmoaAppInstance().setDownloadPaused(false);
    }

    /** The version check passed or the optional update was declined. */
    protected void onAplVerCheckEnd() {
    }

    protected void requestVersionCheck() {
        runApiTask(19, new CheckVersionUpApiAccessor(getApplicationContext(), new CheckVersionUpRequest()));
    }

    /**
     * True when start-up may go on; false when an update dialog was opened. Flag 0 none, 1
     * optional (unless this version was ignored), 2 mandatory.
     */
    protected boolean obtainCheckVersionUp(CheckVersionUpResponse response) {
        versionResponse = response;
        AppPreferences settings = getSettingManager();
        switch (response.getRequireFlg()) {
        case 1:
            String ignored = settings.getIgnoreAplVersion();
            if (ignored != null && ignored.equals(response.getVersion())) {
                return true;
            }
            settings.setIgnoreAplVersion(getApplicationContext(), null);
            openDialog(13, DialogType.VER_UP_ANY, response.getUpdateMessage());
            return false;
        case 2:
            openDialog(4, DialogType.VER_UP_ABSOLUTE, response.getUpdateMessage(), false);
            return false;
        default:
            return true;
        }
    }

    private void launchAppStore() {
        if (versionResponse != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionResponse.getAppUrl())));
        }
    }

    // ------------------------------------------------------------------ //
    // API calls
    // ------------------------------------------------------------------ //

    protected void runApiTask(int code, AbstractApiAccessor... accessors) {
        CmoaApiTask task = new CmoaApiTask(getApplicationContext(), apiHandler, code);
        apiTasks.add(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessors);
    }

    /** runApiTask with a progress dialog that the answer closes. */
    protected void startApiTask(int code, String progressMsg, boolean cancelable, AbstractApiAccessor accessor) {
        openDialog(14, DialogType.SERVER_CONNECT, progressMsg, cancelable);
        runApiTask(code, accessor);
    }

    /**
     * Answer of an API call: msg.what is the response code, msg.obj the BaseResponse (null when
     * nothing came back).
     */
    protected void callBackApi(Message msg) {
        BaseResponse res = (BaseResponse) msg.obj;
        switch (msg.what) {
        case 5:
            if (res != null && res.isSuccess()) {
                onBookShelfListResponse(res);
                // The sync ends when the titles of every shelf are stored.
                if (requestShelfTitles() == 0) {
                    finishSyncNoError(true);
                }
            } else {
                finishSyncNoError(false);
            }
            break;
        case 14:
        case 16:
            checkSyncResponse(res);
            break;
        case 15:
            onSyncTitleMovResponse(res);
            break;
        case 6:
            if (res instanceof GetTitleListResponse && res.isSuccess()) {
                saveTitleList((GetTitleListResponse) res);
                CountDownLatch shelves = ((GetTitleListRequest) res.getSendParam()).getCountDownLatch();
                if (shelves != null && shelves.getCount() == 0) {
                    finishSyncNoError(true);
                }
            } else {
                onSyncFailed(res);
            }
            break;
        default:
            break;
        }
    }

    // ------------------------------------------------------------------ //
    // Sync
    // ------------------------------------------------------------------ //

    /** GetUserInfo (4) and the bookshelf list (5). */
    protected void requestUserInfoAndShelf(boolean retry) {
        Context context = getApplicationContext();
        GetBookShelfListRequest shelves = new GetBookShelfListRequest();
        shelves.setBookShelfUpdateDate(retry ? "0000-00-00 00:00:00"
                : DatabaseManager.getInstance().getStringSetting(context, "KEY_BOOKSHELF_SYNC_DATE"));
        runApiTask(4, new GetUserInfoApiAccessor(context, new GetUserInfoRequest()),
                new GetBookShelfListApiAccessor(context, shelves));
    }

    /**
     * The sync at start: queued shelf changes, then the purchased titles of each shelf (6), the
     * new comics (11) and the chapter counts (33), whose answer ends the sync.
     */
    protected void startSync() {
        runSyncFlow();
        Context context = getApplicationContext();
        requestShelfTitles();
        runApiTask(6, new GetNewComicApiAccessor(context, new GetNewComicRequest()),
                new GetMaxChapterApiAccessor(context, new GetMaxChapterRequest()));
    }

    /**
     * Replays the queued sync requests of the DB to the server, one after the other in queue
     * order. An accepted shelf (14) or title-delete (16) request leaves the queue; each answer
     * reaches callBackApi under its accessor's code, where a title move (15) leaves the queue and
     * counts down the latch that the title requests share. The replay stops at the first failed answer; when all went through,
     * onSyncFinished reports it.
     */
    protected void runSyncFlow() {
        if (!isOnline()) {
            onSyncStopped();
            return;
        }
        new SyncFlowTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SyncFlowTask extends AsyncTask<Void, Message, Boolean> {
        private final WeakReference<AppBaseActivity> activityRef;
        private final Context context;

        SyncFlowTask(AppBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
            context = activity.getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ArrayList<SyncApiInfo> queue = DatabaseManager.getInstance().getSyncApiInfoList2(context);
            // Only a title move's answer counts the latch down (onSyncTitleMovResponse).
            int titleMoves = 0;
            for (SyncApiInfo info : queue) {
                if ("SyncBookshelfTitleMov".equals(AppUtils.getActionParameter(info.getApiReq()))) {
                    titleMoves++;
                }
            }
            CountDownLatch latch = new CountDownLatch(titleMoves);
            for (SyncApiInfo info : queue) {
                AbstractApiAccessor accessor = createSyncAccessor(info, latch);
                BaseResponse response;
                try {
                    response = accessor.executeApi();
                    response.setSendParam(accessor.getSendParam());
                } catch (Exception e) {
                    AppLogger.logError(e.toString());
                    response = null;
                }
                boolean accepted = response != null && response.isSuccess();
                if (accepted && accessor.getResponseCode() != 15) {
                    DatabaseManager.getInstance().deleteSyncInfo(context, info.getApiReq());
                }
                publishProgress(Message.obtain(null, accessor.getResponseCode(), response));
                if (!accepted) {
                    return false;
                }
            }
            return true;
        }

        private AbstractApiAccessor createSyncAccessor(SyncApiInfo info, CountDownLatch latch) {
            String request = info.getApiReq();
            String action = AppUtils.getActionParameter(request);
            if ("SyncBookShelf".equals(action)) {
                SyncBookShelfRequest shelves = new SyncBookShelfRequest(request);
                shelves.setBookShelfUpdateDate(info.getUpdateDt());
                shelves.setApiReq(request);
                return new SyncBookShelfApiAccessor(context, shelves);
            }
            SyncBookShelfTitleRequest titles = new SyncBookShelfTitleRequest(request);
            titles.setTitleUpdateDt(info.getUpdateDt());
            titles.setShelfIds(Uri.parse(request).getQueryParameter("shelf_ids"));
            titles.setApiReq(request);
            titles.setCountDownLatch(latch);
            if ("SyncBookshelfTitleDel".equals(action)) {
                return new SyncBookShelfTitleDelApiAccessor(context, titles);
            }
            return new SyncBookShelfTitleMovApiAccessor(context, titles);
        }

        @Override
        protected void onProgressUpdate(Message... answers) {
            AppBaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.callBackApi(answers[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean allSent) {
            AppBaseActivity activity = activityRef.get();
            if (activity != null && allSent) {
                activity.onSyncFinished(true);
            }
        }
    }

    /** An accepted sync answer; otherwise the sync stops and onSyncFailed reports it. */
    protected boolean checkSyncResponse(BaseResponse response) {
        if (response == null || !response.isSuccess()) {
            onSyncFailed(response);
            return false;
        }
        return true;
    }

    /** Answer of a title move: the request leaves the queue and counts down the shared latch. */
    protected void onSyncTitleMovResponse(BaseResponse response) {
        if (checkSyncResponse(response)) {
            SyncBookShelfTitleRequest request = (SyncBookShelfTitleRequest) response.getSendParam();
            DatabaseManager.getInstance().deleteSyncInfo(getApplicationContext(), request.getApiReq());
            if (request.getCountDownLatch() != null) {
                request.getCountDownLatch().countDown();
            }
        }
    }

    /** The queue is empty: every change reached the server. */
    protected void onSyncFinished(boolean succeeded) {
        stopSyncIndicator();
    }

    /** The replay failed; the rest of the queue stays for the next run. */
    protected void onSyncFailed(BaseResponse response) {
        stopSyncIndicator();
        if (response != null && response.getMessage() != null) {
            AppLogger.logError(response.getMessage());
        }
        finishSyncNoError(false);
    }

    /** The replay could not run (offline). */
    protected void onSyncStopped() {
        stopSyncIndicator();
    }

    protected void stopSyncIndicator() {
        closeDialog(DialogType.SERVER_CONNECT);
    }

    /** End of a sync; screens reload here. */
    protected void finishSyncNoError(boolean succeeded) {
    }

    /** Stores the bookshelves of a GetBookShelfList answer. */
    protected void onBookShelfListResponse(BaseResponse response) {
        GetBookShelfListResponse shelves = (GetBookShelfListResponse) response;
        Context context = getApplicationContext();
        DatabaseManager db = DatabaseManager.getInstance();
        if (shelves.getBookshelfs() != null && !shelves.getBookshelfs().isEmpty()) {
            db.deleteAllBookShelves(context);
            db.insertBookShelfList(context, shelves.getBookshelfs());
        }
        db.setStringSetting(context, "KEY_BOOKSHELF_SYNC_DATE", shelves.getBookShelfUpdateDt());
    }

    /**
     * GetTitleList (6) of each stored shelf, one task each, as one task keeps a single answer per
     * code. The requests share a latch; returns their number.
     */
    protected int requestShelfTitles() {
        Context context = getApplicationContext();
        ArrayList<BookShelfInfo> shelves = DatabaseManager.getInstance().getBookShelfList(context);
        CountDownLatch latch = new CountDownLatch(shelves.size());
        for (BookShelfInfo shelf : shelves) {
            GetTitleListRequest request = new GetTitleListRequest();
            request.setType(1);
            request.setBookShelfId(shelf.getBookShelfId());
            request.setBookShelfInfo(shelf);
            request.setCountDownLatch(latch);
            runApiTask(6, new GetTitleListApiAccessor(context, request));
        }
        return shelves.size();
    }

    /**
     * Stores the titles of one shelf's GetTitleList answer in that shelf, drops the titles the
     * server removed and counts down the latch of the shelves.
     */
    protected void saveTitleList(GetTitleListResponse response) {
        GetTitleListRequest request = (GetTitleListRequest) response.getSendParam();
        Context context = getApplicationContext();
        DatabaseManager db = DatabaseManager.getInstance();
        if (response.getDeleteList() != null) {
            db.deletePurchasedTitlesByIds(context, response.getDeleteList(), request.getBookShelfId());
        }
        if (response.getList() != null) {
            // Stored before the latch counts down: the shelves reload from the database next.
            db.insertPurchasedTitlesNow(context, request.getBookShelfId(), response.getList());
        }
        if (request.getCountDownLatch() != null) {
            request.getCountDownLatch().countDown();
        }
    }

    /** GetTitleList of the hidden titles (34). */
    protected void requestTitleList() {
        GetTitleListRequest request = new GetTitleListRequest();
        request.setType(3);
        runApiTask(34, new GetTitleListApiAccessor(getApplicationContext(), request));
    }

    /** Restarts the queued downloads of an earlier run. */
    protected void restoreDownloadQueue() {
        try {
            if (DatabaseManager.getInstance().getFirstDownloadInfo(getApplicationContext()) != null) {
                downloadResume();
            }
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
        }
    }

    /** Stops the downloads; on logout the queue is wiped and the service stopped. */
    protected void stopDownload(boolean logout) {
        mBinBServiceInfo.mLogoutFlag = logout;
        doBindService(DL_STATUS_STOP);
    }

    // ------------------------------------------------------------------ //
    // Downloads
    // ------------------------------------------------------------------ //

    /** Progress from the download service: below 100 is progress (4), 100 done (2). */
    @Override
    protected void updateState(final String id, final int rate, final boolean isImport) {
        runOnUiThread(() -> {
            if (rate >= 100) {
                downloadNotify(2, id, isImport);
            } else {
                downloadNotify(4, id, rate, isImport);
            }
        });
    }

    /** A content passed its checks and was queued: the download starts. */
    protected void onContentsLoaded(ContentsListInfo info) {
        downloadStart();
    }

    protected void startSampleDownload(String contentId, int contentType) {
        mTmpContentId = contentId;
        mTmpContentType = contentType;
        doBindService(DL_STATUS_SAMPLE);
    }

    protected void cancelSampleDownload() {
        doBindService(DL_STATUS_SAMPLE_STOP);
    }

    /** Reports a download status code to the server (GetDlContent). */
    protected void updateDlStatus(GetDlContentRequest request, String status, String code) {
        request.setStatus(code == null ? status : status + code);
        runApiTask(24, new GetDlContentApiAccessor(getApplicationContext(), request));
    }

    /**
     * Reads the downloads kept in one place again into the DB; 15 is the SD card, whose saved
     * data changed.
     */
    protected void cleanupContentsByType(int storageType) {
        if (storageType == 15) {
            new SdContentMoveTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void startContentTask(ContentsListInfo[] contents, int mode, ContentCacheTask.Listener listener) {
        ContentCacheTask task = new ContentCacheTask(getApplicationContext(), mode);
        task.setListener(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contents);
    }

    /**
     * The download service says the content it downloads can be read now (its first pages are in,
     * with progressive open or for the next comic): the reader opens on it.
     */
    @Override
    protected void binBViewerStart(String contentId, String titleId, int contentNo, String subTitle, String thumb,
            String dlLimitDt, int dispFlg, int bookFormatId, boolean trial, boolean sample, String titleNm, boolean canvas) {
        runOnUiThread(() -> startViewerTask(titleNm, contentId, trial || sample));
    }

    /**
     * Opens the reader (53) on a downloaded content. A finished download is kept only as its zip in
     * storage, so the book is unpacked from it first, off the main thread, unless its folder is
     * there (a download still running).
     */
    protected void startViewerTask(String titleName, String contentId, boolean trial) {
        Context context = getApplicationContext();
        String bookId = BinBWrapper.convContentIDtoBinbCid(contentId);
        ContentsListInfo info = DatabaseManager.getInstance().getDlContentInfo(context, contentId);
        Intent intent = new Intent();
        intent.putExtra("intent_viewer_contents_id", contentId);
        intent.putExtra("intent_viewer_title_name", titleName);
        intent.putExtra("intent_viewer_title_id", BinBWrapper.getInstance().getTitleId(contentId));
        intent.putExtra("intent_viewer_contents_kind", trial ? 1 : 0);
        intent.putExtra("intent_viewer_login_state", isLogin());
        intent.putExtra("content_cid", bookId);
        if (info != null) {
            intent.putExtra("content_fix", "1".equals(info.getLayoutType()));
            intent.putExtra("book_format_id", info.getBookFormatId());
        }
        // What opens is read now: it heads the reading history (RecentActivity). A book that opens
        // on its first download is not stored yet; its bought content stands for it there.
        ContentsListInfo read = info != null ? info : DatabaseManager.getInstance().getPurchasedContentInfo(context, contentId);
        if (read != null) {
            read.setTitleName(titleName);
            read.setReadingDt(AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
            DatabaseManager.getInstance().insertRecentInfo(context, read);
        }
        // Read from now, as the reader's onCreate marks it: a download that ends before the reader opens keeps its folder.
        BinBWrapper.getInstance().setContentId(contentId);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                if (!new File(BinBWrapper.getBinBContentDir(context, contentId)).exists()) {
                    BinBWrapper.getInstance().restoreBinBContents(bookId, BinBReaderView.getBookDir(context));
                }
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
            }
            runOnUiThread(() -> startActivityForResultWith(53, intent));
        });
    }

    // ------------------------------------------------------------------ //
    // Content state
    // ------------------------------------------------------------------ //

    /** 1 the download limit passed, 2 the content is not downloadable, else 0. */
    protected int getStatusCode(String contentId, String dlLimitDt) {
        if (AppUtils.isNotBlank(dlLimitDt) && AppUtils.isBeforeNow(AppUtils.convertDateToGmt(dlLimitDt))) {
            return 1;
        }
        return DatabaseManager.getInstance().getDownloadState(getApplicationContext(), contentId) == 9 ? 2 : 0;
    }

    /** 6 for a content whose display flag withdraws it, else 0. */
    protected int getDlStateCode(int dispFlg, String contentId) {
        return dispFlg == 2 ? 6 : 0;
    }

    /** 7 for a content that is not shown any more, else 0. */
    protected int getDispStatus(ContentsListInfo info) {
        return info.getDispFlg() == 0 ? 7 : 0;
    }

    /**
     * 5 when the title opens: its display flag shows it (2, the distribution ended, withholds it)
     * or contents of it are downloaded; else 0.
     */
    protected int getContentStatus(String titleId, int dispFlg) {
        return dispFlg != 2 || DatabaseManager.getInstance().hasDlTitle(getApplicationContext(), titleId) ? 5 : 0;
    }

    /** 7 for a hidden title, else 0. */
    protected int getTitleStatus(ContentTitleInfo info) {
        return AppUtils.isNotBlank(info.getNonDispDt()) ? 7 : 0;
    }

    public BookShelfInfo getBookShelfInfo(int shelfId) {
        return DatabaseManager.getInstance().getBookShelfById(getApplicationContext(), shelfId);
    }

    protected BookShelfInfo getCurrentBookshelfInfo() {
        return getBookShelfInfo(getSettingManager().getSelectBookId());
    }

    // ------------------------------------------------------------------ //
    // Push setting, clipboard and mail domains
    // ------------------------------------------------------------------ //

    /** Sends the current notification setting. */
    protected void sendPushNow() {
        Context context = getApplicationContext();
        saveNotificationSetting(context, toNotificationStatus(
                androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled()));
    }

    protected void saveNotificationSetting(Context context, String status) {
        AppUtils.setLoadEventName(context, status);
    }

    protected String toNotificationStatus(boolean enabled) {
        return (enabled ? AppUtils.PushState.push_on : AppUtils.PushState.push_off).name();
    }

    protected void copyToClipboard(String text, String label) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label, text));
        openDialog(2, DialogType.CLIPBOARD_COPY_COMPLETE, getString(R.string.clipboard_copy_complete));
    }

    /** Choice of the mail-domain dialog; index into the domains given by addUrl. */
    protected void onMailDomainCheck(int which) {
    }

    protected String getDomainAt(int index) {
        return index >= 0 && index < urlList.size() ? urlList.get(index) : null;
    }

    protected void addUrl(String domain) {
        urlList.add(domain);
    }

    protected void clearUrlList() {
        urlList.clear();
    }

    /**
     * The right domains for a mistyped one: each entry of mail_domains is a right domain followed
     * by its misspellings, comma-joined.
     */
    protected ArrayList<String> getGroupItems(String domain) {
        ArrayList<String> items = new ArrayList<>();
        for (String group : getResources().getStringArray(R.array.mail_domain_groups)) {
            List<String> names = Arrays.asList(group.split(","));
            if (names.indexOf(domain) > 0) {
                items.add(names.get(0));
            }
        }
        return items;
    }

    // ------------------------------------------------------------------ //
    // Purchase check before a story download
    // ------------------------------------------------------------------ //

    /**
     * Asks the server (GetDlContent) whether the story is bought, may be downloaded today and is
     * within its download deadline. Only then is it queued and downloaded; otherwise the user is
     * told and nothing is downloaded. A story downloaded already opens in the reader unasked, as a
     * downloaded volume does.
     */
    public static class PurchaseCheckTask extends AsyncTask<Void, Void, GetDlContentResponse> {
        private final WeakReference activityRef;
        private final ContentsListInfo info;
        private final Context context;
        private boolean readFlag = false;
        private boolean downloaded = false;

        public PurchaseCheckTask(WeakReference activityRef, ContentsListInfo info) {
            this.activityRef = activityRef;
            this.info = info;
            Object owner = activityRef.get();
            this.context = owner instanceof Context ? ((Context) owner).getApplicationContext() : null;
        }

        /** Open the story in the reader once it is downloaded. */
        public void setReadFlag(boolean readFlag) {
            this.readFlag = readFlag;
        }

        @Override
        protected GetDlContentResponse doInBackground(Void... params) {
            AppBaseActivity activity = (AppBaseActivity) activityRef.get();
            if (activity == null) {
                return null;
            }
            downloaded = DatabaseManager.getInstance().isDlContentExisted(activity.getApplicationContext(), info.getContentId());
            if (downloaded) {
                return null;
            }
            GetDlContentRequest request = new GetDlContentRequest();
            request.setContentId(info.getContentId());
            request.setContentType(1);
            request.setSampleFlg(0);
            request.setStatus("AL_SCC_10000");
            try {
                BaseResponse response = new GetDlContentApiAccessor(activity.getApplicationContext(), request).executeApi();
                return response instanceof GetDlContentResponse ? (GetDlContentResponse) response : null;
            } catch (Exception e) {
                AppLogger.logError(e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(GetDlContentResponse response) {
            AppBaseActivity activity = (AppBaseActivity) activityRef.get();
            // A screen that finished meanwhile (WebStartActivity at once) shows no dialog, but the
            // story it asked for is still queued.
            if (activity == null) {
                if (context != null && response != null && response.isSuccess() && response.getIsPurcharse()
                        && response.getIsDownload() && !(AppUtils.isNotBlank(response.getDlDeadLine())
                        && AppUtils.isBeforeNow(AppUtils.convertDateToGmt(response.getDlDeadLine())))) {
                    DatabaseManager.getInstance().addDownload(context, new DownloadInfo(info));
                }
                return;
            }
            if (downloaded) {
                activity.startViewerTask(info.getTitleName(), info.getContentId(), info.getTrialFlg() == 1);
            } else if (response == null || !response.isSuccess()) {
                activity.showOffLineDialog();
            } else if (!response.getIsPurcharse()) {
                activity.openImpossiblePurchaseDialog();
            } else if (!response.getIsDownload() || (AppUtils.isNotBlank(response.getDlDeadLine())
                    && AppUtils.isBeforeNow(AppUtils.convertDateToGmt(response.getDlDeadLine())))) {
                activity.openDialog(2, DialogType.ERROR_MESSAGE, activity.getString(R.string.dl_limit_error_message));
            } else {
                DownloadInfo download = new DownloadInfo(info);
                DatabaseManager.getInstance().addDownload(activity.getApplicationContext(), download);
                activity.setSyncFlag(readFlag);
                activity.onContentsLoaded(info);
            }
        }
    }
}
