/*
 * Shows the notices list. After the base start check, checkDataMove builds the adapter and list
 * and registers the activity as both click and list listener. loadNews then calls API 22 when
 * online, guarded by the loading flag, or shows the retry view when offline. callBackApi clears
 * loading, and on success showNews fills the adapter; when logged out it first sets read state
 * from preferences. Tapping a row opens the detail screen for result with request code 10, and an
 * OK result reloads the list.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import app.bookshelf.NewsListAdapter;
import app.panel.ApiRequest;
import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.R;
import app.tracing.MethodTracer;
import app.ui.overlay.PopupButtons;
import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.access.GetNewsListApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewsListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewsListResponse;
import jp.co.solrodex.cmoatab.api.info.NewsListInfo;
import jp.co.solrodex.cmoatab.uiparts.CommonListView;

/**
 * お知らせ画面Activityクラス
 */
public class NewsActivity extends SlideMenuActivity implements AdapterView.OnItemClickListener, CommonListView.CommonListListener {
    /** お知らせアダプタ */
    private NewsListAdapter newsAdapter = null;
    /** リスト表示 */
    private CommonListView listView = null;
    /** 一覧取得中か */
    private boolean loading = false;

    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
        // super must run first; the header and toolbar are reset only outside library mode.
        super.checkDataMove();

        if(!getCmoaAppInstance().isLibraryMode()) {
            setHeaderText(R.string.appHeaderText);
            resetToolbar();
        }

        // ListViewにAdapterを設定する
        newsAdapter = new NewsListAdapter(getApplicationContext());
        listView = (CommonListView) findViewById(R.id.newsList);
        // The adapter and both listeners are set before loadNews so a response or retry finds them
        // in place.
        listView.setAdapter(newsAdapter);
        // リスナーを設定
        listView.setOnItemClickListener(this);
        listView.setCommonListListener(this);

        // お知らせ一覧取得処理
        loadNews();

        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    @Override
    protected ApiRequest createPanelInfo() {
        Intent intent = getIntent();

        // footerType comes from the launching intent and defaults to 0 when absent. Example:
        // launched with footerType 3 while logged out gives parts 3, while logged in gives 0.
        int parts = intent.getIntExtra("footerType", 0);
        if(isLogin()) {
            // ログイン中はフッター種別を0にする
            parts = 0;
        }

        return new ApiRequest(parts, PopupButtons.ButtonType.TYPE_ICON, PopupButtons.ButtonType.TYPE_NONE,
            R.string.newsPanelTitle);
    }

    @Override
    protected void callBackApi(Message message) {
        AppLogger.logVerbose("お知らせ画面ActivityApiコールバック開始");
        super.callBackApi(message);

        BaseResponse response = (BaseResponse) message.obj;
        // loading is cleared before any branch, so a later loadNews from onRetry or
        // onActivityResult can run again, even after an error or a null response.
        loading = false;
        if(response != null && response.isSuccess()) {
            // API接続成功
            if(response instanceof GetNewsListResponse) {
                // リスト表示
                showNews((GetNewsListResponse) response);
            }
        } else {
            // プログレスダイアログ外す
            closeDialog(DialogType.SERVER_CONNECT);

            // ダイアログ用にエラーメッセージの取得
            if(response != null) {
                // On failure the SERVER_CONNECT progress dialog is closed first. A null response
                // closes it but opens no error dialog.
                String message1 = response.getTitle();
                String message2 = response.getMessage();
                // メッセージダイアログ表示
                openDialog(2, DialogType.ERROR_MESSAGE, message1, message2, false);
            }
        }

        AppLogger.logVerbose("お知らせ画面ActivityApiコールバック終了");
    }

    @Override
    protected int getActivityId() {
        // Returns 9 as this screen's id for the base class.
        return 9;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activityNews);
        AppLogger.logVerbose("onCreate処理終了");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MethodTracer.trace("android.widget.AdapterView$OnItemClickListener#onItemClick",
                new Object[]{parent, view, position, id});
        AppLogger.logVerbose("onItemClick処理開始");
        if(isAnimating() || isDelayed()) {
            // アニメーション中、または押下後一定時間内の場合は処理しない
            return;
        }
        // delayNotify is called before openNewsDetail, ahead of the tap's handling.
        delayNotify();
        openNewsDetail(position);
        AppLogger.logVerbose("onItemClick処理終了");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logVerbose("onResume開始");
        AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.info.name());
        AppLogger.logVerbose("onResume終了");
    }

    /**
     * A notice read in its detail screen (10) is read no more: the list is loaded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK reloads. NewsDetailActivity sets that result only
        // after its detail loads successfully.
        if(requestCode == 10 && resultCode == RESULT_OK) {
            loadNews();
        }
    }

    /**
     * お知らせ詳細を開く
     * @param position 選択行
     */
    private void openNewsDetail(int position) {
        // A null adapter means checkDataMove has not built it yet.
        if(newsAdapter == null) {
            return;
        }

        // 選択したお知らせ情報を取得
        NewsListInfo info = newsAdapter.getItem(position);

        Intent intent = new Intent();
        // パッケージ情報を指定
        intent.setPackage(getApplication().getPackageName());
        // NewsDetailActivity reads notice_id to request the detail. It reads update_flg, added
        // only when the unread flag is 1, to decide whether to call updateNoticeCount.
        intent.putExtra("notice_id", info.getNoticeId());
        // 更新フラグを付けておく
        if(info.getUnreadFlg() == 1) {
            intent.putExtra("update_flg", true);
        }

        // 画面を開く
        startActivityForResultWith(10, intent);
    }

    /**
     * お知らせ一覧を読み込む
     */
    private void loadNews() {
        // A call while a request is in flight returns at once; only callBackApi clears the flag.
        if(loading) {
            // 処理中は何もしない
            return;
        }
        if(isOnline()) {
            // オンライン
            loading = true;

            GetNewsListRequest request = new GetNewsListRequest();
            // お知らせ一覧取得API
            GetNewsListApiAccessor accessor = new GetNewsListApiAccessor(getApplicationContext(), request);
            // Request code 22 matches nothing else here. On failure, callBackApi closes the
            // SERVER_CONNECT dialog raised for this connecting message.
            startApiTask(22, getString(R.string.serverConnectingMessage), true, accessor);
        } else {
            // オフライン
            listView.showRetry(true);
        }
    }

    /**
     * お知らせリストを表示
     * @param response レスポンス
     */
    private void showNews(GetNewsListResponse response) {
        ArrayList<NewsListInfo> list = response.getList();
        // A null or empty list shows the empty message and leaves the adapter and any earlier
        // items untouched.
        if(list == null || list.size() == 0) {
            listView.showMessage(true);
            return;
        }

        if(newsAdapter == null) {
            return;
        }

        // When logged out, read state is local and overrides the server's flag. Each notice is 0
        // if its id is in the preference read list, else 1. Example: if the read list holds "A",
        // notices A and B become 0 and 1. When logged in, the server flags are kept.
        if(!isLogin()) {
            ArrayList readIds = AppPreferences.getInstance(getApplicationContext()).getNoticeReadList();
            for(int i = 0; i < list.size(); i++) {
                NewsListInfo info = list.get(i);
                if(readIds.contains(info.getNoticeId())) {
                    info.setUnreadFlg(0);
                } else {
                    info.setUnreadFlg(1);
                }
            }
        }

        newsAdapter.setItems(list);
        // List, message and retry views are all reset, so a successful load after an offline retry
        // hides the retry view.
        listView.setListVisibility(true);
        listView.showMessage(false);
        listView.showRetry(false);
    }

    @Override
    public String getEmptyMessage() {
        // Text for the list's empty state, switched on by showNews when the server returns no
        // notices.
        AppLogger.logVerbose("getEmptyMessageText処理開始");

        AppLogger.logVerbose("getEmptyMessageText処理終了");
        return getString(R.string.newsEmptyMessage);
    }

    @Override
    public void onRetry() {
        // Retry goes through loadNews, so it is ignored while a load is in flight and shows retry
        // again if still offline.
        AppLogger.logVerbose("onUpdateButtonClick処理開始");
        // お知らせ一覧再読み込み
        loadNews();

        AppLogger.logVerbose("onUpdateButtonClick処理終了");
    }
}
