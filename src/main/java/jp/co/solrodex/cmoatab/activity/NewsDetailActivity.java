/*
 * Shows one notice. onCreate sets the layout, registers both buttons, reads notice_id from the
 * intent and calls loadNewsDetail. That starts API 23 when online, guarded by requesting, or shows
 * the error view when offline. On success, callBackApi renders the HTML body in a WebView, sets
 * the title and date, and switches to the content view. It then sets RESULT_OK with the launching
 * intent and, if update_flg was passed, updates the notice count. Logged-out users also get the id
 * saved locally as read. Links tapped in the WebView open through an ACTION_VIEW intent rather
 * than inside it, and the update button reloads using the intent's notice_id.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.panel.ApiRequest;
import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.R;
import app.tracing.MethodTracer;
import app.ui.overlay.PopupButtons;
import app.util.AppLogger;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.access.GetNewsDetailApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewsDetailRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewsDetailResponse;

/**
 * お知らせ詳細画面Activityクラス
 */
public class NewsDetailActivity extends SlideMenuActivity implements View.OnClickListener {
    /** コンテンツ表示 */
    private View contentView = null;
    /** エラー表示 */
    private View errorView = null;
    /** リクエスト中か */
    private boolean requesting = false;
    /** お知らせID */
    String noticeId = null;

    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
        super.checkDataMove();

        // Only the header text is set here; buttons, views and the first load are handled in
        // onCreate.
        setHeaderText(R.string.newsDetailHeaderText);

        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    @Override
    protected ApiRequest createPanelInfo() {
        // The panel has a text first button and no second button.
        return new ApiRequest(0, PopupButtons.ButtonType.TYPE_TEXT,
            PopupButtons.ButtonType.TYPE_NONE, R.string.newsPanelTitle);
    }

    @Override
    protected void callBackApi(Message message) {
        AppLogger.logVerbose("お知らせ詳細画面ActivityApiコールバック開始");
        super.callBackApi(message);

        BaseResponse response = (BaseResponse) message.obj;
        // Cleared before any branch so the update button can start another load after a failure.
        requesting = false;
        if(response != null && response.isSuccess()) {
            // API接続成功
            if(response instanceof GetNewsDetailResponse) {
                // レスポンス処理
                Intent intent = getIntent();
                if(intent == null) {
                    // あり得ないが
                    intent = new Intent();
                }
                showNewsDetail((GetNewsDetailResponse) response);
                // The result is set only in this success path. NewsActivity's onActivityResult
                // reloads its list when it sees request code 10 with RESULT_OK.
                setResultWithIntent(RESULT_OK, intent);

                // update_flg is present only when the list row was unread, so the count is
                // refreshed only for notices read for the first time.
                if(intent.getBooleanExtra("update_flg", false)) {
                    // 一覧側の更新を行う
                    getCmoaAppInstance().updateNoticeCount();
                }
            }
        } else {
            // ダイアログ用にエラーメッセージの取得
            if(response != null) {
                String message1 = response.getTitle();
                String message2 = response.getMessage();
                // メッセージダイアログ表示
                openDialog(2, DialogType.ERROR_MESSAGE, message1, message2, false);
            }
        }

        AppLogger.logVerbose("お知らせ詳細画面ActivityApiコールバック終了");
    }

    @Override
    protected int getActivityId() {
        // Returns 10 as this screen's id for the base class.
        return 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing.
        this.setContentView(R.layout.activityNewsDetail);
        Intent intent = getIntent();
        if(intent == null) {
            // あり得ないが
            intent = new Intent();
        }
        // ボタン押下リスナー登録
        ((Button) findViewById(R.id.newsDetailBackButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.newsDetailUpdateButton)).setOnClickListener(this);

        // contentView and errorView are looked up once here and swapped by setContentVisible.
        contentView = findViewById(R.id.newsDetailContent);
        errorView = findViewById(R.id.newsDetailError);

        // パラメータ取得
        noticeId = intent.getStringExtra("notice_id");

        // The first load starts from onCreate. A missing notice_id extra makes getStringExtra
        // return null, and that null is passed on as is.
        loadNewsDetail(noticeId);

        AppLogger.logVerbose("onCreate処理終了");
    }

    /**
     * お知らせ詳細を読み込む
     * @param noticeId お知らせID
     */
    private void loadNewsDetail(String noticeId) {
        // A second call while a load runs returns at once; only callBackApi clears the flag.
        if(requesting) {
            // 処理中は何もしない
            return;
        }
        if(isOnline()) {
            // オンライン
            requesting = true;

            GetNewsDetailRequest request = new GetNewsDetailRequest();
            // The id given here, not the noticeId field, goes into the request, though onCreate
            // passes the field itself.
            request.setNoticeId(noticeId);
            // お知らせ詳細取得API
            GetNewsDetailApiAccessor accessor = new GetNewsDetailApiAccessor(getApplicationContext(), request);
            startApiTask(23, getString(R.string.serverConnectingMessage), true, accessor);
        } else {
            // オフライン
            requesting = false;
            // Offline, setContentVisible(true) shows the error view with its text and update
            // button so the user can retry.
            setContentVisible(true);
        }
    }

    /** 
     * お知らせ詳細を表示
     * @param response レスポンス
     */
    private void showNewsDetail(GetNewsDetailResponse response) {
        // コンテンツ詳細の表示
        WebView webView = (WebView) findViewById(R.id.newsDetailWebView);
        // The notice body arrives as an HTML string and is loaded with a null base URL, type
        // text/html and UTF-8 encoding.
        webView.loadDataWithBaseURL(null, response.getNoticeDetail(), "text/html", "UTF-8", null);
        webView.setWebViewClient(webViewClient);

        // お知らせタイトル
        TextView dateView = (TextView) findViewById(R.id.newsDetailTitle);
        dateView.setText(response.getNoticeTitle());
        // お知らせ日
        TextView noticeDateView = (TextView) findViewById(R.id.newsDetailDate);
        // The date line is built by AppUtils.getBooksReadMessage from the notice date with the
        // flag true.
        noticeDateView.setText(AppUtils.getBooksReadMessage(getApplicationContext(), response.getNoticeDate(), true));

        // false means content: the error text, update button and error view are hidden.
        setContentVisible(false);

        // The read id is stored under the noticeId field from onCreate. NewsActivity.showNews
        // reads the same preference list to set unread flags when logged out.
        if(!isLogin()) {
            Context context = getApplicationContext();
            // 既読にする
            AppPreferences.getInstance(context).addNoticeReadId(context, noticeId);
        }
    }

    /**
     * コンテンツ、エラーの切替
     * @param error true:エラー表示, false:コンテンツ表示
     */
    private void setContentVisible(boolean error) {
        // error true shows the error text, update button and errorView and hides contentView;
        // false does the reverse.
        int visibility = View.VISIBLE;
        if(!error) {
            visibility = View.GONE;
        }
        ((TextView) findViewById(R.id.newsDetailErrorText)).setVisibility(visibility);
        ((Button) findViewById(R.id.newsDetailUpdateButton)).setVisibility(visibility);

        if(error) {
            errorView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        AppLogger.logVerbose("Backキータップ処理開始");
        // キーが押された場合の処理
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        AppLogger.logVerbose("Backキータップ処理終了");
        return false;
    }

    /**
     * WebViewClientの設定
     */
    private WebViewClient webViewClient = new WebViewClient() {
        /**
         * 遷移しようとするURLを外部アプリで開く
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is handed to an ACTION_VIEW intent and true is returned, so the WebView
            // itself never navigates. When no app can handle the URI, the exception is only
            // logged.
            try {
                // 遷移先URL
                Uri uri = Uri.parse(url);
                // 第2引数で指定したURLを第一引数のActionで表示する
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(in);
            } catch(ActivityNotFoundException e) {
                // 対応するアプリが見つからない
                AppLogger.logDebug(e.toString());
            }

            return true;
        }
        /**
         * 遷移しようとするURLを外部アプリで開く
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same handling as the String overload, with the URL taken from request.getUrl().
            String url = request.getUrl().toString();
            try {
                // 遷移先URL
                Uri uri = Uri.parse(url);
                // 第2引数で指定したURLを第一引数のActionで表示する
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(in);
            } catch(ActivityNotFoundException e) {
                // 対応するアプリが見つからない
                AppLogger.logDebug(e.toString());
            }

            return true;
        }
    };

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        // Taps during an animation or within the post-tap delay are dropped; otherwise delayNotify
        // runs before the button is handled.
        if(isAnimating() || isDelayed()) {
            // アニメーション中、または押下後一定時間内の場合は処理しない
            return;
        }
        delayNotify();

        // The update button reloads from the intent's notice_id rather than the noticeId field.
        // requesting blocks it while a load is running.
        if(v.getId() == R.id.newsDetailUpdateButton) {
            AppLogger.logVerbose("アップデートボタンタップ処理開始");
            // アップデートボタン
            if(getIntent() != null) {
                // 再度お知らせを読み込む
                loadNewsDetail(getIntent().getStringExtra("notice_id"));
            }
            AppLogger.logVerbose("アップデートボタンタップ処理終了");
        } else if(v.getId() == R.id.newsDetailBackButton) {
            // The back button finishes the screen without setting a new result.
            AppLogger.logVerbose("戻るボタンタップ処理開始");
            // 戻るボタン押下時
            finish();
            AppLogger.logVerbose("戻るボタンタップ処理終了");
        }
    }
}
