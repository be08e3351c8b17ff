/*
 * Runs the app's startup screen: it restores a saved screen stack, handles special launch intents,
 * and otherwise walks a chain of startup checks before opening the main or login screen. The chain
 * is driven by messages posted to uiHandler. Each step posts the next message, and the
 * asynchronous steps resume it from dialog clicks, activity results, API callbacks in callBackApi
 * or the migration listener. On the normal path LoadDataTask runs first in the background and,
 * when storage is fine, starts the chain at the app lock check. The startPending flag is set by
 * every handled message and cleared in finishWithResult, which keeps a later load result from
 * restarting a chain already in progress. For logged-in users with old downloaded content, a
 * worker thread deletes it, with cancel, pause and retry handling, before startup continues.
 */
package jp.co.solrodex.cmoatab.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.cleanup.ContentCleaner;
import app.cleanup.ContentDownloadTask;
import app.cleanup.ContentMigrationTask;
import app.data.DatabaseManager;
import app.dialog.BaseDialogFragment;
import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ExternalStorage;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.bean.RevertInfo;
import jp.co.solrodex.cmoatab.api.access.GetComicSampleApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpResponse;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetComicSampleRequest;
import jp.co.solrodex.cmoatab.api.dto.GetComicSampleResponse;
import jp.co.solrodex.cmoatab.api.dto.GetMaxChapterResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetUserInfoResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfResponse;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.info.MaxChapterInfo;
import jp.co.solrodex.cmoatab.api.info.SampleTitleInfo;
import jp.co.solrodex.cmoatab.api.util.CmoaApiTask;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.BinBWrapper;

public class EnterActivity extends AppBaseActivity {

    /**
     * State of the old-content deletion. NOT_DELETE is the starting value and DELETING holds while
     * the worker runs. A run ends in DELETE_OK, in DELETE_CANCEL (cancel button) or in
     * DELETE_ERROR (activity paused). DELETE_FOREGROUND means the retry dialog for an interrupted
     * run is being shown.
     */
    private enum DeleteState {
        NOT_DELETE,
        DELETING,
        DELETE_OK,
        DELETE_CANCEL,
        DELETE_ERROR,
        DELETE_FOREGROUND
    }

    // -------------------------------------------------------------- //
    // Private Fields
    // -------------------------------------------------------------- //
    private LoadDataTask loadTask = null;

    // -------------------------------------------------------------- //
    // Flags
    // -------------------------------------------------------------- //
    private boolean sampleFlg = false;

    /**
     * Whether the launch asked to open content directly. When true, the launch step and the login
     * screen get the launch intent's extras, and the flag is cleared once it has been used.
     */
    private boolean pendingRead = false;

    /**
     * Set by every message the handler processes and cleared in finishWithResult. While it is
     * true, a finished LoadDataTask or a click on the storage-changed dialog does not restart the
     * chain at the app lock check.
     */
    private boolean startPending = false;

    /**
     * True once old downloaded content has been dealt with. It is read from the database in
     * checkOldDataDelete and set by every call to setDeleteState; while it is true, the deletion
     * screen and thread are skipped.
     */
    private boolean oldDataDelete = false;

    /**
     * Set by the cancel button on the UI thread and polled by the deletion worker thread, hence
     * volatile. It is reset each time a deletion starts.
     */
    private volatile boolean deleteCancelled = false;

    /**
     * Set in onPause and polled by the deletion worker, so a run stops when the activity leaves
     * the foreground. It is cleared when a deletion starts and when the retry dialog is shown.
     */
    private volatile boolean paused = false;

    // -------------------------------------------------------------- //
    // Private Classes
    // -------------------------------------------------------------- //

    /**
     * データロード
     */
    protected class LoadDataTask extends AsyncTask<Void, Void, DialogType> {

        /**
         * コンストラクタ。
         */
        public LoadDataTask() {
            super();
        }

        /**
         * Runs onLoadInBackground on a worker thread and hands the resulting dialog type to
         * onLoadResult on the UI thread. startupFlow cancels any earlier instance before it
         * creates a new one.
         */
        @Override
        protected DialogType doInBackground(Void... arg0) {
            return onLoadInBackground(arg0);
        }

        @Override
        protected void onPostExecute(DialogType result) {
            super.onPostExecute(result);
            onLoadResult(result);
        }

        /**
         * バックグランドロード処理
         * 
         * @param arg0
         *            未使用
         * @return 表示するダイアログ種別。正常時はnull
         */
        protected DialogType onLoadInBackground(Void... arg0) {

            // ストレージのステータスチェック
            if (!isStorageMounted()) {
                // Unmounted storage stops loading here, before any database work, and leads to the
                // STORAGE_NONE error dialog.
                return DialogType.STORAGE_NONE;
            }

            if (isLogin()) {
                Context context = getApplicationContext();
                DatabaseManager dbmanager = DatabaseManager.getInstance();

				// The title and recent versions are updated only when the update status is 0 and
				// at least one title exists; the status key is then set to 1. An exception
				// anywhere in the block is logged, skips the status write and the reading-info
				// cleanup, and loading still continues.
				try {
					int rst = dbmanager.getDataUpdateStatus2(context);
					if (rst == 0) {
						int titleNum = dbmanager.getTitleNum(context);
						if (titleNum > 0) {
							dbmanager.updateTitleVersion(context);
							dbmanager.updateRecentVersion(context);
						}
					}
					// データ更新完了
					dbmanager.setIntSetting(context, "KEY_DATAUPDATE_STATUS", 1);

					// 読み取り情報のクリア
					BinBWrapper.getInstance().cleanDataReadingInfo();
				} catch (ExceptionBase exception) {
					AppLogger.logError(exception.getErrorCode());
				} catch (Exception exception) {
					AppLogger.logError(exception.toString());
				}

                // ストレージの状態取得
                String state = ExternalStorage.getStorageState(1);

                // When getPurchaseState() returns 1, storage 1 must report MEDIA_MOUNTED,
                // otherwise STORAGE_CHANGED is returned. For any other purchase state the storage
                // state is read but not checked.
                if (getPurchaseState() == 1) {

                    // マウントチェック
                    if (!state.equals(Environment.MEDIA_MOUNTED)) {
                        return DialogType.STORAGE_CHANGED;
                    }
                }
            }

            // 正常終了
            return null;
        }

        protected void onLoadResult(DialogType result) {
            // A cancelled task reports nothing, so only the newest task started by startupFlow can
            // start the chain.
            if (isCancelled()) {
                return;
            }

            // Each error logs a fixed ExceptionBase code and opens a dialog built from that
            // exception. A click on the STORAGE_CHANGED dialog resumes the chain in onDialogClick.
            if (result != null) {
                switch (result) {
                case STORAGE_CHANGED:
                    ExceptionBase e0 = new ExceptionBase("AA", "APP", "0001");
                    AppLogger.logError(e0.getErrorCode());
                    openDialog(2, result, e0.getTitle(getApplicationContext()),
                            e0.getLocalizedText(getApplicationContext()), false);
                    break;

                case STORAGE_NONE:
                    ExceptionBase e1 = new ExceptionBase("AA", "APP", "0002");
                    AppLogger.logError(e1.getErrorCode());
                    openDialog(2, result, e1.getTitle(getApplicationContext()),
                            e1.getLocalizedText(getApplicationContext()), false);
                    break;

                default:
                    break;
                }
            } else {
                // With no error the chain starts at the app lock check, unless a step has already
                // run since the last finishWithResult.
                if(!startPending) {
                    uiHandler.sendEmptyMessage(STARTUP_APP_LOCK_CHECK_MSG);
                }
            }
        }
    }

    // -------------------------------------------------------------- //
    // データ移行の結果通知
    // -------------------------------------------------------------- //
    private final ContentDownloadTask.ResultListener moveListener = new ContentDownloadTask.ResultListener() {

        // Receives the outcome of the ContentMigrationTask started by runDataMoveTask. Result 1
        // requests user info and the shelf when a user id and number are stored, and otherwise
        // continues at the login check. Result 2 continues at the login check, and result 10 shows
        // a dialog whose click kills the app. Result -1 only logs. The SERVER_CONNECT dialog is
        // closed after every result.
        @Override
        public void onNotify(int result, String msg) {
            switch (result) {
            case 1:
                AppLogger.logDebug("NOTIFY_LOGIN_SUCCESS");
                try {
                    // ユーザ情報を取得
                    if (hasUserIdAndNo()) {
                        boolean retry = false;
                        requestUserInfoAndShelf(retry);
                    } else {
                        uiHandler.sendEmptyMessage(STARTUP_LOGIN_CHECK_MSG);
                    }
                } catch (ExceptionBase exception) {
                    AppLogger.logError(exception.getErrorCode());
                    openDialog(2, exception.getDialogType(),
                            exception.getTitle(getApplicationContext()),
                            exception.getLocalizedText(getApplicationContext()));
                }
                break;

            case 2:
                AppLogger.logDebug("NOTIFY_LOGIN_FAIL");
                uiHandler.sendEmptyMessage(STARTUP_LOGIN_CHECK_MSG);
                break;

            case 10:
                AppLogger.logDebug("NOTIFY_LOGIN_ERROR");

                // アプリが終了する旨のダイアログを表示
                String message = getString(R.string.migrate_login_error_message);
                openDialog(2, DialogType.MIGRATE_LOGIN_ERROR, message);
                break;

            case -1:
                AppLogger.logDebug("NOTIFY_ERROR");
                break;

            default:
                break;
            }
            closeDialog(DialogType.SERVER_CONNECT);
        }
    };

    // -------------------------------------------------------------- //
    // Private Fields
    // -------------------------------------------------------------- //
    private ProgressBar progressBar;

    private Button actionButton;

    private TextView titleView;

    private int deleteProgress = 0;

    private DeleteState deleteState = DeleteState.NOT_DELETE;

    // -------------------------------------------------------------- //
    // Messages
    // -------------------------------------------------------------- //

    private static final int STARTUP_APP_LOCK_CHECK_MSG = 0;

    /**
     * Message codes for the startup chain, each handled by one step method in uiHandler. The usual
     * order is app lock, lock checked, suid, online, version, SD save, recommend, data move, login
     * check and launch. Steps skip ahead depending on sample mode, connectivity and stored data.
     */
    private static final int STARTUP_DATA_MOVE_CHECK_MSG = 1;

    private static final int STARTUP_LOCK_CHECKED_MSG = 2;

    private static final int STARTUP_SUID_CHECK_MSG = 3;

    private static final int STARTUP_ONLINE_CHECK_MSG = 4;

    private static final int STARTUP_APLVER_CHECK_MSG = 5;

    private static final int STARTUP_RECOMMEND_MSG = 6;

    private static final int STARTUP_LOGIN_CHECK_MSG = 7;

    private static final int STARTUP_LAUNCH_MSG = 8;

    private static final int STARTUP_SD_SAVE_CHECK_MSG = 9;

    // -------------------------------------------------------------- //
    // Handler
    // -------------------------------------------------------------- //
    private final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Messages that arrive after finish() has begun are dropped, so no step opens screens
            // or dialogs for a closing activity.
            if (isFinishing()) {
                return false;
            }

            // Marks the chain as running before the step executes; see startPending.
            startPending = true;

            switch (msg.what) {
            case STARTUP_APP_LOCK_CHECK_MSG:
                // アプリロックチェック
                checkAppLock();
                break;

            case STARTUP_DATA_MOVE_CHECK_MSG:
                // データ移行確認
                confirmDataMove();
                break;

            case STARTUP_LOCK_CHECKED_MSG:
                // アプリロックチェック後
                onLockChecked();
                break;

            case STARTUP_SUID_CHECK_MSG:
                checkSuid();
                break;

            case STARTUP_ONLINE_CHECK_MSG:
                checkOnline();
                break;

            case STARTUP_APLVER_CHECK_MSG:
                // アプリが最新か
                checkAplVer();
                break;

            case STARTUP_RECOMMEND_MSG:
                // 無料話一覧情報取得
                fetchComicSample();
                break;

            case STARTUP_LOGIN_CHECK_MSG:
                // ログイン確認
                checkLoginAndStart();
                break;

            case STARTUP_LAUNCH_MSG:
                handleLaunchIntent();
                break;

            case STARTUP_SD_SAVE_CHECK_MSG:
                // SD保存先変更確認
                checkSdSaveData();
                break;

            default:
                break;
            }
            return false;
        }
    });

    // -------------------------------------------------------------- //
    // override methods
    // -------------------------------------------------------------- //
    @Override
    protected int getActivityId() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");

        // Must run before the layout choice below, because oldDataDelete decides whether the
        // deletion screen is shown.
        checkOldDataDelete();

        // The return value is unused. The call makes the framework create the app's external files
        // directory if it does not exist yet.
        getExternalFilesDir(null);

        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }

        // A translate-check or startup-pass launch discards the saved screen stack, both in
        // preferences and in the application's revert list. The read below then finds no JSON and
        // clears the list again.
        boolean transChkFlg = intent.getBooleanExtra("translate_chk_flg", false);

        boolean startupFlg = intent.getBooleanExtra("startup_pass", false);
        if ((transChkFlg) || (startupFlg)) {
            getSettingManager().removeKey(this, "KEY_ACTIVITY_TASKS");
            CmoaApplication app = CmoaApplication.getInstance();
            app.getRevertInfos().clear();
        }

        // 前回遷移画面状態保持による処理
        String json = getSettingManager().getStringPref(this, "KEY_ACTIVITY_TASKS");
        // A saved stack is parsed from JSON into RevertInfo entries, filtered by filterRevertStack
        // and appended to the application's revert list. All of this happens before
        // super.onCreate.
        if (!TextUtils.isEmpty(json)) {
            // activity復帰のためのリスト復帰
            Type type = new TypeToken<List<RevertInfo>>() {
            }.getType();
            // アクティビティ遷移情報を読み込み
            List<RevertInfo> tasks = mGson.fromJson(json, type);

            tasks = filterRevertStack(tasks);

            CmoaApplication app = CmoaApplication.getInstance();
            List<RevertInfo> revertInfos = app.getRevertInfos();
            revertInfos.addAll(tasks);
        } else {
            CmoaApplication.getInstance().getRevertInfos().clear();
        }

        super.onCreate(savedInstanceState);

        int flags = intent.getFlags();
        // If an existing task was brought to the front by an intent without a time_stamp extra
        // (read as -1), this screen closes before any layout is set.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

            long stamp = intent.getLongExtra("time_stamp", -1);
            if (stamp == -1) {
                finish();
                return;
            }
        }

        // ------------------------------------------------------------------ //
        // 画面
        // ------------------------------------------------------------------ //
        if (isLogin()) {

            // A null list means there is no old downloaded content to delete, so the normal
            // startup layout is used.
            ArrayList<ContentsListInfo> list = DatabaseManager.getInstance().getOldDlContentList(
                    this);

            // 旧データ削除済み or 削除予定コンテンツがない場合は通常の起動画面
            if (oldDataDelete || (list == null)) {
                setContentView(R.layout.activity_enter3);
            } else {
                // The deletion layout shows a title, a progress bar that deleteOldData fills, and
                // a button. Until showDeleteComplete replaces the button's listener, the button
                // only sets deleteCancelled for the worker to see.
                setContentView(R.layout.activity_enter2);

                this.titleView = (TextView) findViewById(R.id.enter2_text_title);
                this.progressBar = (ProgressBar) findViewById(R.id.enter2_progressbar);
                this.actionButton = (Button) findViewById(R.id.enter2_action);
                this.actionButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 旧データ削除の中断
                        deleteCancelled = true;
                    }
                });

            }
        } else {
            setContentView(R.layout.activity_enter3);
        }

        setFinishRequested(true);

        // ------------------------------------------------------------------ //
        // 処理開始
        // ------------------------------------------------------------------ //

        Context context = getApplicationContext();

        // Special intents are checked in this order: app finish, app error finish, sample finish
        // and next comic. Only the remaining case starts the chain. Each finish kind stores its
        // time_stamp extra (default 0) under its own preference key.
        if (isAppFinishIntent(intent)) {

            // アプリ強制終了
            long stamp = intent.getLongExtra("time_stamp", 0);
            getSettingManager().setLongPref(context, "app_finish", stamp);
            doUnbindService(false, false);
            finish();

        } else if (isAppErrorFinishIntent(intent)) {

            // アプリエラー強制終了
            long stamp = intent.getLongExtra("time_stamp", 0);
            getSettingManager().setLongPref(context, "app_error_finish", stamp);
            String message = intent.getStringExtra("error_message");
            // The error message from the intent is shown in an ERROR_FINISH dialog, and the chain
            // does not start.
            openDialog(2, DialogType.ERROR_FINISH, message, false);

        } else if (isSampleFinishIntent(intent)) {

            // サンプル読了
            long stamp = intent.getLongExtra("time_stamp", 0);
            getSettingManager().setLongPref(context, "sample_content_finish", stamp);
            // The sample-finish intent is limited to this app's package and forwarded, and then
            // this screen closes.
            intent.setPackage(getApplication().getPackageName());
            startSampleIntent(intent);
            finish();

        } else if (isNextComicIntent(intent)) {

            // Next-comic intents skip the chain and go straight to the launch step. They carry
            // their extras along when they ask to read.
            pendingRead = isTranslateIntent(intent);
            processLaunch(intent);

        } else {
            // 通常起動
            if (isNotificationIntent(intent)) {
                pendingRead = isTranslateIntent(intent);
            }
            // enter画面起動処理
            startupFlow(true);

            initStartup();
        }

    }

    @Override
    protected void onDialogClick(DialogType type, int which) {
        // Each dialog answer resumes the startup chain at the step that the dialog interrupted.
        super.onDialogClick(type, which);
        Context context = getApplicationContext();
        AppPreferences pref = getSettingManager();
        switch (type) {
        case ERROR_MESSAGE:
            AppLogger.logVerbose("エラーメッセージDialog処理開始");
            finish();
            AppLogger.logVerbose("エラーメッセージDialog処理終了");
            break;

        case MAINTENANCE_ENTER:
            // 起動時メンテナンス中
            AppLogger.logVerbose("起動時メンテナンスDialog処理開始");
            // During maintenance in sample mode the app process is killed; otherwise startup
            // continues with the free-sample step.
            if (sampleFlg) {
                AppUtils.killApp();
            } else {
                uiHandler.sendEmptyMessage(STARTUP_RECOMMEND_MSG);
            }
            AppLogger.logVerbose("起動時メンテナンスDialog処理終了");
            break;

        case OFFLINE_ENTER:
            // 起動時オフライン
            AppLogger.logVerbose("起動時オフラインDialog処理開始");
            uiHandler.sendEmptyMessage(STARTUP_SD_SAVE_CHECK_MSG);
            AppLogger.logVerbose("起動時オフラインDialog処理終了");
            break;

        case CONFIRM_DATA_MOVE:

        {
            // データ移行確認
            AppLogger.logVerbose("データ移行確認Dialog処理開始");
            AppLogger.logEmptyDebug();
            // Accepting data migration runs migration type 1. Declining asks once more, and
            // declining again sets change status "2" and goes on to the login check without
            // migrating.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                runDataMoveTask(1);
            } else {
                String title = getString(R.string.data_move_reconfirm_title);
                String message = getString(R.string.data_move_reconfirm_message);
                openDialog(15, DialogType.RECONFIRM_DATA_MOVE, title, message, false);
            }
            AppLogger.logVerbose("データ移行確認Dialog処理終了");
        }
            break;

        case RECONFIRM_DATA_MOVE:

        {
            AppLogger.logVerbose("データ移行再確認Dialog処理開始");
            if (which == AlertDialog.BUTTON_POSITIVE) {
                runDataMoveTask(1);
            } else {
                pref.setChangeStatus(context, "2");
                uiHandler.sendEmptyMessage(STARTUP_LOGIN_CHECK_MSG);
            }
            AppLogger.logVerbose("データ移行再確認Dialog処理終了");
        }
            break;

        case STORAGE_CHANGED:

        {
            // ストレージ切替
            AppLogger.logVerbose("保存先切り替えDialog処理開始");
            // Same guard as in onLoadResult: the chain restarts at the app lock check only if no
            // step has run since the last finishWithResult.
            if (!startPending) {
                uiHandler.sendEmptyMessage(STARTUP_APP_LOCK_CHECK_MSG);
            }

            AppLogger.logVerbose("保存先切り替えDialog処理終了");
        }
            break;

        case CONFIRM_SD_SAVEDATA_CHANGE:
            AppLogger.logVerbose("SD保存先変更確認Dialog処理開始");
            // After the SD save-change notice, online users continue with the free-sample step and
            // offline users skip to the data move check. This is the same split that
            // checkSdSaveData uses.
            if (isOnline()) {
                uiHandler.sendEmptyMessage(STARTUP_RECOMMEND_MSG);
            } else {
                uiHandler.sendEmptyMessage(STARTUP_DATA_MOVE_CHECK_MSG);
            }
            AppLogger.logVerbose("SD保存先変更確認Dialog処理終了");
            break;
        case MIGRATE_LOGIN_ERROR:
            AppLogger.logVerbose("アプリ終了Dialog処理開始");
            // Result 10 from the migration listener ends here, with the app process killed.
            AppUtils.killApp();
            AppLogger.logVerbose("アプリ終了Dialog処理終了");
            break;

        default:
            break;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a new launch while this activity exists, using the same intent dispatch as
        // onCreate. Sample-finish intents are not recognized here and fall through to the normal
        // path.
        AppLogger.logVerbose("onNewIntent処理開始");
        super.onNewIntent(intent);

        // ------------------------------------------------------------------ //
        // 処理開始
        // ------------------------------------------------------------------ //
        if (isAppFinishIntent(intent)) {

            // アプリ強制終了
            long stamp = intent.getLongExtra("time_stamp", 0);
            getSettingManager().setLongPref(getApplicationContext(), "app_finish", stamp);
            finish();
            AppLogger.logVerbose("onNewIntent処理終了");

        } else if (isAppErrorFinishIntent(intent)) {

            // アプリエラー強制終了
            long stamp = intent.getLongExtra("time_stamp", 0);
            getSettingManager().setLongPref(getApplicationContext(), "app_error_finish", stamp);
            String message = intent.getStringExtra("error_message");
            openDialog(2, DialogType.ERROR_FINISH, message, false);
            AppLogger.logVerbose("onNewIntent処理終了");

        } else if (isNextComicIntent(intent)) {

            pendingRead = isTranslateIntent(intent);
            processLaunch(intent);
            AppLogger.logVerbose("onNewIntent処理終了");

        } else {
            // 通常起動
            if (isNotificationIntent(intent)) {
                pendingRead = isTranslateIntent(intent);
            }
            // enter画面起動処理
            sampleFlg = isSampleIntent(intent);
            intent.removeExtra("sample_flg");
            setIntent(intent);

            startupFlow(false);
            AppLogger.logVerbose("onNewIntent処理終了");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells a running deletion worker to stop and report DELETE_ERROR.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A deletion interrupted by a pause ends in DELETE_ERROR, and returning to the foreground
        // turns it into the retry dialog. If the activity is already resumed when the error
        // arrives, setDeleteState does this itself.
        if (deleteState == DeleteState.DELETE_ERROR) {
            setDeleteState(DeleteState.DELETE_FOREGROUND);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        AppLogger.logVerbose("終了処理開始");

        // The application's session is reset before the activity finishes, on every finish path of
        // this screen.
        getCmoaAppInstance().resetSession();

        super.finish();
        AppLogger.logVerbose("終了処理終了");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back presses have no effect on this screen.
        AppLogger.logVerbose("Backキータップ処理開始");
        // NOOP!!
        AppLogger.logVerbose("Backキータップ処理終了");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logVerbose("onActivityResult処理開始");
        // Request code 32 is the lock screen started by checkAppLock. An OK result continues the
        // chain, and any other result leaves it stopped. For every other request code, an OK
        // result closes this screen.
        switch (requestCode) {

        case 32:
            // パスワード入力完了
            if (resultCode == RESULT_OK) {
                uiHandler.sendEmptyMessage(STARTUP_LOCK_CHECKED_MSG);
            }
            break;

        default: {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
            break;
        }
        AppLogger.logVerbose("onActivityResult処理終了");
    }

    @Override
    public void finishWithResult(int resultCode) {
        AppLogger.logVerbose("startActivity処理開始");
        // Clearing startPending lets the next LoadDataTask result or storage-changed click start
        // the chain again.
        startPending = false;
        super.finishWithResult(resultCode);
        AppLogger.logVerbose("startActivity処理終了");
    }

    // -------------------------------------------------------------- //
    // オーバーライドメソッド類
    // -------------------------------------------------------------- //
    @Override
    protected void onAplVerCheckEnd() {

        AppLogger.logVerbose("onAplVerCheckEnd処理開始");

        // Follows the same split as a successful version response: sample mode opens the sample,
        // and otherwise the SD save check runs.
        if (sampleFlg) {
            startSampleContent();
        } else {
            uiHandler.sendEmptyMessage(STARTUP_SD_SAVE_CHECK_MSG);
        }
        AppLogger.logVerbose("onAplVerCheckEnd処理終了");
    }

    @Override
    protected void finishSyncNoError(boolean isCache) {
        // Any sync that completes without error moves on to the launch step.
        super.finishSyncNoError(isCache);

        uiHandler.sendEmptyMessage(STARTUP_LAUNCH_MSG);
    }

    @Override
    protected void callBackApi(Message msg) {
        AppLogger.logVerbose("起動画面ActivityApiコールバック開始");
        AppLogger.logDebug(msg.what);

        Context context = getApplicationContext();
        BaseResponse res = (BaseResponse) msg.obj;

        // Successful responses are dispatched by their type. Failures, including a null response,
        // are dispatched by the request code in msg.what.
        if (res != null && res.isSuccess()) {
            if (res instanceof CheckVersionUpResponse) {
                // アプリVERチェックAPI

                // 更新対象のアプリVERがあるか
                if (res.getCount() == 0) {
                    // 更新対象APLVERなし=最新

                    if (sampleFlg) {
                        startSampleContent();
                    } else {
                        uiHandler.sendEmptyMessage(STARTUP_SD_SAVE_CHECK_MSG);
                    }
                    AppLogger.logVerbose("起動画面ActivityApiコールバック終了");
                    return;
                } else if (obtainCheckVersionUp((CheckVersionUpResponse) res)) {
                    if (sampleFlg) {
                        startSampleContent();
                    } else {
                        uiHandler.sendEmptyMessage(STARTUP_SD_SAVE_CHECK_MSG);
                    }
                }

            } else if (res instanceof GetComicSampleResponse) {
                // 無料話一覧の保存
                saveSampleTitles((GetComicSampleResponse) res);

                // Whether or not anything was saved, the free-sample step is done and the chain
                // moves to the data move check.
                uiHandler.sendEmptyMessage(STARTUP_DATA_MOVE_CHECK_MSG);

            } else if (res instanceof GetUserInfoResponse) {
                // ユーザ情報取得
                GetUserInfoResponse response = (GetUserInfoResponse) res;

                // Only the counts are stored in the application, and no step is posted from this
                // branch.
                int purchase = response.getVolumePurchaseCount();
                int unread = response.getUnreadCount();
                int information = response.getNoticeUnreadCount();

                CmoaApplication app = getCmoaAppInstance();
                app.setUserInfoCounts(purchase, unread, information);

            } else if (res instanceof GetBookShelfListResponse) {

                // 購読中一覧情報取得
                try {
                    // The shelf list is handled only when a user id and number are stored. An
                    // ExceptionBase becomes a dialog of the exception's type.
                    if (hasUserIdAndNo()) {
                        onBookShelfListResponse(res);
                    }
                } catch (ExceptionBase exception) {
                    AppLogger.logVerbose("起動画面ActivityApiコールバックエラー");
                    AppLogger.logError(exception.getErrorCode());
                    openDialog(2, exception.getDialogType(),
                            exception.getTitle(context), exception.getLocalizedText(context));

                }

            } else if (res instanceof SyncBookShelfResponse) {

            } else if (res instanceof GetNewComicResponse) {

                // New titles and their sync date are stored only when a user id and number exist.
                // A database failure runs errorHandler and returns before the closing log.
                if (hasUserIdAndNo()) {
                    GetNewComicResponse response = (GetNewComicResponse) res;
                    try {
                        DatabaseManager dbManager = DatabaseManager.getInstance();
                        dbManager.insertNewTitles(context, response.getList());
                        // 最終同期時刻記録
                        dbManager.setStringSetting(context, "KEY_NEWCOMIC_SYNC_DATE",
                                response.getNewcomicSyncDt());
                    } catch (ExceptionBase exception) {
                        AppLogger.logVerbose("起動画面ActivityApiコールバックエラー");
                        AppLogger.logError(exception.getErrorCode());
                        errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
                        AppLogger.logVerbose("起動画面ActivityApiコールバック終了");
                        return;
                    }
                }

            } else if (res instanceof GetTitleListResponse) {

                GetTitleListResponse response = (GetTitleListResponse) res;
                GetTitleListRequest request = (GetTitleListRequest) response.getSendParam();
                if (request.getType() == 3) {
                    saveTitleList(response);
                } else {
                    saveTitleList(response);
                }

            } else if (res instanceof GetMaxChapterResponse) {

                GetMaxChapterResponse response = (GetMaxChapterResponse) res;

                // Stores the max chapter list and then treats the sync as finished from cache,
                // which posts the launch step.
                ArrayList<MaxChapterInfo> maxChapters = response.getMaxChapterList();
                DatabaseManager.getInstance().insertMaxChapters(context, maxChapters);
                finishSyncNoError(true);

            }
        } else {
            // 通信エラー時
            switch (msg.what) {
            // A failure of these requests does not stop startup; it goes straight to the launch
            // step.
            case 4:
            case 5:
                uiHandler.sendEmptyMessage(STARTUP_LAUNCH_MSG);
                break;

            case 6:
                // When request 6 fails, every pending API task is cancelled and the list is
                // emptied before onSyncFailed runs.
                for (CmoaApiTask task : (List<CmoaApiTask>) apiTasks) {
                    task.cancel(true);
                }
                apiTasks.clear();
                onSyncFailed(null);
                break;

            case 11:
            case 14:
                uiHandler.sendEmptyMessage(STARTUP_LAUNCH_MSG);
                break;

            case 17:
                // Request 17 is the free-sample fetch from fetchComicSample. Its failure continues
                // with the data move check, just as a success would.
                uiHandler.sendEmptyMessage(STARTUP_DATA_MOVE_CHECK_MSG);
                break;

            case 19:
                // A missing response shows an error dialog and finishes the screen instead of
                // continuing.
                if (res == null) {
                    AppLogger.logVerbose("クラッシュログ対応。結果が正しく取得できていないためエラーダイアログを表示後強制終了");
                    showErrorDialogAndFinish();
                    return;
                }
                // Server code "000002" opens the MAINTENANCE_ENTER dialog. Its click continues
                // with the free-sample step, or kills the app in sample mode. Any other failure
                // here proceeds as if the version were current.
                if ("000002".equals(res.getCode())) {
                    openDialog(2, DialogType.MAINTENANCE_ENTER, res.getMessage(), false);
                    AppLogger.logVerbose("起動画面ActivityApiコールバック終了");
                    return;
                }
                if (sampleFlg) {
                    startSampleContent();
                } else {
                    uiHandler.sendEmptyMessage(STARTUP_SD_SAVE_CHECK_MSG);
                }
                break;

            case 33:
                // Treated as a sync finished from cache, which posts the launch step.
                finishSyncNoError(true);
                break;

            default:
                break;
            }
        }

        AppLogger.logVerbose("起動画面ActivityApiコールバック終了");
    }

    // -------------------------------------------------------------- //
    // ローカルメソッド
    // -------------------------------------------------------------- //

    /**
     * 起動パターン判定
     */
    private void startupFlow(boolean empty) {
        // Prepares the chain for the current intent. When empty is true, sampleFlg is recomputed
        // from the intent. onNewIntent passes false because it computed the flag before stripping
        // the extra.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }

        if (empty) {
            sampleFlg = isSampleIntent(intent);
        }

        // A true pendingRead set earlier from a notification intent is kept; only a false value is
        // recomputed.
        if (!pendingRead) {
            pendingRead = isTranslateIntent(intent);
        }

        // A startup-pass intent stores its time stamp and closes this screen with result 2,
        // without loading. Otherwise any earlier LoadDataTask is cancelled, and a new one begins
        // the chain.
        if (isStartupPassIntent(intent)) {

            // 起動画面通過時間
            long timestamp = intent.getLongExtra("time_stamp", 0);
            getSettingManager().setLongPref(getApplicationContext(), "startup_pass", timestamp);
            finishWithResult(2);

        } else {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            loadTask = new LoadDataTask();
            loadTask.execute();

            CmoaApplication app = getCmoaAppInstance();
            app.setDownloadPaused(false);
        }
        // The download queue is restored, except for sample and notification launches.
        if (!sampleFlg && !isNotificationIntent(intent)) {
            restoreDownloadQueue();
        }

    }

    /**
     * サンプル本起動条件判定
     * 
     * @param intent
     *            起動条件
     * @return true=サンプル本で前回値より新しい
     */
    private boolean isSampleIntent(Intent intent) {

        // Only a sample intent newer than the last one handled counts. Example: with "sample_flg"
        // stored as 1000, an intent stamped 1000 gives false even with the flag set, while one
        // stamped 1001 with sample_flg true gives true. A missing stamp reads as -1.
        long stamp = intent.getLongExtra("time_stamp", -1);
        long preStamp = getSettingManager().getLongPref(getApplicationContext(), "sample_flg");
        if (preStamp >= stamp) {
            return false;
        }
        return intent.getBooleanExtra("sample_flg", false);
    }

    /**
     * サンプル本起動
     */
    private void startSampleContent() {
        // Records this intent's stamp as the last sample handled, so isSampleIntent rejects the
        // same intent later. The new intent carries all the launch extras and is started with
        // request code 33.
        long stamp = 0;
        if (getIntent() != null) {
            stamp = getIntent().getLongExtra("time_stamp", 0);
        }
        getSettingManager().setLongPref(getApplicationContext(), "sample_flg", stamp);

        Intent intent = new Intent();
        intent.setPackage(getApplicationContext().getPackageName());
        if (getIntent() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        startActivityForResultWith(33, intent);
    }

    /**
     * サンプル読了後の遷移
     * 
     * @param intent
     */
    private void startSampleIntent(Intent intent) {

        // A logged-in user closes this screen with result 5; otherwise the intent is started with
        // request code 2.
        if (isLogin()) {
            // ログイン済
            finishWithResult(5);
            return;
        }

        startActivityForResultWith(2, intent);
    }

    /**
     * ログイン済ならメイン、未ログインならログイン画面へ
     * 
     * @param intent
     */
    private void startMainOrLogin(Intent intent) {
        // The intent may be null, which is what processLaunch passes when there is nothing to
        // read.
        if (isLogin()) {
            startActivityForResultWith(5, intent);
        } else {
            startActivityForResultWith(2, intent);
        }
    }

    /**
     * 無料話一覧情報を取得する
     */
    private void fetchComicSample() {

        AppLogger.logDebug("起動処理:");
        Context context = getApplicationContext();
        DatabaseManager dbm = DatabaseManager.getInstance();
        // Free samples are requested only when none are stored locally. The response, or its
        // failure as request 17, resumes the chain at the data move check through callBackApi.
        boolean dataExist = dbm.hasTrialList(context);

        if (dataExist) {
            uiHandler.sendEmptyMessage(STARTUP_DATA_MOVE_CHECK_MSG);
        } else {
            GetComicSampleRequest req = new GetComicSampleRequest();
            GetComicSampleApiAccessor access = new GetComicSampleApiAccessor(context, req);

            runApiTask(17, access);
        }
    }

    /**
     * 無料話一覧を保存する
     */
    private void saveSampleTitles(GetComicSampleResponse response) {
        ArrayList<SampleTitleInfo> sampleTitleInfoList = response.getSampleTitleInfoList();
        // A missing or empty list leaves the stored data untouched.
        if (sampleTitleInfoList != null && sampleTitleInfoList.size() != 0) {
            DatabaseManager.getInstance().insertTrialList(getApplicationContext(), sampleTitleInfoList);
        }
    }

    /**
     * データ移行確認
     */
    private void confirmDataMove() {
        AppLogger.logDebug("起動処理:");
        // Only change status "0" leads to the migration question. Without a stored login state the
        // question is skipped: the status becomes "2", sync is disabled and the login check
        // follows. With a stored login state a confirm dialog opens, and onDialogClick continues
        // from it.
        if ("0".equals(getSettingManager().getChangeStatus())) {
            if (!isLoginStateStored()) {
                Context context = getApplicationContext();
                AppPreferences.getInstance(context).setChangeStatus(context, "2");
                getCmoaAppInstance().setSyncEnabled(false);
                uiHandler.sendEmptyMessage(STARTUP_LOGIN_CHECK_MSG);
                return;
            }
            openDialog(15, DialogType.CONFIRM_DATA_MOVE, getString(R.string.data_move_confirm_title),
                    getString(R.string.data_move_confirm_message), false);
        } else {
            uiHandler.sendEmptyMessage(STARTUP_LOGIN_CHECK_MSG);
        }
    }

    /**
     * ログインしているか判定して起動処理を進める
     */
    private void checkLoginAndStart() {

        AppLogger.logDebug("ログイン済みか:" + isLogin() + ", 「読む」フラグ:" + pendingRead);

        // The storage permission is read once here. It is checked only on SDK levels up to S_V2;
        // newer levels skip it.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (isLogin()) {

            List<ContentsListInfo> list = DatabaseManager.getInstance().getOldDlContentList(this);

            // With no old content left to delete, user info and the shelf are requested and sync
            // starts. When analytics are on, the user number, prId and push state are also
            // reported. When the sync finishes without error, finishSyncNoError posts the launch
            // step. If old content is still pending, the deletion thread starts instead, and the
            // deletion dialogs later call back into this method.
            if (oldDataDelete || (list == null)) {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    boolean retry = false;
                    requestUserInfoAndShelf(retry);

                    Context context = getApplicationContext();
                    AppPreferences pref = AppPreferences.getInstance(context);

                    startSync();

                    if (AppUtils.isAnalyticsEnabled()) {
                        String userId = pref.getUserNo();
                        String prId = getSettingManager().getEmsmPrid(context);
                        String pushStatus = getPushStatus(context);

                        FirebaseCrashlytics.getInstance().setUserId(userId);
                        AppUtils.setAnalyticsMemberId(context, userId);
                        if (prId != null) {
                            AppUtils.setPrid(context, prId);
                        }
                        AppUtils.setLoadEventName(context, pushStatus);
                    }

                } else {
                    // On older SDK levels, a denied storage permission shows the permission notice
                    // instead of starting.
                    if (permission == PackageManager.PERMISSION_DENIED) {
                        showStoragePermissionDialog();
                    } else {
                        boolean retry = false;
                        requestUserInfoAndShelf(retry);

                        Context context = getApplicationContext();
                        AppPreferences pref = AppPreferences.getInstance(context);

                        startSync();

                        if (AppUtils.isAnalyticsEnabled()) {
                            String userId = pref.getUserNo();
                            String prId = getSettingManager().getEmsmPrid(context);
                            String pushStatus = getPushStatus(context);

                            FirebaseCrashlytics.getInstance().setUserId(userId);
                            AppUtils.setAnalyticsMemberId(context, userId);
                            if (prId != null) {
                                AppUtils.setPrid(context, prId);
                            }
                            AppUtils.setLoadEventName(context, pushStatus);
                        }
                    }
                }

            } else {
                // 旧データ削除を実施する場合はスレッドを開始する
                startOldDataDelete();
            }

        } else {
            // Not Login

            // 外部起動でログインのみの場合はそのインテントをそのまま渡す
            String external = getIntent().getStringExtra("external_login");
            // An external login request forwards the original intent unchanged to request code 2.
            if (AppUtils.isNotBlank(external)) {
                startActivityForResultWith(2, getIntent());
                return;
            }
            Intent intent = new Intent();
            intent.setPackage(getApplicationContext().getPackageName());

            // 「読む」フラグをクリアして起動時のextraを引き継ぐ
            if (pendingRead) {
                pendingRead = false;
                if (getIntent() != null) {
                    intent.putExtras(getIntent().getExtras());
                }

            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                startActivityForResultWith(2, intent);
            } else {
                if (permission == PackageManager.PERMISSION_DENIED) {
                    showStoragePermissionDialog();
                } else {
                    startActivityForResultWith(2, intent);
                }
            }

        }
    }

    /**
     * ストレージアクセス許可についての案内ダイアログ
     */
    private void showStoragePermissionDialog() {
        // The intent stays empty. The notice cannot be cancelled, and its OK button opens request
        // code 2 when the user is not logged in, or closes this screen when the user is.
        Intent intent = new Intent();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("端末内のファイルへのアクセス許可に関する通知について");
        builder.setMessage("\u30a2\u30d7\u30ea\u8d77\u52d5\u6642\u306b\u7aef\u672b\u5185\u306e\u30d5\u30a1\u30a4\u30eb\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u306b\u95a2\u3059\u308b\u901a\u77e5\u304c\u8868\u793a\u3055\u308c\u305f\u5834\u5408\u3001\u8a31\u53ef\u3044\u305f\u3060\u304b\u306a\u3044\u3068\u672c\u30a2\u30d7\u30ea\u306f\u5229\u7528\u3067\u304d\u307e\u305b\u3093\u3002\u300c\u8a31\u53ef\u3057\u306a\u3044\u300d\u3092\u9078\u629e\u3057\u30a2\u30d7\u30ea\u304c\u8d77\u52d5\u3057\u306a\u304f\u306a\u3063\u305f\u969b\u306f\u3001OS\u306e\u30a2\u30d7\u30ea\u8a2d\u5b9a\u304b\u3089\u6a29\u9650\u8a31\u53ef\u3092\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> {
            if (!isLogin()) {
                startActivityForResultWith(2, intent);
                Log.d("AlertDialog確認", "AlertDialog確認");
            } else {
                finish();
                Log.d("AlertDialog確認", "AlertDialog確認");
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 旧データ削除の開始
     */
    private void startOldDataDelete() {
        // Resets the stop flags before the worker starts, so a retry after a pause or cancel
        // starts a new run. The retry button also uses this method.
        paused = false;
        deleteCancelled = false;
        deleteState = DeleteState.DELETING;
        new Thread(() -> deleteOldData()).start();
    }

    /**
     * 旧データ削除(ワーカースレッド)
     */
    private void deleteOldData() {
        // The list is read again on each run.
        ArrayList<ContentsListInfo> list = DatabaseManager.getInstance().getOldDlContentList(this);
        if (list != null) {
            int index = 0;
            ContentsListInfo[] infos = list.toArray(new ContentsListInfo[0]);
            // The bar's maximum includes the items already deleted in earlier interrupted runs.
            // Example: with deleteProgress 4 and 6 items, the maximum is 10, and after the first
            // item of this run the bar shows 5.
            progressBar.setMax(infos.length + deleteProgress);
            progressBar.setMin(0);
            while (index < infos.length) {
                // 中断・バックグラウンド移行時は進捗を保持して抜ける
                if (deleteCancelled || paused) {
                    deleteProgress += index;
                    break;
                }
                deleteContent(infos[index]);
                index++;
                progressBar.setProgress(deleteProgress + index);
            }
        }
        // Cancel takes precedence over pause. The outcome is applied on the UI thread because
        // setDeleteState shows dialogs and changes views.
        if (deleteCancelled) {
            runOnUiThread(() -> setDeleteState(DeleteState.DELETE_CANCEL));
        } else if (paused) {
            runOnUiThread(() -> setDeleteState(DeleteState.DELETE_ERROR));
        } else {
            runOnUiThread(() -> setDeleteState(DeleteState.DELETE_OK));
        }
    }

    private void deleteContent(ContentsListInfo info) {
        ContentCleaner.removeContent(this, info);
    }

    /**
     * 旧データ削除状態の更新
     */
    private void setDeleteState(DeleteState state) {
        deleteState = state;
        // Every outcome marks old data as handled and stores that under KEY_OLD_DATA_DELETE. The
        // next checkLoginAndStart in this activity therefore goes on to normal startup, even after
        // a cancel or error.
        setOldDataDeleteFlag(true);
        switch (state) {
        case DELETE_OK:
            // On success the cache directory is cleared and the screen switches to the completion
            // view, whose button continues startup.
            ContentCleaner.clearCacheDir(this);
            showDeleteComplete();
            break;
        case DELETE_CANCEL:
            // Either answer to the cancel notice continues with the login check.
            DialogHelper.showNoticeDialog(getSupportFragmentManager(), getClass().getSimpleName(),
                    getString(R.string.old_data_delete_cancel_message),
                    getString(R.string.ok),
                    new BaseDialogFragment.InputListener() {
                        @Override
                        public void onSubmit(String s) {
                            checkLoginAndStart();
                        }

                        @Override
                        public void onCancel() {
                            checkLoginAndStart();
                        }
                    });
            break;
        case DELETE_ERROR:
            // The retry dialog is shown here only when the activity is already resumed; otherwise
            // onResume shows it later.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                setDeleteState(DeleteState.DELETE_FOREGROUND);
            }
            break;
        case DELETE_FOREGROUND:
            // The dialog offers two choices: retry, which restarts the worker with fresh flags, or
            // skip, which goes on to the login check.
            paused = false;
            DialogHelper.showAlertDialog(getSupportFragmentManager(), getClass().getSimpleName(),
                    getString(R.string.old_data_delete_error_title),
                    getString(R.string.old_data_delete_error_message),
                    getString(R.string.old_data_delete_retry), getString(R.string.old_data_delete_skip),
                    new BaseDialogFragment.InputListener() {
                        @Override
                        public void onSubmit(String s) {
                            startOldDataDelete();
                        }

                        @Override
                        public void onCancel() {
                            checkLoginAndStart();
                        }
                    });
            break;
        default:
            System.out.println();
            break;
        }
    }

    /**
     * 旧データ削除完了表示
     */
    private void showDeleteComplete() {
        // Replaces the cancel listener, so the same button now continues startup.
        titleView.setText(R.string.old_data_delete_complete);
        actionButton.setText(R.string.old_data_delete_next);
        actionButton.setBackgroundColor(getResources().getColor(R.color.enter_button_background));
        actionButton.setBackground(getResources().getDrawable(R.drawable.enter_button));
        actionButton.setTextColor(getResources().getColor(R.color.enter_button_text));
        actionButton.setOnClickListener(view -> checkLoginAndStart());
    }

    /**
     * Keeps the in-memory flag and the stored user setting in step.
     */
    private void setOldDataDeleteFlag(boolean deleted) {
        oldDataDelete = deleted;
        DaoFactory.getInstance(this).getUserSettingTableAccess(this).setBooleanValue("KEY_OLD_DATA_DELETE", deleted);
    }

    /**
     * SD保存先変更の確認
     */
    private void checkSdSaveData(){
        Context context = getApplicationContext();
        DatabaseManager dbmanager = DatabaseManager.getInstance();
        AppPreferences pref = AppPreferences.getInstance(context);
        boolean showDialog = false;

        try {
        	// While the trial status is 0, the trial external count is read and the status is then
        	// set to 1. The count itself is not used here.
        	if (pref.getTrialDataSaveChangeStatus() == 0) {
	        	dbmanager.getTrialExternalNum(context);
                pref.setTrialDataSaveChangeStatus(context, 1);
        	}

			// For logged-in users whose SD change flag is 0, any external downloads are cleaned up
			// by type 15 and the notice is queued. The flag is then set to 1, so this block does
			// not run again once the flag reads 1.
			if (pref.isLoggedIn() && dbmanager.getSDDataSaveChangeFlg2(context) == 0) {
                if (dbmanager.getDlExternalNum(context) > 0) {
                    cleanupContentsByType(15);
                    showDialog = true;
                }
                dbmanager.setIntSetting(context, "KEY_SD_DATASAVE_CHANGE_FLG", 1);
            }
		}
        catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
        } catch (Exception e) {
            AppLogger.logError(e.toString());
        } finally {
            // The finally block moves startup on in every case, even after an exception. It shows
            // the notice dialog, whose click continues startup, or goes to the free-sample step
            // when online, or to the data move check when offline.
            if (showDialog) {
                openDialog(2, DialogType.CONFIRM_SD_SAVEDATA_CHANGE, null,
                        getString(R.string.sd_savedata_change_message), false);
            } else if (isOnline()) {
        		uiHandler.sendEmptyMessage(STARTUP_RECOMMEND_MSG);
        	} else {
        		uiHandler.sendEmptyMessage(STARTUP_DATA_MOVE_CHECK_MSG);
        	}

         }

    }

    private void handleLaunchIntent() {
        // The launch step of the chain uses the activity's current intent.
        Intent intent = getIntent();
        processLaunch(intent);
    }

    private void processLaunch(Intent intent) {
        AppLogger.logDebug("起動処理");

        // When content was to be read, a fresh package-scoped intent with the launch extras is
        // used. Otherwise, a change status ending in "1" runs migration type 2 if a login state is
        // stored. Without one, the status is set to "2", sync is disabled and notification 10001
        // is cancelled. In this case the intent passed on is null.
        if (pendingRead) {
            pendingRead = false;
            intent = new Intent();
            intent.setPackage(getApplicationContext().getPackageName());
            if (getIntent() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        } else {
            String status = getSettingManager().getChangeStatus();
            if (status.endsWith("1")) {
                if (isLoginStateStored()) {
                    runDataMoveTask(2);
                } else {
                    Context context = getApplicationContext();
                    AppPreferences.getInstance(context).setChangeStatus(context, "2");
                    getCmoaAppInstance().setSyncEnabled(false);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // 通知キャンセル
                    notificationManager.cancel(10001);
                }
            }
            intent = null;
        }
        startMainOrLogin(intent);
    }

    /**
     * アプリバージョンチェック
     */
    private void checkAplVer() {
        AppLogger.logDebug("起動処理:");
        // The result arrives through callBackApi or onAplVerCheckEnd.
        requestVersionCheck();
    }

    /**
     * 端末のロック機能チェック
     */
    private void checkAppLock() {
        AppLogger.logDebug("起動処理:" + isLocked());

        // A locked app opens the lock screen with check_lock set, and onActivityResult continues
        // the chain on an OK result.
        if (isLocked()) {
            Intent intent = new Intent();
            intent.setPackage(getApplicationContext().getPackageName());
            intent.putExtra("check_lock", true);
            startActivityForResultWith(32, intent);
        } else {
            uiHandler.sendEmptyMessage(STARTUP_LOCK_CHECKED_MSG);
        }
    }

    /**
     * アプリロックチェック後の分岐
     */
    private void onLockChecked() {
        AppLogger.logDebug("起動処理:" + isLocked());
        // Sample mode skips the suid and online checks and goes straight to the version check.
        if (sampleFlg) {
            uiHandler.sendEmptyMessage(STARTUP_APLVER_CHECK_MSG);
        } else {
            uiHandler.sendEmptyMessage(STARTUP_SUID_CHECK_MSG);
        }
    }

    /**
     * オンラインのチェック
     */
    private void checkOnline() {

        AppLogger.logDebug("起動処理:" + isOnline());
        // Offline startup skips the version check.
        if (isOnline()) {
            uiHandler.sendEmptyMessage(STARTUP_APLVER_CHECK_MSG);
        } else {
            uiHandler.sendEmptyMessage(STARTUP_SD_SAVE_CHECK_MSG);
        }
    }

    /**
     * suid指定起動のチェック
     */
    private void checkSuid() {
        AppLogger.logDebug("起動処理:");

        String suid = null;
        if (getIntent() != null) {
            suid = getIntent().getStringExtra("suid");
        }

        // A suid extra sends the launch intent to request code 2, and the chain ends here.
        if (AppUtils.isNotBlank(suid)) {
            startActivityForResultWith(2, getIntent());
        } else {
            uiHandler.sendEmptyMessage(STARTUP_ONLINE_CHECK_MSG);
        }
    }

    /**
     * データ移行
     * 
     * @param processType
     *            移行処理タイプ
     */
    private void runDataMoveTask(int processType) {
        // Runs on the thread-pool executor rather than AsyncTask's serial default, so the
        // migration can run alongside other tasks. Its results go to moveListener.
        new ContentMigrationTask(getApplicationContext(), moveListener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, processType);
    }

    private String getPushStatus(Context context) {
        // Returns push_on when notifications are enabled for the app, and push_off otherwise.
        String status = AppUtils.PushState.push_off.name();

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);

        if (managerCompat.areNotificationsEnabled()) {
            status = AppUtils.PushState.push_on.name();
        }
        return status;
    }

    /**
     * アクティビティ復帰対応
     * 
     * @param tasks
     * @return
     */
    private List<RevertInfo> filterRevertStack(List<RevertInfo> tasks) {
        List<RevertInfo> revertInfos = tasks;

        // Filters by the last saved screen. When online, or when shouldKeepRevert allows it, a
        // trailing BookshelfEditActivity is dropped and the stack is trimmed to start at
        // BookshelfViewPagerActivity. Example: [X, BookshelfViewPager, BookshelfEdit] becomes
        // [BookshelfViewPager]. Offline otherwise, a stack that contains the bookshelf is replaced
        // by the bookshelf plus a PurchasedAllActivity entry. Without the bookshelf, or with an
        // empty list, the list is returned unchanged.
        int size = tasks.size();
        if (size > 0) {
            RevertInfo info = revertInfos.get(size - 1);

            if (isOnline() || shouldKeepRevert(revertInfos, info)) {

                if (info.getClsName().equals(BookshelfEditActivity.class.getName())) {
                    tasks.remove(info);
                }

                revertInfos = trimStackTo(tasks, BookshelfViewPagerActivity.class.getName());

            } else {

                int bookshelfIndex = indexOf(tasks, BookshelfViewPagerActivity.class.getName());
                if (bookshelfIndex >= 0) {
                    RevertInfo bookshelf = tasks.get(bookshelfIndex);

                    // revertInfos is the same list object as tasks, so this clear empties tasks
                    // before the two entries are added.
                    revertInfos.clear();

                    tasks.add(bookshelf);

                    RevertInfo all = new RevertInfo(PurchasedAllActivity.class.getName());
                    all.getMap().put("all_dl_status",
                            BookshelfBaseActivity.DisplayStatus.ALL_STATUS.ordinal());
                    tasks.add(all);
                }
            }
        }
        return revertInfos;
    }

    /**
     * 指定のアクティビティ以降に切り詰める
     * 
     * @param infos
     * @param i
     *            アクティビティのクラス名
     * @return
     */
    private List<RevertInfo> trimStackTo(List<RevertInfo> infos, String i) {
        List<RevertInfo> list = infos;

        int index = indexOf(infos, i);
        if (index >= 0) {
            // The result is a subList view backed by infos. If there is no match, the full list is
            // returned.
            list = infos.subList(index, infos.size());
        }
        return list;
    }

    /**
     * オフライン時も復帰情報をそのまま使えるか
     */
    private boolean shouldKeepRevert(List<RevertInfo> infos, RevertInfo info) {
        // activity_id is checked as a Double, the type Gson gives to untyped JSON numbers. The
        // stack is kept when its last screen is recent, bookshelf or bookshelf edit, when search
        // results appear after the first position, or when the id is 5 or 6.
        Object activityId = info.getMap().get("activity_id");
        boolean keep = info.getClsName().equals(RecentActivity.class.getName())
                || info.getClsName().equals(BookshelfViewPagerActivity.class.getName())
                || info.getClsName().equals(BookshelfEditActivity.class.getName())
                || indexOf(infos, SearchResultsActivity.class.getName()) > 0;
        if (activityId instanceof Double) {
            int id = ((Double) activityId).intValue();
            keep = keep || id == 6 || id == 5;
        }
        return keep;
    }

    // 旧データ削除の実施状況を読み込む
    private void checkOldDataDelete() {
        AppLogger.logDebug("旧データ削除実施判定処理");
        DatabaseManager dbManager = DatabaseManager.getInstance();
        // Called before super.onCreate. The flag decides the layout and whether checkLoginAndStart
        // starts the deletion.
        oldDataDelete = dbManager.isOldDataDeleteEnabled(getApplicationContext());
    }

}
