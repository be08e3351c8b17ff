/*
 * Downloads queued content through the BinB ContentDownloader, one item at a time on the executor
 * thread, and records each finished item in the local database. run() takes each queued
 * DownloadInfo, loads its content info, checks purchase and download deadline, fetches a one-time
 * vcode, starts the download and then blocks on a CountDownLatch. The downloader callbacks
 * onUpdate and onDone, cancel() and handleException() set mBinBDlStatus and release that latch.
 * run() then branches on that status and on contentCheck's result code to pause, report an error,
 * or register the item and move on. Progress, viewer start and completion reach clients through
 * the registered callback list and through notifications.
 */
package jp.co.solrodex.cmoatab.service;

import android.content.Context;
import android.os.RemoteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.AppLogger;
import app.util.AppUtils;

import app.cleanup.FileUtils;

import app.data.DatabaseManager;

import app.preferences.AppPreferences;

import jp.co.solrodex.cmoatab.R;

import binb.BinBFormattedContent;

import analytics.AnalyticsParams;

import app.download.DownloadInfo;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeVcodeResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.interfaces.IDLServiceCallback;
import jp.co.solrodex.cmoatab.service.interfaces.IDownloadServiceInfo;
import jp.co.solrodex.cmoatab.viewer.binb.ReaderSettingsManager;
import jp.co.gartevex.binb.app.lib.BinBReaderView;
import jp.co.gartevex.binb.app.lib.BinBResultType;
import jp.co.gartevex.binb.app.lib.ContentDownloader;

/**
 * Serves as the Runnable handed to the executor in downloadStart and as the listener passed to
 * ContentDownloader.startDownload, so run() and the download callbacks share the fields below
 * across threads.
 */
public class DownloadRunnable extends AbstractBaseDownloadRunnable implements ContentDownloader.DownloadListener {
    /**
     * Set by contentCheck for the current item. downloadContent reads its vcode, onUpdate reads
     * its layout type to pick the canvas flag, and insertDB stores that layout type, so it must
     * succeed before any of these run.
     */
    protected GetOneTimeVcodeResponse mGetOneTimeVcodeResponse = null;

    // 接続・レスポンス系として扱うBinBのエラーコード
    private final List<Integer> mContentInfoErrors = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
    /**
     * Created fresh for each item just before downloadContent. run() waits on it, and each path
     * that ends the item counts it down once: onDone, downloadError, handleException, cancel, or
     * downloadContent's duplicate check.
     */
    private CountDownLatch mSubDownLatch;
    /**
     * Written by the callback threads before they release the latch and read by run() after await
     * returns. run() resets it to NONE at the start of each item.
     */
    private DownloadStatus mBinBDlStatus = DownloadStatus.NONE;

    /**
     * Item being processed. It is set by setDownloadRequestInfo in run() and read by the
     * callbacks, downloadRetry and the error handlers to get the content id.
     */
    private DownloadInfo mDownloadInfo;
    private final BinBWrapper mBinBWrapper;

    /**
     * The wrapper is a shared singleton, so the query string set here applies to its BinB setting
     * for every user of it, not only this runnable.
     */
    public DownloadRunnable(Context context) {
        super(context, false);

        mBinBWrapper = BinBWrapper.getInstance();
        // BinBの表示設定を初期化
        mBinBWrapper.getBinBSetting().setQueryString("&u0=0&u1=0&u3=0");
    }

    /**
     * Reports a BinB failure to Crashlytics. The purchased-content lookup supplies the subtitle
     * when the content is in the database. The analytics parameters are attached as a custom key
     * only in the primary edition, but the exception is recorded in every edition.
     */
    private void sendBinBAnalyze(String blockKey, String contentId, String errorCode) {
        ContentsListInfo info = DatabaseManager.getInstance().getPurchasedContentInfo(mContext, contentId);
        AnalyticsParams analyticsParams = new AnalyticsParams();
        analyticsParams.setContentId(contentId);
        // A sample's content is not bought: its subtitle is the one its content info gave.
        analyticsParams.setSubTitle(info != null ? info.getSubTitle() : getSubTitle());
        analyticsParams.setErrorCode(errorCode);
        if (AppUtils.isPrimaryEdition()) {
            FirebaseCrashlytics.getInstance().setCustomKey(blockKey, analyticsParams.build());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception("BinBException"));
    }

    /**
     * コンテンツチェック
     * サンプル以外かつダウンロードタイプが1以外の場合、購入済みチェック、ダウンロード期限チェックを行う
     * その後コンテンツ認証情報を取得する
     */
    private int contentCheck(DownloadInfo targetInfo) {
        // Result codes for run(): -1 means a vcode was obtained and the download may start, 1
        // means a stop was requested, 0 means the item is not purchased or its deadline has
        // passed, and 7 means an API call failed. Samples and items with trial flag 1 skip
        // straight to the vcode request.
        if (!mSampleFlag && targetInfo.getTraialFlg() != 1) {
            if (mStopFlag) {
                return 1;
            }
            // A null response counts as an API failure (7), not as "not purchased", so run() shows
            // the error notification instead of silently ending.
            GetDlContentResponse response = contentCheck(mContext, targetInfo);
            if (response == null) {
                return 7;
            }
            if (!response.getIsPurcharse()) {
                setErrorInfo(2, null, response.getMessage());
                sendDlStatus(targetInfo, "AL_CEK_10503", null);
                return 0;
            } else {
                //ダウンロード期限チェック
                String formatCurrentDate = AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
                // The deadline is converted to GMT before it is compared with the formatted
                // current time, so that both strings use the same form for isDateAfter.
                String dlDeadLine = AppUtils.convertDateToGmt(response.getDlDeadLine());
                if (!AppUtils.isDateAfter(formatCurrentDate, dlDeadLine)) {
                    setErrorInfo(2, null, response.getMessage());
                    sendDlStatus(targetInfo, "AL_CEK_10504", null);
                    return 0;
                }
                if (mStopFlag) {
                    return 1;
                }
            }
        }

        sendDlStatus(targetInfo, "AL_SCC_10100", null);
        // Only this call decides between -1 and 7. For example, a response with isSuccess() false
        // and code X records error type 2 with code X, sends status "AL_API_10602_" with X, and
        // returns 7. A null response sends "AL_API_10601" with a null code.
        mGetOneTimeVcodeResponse = mBinBWrapper.getOneTimeVcode(mContext, targetInfo.getContentId(), targetInfo.getTraialFlg());
        if ((mGetOneTimeVcodeResponse != null) && mGetOneTimeVcodeResponse.isSuccess()) {
            return -1;
        }
        String resultCode = mGetOneTimeVcodeResponse == null ? null : mGetOneTimeVcodeResponse.getCode();
        setErrorInfo(2, resultCode, mGetOneTimeVcodeResponse == null ? null : mGetOneTimeVcodeResponse.getMessage());
        sendDlStatus(targetInfo, (mGetOneTimeVcodeResponse == null ? "AL_API_10601" : "AL_API_10602_"), resultCode);
        sendBinBAnalyze("BinBApiError",targetInfo.getContentId(),resultCode);
        return 7;
    }

    /**
     * ダウンロード開始
     * 同じコンテンツをダウンロード中の場合は開始しない
     */
    private void downloadContent(DownloadInfo targetInfo) {
        // Expects contentCheck to have returned -1 first, because the vcode in
        // mGetOneTimeVcodeResponse is read below without a null check.
        ContentDownloader downloader = mBinBWrapper.getBinBServer();
        //ダウンロード中かチェックし、ダウンロード中なら同じダウンロードを阻止
        if (downloader.isDownloading(BinBWrapper.convContentIDtoBinbCid(targetInfo.getContentId()), true)) {
            // Releasing the latch here leaves mBinBDlStatus at the NONE that run() set, so run()
            // takes its final else branch, sends "AL_SCC_10300" and returns without a retry.
            if (mSubDownLatch != null) {
                mDlNotificationManager.hideNotification();
                sendErrorMessage(targetInfo.getContentId(), 4);
                mSubDownLatch.countDown();
            }
            return;
        }

        //使用可能なメモリを確認
        mBinBWrapper.checkMemory(5.24288E08F);
        // The one-time vcode is folded into the BinB content credentials, and the download is
        // keyed by the converted BinB cid, the same key used by stopDownload and cancel.
        BinBFormattedContent contentInfo = mBinBWrapper.transformBinBFormat(targetInfo, mGetOneTimeVcodeResponse.getVcode());
        downloader.startDownload(BinBWrapper.convContentIDtoBinbCid(targetInfo.getContentId()), contentInfo.getCredentials(), this);
    }

    /**
     * Called from onDone for non-success, non-cancel results and from onUpdate on Failed. Example:
     * code 3 sets CONN_ERROR, cancels and releases the latch; code 9 cancels, sends error message
     * type 3 and deletes the auto bookmark before releasing.
     */
    private void downloadError(String contentId, ContentDownloader.DownloadResult result) {
        String key = BinBWrapper.convContentIDtoBinbCid(contentId);
        // Codes 1 to 6 end the item through run(). Code 2 is a response error and is also sent to
        // Crashlytics, while the rest count as connection errors. Both release the latch, so run()
        // shows the error notification and sends a retry. Any other code is reported here
        // directly, with error message type 3, and the auto bookmark is deleted; the latch is
        // released too, so run() ends.
        if (mContentInfoErrors.contains(result.getErrorCode())) {
            if (result.getErrorCode() == 2) {
                mBinBDlStatus = DownloadStatus.RESPONSE_ERROR;
                sendBinBAnalyze("BinBApiError",contentId,String.valueOf(result.getErrorCode()));
            } else {
                mBinBDlStatus = DownloadStatus.CONN_ERROR;
            }
            ContentDownloader.cancel(key, true);
            mSubDownLatch.countDown();
        } else {
            ContentDownloader.cancel(key, true);
            sendBinBAnalyze("BinBContentsDownloadError",contentId,String.valueOf(result.getErrorCode()));
            mDlNotificationManager.showNotification(contentId, IDownloadServiceInfo.NOTICATION_TYPE.DL_ERROR, getSubTitle(), 0);
            sendErrorMessage(contentId, 3);
            ReaderSettingsManager.deleteAutoBookmark(mContext, key);
            mSubDownLatch.countDown();
        }
    }

    /**
     * Error path for work outside run()'s try block: the backup thread in onDone and
     * downloadRetry. Resetting the status to NONE sends run(), once released, into its final else
     * branch, so the error is reported here rather than there.
     */
    private void handleException(ExceptionBase err) {
        AppLogger.logError(err.getErrorCode());
        String contentId = mDownloadInfo.getContentId();
        if (getSubTitle() != null) {
            mDlNotificationManager.showNotification(contentId, IDownloadServiceInfo.NOTICATION_TYPE.DL_ERROR, getSubTitle(), 0);
        }
        setErrorInfo(err.getErrorType(), err.getErrorCode(), err.getLocalizedText(getContext()));
        mBinBDlStatus = DownloadStatus.NONE;
        // Detail "0007" gets extra handling: the BinB storage files for the content are deleted
        // and the storage error message replaces the text set just above.
        if ("0007".equals(err.getDetail())) {
            BinBWrapper.deleteBinBStorageFiles(mContext, contentId);
            setErrorMsg(getString(R.string.msgBinbStorageError));
        }
        sendError();
        mSubDownLatch.countDown();
    }

    /**
     * ダウンロード済みのタイトル情報とコンテンツ情報をDBに登録する
     */
    private void insertDB() {

        String contentId = mDownloadInfo.getContentId();
        // タイトル情報取得
        GetTitleResponse result = getTitleInfo(getContext(), getTitleId(), contentId);
        if ((result == null) || !result.isSuccess()) {
            AppLogger.logDebug("タイトル情報取得エラー");
            String code = null;
            if (result != null) {
                code = result.getMessage();
                sendDlStatus(contentId, "AL_API_10302_", result.getCode());
            } else {
                sendDlStatus(contentId, "AL_API_10301", null);
            }
            setErrorInfo(2, null, code);
            return;
        }
        // Content response loaded earlier by setContentInfo in run(); its thumbnail is used both
        // for a new title row and for updating an existing one.
        GetContentResponse contentResponse = getContentResponse();
        final String titleId = result.getTitleId();
        String thumbUrl = contentResponse.getThumb();
        try {
            //ダウンロード済みのタイトルが登録されていない
            if (!isExist(titleId)) {
                AppLogger.logDebug("ダウンロード済みのタイトルを追加");
                //ダウンロード済みのタイトルを追加
                if (getDataManager().insertTitleResponse(getContext(), result, thumbUrl) == null) {
                    AppLogger.logVerbose("ダウンロード済みのタイトル情報とコンテンツ情報をDBに登録します:例外処理");
                    throw new ExceptionBase(1, "AA", "SQL", "1001");
                }
            } else {
                AppLogger.logDebug("登録している巻数より今回のダウンロードした巻数のが小さいとき表示しているURLを更新する");
                // An existing title only gets its thumbnail updated through updateThumbIfNewer;
                // the title row itself is not inserted again.
                getDataManager().updateThumbIfNewer(getContext(), titleId, contentId, thumbUrl);
            }

            contentResponse.setLayoutType(mGetOneTimeVcodeResponse.getLayoutType());
            //BinBダウンロード済みフラグをセット
            contentResponse.setBinBDlFlg(1);
            //content.ttxのmd5値を計算
            MessageDigest messageDigest = FileUtils.fileMd5In(BinBWrapper.getBinBContentDir(mContext, contentId), "content.ttx");
            if (messageDigest != null) {
                contentResponse.setEncryptValue(AppUtils.toHexString(messageDigest.digest()));
            }
            if (getDataManager().insertDlContentResponse(getContext(), contentResponse, 0, mDownloadInfo.getReadingDt()) == null) {
                AppLogger.logVerbose("ダウンロード済みのタイトル情報とコンテンツ情報をDBに登録します:例外処理");
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }

        } catch (ExceptionBase exb) {
            AppLogger.logVerbose("ダウンロード済みのタイトル情報とコンテンツ情報をDBに登録します:例外処理");
            sendDlStatus(mDownloadInfo, "AL_DBA_10901", null);
            throw exb;
        }
    }

    /**
     * ダウンロード完了をコールバックへ通知する
     */
    private void sendComplete(String contentId, boolean updateFlag) {
        AppLogger.logEmptyDebug();
        // Dequeuing before the broadcast means a later getFirstInfo in run() no longer returns
        // this item, even if the broadcast below throws.
        dequeue(contentId);

        int N = 0;
        try {
            N = mCallbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                if (mCallbackList.getBroadcastItem(i) != null) {
                    mCallbackList.getBroadcastItem(i).updateState(contentId, 100, updateFlag);
                } else {
                    AppLogger.logVerbose("Activityに完了通知をします:Callback NULL");
                    sendDlStatus(mContentId, "AL_APN_11100", null);
                }
            }
        } catch (RemoteException e) {
            AppLogger.logVerbose("Activityに完了通知をします:例外処理");
            AppLogger.logDebug(e.toString());
            sendDlStatus(mContentId, "AL_APN_11100", null);
            String exMsg = "ExceptionName = " + e.getClass().getName() + ", " + "Exception Message = !" + e.getMessage() + ", " + "UniqueNumber = 010";
            AppLogger.logVerbose(exMsg);
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        } catch (IllegalStateException e2) {
            AppLogger.logVerbose("Activityに完了通知をします:例外処理");
            AppLogger.logDebug(e2.toString());
            sendDlStatus(mContentId, "AL_APN_11100", null);
            String exMsg = "ExceptionName = " + e2.getClass().getName() + ", " + "Exception Message = !" + e2.getMessage() + ", " + "UniqueNumber = 011";
            AppLogger.logVerbose(exMsg);
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        } catch (IllegalArgumentException e3) {
            AppLogger.logVerbose("Activityに完了通知をします:例外処理");
            AppLogger.logDebug(e3.toString());
            sendDlStatus(mContentId, "AL_APN_11100", null);
            String exMsg = "ExceptionName = " + e3.getClass().getName() + ", " + "Exception Message = !" + e3.getMessage() + ", " + "UniqueNumber = 012";
            AppLogger.logVerbose(exMsg);
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        } finally {
            // finishBroadcast is called only when beginBroadcast reported entries, and the finally
            // block ensures it runs after any of the rethrown exceptions too.
            if (N > 0) {
                mCallbackList.finishBroadcast();
            }
        }
    }

    @Override
    public void cancel() {
        // Releases run() if it is waiting on the current download. That download stops and its
        // partly downloaded files go; a download still running drops them again when it ends.
        super.cancel();
        stopDownload(getContentId());
        removePartialFiles(getContentId());
        if (mSubDownLatch != null) {
            mSubDownLatch.countDown();
        }
    }

    /**
     * ダウンロード再開
     */
    public void downloadRetry() {
        // Restarts the current mDownloadInfo with the stored vcode, outside run(): the stop flag
        // and the BinB error code are cleared first so the new download is not stopped or failed
        // at once.
        try {
            setStopFlag(false);
            mBinBWrapper.resetDlErrorCode();
            //ノーティフィケーション
            mDlNotificationManager.showNotification(mDownloadInfo.getContentId(), IDownloadServiceInfo.NOTICATION_TYPE.DOWNLOADING, getSubTitle(), getRate());
            downloadContent(mDownloadInfo);
        } catch (ExceptionBase err) {
            handleException(err);
        }
    }

    @Override
    protected void downloadStart(boolean resume) {
        // No executor means nothing can run this Runnable, so the call does nothing.
        if (getExecutor() == null) {
            return;
        }
        if (!resume) {
            // 中断復帰の場合リセットしない
            int notificationId = mDlNotificationManager.getNotificationId();
            if (isStop() && (notificationId > 0)) {
                mDlNotificationManager.hideNotification();
            }
            mDlNotificationManager.setNotificationId(0);
            setRate(0);
            setContentId(null);
            setContentPath(null);
            setErrorInfo(0, null, null);
            mDlNotificationManager.setNotificationFlag(false);

            setSubTitle(null);
            setTrialFlag(false);
        }
        setStopFlag(false);
        setCancelFlag(false);

        getExecutor().execute(this);
    }


    @Override
    public void onDone(ContentDownloader.DownloadResult result) {
        // FAILED is set in onUpdate, which has already run downloadError. For codes outside 1 to 6
        // the status stays FAILED, so here it is only reset to NONE and the result is not handled
        // a second time.
        if (mBinBDlStatus == DownloadStatus.FAILED) {
            mBinBDlStatus = DownloadStatus.NONE;
            return;
        }
        String contentId = mDownloadInfo.getContentId();

        if (result.getStatus() == BinBResultType.Success) {
            final String contentPath = result.getDirPath();
            setContentPath(contentPath);
            // バックアップ処理は別スレッドで実行する
            Thread task = new Thread(() -> {
                try {
                    if (contentPath != null) {
                        mBinBWrapper.backupBinBContents(new File(contentPath));
                        setRate(99);
                        sendUpdateState(contentId, false);
                        mDlNotificationManager.showNotification(contentId, IDownloadServiceInfo.NOTICATION_TYPE.DOWNLOADING, mGetContentResponse.getSubTitle(), getRate());
                    }

                    mBinBDlStatus = DownloadStatus.COMPLETE;
                    mSubDownLatch.countDown();
                } catch (ExceptionBase err) {
                    handleException(err);
                }
            });
            task.start();
        } else if (result.getStatus() == BinBResultType.Cancel) {
            //中断
            if (isCancel()) {
                removePartialFiles(contentId);
            }
            mBinBDlStatus = DownloadStatus.STOP;
            mSubDownLatch.countDown();
        } else {
            //エラー
            downloadError(contentId, result);
        }
    }

    @Override
    public void onUpdate(ContentDownloader.DownloadResult result) {
        String contentId = mDownloadInfo.getContentId();
        if (isStop()) {
            stopDownload(contentId);
        }
        switch (result.getStatus()) {
            case Processing:
                //ダウンロード処理中
                setRate((int) (result.getProgress() * 0.95f * 100f));
                if (getRate() < 100) {
                    sendUpdateState(contentId, false);
                    mDlNotificationManager.showNotification(contentId, IDownloadServiceInfo.NOTICATION_TYPE.DOWNLOADING, mGetContentResponse.getSubTitle(), getRate());
                }
                AppPreferences preference = AppPreferences.getInstance(mContext);
                // 条件を満たした場合はダウンロード中にビューアを起動する
                if (result.isReadable() && mDownloadInfo.isFirstDownload() && (preference.isProgressiveOpen(mContext) || mBinBWrapper.isNextComicFlg())) {
                    mDownloadInfo.setFirstDownload(false);
                    mBinBWrapper.setNextComicFlg(false);
                    // The canvas flag is true only when the vcode response's layout type parses to
                    // 1.
                    sendBinBViewerStart(mDownloadInfo, mGetContentResponse, mTrialFlag, mSampleFlag, (Integer.parseInt(mGetOneTimeVcodeResponse.getLayoutType()) == 1));
                }
                break;
            case Failed:
                //ダウンロード処理失敗
                AppLogger.logVerbose("binb onUpdate() error @ " + result.getErrorCode() + ":" + result.getUrl());
                // Marking FAILED before downloadError lets a following onDone call skip the result
                // when downloadError left the status unchanged.
                mBinBDlStatus = DownloadStatus.FAILED;
                downloadError(contentId, result);
                break;
            default:
                break;
        }
    }

    /**
     * Registered callbacks are the targets of the broadcasts in sendComplete and
     * sendBinBViewerStart.
     */
    protected void registerCallback(IDLServiceCallback callback) {
        AppLogger.logEmptyDebug();
        mCallbackList.register(callback);
    }

    @Override
    public void run() {
        try {
            DownloadInfo targetInfo;
            boolean firstDownload = true;
            while ((targetInfo = getFirstInfo()) != null) {

                //前回失敗時のコードをクリアする
                mBinBWrapper.resetDlErrorCode();
                // Another download already running for this content ends the whole loop, not just
                // this item; error message type 4 is sent and shutdownExecutor runs.
                if (mBinBWrapper.getBinBServer().isDownloading(targetInfo.getContentId(), false)) {
                    sendErrorMessage(targetInfo.getContentId(), 4);
                    return;
                }
                //リクエスト情報セット
                targetInfo.setFirstDownload(firstDownload);
                setDownloadRequestInfo(targetInfo);
                setTrialFlag(targetInfo.getTraialFlg() == 1);
                // A trial in the queue is a sample (DownloadService.downloadSampleStart), run as one.
                mSampleFlag = isTrial();
                mBinBDlStatus = DownloadStatus.NONE;
                try {
                    //ダウンロード処理中
                    getDataManager().updateDownloadState(getContext(), targetInfo.getContentId(), 1);
                } catch (ExceptionBase err) {
                    AppLogger.logVerbose("ライフサイクル:例外処理");
                    sendDlStatus(targetInfo, "AL_DBA_10807", null);
                    throw err;
                }
                //resumeの場合、通知IDは同じものを使う
                if (isResume()) {
                    AppLogger.logDebug("中断復帰時同じノーティフィケーションを使用");
                    setResumeFlag(false);
                } else {
                    AppLogger.logDebug("新規ID発行");
                    mDlNotificationManager.setNotification(null);
                    //ノーティフィケーションIDのセット
                    setRate(0);
                    mDlNotificationManager.setNotificationId();
                    sendUpdateState(targetInfo.getContentId(), false);
                }
                // Returning here happens before any notification is shown for this item.
                if (isStop()) {
                    AppLogger.logDebug("コンテンツ情報取得前はノーティフィケーション出さない");
                    return;
                }
                //コンテンツ情報取得
                if (!setContentInfo(targetInfo)) {
                    AppLogger.logDebug("コンテンツ情報取得失敗");
                    String errMsg = null;
                    if (mGetContentResponse != null) {
                        errMsg = mGetContentResponse.getCode();
                    }
                    sendBinBAnalyze("BinBApiError",targetInfo.getContentId(),errMsg);
                    return;
                }
                //ユーザー設定ダウンロード時、ノーティフィケーション表示フラグ設定
                if (targetInfo.getNotificationFlg() != 1) {
                    AppLogger.logDebug("ノーテフィケーションフラグOFF");
                    mDlNotificationManager.setNotificationFlag(false);
                } else {
                    mDlNotificationManager.setNotificationFlag(true);
                }
                // 最初のノーティフィケーション設定.
                mDlNotificationManager.showNotification(targetInfo.getContentId(), IDownloadServiceInfo.NOTICATION_TYPE.DOWNLOADING, getSubTitle(), getRate());

                //コンテンツチェック
                int result = contentCheck(targetInfo);
                // Only result -1 starts a download and waits. For 0, 1 and 7 the status stays
                // NONE, so the branches below decide by the result code alone.
                if (result == -1) {
                    mSubDownLatch = new CountDownLatch(1);
                    downloadContent(targetInfo);
                    mSubDownLatch.await();
                }
                AppLogger.logDebug("result=" + result);
                // A stop either skips to the next queued item, hiding this item's notification, or
                // pauses the queue. A pause shows the cancel notification, marks the item with
                // state 2 and ends run(); shutdownExecutor then sees PAUSE.
                if ((mBinBDlStatus == DownloadStatus.STOP)
                        || (result == 1)) {
                    if (getDataManager().hasOtherDownload(getContext(), targetInfo.getContentId())) {
                        AppLogger.logDebug("次のダウンロードへ");
                        setResumeFlag(false);
                        setStopFlag(false);
                        mDlNotificationManager.hideNotification();
                        firstDownload = false;
                        continue;
                    }
                    // ノーティフィケーション設定
                    mBinBDlStatus = DownloadStatus.PAUSE;
                    mDlNotificationManager.showNotification(targetInfo.getContentId(), IDownloadServiceInfo.NOTICATION_TYPE.DL_CANCEL, mGetContentResponse.getSubTitle(), getRate());
                    //ダウンロード中止
                    getDataManager().updateDownloadState(getContext(), targetInfo.getContentId(), 2);
                    sendDlStatus(targetInfo, "AL_SCC_10300", null);
                    AppLogger.logDebug("ループ抜け");
                    return;

                } else if ((mBinBDlStatus == DownloadStatus.RESPONSE_ERROR)
                        || (result == 7)
                        || (mBinBDlStatus == DownloadStatus.CONN_ERROR)
                        || (result == 0)) {
                    // ノーティフィケーション設定（エラー）
                    mDlNotificationManager.showNotification(targetInfo.getContentId(), IDownloadServiceInfo.NOTICATION_TYPE.DL_ERROR, getSubTitle(), 0);
                    // A sample has no retry: it leaves the queue and ends with its message.
                    if (mSampleFlag) {
                        dequeue(targetInfo.getContentId());
                        sendError();
                    } else {
                        // Non-sample items are offered a retry and stay in the queue.
                        sendRetry();
                    }
                    sendDlStatus(targetInfo, "AL_SCC_10300", null);
                    AppLogger.logDebug("ループ抜け");
                    return;
                } else if (mBinBDlStatus == DownloadStatus.COMPLETE) {
                    // A title-info failure inside insertDB returns normally, so the complete
                    // notification and sendComplete below still follow; only thrown errors skip
                    // them.
                    insertDB();
                    // ノーティフィケーション設定
                    mDlNotificationManager.showNotification(targetInfo.getContentId(), IDownloadServiceInfo.NOTICATION_TYPE.DL_COMPLETE, mGetContentResponse.getSubTitle(), 0);
                    sendComplete(targetInfo.getContentId(), false);
                    setStopFlag(false);
                    setResumeFlag(false);

                    // Clears the wrapper's data string for this cid once the item is registered,
                    // then the loop continues with the next queued item.
                    mBinBWrapper.cleanCurrentDataString(BinBWrapper.convContentIDtoBinbCid(targetInfo.getContentId()));
                    AppLogger.logDebug("ダウンロード完了");
                    sendDlStatus(targetInfo, "AL_SCC_10300", null);
                } else {
                    sendDlStatus(targetInfo, "AL_SCC_10300", null);
                    AppLogger.logDebug("ループ抜け");
                    return;
                }
                firstDownload = false;
            }

        } catch (ExceptionBase err) {
            AppLogger.logError(err.getErrorCode());
            String contentId = mDownloadInfo.getContentId();
            if (getSubTitle() != null) {
                mDlNotificationManager.showNotification(contentId, IDownloadServiceInfo.NOTICATION_TYPE.DL_ERROR, getSubTitle(), 0);
            }
            setErrorInfo(err.getErrorType(), err.getErrorCode(), err.getLocalizedText(getContext()));
            if (isTimeOut()) {
                sendTimeOut();
            } else if ("0007".equals(err.getDetail())) {
                BinBWrapper.deleteBinBStorageFiles(mContext, contentId);
                setErrorMsg(getString(R.string.msgBinbStorageError));
                sendError();
            } else {
                sendError();
            }
        } catch (InterruptedException interruptedException) {
            AppLogger.logError(interruptedException.toString());
            String contentId = mDownloadInfo.getContentId();
            if (getSubTitle() != null) {
                mDlNotificationManager.showNotification(contentId, IDownloadServiceInfo.NOTICATION_TYPE.DL_ERROR, getSubTitle(), 0);
            }
            sendRetry();
        } finally {
            shutdownExecutor();
        }
    }

    /**
     * ダウンロード情報をダウンロードスレッドへ登録する
     */
    private void setDownloadRequestInfo(DownloadInfo item) {
        mDownloadInfo = item;
        setContentId(item.getContentId());
    }

    /**
     * Synchronized so that overlapping viewer-start broadcasts from the download thread do not run
     * at the same time. A remote failure is logged with "AL_APN_11100" and rethrown as
     * ExceptionBase.
     */
    protected synchronized void sendBinBViewerStart(DownloadInfo info, GetContentResponse contentBundle, boolean trialflag, boolean sampleflag, boolean canvasflag) {
        AppLogger.logEmptyDebug();
        String contentId = info.getContentId();

        int N = 0;
        try {
            N = this.mCallbackList.beginBroadcast();
            // With no registered callbacks nothing is sent and finishBroadcast is skipped in
            // finally.
            if (N > 0) {
                // 最後に登録されたコールバックにのみ通知する
                this.mCallbackList.getBroadcastItem(N - 1).binBViewerStart(contentId, getTitleId(),
                        info.getContentNo(),
                        contentBundle.getSubTitle(),
                        contentBundle.getThumb(),
                        contentBundle.getDlLimitDt(),
                        contentBundle.getDispFlg(),
                        contentBundle.getBookFormatId(),
                        trialflag,
                        sampleflag,
                        contentBundle.getTitleNm(),
                        canvasflag);
            }
        } catch (RemoteException e) {
            AppLogger.logVerbose("BinBビューア起動通知をします:例外処理");
            AppLogger.logDebug(e.toString());
            sendDlStatus(contentId, "AL_APN_11100", null);
            String exMsg = "ExceptionName = " + e.getClass().getName() + ", " + "Exception Message = !" + e.getMessage() + ", " + "UniqueNumber = 007";
            AppLogger.logVerbose(exMsg);
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        } catch (IllegalStateException e2) {
            AppLogger.logVerbose("BinBビューア起動通知をします:例外処理");
            AppLogger.logDebug(e2.toString());
            sendDlStatus(contentId, "AL_APN_11100", null);
            String exMsg = "ExceptionName = " + e2.getClass().getName() + ", " + "Exception Message = !" + e2.getMessage() + ", " + "UniqueNumber = 008";
            AppLogger.logVerbose(exMsg);
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        } catch (IllegalArgumentException e3) {
            AppLogger.logVerbose("BinBビューア起動通知をします:例外処理");
            AppLogger.logDebug(e3.toString());
            sendDlStatus(contentId, "AL_APN_11100", null);
            String exMsg = "ExceptionName = " + e3.getClass().getName() + ", " + "Exception Message = !" + e3.getMessage() + ", " + "UniqueNumber = 009";
            AppLogger.logVerbose(exMsg);
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        } finally {
            if (N > 0) {
                this.mCallbackList.finishBroadcast();
            }
        }

    }

    /**
     * ダウンロードスレッド完了処理
     */
    @Override
    protected void shutdownExecutor() {
        // Runs from run()'s finally block. It restarts processing with startCheck(false) only when
        // this run ended in PAUSE, a stop is set, and the first queued item in the database is
        // still in state 1.
        super.shutdownExecutor();

        //後始末
        mBinBWrapper.resetDlErrorCode();

        if (mBinBDlStatus != DownloadStatus.PAUSE) {
            return;
        }

        final DownloadInfo nextInfo = getDataManager().getFirstDownloadInfo(getContext());
        if (isStop() && nextInfo != null && nextInfo.getDownloadState() == 1) {
            startCheck(false);
        }
    }

    @Override
    public void stop(boolean dispLogin) {
        super.stop(dispLogin);
    }

    /**
     * Deletes the reader's folder of the content. Null content id is a no-op.
     */
    private void removePartialFiles(String contentId) {
        if (contentId != null) {
            File bookDir = new File(BinBWrapper.getBinBContentDir(mContext, contentId));
            BinBReaderView.deleteBook(bookDir.getName());
            bookDir.delete();
        }
    }

    /**
     * Cancels by the converted BinB cid, the same key used by startDownload; the outcome arrives
     * through onDone as a cancel or error result.
     */
    public void stopDownload(String contentId) {
        if (contentId == null) {
            return;
        }
        ContentDownloader.cancel(BinBWrapper.convContentIDtoBinbCid(contentId), true);
    }


    /**
     * Removes a target from the broadcasts in sendComplete and sendBinBViewerStart.
     */
    protected void unregisterCallback(IDLServiceCallback callback) {
        AppLogger.logEmptyDebug();
        mCallbackList.unregister(callback);
    }

    /**
     * STOP is set by onDone on cancel, PAUSE by run() when the queue is paused, COMPLETE by the
     * backup thread, RESPONSE_ERROR and CONN_ERROR by downloadError, and FAILED by onUpdate. NONE
     * is the reset value set by run() at each item and by handleException.
     */
    enum DownloadStatus {
        STOP,
        PAUSE,
        COMPLETE,
        RESPONSE_ERROR,
        CONN_ERROR,
        FAILED,
        NONE
    }

}
