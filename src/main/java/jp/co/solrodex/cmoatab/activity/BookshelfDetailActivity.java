/*
 * Shows the contents of one title and keeps that list in step with the server and the local
 * database. handleIntent reads the launch extras and starts loading, either from stored title info
 * or, when no bookshelf id is known yet, by asking the content-list API for it. A full refresh
 * runs as a chain: the API response goes to ContentDownloadTask, which writes it to the database;
 * CacheListTask or ListLoadTask reads it back; StatusUpdateTask fills in download and reading
 * state; showList copies the result into the inherited pendingTitles list behind the adapter. Each
 * background task is kept in a field and cancelled before another of its kind starts. The tasks
 * reach the activity through selfReference and the static accessors at the end of the class. Tabs
 * switch contentType between 2 and 1, and edit mode adds selection and deletion.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bookshelf.ContentsListAdapter;
import app.bookshelf.ContentsListListener;
import app.bookshelf.DownloadListAdapter;
import app.cleanup.ContentCacheTask;
import app.cleanup.FileUtils;
import app.data.DatabaseManager;
import app.dialog.BaseDialogFragment;
import jp.co.solrodex.cmoatab.R;
import app.shelf.items.BaseCellView;
import app.ui.widget.GridDividerDecoration;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogHelper;

import com.google.android.material.tabs.TabLayout;

import app.tracing.MethodTracer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.access.GetBookShelfListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetContentListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetDlContentApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetReviewApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentListResponse;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetReviewRequest;
import jp.co.solrodex.cmoatab.api.dto.GetReviewResponse;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.info.NewComicContentInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.menu.BookShadowOperationLayout;
import jp.co.solrodex.cmoatab.menu.BookshelfEditExecutionLayout;
import jp.co.solrodex.cmoatab.service.BinBWrapper;
import jp.co.solrodex.cmoatab.uiparts.BookshelfGridLayoutManager;
import jp.co.solrodex.cmoatab.uiparts.IndicatorView;
import jp.co.solrodex.cmoatab.uiparts.SearchHeaderView;

import app.panel.ApiRequest;
import app.task.BaseAsyncTask;

/**
 * Registers itself with both menu layouts in bindViews, so the operation-bar and edit-bar button
 * callbacks arrive at the overriding methods of this class.
 */
public class BookshelfDetailActivity extends BookshelfBaseActivity implements BookShadowOperationLayout.OnTitleOperationListener, BookshelfEditExecutionLayout.OnTitleEditExecutionListener {

    private RecyclerView recyclerView;
    private TextView titleView;
    private TabLayout tabLayout;

    private GridDividerDecoration gridSpacing;

    private BookShadowOperationLayout operationLayout;
    private BookshelfEditExecutionLayout editExecutionLayout;

    /**
     * Set by handleIntent from the "title_id" extra and used as the key for every database query
     * and API request about this title.
     */
    private String titleId = null;
    /**
     * Starts as the intent's "title_name" and is replaced by the stored title info or by the first
     * content-list response. Copied onto items before a download starts and passed to the viewer.
     */
    private String titleName = null;
    /**
     * The content named by the intent. StatusUpdateTask opens it in the viewer, or resumes its
     * download, once the list is ready.
     */
    private String contentId = null;


    private ImageView reviewButton;

    /**
     * 2 goes with tab 0 and the volume preference flag, 1 with tab 1 and the story flag. It is set
     * by applyStoryVolumeCounts, the "volume_story_status" extra and tab selection, and it feeds
     * the adapter, the API request and the database queries.
     */
    private int contentType = 2;

    /**
     * Each task field holds the instance that is running, so the matching start method can cancel
     * it before launching a replacement and only one task of each kind runs.
     */
    private CacheListTask sortTask = null;
    private StatusUpdateTask statusTask = null;
    private ContentDownloadTask downloadTask = null;
    private ListLoadTask listLoadTask = null;
    private CacheUpdateTask cacheUpdateTask = null;
    private AppBaseActivity.PurchaseCheckTask purchaseCheckTask = null;

    /**
     * Allows one retry of requestBookshelfList when a message 7 response fails with code "000007".
     * It goes back to 0 after the second such failure.
     */
    private int retryCount = 0;
    /**
     * -999 means no bookshelf id is known yet. loadContentsAfterInit then asks the content-list
     * API, and callBackApi takes the id from that first response. requestContentList sends key 0
     * in its place.
     */
    private int bookshelfId = -999;

    private GetContentListApiAccessor contentListAccessor = null;

    /**
     * Recorded from a start notification in downloadNotify case 4. StatusUpdateTask copies the
     * rate onto the matching item so a rebuilt list keeps the progress it is showing; a later
     * non-start notification clears both fields.
     */
    private String downloadingContentId = null;
    private int downloadingRate = 0;

    /**
     * True only when both story and volume counts are positive. The tab bar is shown and its
     * listener attached only in that case.
     */
    private boolean hasStoryTab = false;

    /**
     * Blocks further review taps while a manual GetReview request is pending. Every message 26
     * branch of callBackApi clears it.
     */
    private boolean reviewRequesting = false;

    /**
     * nextComicFlag and pendingViewerFlag are set from the intent and used once by
     * StatusUpdateTask.onPostExecute. pendingViewerFlag opens the viewer when the result is 1, the
     * download view. nextComicFlag resumes a paused download when the result is 0.
     */
    private boolean nextComicFlag = false;
    private boolean pendingViewerFlag = false;

    private LinearLayout offlineLayout;
    private TextView emptyMessage;

    private ViewGroup normalBar;
    private ViewGroup editBar;

    private ViewGroup noticeContainer;
    private TextView noticeText;

    private LinearLayout loadingLayout;
    private ImageView favoriteIcon;

    /**
     * Filled once in onCreate from getMaxChapterInfoList2 and returned as is by
     * getBookshelfListItems.
     */
    private ArrayList bookshelfList;

    /**
     * Per-tab "show purchased" toggles read from preferences in loadContentsAfterInit.
     * startSortedLoad passes the one for the current tab to CacheListTask as its purchase flag,
     * and the check layout click flips and saves them.
     */
    private boolean showVolumePurchased;
    private boolean showStoryPurchased;

    //ソート時の選択状態
    protected int sortOrder = 1;

    //デフォルト表示は表紙
    private int displayMode = DownloadListAdapter.CoverStyle.COVER.ordinal();


    /**
     * Row callbacks from the adapter; setupAdapter hands this listener to every new
     * ContentsListAdapter through setController.
     */
    private final ContentsListListener itemListener = new ContentsListListener() {

        @Override
        public void onOpen(ContentsListInfo info) {
            AppLogger.logVerbose("onStartViewer処理開始");
            // Opens the viewer only when checkContentAvailable passes with false as its second
            // argument. The viewer is always started with the trial flag false here.
            if (checkContentAvailable(info, false)) {
                startViewerTask(getTitleName(BookshelfDetailActivity.this), info.getContentId(), false);
            }
            AppLogger.logVerbose("onStartViewer処理終了");
        }

        @Override
        public void onDownload(ContentsListInfo info) {
            AppLogger.logVerbose("onStart処理開始");
            // startContentTask takes an array, so the single item is wrapped in one of length 1
            // and run with mode 1.
            ContentsListInfo[] infoArray = new ContentsListInfo[1];
            infoArray[0] = info;
            ContentCacheTask.Listener callback = new ContentCacheTask.Listener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // The download starts only if the item's dlStatus is 1 when the cache task
                    // finishes. Any other status leaves it alone.
                    if (info.getDlStatus() != 1)
                        return;
                    downloadStart();

                }
            };
            startContentTask(infoArray, 1, callback);

            AppLogger.logVerbose("onStart処理終了");
        }

        @Override
        public void onRemove(ContentsListInfo info) {
            AppLogger.logVerbose("onResume処理開始");
            downloadResume();
            AppLogger.logVerbose("onResume処理終了");
        }

        @Override
        public boolean isSelectable(ContentsListInfo info) {
            AppLogger.logVerbose("onPrepare処理開始");
            // Offline, the row is refused after the offline dialog is shown, so
            // checkContentAvailable with true is reached only when online.
            if (!isOnline()) {
                showOfflineDialog();
                return false;
            }
            AppLogger.logVerbose("onPrepare処理終了");
            return checkContentAvailable(info, true);
        }

        @Override
        public void onStop() {
            AppLogger.logVerbose("onStop処理開始");
            stopDownload(false);
            AppLogger.logVerbose("onStop処理終了");
        }

    };

    /**
     * Started from onTitleClick. It walks pendingTitles and, for each purchased item that is
     * neither stored nor queued, starts a download for the first such item and queues the rest
     * with rate, status and notification flag set to 0. queued lives as long as the task, so a run
     * starts at most one direct download.
     */
    protected static class CacheUpdateTask extends BaseAsyncTask<Void, Void, Void> {

        private boolean queued = false;

        private final WeakReference activityRef;

        public CacheUpdateTask(WeakReference self) {
            activityRef = self;
        }

        @Override
        protected Void doInBackground(Void... params) {
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();
            ArrayList contentList = activity.pendingTitles;
            int count = contentList.size();
            // The walk direction decides which item gets the direct download. With eligible items
            // at indices 0, 1 and 2, sortOrder 1 starts index 0 and queues 1 and 2; any other
            // sortOrder starts index 2 and queues 1 and 0.
            if (activity.sortOrder == 1) {
                for (int i = 0; i < count; i++) {
                    // Checked before each item so that a replacement started by startCacheUpdate
                    // stops this walk between items.
                    if (isCancelled()) {
                        return null;
                    }
                    ContentsListInfo info = (ContentsListInfo) contentList.get(i);
                    processContent(info);
                }
            } else {
                for (int i = count - 1; i >= 0; i--) {
                    if (isCancelled()) {
                        return null;
                    }
                    ContentsListInfo info = (ContentsListInfo) contentList.get(i);
                    processContent(info);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Resets the flag once the run completes, so the next run can again start one direct
            // download.
            queued = false;
        }

        private void processContent(ContentsListInfo info) {
            // Unpurchased items are never queued or started.
            if (info.isNotPurchased()) {
                return;
            }
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();
            DatabaseManager dm = DatabaseManager.getInstance();
            DownloadListAdapter adapter = activity.shelfData;
            String contentId = info.getContentId();
            boolean isExisted = false;
            //DBの情報からコンテンツ存在チェック
            try {
                // On a database error it logs, runs the error handler in query mode, and isExisted
                // stays false, so the item still goes on to the queue check.
                isExisted = dm.isDlContentExisted(activity, contentId);
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                if (activity.errorHandler != null) {
                    activity.errorHandler.execute(DatabaseManager.Task.TaskMode.query);
                }
            }
            boolean hasDownloadQueue = false;

            if (!isExisted) {
                try {
                    hasDownloadQueue = dm.hasDownloadQueue(activity, contentId);
                } catch (ExceptionBase e) {
                    AppLogger.logError(e.getErrorCode());
                    if (activity.errorHandler != null) {
                        activity.errorHandler.execute(DatabaseManager.Task.TaskMode.query);
                    }
                }

                // Items already in the download queue are left as they are; only items with no
                // stored file and no queue entry are touched.
                if (!hasDownloadQueue) {
                    // DL待ちの情報がどこにも無い場合

                    AppLogger.logDebug("キューが存在しない場合");

                    // 先頭の1つだけをダウンロード対象とし、残りはDL待ちとして登録する
                    if (!queued) {
                        adapter.queueDownload(info);
                        queued = true;
                    } else {
                        AppLogger.logDebug("2つ目以降は必ずDL待ちになる");
                        info.setRate(0);
                        info.setDlStatus(0);
                        info.setNotificationFlag(0);
                        adapter.saveToQueue(info);
                    }
                    // Refreshes after each item changes so the rows show queued and started states
                    // as the walk goes.
                    adapter.scheduleRefresh();
                }
            }
        }

    }

    /**
     * Derives the tab setup from the counts. Story 5 and volume 3 gives hasStoryTab true and
     * contentType 2; story 5 and volume 0 gives contentType 1; story 0 leaves contentType
     * unchanged. An intent extra then overrides the result.
     */
    private void applyStoryVolumeCounts(int storyContentsNum, int volumeContentsNum) {
        AppLogger.logDebug("story : " + storyContentsNum + ", volume : " + volumeContentsNum);
        if (storyContentsNum > 0) {
            contentType = 1;
            if (volumeContentsNum > 0) {
                hasStoryTab = true;
                contentType = 2;
            }
        }

        // On the first load the tab listener is attached later, in initAfterBookshelf, so the
        // selectTab calls below do not run onTabSelected at that point.
        Intent intent = getIntent();
        if (intent.hasExtra("volume_story_status")) {
            contentType = intent.getIntExtra("volume_story_status", contentType);

            // Extra value 2 selects tab 0. Any other value selects tab 1, and only when that tab
            // exists.
            if (contentType == 2) {
                tabLayout.selectTab(tabLayout.getTabAt(0));
            } else {
                if (hasStoryTab) {
                    tabLayout.selectTab(tabLayout.getTabAt(1));
                }
            }
        }

        // ボタンの活性/非活性
        operationLayout.updateButtonVisibility(contentType, displayStatus);
    }

    /**
     * Replaces any running status pass so that only the newest list gets its download and reading
     * state filled in and shown.
     */
    private void startStatusUpdate(ArrayList contents) {
        if (statusTask != null) {
            statusTask.cancel(true);
            statusTask = null;
        }
        statusTask = new StatusUpdateTask(selfReference, contents);
        statusTask.executeOnLegacy(new Void[0]);
    }

    /**
     * Stores one content-list API page. Mode 1 inserts purchased rows and recomputes the title's
     * unread count; mode 2 inserts unpurchased rows. onPostExecute moves on: mode 1 calls
     * syncAndRequestList, whose message 8 response comes back here as mode 2, and mode 2 reads the
     * stored list through startSortedLoad.
     */
    private static class ContentDownloadTask extends BaseAsyncTask<Void, Void, Boolean> {

        private final WeakReference activityRef;

        private final ArrayList contents;
        private final int offset;
        private final String titleId;
        private final int bookFormatId;
        private final int mode;

        public ContentDownloadTask(WeakReference self, ArrayList contents, int offset, String titleId, int bookFormatId, int mode) {
            activityRef = self;
            this.contents = contents;
            this.offset = offset;
            this.titleId = titleId;
            this.bookFormatId = bookFormatId;
            this.mode = mode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();

            try {
                if (mode == 1) {
                    DatabaseManager.getInstance().insertPurchasedContents(activity, contents,
                            titleId, bookFormatId, offset);

                    // The unread count is read after the insert so it includes the rows just
                    // written.
                    int storyUnreadCount = DatabaseManager.getInstance().getStoryUnreadCount(activity, titleId);
                    DatabaseManager.getInstance().updatePurchasedUnreadNumByCount(activity, titleId, storyUnreadCount);
                } else {
                    DatabaseManager.getInstance().insertUnpurchasedContents(activity, contents,
                            titleId, bookFormatId, offset);
                }
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                // Database failures are sent to the error handler in execute mode rather than
                // query mode.
                activity.errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A task that has been replaced must not continue the chain, or two refreshes would
            // both run their follow-up requests.
            if (isCancelled()) {
                return;
            }
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();

            if (mode == 1) {
                activity.syncAndRequestList();
            } else {
                activity.startSortedLoad(activity.loadDisplayOrder());
            }

        }
    }

    /**
     * Reads the download list for the current title in the stored display order. reloadList uses
     * it only for contentType 2 in the download view. On a database error the task cancels itself
     * and returns null.
     */
    private static class ListLoadTask extends BaseAsyncTask<Void, Void, ArrayList> {

        private final WeakReference activityRef;

        public ListLoadTask(WeakReference self) {
            activityRef = self;
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            ArrayList resultList = null;
            try {
                BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();
                int displayOrder = activity.loadDisplayOrder();
                resultList = DatabaseManager.getInstance().getDlContentListPaged
                        (activity, getTitleId2(activity), displayOrder);
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                cancel(true);
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();

            // Neither a cancelled task nor a null list changes the rows; only the loading dialog
            // is closed. Any other list still passes through StatusUpdateTask before it is shown.
            if (isCancelled() || result == null) {
                activity.closeDialog(DialogType.TAB_DATA_QUERY);
            } else {
                startStatusUpdateFor(activity, result);
            }
        }
    }

    private void startListLoad() {
        if (listLoadTask != null) {
            listLoadTask.cancel(true);
            listLoadTask = null;
        }
        listLoadTask = new ListLoadTask(selfReference);
        listLoadTask.executeOnLegacy(new Void[0]);
    }

    /**
     * A null result only closes the loading dialog. The empty message appears only in the download
     * view. In edit mode the selection keeps only what the new list holds.
     */
    private void showList(ArrayList result) {
        if (result == null) {
            closeDialog(DialogType.TAB_DATA_QUERY);
            return;
        }

        // The empty-list message appears only when the download view has zero rows; it is hidden
        // in every other case, including an empty all-status list.
        if (result.size() == 0
                && displayStatus == DisplayStatus.DL_STATUS.ordinal()) {
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.GONE);
        }

        // The adapter was built over pendingTitles, so the list is cleared and refilled in place
        // rather than replaced. Passing pendingTitles itself here would empty it, which is why
        // callers hand StatusUpdateTask a clone.
        pendingTitles.clear();
        pendingTitles.addAll(result);
        if (shelfData.displayMode == BaseCellView.Mode.EDIT) {
            // In edit mode removeFilteredTitles also recomputes the select-all icon for the new
            // rows.
            removeFilteredTitles();
        }

        shelfData.scheduleRefresh();
        closeDialog(DialogType.TAB_DATA_QUERY);
    }

    /**
     * Cancels any running cache pass before starting a new one, so two walks never queue downloads
     * at the same time.
     */
    private void startCacheUpdate() {
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        cacheUpdateTask = new CacheUpdateTask(selfReference);
        cacheUpdateTask.execute(new Void[0]);
    }

    public ArrayList getBookshelfListItems() {
        return bookshelfList;
    }

    /**
     * Returns the stored sort order for purchased content. On a database error it returns 0 and
     * runs the error handler if there is one.
     */
    @Override
    public int loadDisplayOrder() {
        DatabaseManager database = DatabaseManager.getInstance();
        Context context = getApplicationContext();
        int displayOrder = 0;
        try {
            displayOrder = database.getPurchaseContentSort2(context);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (errorHandler != null) {
                errorHandler.execute(DatabaseManager.Task.TaskMode.query);
            }
        }
        return displayOrder;
    }

    /**
     * Sends notifyItemRangeRemoved with the size taken before clearing, so the RecyclerView drops
     * exactly those rows. Does nothing when the list is already empty.
     */
    private void clearList() {
        int count = pendingTitles.size();
        if (count > 0) {
            pendingTitles.clear();
            shelfData.notifyItemRangeRemoved(0, count);
        }
    }

    /**
     * Runs directly from handleIntent, or after a successful GetDlContent response (message 24)
     * for store-read intents. Stored title info, when present, supplies name, tab counts and
     * bookshelf id; otherwise the intent's name is shown and the id may still be -999.
     */
    private void loadContentsAfterInit() {
        Context context = getApplicationContext();

        showVolumePurchased = getSettingManager().getBooleanPref(context, "PREFERENCE_KEY_PURCHASED_CONTENT_CHECK_VOLUME");
        showStoryPurchased = getSettingManager().getBooleanPref(context, "PREFERENCE_KEY_PURCHASED_CONTENT_CHECK_STORY");

        ContentTitleInfo loaclTitleInfo = loadTitleInfo(context);

        if (loaclTitleInfo != null) {
            titleName = loaclTitleInfo.getTitleNm();
            titleView.setText(titleName);


            int volumeContentsNum = loaclTitleInfo.getVolumeContentsNum();
            applyStoryVolumeCounts(loaclTitleInfo.getStoryContentsNum(), volumeContentsNum);

            bookshelfId = loaclTitleInfo.getBookshelfId();
        } else {
            titleView.setText(titleName);
        }

        // The check icon follows the flag of the tab that applyStoryVolumeCounts has just settled
        // on.
        boolean isShowPurchased = contentType == 2 ? showVolumePurchased : showStoryPurchased;
        updateCheckIcon(isShowPurchased);

        offlineLayout.setVisibility(View.GONE);

        // With a bookshelf id known, the adapter is built at once and the bookshelf list is
        // synced. Without one, the adapter waits until callBackApi receives this content-list
        // response and takes the id from it.
        if (bookshelfId != -999) {
            initAfterBookshelf();
            requestBookshelfList();
        } else {
            if (!isIndicatorVisible()) {
                showIndicatorAt(4);
            }

            // This request carries a fixed title update timestamp and no sort or purchase fields.
            // Its response arrives while bookshelfId is still -999, which callBackApi uses to
            // recognise it.
            GetContentListRequest param = new GetContentListRequest();
            param.setTitleId(titleId);
            param.setTitleUpdateDt("9999-01-01 00:00:00");
            param.setContentDispFlg(getContentDispFlag());

            GetContentListApiAccessor api = new GetContentListApiAccessor(context, param);
            runApiTask(7, api);
        }


    }


    /**
     * Does nothing without a bookshelf id. Offline it skips the API and calls
     * finishSyncNoError(true) directly, which still reloads the list from local data.
     */
    private void requestBookshelfList() {
        Context context = getApplicationContext();

        if (bookshelfId == -999) {
            return;
        }

        if (isOnline()) {
            GetBookShelfListRequest param = new GetBookShelfListRequest();

            try {
                // The setter is declared to throw ExceptionBase; a failure is logged and sent to
                // the error handler, and the request is still sent.
                param.setBookShelfUpdateDate("0000-00-00 00:00:00");
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                errorHandler.execute(DatabaseManager.Task.TaskMode.query);
            }

            GetBookShelfListApiAccessor api = new GetBookShelfListApiAccessor(context, param);
            runApiTask(5, api);
        } else {
            finishSyncNoError(true);
        }
    }

    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
        super.checkDataMove();
        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    /**
     * Request 3 when the panel is locked, otherwise 1.
     */
    @Override
    protected ApiRequest createPanelInfo() {
        if (isPanelLocked()) {
            return new ApiRequest(3);
        }
        return new ApiRequest(1);
    }

    /**
     * Every finished title sync, including the offline shortcut in requestBookshelfList, ends with
     * a list reload.
     */
    @Override
    protected void finishSyncNoError(boolean isFinishWithNoErrror) {
        AppLogger.logVerbose("onFinishAllTitleSync処理開始");
        super.finishSyncNoError(isFinishWithNoErrror);
        reloadList();
        AppLogger.logVerbose("onFinishAllTitleSync処理終了");
    }

    /**
     * Needs bindViews to have run first. gridSpacing must exist before handleIntent, because
     * handleIntent can reach setupAdapter, which calls gridSpacing.setSpanCount.
     */
    private void setupViews() {
        Intent intent = getIntent();

        gridSpacing = new GridDividerDecoration(this);
        handleIntent(intent);
        gridSpacing.setDivider(androidx.core.content.ContextCompat.getDrawable(this, R.color.divider));
        gridSpacing.setFooterDivider(androidx.core.content.ContextCompat.getDrawable(this, R.color.footer_divider));

        recyclerView.addItemDecoration(gridSpacing);
        // Keeps up to 15 off-screen rows bound so that short scrolls back do not rebind them.
        recyclerView.setItemViewCacheSize(15);

        // Passes the value 44 from getActivityId so the operation layout configures itself for
        // this screen.
        operationLayout.updateForMode(getActivityId());
        editExecutionLayout.hideForDetailActivity(this);
        emptyMessage.setText(getString(R.string.no_downloaded_content_message));
    }

    /**
     * Looks up the views and wires click targets. Every clickable view here uses this activity as
     * its listener, so all taps arrive at onClick and are told apart by view id.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyMessage = (TextView) findViewById(R.id.empty_message);
        titleView = (TextView) findViewById(R.id.title_text);
        // タブ
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        TextView backBtn = (TextView) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        ImageView displayIv = (ImageView) findViewById(R.id.setting_button);
        displayIv.setOnClickListener(this);

        operationLayout = (BookShadowOperationLayout) findViewById(R.id.operation_layout);
        operationLayout.setOnTitleOperationListener(this);

        editExecutionLayout = (BookshelfEditExecutionLayout) findViewById(R.id.edit_execution_layout); //編集実行ボタンレイアウト設定
        editExecutionLayout.setOnTitleEditExecutionListener(this); //編集実行リスナセット

        indicator = (IndicatorView) findViewById(R.id.indicator);

        reviewButton = (ImageView) findViewById(R.id.review_button);
        reviewButton.setOnClickListener(this);

        normalBar = (ViewGroup) findViewById(R.id.normal_bar);
        editBar = (ViewGroup) findViewById(R.id.edit_bar);

        final SearchHeaderView searchHeaderView = (SearchHeaderView) findViewById(R.id.search_header);
        searchHeaderView.setSearchCallback(this);

        TextView selectBtn = (TextView) findViewById(R.id.select_button);
        selectBtn.setOnClickListener(this);

        // 一覧の更新ボタンの文字設定
        final TextView textView = (TextView) findViewById(R.id.refresh_text);
        textView.setText(getString(R.string.refresh_list_text));

        offlineLayout = (LinearLayout) findViewById(R.id.offline_layout);

        TextView retryBtn = (TextView) findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(this);

        TextView backBtn2 = (TextView) findViewById(R.id.dl_list_button);
        backBtn2.setOnClickListener(this);

        noticeContainer = (ViewGroup) findViewById(R.id.notice_container);
        noticeText = (TextView) findViewById(R.id.notice_text);
        final ImageView noticeClose = (ImageView) findViewById(R.id.notice_close);
        noticeClose.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.purchased_check_layout);
        loadingLayout.setOnClickListener(this);

        favoriteIcon = (ImageView) findViewById(R.id.purchased_check_icon);
    }

    /**
     * Can run again from onNewIntent. Missing extras give bookshelf id -999 and the all-status
     * view. The stored download info for contentId decides whether a viewer should open once the
     * list is ready. Store-read intents delay loading until the GetDlContent response.
     */
    private void handleIntent(Intent intent) {
        DatabaseManager manager = DatabaseManager.getInstance();
        Context context = getApplicationContext();

        titleId = intent.getStringExtra("title_id");
        titleName = intent.getStringExtra("title_name");
        bookshelfId = intent.getIntExtra("bookshelf_id", -999);
        contentId = intent.getStringExtra("content_id");

        displayStatus = intent.getIntExtra("all_dl_status", DisplayStatus.ALL_STATUS.ordinal());

        long timeStamp = intent.getLongExtra("time_stamp", 0L);

        ContentsListInfo info = manager.getDlContentInfo(context, contentId);

        // Translate intents set result code 2 and store the intent time stamp under their own
        // preference key.
        if (isTranslateIntent(intent)) {
            setResultCode(2);
            getSettingManager().setLongPref(getApplicationContext(), "translate_chk_flg", timeStamp);
        }

        // Each intent type stores its time stamp under its own key. The next-comic flag on
        // BinBWrapper is reset to false on every intent that is not a next-comic one.
        if (isNextComicIntent(intent)) {
            getSettingManager().setLongPref(getApplicationContext(), "next_comic_flg", timeStamp);
            nextComicFlag = true;
            if (info != null) {
                pendingViewerFlag = true;
            }

            BinBWrapper.getInstance().setNextComicFlg(true);
        } else {
            BinBWrapper.getInstance().setNextComicFlg(false);
        }


        if (isNotificationIntent(intent)) {
            getSettingManager().setLongPref(getApplicationContext(), "notification_flg", timeStamp);
            // A notification intent clears nextComicFlag, so when both next-comic and notification
            // extras are present the notification handling wins.
            nextComicFlag = false;
            if (info != null) {
                pendingViewerFlag = true;
            }

            if (isDlErrorIntent(intent)) {
                getSettingManager().setLongPref(getApplicationContext(), "dl_error_flg", timeStamp);

                String contentId = intent.getStringExtra("content_id");
                DatabaseManager dm = DatabaseManager.getInstance();

                // The retry dialog appears only while the content is still in the download queue.
                if (dm.hasDownloadQueue(getApplicationContext(), contentId)) {

                    String downloadMsg = getString(R.string.dl_error_title);
                    String dlRetryMsg = getString(R.string.dl_error_retry_message);
                    openDialog(8, DialogType.DL_ERROR_RETRY, downloadMsg, dlRetryMsg, false);
                }
            }
        }

        if (isStoreReadIntent(intent)) {
            getSettingManager().setLongPref(getApplicationContext(), "store_read_flg", timeStamp);
            nextComicFlag = true;
            if (info != null) {
                pendingViewerFlag = true;
            }

            // Fetches the content named by the intent with the sample flag 0; callBackApi handles
            // the response under message 24.
            GetDlContentRequest param = new GetDlContentRequest();
            param.setContentId(contentId);
            param.setContentType(AppUtils.getContentTypeFromId(contentId));
            param.setSampleFlg(0);
            param.setStatus("AL_SCC_10000");
            runApiTask(24, new GetDlContentApiAccessor(getApplicationContext(), param));
        } else {
            loadContentsAfterInit();
        }

        // Runs for every intent, after the list load has started or been deferred.
        initShadowOperation(operationLayout);
    }


    @Override
    protected int getActivityId() {
        return 44;
    }


    /**
     * Builds the adapter for the current contentType, shows the tab bar only when both tabs exist,
     * and refreshes the new-content notice.
     */
    private void initAfterBookshelf() {
        setupAdapter();

        if (hasStoryTab) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        }
        updateNoticeView();
    }


    /**
     * Tab 0 selects contentType 2 and its flag, tab 1 contentType 1 and its flag. The adapter is
     * rebuilt because column count and row type depend on contentType, and the old rows are
     * cleared before reloading.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            MethodTracer.trace("com.google.android.material.tabs.TabLayout$OnTabSelectedListener#onTabSelected", new Object[]{tab});
            if (tab.getPosition() == 0) {
                contentType = 2;
                updateCheckIcon(showVolumePurchased);
            } else if (tab.getPosition() == 1) {
                contentType = 1;
                updateCheckIcon(showStoryPurchased);
            }

            operationLayout.updateButtonVisibility(contentType, displayStatus);

            setupAdapter();
            hideIndicator();
            updateNoticeView();
            // Runs after setupAdapter, so the removal is reported to the new adapter, which is
            // bound to the same pendingTitles list.
            clearList();

            reloadList();
            // Saves the tab under the same key that applyStoryVolumeCounts reads from the intent.
            mRevertInfo.getMap().put("volume_story_status", contentType);
            saveActivityTasks();
        }


        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Offline, it shows the offline layout, hides the empty message and the purchased check
     * layout, clears the rows and closes the loading dialog, so there is no list until the retry
     * button. Online, it cancels any pending download-list read before loading.
     */
    private void refreshList2() {
        if (!isOnline()) {
            offlineLayout.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            clearList();
            closeDialog(DialogType.TAB_DATA_QUERY);
            return;
        }

        offlineLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        showIndicatorAt(4);

        if (listLoadTask != null) {
            listLoadTask.cancel(true);
            listLoadTask = null;
        }
        loadCurrentList();

    }


    /**
     * Cancels any sorted read so that its late result cannot overwrite the download list loaded
     * next.
     */
    private void refreshStatusList() {
        offlineLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        if (sortTask != null) {
            sortTask.cancel(true);
            sortTask = null;
        }
        startListLoad();
    }


    /**
     * When the local purchased count matches the title's recorded count, the list is read from the
     * database. Otherwise the purchased list is fetched again through message 7 with the current
     * sort order.
     */
    private void loadCurrentList() {

        boolean isAllPurchased = isAllStatusCountMatch(contentType);
        int pos = loadDisplayOrder();

        if (isAllPurchased) {
            startSortedLoad(pos);
        } else {
            requestContentList(pos, 1);
        }
    }

    @Override
    protected boolean isItemIncluded(final Object info) {
        // Membership is decided by List.contains on pendingTitles, that is by
        // ContentsListInfo.equals.
        return containsContent((ContentsListInfo) info);
    }

    @Override
    protected void onContentsLoaded(ContentsListInfo info) {
        // Looks up the adapter's own item for the loaded content id and passes it on. A missing
        // item leads to the no-publish dialog in onContentSelected.
        AppLogger.logVerbose("dotbook 再ダウンロード トリガ開始（コンテンツ一覧） contentID = " + info.getContentId());
        try {
            ContentsListInfo contents =
                    ((ContentsListAdapter) shelfData).findInfo(info.getContentId());
            onContentSelected(contents);
        } catch (ExceptionBase e) {
            AppLogger.logVerbose("dotbook再ダウンロードエラー");
            AppLogger.logError(e.getErrorCode());
        } catch (Exception e) {
            AppLogger.logVerbose("dotbook再ダウンロードエラー");
            AppLogger.logError(e.toString());
        }
    }

    /**
     * Clears the selection after files are deleted. In edit mode only the rows and select-all icon
     * are refreshed; in normal mode the list is reloaded or filtered by refreshAfterEdit.
     */
    @Override
    protected void onFileDeleted() {
        super.onFileDeleted();
        shelfData.getSelectedItems().clear();
        if (shelfData.displayMode == BaseCellView.Mode.EDIT) {
            removeFilteredTitles();
            shelfData.scheduleRefresh();
        } else {
            refreshAfterEdit();
        }

    }

    /**
     * In the all-status view the list is reread with the purchase flag true, whatever the tab's
     * toggle is. In the download view the current rows are filtered in place.
     */
    private void refreshAfterEdit() {
        if (displayStatus == DisplayStatus.ALL_STATUS.ordinal()) {
            startSortedLoadWith(loadDisplayOrder(), true);
        } else {
            removeFilteredTitles();
            shelfData.scheduleRefresh();
        }
    }

    /**
     * With an item, it queues the download on the adapter before the base handling. Without one,
     * it only shows the no-publish dialog.
     */
    private void onContentSelected(ContentsListInfo info) {
        if (info != null) {
            shelfData.queueDownload(info);
            super.onContentsLoaded(info);
        } else {
            String title = getString(R.string.no_publish_message);
            openDialog(2, DialogType.NO_PUBLISH, title, false);
        }
    }

    /**
     * Acts only on available items with contentType 1. With Wi-Fi confirmation on, a network
     * present and no Wi-Fi, it asks first with dialog 20. Otherwise it starts a PurchaseCheckTask
     * that replaces any earlier one.
     */
    public void startDownloadIfNeeded(ContentsListInfo info) {

        if (checkContentAvailable(info, true)) {
            if (info.getContentType() == 1) {

                boolean isWifiConfirmationOn = DatabaseManager.getInstance().isWifiConfirmEnabled(getApplicationContext());
                boolean isOnline = AppUtils.isNetworkAvailable(getApplicationContext());
                boolean isWifi = AppUtils.isWifiConnected(getApplicationContext());

                if (isWifiConfirmationOn && isOnline && !isWifi) {
                    String msg = getString(R.string.story_wifi_confirm_message);
                    openDialog(20, DialogType.DOWNLOAD_STORY_WIFI_CONFIRM, msg);
                    // The title name is set in both branches, so the dialog path carries it to the
                    // later download as well.
                    info.setTitleName(titleName);
                } else {
                    info.setTitleName(titleName);
                    if (purchaseCheckTask != null) {
                        purchaseCheckTask.cancel(true);
                        purchaseCheckTask = null;
                    }
                    purchaseCheckTask = new AppBaseActivity.PurchaseCheckTask(selfReference, info);
                    purchaseCheckTask.execute(new Void[0]);
                }

            }
        }
    }


    @Override
    protected void downloadNotify(final int errorCode, final String contentId, final int rate, boolean isStartNotification) {
        AppLogger.logVerbose("downloadNotify処理開始");

        super.downloadNotify(errorCode, contentId, rate, isStartNotification);

        if (shelfData == null) {
            AppLogger.logVerbose("downloadNotify処理終了");
            return;
        }

        int position;

        // Codes 0, 2, 4 and 5 map to adapter updates; any other code changes nothing here. Nothing
        // happens before an adapter exists.
        switch (errorCode) {
            case 0:
                shelfData.cancelDownload(contentId);
                break;
            case 2:
                position = shelfData.pauseDownload(contentId);
                shelfData.postPositionUpdate(position);
                break;
            case 4:
                position = shelfData.cancelProgress(contentId, rate);
                if (isStartNotification) {
                    downloadingContentId = contentId;
                    downloadingRate = rate;
                    // A start notification reruns the status pass on a clone of pendingTitles.
                    // showList clears and refills pendingTitles, so passing the live list would
                    // leave it empty.
                    if (isOnline() && pendingTitles.size() > 0) {
                        startStatusUpdate((ArrayList) pendingTitles.clone());
                    }
                } else {
                    downloadingContentId = null;
                    downloadingRate = 0;
                    shelfData.postPositionUpdate(position);
                }
                break;
            case 5:
                shelfData.refreshQueue();
                break;
        }

        AppLogger.logVerbose("downloadNotify処理終了");
    }

    /**
     * Order of handling: a null message object first records a status for contentId; then message
     * 24 and message 26 are handled and return. Other ids go through the shared failure handling,
     * then content-list responses, then the null-response dialog.
     */
    @Override
    protected void callBackApi(final Message msg) {

        AppLogger.logVerbose("BookshelfDetailActivityApiコールバック開始:" + msg.what);

        super.callBackApi(msg);

        BaseResponse response = null;
        if (msg.obj == null) {
            GetDlContentRequest param2 = new GetDlContentRequest();
            param2.setContentId(contentId);
            final String status = "AL_API_10101";
            updateDlStatus(param2, status, null);
        } else {
            response = (BaseResponse) msg.obj;
        }

        // A successful GetDlContent response starts the list load that handleIntent deferred. On
        // failure a status is recorded only when a message came back, with separate statuses for a
        // timeout and other errors, and the dialog falls back to the communication error text.
        if (msg.what == 24) {
            if (response != null && response.isSuccess()) {
                loadContentsAfterInit();
            } else {
                String message = null;
                GetDlContentRequest param2 = null;
                if (response != null) {
                    param2 = (GetDlContentRequest) response.getSendParam();
                    message = response.getMessage();

                    if (message != null) {
                        if (response.isTimeOut()) {
                            final String status = "AL_API_10100";
                            updateDlStatus(param2, status, response.getCode());
                        } else {
                            final String status = "AL_API_10102_";
                            updateDlStatus(param2, status, response.getCode());
                        }
                    }

                }
                if (message == null) {
                    message = getString(R.string.communication_error_message);
                }

                openDialog(2, DialogType.NO_PUBLISH, message, false);
                hideIndicator();
            }

            AppLogger.logVerbose("BookshelfDetailActivityApiコールバック終了");
            return;
        }

        if (msg.what == 26) {
            if (response != null && response.isSuccess()) {
                final String code = response.getCode();

                // Any code other than "000000" shows the server's message. Only "000000" leads to
                // the reviewStatus checks below.
                if (!"000000".equals(code)) {
                    final String message = response.getMessage();
                    openDialog(2, DialogType.COM_DIALOG_OK, message, false);
                } else {
                    GetReviewRequest param = (GetReviewRequest) response.getSendParam();
                    GetReviewResponse responseInfo = (GetReviewResponse) response;

                    // Automatic requests only mark the review button. Manual requests show the
                    // settled dialog when reviewStatus is above 0, or open the review screen with
                    // request code 35 when it is 0. An automatic request with status 0 does
                    // nothing.
                    if (param.isAutoRequest() && responseInfo.getReviewStatus() > 0) {
                        reviewButton.setSelected(true);
                    } else if (!param.isAutoRequest() && responseInfo.getReviewStatus() > 0) {
                        //投稿完了時のダイアログを表示する
                        openPostsSettledDialog(responseInfo.getReviewStatus());
                    } else if (!param.isAutoRequest() && responseInfo.getReviewStatus() == 0) {
                        Intent intent = new Intent();
                        intent.setPackage(getApplicationContext().getPackageName());
                        intent.putExtra("title_id", titleId);
                        intent.putExtra("title_name", titleName);
                        intent.putExtra("review_value", "0");
                        startActivityForResultWith(35, intent);
                    }
                }
            } else {
                if (response != null) {
                    final String code = response.getCode();

                    if ("000003".equals(code) && !isOnline()) {
                        showOffLineDialog();
                    }
                } else {
                    final String message = getString(R.string.communication_error_message);
                    final int dialogType = 2;
                    openDialog(dialogType, DialogType.COM_DIALOG_OK, message, false);
                }
            }
            // Cleared on every message 26 path, including failures, so the review button works
            // again after any reply.
            reviewRequesting = false;
            AppLogger.logVerbose("BookshelfDetailActivityApiコールバック終了");
            return;
        }
        if (response != null && !response.isSuccess()) {
            final String code = response.getCode();
            if ("000007".equals(code)
                    && msg.what == 7) {
                // The first "000007" failure on message 7 moves retryCount from 0 to 1 and syncs
                // the bookshelf list again. A second one hides the indicator, closes the dialog
                // and resets the count to 0.
                if (retryCount < 1) {
                    retryCount++;
                    if (!isIndicatorVisible()) {
                        showIndicatorAt(4);
                    }
                    requestBookshelfList();
                } else {
                    hideIndicator();
                    closeDialog(DialogType.TAB_DATA_QUERY);
                    retryCount = 0;
                }

                AppLogger.logVerbose("BookshelfDetailActivityApiコールバック終了");
                return;
            } else {
                hideIndicator();
                closeDialog(DialogType.TAB_DATA_QUERY);
                // Offline failures close the loading UI without a dialog, and this return also
                // skips the content-list handling below.
                if (!isOnline()) {
                    return;
                }
                String msg2 = "";
                // Code "500101" on message 7 shows the local no-downloaded-content text instead of
                // the server's message.
                if ("500101".equals(code) && msg.what == 7) {
                    msg2 = getString(R.string.no_dl_content_message);
                } else {
                    msg2 = response.getMessage();
                }
                openDialog(2, DialogType.ERROR_MESSAGE, msg2, false);
            }
        }

        if (response instanceof GetContentListResponse) {
            GetContentListResponse myResponse = (GetContentListResponse) response;
            // bookshelfId is still -999 only for the first response asked for by
            // loadContentsAfterInit. That response sets up name, tabs and id, saves the id, builds
            // the adapter and then fetches the purchased list through message 7.
            if (bookshelfId == -999) {
                titleName = myResponse.getTitleNm();
                int volumeCount = myResponse.getVolumeContentsNum();
                applyStoryVolumeCounts(myResponse.getStoryContentsNum(), volumeCount);

                bookshelfId = myResponse.getBookshelfId();
                getSettingManager().setSelectBookId(getApplicationContext(), bookshelfId);

                initAfterBookshelf();
                requestContentList(loadDisplayOrder(), 1);
            } else {
                // Message 7 stores purchased rows (mode 1). Message 8 stores unpurchased rows
                // (mode 2) and records the current time as the title's unpurchased update date,
                // which syncAndRequestList later compares with.
                if (msg.what == 7) {
                    handleContentResponse(myResponse, 1);
                } else if (msg.what == 8) {
                    handleContentResponse(myResponse, 2);
                    DatabaseManager.getInstance().updateUnpurchaseUpdateDate(getApplicationContext(), titleId,
                            AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
                } else {
                    // A content-list response under any other id skips the database and goes
                    // straight to the status pass.
                    showIndicatorAt(4);
                    startStatusUpdate(myResponse.getContents());
                }
            }
        }
        if (response == null) {
            String message = getString(R.string.communication_error_message);
            openDialog(2, DialogType.OFFLINE,
                    message, false);
            hideIndicator();
        }
        AppLogger.logVerbose("BookshelfDetailActivityApiコールバック終了");
    }

    /**
     * A response without contents skips storing and reads the database directly. That also skips
     * the mode 1 follow-up request for unpurchased rows.
     */
    private void handleContentResponse(GetContentListResponse response, int mode) {
        ArrayList<ContentsListInfo> infoArrayList = response.getContents();

        if (infoArrayList == null) {
            startSortedLoad(loadDisplayOrder());
            return;
        }

        int offset = response.getOffset();
        String titleId = response.getTitleId();
        int bookFormatId = response.getBookFormatId();

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        downloadTask = new ContentDownloadTask(selfReference, infoArrayList, offset,
                titleId, bookFormatId, mode);
        downloadTask.executeOnLegacy(new Void[0]);
    }


    /**
     * autoFlag is true for the silent check in onResume and false for a button tap. The flag
     * travels in the request, so the message 26 branch can read it back from getSendParam.
     */
    private void requestReview(boolean autoFlag) {
        Context context = getApplicationContext();
        GetReviewRequest param = new GetReviewRequest();
        param.setTitleId(titleId);
        GetReviewApiAccessor api = new GetReviewApiAccessor(context, param);

        AppLogger.logDebug("[Server]GetReview:Start");

        param.setAutoRequest(autoFlag);

        final int activityMsgId = 26;
        final String message = getString(R.string.loading_message);
        final boolean cancellable = true;
        startApiTask(activityMsgId, message, cancellable, api);


    }

    /**
     * Reads the title's chapter info list once, on the UI thread, during onCreate.
     */
    private void loadBookshelfDetails() {
        bookshelfList = DatabaseManager.getInstance().getMaxChapterInfoList2(this, titleId);
    }

    /**
     * Picks the tablet layout when the application reports a tablet. setupViews already starts
     * loading through handleIntent, so bindViews must come before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (CmoaApplication.getInstance().isTabletDevice()) {
            setContentView(R.layout.activity_bookshelf_detail_tablet);
        } else {
            setContentView(R.layout.activity_bookshelf_detail);
        }
        bindViews();
        setupViews();

        loadBookshelfDetails();
    }


    protected boolean containsContent(ContentsListInfo info) {
        return pendingTitles.contains(info);
    }

    /**
     * Only changes viewMode and the bars; callers copy viewMode into shelfData.displayMode and
     * refresh the rows.
     */
    public void switchToNormalMode() {
        viewMode = BaseCellView.Mode.NORMAL;
        // Normal Menu
        normalBar.setVisibility(View.VISIBLE);
        // Edit Menu
        editBar.setVisibility(View.GONE);
    }

    public void switchToEditMode() {
        viewMode = BaseCellView.Mode.EDIT;
        // Normal Menu
        normalBar.setVisibility(View.GONE);
        // Edit Menu
        editBar.setVisibility(View.VISIBLE);
    }

    /**
     * Statuses 1, 2 and 3 each have their own text. Any other status leaves the message empty, and
     * the dialog is still shown.
     */
    private void openPostsSettledDialog(int reviewStatus) {

        String reviewMsg = new String();
        switch (reviewStatus) {
            case 1:
                reviewMsg = getString(R.string.review_prereleased_message);
                break;
            case 2:
                reviewMsg = getString(R.string.review_accepted_message);
                break;
            case 3:
                reviewMsg = getString(R.string.review_opened_message);
                break;
        }

        DialogHelper.showNoticeDialog(getSupportFragmentManager(),
                getClass().getSimpleName(),
                reviewMsg,
                getString(R.string.dialog_ok),
                new BaseDialogFragment.InputListener() {
                    @Override
                    public void onSubmit(String value) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * For zero new entries it returns null so the notice is hidden. One entry gives that content's
     * type label. Two or more give the first entry's serial suffix, the range separator and the
     * last entry's type label, all put into the new-content format string.
     */
    private String buildNewComicNotice(int contentType) {

        String contentId = "";
        String resultMsg = "";

        Context context = getApplicationContext();
        final String titleId = this.titleId;
        final int status = contentType;

        DatabaseManager dm = DatabaseManager.getInstance();
        final ArrayList resultList = dm.getNewContentList(context, titleId, status);

        final int resultCnt = resultList.size();

        if (resultCnt == 1) {
            // 内容が1つの場合
            final NewComicContentInfo info = (NewComicContentInfo) resultList.get(0);
            resultMsg = AppUtils.getUserTypeLabel(getApplicationContext(), info.getContentId());
        } else if (resultCnt > 1) {
            // 内容が複数の場合

            // 先頭コンテンツの数値部分取得
            final NewComicContentInfo firstInfo = (NewComicContentInfo) resultList.get(0);
            contentId = firstInfo.getContentId();
            final String seNum = AppUtils.parseSerialSuffix(contentId);

            // 末尾コンテンツの種別表示取得
            final NewComicContentInfo endInfo = (NewComicContentInfo) resultList.get(resultCnt - 1);
            contentId = endInfo.getContentId();
            final String typeLbl = AppUtils.getUserTypeLabel(getApplicationContext(), contentId);

            resultMsg = seNum + getString(R.string.range_separator) + typeLbl;
        } else {
            return null;
        }
        final String formatMsg = getString(R.string.new_content_notice, resultMsg);
        return formatMsg;
    }

    /**
     * Recomputed on tab change and after the adapter is built, so the notice follows contentType.
     */
    private void updateNoticeView() {
        final String message = buildNewComicNotice(contentType);
        if (message != null) {
            noticeContainer.setVisibility(View.VISIBLE);
            noticeText.setText(message);
        } else {
            noticeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null both when the title has no stored info and after a database error.
     */
    private ContentTitleInfo loadTitleInfo(Context context) {
        ContentTitleInfo titleInfo = null;
        try {
            titleInfo = DatabaseManager.getInstance().getPurchasedTitleInfo(context, titleId);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            errorHandler.execute(DatabaseManager.Task.TaskMode.query);
        }
        return titleInfo;
    }

    /**
     * Deletes the title's stored unpurchased rows when no update date is stored or the date is
     * earlier than now, then requests unpurchased contents with sort 2 as message 8.
     */
    private void syncAndRequestList() {
        Context context = getApplicationContext();
        DatabaseManager dm = DatabaseManager.getInstance();
        // 日時を比較できる形式にそろえる
        String now = AppUtils.formatDateString(AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true), false);
        String updateDate = AppUtils.formatDateString(dm.getUnpurchaseUpdateDate2(context, titleId), false);
        if (updateDate == null || now.compareTo(updateDate) > 0) {
            dm.deleteUnpurchasedContentByTitleId(context, titleId);
        }
        requestContentList(2, 2);
    }

    /**
     * dlType 2 sends message 8 and any other value message 7; the id is also set as the accessor's
     * response code so callBackApi can branch on it. For example requestContentList(3, 1) goes out
     * as message 7, sorted by 3, and is stored by handleContentResponse in mode 1.
     */
    private void requestContentList(int displayOrder, int dlType) {
        AppLogger.logDebug("sort : " + displayOrder + ", contentType : " + contentType
                + ", purchase : " + dlType);

        showIndicatorAt(4);

        int key = bookshelfId == -999 ? 0 : bookshelfId;
        BookShelfInfo infoShelf = getBookShelfInfo(key);

        Context context = getApplicationContext();

        GetContentListRequest param = new GetContentListRequest();
        // The title update date comes from the bookshelf info for the current id, or for key 0
        // while none is known.
        param.setTitleUpdateDt(infoShelf.getTitleUpdateDate());
        param.setTitleId(titleId);
        param.setSort(displayOrder);
        param.setContentType(contentType);

        param.setPurchase(dlType);
        param.setContentDispFlg(getContentDispFlag());

        int msgId = dlType == 2
                ? 8
                : 7;

        GetContentListApiAccessor api = new GetContentListApiAccessor(context, param);
        api.setResponseCode(msgId);
        if (contentListAccessor != null) {
            contentListAccessor = null;
        }
        contentListAccessor = api;
        runApiTask(msgId, api);
    }

    /**
     * Fills in download and reading state on the given items in place, walking from the end and
     * skipping unpurchased ones. It returns -1 when cancelled or on a database error, 1 in the
     * download view and 0 otherwise.
     */
    protected static class StatusUpdateTask extends BaseAsyncTask<Void, Void, Integer> {

        private final ArrayList contents;
        private final WeakReference activityRef;

        public StatusUpdateTask(WeakReference self, ArrayList contents) {
            activityRef = self;
            this.contents = contents;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();
            DatabaseManager dm = DatabaseManager.getInstance();

            for (int i = contents.size() - 1; i >= 0; i--) {

                if (isCancelled()) {
                    return -1;
                }

                ContentsListInfo info = (ContentsListInfo) contents.get(i);
                if (info.isNotPurchased()) {
                    continue;
                }

                String contentId = info.getContentId();
                int contentType = info.getContentType();

                // With no download running, downloadingContentId is null and equals returns false,
                // so no rate is copied.
                if (contentId.equals(getDownloadingContentId(activity))) {
                    info.setRate(getDownloadingRate(activity));
                }

                // DLステータス取得
                try {

                    boolean contentExists = dm.isDlContentExisted(activity, contentId);

                    // Stored items and every contentType 1 item get status 3 and a hidden download
                    // control. Other items get 4 when not queued, or the queue's own state when
                    // queued.
                    if (contentExists || contentType == 1) {
                        info.setDownLoadVisible(false);
                        info.setDlStatus(3);
                    } else {
                        int downloadState;

                        if (!dm.hasDownloadQueue(activity, contentId)) {
                            downloadState = 4;
                        } else {
                            downloadState = dm.getDownloadState(activity, contentId);
                        }

                        info.setDlStatus(downloadState);
                        info.setDownLoadVisible(true);
                    }

                    boolean readingFlag = false;

                    // contentType 2 uses the read record. Other types count as read once their
                    // download limit has passed or dispFlg is 2, and otherwise use the reading
                    // record.
                    if (contentType == 2) {
                        readingFlag = dm.isContentRead(activity, contentId);
                    } else {
                        String gmtDateTime = AppUtils.convertDateToGmt(info.getDlLimitDt());
                        boolean expired = AppUtils.isBeforeNow(gmtDateTime);

                        if (expired || info.getDispFlg() == 2) {
                            readingFlag = true;
                        } else {
                            readingFlag = dm.isContentReading(activity, contentId);
                        }
                    }

                    info.setReadingFlag(readingFlag);

                } catch (ExceptionBase e) {
                    AppLogger.logError(e.getErrorCode());
                    activity.errorHandler.execute(DatabaseManager.Task.TaskMode.query);
                    return -1;
                }
            }

            if (activity.displayStatus == DisplayStatus.DL_STATUS.ordinal()) {
                return 1;
            }
            AppLogger.logDebug("adapter add update");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();

            if (isCancelled()) {
                activity.closeDialog(DialogType.TAB_DATA_QUERY);
                return;
            }

            // The list is shown for every finished run that was not cancelled, including a -1
            // result after a database error.
            showListFor(activity, contents);

            if (result == 1) {
                // Consumes the pending-viewer flag once. The viewer opens only if the intent's
                // content is in the adapter, with its trial flag passed through.
                if (isPendingViewer(activity)) {
                    setPendingViewer(activity, false);
                    ContentsListInfo info = ((ContentsListAdapter) activity.shelfData).findInfo(getPendingContentId(activity));
                    if (info != null) {
                        activity.startViewerTask(getTitleName(activity), info.getContentId(),
                                info.getTrialFlg() == 1);
                    }
                }
            } else if (result == 0) {

                // Consumes the next-comic flag once and asks the adapter to resume the intent's
                // content if it is paused.
                if (isNextComicFlag(activity)) {
                    setNextComicFlag(activity, false);
                    activity.shelfData.resumeIfPaused(getPendingContentId(activity));
                }
            }
            activity.hideIndicator();
        }

    }

    /**
     * Reads the title's contents from the database for the given sort, current contentType and
     * purchase flag. Shows the indicator before the read and cancels itself on a database error.
     */
    private static class CacheListTask extends BaseAsyncTask<Void, Void, ArrayList> {

        private final int sortType;
        private final WeakReference activityRef;
        private boolean flag = false;

        public CacheListTask(WeakReference self, int sortType, boolean purchaseFlag) {
            activityRef = self;
            this.sortType = sortType;
            flag = purchaseFlag;
        }

        @Override
        protected ArrayList doInBackground(Void... params) {

            ArrayList infoList = null;
            try {
                BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();
                infoList = DatabaseManager.getInstance().getContentList(activity,
                        getTitleId2(activity), sortType, getContentType(activity), flag);
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                cancel(true);
            }

            return infoList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();
            activity.showIndicatorAt(4);
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);
            BookshelfDetailActivity activity = (BookshelfDetailActivity) activityRef.get();

            if (isCancelled() || result == null) {
                activity.closeDialog(DialogType.TAB_DATA_QUERY);
            } else {

                // An empty result is shown directly because there is nothing for the status pass
                // to fill; a non-empty one goes through StatusUpdateTask first.
                if (result.size() == 0) {
                    AppLogger.logDebug("Cache is none.");
                    showListFor(activity, result);
                    activity.hideIndicator();
                } else {
                    AppLogger.logDebug("Set cache data.");
                    startStatusUpdateFor(activity, result);
                }
            }
        }

    }

    /**
     * Starts the queue-filling pass only when online.
     */
    @Override
    public void onTitleClick() {
        if (!isOnline()) {
            showOfflineDialog();
            return;
        }

        startCacheUpdate();
    }

    /**
     * The select-all icon is on only when something is selected, the list is not empty and every
     * purchased row is selected.
     */
    @Override
    public void removeFilteredTitles() {
        super.removeFilteredTitles();

        LinkedHashMap selected = shelfData.getSelectedItems();
        boolean isAllSelect = false;

        if (selected.size() == 0 || pendingTitles.size() == 0) {
            isAllSelect = false;
        } else {
            isAllSelect = allPurchased(selected);
        }
        ImageView icon = editExecutionLayout.getIvSelectAll();
        setCheckIcon(icon, isAllSelect);

    }

    /**
     * The map is keyed by content id. Unpurchased rows are ignored, so a list that has only
     * unpurchased rows returns true.
     */
    private boolean allPurchased(LinkedHashMap ary) {
        ArrayList titles = null;
        titles = pendingTitles;
        for (int i = 0; i < titles.size(); i++) {
            ContentsListInfo info = (ContentsListInfo) titles.get(i);

            //購入商品以外は処理しない
            if (info.isNotPurchased()) {
                continue;
            }

            if (!ary.containsKey(info.getContentId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the toggle of the current tab as the purchase flag for the database read.
     */
    private void startSortedLoad(int sortType) {
        AppLogger.logDebug("sort : " + sortType);
        boolean isAll = contentType == 2 ?
                showVolumePurchased : showStoryPurchased;
        startSortedLoadWith(sortType, isAll);
    }

    /**
     * Replaces any running sorted read so that only the newest sort and flag reach the list.
     */
    private void startSortedLoadWith(int sortType, boolean includesPurchase) {
        AppLogger.logDebug("sort : " + sortType);

        if (sortTask != null) {
            sortTask.cancel(true);
            sortTask = null;
        }
        sortTask = new CacheListTask(selfReference, sortType, includesPurchase);
        sortTask.executeOnLegacy(new Void[0]);
    }

    /**
     * Clears the selection first. The loading dialog is opened only when online. contentType 2 in
     * the download view reads the local download list; every other case goes through refreshList2,
     * which needs a network.
     */
    private void reloadList() {
        shelfData.getSelectedItems().clear();

        if (isOnline()) {
            String message = getString(R.string.loading_message);
            openDialog(14, DialogType.TAB_DATA_QUERY, message, false);
        }

        if (contentType == 2) {
            if (displayStatus == DisplayStatus.DL_STATUS.ordinal()) {
                refreshStatusList();
            } else {
                refreshList2();
            }
        } else {
            refreshList2();
        }
    }

    /**
     * Returns 0 when the content display setting is off and -999 otherwise; an error in reading
     * the setting also leaves -999.
     */
    private int getContentDispFlag() {

        int contentDispFlag = -999;

        try {
            DatabaseManager dbm = DatabaseManager.getInstance();
            boolean isContentDisp = dbm.isContentDispEnabled(getApplicationContext());

            if (!isContentDisp) {
                contentDispFlag = 0;
            }
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
        } catch (Exception e) {
            AppLogger.logError(e.toString());
        }

        return contentDispFlag;

    }

    /**
     * Going back from this screen switches to the download view instead of leaving it.
     */
    @Override
    protected void returnToPreviousScreen() {
        onDlClick();
    }

    /**
     * Outside the all-status view it returns true. Inside it, it compares the local purchased
     * count for the tab with the title's recorded count: 10 recorded and 10 local gives true, 10
     * and 8 gives false, and a recorded count of 0 gives false.
     */
    private boolean isAllStatusCountMatch(int contentType) {

        if (displayStatus != DisplayStatus.ALL_STATUS.ordinal()) {
            return true;
        }

        Context context = getApplicationContext();
        DatabaseManager dbm = DatabaseManager.getInstance();

        int tabCountLocal = dbm.getPurchasedContentCount(
                context, titleId, contentType);

        final ContentTitleInfo info = dbm.getPurchasedTitleInfo(context, titleId);
        dbm.getPurchasedContentCount(context, titleId, 2);
        dbm.getPurchasedContentCount(context, titleId, 1);

        int tabCountRemote;

        if (info != null) {
            if (contentType == 2) {
                tabCountRemote = info.getVolumeContentsNum();
            } else {
                tabCountRemote = info.getStoryContentsNum();
            }
        } else {
            tabCountRemote = 0;
        }

        if (tabCountRemote <= 0 || tabCountRemote != tabCountLocal) {
            return false;
        }
        return true;
    }

    /**
     * Ignored for contentType 1. Otherwise a bound row puts the screen into edit mode through
     * onStatusClick.
     */
    @Override
    public void onItemBound(RecyclerView.ViewHolder holder) {
        if (contentType == 1) {
            return;
        }
        onStatusClick();
    }

    @Override
    public void refreshList() {
        reloadList();
    }

    /**
     * Enters edit mode, hands the mode to the adapter, then reloads or filters the list for
     * selection.
     */
    @Override
    public void onStatusClick() {
        switchToEditMode();
        shelfData.displayMode = viewMode;
        refreshAfterEdit();
    }

    /**
     * When every purchased row is already selected it deselects them all, otherwise it selects
     * them all. Unpurchased rows are never toggled, and every row is notified with this as
     * payload.
     */
    @Override
    public void onSelectAllClick() {
        boolean isAllSelect = !allPurchased(shelfData.getSelectedItems());
        for (ContentsListInfo info : (ArrayList<ContentsListInfo>) pendingTitles) {
            if (info.isNotPurchased()) {
                continue;
            }
            shelfData.onToggle(info, isAllSelect);
        }
        shelfData.notifyItemRangeChanged(0, shelfData.getItemCount(), this);
        setCheckIcon(editExecutionLayout.getIvSelectAll(), isAllSelect);
    }

    /**
     * Switches to the download view, updates the menu for the current tab and reloads the list.
     */
    @Override
    public void onDlClick() {
        displayStatus = DisplayStatus.DL_STATUS.ordinal();
        updateShadowOperation(operationLayout, true);
        operationLayout.updateButtonVisibility(contentType, displayStatus);
        reloadList();
    }

    private void updateCheckIcon(boolean isShowPurchased) {
        if (isShowPurchased) {
            favoriteIcon.setImageResource(R.drawable.ic_check_on);
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_check_off);
        }
    }

    /**
     * Switches to the all-status view and hides the empty message, which only applies to the
     * download view, before reloading.
     */
    @Override
    public void onAllClick() {
        displayStatus = DisplayStatus.ALL_STATUS.ordinal();
        updateShadowOperation(operationLayout, true);
        operationLayout.updateButtonVisibility(contentType, displayStatus);
        emptyMessage.setVisibility(View.GONE);
        reloadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logVerbose("onActivityResult処理開始");
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 51 and 10 return the screen to normal mode; every result then reloads the
        // list.
        if (requestCode == 51 || requestCode == 10) {
            switchToNormalMode();
            shelfData.displayMode = viewMode;
        }
        reloadList();
        AppLogger.logVerbose("onActivityResult処理終了");
    }

    @Override
    public void onClick(final View view) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
        super.onClick(view);

        // Back finishes the screen and also calls removeActivity.
        if (view.getId() == R.id.back_button) {
            finish();
            removeActivity();
        } else if (view.getId() == R.id.review_button) {
            if (reviewRequesting) {
                return;
            }

            if (isOnline()) {
                requestReview(false);
                reviewRequesting = true;
            } else {
                showOfflineDialog();
            }
        } else if (view.getId() == R.id.select_button) {
            // Only leaves edit mode; a tap in normal mode does nothing.
            if (shelfData.displayMode == BaseCellView.Mode.NORMAL) {
                return;
            }
            switchToNormalMode();
            shelfData.displayMode = viewMode;
            refreshList();
        } else if (view.getId() == R.id.retry_button) {
            refreshList();
        } else if (view.getId() == R.id.dl_list_button) {
            returnToPreviousScreen();
        } else if (view.getId() == R.id.notice_close) {
            // Records the dismissal of the new-content notice for the current tab before hiding
            // it.
            DatabaseManager.getInstance().updatePurchaseDispFlg2(
                    getApplicationContext(), titleId, contentType);
            noticeContainer.setVisibility(View.GONE);
        } else if (view.getId() == R.id.purchased_check_layout) {

            // Flips and saves the current tab's toggle, then rereads the list with the new
            // purchase flag.
            if (contentType == 2) {
                showVolumePurchased = !showVolumePurchased;
                updateCheckIcon(showVolumePurchased);
                getSettingManager().writeBooleanKey(getApplicationContext(),
                        "PREFERENCE_KEY_PURCHASED_CONTENT_CHECK_VOLUME",
                        showVolumePurchased);
            } else {
                showStoryPurchased = !showStoryPurchased;
                updateCheckIcon(showStoryPurchased);
                getSettingManager().writeBooleanKey(getApplicationContext(),
                        "PREFERENCE_KEY_PURCHASED_CONTENT_CHECK_STORY",
                        showStoryPurchased);
            }
            startSortedLoad(loadDisplayOrder());
        }
    }

    /**
     * These static helpers give the static task classes read and write access to the activity's
     * private state through the instance they get from selfReference.
     */
    static String getTitleId2(BookshelfDetailActivity activity) {
        return activity.titleId;
    }

    static int getContentType(BookshelfDetailActivity activity) {
        return activity.contentType;
    }

    static void showListFor(BookshelfDetailActivity activity, ArrayList result) {
        activity.showList(result);
    }

    static void startStatusUpdateFor(BookshelfDetailActivity activity, ArrayList result) {
        activity.startStatusUpdate(result);
    }

    static String getDownloadingContentId(BookshelfDetailActivity activity) {
        return activity.downloadingContentId;
    }

    static int getDownloadingRate(BookshelfDetailActivity activity) {
        return activity.downloadingRate;
    }

    static boolean isPendingViewer(BookshelfDetailActivity activity) {
        return activity.pendingViewerFlag;
    }

    static String getPendingContentId(BookshelfDetailActivity activity) {
        return activity.contentId;
    }

    static String getTitleName(BookshelfDetailActivity activity) {
        return activity.titleName;
    }

    static void setPendingViewer(BookshelfDetailActivity activity, boolean value) {
        activity.pendingViewerFlag = value;
    }

    static boolean isNextComicFlag(BookshelfDetailActivity activity) {
        return activity.nextComicFlag;
    }

    static void setNextComicFlag(BookshelfDetailActivity activity, boolean value) {
        activity.nextComicFlag = value;
    }

    /**
     * Confirms deletion outside the download view. The checks run on a new thread, and any notice
     * is posted back through runOnUiThread.
     */
    private static class DeleteConfirmListener implements BaseDialogFragment.InputListener {
        BookshelfDetailActivity activity;
        View view;
        LinkedHashMap selected;

        public DeleteConfirmListener(final BookshelfDetailActivity activity, final View view,
                                     final LinkedHashMap selected) {
            this.activity = activity;
            this.view = view;
            this.selected = selected;
        }

        private void showFirstNotice() {
            String msg1 = activity.getString(R.string.delete_failed_message);

            DialogHelper.showNoticeDialog(activity.getSupportFragmentManager(),
                    getClass().getSimpleName(),
                    msg1,
                    activity.getString(R.string.dialog_ok),
                    new DeleteNoticeCallback(this));
        }

        private void showSecondNotice() {
            String msg2 = activity.getString(R.string.delete_partial_failed_message);

            DialogHelper.showNoticeDialog(activity.getSupportFragmentManager(),
                    getClass().getSimpleName(),
                    msg2,
                    activity.getString(R.string.dialog_ok),
                    new DeleteResultCallback(this));
        }

        /**
         * Walks the selection from the end. An item with no stored file counts as an error when it
         * is still queued or when the parent directory of its derived file path is missing; every
         * other item counts as deletable.
         */
        private void deleteSelected(final LinkedHashMap selected) {
            ArrayList infoList = new ArrayList(selected.values());

            DatabaseManager dm = DatabaseManager.getInstance();

            boolean hasDeletable = false;
            boolean hasError = false;

            for (int i = infoList.size() - 1; i >= 0; i--) {
                ContentsListInfo serInfo = (ContentsListInfo) infoList.get(i);
                String contentId = serInfo.getContentId();
                boolean isExistedINT = dm.isDlContentExistedWithFlag(activity.getApplicationContext(), contentId, false);
                boolean hasDownloadQueue = dm.hasDownloadQueue(activity.getApplicationContext(), contentId);

                if (!isExistedINT) {
                    if (hasDownloadQueue) {
                        hasError = true;
                        continue;
                    }
                    ContentsListInfo infoold = dm.getPurchasedContentInfo(activity.getApplicationContext(), contentId);
                    //ファイル存在チェック
                    String newFileName9 = FileUtils.resolveStoragePath(AppUtils.buildDownloadToken(activity.getApplicationContext(),
                            contentId,
                            infoold.getTitleId(),
                            AppUtils.getFileExtension(infoold.getBookFormatId()),
                            infoold.getTrialFlg()));
                    StringBuilder sb9 = new StringBuilder(newFileName9);
                    // Cuts the path at its last slash to test for the containing directory rather
                    // than the file.
                    if (!FileUtils.fileExists(sb9.delete(sb9.lastIndexOf("/"), sb9.length()).toString())) {
                        hasError = true;
                        continue;
                    }
                }
                hasDeletable = true;
            }

            // With 3 items selected, one queued and not stored and two stored, deletion runs in
            // mode 2 and the partial-failure notice follows. With nothing deletable only the
            // failure notice is shown.
            if (!hasDeletable) {
                activity.runOnUiThread(() -> showFirstNotice());
            } else {
                activity.loadShelfInBackground(2, activity.shelfData);

                if (hasError) {
                    activity.runOnUiThread(() -> showSecondNotice());
                }
            }
        }

        @Override
        public void onSubmit(final String valStr) {

            // The button is enabled again as soon as the dialog is answered, before the background
            // checks finish.
            view.setEnabled(true);

            new Thread(() -> deleteSelected(selected)).start();

        }

        @Override
        public void onCancel() {
            view.setEnabled(true);
        }
    }

    /**
     * Dismissing the failure notice takes no further action.
     */
    private static class DeleteNoticeCallback implements BaseDialogFragment.InputListener {

        final DeleteConfirmListener listener;

        DeleteNoticeCallback(DeleteConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSubmit(String value) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Dismissing the partial-failure notice takes no further action.
     */
    private static class DeleteResultCallback implements BaseDialogFragment.InputListener {

        final DeleteConfirmListener listener;

        DeleteResultCallback(DeleteConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSubmit(String value) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Does nothing with an empty selection. The button stays disabled until the confirmation is
     * answered. In the download view a confirmed delete runs mode 4 at once; elsewhere
     * DeleteConfirmListener checks each item first.
     */
    @Override
    public void onDlDeleteClick(final View view) {
        final LinkedHashMap selected = shelfData.getSelectedItems();
        if (selected.size() == 0) {
            return;
        }

        view.setEnabled(false);

        if (displayStatus == DisplayStatus.DL_STATUS.ordinal()) {
            DialogHelper.showAlertDialog(getSupportFragmentManager(),
                    getClass().getSimpleName(),
                    getString(R.string.delete_confirm_title),
                    getString(R.string.delete_confirm_message),
                    getString(R.string.dialog_ok),
                    getString(R.string.dialog_cancel),
                    new BaseDialogFragment.InputListener() {

                        @Override
                        public void onSubmit(String value) {
                            view.setEnabled(true);
                            loadShelfInBackground(4, shelfData);
                        }

                        @Override
                        public void onCancel() {
                            view.setEnabled(true);
                        }
                    });
        } else {
            final DeleteConfirmListener listener = new DeleteConfirmListener(this, view, selected);
            DialogHelper.showAlertDialog(getSupportFragmentManager(),
                    getClass().getSimpleName(),
                    getString(R.string.delete_confirm_title),
                    getString(R.string.delete_confirm_message),
                    getString(R.string.dialog_ok),
                    getString(R.string.dialog_cancel),
                    listener);
        }
    }

    /**
     * Clears the old rows, then runs handleIntent with the new extras, which reloads the title.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        clearList();
        handleIntent(intent);
    }

    /**
     * Silently checks the review state on each resume while online, so the review button shows an
     * existing review.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isOnline()) {
            requestReview(true);
        }
        setupFooterNav();
    }

    @Override
    protected void updateNotify() {
        AppLogger.logVerbose("updateNotify処理開始");
        super.updateNotify();
        // Reruns the status pass on a clone of pendingTitles, for the same reason as in
        // downloadNotify.
        if (shelfData != null) {
            startStatusUpdate((ArrayList) pendingTitles.clone());
        }
        AppLogger.logVerbose("updateNotify処理終了");
    }

    /**
     * Creates a new adapter over pendingTitles on every call. contentType 2 in cover style uses
     * the application's column count; every other combination uses one column. The display icon
     * changes only for contentType 2.
     */
    private void setupAdapter() {

        // 表示方式の保持
        DatabaseManager dm = DatabaseManager.getInstance();
        displayMode = dm.getContentListState2(this);

        shelfData = new ContentsListAdapter(this, pendingTitles, contentType, displayMode);

        int columnNumber = 1;
        if (contentType == 2) {
            if (displayMode == DownloadListAdapter.CoverStyle.COVER.ordinal()) {
                columnNumber = CmoaApplication.getInstance().getMaxColumns();
                operationLayout.getDisplayIv().setImageResource(R.drawable.ic_display_cover);
            } else {
                operationLayout.getDisplayIv().setImageResource(R.drawable.ic_display_list);
            }
        }

        // The new adapter takes the current viewMode, so edit mode survives a rebuild.
        shelfData.displayMode = this.viewMode; //表示モード設定
        shelfData.setController(itemListener);
        gridSpacing.setSpanCount(columnNumber);

        BookshelfGridLayoutManager layoutMgr = new BookshelfGridLayoutManager(this, columnNumber);
        recyclerView.setLayoutManager(layoutMgr);
        recyclerView.setAdapter(shelfData);

    }


    //ソートメニュー実行
    @Override
    public void onSortClick(final View v) {

        DatabaseManager dm = DatabaseManager.getInstance();
        List<String> sortList = Arrays.asList(getResources().getStringArray(R.array.sort_items));

        final int sort = loadDisplayOrder();

        // The popup preselects the entry at sort - 1. Changes are refused offline in the
        // all-status view, and picking the current entry does nothing; otherwise the position is
        // saved and the list reloaded.
        DialogHelper.showPopupList(this,
                sortList,
                v,
                false,
                sort - 1,
                (position) -> {

                    if (displayStatus == DisplayStatus.ALL_STATUS.ordinal() && !isOnline()) {
                        showOfflineDialog();
                        return;
                    }

                    if (sort == position + 1) {
                        return;
                    }

                    dm.setIntSetting(getApplicationContext(),
                            "KEY_PURCHASED_CONTENT_SORT",
                            position);

                    reloadList();
                });
    }

    @Override
    public void onDisplayClick(final View v) {

        // Cover style becomes tile cover; any other style becomes cover. The choice is saved, and
        // setupAdapter reads it back before rebuilding.
        int displayMode2 = displayMode;

        if (displayMode2 == DownloadListAdapter.CoverStyle.COVER.ordinal()) {
            displayMode2 = DownloadListAdapter.CoverStyle.TILE_COVER.ordinal();
        } else {
            displayMode2 = DownloadListAdapter.CoverStyle.COVER.ordinal();
        }

        DatabaseManager dm = DatabaseManager.getInstance();
        dm.setIntSetting(this, "KEY_CONTENT_LIST_STATE", displayMode2);

        setupAdapter();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the adapter so the column count and layout manager match the new configuration.
        setupAdapter();
    }
}
