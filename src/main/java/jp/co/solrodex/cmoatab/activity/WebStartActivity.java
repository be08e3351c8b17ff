/*
 * Receives ACTION_VIEW intents whose URI uses the cmoacomicshelf scheme and dispatches on the URI
 * host. Depending on the host it opens a viewer or SUID authentication through EnterActivity, runs
 * a command (the settings screen, result codes or review-popup counters), starts a story download,
 * or otherwise launches the app's home. onCreate checks the action, then the data, then the
 * scheme, and returns early if any check fails. Once dispatch starts, its finally block finishes
 * the activity. storyTask and pendingContent are shared with onDialogClick: while the Wi-Fi
 * confirmation dialog is open, the content waits in pendingContent, and the task starts only after
 * the positive button is pressed.
 */
package jp.co.solrodex.cmoatab.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

/**
 * WEB用スキームでアプリを開くための処理を記述するアクティビティクラス。
 * 
 */
public class WebStartActivity extends AppBaseActivity {

	/**
	 * Running purchase-check task. Both here and in onDialogClick, any existing task is cancelled
	 * and nulled before a new one is assigned.
	 */
	private PurchaseCheckTask storyTask = null;

    /**
     * Content found by startStoryDownload, held while the Wi-Fi confirmation dialog is open. It is
     * cleared once the positive button starts the task.
     */
    ContentsListInfo pendingContent = null;

    /**
     * スキームパラメータから遷移先バリューを取得.
     * @param url WebStartURL
     * @return 遷移先バリューコード
     */
    public static int parseTransitionCode(String url) {
        // Maps the param query value to a transition code: have_memberid gives 3 and 201 gives 27,
        // while any other value gives 0. For example, a URL ending in ?param=201 returns 27.
        Uri uri = Uri.parse(url);
        String param = uri.getQueryParameter("param");
        if (param.equals("have_memberid")) {
            return 3;
        } else if(param.equals("201")) {
            return 27;
        }
        return 0;
    }

	@Override
    protected int getActivityId() {
        return 40;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
		super.onCreate(savedInstanceState);
		
		// A null intent is replaced by an empty one, so the action check below fails and returns
		// instead of dereferencing null.
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		
		// ACTION検証.
		if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
	        // These early returns come before the try block, so finish is not called on them.
	        AppLogger.logVerbose("onCreate処理終了");
			return;
		}
	    Uri data = intent.getData();
	    if (data == null) {
	        AppLogger.logVerbose("onCreate処理終了");
	        return;
	    }
	    
	    AppLogger.logDebug("URI : " + data.toString());
	    
	    // URISchemeの検証.
        if (!"cmoacomicshelf".equals(data.getScheme())) {
            AppLogger.logVerbose("onCreate処理終了");
            return;
        }
        // URIvalueの取得.
        String uriValue = data.getHost();
        
        // The host selects the handler. An unrecognised host, including a null one, reaches none
        // of the equals checks and falls to openHome.
        try {
            // 小説/コミックの閲覧処理へ.
            if ("cmoa.open.view".equals(uriValue)) {
                openViewer(data);
            } else if ("cmoa.suid.auth".equals(uriValue)) {
                openSuidAuth(data);
            }
            else if ("command".equals(uriValue)) {
                // For command hosts, any cmd/param pair that matches no branch below starts
                // nothing, and the activity just finishes.
                String cmd = data.getQueryParameter("cmd");
                String param = data.getQueryParameter("param");
                // The pair jump and setting opens the system app-details screen for this package.
                if (cmd.equals("jump") && param.equals("setting")) {
                    openAppSettings2();
                } else if (cmd.equals("transition")) {
                    if (param.equals("have_memberid")) {
                        // transition passes a result code to finishWithResult: have_memberid gives
                        // 3, 201 gives 27 and free_bookshelf gives 52. Other values pass no code.
                        finishWithResult(3);
                    } else if(param.equals("201")) {
                        finishWithResult(27);
                    } else if(param.equals("free_bookshelf")) {
                        finishWithResult(52);
                    }
                } else if (cmd.equals("dlg")) {
                    // dlg records the answer to the satisfaction popup. app_review sets
                    // reviewPending and counts a yes, and dismiss counts a no; each is also logged
                    // as a button click.
                    Context appContext = getApplicationContext();
                    AppPreferences app = AppPreferences.getInstance(appContext);
                    if (param.equals("app_review")) {
                        reviewPending = true;
                        AppUtils.logButtonClick(appContext, AppUtils.ClickName.popup_satisfaction_yes.name());
                        app.incrementAppReviewYesCount(appContext);
                    } else if (param.equals("dismiss")) {
                        AppUtils.logButtonClick(appContext, AppUtils.ClickName.popup_satisfaction_no.name());
                        app.incrementAppReviewNoCount(appContext);
                    }
                }
            }
            else if("v_change".equals(uriValue)){
                // v_change starts the story download flow, which may open a confirmation dialog
                // instead of starting the task.
                startStoryDownload(data);
            }
            else{
                openHome();
            }
        } catch (UnsupportedOperationException e) {
        	// Exceptions from any branch are logged rather than rethrown. For example, a command
        	// URI without cmd makes cmd.equals throw NullPointerException.
        	AppLogger.logVerbose("onCreate処理時エラー");
        	AppLogger.logError(e.toString());
        } catch (NullPointerException e) {
        	AppLogger.logVerbose("onCreate処理時エラー");
        	AppLogger.logError(e.toString());
        } finally {
            // Runs after every branch, including those that already started another activity, so
            // this activity finishes once dispatch has begun.
            finish();
        }
    }
	
	/**
	 * 閲覧処理を行う.
	 * @param uri uri
	 */
    private void openViewer(Uri uri) {
        Context context = getApplicationContext();
        AppLogger.logDebug(uri);
        
        // Viewerプロセスが起動していれば終了させる
        for (ActivityManager.RunningAppProcessInfo rapi
                : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            // Kills the app's separate Viewer process if it is running, so the requested content
            // opens in a new viewer. The loop stops at the first match.
            if ("jp.co.solrodex.cmoatab:Viewer".equals(rapi.processName)) {
                Process.killProcess(rapi.pid);
                break;
            }
        }
        
        String id = uri.getQueryParameter("id");
        String contentType = uri.getQueryParameter("content_type");
        // -1 marks a missing or blank content_type.
        int type = -1;
        if(AppUtils.isNotBlank(contentType)){
            type = Integer.parseInt(contentType); 
        }
        String sampleFlgStr = uri.getQueryParameter("sample_flg");
        Intent intent = new Intent(context, EnterActivity.class);
        intent.putExtra("content_type", type);
        intent.putExtra("content_id", id);
        //サンプルならこう
        if(null != sampleFlgStr && sampleFlgStr.equals(String.valueOf(1))){
            intent.putExtra("sample_flg", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else{
            intent.putExtra("title_id", AppUtils.extractTitleId(id));
            intent.putExtra("translate_chk_flg", true);
            intent.putExtra("store_read_flg", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("time_stamp", System.currentTimeMillis());
        
        startActivity(intent);
    }

	/**
	 * ランチャー用Intentでアプリを開く.
	 * 失敗した場合はEnterActivityを開く.
	 */
	private void openHome(){
	    AppLogger.logEmptyDebug();
	    
	    PackageManager pm = getPackageManager();
        // getLaunchIntentForPackage can return null. In that case setFlags throws, and the catch
        // opens EnterActivity directly, as it also does if startActivity fails.
        Intent launcher = pm.getLaunchIntentForPackage(getPackageName());
        try{
            launcher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launcher);
        }
        catch(Exception e){
            Context context = getApplicationContext();
            Intent intent = new Intent(context,EnterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("time_stamp", System.currentTimeMillis());
            startActivity(intent);
        }
        finish();
    }
	
	/**
	 * 書籍ダウンロード処理を行う.
	 * @param uri uri
	 */
    private void startStoryDownload(Uri uri) {
        // id is the title number and type the reading direction. Both must be non-empty and the
        // direction must be 1 or 2; otherwise only a reload is requested on the application
        // object.
        String titleNo = uri.getQueryParameter("id");
        String direction = uri.getQueryParameter("type");
        
        if(direction.isEmpty() || titleNo.isEmpty()){
            getCmoaAppInstance().setReloadRequested(true);
            return;
        }
        
        int convertDirection = Integer.valueOf(direction);
        
        if(convertDirection != 1 && convertDirection != 2){
            getCmoaAppInstance().setReloadRequested(true);
            return;
        }
        
        DatabaseManager dbManager = DatabaseManager.getInstance();
        // The direction is stored before the purchase lookup. For example, type=2 saves 2 under
        // KEY_STORY_DIRECTION even if no purchased content is found afterwards.
        dbManager.setIntSetting(getApplicationContext(), "KEY_STORY_DIRECTION", convertDirection);
        
        ContentsListInfo contentInfo = dbManager.getPurchasedContentInfo(getApplicationContext(), titleNo);
        
        // A title with no purchased record also ends with only a reload request.
        if (contentInfo == null) {
            getCmoaAppInstance().setReloadRequested(true);
            return;
        }
        
        //確認設定が有効でWi-Fi以外のネットワーク接続中の場合に、確認ダイアログを表示する
        boolean isNetworkConfirm = DatabaseManager.getInstance().isWifiConfirmEnabled(this.getApplicationContext());
        boolean isNetworkCon = AppUtils.isNetworkAvailable(this.getApplicationContext());
        boolean isWiFiOn = AppUtils.isWifiConnected(this.getApplicationContext());
        
        // Confirmation is needed only when the setting is on and the device is online through a
        // network other than Wi-Fi. In that case the task is deferred to onDialogClick, with the
        // content kept in pendingContent.
        if (isNetworkConfirm && isNetworkCon && !isWiFiOn) {
            String confirmMessage = getString(R.string.downloadStoryWifiConfirmMessage);
            openDialog(20, DialogType.DOWNLOAD_STORY_WIFI_CONFIRM, confirmMessage);
            pendingContent = contentInfo;
        } else {
            // 既にチェックタスクが起動済みの場合は一度キャンセルする
            if (storyTask != null) {
                // Cancelling first keeps at most one purchase-check task referenced here.
                storyTask.cancel(true);
                storyTask = null;
            }

            storyTask = new PurchaseCheckTask(selfReference, contentInfo);
            // Only this direct path sets the read flag. The task started after dialog confirmation
            // does not call setReadFlag.
            storyTask.setReadFlag(true);
            storyTask.execute();
        }
        
    }

	/**
	 * 外部連携処理を行う.
	 * @param uri uri
	 */
	private void openSuidAuth(Uri uri) {
		AppLogger.logDebug(uri);
		// 外部連携で受け取ったSUIDを受け取る.
		String suid = uri.getQueryParameter("id");
		//SUIDがなければ何もしない。
		if(!AppUtils.isNotBlank(suid)){
		    return;
		}
		
		final Context context = getApplicationContext();
		final Intent intent = new Intent(context,EnterActivity.class);
		// The SUID is passed to EnterActivity with a time stamp, in a new task that uses
		// CLEAR_TOP.
		intent.putExtra("suid", suid);
		intent.putExtra("time_stamp", System.currentTimeMillis());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(intent);
	}

	/**
	 * アプリ詳細設定画面を開く.
	 * 失敗した場合はEnterActivityを開く.
	 */
    private void openAppSettings2() {
        AppLogger.logEmptyDebug();
        
        PackageManager pm = getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage(getPackageName());
        try{
            Intent i = new Intent();
            // Opens the system details screen for this package, marked NO_HISTORY and excluded
            // from recents. It starts from the application context, which is why NEW_TASK is
            // added.
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getApplicationContext().startActivity(i);
        }
        catch(Exception e){
            // If the settings screen cannot be started, EnterActivity opens instead and this
            // activity finishes.
            Context context = getApplicationContext();
            Intent intent = new Intent(context,EnterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("time_stamp", System.currentTimeMillis());
            startActivity(intent);
            finish();
        }    
    }
    /**
     * ダイアログタップ処理.
     * @param dialogType ダイアログタイプ引数
     * @param which 選択された項目のID引数
     */
    @Override
    protected void onDialogClick(DialogType dialogType, int which){
        super.onDialogClick(dialogType, which);

        // The dialog is closed for any type, but only DOWNLOAD_STORY_WIFI_CONFIRM has further
        // handling.
        closeDialog(dialogType);
        AppLogger.logDebug("click : " + which);

        switch (dialogType) {
            case DOWNLOAD_STORY_WIFI_CONFIRM: {
                AppLogger.logVerbose("ダウンロード確認処理開始");
                switch (which) {
                    // Starts the check for the content parked by startStoryDownload, then clears
                    // the parked content.
                    case AlertDialog.BUTTON_POSITIVE:
                        // 既にチェックタスクが起動済みの場合は一度キャンセルする
                        if (storyTask != null) {
                            storyTask.cancel(true);
                            storyTask = null;
                        }

                        storyTask = new PurchaseCheckTask(selfReference, pendingContent);
                        storyTask.execute();
                        // 保存してあったContentsListInfoを消す
                        pendingContent = null;
                        break;

                    // Negative cancels any running task but leaves pendingContent unchanged.
                    case AlertDialog.BUTTON_NEGATIVE:
                        // 既にチェックタスクが起動済みの場合は一度キャンセルする
                        if (storyTask != null) {
                            storyTask.cancel(true);
                            storyTask = null;
                        }
                        
                        break;
                }
                break;
            }
        }
    }
}
