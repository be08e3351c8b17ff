/*
 * Shows an external-ID login page in a WebView on the fixed external domain, with the path chosen
 * by the static loginType. On each onResume with no pending permissions, initWebView configures
 * the WebView; while urlRequested is false it also plants a fresh random oauth_key cookie and lets
 * loadExternalLoginUrl load the https URL once. When offline, an offline view with a reload button
 * replaces the WebView, and the button retries the load. loginType and oauthKey are static and
 * shared through setLoginType and getOauthKey, and loginType is kept across instance-state
 * recreation.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.tracing.MethodTracer;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import org.apache.http.impl.cookie.BasicClientCookie;

import app.ui.overlay.PopupButtons;
import app.panel.ApiRequest;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;

/**
 * ID外部ログインに関するクラス
 */
public class ExternalLoginActivity extends SlideMenuActivity implements View.OnClickListener {
	// Viewの操作用
	private View offlineView = null;
	/**
	 * Stays null until initWebView runs from onResume, which is skipped while permissions are
	 * pending; onPause and onResume therefore null-check it before touching cookie sync or the
	 * cache.
	 */
	private WebView webView = null;
	
	// 外部IDログインのデータ取得済みフラグ
	private boolean urlRequested = false;
	// 外部IDログインの種類
	public static int loginType = 0;
	// 生成したOAuthキーの保持用変数
	public static String oauthKey = null;
	
	// ログイン種別の保存用キー
	public final String loginTypeKey = "jp.co.solrodex.cmoatab.ExternalLoginActivity.mLoginType";
	
	// OAuthキー生成用の乱数
	private static final SecureRandom RANDOM = new SecureRandom();
	
	// OAuthキーの文字セット
	private static final char [] CHARSET;
	static {
		// Builds the key alphabet in a fixed order: lowercase, then digits, then uppercase, giving
		// 26 + 10 + 26 = 62 characters.
		ArrayList<Character> list = new ArrayList <>();
		for( char ch = 'a' ; ch <= 'z' ; ch++ ) list.add(ch);
		for( char ch = '0' ; ch <= '9' ; ch++ ) list.add(ch);
		for( char ch = 'A' ; ch <= 'Z' ; ch++ ) list.add(ch);
		
		CHARSET = new char [list.size()];
		for( int i = 0 ; i < CHARSET.length ; i++ ){
			CHARSET[i] = list.get(i);
		}
	}
	
	/**
	 * OAuthキーの取得メソッド
	 * @return
	 * 		OAuthキー
	 */
	static String getOauthKey() {
		// Returns the key from the most recent createOauthCookie call, or null if no cookie has
		// been built yet in this process.
		return oauthKey;
	}
	
	/**
	 * OAuthキーを生成し、Cookieを作成
	 * @return
	 * 		BasicClientCookieオブジェクト
	 */
	private BasicClientCookie createOauthCookie() {
		// OAuthキーの生成
		oauthKey = randomString(8);
		// CookieにOAuthキーを設定
		BasicClientCookie cookie = new BasicClientCookie("oauth_key", oauthKey);
		// Domain and path tie the cookie to the current login path, so loginType must already be
		// set; if it matches none of the login IDs, getLoginPath gives an empty path.
		cookie.setDomain(IApiDefine.URL_EXTERNAL_DOMAIN);
		cookie.setPath(this.getLoginPath());
		
		return cookie;
	}
	
	/**
	 * Cookieを同期
	 */
	private void syncLoginCookie() {
		// Cookieを取得
		CookieManager cm = CookieManager.getInstance();
		// Each call generates a new key and overwrites the static oauthKey, so the value read
		// through getOauthKey always matches the last cookie sent.
		BasicClientCookie cookie = this.createOauthCookie();
		// Only the "name=value;" text built by buildCookieString reaches CookieManager; the
		// cookie's domain is used as the URL argument, and its path is not part of the string.
		cm.setCookie(cookie.getDomain(), this.buildCookieString(cookie));
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * ログインタイプを設定
	 * @param type
	 * 		ログインタイプ
	 */
	static void setLoginType(int type) {
		loginType = type;
	}
	
	/**
	 * ロード状況を設定
	 * @param isLoading
	 * 		ロード状況
	 */
	private void setLoadingState(boolean isLoading) {
		// true means the offline state: message, reload button and offlineView are shown and the
		// WebView is hidden; false reverses all four. offlineView and webView must already be set
		// by initWebView.
		int visibility = isLoading ? View.VISIBLE : View.GONE;
		
		//ローディングメッセージ類を表示・非表示にする
		((TextView) this.findViewById(R.id.externalLoginOfflineText)).setVisibility(visibility);
		((Button) this.findViewById(R.id.externalLoginReloadButton)).setVisibility(visibility);
		
		//オンライン・オフライン用のレイアウトを表示・非表示にする
		if( isLoading ){
			this.offlineView.setVisibility(View.VISIBLE);
			this.webView.setVisibility(View.GONE);
		} else {
			this.offlineView.setVisibility(View.GONE);
			this.webView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Cookie文字列を生成
	 */
	private String buildCookieString( BasicClientCookie cookie ){
		// For example, name oauth_key and value aB3xZ9q1 give "oauth_key=aB3xZ9q1;".
		return cookie.getName() + "=" + cookie.getValue() + ";";
	}
	
	/**
	 * WebViewの取得
	 * @return
	 * 		取得したWebView
	 */
	static WebView getWebView(ExternalLoginActivity obj) {
		// Lets the anonymous WebViewClient reach the outer activity's WebView so it can stop the
		// current load.
		return obj.webView;
	}
	
	/**
	 * WebViewの設定
	 */
	private void initWebView() {
		// Runs on every onResume with no pending permissions. Cookies are cleared before the new
		// key is synced (the reverse order would delete the key), and both happen, like the page
		// reload, only while urlRequested is false.
		this.webView = (WebView) this.findViewById(R.id.externalLoginWebView);
		
		//JavaScriptの有効化・パスワード保存を無効化
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		
		//WebViewClientの設定
		webView.setWebViewClient(new WebViewClient() {
			//WebViewClientでの処理ハンドリング
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// file, http, https 以外はインテントを使って外部アプリに処理を渡す
				if (!url.startsWith("file:") && !url.startsWith("http:") && !url.startsWith("https:")) {
					//WebViewでの処理を中止する
					ExternalLoginActivity.getWebView(ExternalLoginActivity.this).stopLoading();
					
					//外部アプリに処理を渡す
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// The view is opened in a new, separate task, so the external app does not
					// join this activity's task stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					try {
						view.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						AppLogger.logVerbose("外部アプリが見つかりません");
					}
					// Returning true tells the WebView the URL is handled, so it never loads it,
					// even when no app accepted the intent and only a verbose log was written.
					return true;
				}
				// file, http and https URLs fall through to the default handling and load inside
				// this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

			// Overload with WebResourceRequest, called on API 24 and later; it applies the same
			// scheme rule as the String variant.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();

				// file, http, https 以外はインテントを使って外部アプリに処理を渡す
				if (!url.startsWith("file:") && !url.startsWith("http:") && !url.startsWith("https:")) {
					//WebViewでの処理を中止する
					ExternalLoginActivity.getWebView(ExternalLoginActivity.this).stopLoading();

					//外部アプリに処理を渡す
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					try {
						view.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						AppLogger.logVerbose("外部アプリが見つかりません");
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}
			
			// ページロード後の処理
			@Override
			public void onPageFinished(WebView view, String url) {
				AppLogger.logVerbose("onPageFinished処理開始");
				super.onPageFinished(view, url);
			
				// 通信中ダイアログを閉じる
				closeDialog(DialogType.SERVER_CONNECT);
				AppLogger.logVerbose("onPageFinished処理終了");
			}
			
			// ページロード開始時の処理
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AppLogger.logVerbose("onPageStarted処理開始");
				super.onPageStarted(view, url, favicon);
				
				// 通信中ダイアログを表示
				String message = getString(R.string.serverConnectingMessage);
				// Opened for every page start, including redirects during login; onPageFinished
				// closes it again.
				openDialog(14, DialogType.SERVER_CONNECT, message, false);
			
				AppLogger.logVerbose("onPageStarted処理終了");
			}
		});
		
		//データ準備中メッセージ関係の取得
		this.offlineView = this.findViewById(R.id.externalLoginOfflineView);
		
		//再読み込みボタンの処理設定
		this.findViewById(R.id.externalLoginReloadButton).setOnClickListener(this);
		
		// クッキー機能の構築
		CookieSyncManager.createInstance(this.getApplicationContext());
		
		// Cookieを取得
		CookieManager cm = CookieManager.getInstance();
		
		// Cookieの許可
		cm.setAcceptCookie(true);
		// onSaveInstanceState also resets urlRequested, so the first resume after a state save
		// clears cookies, issues a new key and reloads the page.
		if( !this.urlRequested ){
			// これまでのCookieの削除
			cm.removeAllCookie();
			// 新しいCookieの同期
			this.syncLoginCookie();
		}
		
		//外部IDログインのURLを読み込み
		this.loadExternalLoginUrl();
		
		AppLogger.logVerbose("onCreate処理終了");
	}
	
	/**
	 * ランダムな英数字からなる文字列を生成
	 * @param length
	 * 		文字列の長さ
	 * @return
	 * 		生成したランダムな文字列
	 */
	private String randomString(int length){
		StringBuilder builder = new StringBuilder();
		for( int i = 0 ; i < length ; i++ ){
			// Each character is an index drawn uniformly from 0 to 61; length 8 yields something
			// like "k3Pz0aQm".
			builder.append( CHARSET[ RANDOM.nextInt(CHARSET.length) ] );
		}
		return builder.toString();
	}
	
	/**
	 * 外部IDログインURLの読み込み
	 */
	private void loadExternalLoginUrl(){
		// すでにリクエストしてるなら終了
		if( this.urlRequested ){
			// After a successful online request this flag stays true, so later resumes and reload
			// taps return here until onCreate or onSaveInstanceState resets it.
			return;
		}
		
		// URLをリクエスト
		if( this.isOnline() ){
			this.urlRequested = true;
		} else {
			// Offline leaves the flag false, so both the reload button and the next onResume try
			// again.
			this.urlRequested = false;
			this.setLoadingState( true );
			return;
		}
		if( this.urlRequested ){
			URL loginUrl = null;
			// ログインの種類により書き分けを行う
			String path = this.getLoginPath();
			try {
				// URL(protocol, host, file): for the Google login type this gives https on the
				// external domain with path /google/login/.
				loginUrl = new URL(
						"https",
						IApiDefine.URL_EXTERNAL_DOMAIN,
						path
						);
			} catch (MalformedURLException e) {
				AppLogger.logVerbose("getExternalLoginUrl 処理:例外処理");
				// urlRequested is already true at this point, so after the error dialog a reload
				// tap returns early.
				ExceptionBase exception = new ExceptionBase( 1, "AA", "ETC", "1001" );
				openDialog(2, exception.getDialogType(), exception.getTitle(getApplicationContext()), exception.getLocalizedText(getApplicationContext()));
				AppLogger.logVerbose("getExternalLoginUrl 処理終了");
				return;
			}
			
			this.webView.loadUrl(loginUrl.toString());
			// The WebView is shown right after loadUrl; the page-load dialog opened in
			// onPageStarted covers the wait.
			this.setLoadingState(false);
		}
	}
	
	/**
	 * Pathの取得
	 * @return
	 * 		取得したPath
	 */
	private String getLoginPath() {
		String path = "";
		// ログインの種類により分岐を行う
		if (loginType == R.id.yahoo_login) {
			path = "/yahoo/login/";
		} else if (loginType == R.id.facebook_login) {
			path = "/facebook/login/";
		} else if (loginType == R.id.google_login) {
			path = "/google/login/";
		} else if (loginType == R.id.line_login) {
			path = "/line/login/";
		} else if (loginType == R.id.twitter_login) {
			path = "/twitter/login/";
		} else if (loginType == R.id.appleid_login) {
			path = "/member/sign_in_with_apple/";
		}
		
		// The checks run in order and the first match wins; an unmatched type, including the
		// default 0, returns the empty string.
		return path;
	}
	
	@Override
	protected void checkDataMove() {
		super.checkDataMove();
		
		AppLogger.logVerbose("onAppStartCheckEnd処理開始");
		// ロード状況の取得
		if( this.getCmoaAppInstance().isLoaded() ){
			//ロード完了時はヘッダーを設定
			this.setHeaderText(R.string.externalLoginHeader);
		} else {
			//ロード未完了の場合は復旧の案内文メッセージとして切り替える
			this.setHeaderText(R.string.defaultHeader);

			//ツールバーを非活性化にする
			this.resetToolbar();
		}
		AppLogger.logVerbose("onAppStartCheckEnd処理終了");
	}
	
	@Override
	protected ApiRequest createPanelInfo() {
		return new ApiRequest(
				0,
				PopupButtons.ButtonType.TYPE_CLOSE,
				PopupButtons.ButtonType.TYPE_NONE,
				R.string.externalLoginPanelTitle
				);
	}
	
	@Override
	protected int getActivityId() {
		return 38;
	}
	
	@Override
	public void onClick(View v) {
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
		// Taps are ignored while isAnimating or isDelayed is true; delayNotify is called before
		// handling the reload button.
		if( this.isAnimating() ){
			return;
		}
		if (this.isDelayed())
			return;
		this.delayNotify();

		//タップしたボタンで処理を切り分ける
		int viewId = v.getId();
		
		//再読み込みボタンの処理
		if ( viewId == R.id.externalLoginReloadButton ){
			AppLogger.logVerbose("外部IDログインボタンタップイベント開始");
			this.loadExternalLoginUrl();
			AppLogger.logVerbose("外部IDログインボタンタップイベント終了");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.logVerbose("onCreate処理開始");
		// No WebView setup happens here; it waits for onResume, and the bundle key matches
		// loginTypeKey.
		super.onCreate(savedInstanceState);
		
		//レイアウトの設定
		this.setContentView(R.layout.activityExternalLogin);
		
		// パラメーターをリセット
		this.urlRequested = false;
		
		// Bundleが設定されている場合の処理
		if (savedInstanceState != null) {
			// セーブデータからパラメーターを復旧
			loginType = savedInstanceState.getInt("jp.co.solrodex.cmoatab.ExternalLoginActivity.mLoginType");
		}
		
		AppLogger.logVerbose("onCreate処理終了");
	}
	
	@Override
	protected void onPause() {
		AppLogger.logVerbose("onPause処理開始");
		super.onPause();
		
		if( this.webView != null ){
			// Pairs with startSync in onResume, and both run only after initWebView has created
			// the WebView.
			CookieSyncManager.getInstance().stopSync();
		}
		// Activityが終了の場合
		if( this.isFinishing() ){
			if( this.webView != null ){
				// 画面から離れる場合はキャッシュを削除する
				this.webView.clearCache(true);
			}
		}
		
		AppLogger.logVerbose("onPause処理終了");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		AppLogger.logVerbose("onResume処理開始");
		super.onResume();
		
		// 権限リストが空の場合のみWebViewを初期化する
		if( this.getMultiPermissions().isEmpty() ){
			// Runs on every qualifying resume, so the WebView client and settings are reapplied
			// each time, while the cookie reset and page load depend on urlRequested.
			this.initWebView();
		}
		if( this.webView != null ){
			CookieSyncManager.getInstance().startSync();
		}
		
		AppLogger.logVerbose("onResume処理終了");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ログイン種別の保存
		outState.putInt("jp.co.solrodex.cmoatab.ExternalLoginActivity.mLoginType", loginType);
		this.urlRequested = false;
	}
}
