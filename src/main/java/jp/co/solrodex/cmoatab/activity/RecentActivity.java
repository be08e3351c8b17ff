/*
 * Shows the recently read list in a RecyclerView grid. The adapter is rebuilt by setupAdapter
 * whenever the stored list style differs from viewMode2 or the configuration changes. Loading runs
 * as a chain: loadRecentItems starts LoadItemsTask, which reads the recent list from
 * DatabaseManager, sets badge and content counts, refills the shared items list on the UI thread,
 * and then starts RefreshStatusTask to push each item's download status into the adapter. A tap
 * records selectedPosition and opens a content menu; onDialogClick sends the choice to
 * openSelectedContent, requestNextComic or openContentTitleList, and the next-comic API reply
 * returns through callBackApi. selectedPosition, selectedInfo, rateContentId and rateValue are
 * shared between these handlers and the tasks, so the order in which they are set matters.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bookshelf.ContentsListAdapter2;
import app.bookshelf.ContentsListAdapter2.OnEmptyListener;
import app.bookshelf.ContentsListListener;
import app.bookshelf.DownloadListAdapter.CoverStyle;
import app.bookshelf.TileActionListener;
import app.data.DatabaseManager;
import app.data.DatabaseManager.Task.TaskMode;
import app.ui.widget.GridDividerDecoration;
import app.dialog.BaseDialogFragment.InputListener;
import app.ui.overlay.PopupButtons.ButtonType;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.AppUtils.ScreenName;
import app.util.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity.PurchaseCheckTask;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.access.GetNextComicApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNextComicRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNextComicResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.interfaces.IDownloadServiceInfo;
import jp.co.solrodex.cmoatab.uiparts.BookshelfGridLayoutManager;

import app.panel.ApiRequest;
import app.tracing.MethodTracer;

/**
 * 最近読んだ本画面
 */
public class RecentActivity extends BookshelfBaseActivity implements

IDownloadServiceInfo, OnEmptyListener {
    // コンテンツメニューの選択肢
    private static final int[] contentMenuItems = new int[] { R.string.menuReadBook, R.string.menuReadNext,
            R.string.menuShowTitleList, R.string.labelCancel, };
    // ----------------------------Fields----------------------------//

    private RecyclerView recyclerView;

    // リストビューのグリッド表示View
    private ImageView viewModeButton;

    // 全クリアするボタンView
    private Button deleteButton;

    // 阅读履历Adapter
    private ContentsListAdapter2 adapter;

    /**
     * Created once in setupRecyclerView before the first setupAdapter call and kept across adapter
     * rebuilds; setupAdapter only changes its span count, so it must exist before setupAdapter
     * runs.
     */
    private GridDividerDecoration itemDecoration;

    /**
     * Hidden by loadRecentItems at the start of every load.
     */
    private LinearLayout loadingLayout;

    // 阅读历史记录 ArrayList
    private final ArrayList items = new ArrayList();

    // 选中的位置
    private int selectedPosition = 0;

    // Content id and rate applied to the list on the next status refresh.
    private String rateContentId = null;

    /**
     * Paired with rateContentId. downloadNotify state 4 sets both when the whole queue is done and
     * clears them otherwise, and RefreshStatusTask copies rateValue into the item whose id
     * matches.
     */
    private int rateValue = 0;

    // 选中Content 情报
    private ContentsListInfo selectedInfo = null;

    // Async task handles for UI refresh
    private LoadItemsTask loadItemsTask = null;

    /**
     * At most one status refresh is held: runStatusRefreshTask cancels the previous task before
     * starting a new one, and onPause cancels it when the activity is finishing.
     */
    private RefreshStatusTask refreshStatusTask = null;

    /**
     * Replaced, after the previous one is cancelled, by openSelectedContent,
     * handleNextComicResponse and the Wi-Fi confirm dialog's positive button; that dialog's
     * negative button only cancels it.
     */
    private PurchaseCheckTask downloadTask = null;

    // Current list style of the ContentsListAdapter2.
    private int viewMode2 = CoverStyle.COVER.ordinal();

    /**
     * Installed on every adapter by setupAdapter. Taps lead to the content menu, and long presses
     * lock the panel.
     */
    private final TileActionListener itemClickListener = new TileActionListener() {

        // Handle click events on grid items.
        @Override
        public void onItemTap(View view, int position) {
            AppLogger.logVerbose("onClick処理開始");
            // adapter is assigned only in setupAdapter, so a tap with no adapter does nothing
            // beyond logging.
            if (null == adapter) {
                AppLogger.logDebug("adapter is null or instance error.");
                AppLogger.logVerbose("onClick処理終了");
                return;
            }
            ContentsListInfo contentsListInfo = adapter.getItemAt(position).getContentsListInfo();
            // Saved before any dialog opens because the menu handlers later re-read the item at
            // this position from the adapter instead of receiving it as an argument.
            selectedPosition = position;
            String userTypeLabel = AppUtils.getUserTypeLabel(getApplicationContext(), contentsListInfo.getContentId());
            String text = contentsListInfo.getTitleName() + " " + userTypeLabel;

            // For an id accepted by AppUtils.startsWithOne that is already in the download queue,
            // the status is re-dispatched through updateSelectedItem and no menu is shown.
            boolean removeFromQueue = false;
            if (AppUtils.startsWithOne(contentsListInfo.getContentId())) {

                // 再ダウンロードリストに登録されている場合
                if (DatabaseManager.getInstance().hasDownloadQueue(getApplicationContext(), contentsListInfo.getContentId())) {
                    removeFromQueue = true;
                    updateSelectedItem();
                }
            }

            if (!removeFromQueue) {
                // Only content that passes the base-class availability check gets the menu;
                // otherwise the tap ends without a dialog.
                boolean availableContent = checkContentAvailable(contentsListInfo, true);

                if (availableContent) {
                    String message = getString(R.string.contentNameFormat, text);
                    // Request code 10 with the four contentMenuItems. onDialogClick maps index 0
                    // to reading, 1 to reading the next comic and 2 to the title list; index 3,
                    // the cancel entry, has no branch and does nothing.
                    openDialog(10, DialogType.CONTENT_MENU, message, contentMenuItems,
                            true);
                }
            }
            AppLogger.logVerbose("onClick処理終了");
        }

        @Override
        public void onItemMenu(View view, int position) {
            AppLogger.logVerbose("onLongClick処理開始");
            // A long press only sets the lock; while it holds, createPanelInfo returns the type-3
            // request.
            setPanelLocked(true);
            AppLogger.logVerbose("onLongClick処理終了");
        }
    };

    /**
     * Set as the adapter's controller in setupAdapter; each callback forwards to a base-class
     * viewer or download action.
     */
    private final ContentsListListener contentActionListener = new ContentsListListener() {

        @Override
        public void onOpen(ContentsListInfo contentsListInfo) {
            AppLogger.logVerbose("onStartViewer処理開始");
            // The third argument is true only when getTrialFlg() equals 1; any other value passes
            // false.
            startViewerTask(contentsListInfo.getTitleName(), contentsListInfo.getContentId(),
                    (contentsListInfo.getTrialFlg() == 1) ? true : false);
            AppLogger.logVerbose("onStartViewer処理終了");
        }

        @Override
        public void onDownload(ContentsListInfo contentsListInfo) {
            AppLogger.logVerbose("onStart処理開始");
            // Only a download status of 1 starts a download; other values return early, and the
            // closing log line is skipped.
            if (contentsListInfo.getDlStatus() != 1) {
                return;
            }
            downloadStart();
            AppLogger.logVerbose("onStart処理終了");

        }

        @Override
        public void onRemove(ContentsListInfo contentsListInfo) {
            AppLogger.logVerbose("onResume処理開始");
            downloadResume();
            AppLogger.logVerbose("onResume処理終了");
        }

        @Override
        public boolean isSelectable(ContentsListInfo contentsListInfo) {
            AppLogger.logVerbose("onPrepare処理開始");
            boolean selectable = false;

            // Offline, the offline dialog is shown and false is returned. Online, the result is
            // whatever checkContentAvailable returns.
            if (!isOnline()) {
                showOfflineDialog();
                return selectable;
            }

            AppLogger.logVerbose("onPrepare処理終了");
            return checkContentAvailable(contentsListInfo, true);
        }

        @Override
        public void onStop() {
            AppLogger.logVerbose("onStop処理開始");
            stopDownload(false);
            AppLogger.logVerbose("onStop処理終了");
        }
    };

    // ----------------------------Public Method----------------------------//
    @Override
    protected void openDialog(int requestCode, DialogType tag, String title, String message, boolean cancelable) {

        // when offline display offline dialog.
        if (null != message && message.startsWith(getString(R.string.offlineMessage))) {

            // Any message that begins with the offlineMessage string goes to the shared offline
            // dialog instead of a new dialog, so callers need not test for that text themselves. A
            // null message skips the test.
            showOfflineDialog();
        } else {

            super.openDialog(requestCode, tag, title, message, cancelable);
        }
    }

    /**
     * Same redirect, but this overload has only a title, so the title is tested. The Wi-Fi
     * download confirmations in this class use it.
     */
    @Override
    protected void openDialog(int requestCode, DialogType tag, String title) {

        if (null != title && title.startsWith(getString(R.string.offlineMessage))) {

            showOfflineDialog();
        } else {

            super.openDialog(requestCode, tag, title);
        }
    }

    /**
     * The four-argument form tests the message. This class uses it for the undownloaded,
     * download-confirm, incomplete and complete dialogs.
     */
    @Override
    protected void openDialog(int requestCode, DialogType tag, String title, String message) {

        if (null != message && message.startsWith(getString(R.string.offlineMessage))) {

            showOfflineDialog();
        } else {

            super.openDialog(requestCode, tag, title, message);
        }
    }

    /**
     * The title-with-close-button form applies the same offline-text test to its title.
     */
    @Override
    protected void openDialog(int requestCode, DialogType tag, String title, boolean showCloseBtn) {

        if (null != title && title.startsWith(getString(R.string.offlineMessage))) {

            showOfflineDialog();
        } else {

            super.openDialog(requestCode, tag, title, showCloseBtn);
        }
    }

    /**
     * ダイアログを表示する際の動作を定めるメソッドです。<br>
     * スーパークラスのメソッドをオーバーライドすることで, 最近読んだ本画面にのみ異なる動作を設定しています。<br>
     * 
     * <pre>
     * ・メッセージがオフライン用メッセージであった場合、新規でダイアログを表示せずにオフラインダイアログを表示する
     * </pre>
     * 
     * @param requestCode 表示するダイアログの種類
     * @param tag ダイアログの種類を表すタグ
     * @param title ダイアログのタイトル文字列
     * @param message ダイアログのメッセージ文字列
     * @param itemArray ダイアログの選択肢を指定する配列
     * @param showCloseBtn ×ボタンを表示するかどうか
     * @param allowTapToClose 画面外をタッチすることでダイアログを閉じるかどうか
     */
    @Override
    protected void openDialog(int requestCode, DialogType tag, String title, String message, int[] itemArray,
            boolean showCloseBtn, boolean allowTapToClose) {

        // As in every overload here, a null message bypasses the test and goes to the superclass
        // unchanged.
        if (null != message && message.startsWith(getString(R.string.offlineMessage))) {

            showOfflineDialog();
        } else {

            super.openDialog(requestCode, tag, title, message, itemArray, showCloseBtn, allowTapToClose);
        }
    }

    // ----------------------------Private Method----------------------------//
    /**
     * view mode 更新処理
     * 
     * @param orientationChanged
     *            Flag is used to determine if our configuration has changed or if we are the first start.
     */
    private void refreshViewMode(boolean orientationChanged) {

        // The stored style is compared with viewMode2. An equal style with orientationChanged
        // false leaves the current adapter in place. For example, if viewMode2 is COVER and the
        // stored style is TILE_COVER, setupAdapter rebuilds.
        int listStyle = DatabaseManager.getInstance().getListState2(this);

        // Set list style if config flag is true or preference is modified.
        if ((viewMode2 != listStyle)
                || orientationChanged) {

            // Set the list style of the bookshelf.
            setupAdapter(listStyle);

        }
    }

    /**
     * Called after LoadItemsTask applies its items and from updateNotify. Cancelling the older
     * task matters because applyStatusResult returns early for a cancelled task, so only the
     * newest refresh notifies the adapter.
     */
    private void runStatusRefreshTask() {

        // Run the refresh task to load the status information.
        if (null != refreshStatusTask) {

            refreshStatusTask.cancel(true);
            refreshStatusTask = null;
        }
        refreshStatusTask = new RefreshStatusTask(selfReference);
        refreshStatusTask.execute();
    }

    /**
     * Reads the item at selectedPosition, so it must run after a tap has set that position;
     * dispatchStatus then acts on that item's info.
     */
    private void updateSelectedItem() {

        if (null == adapter) {
            AppLogger.logDebug("adapter is null or instance error.");
            return;
        }

        ContentsListInfo contentsListInfo = adapter.getItemAt(selectedPosition).getContentsListInfo();

        // Dispatch content status.
        adapter.dispatchStatus(contentsListInfo);
    }

    /**
     * Pushes status 4 for the given id. onContentsLoaded calls it before choosing between the
     * viewer and updateSelectedItem.
     */
    private void updateContentStatus(String contentId) {

        adapter.onProgressChanged(contentId, 4);
    }

    /**
     * Needs selectedInfo to be set beforehand; handleNextComicResponse fills it with the selected
     * item carrying the returned content id.
     */
    private void startNextComicViewer() {

        Intent intent = new Intent();
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("content_type", selectedInfo.getContentType());
        intent.putExtra("content_id", selectedInfo.getContentId());
        intent.putExtra("title_id", selectedInfo.getTitleId());
        intent.putExtra("title_name", selectedInfo.getTitleName());
        intent.putExtra("translate_chk_flg", true);
        intent.putExtra("next_comic_flg", true);
        intent.putExtra("time_stamp", System.currentTimeMillis());
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance of the target forward
        // instead of stacking a new one. The result comes back under request code 44.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivityForResultWith(44, intent);
    }

    /**
     * Entry point for every reload: refreshList, finishSyncNoError and downloadNotify when the
     * queue is done. A running LoadItemsTask is cancelled so its applyItems returns early and only
     * the latest load fills the list.
     */
    private void loadRecentItems() {

        loadingLayout.setVisibility(View.GONE);

        if (null != loadItemsTask) {

            loadItemsTask.cancel(true);
            loadItemsTask = null;
        }
        loadItemsTask = new LoadItemsTask(selfReference);
        loadItemsTask.execute();
    }

    /**
     * Order matters here: the decoration must exist before setupAdapter calls setSpanCount on it.
     * The decoration is added only once, so later setupAdapter calls reuse it instead of stacking
     * more.
     */
    private void setupRecyclerView() {

        itemDecoration = new GridDividerDecoration(this);
        itemDecoration.setDivider(ContextCompat.getDrawable(this, R.color.dividerColor));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemViewCacheSize(15);
        setupAdapter(DatabaseManager.getInstance().getListState2(this));
    }

    /**
     * Builds a new adapter over the shared items list each time, so data loaded into items
     * survives a style switch. COVER uses getMaxColumns as the span and every other style uses
     * getLayoutType. For example, getMaxColumns 5 gives a 5-column grid, and the decoration gets
     * the same span.
     */
    private void setupAdapter(int listStyle) {

        adapter = new ContentsListAdapter2(this, items, listStyle);
        adapter.setController(contentActionListener);
        int spanCount;
        if (CoverStyle.COVER.ordinal() == listStyle) {

            spanCount = CmoaApplication.getInstance().getMaxColumns();
            viewModeButton.setImageResource(R.drawable.coverModeIcon);
        } else {

            spanCount = CmoaApplication.getInstance().getLayoutType();
            viewModeButton.setImageResource(R.drawable.tileModeIcon);
        }

        // Updated here so refreshViewMode and the view-mode toggle compare against the style
        // actually shown.
        viewMode2 = listStyle;
        adapter.setActionListener(itemClickListener);
        itemDecoration.setSpanCount(spanCount);
        BookshelfGridLayoutManager layoutManager = new BookshelfGridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyListener(this);
        adapter.setClickListener(errorHandler);
    }

    /**
     * Every button sends its clicks to this activity's onClick. menuButton has no branch there and
     * reaches only super.onClick.
     */
    private void findViews() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        viewModeButton = (ImageView) findViewById(R.id.viewModeButton);

        viewModeButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.deleteButton);

        deleteButton.setOnClickListener(this);

        ImageView menuButton = (ImageView) findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

        TextView refreshButton = (TextView) findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);

        TextView backButton = (TextView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    /**
     * selectedInfo becomes a new ContentsListInfo built from the item at selectedPosition, with
     * the returned content id. The later viewer or purchase steps use it instead of the list item.
     */
    private void handleNextComicResponse(GetNextComicResponse response) {

        Context context = getApplicationContext();

        if (null == adapter) {
            return;
        }
        selectedInfo = new ContentsListInfo(adapter.getItemAt(selectedPosition).getContentsListInfo());
        selectedInfo.setContentId(response.getContentId());

        // State 1 branches on whether startsWithOne accepts the returned id and whether the
        // purchase flag is 1 or 0. States 2 and 3 show fixed dialogs under request code 2. Any
        // other state, or any other purchase flag, does nothing.
        int responseState = response.getState();

        if (responseState == 1) {

            boolean isDotbookContent = AppUtils.startsWithOne(response.getContentId());
            int purchaseFlag = response.getPurchaseFlg();

            // For example, with an accepted id and purchase flag 1, the viewer opens if the
            // content is already stored. Otherwise the UNDOWNLOADED dialog asks first, and its
            // positive button runs startNextComicViewer.
            if (isDotbookContent && purchaseFlag == 1) {

                boolean isDLCompleted = false;

                try {
                    isDLCompleted = DatabaseManager.getInstance().isDlContentExisted(context, response.getContentId());
                } catch (ExceptionBase eb) {

                    // A database error is passed to errorHandler with TaskMode.query, and the
                    // method stops without opening anything.
                    AppLogger.logError(eb.getErrorCode());
                    errorHandler.execute(TaskMode.query);
                    return;
                }

                if (isDLCompleted) {

                    startViewerTask(selectedInfo.getTitleName(), response.getContentId(),
                            selectedInfo.getTrialFlg() == 1);
                } else {

                    String labelText = AppUtils.getUserTypeLabel(context, response.getContentId());
                    String title = getString(R.string.contentNameFormat, selectedInfo.getTitleName() + " " + labelText);
                    String message = getString(R.string.downloadConfirmMessage);
                    openDialog(3, DialogType.UNDOWNLOADED, title, message);
                }
            } else if (isDotbookContent && purchaseFlag == 0) {

                openImpossiblePurchaseDialog();
            } else if (!isDotbookContent && purchaseFlag == 1) {

                // The subtitle and thumbnail from the response are set so the purchase check works
                // on the next item's data rather than the tapped item's.
                selectedInfo.setContentId(response.getContentId());
                selectedInfo.setSubTitle(response.getSubTitle());
                selectedInfo.setThumb(response.getThumb());

                boolean isWifiConfirmEnabled = DatabaseManager.getInstance().isWifiConfirmEnabled(
                        getApplicationContext());
                boolean isNetworkAvailable = AppUtils.isNetworkAvailable(getApplicationContext());
                boolean isWifiConnected = AppUtils.isWifiConnected(getApplicationContext());

                // The Wi-Fi prompt appears only when the setting is on, a network is available and
                // it is not Wi-Fi. Confirming it starts PurchaseCheckTask with selectedInfo from
                // onDialogClick.
                if ((isWifiConfirmEnabled && isNetworkAvailable && !isWifiConnected)) {

                    String alertTitle = getString(R.string.wifiDownloadConfirmMessage);

                    openDialog(20, DialogType.DOWNLOAD_STORY_WIFI_CONFIRM, alertTitle);
                } else {
                    if (!isOnline()) {

                        showOfflineDialog();
                        return;
                    }

                    // Any earlier purchase check is cancelled so only one is held in downloadTask.
                    if (null != downloadTask) {

                        downloadTask.cancel(true);
                        downloadTask = null;
                    }

                    // Execute the task to check the number of daily download.
                    downloadTask = new PurchaseCheckTask(selfReference, selectedInfo);
                    downloadTask.execute();
                }
            } else if (!isDotbookContent && purchaseFlag == 0) {

                openImpossiblePurchaseDialog();
            }
        } else if (responseState == 2) {

            String title = getString(R.string.incompleteTitle);
            String message = getString(R.string.incompleteMessage);
            // Incomplete and complete replies only inform; onDialogClick has no branch for these
            // tags.
            openDialog(2, DialogType.INCOMPLETE, title, message);

        } else if (responseState == 3) {

            String title = getString(R.string.completeTitle);
            String message = getString(R.string.completeMessage);
            openDialog(2, DialogType.COMPLETE, title, message);

        }
    }

    /**
     * Reads the item at selectedPosition; onDialogClick calls it for menu index 0.
     */
    private void openSelectedContent() {

        if (null == adapter) {
            return;
        }

        ContentsListInfo contentsListInfo = adapter.getItemAt(selectedPosition).getContentsListInfo();

        // For ids accepted by startsWithOne: a stored copy opens directly. Otherwise, online shows
        // DOWNLOAD_CONFIRM, whose positive button runs updateSelectedItem, and offline shows a
        // notice.
        if (AppUtils.startsWithOne(contentsListInfo.getContentId())) {

            boolean isDLCompleted = false;
            try {
                isDLCompleted = DatabaseManager.getInstance().isDlContentExisted(getApplicationContext(),
                        contentsListInfo.getContentId());
            } catch (ExceptionBase eb) {

                AppLogger.logError(eb.getErrorCode());
                errorHandler.execute(TaskMode.query);
                return;
            }

            if (isDLCompleted) {

                startViewerTask(contentsListInfo.getTitleName(), contentsListInfo.getContentId(), false);
            } else {
                if (isOnline()) {

                    String userTypeLabel = AppUtils.getUserTypeLabel(getApplicationContext(),
                            contentsListInfo.getContentId());
                    String text = contentsListInfo.getTitleName() + " " + userTypeLabel;
                    String message = getString(R.string.contentNameFormat, text);
                    String tips = getString(R.string.downloadConfirmMessage);
                    openDialog(3, DialogType.DOWNLOAD_CONFIRM, message, tips);
                } else {

                    String message = getString(R.string.offlineNotDownloadedMessage);
                    // Both listener callbacks are empty, so the notice only informs and triggers
                    // nothing.
                    DialogHelper.showNoticeDialog(getSupportFragmentManager(), getClass().getSimpleName(), message,
                            getString(R.string.labelOk), new InputListener() {

                                @Override
                                public void onSubmit(String value) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        } else {

            boolean isWifiConfirmEnabled = DatabaseManager.getInstance().isWifiConfirmEnabled(getApplicationContext());
            boolean isNetworkAvailable = AppUtils.isNetworkAvailable(getApplicationContext());
            boolean isWifiConnected = AppUtils.isWifiConnected(getApplicationContext());

            if ((isWifiConfirmEnabled && isNetworkAvailable && !isWifiConnected)) {

                String alertTitle = getString(R.string.wifiDownloadConfirmMessage);
                openDialog(20, DialogType.DOWNLOAD_STORY_WIFI_CONFIRM, alertTitle);
                // Stored because the purchase check is built from selectedInfo in onDialogClick
                // once the user confirms the Wi-Fi prompt.
                selectedInfo = contentsListInfo;
            } else {
                if (!isOnline()) {

                    showOfflineDialog();
                    return;
                }

                if (null != downloadTask) {

                    downloadTask.cancel(true);
                    downloadTask = null;
                }

                // Execute the task to check the number of daily download.
                downloadTask = new PurchaseCheckTask(selfReference, contentsListInfo);
                downloadTask.execute();
            }
        }
    }

    /**
     * Online, GetNextComicApiAccessor requests the next item for the selected content id under
     * request code 18, and the reply reaches handleNextComicResponse through callBackApi. Offline,
     * it falls back to getNextComicInfo2 from the database.
     */
    private void requestNextComic() {

        if (null == adapter) {
            return;
        }

        Context context = getApplicationContext();
        ContentsListInfo contentsListInfo = adapter.getItemAt(selectedPosition).getContentsListInfo();

        if (isOnline()) {

            GetNextComicRequest request = new GetNextComicRequest();
            request.setId(contentsListInfo.getContentId());

            GetNextComicApiAccessor ac = new GetNextComicApiAccessor(context, request);
            startApiTask(18, getString(R.string.nextComicLoadingMessage), true, ac);
        } else {

            ContentsListInfo info = DatabaseManager.getInstance().getNextComicInfo2(context,
                    contentsListInfo.getContentId());

            boolean isDotbookContent = AppUtils.startsWithOne(contentsListInfo.getContentId());

            // A stored next item opens straight away. If none is stored, ids accepted by
            // startsWithOne get the not-downloaded notice and all others get the offline dialog.
            if (info != null) {

                startViewerTask(contentsListInfo.getTitleName(), info.getContentId(), false);
            } else if (isDotbookContent) {

                String title = getString(R.string.offlineNotDownloadedMessage);
                DialogHelper.showNoticeDialog(getSupportFragmentManager(), getClass().getSimpleName(), title,
                        getString(R.string.labelOk), new InputListener() {

                            @Override
                            public void onSubmit(String value) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {

                showOfflineDialog();
            }
        }
    }

    private void openContentTitleList() {

        // Passes the selected item's title info to openContentList for menu index 2.
        openContentList(adapter.getItemAt(selectedPosition).getContentTitleInfo());
    }

    // ----------------------------Protected Method----------------------------//
    @Override
    public void refreshList() {

        // The refresh button in onClick also comes here, so both paths run the full reload chain.
        loadRecentItems();
    }

    @Override
    protected void checkDataMove() {

        AppLogger.logVerbose("acd onAppStartCheckEnd処理開始");

        super.checkDataMove();
        // reloadBookshelf runs only after the base-class check has returned.
        reloadBookshelf();

        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    @Override
    protected ApiRequest createPanelInfo() {

        // While locked, the type-3 request is used with TYPE_NONE and TYPE_TEXT buttons; otherwise
        // it is type 1 with two icon buttons. Both use the same screen title.
        if (isPanelLocked()) {
            return new ApiRequest(3, ButtonType.TYPE_NONE, ButtonType.TYPE_TEXT, R.string.recentScreenTitle);
        } else {
            return new ApiRequest(1, ButtonType.TYPE_ICON, ButtonType.TYPE_ICON, R.string.recentScreenTitle);
        }
    }

    @Override
    protected void finishSyncNoError(boolean editFlag) {

        // After a sync that ends without error, the list is reloaded from the database.
        super.finishSyncNoError(editFlag);
        loadRecentItems();
    }

    @Override
    protected void onContentsLoaded(ContentsListInfo info) {

        AppLogger.logVerbose("dotbook 再ダウンロード トリガ開始（最近読んだ本画面） contentID = " + info.getContentId());
        // Update the content status in the bookshelf.
        updateContentStatus(info.getContentId());

        // Continue to dotbook viewer if the sync flag is set (from 続きの本を読む option).
        if (isSyncFlagSet()) {

            startNextComicViewer();
        } else {
            // Dispatch content status.
            updateSelectedItem();
        }
        // Reset after either branch, so one read-next request opens the next-comic viewer at most
        // once, and later loads go through updateSelectedItem.
        resetSyncFlag();
        super.onContentsLoaded(info);
    }

    @Override
    protected void callBackApi(Message msg) {

        AppLogger.logVerbose("最近読んだ本画面ActivityApiコールバック開始");

        // The superclass sees every reply first. A null obj stops here, and any unsuccessful reply
        // is shown as the offline dialog whatever its cause.
        super.callBackApi(msg);

        BaseResponse response = (BaseResponse) msg.obj;

        if (null == response) {

            AppLogger.logVerbose("最近読んだ本画面ActivityApiコールバック終了");
            return;
        }

        if (!response.isSuccess()) {

            showOfflineDialog();
            AppLogger.logVerbose("最近読んだ本画面ActivityApiコールバック終了");
            return;
        }

        // Only GetNextComicResponse is handled here.
        if (response instanceof GetNextComicResponse) {

            handleNextComicResponse((GetNextComicResponse) response);
        }

        AppLogger.logVerbose("最近読んだ本画面ActivityApiコールバック終了");
    }

    @Override
    protected void downloadNotify(int state, String contentID, int value, boolean isAllQueueDone) {

        AppLogger.logVerbose("downloadNotify処理開始");

        // State 0 calls cancelDownload, 2 calls pauseDownload, 4 calls cancelProgress with the
        // value, and 5 calls refreshQueue. Any other state only reaches the superclass.
        super.downloadNotify(state, contentID, value, isAllQueueDone);
        if (null == adapter) {
            AppLogger.logDebug("adapter is null or instance error.");
            AppLogger.logVerbose("downloadNotify処理終了");
            return;
        }

        int index;
        switch (state) {
            case 0:

                adapter.cancelDownload(contentID);
                break;
            case 2:

                index = adapter.pauseDownload(contentID);

                // When the whole queue is done, the full list reloads, and the returned index is
                // not used; otherwise only that row is updated.
                if (isAllQueueDone) {

                    // Refresh the list when all downloads are completed.
                    loadRecentItems();
                } else {

                    adapter.postPositionUpdate(index);
                }

                break;
            case 4:

                index = adapter.cancelProgress(contentID, value);

                if (isAllQueueDone) {

                    // Stored because the reload rebuilds items from the database. After
                    // LoadItemsTask, RefreshStatusTask sets rateValue on the item whose id equals
                    // rateContentId. For example, id X with value 80 and the queue done leads to a
                    // reload, and X's rate is then set to 80.
                    rateContentId = contentID;
                    rateValue = value;

                    // Refresh the list when all downloads are completed.
                    loadRecentItems();
                } else {

                    // Cleared so a stale pair is not reapplied on a later reload.
                    rateContentId = null;
                    rateValue = 0;

                    adapter.postPositionUpdate(index);
                }
                break;
            case 5:

                // Refresh adapter with updated download queue.
                adapter.refreshQueue();
                break;
        }
        AppLogger.logVerbose("downloadNotify処理終了");
    }

    @Override
    protected int getActivityId() {

        // Fixed id 6 identifies this screen to the base class.
        return 6;
    }

    // ----------------------------On Event Method----------------------------//
    @Override
    public void onClick(View view) {

        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[] { view });

        super.onClick(view);

        // List style button.
        if (view.getId() == R.id.viewModeButton) {

            // Toggles between two styles: COVER becomes TILE_COVER, and any other style becomes
            // COVER. The value is stored, and refreshViewMode(false) rebuilds only if the stored
            // style differs from viewMode2.
            int mode = 0;

            if (viewMode2 == CoverStyle.COVER.ordinal()) {
                mode = CoverStyle.TILE_COVER.ordinal();
            } else {
                mode = CoverStyle.COVER.ordinal();
            }

            // Set the configuration value to listStyle.
            DatabaseManager.getInstance().setIntSetting(this, "KEY_LIST_STATE", mode);

            // Update UI layout based on the set flag.
            refreshViewMode(false);

            // Click to enter delete history process.
        } else if (view.getId() == R.id.deleteButton) {

            // With an empty list, no confirmation appears.
            if (items.size() == 0) {
                return;
            }

            // The button stays selected while the dialog is open and is deselected on either
            // answer.
            deleteButton.setSelected(true);

            String tips = getString(R.string.deleteHistoryConfirmMessage);
            DialogHelper.showAlertDialog(getSupportFragmentManager(), getClass().getSimpleName(), "", tips,
                    getString(R.string.labelOk), getString(R.string.labelCancel), new InputListener() {

                        @Override
                        public void onSubmit(String value) {

                            // Deletion runs off the UI thread; DeleteHistoryTask then clears the
                            // adapter when it finishes.
                            new DeleteHistoryTask(selfReference).execute();

                            deleteButton.setSelected(false);
                        }

                        @Override
                        public void onCancel() {

                            deleteButton.setSelected(false);
                        }
                    });

        } else if (view.getId() == R.id.refreshButton) {

            refreshList();
        } else if (view.getId() == R.id.backButton) {

            // This class overrides returnToPreviousScreen with an empty body.
            this.returnToPreviousScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // true forces a rebuild so the span count is recomputed for the new configuration even
        // when the style is unchanged.
        super.onConfigurationChanged(newConfig);

        // Update UI layout based on the set flag.
        refreshViewMode(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppLogger.logVerbose("onCreate処理開始");

        super.onCreate(savedInstanceState);

        // setContentView must come before findViews, and findViews before setupRecyclerView, which
        // uses recyclerView and viewModeButton. Both layouts therefore need the same view ids.
        if (CmoaApplication.getInstance().isTabletDevice()) {
            setContentView(R.layout.layoutTablet);
        } else {
            setContentView(R.layout.layoutPhone);
        }

        // Initialise the view fields for this activity.
        findViews();

        // Create the recycler view layout.
        setupRecyclerView();
        AppLogger.logVerbose("onCreate処理終了");

    }

    @Override
    protected void onDialogClick(DialogType tag, int which) {

        // The dialog for the tag is closed for every tag before the choice is acted on.
        super.onDialogClick(tag, which);

        closeDialog(tag);

        AppLogger.logDebug("click : " + which);

        switch (tag) {
            case CONTENT_MENU:
                AppLogger.logVerbose("コンテンツメニューDialog処理開始");
                switch (which) {
                    case 0:
                        AppLogger.logVerbose("この本を読むボタンタップイベント処理開始");
                        // Open the selected content.
                        openSelectedContent();
                        AppLogger.logVerbose("この本を読むボタンタップイベント処理終了");
                        break;
                    case 1:
                        AppLogger.logVerbose("続きの本を読むボタンタップイベント処理開始");
                        // The flag makes onContentsLoaded open the next comic and keeps
                        // selectedInfo after the Wi-Fi confirmation starts the purchase check.
                        setSyncFlag(true);
                        requestNextComic();
                        AppLogger.logVerbose("続きの本を読むボタンタップイベント処理終了");
                        break;
                    case 2:
                        AppLogger.logVerbose("この作品の一覧を表示するボタンタップイベント処理開始");
                        openContentTitleList();
                        AppLogger.logVerbose("この作品の一覧を表示するボタンタップイベント処理終了");
                        break;
                }
                AppLogger.logVerbose("コンテンツメニューDialog処理終了");
                break;
            case UNDOWNLOADED:
                AppLogger.logVerbose("次巻末ダウンロードDialog処理開始");
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AppLogger.logVerbose("はいボタンタップイベント処理開始");
                    // Only the positive button opens the next-comic viewer; any other button
                    // leaves everything as it is.
                    startNextComicViewer();
                    AppLogger.logVerbose("はいボタンタップイベント処理終了");
                }
                AppLogger.logVerbose("次巻末ダウンロードDialog処理終了");
                break;
            case DOWNLOAD_CONFIRM:
                AppLogger.logVerbose("ダウンロード確認Dialog処理開始");
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AppLogger.logVerbose("はいボタンタップイベント処理開始");
                    updateSelectedItem();
                    AppLogger.logVerbose("はいボタンタップイベント処理終了");
                }
                AppLogger.logVerbose("ダウンロード確認Dialog処理終了");
                break;
            case DELETE:
                AppLogger.logVerbose("履歴削除確認Dialog処理開始");
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AppLogger.logVerbose("削除するボタンタップイベント処理開始");
                    // Same deletion task as the confirmation opened from the delete button in
                    // onClick.
                    new DeleteHistoryTask(selfReference).execute();
                    AppLogger.logVerbose("削除するボタンタップイベント処理終了");
                }
                AppLogger.logVerbose("履歴削除確認Dialog処理終了");
                break;
            case DOWNLOAD_STORY_WIFI_CONFIRM:
                AppLogger.logVerbose("ダウンロード確認処理開始");
                // Negative cancels any pending purchase check. Positive replaces it with a new one
                // built from selectedInfo.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (null != downloadTask) {
                        downloadTask.cancel(true);
                        downloadTask = null;
                    }
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (null != downloadTask) {

                        downloadTask.cancel(true);
                        downloadTask = null;
                    }

                    // Execute the task to check the number of daily download.
                    downloadTask = new PurchaseCheckTask(selfReference, selectedInfo);
                    downloadTask.execute();

                    // Cleared once the task holds it, so a later confirmation cannot reuse this
                    // content. It is kept while "read next" still needs it to open the viewer.
                    if (!isSyncFlagSet()) {
                        selectedInfo = null;
                    }
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // A new intent re-checks the stored style, rebuilding only if it changed, and then scrolls
        // to the first row.
        super.onNewIntent(intent);

        // Update UI layout based on the set flag.
        refreshViewMode(false);

        // Go back to top of the recycler view.
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected void onPause() {

        AppLogger.logVerbose("onPause処理開始");
        // The load and status tasks are cancelled only when the activity is finishing; a plain
        // pause leaves them running.
        super.onPause();
        // Cancel all data loading task when the activity is finishing.
        if (isFinishing()) {

            if (null != loadItemsTask) {

                loadItemsTask.cancel(true);
                loadItemsTask = null;
            }

            if (null != refreshStatusTask) {

                refreshStatusTask.cancel(true);
                refreshStatusTask = null;
            }
        }
        AppLogger.logVerbose("onPause処理終了");
    }

    @Override
    public void onResume() {

        super.onResume();

        AppLogger.logVerbose("acd onResume開始");

        // A screen view is logged under ScreenName.read_title on every resume.
        AppUtils.logScreenView(getApplicationContext(), ScreenName.read_title.name());

        AppLogger.logVerbose("onResume終了");
    }

    @Override
    protected void returnToPreviousScreen() {

        // Does nothing on this screen.
    }

    // ----------------------------Callback Method----------------------------//
    @Override
    public void onEmptyChanged(boolean isEmpty) {

        // Switch between the empty message and the content.
        if (isEmpty) {
            // Called by the adapter through OnEmptyListener and directly by DeleteHistoryTask.
            // Exactly one of emptyMessage and contentContainer is visible afterwards.
            findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
            findViewById(R.id.contentContainer).setVisibility(View.GONE);
        } else {

            findViewById(R.id.emptyMessage).setVisibility(View.GONE);
            findViewById(R.id.contentContainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateNotify() {

        AppLogger.logVerbose("updateNotify処理開始");

        super.updateNotify();

        // Each update notification restarts the status refresh, cancelling any previous one.
        runStatusRefreshTask();

        AppLogger.logVerbose("updateNotify処理終了");
    }

    /**
     * Reads the recent list in doInBackground and swaps it into the activity in onPostExecute,
     * holding the activity only through a WeakReference. currentInfo carries the adapter's rated
     * item from the background step to applyItems.
     */
    private static class LoadItemsTask extends AsyncTask<Void, Void, ArrayList> {

        private final WeakReference activityRef;

        private ContentsListInfo currentInfo = null;

        public LoadItemsTask(WeakReference activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        protected ArrayList doInBackground(Void... params) {

            return loadItems(params);
        }

        @Override
        protected void onPostExecute(ArrayList result) {

            applyItems(result);
        }

        /**
         * Items are walked from last to first. A cancellation seen on any step returns null, and
         * applyItems also sees isCancelled and leaves the list unchanged.
         */
        protected ArrayList loadItems(Void... args) {

            RecentActivity activity = (RecentActivity) activityRef.get();

            DatabaseManager dbManager = DatabaseManager.getInstance();
            ArrayList result = new ArrayList();

            // Get progress rate value of the new updated item.
            currentInfo = activity.adapter.findRatedContent();

            try {

                ContentsListInfo info;
                result = dbManager.getRecentList(activity);
                for (int i = result.size() - 1; i >= 0; i--) {

                    if (isCancelled()) {
                        return null;
                    }

                    info = ((ContentsInfo) result.get(i)).getContentsListInfo();

                    String contentID = info.getContentId();
                    String titleID = info.getTitleId();

                    // Non-dotbook content takes the thumbnail of the "1" + titleID + "0001" entry, if stored.
                    if (!AppUtils.startsWithOne(contentID)) {

                        info = dbManager.getPurchasedContentInfo(activity, "1" + titleID + "0001");
                        if (null != info) {

                            ((ContentsInfo) result.get(i)).getContentsListInfo().setThumb(info.getThumb());
                        }
                    }

                    ContentTitleInfo titleInfo = ((ContentsInfo) result.get(i)).getContentTitleInfo();

                    // Set volume and story content number.
                    int volumeNum = titleInfo.getVolumeContentsNum();
                    int storyNum = titleInfo.getStoryContentsNum();

                    // The badge is volumes minus getReadNum2 plus the title's unread count. For
                    // example, 10 volumes, 4 read and getUnReadNum 2 give 6 + 2 = 8. With 5
                    // stories, the content number is 10 + 5 = 15.
                    int volumeUnreadNum = volumeNum - dbManager.getReadNum2(activity, titleID);
                    int totalUnread = volumeUnreadNum + titleInfo.getUnReadNum();
                    titleInfo.setBadgeNum(totalUnread);

                    int totalNum = volumeNum + storyNum;
                    titleInfo.setContentNum(totalNum);
                }
            } catch (ExceptionBase eb) {

                // A database error goes to errorHandler, and the method still returns the list as
                // far as it got. The finally turns a null from getRecentList into an empty list.
                AppLogger.logError(eb.getErrorCode());
                activity.errorHandler.execute(TaskMode.query);
            } finally {
                if (null == result) {
                    result = new ArrayList();
                }
            }

            return result;
        }

        protected void applyItems(ArrayList result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            RecentActivity activity = (RecentActivity) activityRef.get();
            // Refilled in place because items is final and is the list every adapter receives from
            // setupAdapter.
            ArrayList targetItems = activity.items;
            targetItems.clear();
            targetItems.addAll(result);

            // Update the recent progress rate of the selected item.
            if (null != currentInfo) {

                // The rated item found before the reload is reapplied with its rate through
                // cancelProgress. The chained status refresh then runs over the new items.
                activity.adapter.cancelProgress(currentInfo.getContentId(), currentInfo.getRate());
            }

            // Run the refresh task to load the download status of the items.
            activity.runStatusRefreshTask();
        }
    }

    /**
     * Sets a status for every adapter item in the background and returns 0, or returns -1 when
     * there is no adapter or getPageCount is negative. Only 0 leads to the empty-state and refresh
     * calls on the UI thread.
     */
    protected static class RefreshStatusTask extends AsyncTask<Void, Void, Integer> {

        private final WeakReference activityRef;

        public RefreshStatusTask(WeakReference activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            return refreshStatuses(args);
        }

        @Override
        protected void onPostExecute(Integer result) {
            applyStatusResult(result);
        }

        protected Integer refreshStatuses(Void... args) {

            RecentActivity activity = (RecentActivity) activityRef.get();

            ContentsListAdapter2 adapter = activity.adapter;
            boolean emptyPage = (adapter == null || adapter.getPageCount() < 0);
            if (emptyPage) {
                AppLogger.logDebug("adapter is null or instance error.");
                return -1;
            }

            // Update the download status of every item.
            List items2 = adapter.getItems2();
            DatabaseManager dbManager = DatabaseManager.getInstance();
            for (int i = items2.size() - 1; i >= 0; i--) {

                ContentsListInfo info = ((ContentsInfo) items2.get(i)).getContentsListInfo();
                String contentID = info.getContentId();

                // Get progress rate value of the new updated item.
                if (contentID.equals(activity.rateContentId)) {

                    // A null rateContentId never matches, because equals(null) is false, so no
                    // rate is written after a non-final state 4 notice.
                    info.setRate(activity.rateValue);
                }

                try {

                    // A stored item gets status 3. An unstored item gets 4, unless it is queued,
                    // in which case getDownloadState supplies the value.
                    if (dbManager.isDlContentExisted(activity, contentID)) {

                        adapter.onProgressChanged(contentID, 3);
                    } else {

                        int status = 4;

                        // Take the state of the download queue when the item is queued.
                        if (dbManager.hasDownloadQueue(activity, contentID)) {

                            status = dbManager.getDownloadState(activity, contentID);
                        }
                        adapter.onProgressChanged(contentID, status);
                    }
                } catch (ExceptionBase eb) {

                    // The exception is caught per item, so one failing id is logged and the loop
                    // goes on to the next.
                    AppLogger.logError(eb.getErrorCode());
                    if (null != activity.errorHandler) {
                        activity.errorHandler.execute(TaskMode.query);
                    }
                }
            }
            return 0;
        }

        protected void applyStatusResult(Integer result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            ContentsListAdapter2 adapter = ((RecentActivity) activityRef.get()).adapter;
            // Only a full pass, which returns 0, notifies the empty state and schedules a refresh;
            // -1 leaves the adapter untouched.
            if (result == 0) {

                adapter.notifyEmptyState();
                adapter.scheduleRefresh();
            }
        }
    }

    // Deletes the reading history.
    private static class DeleteHistoryTask extends AsyncTask<Void, Void, Void> {

        /**
         * The delete step is skipped when there is no adapter. A database error is passed to
         * errorHandler with TaskMode.execute rather than query.
         */
        private final WeakReference activityRef;

        public DeleteHistoryTask(WeakReference activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteHistory(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            applyDeleteResult(result);
        }

        protected Void deleteHistory(Void... args) {

            RecentActivity activity = (RecentActivity) activityRef.get();

            ContentsListAdapter2 adapter = activity.adapter;
            if (null != adapter) {

                try {

                    DatabaseManager dbManager = DatabaseManager.getInstance();
                    dbManager.deleteAllRecent(activity);
                } catch (ExceptionBase eb) {

                    AppLogger.logError(eb.getErrorCode());
                    activity.errorHandler.execute(TaskMode.execute);
                }
            }
            return null;
        }

        protected void applyDeleteResult(Void result) {
            if (isCancelled()) {
                return;
            }
            // Refresh the list
            RecentActivity activity = (RecentActivity) activityRef.get();
            ContentsListAdapter2 adapter = activity.adapter;
            if (null != adapter) {
                // The adapter is cleared directly rather than reloaded from the database, and
                // onEmptyChanged(true) is called here when it ends with zero items.
                adapter.clearItems();
                adapter.scheduleRefresh();
                if (adapter.getItemCount() == 0) {
                    activity.onEmptyChanged(true);
                }
            } else {
                AppLogger.logDebug("adapter is null or instance error");
            }
        }
    }
}
