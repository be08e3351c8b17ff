/*
 * Shows a web-based login or beginner guide in a WebView, with an offline layout and a reload
 * button as fallback. `onCreate` wires the WebView, and `onResume` loads the guide URL until one
 * load has started (`pageLoaded`); reload clicks retry the load. Page start and finish events are
 * posted to `messageHandler`, which opens or closes a loading dialog on the main thread. Links
 * with schemes other than file, http or https open an external activity, and link taps while
 * offline switch to the offline view. Back steps through WebView history before finishing the
 * activity.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.AppLogger;
import app.util.AppUtils;

import app.tracing.MethodTracer;

import java.net.MalformedURLException;
import java.net.URL;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import jp.co.solrodex.cmoatab.R;

import app.ui.overlay.PopupButtons;

import app.panel.ApiRequest;

public class LoginGuideActivity extends SlideMenuActivity implements View.OnClickListener {
	private View offlineView = null;
	private WebView webView = null;
	/**
	 * Set only after a load actually starts, so an offline attempt or a URL failure lets the next
	 * `onResume` try again.
	 */
	private boolean pageLoaded = false;

	private final int pageStartMessage = 1;
	private final int pageFinishedMessage = 2;

	/** ダイアログ呼び出し用のハンドラ */
	protected Handler messageHandler = new Handler(new Handler.Callback() {

		// Message 1 opens the loading dialog and message 2 closes it; other codes are ignored, and
		// returning false leaves the message unconsumed.
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case pageStartMessage:
					String text = getString(R.string.loading_message);
					openDialog(14,
							DialogType.APPLICATION_FIRST_START_CONNECT, text, false);
					break;

				case pageFinishedMessage:
					closeDialog(DialogType.APPLICATION_FIRST_START_CONNECT);
					break;
			}

			return false;
		}

	});

	private void setupWebView() {
		webView = (WebView) findViewById(R.id.login_guide_web_view);
		// JavaScript is enabled for the guide pages, and `webViewClient` must be set before any
		// load so link handling and the loading dialog apply from the first page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);

		offlineView = findViewById(R.id.login_guide_offline_layout);
		findViewById(R.id.login_guide_reload_button).setOnClickListener(this);
	}

	private void loadLoginGuideUrl() {
		if (isOnline()) {
			Intent intent = getIntent();
			if (intent == null) {
				return;
			}

			URL url = null;
			try {
				boolean isLegacyDevice = AppUtils.isLegacyDevice(this.getApplicationContext());
				Bundle extras = intent.getExtras();
				// A missing "activity_id" reads as 0 and selects the beginner page; an id of 2 or
				// null extras selects the login page, and `isLegacyDevice` picks the phone or
				// tablet path.
				if (extras != null && extras.getInt("activity_id") != 2) {
					if (isLegacyDevice) {
						// 携帯端末の場合
						url = new URL(IApiDefine.URL_LOGIN_GUIDE + "/cc/N/G/common/apri/and_phone_beginner.html");
					} else {
						// タブレットの場合
						url = new URL(IApiDefine.URL_LOGIN_GUIDE + "/pcc/N/G/common/apri/and_tablet_beginner.html");
					}
				} else {
					if (isLegacyDevice) {
						// 携帯端末の場合
						url = new URL(IApiDefine.URL_LOGIN_GUIDE + "/cc/N/G/common/apri/and_phone_login.html");
					} else {
						// タブレットの場合
						url = new URL(IApiDefine.URL_LOGIN_GUIDE + "/pcc/N/G/common/apri/and_tablet_login.html");
					}
				}
			} catch (MalformedURLException e) {
				// On a malformed URL an error dialog is shown and the method returns before
				// `pageLoaded` is set.
				AppLogger.logVerbose("getLoginGuideUrl 処理:例外処理");
				ExceptionBase exception = new ExceptionBase(1, "AA", "NET", "1001");
				openDialog(2, exception.getDialogType(), exception.getTitle(getApplicationContext()), exception.getLocalizedText(getApplicationContext()));
				AppLogger.logVerbose("getLoginGuideUrl 処理終了");
				return;
				// URLの設定に失敗したため、処理を続行できない場合はここで終了
			}

			// The loading dialog is requested before `loadUrl` so it appears while the first page
			// is fetching.
			messageHandler.sendEmptyMessage(pageStartMessage);
			webView.loadUrl(url.toString());
			pageLoaded = true;
			showOfflineView(false);
		} else {
			showOfflineView(true);
		}
	}

	private void showOfflineView(boolean offline) {
		if (offline) {
			offlineView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			offlineView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * WebViewClient
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		/**
		 * HTML内のアンカータグの処理
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// `b` runs first, and a true result stops the WebView from loading the URL itself.
			return b(view, url) || super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return super.shouldOverrideUrlLoading(view, request);
		}

		/**
		 * アンカータグの「リンク先がアプリ外」の場合の処理
		 *
		 * @param view
		 * @param url
		 * @return
		 */
		private boolean a(WebView view, String url) {
			// アンカータグの「リンク先がアプリ外」の場合
			if (!url.startsWith("file:")
					&& !url.startsWith("http:")
					&& !url.startsWith("https:")) {

				// 再表示されないように停止
				getWebView(LoginGuideActivity.this).stopLoading();

				// 暗黙的インテントをコール
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Flags launch the target as a new task even though the call goes through the
				// view's context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AppLogger.logVerbose("No activity found to handle the link");
				}

				// Only transition codes 3 and 27 are logged, as the beginners-guide and inquiries
				// button clicks.
				if (WebStartActivity.parseTransitionCode(url) == 3) {
					AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.beginners_guide.name());
				}else if(WebStartActivity.parseTransitionCode(url) == 27) {
					AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.inquiries.name());
				}

				// True tells the WebView the link was handled outside, so it does not navigate.
				return true;
			}

			return false;
		}

		/**
		 * HTML内のアンカータグの処理
		 */
		private boolean b(WebView view, String url) {

			// オンラインの場合ののみ画面遷移
			if (isOnline()) {
				// External-scheme links are handed off first; only in-app links fall through to
				// restoring the default header.
				if (a(view, url)) {
					return true;
				}

				// リンクをコールしたのが通常のhtml画面のみヘッダ、サイドメニューの復帰
				showDefaultHeader();
			} else {
				// オフラインの場合遷移しない
				showOfflineView(true);

				// Offline taps are consumed so the WebView does not try to load the link.
				return true;
			}

			return false;
		}

		/**
		 * 終了処理
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			AppLogger.logVerbose("onPageFinished処理開始");

			super.onPageFinished(view, url);

			// ダイアログを閉じる
			messageHandler.sendEmptyMessage(pageFinishedMessage);

			// 開始選択ガイド画面表示解析対応
			String sUrl = IApiDefine.URL_LOGIN_GUIDE;
			// Only the two login-page URLs count as the start-choice screen view; any other
			// finished page is logged as start_choice2.
			if ((url.equals(sUrl + "/cc/N/G/common/apri/and_phone_login.html")) || (url.equals(sUrl + "/pcc/N/G/common/apri/and_tablet_login.html"))) {
				AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.start_choice.name());
			} else {
				AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.start_choice2.name());
			}

			AppLogger.logVerbose("onPageFinished処理終了");
		}

		/**
		 * 開始処理
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLogger.logVerbose("onPageStarted処理開始");

			super.onPageStarted(view, url, favicon);

			// オフラインオンライン判定
			if (isOnline()) {
				// The loading dialog is reopened for every page started while online.
				messageHandler.sendEmptyMessage(pageStartMessage);

				showOfflineView(false);
			}

			AppLogger.logVerbose("onPageStarted処理終了");

		}

	};

	@Override
	protected ApiRequest createPanelInfo() {
		// The text button appears only when WebView history exists to go back to.
		return webView.canGoBack() ?
				new ApiRequest(
						0,
						PopupButtons.ButtonType.TYPE_TEXT,
						PopupButtons.ButtonType.TYPE_CLOSE,
						PopupButtons.ButtonType.TYPE_ICON) :
				new ApiRequest(
						0,
						PopupButtons.ButtonType.TYPE_NONE,
						PopupButtons.ButtonType.TYPE_CLOSE,
						PopupButtons.ButtonType.TYPE_ICON);
	}

	@Override
	protected int getActivityId() {
		return 42;

	}

	@Override
	public void onBackPressed() {

		AppLogger.logVerbose("Backキー処理開始");

		if (webView.canGoBack()) {
			webView.goBack();
			// After stepping back in history the toolbar type is cleared.
			clearToolbarType();
		} else {
			finish();
		}

		AppLogger.logVerbose("Backキー処理終了");
	}

	/**
	 * Static accessor that lets the anonymous `WebViewClient` reach the WebView from `a`.
	 */
	static WebView getWebView(LoginGuideActivity activity) {

		return activity.webView;
	}

	static void setOfflineVisibility(LoginGuideActivity activity, boolean offline) {
		activity.showOfflineView(offline);
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});

		// Clicks arriving during an animation or the delay window are dropped, and `delayNotify`
		// starts a new window to debounce repeated taps.
		if (isAnimating() || isDelayed()) {
			return;
		}

		delayNotify();

		if (v.getId() == R.id.login_guide_reload_button) {
			loadLoginGuideUrl();
		}
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AppLogger.logVerbose("onCreate処理開始");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_guide);

		// WebViewの設定
		setupWebView();

		AppLogger.logVerbose("onCreate処理終了");
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {

		AppLogger.logVerbose("onPause処理開始");
		super.onPause();

		// The WebView cache is cleared only when the activity is actually finishing, not on every
		// pause.
		if (isFinishing() && webView != null) {
			webView.clearCache(true);
		}

		AppLogger.logVerbose("onPause処理終了");
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {

		AppLogger.logVerbose("onResume処理開始");
		super.onResume();

		// Loading is deferred to `onResume` so returning to the screen retries a load that never
		// started.
		if (!pageLoaded) {
			loadLoginGuideUrl();
		}

		AppLogger.logVerbose("onResume処理終了");
	}
}
