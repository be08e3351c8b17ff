/*
 * Shows the settings screen for downloaded books. It shows the save location (device or SD card)
 * and lets the user change it, starts SD card content import, toggles the stored KEY_WIFI_CONFIRM
 * flag, clears cached downloads, and shows how much space the shelf uses on each storage.
 * onCreateView binds the views and starts UseCapacityTask on the thread pool, and
 * onActivityCreated then fills in the location label. onClick opens confirmation or choice
 * dialogs, whose results return through onDialogClick, which calls selectSaveLocation or starts
 * the cache deletion; a finished deletion reruns the size task. onDestroyView cancels the current
 * size task, whose onPostExecute writes into mStandard and mSecond.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.cleanup.AesCipher;
import app.cleanup.ContentCacheTask;
import app.cleanup.ContentDownloadTask;
import app.cleanup.FileUtils;
import app.cleanup.SdContentMoveTask;
import app.cleanup.StoragePaths;
import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.ExternalStorage;

import app.ui.Toaster;
import app.download.DownloadInfo;
import app.tracing.MethodTracer;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

public class SettingDldataFragment extends BaseFragment
							       implements View.OnClickListener, ContentDownloadTask.ResultListener
{
	/** コンテンツストレージ種別リソースID*/
	private static final int STORAGE_IDS[] = {
		R.string.storageDevice, R.string.storageSdCard
	};

	/** 計算中表示時文字 */
	private static final String HYPHEN = "－";

	/** メガバイト(MB) */
	private static final String MB = "MB";

	/** 記憶領域使用サイズ取得処理 */
	private UseCapacityTask mUseCapacityTask = null;

	/** 端末内部ストレージ容量表示用 */
	private TextView mStandard = null;

	/** SDカード容量表示用 */
	private TextView mSecond = null;

	/** 保存場所表示用 */
	private TextView mSettingSaveLocation = null;

	/** SDカードコンテンツ読み込み用 */
	private Button mSdReadButton = null;

	/** 端末内部ストレージ容量取得成功フラグ */
	private boolean mSavedStandard = true;

	/** SDカード容量取得成功フラグ */
	private boolean mSavedSecond = true;

	/** 3G/4G ダウンロード有無 */
	public CheckBox mWifiConfirmChk = null;

	/** ダウンロードキャッシュ削除 */
	public Button mCacheDeleteButton = null;

	/**
	 * コンストラクタ
	 */
	public SettingDldataFragment() {}

	/**
	 * SDカードコンテンツ読み込みボタン押下時の処理
	 * @param context コンテキスト
	 */
	private void checkMigrateStatus(Context context)
	{
		// Runs the checks for the SD read button in order: migration already retrying, no external
		// storage, no shelf directory on it, and only then starts SdContentMoveTask.
		AppLogger.logEmptyDebug();

		// If the status is "1" but isSdReading is false, this branch is skipped, and the later
		// condition fails on the same status, so the method only logs and starts no task.
		if ("1".equals(getSettingManager().getSdReadingStatus()) &&
			getAppication().isSdReading())
		{
			// マイグレーションエラーだが再移行中
			openDialog(2, DialogType.COM_DIALOG_OK, getString(R.string.sdMigratingMessage));
			return;
		}

		// 外部ストレージの確認
		File file = ExternalStorage.getStorageDir(1);

		// A null directory from ExternalStorage.getStorageDir(1) means no SD storage was found, so
		// the user is asked to insert a card before anything else runs.
		if (file == null)
		{
			// 先にSDを挿すように通知
			openDialog(2, DialogType.COM_DIALOG_OK, getString(R.string.insertSdCard));
			return;
		}
		AppLogger.logDebug("external_path : " + file);


		// A move starts only when no earlier import is flagged in settings, none is running in the
		// application, and no data move is in progress; otherwise the tap is only logged.
		if (!"1".equals(getSettingManager().getSdReadingStatus())
			&& !getAppication().isSdReading() && !getAppication().isDataMoving())
		{
			// The shelf directory on storage 1 is named by the user number passed through
			// AesCipher.encryptWithDefaultKey with 10, the same naming UseCapacityTask uses to
			// find the shelf.
			String externalContentsPath = StoragePaths.getShelfContentsDir(1,
					AesCipher.encryptWithDefaultKey(getSettingManager().getUserNo(), 10));

			// A missing shelf directory gets the same insert-card dialog as missing storage.
			if (!FileUtils.fileExists(externalContentsPath))
			{
				// 先にSDを挿すように通知
				openDialog(2, DialogType.COM_DIALOG_OK, getString(R.string.insertSdCard));
				return;
			}

			File externalRootDir = new File(externalContentsPath);
			// Both flags are set before the task is launched, so a second tap during the import
			// falls into the first branch or the logging branch instead of starting a second
			// SdContentMoveTask.
			if(externalRootDir.exists()) {
				// フラグの設定
				getSettingManager().setSdReadingStatus(context, "1");
				// SDカードコンテンツ読み込み中
				getAppication().setSdReading(true);
				// THREAD_POOL_EXECUTOR lets the move run alongside other AsyncTasks such as
				// UseCapacityTask instead of queueing behind them.
				new SdContentMoveTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				openDialog(2, DialogType.COM_DIALOG_OK, getString(R.string.insertSdCard));
			}
		}
		else {
			// SDカードコンテンツ読み込み中
			AppLogger.logDebug("sdcard_reading or data_moving");
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.solrodex.cmoatab.fragment.base.BaseFragment#callBackApi(android.os.Message)
	 */
	@Override
	protected void callBackApi(Message msg)
	{

	}


	/**
	 * Runs after onCreateView, so mSettingSaveLocation is already bound; only 0 shows the device
	 * label, and any other stored value shows the SD card label.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		int location = getLocation();
		if (location == 0) {
			mSettingSaveLocation.setText(R.string.storageDevice);
		}
		else {
			mSettingSaveLocation.setText(R.string.storageSdCard);
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
		// Taps are dropped while isEventEnabled reports true; eventControl is then called once
		// before any branch below is handled.
		if (isEventEnabled()) {
            // タッチ処理制御
            return;
        }
		eventControl();
		// The stored location preselects the matching entry of STORAGE_IDS in the choice dialog: 0
		// marks the device and 1 marks the SD card.
		int location = getLocation();

		if (v.getId() == R.id.saveLocationButton) {
			// The chosen index comes back through onDialogClick in the SAVE_LOCATION case.
			String title = getString(R.string.saveLocationTitle);
			// 保存場所選択ダイアログを表示
			openDialog(11, DialogType.SAVE_LOCATION, title, STORAGE_IDS, location);
		}
		else if (v.getId() == R.id.sdReadButton) {
			checkMigrateStatus(getContext());
		}
		else if (v.getId() == R.id.wifiConfirmCheck) {
			// ボタン押下後の状態
			boolean isSelected = mWifiConfirmChk.isChecked();

			// The CheckBox has already toggled itself when onClick runs, so isChecked is the new
			// state that is written to the database.
			mWifiConfirmChk.setChecked(isSelected);
			try {
				DatabaseManager.getInstance().setBooleanSetting(
					getActivity().getApplicationContext(), "KEY_WIFI_CONFIRM", isSelected);
			} catch (ExceptionBase e) {

			    // 本を開くのにWifiを利用するかの保存に失敗しました。
			    AppLogger.logError(e.getErrorCode());
				// If the save fails, the box is set back to the opposite state so the screen
				// matches the value still stored.
				mWifiConfirmChk.setChecked(!isSelected);
			}
		}
		else if (v.getId() == R.id.cacheDeleteButton) {
			// The user's answer is handled in onDialogClick under DL_CACHE_DELETE_CONFIRM.
			openDialog(3, DialogType.DL_CACHE_DELETE_CONFIRM, getString(R.string.cacheDeleteConfirm), false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Binds every view that the other methods write to, so onActivityCreated, onClick and
		// UseCapacityTask all depend on this running first.
		View infraredLinearLayout = inflater.inflate(R.layout.settingDldata, null);

		// 保存場所設定ボタン
		infraredLinearLayout.findViewById(R.id.saveLocationButton).setOnClickListener(this);

		// 端末内部メモリ容量表示用
		mStandard = (TextView) infraredLinearLayout.findViewById(R.id.standardCapacityText);

		// SDカード容量
		mSecond = (TextView) infraredLinearLayout.findViewById(R.id.secondCapacityText);
		// 保存場所
		mSettingSaveLocation = (TextView) infraredLinearLayout.findViewById(R.id.saveLocationText);

		// SDカードコンテンツ読み込みボタン
		mSdReadButton = (Button) infraredLinearLayout.findViewById(R.id.sdReadButton);
		mSdReadButton.setOnClickListener(this);

		mWifiConfirmChk = (CheckBox)infraredLinearLayout.findViewById(R.id.wifiConfirmCheck);
        mWifiConfirmChk.setButtonDrawable(R.drawable.checkbox);
        mWifiConfirmChk.setOnClickListener(this);

        // The checkbox starts from the stored flag rather than from the layout default.
        boolean isDownedByWifi = DatabaseManager.getInstance().isWifiConfirmEnabled(getActivity().getApplicationContext());
        mWifiConfirmChk.setChecked(isDownedByWifi);

        //端末保存データ削除
        mCacheDeleteButton = (Button) infraredLinearLayout.findViewById(R.id.cacheDeleteButton);
        mCacheDeleteButton.setOnClickListener(this);

		// 電話の場合は罫線を表示しない
		if (isPhone() == true) {
			View lineView = infraredLinearLayout.findViewById(R.id.dividerLine);
			// INVISIBLE hides the divider on phones but keeps its space in the layout.
			lineView.setVisibility(View.INVISIBLE);
		}

		// メモリ保存容量を非同期で取得
		mUseCapacityTask = new UseCapacityTask();
		// A fresh size task runs each time the view is created, and its result replaces the
		// capacity texts when it finishes.
		mUseCapacityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return infraredLinearLayout;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cancelling makes AsyncTask skip onPostExecute, so the task does not write into views of
		// a destroyed layout; the isCancelled check there also guards this.
		if (mUseCapacityTask != null)
		{
			mUseCapacityTask.cancel(true);
			mUseCapacityTask = null;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.solrodex.cmoatab.fragment.base.BaseFragment#onDialogClick(jp.co.solrodex.cmoatab.activity.base.DialogType, int)
	 */
	@Override
	protected void onDialogClick(DialogType type, int selectIndex)
	{
	    // ダイアログ表示フラグを非表示にする
	    closeDialog(type);
		// The dialog's shown state is cleared before the result is acted on, so a dialog opened
		// from the handler is not affected by the one just closed.
		switch (type)
		{
			case SAVE_LOCATION:
				// 保存場所選択ダイアログボタン押下時に呼ばれる
				selectSaveLocation(selectIndex);
				break;
			case DL_CACHE_DELETE_CONFIRM:
                // Any button other than BUTTON_NEGATIVE counts as confirming the deletion.
                if (selectIndex != DialogInterface.BUTTON_NEGATIVE)
                {
                    // コンテンツリストの取得
                    DatabaseManager    database = DatabaseManager.getInstance();
                    ArrayList<ContentsListInfo> contentsListInfoList = database.getContentsList(getContext());
                    // A null list from the database becomes an empty array, so startContentTask
                    // always gets a non-null array.
                    if (contentsListInfoList == null)
                    {
                        contentsListInfoList = new ArrayList<ContentsListInfo>();
                    }
                    ContentsListInfo [] contentsListInfos = contentsListInfoList.toArray(new ContentsListInfo[0]);

                    // 端末保存データ削除処理開始
                    if (getActivity() instanceof AppBaseActivity)
                    {
                        ((AppBaseActivity)getActivity()).startContentTask(contentsListInfos, 0, new ContentCacheTask.Listener()
                        {

                            @Override
                            public void onStart()
                            {
                                // 端末保存データ削除中のメッセージを表示
                                openDialog(14, DialogType.DL_CACHE_DELETE_PROCESS, getString(R.string.cacheDeleting), false);
                            }

                            @Override
                            public void onFinish()
                            {
                                // 端末保存データ削除完了
                                closeDialog(DialogType.DL_CACHE_DELETE_PROCESS);
                                openDialog(2, DialogType.COM_DIALOG_OK, getString(R.string.cacheDeleted), false);
                                // Reassigns mUseCapacityTask so the sizes shown reflect the
                                // deleted data and onDestroyView cancels this newer task.
                                mUseCapacityTask = new UseCapacityTask();
                                // メモリ保存容量を非同期で取得
                                mUseCapacityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });

                    }
                }
                break;
		}
	}

	/* (非 Javadoc)
	 * @see app.cleanup.ContentDownloadTask.ResultListener#onNotify(int, java.lang.String)
	 */
	@Override
	public void onNotify(int id, String value)
	{
	}

	/**
	 * 外部ストレージのパスを取得する。
	 *
	 * @param bookShelfCode
	 * @return String 外部ストレージのパス
	 */
	private String getExternalStoragePath(String bookShelfCode)
	{
		// Index 1 selects external storage in StoragePaths; the matching device helpers below pass
		// 0, following the 0 device and 1 SD card numbering of the location setting.
		return StoragePaths.getShelfBookDir(1, bookShelfCode);
	}

	/**
	 * 外部ストレージの状態を取得する。
	 *
	 * @return String 外部ストレージの状態
	 */
	private String getExternalStorageStatus()
	{
		return StoragePaths.getStorageState(1);
	}

	/**
	 * 保存場所（0:端末、1:SDカード）を取得する。
	 * @return int 保存場所
	 */
	private int getLocation()
	{
		// If reading the setting fails, the listener is told via onLoadFailed and 0 is returned,
		// so callers treat the location as the device.
		int location = 0;

		try {
			location = DatabaseManager.getInstance().getSettingDataSave2(getContext());
		} catch (ExceptionBase e) {
		    // 保存場所の取得に失敗
		    AppLogger.logError(e.getErrorCode());
			if (mOnFragmentListener != null) {
				mOnFragmentListener.onLoadFailed();
			}
		}

		return location;
	}

	/**
	 * 旧外部ストレージのパスを取得する。
	 *
	 * @param bookShelfCode
	 * @return String 旧外部ストレージのパス
	 */
	private String getPreviousExternalStoragePath(String bookShelfCode)
	{

		// The legacy shelf directory is read as the secondary path, and its size is added only on
		// API 30 and above.
		return StoragePaths.getLegacyShelfDir(1, bookShelfCode);
	}

	/**
	 * 旧標準ストレージのパスを取得する。
	 *
	 * @param bookShelfCode
	 * @return String 旧標準ストレージのパス
	 */
	private String getPreviousStandardStoragePath(String bookShelfCode)
	{

		return StoragePaths.getLegacyShelfDir(0, bookShelfCode);
	}

	/**
	 * 標準ストレージのパスを取得する。
	 *
	 * @param bookShelfCode
	 * @return String 標準ストレージのパス
	 */
	private String getStandardStoragePath(String bookShelfCode)
	{
		return StoragePaths.getShelfBookDir(0, bookShelfCode);
	}

	/**
	 * 標準ストレージの状態を取得する。
	 *
	 * @return String 標準ストレージの状態
	 */
	private String getStandardStorageStatus()
	{
		return StoragePaths.getStorageState(0);
	}

	/**
	 * 保存場所を選択し、設定を保存する。
	 * @param selectIndex 選択した保存場所（0:端末、1:SDカード）
	 */
	private void selectSaveLocation(int selectIndex)
	{
		// Refuses to change the location while a download is in progress; otherwise it saves the
		// chosen storage if it is mounted, or else saves the other storage and shows a mount
		// error.
		Context context = getContext();
		DatabaseManager database = DatabaseManager.getInstance();

		// Only the first download entry is checked; a state of 1 blocks the change with a toast
		// and nothing is saved.
		DownloadInfo downloadInfo = database.getFirstDownloadInfo(context);
		if ((downloadInfo != null) &&
			(downloadInfo.getDownloadState() == 1))
		{
			// ダウンロード中の本がある

			// 本をダウンロード中のため、保存場所を変更することができません。
		    Toaster.showToast(context, R.string.cannotChangeWhileDownloading);
			return;
		}

		switch(selectIndex)
		{
			// Example: choosing 0 while getStandardStorageStatus is not MEDIA_MOUNTED stores 1,
			// shows the SD card label and opens LOCATION_MOUNT_ERROR.
			case 0:
				// 端末選択

				if(getStandardStorageStatus().equals(Environment.MEDIA_MOUNTED))
				{
				    try {
						// 書き込み
				        database.setIntSetting(context, "KEY_SETTING_DATASAVE", 0);
						AppLogger.logTrace("44496 : 2 : Store SettingDataSave[0:Device, 1:SDcard] : 0");
						mSettingSaveLocation.setText(R.string.storageDevice);
					} catch (ExceptionBase e) {

					    // 保存場所の保存に失敗
					    AppLogger.logError(e.getErrorCode());
						if (mOnFragmentListener != null) {
							mOnFragmentListener.onSaveFailed();
						}
					}
				}
				else
				{
				    try {
						// 端末が利用できないためSDカードを保存場所にする
						database.setIntSetting(context, "KEY_SETTING_DATASAVE", 1);
						AppLogger.logTrace("44496 : 3 : Store SettingDataSave[0:Device, 1:SDcard] : 1");

						mSettingSaveLocation.setText(R.string.storageSdCard);
						// メディアのマウントに失敗しています。
						ExceptionBase exception = new ExceptionBase("AA", "APP", "0001");
						// The ExceptionBase is built only to supply the error code, title and text
						// for the dialog and is never thrown.
						AppLogger.logError(exception.getErrorCode());
						openDialog(2, DialogType.LOCATION_MOUNT_ERROR, exception.getTitle(getContext()), exception.getLocalizedText(getContext()));
					} catch (ExceptionBase e) {

					    // 保存場所の保存に失敗
					    AppLogger.logError(e.getErrorCode());
						if (mOnFragmentListener != null) {
							mOnFragmentListener.onSaveFailed();
						}
					}
				}
				break;
			// Mirror of case 0: an unmounted SD card stores 0 and shows the device label with the
			// same mount error dialog.
			case 1:
				//SDカード選択
				if(getExternalStorageStatus().equals(Environment.MEDIA_MOUNTED))
				{
				    try {
						database.setIntSetting(context, "KEY_SETTING_DATASAVE", 1);
						AppLogger.logTrace("44496 : 4 : Store SettingDataSave[0:Device, 1:SDcard] : 1");
						mSettingSaveLocation.setText(R.string.storageSdCard);
					} catch (ExceptionBase e) {

					    // 保存場所の保存に失敗
					    AppLogger.logError(e.getErrorCode());
						if (mOnFragmentListener != null) {
							mOnFragmentListener.onSaveFailed();
						}
					}
				}
				else
				{
				    try {
						database.setIntSetting(context, "KEY_SETTING_DATASAVE", 0);
						AppLogger.logTrace("44496 : 5 : Store SettingDataSave[0:Device, 1:SDcard] : 0");
						mSettingSaveLocation.setText(R.string.storageDevice);

						// メディアのマウントに失敗しています。
						ExceptionBase exception = new ExceptionBase("AA", "APP", "0001");
						AppLogger.logError(exception.getErrorCode());
						openDialog(2, DialogType.LOCATION_MOUNT_ERROR, exception.getTitle(getContext()), exception.getLocalizedText(getContext()));
					} catch (ExceptionBase e) {

					    // 保存場所の保存に失敗
					    AppLogger.logError(e.getErrorCode());
						if (mOnFragmentListener != null) {
							mOnFragmentListener.onSaveFailed();
						}
					}
				}
				// Indexes other than 0 and 1 leave the setting and label unchanged.
				break;
		}
	}

	/**
     * 本棚の記憶領域使用サイズを取得します。
     *
     */
    private class UseCapacityTask extends AsyncTask<Void, Void, float[]> {
        /**
         * 単位をByteからMBに変換、小数第2位で切り上げ、小数第1位までの表記に直します
         * @param bytes Bytes単位
         * @return MB単位に直した値
         */
        private float toMegabytes(long bytes)
        {

            // Converts bytes to MB and keeps one decimal. Example: 2,621,441 bytes gives about
            // 2.5000010, setScale(2, ROUND_UP) makes 2.51, and formatting to one digit gives
            // "2.5".
            float megaByte = bytes/(float)(1024f*1024f);

            // BigDecimalオブジェクトを作成
            final BigDecimal bigDecimal = new BigDecimal(megaByte);

            // 小数点第二位に切り上げ
            final BigDecimal roundBigDecimal = bigDecimal.setScale(2,BigDecimal.ROUND_UP);

            // float に変換
            float newMegaByte = roundBigDecimal.floatValue();

            // 小数点第一位
            final NumberFormat nf = NumberFormat.getInstance(Locale.US);
            // Locale.US keeps '.' as the decimal mark and grouping is turned off, so Float.valueOf
            // can parse the text even for sizes of 1000 MB or more.
            nf.setMaximumFractionDigits(1);
            nf.setGroupingUsed(false);
            String convertByte = nf.format(newMegaByte);

            // The formatted text is parsed back to float because the caller stores sizes in a
            // float array.
            return Float.valueOf(convertByte);
        }

        /**
         * 記憶領域のサイズ取得します。
         * 例外発生時は-1を返します。
         * @param path ディレクトリのパス
         * @return 記憶領域サイズ(Bytes)
         */
        private long getDirSize(String path)
        {
            // -1 marks a size that could not be read, either because storage is not mounted or
            // because an exception occurred; callers test for this value.
            long size = -1;

            try {
                // API 30以上かつ標準ストレージ配下の場合はマウント済みとみなす
                boolean isMounted = false;
                // On API 30 and above, paths under the device shelf root count as mounted whatever
                // state StoragePaths reports for them.
                if(Build.VERSION.SDK_INT >= 30 && path.startsWith(StoragePaths.getShelfRootFor(0)))
                {
                    isMounted = true;
                }

                File dir = new File(path);
                String status = StoragePaths.getStorageState(dir);
                if(status.equals(Environment.MEDIA_MOUNTED) || isMounted == true)
                {
                    size = FileUtils.sizeOf(dir);
                }
            } catch (Exception e) {
                // 例外が発生したら何もしない（無視）
                AppLogger.logVerbose("getDirSize exception = ：" + e.getMessage());
            }
            return size;
        }
        /**
         * 記憶領域のサイズを合算して取得します。
         * @param primaryPath 主パス
         * @param secondaryPath 副パス
         * @return 記憶領域サイズ(Bytes)
         */
        private long getTotalDirSize(String primaryPath, String secondaryPath)
        {
            // Combines the two paths with -1 handling: both valid gives the sum, one valid gives
            // that one, and both -1 gives -1. Example: primary -1 and secondary 2048 gives 2048.
            // Below API 30 only the primary path counts.
            long totalSize = getDirSize(primaryPath);

            //Android11対応 11以上の場合、セカンダリーパスでサイズを取得する
            if(Build.VERSION.SDK_INT >= 30)
            {
                long exSize = getDirSize(secondaryPath);
                if(exSize != -1)
                {
                    if(totalSize != -1) {
                        totalSize = totalSize + exSize;
                    }else{
                        totalSize = exSize;
                    }
                }
            }

            return totalSize;
        }

        /**
         * Index 0 holds the device size and index 1 the SD card size in MB. The mSavedStandard and
         * mSavedSecond fields set here tell onPostExecute whether to print a number or HYPHEN.
         */
        @Override
        protected float[] doInBackground ( Void... params ) {

            // [0] は端末内部ストレージ、[1]はSDカード
            final float[] useStorageSize = { 0, 0 };

            String bookShelfCode = null;
            try
            {
                // Builds the same encrypted shelf code as checkMigrateStatus, so both read the
                // same per-user directories.
                bookShelfCode = AesCipher.encryptWithDefaultKey(
                        getSettingManager().getUserNo(),
                        10);
                final String pathInternal = getStandardStoragePath(bookShelfCode);
                final String pathSecondary = getPreviousStandardStoragePath(bookShelfCode);
                //Android11対応 11以上の場合、セカンダリーパスでサイズを取得する
                long internalSize = getTotalDirSize(pathInternal,pathSecondary);
                // A failed read sets the flag false so the screen shows HYPHEN instead of a
                // misleading 0.
                if ( internalSize != -1 ) {
                    mSavedStandard = true;
                    useStorageSize[0] = toMegabytes( internalSize );
                }
                else
                {
                    mSavedStandard = false;
                }
                final String pathExternal = getExternalStoragePath(bookShelfCode);
                final String pathExternalSecondary = getPreviousExternalStoragePath(bookShelfCode);
                long externalSize = getTotalDirSize(pathExternal,pathExternalSecondary);
                if ( externalSize != -1 )
                {
                    mSavedSecond = true;
                    useStorageSize[1] = toMegabytes( externalSize );
                }
                else
                {
                    mSavedSecond = false;
                }
            }
            catch (ExceptionBase e)
            {
                // On ExceptionBase the remaining entries stay 0 and the flags keep their earlier
                // values, which start as true, so the screen can show "0.0MB".
                AppLogger.logError(e.getErrorCode());

                // ダイアログ表示
                openDialog(2,e.getDialogType(), e.getTitle(getContext()), e.getLocalizedText(getContext()));
            }

            return useStorageSize;
        }

        @Override
        protected void onPostExecute(float[] useStorageSize)
        {

            // A task cancelled in onDestroyView must not touch the views.
            if (isCancelled()) {
                return;
            }

            if (mSavedStandard) {
                // Float concatenation prints at least one decimal, so 1.5 becomes "1.5MB" and 2
                // becomes "2.0MB".
                mStandard.setText( useStorageSize[0] + MB);
            }
            else {
                mStandard.setText(HYPHEN);
            }
            if (mSavedSecond) {
                mSecond.setText( useStorageSize[1] + MB);
            }
            else {
                mSecond.setText(HYPHEN);
            }
        }
    }
}
