/*
 * Provides the shared base for download tasks. It holds one download's state: content id, progress
 * rate, error type, code and message, and the stop, cancel, resume and completion flags. It wraps
 * the server lookups for content check, content info, one-time URL and title, and turns their
 * failures into ExceptionBase after reporting a status tag through sendDlStatus. It broadcasts
 * outcome intents (all-stop, error, retry, timeout) only to the app's own package, pushes progress
 * to registered remote callbacks, and has startCheck either start a new single-thread executor
 * with downloadStart or, when one is alive, just push a progress update.
 */
package jp.co.solrodex.cmoatab.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import app.util.AppLogger;
import app.util.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.solrodex.cmoatab.api.access.GetContentApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetDlContentApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetOneTimeURLApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetTitleApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeURLRequest;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeURLResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.api.interfaces.IDLStatus;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.interfaces.IDLServiceCallback;
import jp.co.solrodex.cmoatab.service.interfaces.IDownloadServiceInfo;

import app.data.DatabaseManager;
import app.preferences.AppPreferences;

import org.json.JSONException;

import app.download.DownloadInfo;

/**
 * ダウンロードの基本となる処理を提供します
 *
 */
public abstract class AbstractBaseDownloadRunnable implements Runnable,IApiDefine,IDownloadServiceInfo,IDLStatus {
	/** 
	 * タイムアウトとみなすエラーコードを定義しています。
	 */
	private static final String TIMEOUT_CODE = "AA-NET0001";
	/**
	 * Second error code that isTimeOut treats exactly like TIMEOUT_CODE, so either code puts the
	 * caller on the retryable timeout path.
	 */
	private static final String MD5ERROR_CODE = "AA-FIO0004";
	/** コンテキスト */
	protected Context mContext = null;
	
	/** コンテンツID */
	protected String mContentId = null;
	
	/** DlContentsのパス値。 */
	private String mContentPath = null;
	
	/** ダウンロードの進捗率 */
	private int mRate = 0;
	
	/** エラー種別。（エラーの種類は{@link IDownloadServiceInfo}を参照！！） */
	private int mErrorType = 0;
	
	/** エラーコード。 */
	private String mErrorCode = null;
	
	/** エラーメッセージ */
	private String mErrorMsg = null;
	
	/** サブタイトル。 */
	private String mSubTitle = null;
	
	/** 立ち読みかどうか。 */
	protected boolean mTrialFlag = false;
	
	/** ダウンロードを中断する場合TRUE、継続の場合はFALSE。*/
	protected volatile boolean mStopFlag = false;
	
	/** ダウンロードをキャンセルする場合TRUE、継続の場合はFALSE。*/
	private volatile boolean mCancelFlag = false;
	
	/** ダウンロードの再開を行う場合TRUE、初回の場合はFALSE。 */
	private boolean mResumeFlag = false;
	
	/** ActivityにUpdateを通知する場合はTRUE、通知しない場合はFALSE。 */
	private boolean mUpdateFlag = true;

	/** DL完了の場合TRUE、それ以外の場合はFALSE。 */
	private boolean mDlComplete = false;
	
	/** サンプルダウンロードかどうか。 */
	protected boolean mSampleFlag = false;
	
	/** GetContent状態 */
	protected GetContentResponse mGetContentResponse = null;

	/** スレッドプール */
	private ExecutorService mExecutor = null;

		/** データベースマネージャです。 */
	private final DatabaseManager mDataManager;
	
	/**
	 * ダウンロード通知します。
	 */
	protected final DownloadNotificationManager mDlNotificationManager;
	
	/** コールバックIFのリストです */
    protected final RemoteCallbackList<IDLServiceCallback> mCallbackList = new RemoteCallbackList<IDLServiceCallback>();

    /**
     * Wraps the bare content id in a new DownloadInfo so that only the id reaches the server
     * report; used where no DownloadInfo is at hand, such as dequeue, getTitleInfo and the send*
     * broadcasters.
     */
    protected void sendDlStatus(String contentId, String api, String error) {
    	DownloadInfo downloadInfo = new DownloadInfo();
    	downloadInfo.setContentId(contentId);		
    	sendDlStatus(downloadInfo, api, error);		
    }

    /**
     * Reports a status string to the server through the GetDlContent API, building the status as
     * the tag alone or the tag with the error appended, e.g. "AL_API_10502_" followed by the
     * server's response code. Any exception is logged and swallowed, so the catch blocks below can
     * call this before rethrowing without it replacing their own exception.
     */
    protected void sendDlStatus(DownloadInfo dlInfo, String api, String error) {
		try {
			// リクエストオブジェクトの生成
			GetDlContentRequest request = new GetDlContentRequest();
			request.setContentId(dlInfo.getContentId());
			request.setContentType(1);
			request.setSampleFlg(0);
			if (error == null) {
				request.setStatus(api);
			} else {
				request.setStatus(api + error);
			}
			// APIコール
			GetDlContentResponse response = (GetDlContentResponse)new GetDlContentApiAccessor(mContext, request).executeApi();			
		} catch(Exception e) {
			AppLogger.logDebug(e.toString());
		}
    }	    

	/**
	 * コンストラクタです。
	 */
	public AbstractBaseDownloadRunnable(Context context, boolean sample) {
		// Both singletons are fetched once here; mDataManager is final, so every database helper
		// in this class works through the same instance.
		mContext = context;
		mSampleFlag = sample;
		mDataManager = DatabaseManager.getInstance();
		mDlNotificationManager = DownloadNotificationManager.getInstance();
	}
	
	/**
	 * ダウンロードのキャンセルを設定します。
	 */
	public void cancel() {
		setCancelFlag(true);
	}

	/**
	 * コンテンツの状態を確認します。
	 * 
	 * @param context コンテキスト
	 * @param dlInfo DLコンテンツ情報
	 * @return ダウンロードコンテンツレスポンス
	 */
	protected GetDlContentResponse contentCheck(Context context, DownloadInfo dlInfo) {
		// Returns the response only when it is non-null and isSuccess is true; otherwise it
		// records error type 2 with the server message (or null), reports the failure and returns
		// null, so callers must check for null. The JSONException clause must stay ahead of the
		// general Exception clause, because Java rejects a catch that a broader earlier catch
		// already covers.
		try {
			// リクエストオブジェクトの生成
			GetDlContentRequest request = new GetDlContentRequest();
			request.setContentId(dlInfo.getContentId());
			request.setContentType(dlInfo.getContentType());
			// The trial flag is passed through as the sample flag; getContentInfo and
			// getOneTimeUrl treat the value 1 as a sample download.
			request.setSampleFlg(dlInfo.getTraialFlg());
			// APIコール
			GetDlContentResponse response = (GetDlContentResponse)new GetDlContentApiAccessor(context, request).executeApi();
			if (response != null && response.isSuccess()) {
				// レスポンスに成功しているので返す				
				return response;
			}
			// エラー状態を通知する（ログ記録）
			if (response != null) {
				// The error code is left null, so isTimeOut returns false after this failure and
				// it is not handled as a retryable timeout.
				setErrorInfo(2, null, response.getMessage());
				sendDlStatus(dlInfo, "AL_API_10502_", response.getCode());	
			} else {
				setErrorInfo(2, null, null);				
				sendDlStatus(dlInfo, "AL_API_10501", null);				
			}
			return null;			
		} catch (JSONException e) {
			AppLogger.logDebug(e.toString());
			sendDlStatus(dlInfo, "AL_API_10501", null);				
			AppLogger.logVerbose("DL書籍販売チェック:例外処理");
			throw new ExceptionBase(1, "AA", "NET", "1001");
		} catch(Exception e) {
			AppLogger.logDebug(e.toString());
			sendDlStatus(dlInfo, "AL_API_10500", null);			
			AppLogger.logVerbose("DL書籍販売チェック:例外処理");
			throw new ExceptionBase("AA", "NET", "0001");
		} 
	}
	
	/**
	 * ダウンロードキューから該当対象を削除します。
	 * 
	 * @param contentId コンテンツID
	 */
	protected void dequeue(String contentId) {
		// On a database failure the content id is reported with "AL_DBA_10900" and the same
		// ExceptionBase is rethrown, so the caller still sees the original error.
		AppLogger.logDebug("キューの削除");

		try {
			mDataManager.deleteDownload(mContext, contentId);
		} catch (ExceptionBase e) {
			AppLogger.logVerbose("キューの削除:例外処理");
			sendDlStatus(contentId, "AL_DBA_10900", null);
			throw e;
		}
	}
	
	/**
	 * 実装クラスでダウンロード処理を実装します。
	 * 
	 * @param sample 立ち読みならtrue。
	 */
	protected void downloadStart(boolean sample) { 
		
	}

	/**
	 * コンテンツIDを取得する。
	 * @return コンテンツID
	 */
	protected String getContentId() {
		return mContentId;
	}
	
	/**
	 * コンテンツ情報を取得します。
	 * 
	 * @param context コンテキスト
	 * @param dlInfo DLコンテンツ情報
	 * @return getContentレスポンス
	 */
	protected GetContentResponse getContentInfo(Context context, DownloadInfo dlInfo) {
		// Unlike contentCheck, this returns the raw response without checking isSuccess;
		// setContentInfo does that check. The sample flag is true only when the trial flag is
		// exactly 1, e.g. 0 or 2 both mean a normal request.
		try {
			// リクエストオブジェクトの生成
			GetContentRequest request = new GetContentRequest();
			request.setContentId(dlInfo.getContentId());
			boolean sample = dlInfo.getTraialFlg() == 1;
			// APIコール(エラーコードでは処理しない）
			return (GetContentResponse)new GetContentApiAccessor(context, request, sample).executeApi();

		} catch (JSONException e) {
			AppLogger.logVerbose("コンテンツ情報取得:例外処理");
			AppLogger.logDebug(e.toString());
			sendDlStatus(dlInfo, "AL_API_10401", null);			
			throw new ExceptionBase(1, "AA", "NET", "1001");
		} catch(Exception e) {
			AppLogger.logVerbose("コンテンツ情報取得:例外処理");
			AppLogger.logDebug(e.toString());
			sendDlStatus(dlInfo, "AL_API_10400", null);			
			throw new ExceptionBase("AA", "NET", "0001");
		} 
	}

	/**
	 * Returns the path stored by setContentPath; it stays null until that setter is called.
	 */
	protected String getContentPath() {
		return mContentPath;
	}
	
	/**
	 * コンテンツ情報を取得します。
	 * <pre>
	 * 個々のAPIの内容は{@link #getContentInfo(Context, DownloadInfo)}
	 * に依存します。
	 * </pre>
	 * @return getContentレスポンス
	 */
	protected GetContentResponse getContentResponse() {
		return mGetContentResponse;
	}
	
	/**
	 * コンテキストを取得します。
	 * @return コンテキスト
	 */
	protected Context getContext() {
		return mContext;
	}

	/**
	 * データベースマネージャーを取得します。
	 * 
	 * @return データベースマネージャー
	 */
	protected DatabaseManager getDataManager() {
		return mDataManager;
	}
	
	/**
	 * コンテンツダウンロード保存先を取得します。
	 * @return コンテンツダウンロード保存先
	 */
	protected int getDlStorage() {
		// Reads the storage setting from the database only while a user is logged in; with no
		// logged-in user the result is always 0.
		if (AppUtils.hasLoggedInUser(mContext)) {
			return DatabaseManager.getInstance().getSettingDataSave2(mContext);
		}
		return 0;
	}
	
	/**
	 * エラーコードを取得します。
	 * <pre>
	 * エラーがない場合はnullとなります。
	 * </pre>
	 * @return エラーコード
	 */
	protected String getErrorCode() {
		return mErrorCode;
	}
	
	/**
	 * エラーメッセージを取得します。
	 * <pre>
	 * エラーがない場合はnullとなります。
	 * </pre>
	 * @return エラーメッセージ
	 */
	protected String getErrorMessage() {
		return mErrorMsg;
	}

	/**
	 * エラー種別を取得します。<br>
	 * <pre>
	 * 0:エラーなし
	 * </pre>
	 * 
	 * @return エラー種別
	 */
	protected int getErrorType() {
		return mErrorType;
	}
	
	/**
	 * スレッドプールを取得します。
	 * @return スレッドプール
	 */
	protected ExecutorService getExecutor() {
		return mExecutor;
	}

	/**
	 * Reads the head of the download queue from the database. On failure it reports "AL_DBA_10201"
	 * and rethrows the same exception.
	 */
	protected DownloadInfo getFirstInfo() {
		DownloadInfo dlInfo = null;
		try {
			// 最初の情報を取得 
			dlInfo = DatabaseManager.getInstance().getFirstDownloadInfo(mContext);
		} catch (ExceptionBase e) {
			AppLogger.logVerbose("ダウンロードキューの先頭情報を取得します:例外処理");
			// An empty DownloadInfo is built only because sendDlStatus reads a content id from it,
			// so this report goes out with no content id.
			dlInfo = new DownloadInfo();
			sendDlStatus(dlInfo, "AL_DBA_10201", null);			
			throw e;
		}
		return dlInfo;		
	}
	
	/**
	 * ダウンロード用のURLを取得します。
	 * 
	 * @param context コンテキスト
	 * @param dlInfo DLコンテンツ情報
	 * @return getOneTimeURLレスポンス
	 */
	protected GetOneTimeURLResponse getOneTimeUrl(Context context, DownloadInfo dlInfo) {
		// Follows the same pattern as getContentInfo: the response is returned unchecked, and
		// failures are reported as "AL_API_10601" (JSON) or "AL_API_10600" (other) before being
		// rethrown as ExceptionBase.
		try {
			// リクエストオブジェクトの生成
			GetOneTimeURLRequest request = new GetOneTimeURLRequest();
			request.setContentId(dlInfo.getContentId());
			request.setContentType(dlInfo.getContentType());
			request.setSampleFlg(dlInfo.getTraialFlg());
			boolean sample = dlInfo.getTraialFlg() == 1;
			// APIコール
			return (GetOneTimeURLResponse)new GetOneTimeURLApiAccessor(context, request, sample).executeApi();

		} catch (JSONException e) {
			AppLogger.logDebug(e.toString());
			sendDlStatus(dlInfo, "AL_API_10601", null);			
			AppLogger.logVerbose("OneTimeURL取得:例外処理");
			throw new ExceptionBase(1, "AA", "NET", "1001");
		} catch(Exception e) {
			AppLogger.logVerbose("OneTimeURL取得:例外処理");
			AppLogger.logDebug(e.toString());
			sendDlStatus(dlInfo, "AL_API_10600", null);			
			throw new ExceptionBase("AA", "NET", "0001");
		} 
	}

	/**
	 * ダウンロード進捗率を取得します。
	 * @return ダウンロード進捗率
	 */
	protected int getRate() {
		return mRate;
	}
	
	/**
	 * リソースを取得します。
	 * @return リソース
	 */
	protected Resources getResources() {
			// Resources come from the stored context, so getString resolves against that context's
			// configuration.
			return mContext.getResources();			
	}
	
	/**
	 * 文字列を取得します。
	 * <pre>
	 * フォーマット指定はありません。
	 * </pre>
	 * @param resId リソースID
	 * @return 文字列
	 */
	protected String getString(int resId) {
		return getResources().getString(resId);
	}
	
	/**
	 * サブタイトルを取得します。
	 * @return サブタイトル
	 */
	protected String getSubTitle() {
		return mSubTitle;
	}
	
	/**
	 * コンテンツIDからタイトルIDを算出します。
	 * @return 算出したタイトルID
	 */
	protected String getTitleId() {
		// Derives the title from mContentId, so setContentId or requestUpdate must have set the id
		// first; with no id set, the result depends on how AppUtils handles null.
		return AppUtils.extractTitleId(mContentId);
	}

	/**
	 * タイトル情報を取得します。
	 * @param context コンテキスト
	 * @param titleId タイトルID
	 * @param contentId コンテンツID
	 * @return titleInfo-getタイトルレスポンス（nullの可能性があります）
	 */
	protected GetTitleResponse getTitleInfo(Context context, String titleId, String contentId) {
		// contentId is used only to tag the failure reports; the title response is returned
		// without a success check and may be null.
		try {
			GetTitleRequest request = new GetTitleRequest();
			request.setTitleId(titleId);
			return (GetTitleResponse)new GetTitleApiAccessor(context, request).executeApi();
		} catch (JSONException e) {
			AppLogger.logDebug(e.toString());
			sendDlStatus(contentId, "AL_API_10301", null);			
			throw new ExceptionBase(1, "AA", "NET", "1001");
		} catch(Exception e) {
			AppLogger.logDebug(e.toString());
			sendDlStatus(contentId, "AL_API_10300", null);			
			throw new ExceptionBase("AA", "NET", "0001");
		} 
	}
	
	/**
	 * ダウンロードがキャンセルされた可能性がある場合はTRUE、それ以外の場合はFALSEを返します。
	 * @return ダウンロードキャンセルの可能性がある場合はTRUE、それ以外の場合はFALSE
	 */
	protected boolean isCancel() {
		return mCancelFlag;
	}

	/**
	 * ダウンロード完了がされた可能性がある場合はTRUE、それ以外の場合はFALSEを返します。
	 * @return ダウンロード完了の可能性がある場合はTRUE、それ以外の場合はFALSE
	 */
	protected boolean isComplete() {
		return mDlComplete;
	}
	
	/**
	 * 既に存在するかを判定します。
	 * @param titleId タイトルID
	 * @return 既に存在するか
	 */
	protected boolean isExist(String titleId) {
		return mDataManager.isTitleExisted(mContext, titleId);
	}
	
	/**
	 * 次のダウンロード可能性があるかを判定します。
	 * 
	 * @param contentId コンテンツID
	 * @return 次のダウンロード可能性があるか(キューに残ってるコンテンツがあるか)
	 */
	protected boolean isNextQueue(String contentId) {
		// True when the download table holds entries other than this content id, i.e. more queued
		// work remains after this one.
		return mDataManager.hasOtherDownload(mContext, contentId);
	}
	
	/**
	 * ダウンロードの再開を行う場合は、TRUE、初回の場合は、FALSEを返します。
	 * @return ダウンロードの再開を行う場合は、TRUE、初回の場合は、FALSE
	 */
	protected boolean isResume() {
		return mResumeFlag;
	}
	
	/**
	 * ダウンロードの中断を行う場合はTRUE、継続の場合はFALSEを返します。
	 * @return ダウンロードの中断を行う場合はTRUE、継続の場合はFALSE
	 */
	protected boolean isStop() {
		return mStopFlag;
	}
	
	/**
	 * 通信タイムアウトエラーが発生した場合TRUE、その他の場合FALSEを返します。
	 * 
	 * @return 通信タイムアウトエラーが発生した場合TRUE、その他の場合FALSE
	 */	
	protected boolean isTimeOut() {
		// A null or blank mErrorCode gives false; otherwise the result is true only when the code
		// equals TIMEOUT_CODE or MD5ERROR_CODE, e.g. "AA-NET0001" gives true and any other code
		// gives false.
		if (AppUtils.isNotBlank(mErrorCode)) {
			if(TIMEOUT_CODE.equals(mErrorCode) || MD5ERROR_CODE.equals(mErrorCode)) {
				return true;				
			}
		}
		return false;			
	}

	/**
	 * 立ち読みかどうかを取得します。
	 * @return 立ち読みの場合true、それ以外false
	 */
	protected boolean isTrial() {
		return mTrialFlag;
	}
	
	/**
	 * ActivityにUpdateを通知する場合TRUE、通知しない場合FALSE
	 * 
	 * @return ActivityにUpdateを通知する場合TRUE、通知しない場合FALSE
	 */
	protected boolean isUpdate() {
		// A one-shot check: the flag starts true, so the first call returns true and clears it,
		// and later calls return false until requestUpdate finds no content id and raises the flag
		// again.
		if (mUpdateFlag) {
			AppLogger.logDebug(" アップデータ要求があればActivityに通知する");
			mUpdateFlag = false;
			return true;
		}
		return false;
	}

	/**
	 * ダウンロード状態を画面へ通知します。
	 * @param now 現在を取得する場合はtrue
	 */
	public void requestUpdate(boolean now) {
		// With a rate of 0, nothing is known yet, so the head of the queue is loaded and its
		// content id and total capacity are adopted as the current id and rate; a failed lookup is
		// only logged.
		if (getRate() == 0) {
			try {
				DownloadInfo info = getDataManager().getFirstDownloadInfo(getContext());
				if (info != null) {
					// The id must be assigned before setRate, because setRate writes the rate to
					// the database row of mContentId.
					mContentId = info.getContentId();
					setRate(info.getTotalCapacity());
				}
			} catch (ExceptionBase e) {				
				AppLogger.logDebug(e.getErrorCode());
			}
		}
		try {
			// With no content id, no notification is sent; the raised mUpdateFlag makes the next
			// isUpdate call return true instead.
			if (mContentId != null) {
				// 進捗通知
				sendUpdateState(mContentId, now);
			} else {
				// 通知フラグを立てる
				mUpdateFlag = true;
			}
		} catch (ExceptionBase e) {			
			// Notification failures are logged here rather than rethrown, so startCheck can call
			// this without failing.
			AppLogger.logDebug(e.toString());
		}
	}

	/**
	 * ダウンロード再開の準備をします。
	 */
	public void restart() {
		// 初期化
		setStopFlag(false);
		// Clears both flags so that the next run starts as a first download; resume differs only
		// in setting the resume flag, which subclass code reads through isResume.
		setResumeFlag(false);
		startCheck(true);
	}
	
	/**
	 * ダウンロード再開の準備をします。
	 */
	public void resume() {
		// 初期化
		setStopFlag(false);
		setResumeFlag(true);
		startCheck(true);
	}

	/**
	 * Does nothing here; startCheck creates the executor and calls downloadStart.
	 */
	@Override
	public void run() {		
	}
	
	/**
	 * ダウンロード系処理を全て停止します。 <br/>
	 */
	protected void sendAllStop() {
		// Sets the stop flag first, so any running download loop that checks isStop will end.
		AppLogger.logEmptyDebug();
		setStopFlag(true);
		sendDlStatus(mContentId, "AL_APN_11103", null);			

		// A sample download has no queue entries of its own, so the whole download queue is
		// cleared only for normal downloads.
		if (!mSampleFlag) {
			mDataManager.deleteAllDownloads(getContext(), true);
		}
		Intent intent = new Intent("android.intent.action.DOWNLOAD_ALL_STOP");
		intent.putExtra("error_retry", false);
		// The error extras are read from the fields, so setErrorInfo must be called before this
		// method for the receiver to see the cause.
		intent.putExtra("error_type", getErrorType());
		intent.putExtra("error_code", getErrorCode());
		intent.putExtra("error_message", getErrorMessage());
		intent.putExtra("content_id", mContentId);
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(getContext().getApplicationContext().getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Stops the download and asks the receiver for an automatic retry; unlike sendError, it sends
	 * no status report and does not touch the database.
	 */
	public void sendAutoRetry() {
		AppLogger.logEmptyDebug();
		setStopFlag(true);
		Intent intent = new Intent("android.intent.action.DOWNLOAD_ERROR_NOTICE");
		intent.putExtra("error_autoretry", true);
		intent.putExtra("content_id", mContentId);
		intent.setPackage(getContext().getApplicationContext().getPackageName());
		mContext.sendBroadcast(intent);		
	}
	
	/**
	 * 異常終了時にエラーを通知します。
	 */
	protected void sendError() {
		AppLogger.logEmptyDebug();
		setStopFlag(true);
		sendDlStatus(mContentId, "AL_APN_11103", null);			
		Intent intent;
		// A normal download is marked with state 2 in the database and announced as
		// DOWNLOAD_ERROR_NOTICE; a sample download skips the database and sends SAMPLE_ERROR
		// instead.
		if (!mSampleFlag) {
			mDataManager.updateDownloadState(getContext(), mContentId, 2);
			intent = new Intent("android.intent.action.DOWNLOAD_ERROR_NOTICE");
		} else {
			intent = new Intent("android.intent.action.SAMPLE_ERROR");
		}

		intent.putExtra("error_retry", false);
		intent.putExtra("error_type", getErrorType());
		intent.putExtra("error_code", getErrorCode());
		intent.putExtra("error_message", getErrorMessage());
		intent.putExtra("content_id", mContentId);
		intent.setPackage(getContext().getApplicationContext().getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * エラー通知をします。 <br/>
	 * @param contentId コンテンツID
	 * @param errorType エラー種別
	 */
	public void sendErrorMessage(String contentId, int errorType) {
		// Takes the content id and error type from its arguments instead of the fields, and sends
		// no retry or message extras.
		AppLogger.logEmptyDebug();
		setStopFlag(true);
		Intent intent = new Intent("android.intent.action.DOWNLOAD_ERROR_NOTICE");
		intent.putExtra("error_type", errorType);
		intent.putExtra("content_id", contentId);
		intent.setPackage(getContext().getApplicationContext().getPackageName());
		mContext.sendBroadcast(intent);
	}	

	/**
	 * ダウンロードを中断し、リトライ通知を出します。 <br/>
	 */
	public void sendRetry() {
		// Sends the same retry broadcast as sendTimeOut but without the "AL_APN_11103" status
		// report.
		AppLogger.logEmptyDebug();
		setStopFlag(true);
		Intent intent = new Intent("android.intent.action.DOWNLOAD_ERROR_NOTICE");
		intent.putExtra("error_retry", true);
		intent.putExtra("content_id", mContentId);
		intent.setPackage(getContext().getApplicationContext().getPackageName());
		mContext.sendBroadcast(intent);
		
	}
	
	/**
	 * Timeout発生時にリトライ通知を出します。
	 */
	protected void sendTimeOut() {
		// Stops the download, reports "AL_APN_11103", then broadcasts a retryable error notice for
		// the current content.
		AppLogger.logEmptyDebug();
		setStopFlag(true);
		sendDlStatus(mContentId, "AL_APN_11103", null);			
		Intent intent = new Intent("android.intent.action.DOWNLOAD_ERROR_NOTICE");
		intent.putExtra("error_retry", true);
		intent.putExtra("content_id", mContentId);				
		intent.setPackage(getContext().getApplicationContext().getPackageName());
		mContext.sendBroadcast(intent);
	}

	/**
	 * Activityにダウンロード進捗通知をします。
	 * @param now 現在を取得する場合はtrue
	 */
	protected synchronized void sendUpdateState(String contentId, boolean now) {		
		// Synchronized because RemoteCallbackList allows only one broadcast at a time, so
		// beginBroadcast and finishBroadcast must not interleave between threads. Each remote,
		// illegal-state or illegal-argument failure is reported as "AL_APN_11100" and rethrown as
		// ExceptionBase(1, "AA", "ETC", "1001").
		AppLogger.logEmptyDebug();
		int i=0;
			try {
				i = mCallbackList.beginBroadcast();
				int rate = getRate();
				// Progress is pushed only below 100, e.g. a rate of 99 reaches every callback,
				// while a rate of 100 skips the loop and sends nothing.
				if (rate<100) {
					for (int index = 0; index < i; index++) {
						mCallbackList.getBroadcastItem(index).updateState(contentId, rate, now);
					}
				}
			} catch (RemoteException e) {
				AppLogger.logVerbose("Activityにダウンロード進捗通知をします:例外処理");
				AppLogger.logDebug(e.toString());
				sendDlStatus(contentId, "AL_APN_11100", null);			
				AppLogger.logVerbose("ExceptionName = "+e.getClass().getName()+
						", Exception Message = !"+e.getMessage()+", UniqueNumber = 007");
				throw new ExceptionBase(1, "AA", "ETC", "1001");
			} catch (IllegalStateException e) {
				AppLogger.logVerbose("Activityにダウンロード進捗通知をします:例外処理");
				AppLogger.logDebug(e.toString());
				sendDlStatus(contentId, "AL_APN_11100", null);			
				AppLogger.logVerbose("ExceptionName = "+e.getClass().getName()+
						", Exception Message = !"+e.getMessage()+", UniqueNumber = 008");
				throw new ExceptionBase(1, "AA", "ETC", "1001");
			} catch (IllegalArgumentException e) {
				AppLogger.logVerbose("Activityにダウンロード進捗通知をします:例外処理");
				AppLogger.logDebug(e.toString());
				sendDlStatus(contentId, "AL_APN_11100", null);			
				AppLogger.logVerbose("ExceptionName = "+e.getClass().getName()+
						", Exception Message = !"+e.getMessage()+", UniqueNumber = 009");
				throw new ExceptionBase(1, "AA", "ETC", "1001");
			} finally {
	            if (i > 0) {
	                mCallbackList.finishBroadcast();
	            }
			}
	}
	
	/**
	 * ダウンロードをキャンセルする場合、TRUE、継続の場合はFALSEを設定します。
	 * @param cancel ダウンロードをキャンセルする場合、TRUE、継続の場合はFALSE
	 */
	protected void setCancelFlag(boolean cancel) {
		mCancelFlag = cancel;
	}

	/**
	 * DL完了の場合はTRUE、それ以外の場合はFALSEを設定します。
	 * @param complete DL完了の場合はTRUE、それ以外の場合はFALSE
	 */
	protected void setCompleteFlag(boolean complete) {
		mDlComplete = complete;		
	}
	
	/**
	 * コンテンツIDを設定します。
	 * @param id コンテンツID
	 */
	protected void setContentId(String id) {
		mContentId = id;
	}
	
	/**
	 * コンテンツ情報を設定します。
	 * @param dlInfo DLコンテンツ情報
	 * @return 取得に成功した場合TRUE、失敗した場合FALSE
	 */
	protected boolean setContentInfo(DownloadInfo dlInfo) {
		// The response is stored even when it fails, so getContentResponse returns it either way;
		// only on success is the subtitle copied and true returned.
		mGetContentResponse = getContentInfo(getContext(), dlInfo);
		if (mGetContentResponse != null && mGetContentResponse.isSuccess()) {
			// 通信レスポンスでコンテンツで保持するものをセットする
			setSubTitle(mGetContentResponse.getSubTitle());						
			return true;
		}
		// エラー状態を通知する（ログ記録）
		String msg = null;
		if (mGetContentResponse != null) {
			msg = mGetContentResponse.getMessage();
			// The status tag ends in an underscore so that the server's own code is appended to
			// it, for example "AL_API_10402_" followed by the response code.
			sendDlStatus(dlInfo, "AL_API_10402_", mGetContentResponse.getCode());			
		} else {
			sendDlStatus(dlInfo, "AL_API_10401", null);						
		}					
		setErrorInfo(2, null, msg);
		return false;
	}

	protected void setContentPath(String contentPath) {
		mContentPath = contentPath;
	}
	
	/**
	 * エラー情報を設定します。
	 * <pre>
	 * エラーがない場合はnullとなります。
	 * </pre>
	 * @param type エラー種別
	 * @param code エラーコード
	 * @param msg エラーメッセージ
	 */
	protected void setErrorInfo(int type, String code, String msg) {
		// Replaces all three values together, so passing a null code also clears any earlier
		// timeout code that isTimeOut would have matched.
		mErrorType = type;
		mErrorCode = code;
		mErrorMsg = msg;
	}
	
	/**
	 * エラーメッセージを設定します。
	 * @param msg エラーメッセージ
	 */
	protected void setErrorMsg(String msg) {
		mErrorMsg = msg;
	}

	/**
	 * ダウンロードの進捗率を設定します。
	 * @param rate ダウンロード進捗率
	 */
	protected void setRate(int rate) {
		try {
			// The database is written first, and mRate changes only if that write succeeds; on
			// failure getRate keeps the old value and the exception is rethrown after the
			// "AL_DBA_10807" report.
			mDataManager.updateDownloadRate(mContext, mContentId, rate);
			mRate = rate;
		} catch (ExceptionBase e) {
			AppLogger.logDebug(e.toString());
			sendDlStatus(mContentId, "AL_DBA_10807", null);			
			AppLogger.logVerbose("進捗率を設定します:例外処理");
			throw e;
		}
	}
	
	/**
	  * ダウンロードの再開を行う場合、TRUE、初回の場合は、FALSEを設定します。
	  * 
	  * @param resume ダウンロードの再開を行う場合、TRUE、初回の場合は、FALSE
	  */
	protected void setResumeFlag(boolean resume) {
		mResumeFlag = resume;
	}

	/**
	 * ダウンロードを中断する場合、TRUE、継続の場合はFALSEを設定します。
	 * @param stop ダウンロードを中断する場合、TRUE、継続の場合はFALSE
	 */
	protected void setStopFlag(boolean stop) {
		mStopFlag = stop;
	}
	
	/**
	 * サブタイトルを設定します。
	 * @param subTitle サブタイトル
	 */
	protected void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	/**
	 * 立ち読みを設定します。
	 * @param trial trueなら立ち読み。
	 */
	protected void setTrialFlag(boolean trial) {
		mTrialFlag = trial;
	}

	/**
	 * 設定状態のリロード処理を行います。
	 */
	public void settingReset() {
		// Reloads the shared preferences instance from this context, so later reads pick up
		// changed settings.
		AppPreferences.reloadInstance(mContext);
	}
	
	/**
	 * スレッドプールをシャットダウンします。
	 */
	protected void shutdownExecutor() {
		if (mExecutor != null) {
			// shutdownNow interrupts any running task, and nulling the field makes the next
			// startCheck build a new executor.
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}
	
	/**
	 * 実行中であれば進捗を通知し、そうでなければスレッドプールを作成してダウンロードを開始します。
	 * @param immediate ダウンロード開始時に渡す値
	 */
	public void startCheck(boolean immediate) {
		// A live executor means a download is already under way, so only a progress update is
		// sent. Because the check uses isTerminated, an executor that is shutting down but has not
		// yet ended still counts as running.
		if (mExecutor != null && !mExecutor.isTerminated()) {
			requestUpdate(false);
		} else {
			mExecutor = Executors.newSingleThreadExecutor();
			downloadStart(immediate);
		}
	}
	
	/**
	 * ダウンロード中断を設定します。
	 * @param updateFlag 通知を停止する場合はtrue。
	 */
	public void stop(boolean updateFlag) {
		// Passing true also turns off download notifications through the shared manager; the stop
		// flag is set in every case and, being volatile, is seen by the download thread at its
		// next isStop check.
		if (updateFlag) {
			mDlNotificationManager.setNotificationFlag(false);
		}
		setStopFlag(true);
	}
}
