/*
 * Drives the settings screen for the display flag KEY_DISP_STORY_FLG and the next auto-start
 * option. It uses four clickable rows tagged with the int constants. onClick dispatches on the
 * tag: a display change needs to be online, clears the local bookshelf data, stores the flag, and
 * then fetches user info and the bookshelf list through serverConnect. callBackApi receives those
 * responses; it stores user counts and passes the bookshelf response to the host activity's
 * OnSettingExpirationListener, which onAttach captures. The auto-start choice is saved through the
 * settings manager and only updates the check marks.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;

import app.data.DatabaseManager;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.access.GetBookShelfListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetUserInfoApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetUserInfoRequest;
import jp.co.solrodex.cmoatab.api.dto.GetUserInfoResponse;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

/**
 * The four int constants are stored as view tags in onCreateView and compared in onClick, so their
 * values must stay distinct.
 */
public class SettingExpirationFragment extends BaseFragment
							           implements View.OnClickListener
{
	/** 表示設定(表示) */
	private static final int DISPLAY_SETTINGS_DISP = 0;
	/** 表示設定(非表示) */
	private static final int DISPLAY_SETTINGS_NONDISP = 1;
	/** 次回自動起動(あり) */
	private static final int AUTO_START = 2;
	/** 次回自動起動(なし) */
	private static final int NOT_AUTO_START = 3;

	/** 本棚情報 更新レスポンスイベント */
	public interface OnSettingExpirationListener
	{
		/** 本棚情報を元に本棚画面を更新するイベント代行処理 */
		void onUpdateBookShelf(BaseResponse resultBase);
	}

	/** 本棚更新イベントListener */
	private OnSettingExpirationListener mExpirationListener = null;

	/** 表示設定"表示"チェック柄 */
	private ImageView mDispChk = null;
	/** 表示設定"非表示"チェック柄 */
	private ImageView mNondispChk = null;
	/** 次回自動起動"あり"チェック柄 */
	private ImageView mAutoStartChk = null;
	/** 次回自動起動"なし"チェック柄 */
	private ImageView mNotAutoStartChk = null;

	/**
	 * コンストラクタ
	 */
	public SettingExpirationFragment()
	{

	}

	/**
	 * 次回自動起動設定の選択変更を行う
	 * @param autoStart true:ON　false:OFF
	 */
	private void autoStartSelectChanged(boolean autoStart)
	{
		// Exactly one of the two check marks is visible at a time; INVISIBLE keeps both rows the
		// same size.
		if (autoStart == true)
		{
			// 自動起動ON
			mAutoStartChk.setVisibility(View.VISIBLE);
			mNotAutoStartChk.setVisibility(View.INVISIBLE);
		}
		else
		{
			mAutoStartChk.setVisibility(View.INVISIBLE);
			mNotAutoStartChk.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 表示設定の選択変更を行う
	 * @param displayFlg true:ON　false:OFF
	 */
	private void dispSelectChanged(boolean displayFlg)
	{
		if (displayFlg)
		{
			mDispChk.setVisibility(View.VISIBLE);
			mNondispChk.setVisibility(View.INVISIBLE);
		}
		else
		{
			mDispChk.setVisibility(View.INVISIBLE);
			mNondispChk.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 本一覧より本棚情報更新通信用のリクエストを取得する
	 * @return 本一覧より本棚情報用更新リクエストを取得する
	 */
	private GetBookShelfListApiAccessor getBookShelfListApi()
	{
		GetBookShelfListRequest   requestBase = new GetBookShelfListRequest();
		// Uses the same date string that setDisplay writes under KEY_BOOKSHELF_SYNC_DATE, matching
		// the cleared local shelf.
		requestBase.setBookShelfUpdateDate("0000-00-00 00:00:00");

		return new GetBookShelfListApiAccessor(getContext(), requestBase);
	}

	/**
	 * @return ユーザ情報取得リクエストを返却する。
	 */
	private GetUserInfoApiAccessor getUserInfoApi()
	{
	    GetUserInfoRequest requestBase = new GetUserInfoRequest();
		return new GetUserInfoApiAccessor(getContext(), requestBase);
	}

	/**
	 * 表示を設定を更新する。
	 * @param displayFlg trueなら表示する、falseなら表示しない。
	 */
	private void setDisplay(boolean displayFlg)
	{
	    // All local resets share one try block. If any step throws, the later steps, the check
	    // mark update and the server calls are skipped, while the steps already done stay applied.
	    try {
			Context context = getContext();
			DatabaseManager database = DatabaseManager.getInstance();

			// 本棚更新日時を初期化
			database.setStringSetting(context, "KEY_BOOKSHELF_SYNC_DATE", "0000-00-00 00:00:00");

			// 本棚データをクリア
			database.clearBookShelf(context);

			// 試読本IDリストの削除
			database.deleteTrialBookIdList(context);

			// 本一覧取得中フラグの初期化
			database.resetBookListLoadingFlag(context);

			// 表示履歴の全削除
			database.deleteAllRecent(context);

			// 本格連載非対応フラグの初期化
			database.setNovelSeriesFlag(context, 1);

			// 表示フラグの変更
			database.setBooleanSetting(context, "KEY_DISP_STORY_FLG", displayFlg);
		} catch (ExceptionBase e) {
		    // 本棚情報の保存に失敗しました
		    AppLogger.logError(e.getErrorCode());
			if (mOnFragmentListener != null) {
				mOnFragmentListener.onSaveFailed();
			}
			return;
		}

		// 設定画面の表示を変更
		dispSelectChanged(displayFlg);

		// バックグラウンドでAPIコール
		GetUserInfoApiAccessor userInfoApi = getUserInfoApi();
		GetBookShelfListApiAccessor bookShelfListApi = getBookShelfListApi();
		// Both accessors are passed to one serverConnect call, and their responses reach
		// callBackApi, which tells them apart by response type.
		serverConnect(4, getString(R.string.serverConnectingMessage), true, userInfoApi, bookShelfListApi);
	}

	/* (非 Javadoc)
	 * @see jp.co.solrodex.cmoatab.fragment.base.BaseFragment#callBackApi(android.os.Message)
	 */
	@Override
	protected void callBackApi(Message msg)
	{
		BaseResponse response = (BaseResponse)msg.obj;

		// A null response is ignored without any message; a response that is not successful shows
		// its message in an error dialog and stops processing.
		if ( response == null || !response.isSuccess())
		{
			    if(response == null)
			    {
			        return;
			    }
				String errorText = response.getMessage();
				String errTitle = getString(R.string.errorDialogTitle);
				openDialog(2,DialogType.ERROR_MESSAGE, errTitle, errorText, false);
				return;
		}

		if (response instanceof GetUserInfoResponse)
		{
		    GetUserInfoResponse userInfoResponse = (GetUserInfoResponse)response;
		    // User info fills the purchase, unread and notice-unread counts kept by the
		    // application object.
		    getAppication().setUserInfoCounts(userInfoResponse.getVolumePurchaseCount(),
		                      userInfoResponse.getUnreadCount(),
		                      userInfoResponse.getNoticeUnreadCount());
		}
		else if(response instanceof GetBookShelfListResponse)
		{
			// Without a listener from onAttach, the bookshelf response is dropped and the shelf
			// screen is not refreshed.
			if ( mExpirationListener != null ) { // Listener 有効の場合
				mExpirationListener.onUpdateBookShelf(response); // 画面を更新するイベント
			}
		}

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// コンテンツ情報 更新用イベントListener取得
		try {
			// A host that does not implement OnSettingExpirationListener only causes a debug log,
			// and the listener stays null.
			mExpirationListener = (OnSettingExpirationListener)activity;
		} catch(ClassCastException e) {
		    AppLogger.logDebug(e.toString());
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
		if (isEventEnabled()) {
            // タッチ処理制御
            return;
        }
		eventControl();

		// The tag unboxes the Integer set in onCreateView; onClick is registered only on the four
		// rows that get a tag.
		int tag = (int)v.getTag();
		switch(tag)
		{
			case DISPLAY_SETTINGS_DISP:
			case DISPLAY_SETTINGS_NONDISP:

				// オフライン時は他の設定を行えない
				if (isOnline() == false)
				{
					showOffLineDialog();
					return;
				}

				// 表示設定を更新する
				setDisplay(tag == DISPLAY_SETTINGS_DISP ? true :false);
				break;
			case AUTO_START:
			case NOT_AUTO_START:
			{
				boolean isAuto = (tag == AUTO_START);

				// The setting is written first and the check marks follow; this path has no
				// failure handling, unlike setDisplay.
				getSettingManager().setAutoStart(getContext(), isAuto);
				autoStartSelectChanged(isAuto);
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 表示フラグの読み込み
		boolean displayFlg = true;
		// The flag defaults to true when the database read fails, after onLoadFailed is reported.
		try {
			displayFlg = DatabaseManager.getInstance().isContentDispEnabled(getContext());
		} catch (ExceptionBase e) {
		    AppLogger.logError(e.getErrorCode());
			if (mOnFragmentListener != null) {
				mOnFragmentListener.onLoadFailed();
			}
		}

		View infraredLinearLayout = inflater.inflate(R.layout.settingExpiration, null);

		// 電話の場合は 設定画面の ヘッダ部(画像)をGONEで非表示にする
		if (this.isPhone())
		{
			View settingHeader = infraredLinearLayout.findViewById(R.id.settingHeader);
			settingHeader.setVisibility(View.GONE);
		}
		else
		{
			View     settingTopLinearLayout = (View)infraredLinearLayout.findViewById(R.id.settingTop);
			           settingTopLinearLayout.setVisibility(View.GONE);
		}


		// 表示"表示"
		LinearLayout linear1 = (LinearLayout)infraredLinearLayout.findViewById(R.id.dispLayout);
		linear1.setTag(DISPLAY_SETTINGS_DISP);
		linear1.setOnClickListener(this);
		mDispChk = (ImageView)infraredLinearLayout.findViewById(R.id.dispCheck);

		// 表示 "非表示"
		LinearLayout linear2 = (LinearLayout)infraredLinearLayout.findViewById(R.id.nondispLayout);
		linear2.setTag(DISPLAY_SETTINGS_NONDISP);
		linear2.setOnClickListener(this);
		mNondispChk = (ImageView)infraredLinearLayout.findViewById(R.id.nondispCheck);

		// 次回自動起動 "あり"
		LinearLayout linear3 = (LinearLayout)infraredLinearLayout.findViewById(R.id.autoStartLayout);
		linear3.setTag(AUTO_START);
		linear3.setOnClickListener(this);
		mAutoStartChk = (ImageView)infraredLinearLayout.findViewById(R.id.autoStartCheck);

		// 次回自動起動 "なし"
		LinearLayout linear4 = (LinearLayout)infraredLinearLayout.findViewById(R.id.notAutoStartLayout);
		linear4.setTag(NOT_AUTO_START);
		linear4.setOnClickListener(this);
		mNotAutoStartChk = (ImageView)infraredLinearLayout.findViewById(R.id.notAutoStartCheck);

		// The initial check marks come from the stored display flag and auto-start setting, not
		// from the layout defaults.
		dispSelectChanged(displayFlg);		// 表示
		autoStartSelectChanged(getSettingManager().isAutoStart(getContext())	);

		return infraredLinearLayout;
	}
}
