/*
 * Settings "about" screen that shows the app version and runs a version-up check when the check
 * row is tapped. getCheckVersionUp sends the check request through serverConnect while mGetDataFlg
 * blocks repeated taps. callBackApi then shows an error, a no-update dialog, or a dialog chosen by
 * the response's require flag. Dialog clicks either open the store URL from the saved response or
 * ask the host activity to shut down.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.access.CheckVersionUpApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpRequest;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpResponse;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

import jp.co.solrodex.cmoatab.R;

/**
 * 設定の「アプリについて」画面のFragment
 *
 */
public class SettingAboutFragment extends BaseFragment {

	/**
	 * True from the moment a check starts until callBackApi runs, or until the offline branch
	 * clears it; while true, taps are ignored.
	 */
	private boolean mGetDataFlg = false;

	/**
	 * Stays null when the host activity does not implement the interface, since the
	 * ClassCastException is only logged.
	 */
	private OnSettingAboutListener mOnSettingAboutListener = null;

	public interface OnSettingAboutListener {
		public void onShutDown();
	}

	// API通信用のレスポンス
	private CheckVersionUpResponse mResponse = null;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			mOnSettingAboutListener = (OnSettingAboutListener)activity;
		} catch(final ClassCastException e) {
			AppLogger.logDebug(e.toString());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragmentSettingAbout, container, false);

		// APPバージョン表示部
		final String version = AppUtils.getAppVersionName(getContext());
		final TextView ver	 = (TextView)view.findViewById(R.id.textVersion);
		ver.setText(version);

		// INVISIBLE keeps the row's layout space while hiding it.
		if (getAppication().isLimitedEdition()) {
			// 制限版の場合はバージョン確認部を非表示にする
			view.findViewById(R.id.layoutCheckVersion).setVisibility(View.INVISIBLE);
		}
		view.findViewById(R.id.layoutCheckVersion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				getCheckVersionUp();
			}
		});
		return view;
	}


	@Override
	protected void callBackApi(final Message msg) {
		final BaseResponse response = (BaseResponse)msg.obj;
		// Cleared before the isAdded check, so a response arriving after detach still allows a
		// later check.
		mGetDataFlg = false;
		if (!isAdded()) return;

		// A null response is dropped silently; a failed one shows its server message in an error
		// dialog.
		if (response == null || !response.isSuccess()) {
			if (response == null) return;
			final String message = response.getMessage();
			openDialog(2, DialogType.ERROR_MESSAGE, message, false);
			return;
		}

		// A count of 0 means no newer version exists.
		if (response.getCount() == 0) {
			final String message = getString(R.string.versionUpNoneMessage);
			openDialog(2, DialogType.VER_UP_NONE, message);
			return;
		}
		if (response instanceof CheckVersionUpResponse) {
			// Saved because launchAppStore reads the store URL from it when a dialog button is
			// pressed later.
			mResponse = (CheckVersionUpResponse)response;
			obtainCheckVersionUp();
		}
	}

	@Override
	protected void onDialogClick(final DialogType type, final int button) {
		// The dialog is closed before acting on the button, for every dialog type.
		closeDialog(type);
		switch (type) {
		case VER_UP_ANY:
			// 新しいバージョンが存在し、ユーザの意志でアウトゲートするか否かを決める場合
			if (button == DialogInterface.BUTTON_POSITIVE) {
				// OK押下
				launchAppStore();
			}
			break;
		case VER_UP_ABSOLUTE:
			// 新しいバージョンが存在し、強制的にアウトゲートさせる場合
			switch (button) {
			case DialogInterface.BUTTON_POSITIVE:
				// OK押下
				launchAppStore();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// いいえ押下
				if (mOnSettingAboutListener != null) {
					// アプリ終了処理を実行
					mOnSettingAboutListener.onShutDown();
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * アプリマーケットを呼びだす
	 */
	private void launchAppStore() {
		// Relies on mResponse set in callBackApi; the dialogs that call this are opened only after
		// that assignment.
		final String url = mResponse.getAppUrl();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivityForResult(intent, 13);
	}

	/**
	 * バージョンアップ確認API通信結果に対する表示を行う
	 */
	private void obtainCheckVersionUp() {
		final int type = mResponse.getRequireFlg();
		final String message = mResponse.getUpdateMessage();
		// Require flags 0 and 1 both give the optional update dialog, 2 the forced one; any other
		// value opens no dialog.
		switch (type) {
		case 0:
		case 1:
			openDialog(13, DialogType.VER_UP_ANY, message);
			break;
		case 2:
			openDialog(4, DialogType.VER_UP_ABSOLUTE, message);
			break;
		}
	}

	/**
	 * バージョンアップ確認APIを呼び出す
	 */
	private void getCheckVersionUp() {
		// Prevents a second request while one is in flight.
		if (mGetDataFlg) {
			return;
		}
		mGetDataFlg = true;

		if (isOnline()) {
			final CheckVersionUpRequest request
					= new CheckVersionUpRequest();
			final CheckVersionUpApiAccessor accessor
					= new CheckVersionUpApiAccessor(getContext(), request);
			final String loadingTitle = getString(R.string.checkVersionUpLoading);
			this.serverConnect(19, loadingTitle, true, accessor);
		} else {
			// 通信エラーを表示
			mGetDataFlg = false;
			showOffLineDialog();
		}
	}
}
