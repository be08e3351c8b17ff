/*
 * Shows the list of new comic titles. After the base class's start check, checkDataMove wires a
 * CommonListView to a NewComicTitleAdapter and calls requestComics. Online, that runs API task 11;
 * callBackApi stores a successful GetNewComicResponse in the database and, for what 11, then loads
 * the list from DatabaseManager. Offline, requestComics loads from the database directly. The
 * search callback posts its items to the main looper, where showComics fills the adapter or shows
 * the empty message. Taps are dropped during animations or the post-tap delay, and otherwise open
 * one of two dialogs chosen from the title's first content id and library mode.
 */
package jp.co.solrodex.cmoatab.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import app.bookshelf.NewComicTitleAdapter;
import app.data.DatabaseManager;
import app.panel.ApiRequest;
import jp.co.solrodex.cmoatab.R;
import app.tracing.MethodTracer;
import app.ui.overlay.PopupButtons;
import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.access.GetNewComicApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicResponse;
import jp.co.solrodex.cmoatab.api.info.NewComicTitleInfo;
import jp.co.solrodex.cmoatab.uiparts.CommonListView;

/**
 * 新刊通知画面Activityクラス
 */
public class NewComicActivity extends SlideMenuActivity {
    /** 新刊アダプター */
    private NewComicTitleAdapter comicAdapter = null;
    /** リスト表示 */
    private CommonListView listView = null;

    /**
     * 共通リスト用リスナ
     */
    private CommonListView.CommonListListener listListener = new CommonListView.CommonListListener() {
        /**
         * 空の場合のメッセージを返す
         * @return 空メッセージ
         */
        @Override
        public String getEmptyMessage() {
            // Supplies the text for the list's empty state, which showComics switches on when the
            // database search yields no titles.
            AppLogger.logVerbose("getEmptyMessageText処理開始");

            AppLogger.logVerbose("getEmptyMessageText処理終了");
            return getString(R.string.newComicEmptyMessage);
        }

        /**
         * リトライボタン押下時の処理
         */
        @Override
        public void onRetry() {
            AppLogger.logVerbose("onUpdateButtonClick処理開始");
            AppLogger.logVerbose("onUpdateButtonClick処理終了");
        }
    };

    /**
     * 検索結果コールバック
     */
    private DatabaseManager.SearchListener apiCallback = new DatabaseManager.SearchListener() {
        // リストの取得
        @Override
        public void onSearchItem(int queryId,
                int compId,
                int startId,
                int endId,
                int offset,
                boolean hasRecord,
                final ArrayList items) {
            // Of the search arguments only items is used. It is final so the posted Runnable can
            // capture it, and showComics runs later on the main looper, not before this method
            // returns.
            AppLogger.logVerbose("onReceive処理開始");
            // ListViewの更新はMainThreadに渡さないと表示されない
            Handler handler = new Handler(getApplicationContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showComics(items);
                }
            });
            AppLogger.logVerbose("onReceive処理終了");
        }

        // エラー時
        @Override
        public void onSearchComplete() {
            // Treated as the error case: errorHandler, inherited from the base class, is run with
            // the query task mode.
            AppLogger.logVerbose("onError処理開始");
            
            // エラー表示
            errorHandler.execute(DatabaseManager.Task.TaskMode.query);
            
            AppLogger.logVerbose("onError処理終了");
        }
    };

    /**
     * タイトルリストを表示
     * @param newComicList タイトルリスト
     */
    private void showComics(ArrayList newComicList) {
        // A null list and a zero-size list are treated alike and take the empty branch.
        if(newComicList != null && newComicList.size() != 0) {
            comicAdapter.addItems(newComicList);
            listView.setListVisibility(true);
            listView.showMessage(false);
            
            // Runs only when at least one title was handed to the adapter.
            DatabaseManager.getInstance().updateNewDataFlg2(getApplicationContext());
        } else {
            listView.setListVisibility(false);
            listView.showMessage(true);
            // meessageを出すためにnotifyDataSetChanged()をコール
            comicAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Records the listener signature and its four arguments with MethodTracer before any
            // other handling.
            MethodTracer.trace("android.widget.AdapterView$OnItemClickListener#onItemClick",
                    new Object[]{parent, view, position, id});
            AppLogger.logVerbose("OnItemClickListener処理開始");
            if(isAnimating() || isDelayed()) {
                // アニメーション中、または押下後一定時間内の場合は処理しない
                return;
            }
            // delayNotify is called before onItemSelected, ahead of the tap's own handling.
            delayNotify();
            onItemSelected(position);
            AppLogger.logVerbose("OnItemClickListener処理終了");
        }
    };

    /**
     * 項目選択時処理
     * @param position 選択位置
     */
    private void onItemSelected(int position) {
        // A null adapter means checkDataMove has not built it yet, so the tap is ignored.
        if(comicAdapter != null) {
            // 選択された項目のコンテンツIDを取得
            String targetContentId = comicAdapter.getFirstContentId(position);

            // Two outcomes. When the first content id fails AppUtils.startsWithOne and the app is
            // not in library mode, the max-selection message dialog opens with code 2. In every
            // other case, including any tap in library mode, openImpossiblePurchaseDialog runs.
            if(!AppUtils.startsWithOne(targetContentId) && !getCmoaAppInstance().isLibraryMode()) {
                String errorMessage = getString(R.string.contentSelectMaxMessage);
                openDialog(2, DialogType.CONTENT_EDIT_SELECT_MAX_MSG, errorMessage);
            } else {
                openImpossiblePurchaseDialog();
            }
        }
    }

    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");

        // super runs first. The header and toolbar are reset only outside library mode. The
        // adapter and list are built before requestComics because the request's callbacks use
        // comicAdapter and listView.
        super.checkDataMove();

        if(!getCmoaAppInstance().isLibraryMode()) {
            setHeaderText(R.string.appHeaderText);
            resetToolbar();
        }
        setTitleResource(R.string.newComicTitle);
        resetToolbarState();

        // ListViewにAdapterを設定する
        comicAdapter = new NewComicTitleAdapter(getApplicationContext());
        listView = (CommonListView) findViewById(R.id.newComicList);
        listView.setCommonListListener(listListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(comicAdapter);

        // リスト更新要求
        requestComics();

        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    /**
     *新刊コミック一覧取得処理
     */
    private void requestComics() {
        // Online, the server's new comics (11) are stored first; their answer lists them.
        if(isOnline()) {
            // The response comes back through callBackApi with message.what 11. The return keeps
            // the offline database load below from also running now.
            runApiTask(11, new GetNewComicApiAccessor(getApplicationContext(), new GetNewComicRequest()));
            return;
        }
        // Offline, titles are read straight from the database, and the result arrives in
        // apiCallback.
        DatabaseManager.getInstance().loadNewTitleList(getApplicationContext(), apiCallback);
    }

    @Override
    protected ApiRequest createPanelInfo() {
        // The first panel button is an icon in library mode and a close button otherwise. The
        // second button is text, and the title resource is the same in both cases.
        if(getCmoaAppInstance().isLibraryMode()) {
            return new ApiRequest(0, PopupButtons.ButtonType.TYPE_ICON,
                PopupButtons.ButtonType.TYPE_TEXT, R.string.newComicPanelTitle);
        } else {
            return new ApiRequest(0, PopupButtons.ButtonType.TYPE_CLOSE,
                PopupButtons.ButtonType.TYPE_TEXT, R.string.newComicPanelTitle);
        }
    }

    @Override
    protected void callBackApi(Message message) {
        AppLogger.logVerbose("新刊通知画面ActivityApiコールバック開始");
        super.callBackApi(message);

        // A null message.obj skips both branches below, but the list is still reloaded when what
        // is 11.
        BaseResponse response = (BaseResponse) message.obj;
        if(response != null && response.isSuccess()) {
            // API接続成功
            if(response instanceof GetNewComicResponse) {
                // レスポンスから情報を取得
                ArrayList<NewComicTitleInfo> newComicList = ((GetNewComicResponse) response).getList();
                
                // 新刊通知をDBに登録
                DatabaseManager.getInstance().insertNewTitles(getApplicationContext(), newComicList);
            }
        } else if(response != null) {
            // ダイアログ用にエラーメッセージの取得
            String message1 = response.getTitle();
            // Title and message from the failed response go into an error dialog with code 2.
            String message2 = response.getMessage();
            // メッセージダイアログ表示
            openDialog(2, DialogType.ERROR_MESSAGE, message1, message2, false);
        }
        // Runs after success and failure alike, so a failed call still shows whatever the database
        // already holds. The test is keyed on the request code, not on the response type.
        if(message.what == 11) {
            DatabaseManager.getInstance().loadNewTitleList(getApplicationContext(), apiCallback);
        }
        AppLogger.logVerbose("新刊通知画面ActivityApiコールバック終了");
    }

    @Override
    protected int getActivityId() {
        // Returns 8 as this screen's id for the base class.
        return 8;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
        super.onCreate(savedInstanceState);
        // This layout supplies R.id.newComicList, which checkDataMove looks up.
        this.setContentView(R.layout.activityNewComic);
        AppLogger.logVerbose("onCreate処理終了");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logVerbose("onResume開始");
        // Records a screen view named ScreenName.new_title on every resume.
        AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.new_title.name());
        AppLogger.logVerbose("onResume終了");
    }

}
