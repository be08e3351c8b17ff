/*
 * Shows a help page in a WebView, taking the URL from GetHelpApiAccessor. onCreate sets up the
 * WebView and calls loadHelpPage, which loads once and is guarded by urlRequested; when offline,
 * an offline view with a reload button appears, and the button retries the load. After each page
 * finish and in checkDataMove, the close mode follows whether the WebView has history, and the
 * back key walks that history before leaving. onResume records a help screen view.
 */
package jp.co.solrodex.cmoatab.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.access.GetHelpApiAccessor;
import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetHelpRequest;

import app.ui.overlay.PopupButtons;
import app.panel.ApiRequest;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * ヘルプ画面
 */
public class HelpActivity extends SlideMenuActivity implements View.OnClickListener {
	// Viewの操作用
	private View offlineView = null;
	/**
	 * Assigned in onCreate before any other use; checkDataMove and onBackPressed use it without a
	 * null check and rely on that order.
	 */
	private WebView webView = null;
	
	// ヘルプデータの取得済みフラグ
	private boolean urlRequested = false;
	
	/**
	 * ヘルプページのロード
	 */
	private void loadHelpPage(){
		//既にリクエストしている場合はなにもしない
		if( this.urlRequested ){
			// Nothing in this class resets the flag after a successful online request, so the page
			// is requested at most once per activity instance.
			return;
		}
		
		//ヘルプデータのリクエスト
		if( this.isOnline() ){
			this.urlRequested = true;
		} else {
			this.urlRequested = false;
			this.setLoadingState(true);
			return;
		}
		
		if( this.urlRequested ){
			//リクエストURIの取得
			GetHelpRequest request = new GetHelpRequest();
			// Only getRequestUrl of the accessor is used here, and the WebView then loads that URL
			// directly.
			AbstractApiAccessor accessor = new GetHelpApiAccessor(this.getApplicationContext(), request);
			this.webView.loadUrl( accessor.getRequestUrl() );
			this.setLoadingState(false);
		}
	}
	
	/**
	 * ヘルプデータのロード状況の設定
	 * @param isLoading
	 * 		ロード状況
	 */
	private void setLoadingState(boolean isLoading){
		// true shows the offline message, reload button and offlineView and hides the WebView;
		// false reverses all four.
		int visibility = isLoading ? View.VISIBLE : View.GONE;
		
		//ローディングメッセージ類を表示・非表示にする
		((TextView)this.findViewById(R.id.helpOfflineText)).setVisibility(visibility);
		((Button)this.findViewById(R.id.helpReloadButton)).setVisibility(visibility);
		
		//オンライン・オフライン用のレイアウトを表示・非表示にする
		if( isLoading ){
			this.offlineView.setVisibility(View.VISIBLE);
			this.webView.setVisibility(View.GONE);
		} else {
			this.offlineView.setVisibility(View.GONE);
			this.webView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void checkDataMove() {
		super.checkDataMove();
		
		AppLogger.logVerbose("onAppStartCheckEnd処理開始");
		// ロード状況の取得
		if( !this.getCmoaAppInstance().isLoaded() ){
			//ロード未完了の場合は復旧の案内文メッセージとして切り替える
			this.setHeaderText(R.string.defaultHeader);
		}
		
		//WebViewの履歴の有無により閉じるボタンのモードを切り替える
		if( !this.webView.canGoBack() ){
			// Mode 0 when the WebView has no back history and 1 when it has, the same rule
			// onPageFinished applies.
			this.setCloseMode( 0 );
		} else {
			this.setCloseMode( 1 );
		}
		AppLogger.logVerbose("onAppStartCheckEnd処理終了");
	}
	
	@Override
	protected ApiRequest createPanelInfo() {
		return new ApiRequest(
				0,
				PopupButtons.ButtonType.TYPE_ICON,
				PopupButtons.ButtonType.TYPE_NONE,
				R.string.helpPanelTitle
				);
	}
	
	@Override
	protected int getActivityId() {
		return 11;
	}
	
	@Override
	public void onBackPressed() {
		AppLogger.logVerbose("Backキー無効処理開始");
		//ブラウザ自体に履歴が残っていればそちらを読み込み、ない場合は終了
		if( this.webView.canGoBack() ){
			this.webView.goBack();
		} else {
			super.onBackPressed();
		}
		AppLogger.logVerbose("Backキー無効処理終了");
	}
	
	@Override
	public void onClick(View v) {
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
		if( this.isAnimating() ){
			return;
		}
		if (this.isDelayed())
			return;
		this.delayNotify();

		//タップしたボタンで処理を切り分ける
		int viewId = v.getId();

		//ヘルプボタンの処理
		if ( viewId == R.id.helpReloadButton ){
			AppLogger.logVerbose("ヘルプボタンタップイベント開始");
			//ヘルプURIのロード
			this.loadHelpPage();
			AppLogger.logVerbose("ヘルプボタンタップイベント終了");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.logVerbose("onCreate処理開始");
		super.onCreate(savedInstanceState);
		
		//レイアウトの設定
		this.setContentView(R.layout.activityHelp);
		
		//WebView処理
		this.webView = (WebView)this.findViewById(R.id.helpWebView);
		// Recomputes the close mode after every finished load, so it follows links followed inside
		// the help page.
		this.webView.setWebViewClient(new WebViewClient(){
			//ページロード後のイベント処理
			@Override
			public void onPageFinished(WebView view, String url){
				//履歴の有無により閉じるボタンのモードを切り替える
				if( !view.canGoBack() ){
					HelpActivity.this.setCloseMode(0);
				} else {
					HelpActivity.this.setCloseMode(1);
				}
			}
		});
		//WebView側の設定を行う
		//JavaScriptの有効化
		this.webView.getSettings().setJavaScriptEnabled(true);
		
		//データ準備中メッセージ関係の取得
		this.offlineView = this.findViewById(R.id.helpOfflineView);
		
		//再読み込みボタンの処理設定
		this.findViewById(R.id.helpReloadButton).setOnClickListener(this);
		
		//ヘルプURIのロード
		this.loadHelpPage();
		
		AppLogger.logVerbose("onCreate処理終了");
	}
	
	@Override
	protected void onPause() {
		AppLogger.logVerbose("onPause処理開始");
		super.onPause();
		
		// Activityが終了の場合
		if( this.isFinishing() ){
			// The cache, disk files included, is cleared only when the activity is finishing.
			if( this.webView != null ){
				// 画面から離れる場合はキャッシュを削除する
				this.webView.clearCache(true);
			}
		}
		
		AppLogger.logVerbose("onPause処理終了");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		AppLogger.logVerbose("onResume開始");
		// Logs a screen view on every resume, not only the first.
		AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.help.name());
		AppLogger.logVerbose("onResume終了");
	}
}
