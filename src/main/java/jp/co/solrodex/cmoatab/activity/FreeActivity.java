/*
 * Shows a grid of free titles for one genre (codes 1–4) and one sort (1 or 2). The grid is filled
 * either from a JSON cache file in the app cache directory, named by that genre/sort pair, or from
 * the free-list API, whose successful response is written back to that file before it is shown.
 * Tab changes, resume, retry and pull-to-refresh all end in loadCachedOrFetch or requestFreeList,
 * and the list always reaches the grid through setContentList. Tapping a tile runs openContent: a
 * VcodeFetchTask fetches a one-time vcode, then the BinB download starts, and its listener opens
 * BinbViewerActivity once content is readable or the download succeeds. The static downloadStarted
 * and downloadProcessing flags, viewerOpen and currentContentId are shared by taps, download
 * callbacks and lifecycle methods so that only one viewer opens and a running download is
 * cancelled before another title starts.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bookshelf.TileActionListener;
import app.bookshelf.TitleAdapter;
import app.cleanup.FileUtils;
import app.data.DatabaseManager;
import app.dialog.BaseDialogFragment;
import jp.co.solrodex.cmoatab.R;
import app.ui.overlay.PopupButtons;
import app.ui.widget.GridDividerDecoration;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogHelper;

import app.tracing.MethodTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.access.GetFreePublishedListApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetFreePublishedListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetFreePublishedListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeVcodeResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.BinBWrapper;
import jp.co.solrodex.cmoatab.uiparts.BookshelfGridLayoutManager;
import jp.co.solrodex.cmoatab.uiparts.FreeSwitchView;
import jp.co.solrodex.cmoatab.uiparts.IndicatorView;
import jp.co.solrodex.cmoatab.viewer.binb.BinbViewerActivity;
import jp.co.solrodex.cmoatab.viewer.binb.ReaderSettingsManager;
import jp.co.gartevex.binb.app.lib.BinBResultType;
import jp.co.gartevex.binb.app.lib.ContentDownloader;
import jp.co.gartevex.binb.app.lib.BinBReaderView;

import org.json.JSONObject;

import app.download.DownloadInfo;
import app.panel.ApiRequest;
import binb.BinBFormattedContent;
import app.task.BaseAsyncTask;

public class FreeActivity extends BookshelfBaseActivity implements FreeSwitchView.TabChangeListener {

     // ▼▼▼ フィールド定義 ▼▼▼

    private BinBWrapper binbWrapper;
    /**
     * Genre code 1–4, logged by updateGenreTracking as free_all, free_girl, free_boy and
     * free_media. Together with sortType it picks both the cache file name and the type sent in
     * the list request.
     */
    private int genreType = 1;
    // 並び順(1:人気、2:新着)
    private int sortType = 1;
    // 画面表示済データ
    private final ArrayList contentList = new ArrayList();
    // RecyclerView
    RecyclerView recyclerView;
    // タイルアダプター
    TitleAdapter contentAdapter;
    // グリッド線
    GridDividerDecoration itemDecoration;

    // 無料本棚からの切り替え判別
    private boolean fromSubTab = false;
    // タブ切り替え判別
    private boolean tabChanged = false;

    // BinbViewerActivity連動のためのロード処理中画面
    private LinearLayout loadingLayout;
    // リフレッシュ用レイアウト
    private SwipeRefreshLayout swipeRefresh;
    // BinBダウンロード開始判別フラグ
    public static boolean downloadStarted = false;
    /**
     * Static, like downloadStarted above, so its value is shared across instances and outlives one
     * activity. It is set when the first readable Processing update opens the viewer, and cleared
     * by a non-readable update or by onDone. While it is set, tile taps take the reopen-or-cancel
     * branch instead of a plain openContent.
     */
    public static boolean downloadProcessing = false;
    /**
     * True from openViewer until onActivityResult. It stops taps and download callbacks from
     * launching a second viewer, and stops onStart from hiding the loading overlay.
     */
    boolean viewerOpen = false;
    /**
     * Only one pending vcode fetch is kept. startContentDownload cancels the previous task before
     * it creates a new one.
     */
    VcodeFetchTask vcodeTask;
    /**
     * Set on every download update and cleared in onDone. A tap that finds it set passes this id
     * to ContentDownloader.cancel before another title is opened.
     */
    String currentContentId = null;

    // 本棚アイテムタップのリスナー
    private final TileActionListener itemClickListener = new TileActionListener() {
        // Offline taps open nothing. syncFromOffline shows the offline dialog to a logged-in user
        // and the retry prompt to a guest.
        @Override
        public void onItemTap(View view, int pos) {
            // 通信状態
            boolean networkOnline = isOnline();
            // 通信不可の場合
            if (!networkOnline) {
                syncFromOffline(FreeActivity.this);
            } else {

                AppLogger.logVerbose("onClick処理開始");
                // 選択タイトル
                ContentTitleInfo info = (ContentTitleInfo) contentList.get(pos);
                // While a download is in progress, taps are ignored once the viewer is open.
                // Tapping the same content, or any content when no id is recorded yet, reopens the
                // viewer directly. Tapping a different title first passes the running content's id
                // to ContentDownloader.cancel, then starts the new title through openContent.
                if (downloadProcessing) {
                    if (!viewerOpen) {
                        if (currentContentId == null || currentContentId.equals(info.getContentId())) {
                            showLoadingOverlayStatic(FreeActivity.this);
                            downloadStarted = true;
                            // A layout format of 1 becomes the fixed-layout flag passed to the
                            // viewer.
                            openViewer(info.getContentId(), info.getLayoutFormatV() == 1);
                        } else {
                            showLoadingOverlayStatic(FreeActivity.this);
                            ContentDownloader.cancel(BinBWrapper.convContentIDtoBinbCid(currentContentId), true);
                            openContent(info);
                        }
                    }
                } else {
                    // With no download flagged as processing, a recorded id means an earlier
                    // download has not reached onDone yet, so it is cancelled before the new title
                    // starts.
                    if (currentContentId != null) {
                        ContentDownloader.cancel(BinBWrapper.convContentIDtoBinbCid(currentContentId), true);
                    }
                    openContent(info);
                }
                AppLogger.logVerbose("onClick処理終了");
            }
        }

        // A long press only logs; no menu or action follows.
        @Override
        public void onItemMenu(View view, int pos) {
            AppLogger.logVerbose("onLongClick処理開始");
            AppLogger.logVerbose("onLongClick処理終了");
        }
    };

    // ▼▼▼ アクセッサ ▼▼▼
    public void setContentList(ArrayList list) {
        // The list object is kept and refilled in place. After a tab change the recycler is set up
        // again with a fresh layout manager and span count; otherwise the adapter is only asked to
        // refresh. tabChanged is reset so that later refills take the cheap path.
        this.contentList.clear();
        this.contentList.addAll(list);
        if (tabChanged) {
            setupRecycler(this.contentAdapter);
            tabChanged = false;
        } else {
            contentAdapter.scheduleRefresh();
        }
    }

    // ▼▼▼ ライフサイクル ▼▼▼
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
        super.onCreate(savedInstanceState);
        // Tablets get a separate layout. Both layouts must provide every view id looked up below,
        // since none of the lookups is null-checked.
        if (CmoaApplication.getInstance().isTabletDevice()) {
            setContentView(R.layout.activityFreeTablet);
        } else {
            setContentView(R.layout.activityFree);
        }

        // ボタンのクリックリスナー
        ImageView btnMyBooks = (ImageView) findViewById(R.id.myBooksButton);
        TextView btnRtry = (TextView) findViewById(R.id.retryButton);
        TextView btnBack = (TextView) findViewById(R.id.backButton);
        // The activity itself handles these clicks. onClick passes each click to super.onClick
        // first, then handles retry and back.
        btnMyBooks.setOnClickListener(this);
        btnRtry.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // 本棚アイテム配置部分
        recyclerView = (RecyclerView) findViewById(R.id.bookshelfList);
        itemDecoration = new GridDividerDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 15 off-screen tiles bound, so short scrolls back do not rebind them.
        recyclerView.setItemViewCacheSize(15);

        // ロード処理中画面
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        // ジャンル
        genreType = 1;
        // 並び順
        sortType = 1;
        // インジケーター
        indicator = (IndicatorView) findViewById(R.id.indicator);
        // スライドスイッチ
        FreeSwitchView tabView = (FreeSwitchView) findViewById(R.id.freeSwitch);
        tabView.setVisibility(View.VISIBLE);
        tabView.setActivity(this);
        // The switch reports the selected main and sub tab to onTabChanged, which maps them to
        // genre and sort.
        tabView.setOnTabChangedListener(this);

        // ロードスタート
        showIndicatorAt(4);
        // BinBWrapperのインスタンス取得
        Handler handler = new Handler();
        // binbWrapper is assigned on a later pass of the main loop, not during onCreate. It stays
        // null until this runnable runs, and findNextVolume and startContentDownload dereference
        // it.
        handler.post(() -> initBinbWrapper());
        // 本棚コンテンツアダプター生成
        contentAdapter = new TitleAdapter(this, contentList);
        // 本棚アイテムタップリスナー登録
        contentAdapter.setActionListener(itemClickListener);
        // リサイクラービューにコンテンツアダプター設定
        setupRecycler(contentAdapter);
        AppLogger.logVerbose("onCreate処理終了");

        // リフレッシュ用リスナー
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh );
        // Pull-to-refresh goes to onRefreshRequested, which deletes every cache file before it
        // reloads.
        swipeRefresh.setOnRefreshListener(()-> onRefreshRequested());
    }

    /**
     * Every resume logs the screen views. Online, it reloads from the current genre/sort cache or
     * the API; offline, it only switches to the offline layout and leaves the current list
     * untouched.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logVerbose("onResume開始");

        // 画面表示ログ送信
        updateGenreTracking();

        // ネットワーク環境判定、キャッシュ判定
        if (isOnline()) {
            // updateEmptyMessage and updateLoginViews both set the grid's visibility. The later
            // call, updateLoginViews, decides the final state, so this order matters.
            updateEmptyMessage(false);
            updateLoginViews(false);
            loadCachedOrFetch();
        } else {
            updateEmptyMessage(false);
            updateLoginViews(true);
        }
        AppLogger.logVerbose("onResume終了");
    }

    /**
     * The overlay is hidden here only when a download was started and no viewer is currently
     * marked open.
     */
    @Override
    protected void onStart() {
        AppLogger.logVerbose("onStart処理開始");
        super.onStart();

        // ロード処理中画面離脱
        if (downloadStarted && !viewerOpen) {
            hideLoadingOverlay();
        }
        AppLogger.logVerbose("onStart処理終了");
    }

    @Override
    protected void onPause() {
        AppLogger.logVerbose("onPause処理開始");
        super.onPause();

        AppLogger.logVerbose("onPause処理終了");
    }

    /**
     * This method itself only scrolls the grid back to the top. Reloading is left to onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected void onPostResume() {
        AppLogger.logVerbose("onPostResume処理開始");
        super.onPostResume();

        AppLogger.logVerbose("onPostResume処理終了");
    }

    /**
     * setupRecycler reads the column count again, so a new adapter over the same contentList and a
     * new layout manager are installed after each configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        contentAdapter = new TitleAdapter(this, contentList);
        contentAdapter.setActionListener(itemClickListener);
        setupRecycler(this.contentAdapter);
    }

    /**
     * Every result first clears viewerOpen and lifts the overlay and touch block. Only request
     * code 0, the code openViewer uses, together with RESULT_OK, continues to the next-volume
     * handling.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppLogger.logVerbose("onActivityResult処理開始");
        super.onActivityResult(requestCode, resultCode, data);

        viewerOpen = false;
        hideLoadingOverlay();
        final int REQUEST_VIEWER = 0;
        if (REQUEST_VIEWER != requestCode || resultCode != RESULT_OK) {
            AppLogger.logVerbose("onActivityResult処理終了");
            return;
        }

        // The finished content id is read from content_cid and the next volume from
        // content_next_cid; either may be absent.
        String current = null;
        if (data != null) {
            current = data.getStringExtra("content_cid");
        }

        // 次巻チェック
        String nextCid = null;
        if (data != null) {
            nextCid = data.getStringExtra("content_next_cid");
        }
        if (nextCid != null) {
            // 次巻情報設定
            ContentTitleInfo nextInfo = null;
            // The next id is matched against the tiles currently loaded. A next volume outside the
            // shown genre/sort list is therefore not opened.
            for (Object item : contentList) {
                ContentTitleInfo info = (ContentTitleInfo) item;
                if (info.getContentId().equals(nextCid)) {
                    nextInfo = info;
                    break;
                }
            }
            // 次巻が一覧にない場合は何もしない
            if (nextInfo == null) {
                AppLogger.logVerbose("onActivityResult処理終了");
                return;
            }

            // The finished content's id goes through BinBReaderView.deleteBook, the auto-bookmark delete and ContentDownloader.cancel
            // before the next volume is opened. A null current id skips these steps but still
            // opens the next volume.
            if (current != null) {
                BinBReaderView.deleteBook(current);
                ReaderSettingsManager.deleteAutoBookmark(getApplicationContext(), current);
                ContentDownloader.cancel(current, true);
            }
            openContent(nextInfo);
        }
        AppLogger.logVerbose("onActivityResult処理終了");
    }

    @Override
    protected int getActivityId() {
        return 52;
    }

    @Override
    protected ApiRequest createPanelInfo() {
        // The footer type comes from the launching intent's footerType extra and defaults to 1.
        return new ApiRequest(this.getIntent().getIntExtra("footerType", 1), PopupButtons.ButtonType.TYPE_ICON, PopupButtons.ButtonType.TYPE_ICON, R.string.resIdFreeTitle);
    }

    @Override
    public void onBackPressed() {

        AppLogger.logVerbose("Backキー処理開始");
        // Back is ignored while the loading layout is VISIBLE. hideLoadingOverlay sets it to
        // INVISIBLE, which counts as not visible here.
        if (this.loadingLayout.getVisibility() == View.VISIBLE ) {
            // ロード処理中は戻り無効
        } else {
            // 通常処理
            super.onBackPressed();
        }
        AppLogger.logVerbose("Backキー処理終了");
    }

    /**
     * Builds a new grid layout manager on every call and keeps the divider's span count equal to
     * the column count. A null adapter still changes the layout manager but leaves the current
     * adapter in place.
     */
    protected void setupRecycler(TitleAdapter adapter) {
        // 画面の列数取得
        int spanCount = CmoaApplication.getInstance().getMaxColumns();
        // グリッド線数設定
        itemDecoration.setSpanCount(spanCount);
        BookshelfGridLayoutManager layoutManager =
                new BookshelfGridLayoutManager(this, spanCount);

        // レイアウトマネージャ設定
        this.recyclerView.setLayoutManager(layoutManager);
        // アダプター設定
        if (this.recyclerView != null) {
            if (adapter != null) {
                this.recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * A failed call that still carries a response falls back to the cached list for the current
     * genre/sort. A null response, or no usable cache, shows the empty message. A successful list
     * response is cached and shown through handleListResponse; any other successful type is only
     * passed to super.
     */
    @Override
    protected void callBackApi(Message msg) {
        AppLogger.logVerbose("無料本棚画面ActivityApiコールバック開始:" + msg.what);

        super.callBackApi(msg);
        final BaseResponse response = (BaseResponse) msg.obj;
        if (response == null || !response.isSuccess()) {
            if (response != null) {
                // readCachedResponse returns null when the file is missing or parsing throws,
                // which leads to the empty message.
                GetFreePublishedListResponse cached = readCachedResponse(genreType, sortType);
                if (cached != null) {
                    updateLoginViews(false);
                    setContentList(cached.getList());
                } else {
                    updateEmptyMessage(true);
                }
            } else {
                updateEmptyMessage(true);
            }
            hideIndicator();
            swipeRefresh.setRefreshing(false);
            AppLogger.logVerbose("無料本棚画面ActivityApiコールバック終了");
            return;
        } else {
            if (response instanceof GetFreePublishedListResponse) {
                updateEmptyMessage(false);
                updateLoginViews(false);
                handleListResponse(response);
            }
        }

        AppLogger.logVerbose("無料本棚画面ActivityApiコールバック終了");
    }

    /**
     * Used by the retry button and the retry dialog. Online, it deletes all cache files so the
     * request result is shown fresh; offline, it only switches to the offline layout.
     */
    @Override
    public void refreshList() {

        // ネットワーク環境判定
        if (isOnline()) {
            // キャッシュファイル削除
            clearCacheFiles();
            // 本棚コンテンツ情報取得
            requestFreeList(genreType, sortType);
            updateEmptyMessage(false);
            updateLoginViews(false);
        } else {
            updateEmptyMessage(false);
            updateLoginViews(true);
        }
    }

    @Override
    public void onClick(View view) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
        super.onClick(view);

        if (view.getId() == R.id.retryButton) {
            this.refreshList();
        } else if (view.getId() == R.id.backButton) {
            this.returnToPreviousScreen();
        }
    }

    /**
     * Caches are deleted even when offline, so the cache fallback in callBackApi finds nothing
     * until a new list has been fetched.
     */
    private void onRefreshRequested() {
        clearCacheFiles();
        if (!isOnline()) {
            // The dialog appears only when the offline layout is not already on screen. Repeated
            // pulls on the offline screen just stop the spinner.
            if (this.findViewById(R.id.offlineLayout).getVisibility() == View.GONE) {
                if (isLogin()) {
                    showOfflineDialog();
                } else {
                    showLoginPrompt();
                }
            }
            swipeRefresh.setRefreshing(false);
            AppLogger.logDebug("Sync stopped because device is offline");
            AppLogger.logVerbose("onRequestSync処理終了");
        } else {
            requestFreeList(genreType, sortType);
        }
    }

    /**
     * Switches between the grid and the empty message. Passing false always makes the grid
     * visible, and updateLoginViews may hide it again afterwards.
     */
    private void updateEmptyMessage(boolean showMessage) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bookshelfList);
        recyclerView.setVisibility(showMessage ? View.GONE : View.VISIBLE);
        TextView emptyView = (TextView) findViewById(R.id.emptyMessage);
        emptyView.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        emptyView.setText(getString(R.string.resIdFreeListEmpty));
    }

    /**
     * The cache file name comes from the genre and sort stored in the request that was sent, not
     * from the current fields. The list is then shown whichever tab is current.
     */
    private void handleListResponse(BaseResponse response) {
        if (response instanceof GetFreePublishedListResponse) {
            GetFreePublishedListResponse listResponse = (GetFreePublishedListResponse) response;
            GetFreePublishedListRequest request = (GetFreePublishedListRequest) listResponse.getSendParam();
            writeCacheFile(cacheFileName(request.getType(), request.getSort()), listResponse.getJson().toString());
            setContentList(listResponse.getList());
            hideIndicator();
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Finds a loaded title with the same title id and a volume exactly one higher; for example,
     * volume 3 of a title finds its volume 4. Returns null when no such tile is loaded. Requires
     * binbWrapper to be set.
     */
    private ContentTitleInfo findNextVolume(String contentId) {
        Iterator iterator = contentList.iterator();
        while (iterator.hasNext()) {
            ContentTitleInfo info = (ContentTitleInfo) iterator.next();
            if (binbWrapper.getTitleId(info.getContentId()).equals(binbWrapper.getTitleId(contentId)) && binbWrapper.getVolume(info.getContentId()) == binbWrapper.getVolume(contentId) + 1) {
                return info;
            }
        }
        return null;
    }

    /**
     * Choosing retry runs refreshList again; cancel does nothing.
     */
    public void showLoginPrompt() {
        DialogHelper.showAlertDialog(getSupportFragmentManager(), getClass().getSimpleName(), "", getString(R.string.offlineMessage), getString(R.string.resIdRetry), getString(R.string.resIdCancel), new BaseDialogFragment.InputListener() {
            @Override
            public void onSubmit(String value) {
                refreshList();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * If the first stored download record is in state 1, only a notice is shown and nothing opens.
     * Otherwise the overlay blocks touches and the download chain starts.
     */
    public void openContent(ContentTitleInfo targetBook) {
        DownloadInfo waiting = DatabaseManager.getInstance().getFirstDownloadInfo(this);
        if (waiting != null && waiting.getDownloadState() == 1) {
            String message = getString(R.string.resIdDownloadWaiting);
            DialogHelper.showNoticeDialog(getSupportFragmentManager(), getClass().getSimpleName(), message, getString(R.string.resIdOk), new BaseDialogFragment.InputListener() {
                @Override
                public void onSubmit(String value) {
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            showLoadingOverlay();
            // The accessor is constructed with the request and not kept. The request's user id and
            // tk are then joined with a comma and passed as the second argument of
            // BinBFormattedContent.
            GetFreePublishedListRequest request = new GetFreePublishedListRequest();
            new GetFreePublishedListApiAccessor(getApplicationContext(), request);
            startContentDownload(new BinBFormattedContent(targetBook.getContentId(), request.getUserId() + "," + request.getTk(), targetBook.getLayoutFormatV()));
        }
    }

    /**
     * Sort 1 maps to the …populardata names and any other sort to the …newdata names. Genres 1–4
     * get the prefixes all, girl, boy and media; for example, genre 3 with sort 2 gives
     * boynewdata.
     */
    private String cacheFileName(int genre, int sort) {
        if (sort == 1) {
            if (genre != 1) {
                if (genre != 2) {
                    if (genre != 3) {
                        if (genre != 4) {
                            return "";
                        }
                        return "mediapopulardata";
                    }
                    return "boypopulardata";
                }
                return "girlpopulardata";
            }
            return "allpopulardata";
        }
        if (genre != 1) {
            if (genre != 2) {
                if (genre != 3) {
                    if (genre != 4) {
                        return "";
                    }
                    return "medianewdata";
                }
                return "boynewdata";
            }
            return "girlnewdata";
        }
        return "allnewdata";
    }

    /**
     * Writes the string's bytes, in the platform default charset, to the named file in the cache
     * directory. IO errors are only printed; on OutOfMemoryError the file is deleted instead.
     */
    private void writeCacheFile(String fileName, String content) {
        File file;
        FileOutputStream fos = null;
        try {
            file = new File(this.getCacheDir(), fileName);
            // createNewFile leaves an existing file alone, so the exists check passes for both new
            // and old files. FileOutputStream then truncates the file before writing.
            file.createNewFile();
            if (file.exists()) {
                fos = new FileOutputStream(file);
                fos.write(content.getBytes());
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            file = new File(this.getApplicationContext().getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads and parses the cache for the given genre/sort synchronously on the caller's thread.
     * Any exception, including malformed JSON, yields null.
     */
    private GetFreePublishedListResponse readCachedResponse(int genre, int sort) {
        FileInputStream fi = null;
        GetFreePublishedListResponse response = null;
        try {
            String fileName = cacheFileName(genre, sort);
            File cacheFile = new File(this.getApplicationContext().getCacheDir(), fileName);
            if (cacheFile.exists()) {
                byte[] data = FileUtils.readBytes(cacheFile.getPath());
                fi = new FileInputStream(cacheFile);
                fi.read(data);
                // Decoded with the platform default charset, matching how writeCacheFile encoded
                // the text.
                String json = new String(data);
                JSONObject jsonObject = new JSONObject(json);
                GetFreePublishedListRequest request = new GetFreePublishedListRequest();
                GetFreePublishedListApiAccessor accessor = new GetFreePublishedListApiAccessor(getApplicationContext(), request);
                response = accessor.parseJson(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * With no cache file, the API is requested directly. Otherwise the file is read and checked on
     * a new worker thread. The AtomicReference starts with an empty response, which readCacheFile
     * replaces with the parsed result.
     */
    private void loadCachedOrFetch() {
        String fileName = cacheFileName(genreType, sortType);
        final AtomicReference atomicReference = new AtomicReference(new GetFreePublishedListResponse());
        final File cacheFile = new File(this.getApplicationContext().getCacheDir(), fileName);
        if (!cacheFile.exists()) {
            requestFreeList(genreType, sortType);
        } else {
            new Thread(()->readCacheFile(cacheFile, atomicReference)).start();
        }
    }

    /**
     * Shows the indicator if it is hidden, then starts the list API call through startApiTask with
     * id 31. Results of type GetFreePublishedListResponse are handled in callBackApi.
     */
    private void requestFreeList(int genre, int sort) {
        Context context = getApplicationContext();
        if (!isIndicatorVisible()) {
            showIndicatorAt(4);
        }
        GetFreePublishedListRequest request = new GetFreePublishedListRequest();
        request.setType(genre);
        request.setSort(sort);
        GetFreePublishedListApiAccessor accessor = new GetFreePublishedListApiAccessor(context, request);
        startApiTask(31, getString(R.string.resIdLoading), true, accessor);
    }

    /**
     * Runs on the worker thread started by loadCachedOrFetch. Every UI step is posted back with
     * runOnUiThread.
     */
    private void readCacheFile(File cacheFile, AtomicReference atomicReference) {
        FileInputStream fi = null;
        try {
            byte[] data = FileUtils.readBytes(cacheFile.getPath());
            fi = new FileInputStream(cacheFile);
            fi.read(data);
            String json = new String(data);
            JSONObject jsonObject = new JSONObject(json);
            GetFreePublishedListRequest request = new GetFreePublishedListRequest();
            GetFreePublishedListApiAccessor accessor = new GetFreePublishedListApiAccessor(getApplicationContext(), request);
            atomicReference.set(accessor.parseJson(jsonObject));
            String cachedDate = null;
            if (atomicReference.get() != null) {
                cachedDate = AppUtils.formatDateString(((GetFreePublishedListResponse) atomicReference.get()).getListGetDt(), false);
            }
            // The cached list date and the current Japan time are passed through the same
            // formatDateString call and compared as strings. Only an exact match counts as fresh.
            String currentDate = AppUtils.formatDateString(AppUtils.formatCurrentDateJapan("yyyy-MM-dd HH:mm:ss"), false);
            if (atomicReference.get() == null || cachedDate == null || !cachedDate.equals(currentDate)) {
                // Cache is stale — refresh in the background if online.
                if (isOnline()) {
                    runOnUiThread(() -> requestFreeList(genreType, sortType));
                }
            } else {
                // Cache is still valid — show it immediately.
                runOnUiThread(() -> applyCachedResponse(atomicReference));
            }
        } catch (Exception e) {
            // Read or parse errors are only printed. No request follows from this path.
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the UI thread. A null parse result leaves the list unchanged.
     */
    private void applyCachedResponse(AtomicReference response) {
        if (response.get() != null) {
            setContentList(((GetFreePublishedListResponse) response.get()).getList());
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until hideLoadingOverlay clears it.
     * Every path that shows the overlay must end in a hide, or the screen stays unresponsive.
     */
    private void showLoadingOverlay() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private static void showLoadingOverlayStatic(FreeActivity activity) {
        activity.showLoadingOverlay();
    }

    /**
     * Sets viewerOpen before launching, so that download callbacks and taps cannot start a second
     * viewer. It then starts BinbViewerActivity for a result with request code 0, the code
     * onActivityResult checks.
     */
    private void openViewer(final String contentId, boolean fixedLayout) {
        this.viewerOpen = true;
        // 燐接情報
        ContentTitleInfo nextInfo = null;
        // 選択された本の次巻が存在するかチェック
        nextInfo = findNextVolume(contentId);

        // Viewerアクティビティを起動
        final int REQUEST_VIEWER = 0;
        Intent intent = new Intent(this, BinbViewerActivity.class);
        // content_cid carries the BinB form of the id, while intent_viewer_contents_id carries the
        // raw content id.
        intent.putExtra("content_cid", BinBWrapper.convContentIDtoBinbCid(contentId));
        intent.putExtra("intent_viewer_contents_id", contentId);
        intent.putExtra("intent_viewer_contents_kind", 3);
        intent.putExtra("intent_viewer_login_state", isLogin());
        intent.putExtra("content_fix", fixedLayout);
        intent.putExtra("content_direct", false);
        intent.putExtra("content_addblank", false);
        intent.putExtra("content_genre", genreType);
        intent.putExtra("from_activity", this.getClass().getSimpleName());

        // 次巻情報追加
        if (nextInfo != null) {
            intent.putExtra("content_next_cid", nextInfo.getContentId());
            intent.putExtra("content_next_title", nextInfo.getSubTitle());
            intent.putExtra("content_next_thumbnail", nextInfo.getThumb());
            String closeDt = nextInfo.getCloseDt();
            // The close date is passed with its last three characters dropped; for example, a
            // 19-character value becomes its first 16 characters. Values of three characters or
            // fewer are not passed at all.
            if (closeDt != null && closeDt.length() > 3) {
                intent.putExtra("content_next_close_dt", closeDt.substring(0, closeDt.length() - 3));
            }
        }
        this.startActivityForResult(intent, REQUEST_VIEWER);
    }

    // 画面表示ログ送信
    private void updateGenreTracking() {
        // Logs two screen views per call, one for the genre and one for the sort. A code outside
        // 1–4 or 1–2 logs nothing for that part.
        Context context = this.getApplicationContext();
        // まずジャンルトラッキング
        switch (genreType) {
            case 1:
                AppUtils.logScreenView(context, AppUtils.ScreenName.free_all.name());
                break;
            case 2:
                AppUtils.logScreenView(context, AppUtils.ScreenName.free_girl.name());
                break;
            case 3:
                AppUtils.logScreenView(context, AppUtils.ScreenName.free_boy.name());
                break;
            case 4:
                AppUtils.logScreenView(context, AppUtils.ScreenName.free_media.name());
                break;
        }
        // 次に並びトラッキング
        switch (sortType) {
            case 1:
                AppUtils.logScreenView(context, AppUtils.ScreenName.free_popular.name());
                break;
            case 2:
                AppUtils.logScreenView(context, AppUtils.ScreenName.free_new.name());
                break;
        }
    }

    private void initBinbWrapper() {
        this.binbWrapper = BinBWrapper.getInstance();
    }

    /**
     * Offline shows the offline layout and hides the grid in both login states. The back button is
     * shown offline for a logged-in user but hidden offline for a guest, and the reverse applies
     * online.
     */
    private void updateLoginViews(boolean offline) {
        if (isLogin()) {
            this.findViewById(R.id.offlineLayout).setVisibility(offline ? View.VISIBLE : View.GONE);

            TextView retry = (TextView) this.findViewById(R.id.backButton);
            // 戻るボタン
            retry.setVisibility(offline ? View.VISIBLE : View.GONE);
            // リサイクルビュー
            RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.bookshelfList);
            recyclerView.setVisibility(offline ? View.GONE : View.VISIBLE);
        } else {
            this.findViewById(R.id.offlineLayout).setVisibility(offline ? View.VISIBLE : View.GONE);

            TextView back = (TextView) findViewById(R.id.backButton);
            back.setVisibility(offline ? View.GONE : View.VISIBLE);
            // リサイクルビュー
            RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.bookshelfList);
            recyclerView.setVisibility(offline ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Clears stored BinB data for the title, sets its query string, replaces any pending vcode
     * task and starts a new one. The download itself starts in VcodeFetchTask.onVcodeFetched,
     * using the listener built here.
     */
    public void startContentDownload(final BinBFormattedContent contentInfo) {
        AppLogger.logVerbose("startContentDownload");

        final ContentDownloader.DownloadListener dl = new ContentDownloader.DownloadListener() {

            // onUpdate can fire many times for one download. downloadProcessing makes only the
            // first Processing update with dr.isReadable() true open the viewer. A later update with dr.isReadable()
            // false clears the flag, so a following one can open it again if the viewer is not
            // open.
            @Override
            public void onUpdate(ContentDownloader.DownloadResult dr) {
                // Every update records this content as the current one, which lets a tap on
                // another title cancel it.
                currentContentId = contentInfo.getContentId();
                switch (dr.getStatus()) {
                    case Processing:
                        if (dr.isReadable()) {
                            if (!viewerOpen && !downloadProcessing) {
                                downloadStarted = true;
                                downloadProcessing = true;
                                openViewer(contentInfo.getContentId(), contentInfo.getLayoutFormat() == 1);
                            }
                        } else {
                            downloadProcessing = false;
                        }
                        break;
                    case Failed:
                        AppLogger.logVerbose("binb onUpdate() error @ " + dr.getErrorCode() + ":" + dr.getUrl());
                        // A failed update with readable content while no viewer is open does
                        // nothing. If the content is not readable, or a viewer is open,
                        // openDownloadedContent lifts the overlay, removes the auto bookmark and
                        // cancels the download.
                        if (dr.isReadable() && !viewerOpen) {
                        } else {
                            startViewerFromDownload(FreeActivity.this, contentInfo);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDone(ContentDownloader.DownloadResult dr) {

                // ダウンロード終了ログ
                AppLogger.logVerbose("binb onDone() result=" + dr.getStatus());
                AppLogger.logVerbose("binb onDone() message=" + dr.getMessage());

                // On success, the viewer opens here only if no readable Processing update already
                // opened it, that is, while downloadStarted is still false.
                if (dr.getStatus() == BinBResultType.Success) {
                    if (!viewerOpen && !downloadStarted) {
                        openViewer(contentInfo.getContentId(), contentInfo.getLayoutFormat() == 1);
                    }
                } else if (dr.getStatus() != BinBResultType.Cancel) {
                    if (!dr.isReadable()) {
                        startViewerFromDownload(FreeActivity.this, contentInfo);
                    }
                    // ダウンロード異常終了
                    String msg = getString(R.string.resIdViewerStartError);

                    // エラーメッセージ表示
                    DialogType type = DialogType.STARTUP_VIEWER;
                    openDialog(2, type, msg);
                    hideLoadingOverlayStatic(FreeActivity.this);
                }
                // All download state is reset whatever the result, so the next tap takes the plain
                // openContent path.
                downloadStarted = false;
                downloadProcessing = false;
                currentContentId = null;
            }
        };
        // BinBデータ初期化
        binbWrapper.cleanAllDataString(BinBWrapper.convContentIDtoBinbCid(contentInfo.getContentId()));
        binbWrapper.getBinBSetting().setQueryString("&u0=1&u1=0&u3=0");
        // ワンタイムVコード取得
        if (vcodeTask != null) {
            vcodeTask.cancel(true);
            vcodeTask = null;
        }
        vcodeTask = new VcodeFetchTask(selfReference, contentInfo, dl);
        vcodeTask.executeOnLegacy(new Void[0]);
    }

    private static void startViewerFromDownload(FreeActivity activity, BinBFormattedContent contentInfo) {
        activity.openDownloadedContent(contentInfo);
    }

    /**
     * Fetches a one-time vcode in the background, then starts the BinB download on the main
     * thread. It reaches the activity only through the WeakReference it was given.
     */
    private static class VcodeFetchTask extends BaseAsyncTask {

        private final WeakReference activityRef;
        private final BinBFormattedContent contentInfo;
        private final ContentDownloader.DownloadListener downloadListener;

        public VcodeFetchTask(WeakReference activityRef, BinBFormattedContent contentInfo, ContentDownloader.DownloadListener downloadListener) {
            this.activityRef = activityRef;
            this.contentInfo = contentInfo;
            this.downloadListener = downloadListener;
        }

        protected GetOneTimeVcodeResponse fetchVcode(Void... params) {
            FreeActivity activity = (FreeActivity) this.activityRef.get();
            GetOneTimeVcodeResponse response = null;
            try {
                response = getBinbWrapper(activity).getOneTimeVcode(activity, this.contentInfo.getContentId(), 2);
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                // On failure the overlay is hidden on the main thread, and the task cancels itself
                // and returns null instead of starting the download.
                activity.runOnUiThread(() -> hideLoadingOverlayStatic(activity));
                this.cancel(true);
            }
            return response;
        }

        /**
         * A cancelled task or a null response only lifts the overlay. Otherwise the vcode is
         * appended to contentInfo's credentials after a comma, and the download starts under the
         * BinB form of the id with the listener from startContentDownload.
         */
        protected void onVcodeFetched(GetOneTimeVcodeResponse response) {
            super.onPostExecute(response);
            FreeActivity activity = (FreeActivity) this.activityRef.get();
            if (this.isCancelled() || response == null) {
                hideLoadingOverlayStatic(activity);
            } else {
                String userInfo = this.contentInfo.getCredentials() + "," + response.getVcode();
                getBinbWrapper(activity).getBinBServer().startDownload(BinBWrapper.convContentIDtoBinbCid(this.contentInfo.getContentId()), userInfo, this.downloadListener);
            }
        }

        /**
         * doInBackground and onPostExecute only cast and forward to the typed methods above.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchVcode((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onVcodeFetched((GetOneTimeVcodeResponse) result);
        }
    }

    private static BinBWrapper getBinbWrapper(FreeActivity activity) {
        return activity.binbWrapper;
    }

    /**
     * Unlike onActivityResult, which deletes the auto bookmark under the id returned by the
     * viewer, this deletes and cancels under the converted BinB id.
     */
    private void openDownloadedContent(BinBFormattedContent contentInfo) {
        hideLoadingOverlay();
        String cid = BinBWrapper.convContentIDtoBinbCid(contentInfo.getContentId());
        ReaderSettingsManager.deleteAutoBookmark(getApplicationContext(), cid);
        ContentDownloader.cancel(cid, true);
    }

    private static void hideLoadingOverlayStatic(FreeActivity activity) {
        activity.hideLoadingOverlay();
    }

    /**
     * INVISIBLE rather than GONE keeps the layout's space, and clearing the flag restores touch
     * input blocked by showLoadingOverlay.
     */
    private void hideLoadingOverlay() {
        this.loadingLayout.setVisibility(View.INVISIBLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * キャッシュファイル削除
     */
    private void clearCacheFiles() {
        // Four fixed names are removed first. The loop below then removes all eight genre/sort
        // cache names, genres 1–4 by sorts 1–2, from cacheFileName.
        List<String> oldictList = Arrays.asList("populardata", "girldata", "boydata","newdata");

        for (String oldicketToDelete : oldictList) {
            // 無料本棚キャッシュファイル削除
            try {
                File olderBookicketDataFile = new File(getApplicationContext().getCacheDir(), oldicketToDelete);
                if (olderBookicketDataFile.exists()) {
                    olderBookicketDataFile.delete();
                }
            } catch (SecurityException e) {
                AppLogger.logVerbose("古いバージョン無料本棚キャッシュ削除エラー");
                AppLogger.logError(e.toString());
                e.printStackTrace();
            }
        }

        int genreCode = 1;

        // Each delete is guarded on its own, so a SecurityException on one file still lets the
        // remaining files be tried.
        while (genreCode <= 4) {
            int sortCode = 1;
            while (sortCode <= 2) {
                // 無料本棚キャッシュファイル削除
                try {
                    String fileName = cacheFileName(genreCode, sortCode);
                    File bookicketDataFile = new File(getApplicationContext().getCacheDir(), fileName);
                    if (bookicketDataFile.exists()) {
                        bookicketDataFile.delete();
                    }

                } catch (SecurityException e) {
                    AppLogger.logVerbose("無料本棚キャッシュ削除エラー");
                    AppLogger.logError(e.toString());
                    e.printStackTrace();
                }
                sortCode++;
            }
            genreCode++;
        }
    }

    /**
     * Sub tab 1 means sort 1 and any other sub tab means sort 2. Main tabs 0, 2, 3 and 1 map to
     * genres 1, 2, 3 and 4, and an unknown main index keeps the previous genre. Setting tabChanged
     * makes the next setContentList rebuild the recycler.
     */
    @Override
    public void onTabChanged(int mainTabIndex, int subTabIndex, boolean fromSubTab) {
        AppLogger.logVerbose("onTabChanged処理開始");
        this.fromSubTab = fromSubTab;
        // 並び順
        if (subTabIndex == 1) {
            sortType = 1;
        } else {
            sortType = 2;
        }
        if (mainTabIndex == 0) {
            genreType = 1;
            AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.genre_all.name());
        } else if (mainTabIndex == 2) {
            genreType = 2;
            AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.genre_girl_women.name());
        } else if (mainTabIndex == 3) {
            genreType = 3;
            AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.genre_boy_men.name());
        } else if (mainTabIndex == 1) {
            genreType = 4;
            AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.genre_media.name());
        }
        tabChanged = true;
        refreshForNetworkState();
        // 画面表示ログ送信
        updateGenreTracking();
        AppLogger.logVerbose("onTabChanged処理終了");
    }

    /**
     * Offline after a main-tab change shows the offline layout; offline after a sub-tab change
     * shows the offline or retry dialog instead. Online, it reloads from cache or the API.
     * hideIndicator runs last in every branch, after requestFreeList may have shown the indicator.
     */
    private void refreshForNetworkState() {
        if (!isOnline()) {
            if (tabChanged && !fromSubTab) {
                this.updateEmptyMessage(false);
                this.updateLoginViews(true);
            } else if (fromSubTab) {
                syncOrShowLogin();
            } else {
                this.updateLoginViews(true);
            }
        } else {
            this.updateLoginViews(false);
            this.updateEmptyMessage(false);
            loadCachedOrFetch();
        }
        this.hideIndicator();
    }

    /**
     * Logged-in users get the offline dialog; guests get the retry prompt, which calls
     * refreshList.
     */
    private void syncOrShowLogin() {
        if (isLogin()) {
            showOfflineDialog();
        } else {
            showLoginPrompt();
        }
        AppLogger.logDebug("Sync stopped because device is offline");
    }

    private static void syncFromOffline(FreeActivity activity) {
        activity.syncOrShowLogin();
    }
}
