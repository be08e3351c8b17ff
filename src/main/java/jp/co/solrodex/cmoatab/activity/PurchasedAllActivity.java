/*
 * Shows a title list in a grid, and lets the user filter, sort, search and select titles in an
 * edit mode to hide, move or delete them. Every load starts in reloadList. In the all-titles
 * status it needs the network and either searches remotely or runs LoadPurchasedTask. In any other
 * status it searches locally or runs RefreshPurchasedTask. Each path ends in showResults, which
 * replaces the shared contents list that the ContentTitleAdapter in shelfData draws from, and then
 * onListUpdated hides the indicator. The cover style and the sort order are read from
 * DatabaseManager settings, and viewMode is copied into shelfData.displayMode before items are
 * rebound.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bookshelf.DownloadListAdapter.CoverStyle;
import app.bookshelf.ContentTitleAdapter;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.data.DatabaseManager;
import app.data.DatabaseManager.Task.TaskMode;
import app.data.DatabaseManager.SearchListener;
import app.ui.widget.GridDividerDecoration;
import app.shelf.items.BaseCellView.Mode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.menu.BookShadowOperationLayout;
import jp.co.solrodex.cmoatab.menu.BookshelfEditExecutionLayout;
import jp.co.solrodex.cmoatab.uiparts.BookshelfGridLayoutManager;
import jp.co.solrodex.cmoatab.uiparts.IndicatorView;
import jp.co.solrodex.cmoatab.uiparts.SearchHeaderView;
import jp.co.solrodex.cmoatab.util.dialog.FilterPopup;

import app.panel.ApiRequest;
import app.tracing.MethodTracer;

/**
 * Receives the display, filter, sort, status, download and all callbacks from the operation panel
 * and the select-all, hide, move and delete callbacks from the edit panel; bindViews registers
 * this activity with both panels.
 */
public class PurchasedAllActivity extends BookshelfBaseActivity implements
        BookShadowOperationLayout.OnBookshelfOperationListener,
        BookshelfEditExecutionLayout.OnEditExecutionListener {

    private GridDividerDecoration gridDecoration;
	private RecyclerView recyclerView;
    private TextView emptyText;
    private BookShadowOperationLayout operationLayout;
    private BookshelfEditExecutionLayout editExecutionLayout;
    private ViewGroup normalLayout;
    private ViewGroup editLayout;
    private TextView titleText;
    private TextView editTitleText;
    private TextView searchClearText;
    private LinearLayout offlineLayout;
    private FilterPopup filterPopup;
    private SearchHeaderView searchHeaderView;
    private TextView statusText;

    /**
     * Only one load task is kept. startLoadTask cancels the previous one first, and onLoadFinished
     * checks isCancelled, so a late result from an older query is dropped.
     */
    private LoadPurchasedTask loadTask2 = null;
    /**
     * Kept and replaced the same way as loadTask2, by startRefreshTask.
     */
    private RefreshPurchasedTask refreshTask = null;
	
	// 表示中の書籍リスト
	private final List contents = new ArrayList();
    // 絞り込み条件のリスト
    private final ArrayList filterList = new ArrayList();
    /**
     * CoverStyle ordinal of the adapter that was built last; refreshDisplayType compares it with
     * the stored setting to decide whether to rebuild.
     */
    private int displayType = CoverStyle.COVER.ordinal();

    /**
     * When true, reloadList routes through searchLocal or searchRemote with searchKeyword, and the
     * headers show the keyword instead of the plain title.
     */
    protected boolean searching;
    protected String searchKeyword;

    /**
     * Shared by both search methods. Each onSearchItem batch goes through showResults, which
     * clears contents before adding, so a later batch replaces an earlier one instead of adding to
     * it.
     */
    private final SearchListener loadListener = new SearchListener() {
        private void applyList(final ArrayList list) {
            applyResults(PurchasedAllActivity.this, list);
            onListUpdated();
        }

        @Override
        public void onSearchItem(int offset, int limit, int allCount,
                int itemCount, int order, boolean isLast, final ArrayList list) {
            // showResults touches views and the adapter, so the batch is applied on the UI thread.
            runOnUiThread(() -> applyList(list) );
        }

        @Override
        public void onSearchComplete() {
            if (errorHandler != null) {
                // When the search finishes, TaskMode.query is handed to errorHandler, but only if
                // one is set.
                errorHandler.execute(TaskMode.query);
            }
        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing forced=true rebuilds the adapter even if the style is unchanged, so the column
        // count is read again from CmoaApplication after rotation or resizing.
        refreshDisplayType(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CmoaApplication.getInstance().isTabletDevice()) {
            setContentView(R.layout.bookshelf_all_purchased_tablet);
        } else {
            setContentView(R.layout.bookshelf_all_purchased);
        }

        // bindViews must run first, because setupContent uses recyclerView, operationLayout, the
        // header views and the indicator that it looks up.
        bindViews();
        setupContent();
    }

    /**
     * A static bridge that lets the static task classes and the listener reach the private
     * showResults.
     */
    static void applyResults(PurchasedAllActivity activity, ArrayList list) {
        activity.showResults(list);
    }

    private void clearContents() {
        // The size is taken before clear(), because after it the list is empty and the removed
        // range would be zero.
        int listSize = contents.size();
        if (listSize > 0) {
            contents.clear();
            shelfData.notifyItemRangeRemoved(0, listSize);
        }
    }

    /**
     * The order argument is handed to the task as its statusCode and ends up as the last argument
     * of getPurchasedTitleListAll.
     */
    private void startLoadTask(int order) {
        if (loadTask2 != null) {
            loadTask2.cancel(true);
            loadTask2 = null;
        }
        // リスト取得
        loadTask2 = new LoadPurchasedTask(selfReference, order);
        loadTask2.execute();
    }

    /**
     * Holds the activity only through a WeakReference, so a running task does not keep a finished
     * activity in memory.
     */
    protected static class LoadPurchasedTask extends AsyncTask<Void, Void, ArrayList> {
        private final WeakReference activityRef;
        private final int statusCode;

        public LoadPurchasedTask(final WeakReference activityRef, int statusCode) {
            this.activityRef = activityRef;
            this.statusCode = statusCode;
        }

        /**
         * Reads the filter labels and flags from the activity on the background thread, then
         * queries every title. Any exception cancels the task and yields null.
         */
        protected ArrayList loadInBackground(Void... params) {
            try {
                PurchasedAllActivity activity = ((PurchasedAllActivity) activityRef
                        .get());
                final ArrayList bundles = activity.getSelectedList();
                final boolean[] filter = activity.getFilterFlags();
                return DatabaseManager.getInstance().
                        getPurchasedTitleListAll(activity, filter, bundles, statusCode);
            } catch (Exception e) {
                this.cancel(true);
            }
            return null;
        }

        protected void onLoadFinished(ArrayList list) {
            super.onPostExecute(list);
            // Results are applied only when the task was not cancelled and the query returned a
            // list, so a failed or superseded load leaves the screen as it was.
            if (!isCancelled() && list != null) {
                final PurchasedAllActivity activity = ((PurchasedAllActivity) activityRef
                        .get());
                applyResults(activity, list);
                activity.onListUpdated();
            }
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            onLoadFinished(list);
        }
    }

    /**
     * Normalizes the keyword and escapes it for a LIKE pattern, then searches with the stored sort
     * order, the filter labels and the flags. Results come back through loadListener.
     */
    private void searchLocal(String searchKey) {
        // 検索キーワードの無害化
        searchKey = AppUtils.escapeLikePattern(AppUtils.normalizeText(searchKey));
        final int status = loadDisplayOrder();
        final ArrayList bundles = getSelectedList();
        final boolean[] filter = getFilterFlags();

        DatabaseManager.getInstance().searchTitles(this,
                searchKey, filter, bundles, status, loadListener);
    }

    /**
     * Prepares the keyword the same way as searchLocal but calls searchPurchasedTitles. reloadList
     * uses it only in the all-titles status while online.
     */
    private void searchRemote(String searchKey) {
        // 検索キーワードの無害化
        searchKey = AppUtils.escapeLikePattern(AppUtils.normalizeText(searchKey));
        final ArrayList bundles = getSelectedList();
        final boolean[] filter = getFilterFlags();
        final int sort = loadDisplayOrder();
        DatabaseManager.getInstance().searchPurchasedTitles(
                this, searchKey, filter, bundles, sort, loadListener);
    }

    private void startRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // リスト取得
        refreshTask = new RefreshPurchasedTask(selfReference);
        refreshTask.execute();
    }

    /**
     * Unlike LoadPurchasedTask, it reads the sort order itself, calls getTitleList and catches
     * only ExceptionBase, which it logs by error code before cancelling.
     */
    private static class RefreshPurchasedTask extends AsyncTask<Void, Void, ArrayList> {
        private final WeakReference activityRef;

        public RefreshPurchasedTask(final WeakReference activityRef) {
            this.activityRef = activityRef;
        }

        protected ArrayList loadInBackground(Void... params) {
            final PurchasedAllActivity activity = (PurchasedAllActivity) activityRef.get();
            final DatabaseManager dbManager = DatabaseManager.getInstance();
            try {
                // ソート
                final int orderNo = activity.loadDisplayOrder();
                final ArrayList bundles = activity.getSelectedList();
                final boolean[] filter = activity.getFilterFlags();
                // コンテンツリスト取得
                final ArrayList<ContentTitleInfo> results =
                        dbManager.getTitleList(activity, filter, bundles, orderNo);
                return results;
            } catch (ExceptionBase e) {
                // エラーコードの出力
                AppLogger.logError(e.getErrorCode());
                // キャンセル
                this.cancel(true);
            }
            return null;
        }

        protected void onLoadFinished(ArrayList list) {
            super.onPostExecute(list);
            if (!isCancelled() && list != null) {
                final PurchasedAllActivity activity = (PurchasedAllActivity) activityRef.get();
                applyResults(activity, list);
                activity.onListUpdated();
            }
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            onLoadFinished(list);
        }
    }

    /**
     * These are the items ticked in edit mode, which the adapter keeps. They are separate from
     * getSelectedList, which returns filter labels.
     */
    private LinkedHashMap getSelectedMap() {
        return shelfData.getSelectedItems();
    }

    /**
     * Picks the data source from displayStatus and searching. Example: all-titles status, online,
     * not searching → shows the indicator and calls startLoadTask with the stored order. Any other
     * status while searching → searchLocal, with no indicator.
     */
    private void reloadList() {
        if (displayStatus == DisplayStatus.ALL_STATUS.ordinal()) {
            // Offline in the all-titles status, the offline layout replaces both the list and the
            // empty text, and the method returns before showing any indicator.
            if (!isOnline()) {
                offlineLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                clearContents();
                return;
            } else {
                offlineLayout.setVisibility(View.GONE);
            }
            // The indicator is shown only on the all-titles path; onListUpdated hides it when
            // results arrive.
            showIndicatorAt(4);
            if (searching) {
                searchRemote(searchKeyword);
            } else {
                startLoadTask(loadDisplayOrder());
            }
        } else {
            // Other statuses read local data, so the offline layout is always hidden here.
            offlineLayout.setVisibility(View.GONE);
            if (searching) {
                searchLocal(searchKeyword);
            } else {
                startRefreshTask();
            }
        }
    }

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        super.onClick(v);
        // The search_clear button closes this screen entirely, calling finish() and then
        // removeActivity(), instead of clearing the keyword in place.
        if (v.getId() == R.id.end) {
            // 編集終了ボタン
            exitEditMode();
        } else if (v.getId() == R.id.search_clear) {
            finish();
            removeActivity();
        } else if (v.getId() == R.id.refresh) {
            // 最新の状態に更新
            refreshList();
        } else if (v.getId() == R.id.back) {
            // 戻るボタン
            returnToPreviousScreen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logVerbose("onActivityResult処理開始");
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 45 first clears the filter selection. Every result then
        // reloads shelves and the list through finishSyncNoError(true).
        if (requestCode == 45) {
            clearFilters(filterList, filterPopup);
        }
        finishSyncNoError(true);

        AppLogger.logVerbose("onActivityResult処理終了");
    }

    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
        super.checkDataMove();
        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    @Override
    protected ApiRequest createPanelInfo() {
        // A locked panel requests code 3; otherwise code 1 is used.
        if (isPanelLocked()) {
            return new ApiRequest(3);
        }
        return new ApiRequest(1);
    }

    /**
     * With reload set, replaces shelves with the bookshelf list from the database, starts
     * reloadList and clears the edit selection. The load runs asynchronously, so the selection is
     * cleared before the new results arrive.
     */
    @Override
    protected void finishSyncNoError(boolean reload) {
        super.finishSyncNoError(reload);
        if (reload) {
            ArrayList list = DatabaseManager.getInstance().getBookShelfList(this);
            shelves.clear();
            shelves.addAll(list);
            reloadList();
            getSelectedMap().clear();
        }
    }

    @Override
    protected synchronized void callBackApi(Message message) {
        AppLogger.logVerbose("購入すべて画面ActivityApiコールバック開始:"
                + message.what);
        super.callBackApi(message);
        AppLogger.logVerbose("購入すべて画面ActivityApiコールバック終了");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (searching) {
            searchHeaderView.getEdtSearch().setText(searchKeyword);
            titleText.setText(getString(R.string.txt_searching4, searchKeyword));
        }
        // Without the extra, the current displayStatus is kept.
        if (intent.hasExtra("all_dl_status")) {
            displayStatus = intent.getIntExtra("all_dl_status", DisplayStatus.ALL_STATUS.ordinal());
        }
        initShadowOperation(operationLayout);
        refreshDisplayType(false);
        exitEditMode();
        clearFilters(filterList, filterPopup);
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While API tasks are still pending the reload is skipped; only an empty apiTasks lets
        // onResume call reloadBookshelf.
        if (apiTasks.size() > 0) {
            return;
        }
        reloadBookshelf();
    }

    /**
     * Stores the keyword, updates the title and reloads, then saves the keyword under
     * KEY_SEARCH_CONTENT. This method does not change the searching flag.
     */
    public void applySearchKeyword(String keyword) {
        searchKeyword = keyword;
        titleText.setText(getString(R.string.txt_searching4, keyword));
        reloadList();
        // 検索ワードの保存
        getSettingManager().writeStringKey(PurchasedAllActivity.this, "KEY_SEARCH_CONTENT", searchKeyword);
    }

    @Override
    public void onDisplayClick(View v) {
        // Toggles between COVER and TILE_COVER and stores the choice. refreshDisplayType then
        // reads it back, sees that it differs from displayType and rebuilds. Example: COVER →
        // stores TILE_COVER → createAdapter(TILE_COVER).
        int newType = (this.displayType == CoverStyle.COVER.ordinal()) ?
                CoverStyle.TILE_COVER.ordinal() : CoverStyle.COVER.ordinal();
        DatabaseManager.getInstance().setIntSetting(PurchasedAllActivity.this, "KEY_LIST_STATE", newType);
        refreshDisplayType(false);
    }

    @Override
    public void onHiddenClick(View v) {
        // The offline dialog blocks the action only when something is selected; with nothing
        // selected, confirmBulkMove still runs while offline.
        if (!isOnline() && getSelectedMap().size() != 0) {
            showOfflineDialog();
            return;
        }
        confirmBulkMove(v, getSelectedMap(), shelfData);
    }

    @Override
    public void onMoveClick(View v) {
        if (!isOnline() && getSelectedMap().size() != 0) {
            showOfflineDialog();
            return;
        }
        confirmCopyToShelf(v, getSelectedMap());
        
    }

    @Override
    public void onDlDeleteClick(View v) {
        // Unlike hide and move, delete has no online check.
        confirmBulkDelete(v, getSelectedMap(), shelfData);
    }

    @Override
    public void onDlClick() {
        // Switches to the download status. resetEditUi restores only the header and viewMode; it
        // clears neither the adapter mode nor the selection.
        displayStatus = BookshelfBaseActivity.DisplayStatus.DL_STATUS.ordinal();
        updateShadowOperation(operationLayout, true);
        // 編集中を解除
        resetEditUi();
        clearFilters(filterList, filterPopup);

        reloadList();
    }

    @Override
    public void onAllClick() {
        // Unlike onDlClick, this leaves the edit header as it is.
        displayStatus = BookshelfBaseActivity.DisplayStatus.ALL_STATUS.ordinal();
        updateShadowOperation(operationLayout, true);
        clearFilters(filterList, filterPopup);

        reloadList();
    }

    @Override
    public void onFilterClick(View v) {
        showFilterPopup(v, filterList, filterPopup);
    }

    /**
     * Despite the name, this returns the labels built from filterList; every query path passes
     * them as its bundles argument.
     */
    public ArrayList getSelectedList() {
        return buildFilterLabels(filterList);
    }

    @Override
    public void onStatusClick() {
        // 編集中ヘッダ表示
        if (shelfData.displayMode != Mode.EDIT) {
            enterEditMode();
        } else {
            return;
        }
        // 編集状態更新
        shelfData.displayMode = viewMode;

        //カバーリスナーをセットしているのでバインドし直す
        shelfData.notifyItemRangeChanged(0, shelfData.getItemCount(), this);
    }

    @Override
    public void onSelectAllClick() {
        final LinkedHashMap selectMap = getSelectedMap();
        // Select all when fewer than all titles are ticked, otherwise clear all. Example: 3 of 5
        // ticked → true, so all 5 are set; 5 of 5 → false, so all are cleared.
        final boolean selectedAll = (selectMap.size() < contents.size());
        for (Iterator it = contents.iterator(); it.hasNext();) {
            ContentTitleInfo bookStand = (ContentTitleInfo) it.next();

            shelfData.onToggle(bookStand, selectedAll);
        }
        shelfData.notifyItemRangeChanged(0, shelfData.getItemCount(), this);
		// The select-all icon shows the state just applied.
		setCheckIcon(editExecutionLayout.getIvSelectAll(), selectedAll);
    }

    @Override
    protected boolean isItemIncluded(Object item) {
        // An item counts as included only while contents holds an equal entry.
        ContentTitleInfo info = (ContentTitleInfo) item;
        return isSelected(info);
    }

    protected boolean isSelected(ContentTitleInfo info) {
		return contents.contains(info);
	}

    public void onSortClick(View v) {
        final DatabaseManager manager = DatabaseManager.getInstance();
        // The stored sort is mapped to a list index so the popup opens with the current order
        // preselected.
        final int index =
            mapSortOrderToIndex(manager.getPurchaseAllTitleSort2(this));
        final PurchasedAllActivity activity = this;
        final String[] labels = getResources().getStringArray(R.array.sortOrderItems);
        final List<String> itemList = Arrays.asList(labels);
        DialogHelper.showPopupList(this, itemList, v, true, index,
                which -> activity.onSortSelected(manager, which));
    }

    private void onSortSelected(DatabaseManager manager, int which) {
        // In the all-titles status, changing the sort needs the network to reload, so offline it
        // shows the dialog and keeps the old order.
        if (displayStatus == DisplayStatus.ALL_STATUS.ordinal() && !isOnline()) {
            showOfflineDialog();
            return;
        }
        // The order is stored before reloadList runs, because every load path reads it back
        // through loadDisplayOrder or the settings.
        int order = mapIndexToSortOrder(which);
        updateStatusText(order);
        manager.setIntSetting(
                PurchasedAllActivity.this, "KEY_ALL_PURCHASED_TITLE_SORT", order);
        reloadList();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public int loadDisplayOrder() {
        final DatabaseManager dm = DatabaseManager.getInstance();
        final Context context = getApplicationContext();
        int order = 0;
        try {
            order = dm.getPurchaseAllTitleSort2(context);
        } catch (ExceptionBase e) {
            // エラーコードの出力
            AppLogger.logError(e.getErrorCode());
            if (errorHandler != null) {
                errorHandler.execute(TaskMode.query);
            }
        }
        return order;
    }

    /**
     * Chooses the empty message by priority: an active filter first, then a keyword search, then
     * the current status.
     */
    private void updateEmptyMessage() {
        //絞り込み表示中の場合の文言を利用する
        if (filterList.size() > 0) {
            //絞り込んだ場合の空表示
            emptyText.setText(getString(R.string.txt_empty_searchfiltered_all));
        } else if (searching) {
            //フリーワード検索を行った場合の空表示
            emptyText.setText(getString(R.string.txt_empty_search));
        } else if (displayStatus == DisplayStatus.ALL_STATUS.ordinal()) {
            //全表示の場合の空表示
            emptyText.setText(getString(R.string.txt_empty_all));
        } else {
            //ダウンロード済みの場合の空表示
            emptyText.setText(getString(R.string.txt_empty_dl));
        }
    }

    /**
     * A null list leaves the screen unchanged. An empty list shows the empty message, and any list
     * replaces contents. In edit mode the select-all icon is recomputed for the new count.
     */
    private void showResults(final ArrayList list) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            updateEmptyMessage();
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // 編集状態更新
        shelfData.displayMode = viewMode;
        contents.clear();
        contents.addAll(list);
        if (viewMode == Mode.EDIT) {
            removeFilteredTitles();
        }
        shelfData.scheduleRefresh();
    }

    /**
     * DBにある表示種別と保持する表示種別とを比較し、
     * 異なる場合または強制時はアダプタを生成し直す。
     */
    private void refreshDisplayType(boolean forced) {
        // Reads the stored style. A rebuild happens only on a mismatch or when forced.
        int type = DatabaseManager.getInstance().getListState2(this);
        if ((displayType != type) || forced) {
            // 新表示種別によってアダプタを生成し直す。
            createAdapter(type);
        }
    }

    /**
     * DBに登録してあるソート条件をステータスバーに表示する。
     */
    private void applySavedSort() {
        // Shows or hides the status label to match the stored sort.
        updateStatusText(DatabaseManager.getInstance().getPurchaseAllTitleSort2(this));
    }

    @Override
    public void refreshList() {
        // 選択状態を初期化
        getSelectedMap().clear();
        // The selection is cleared before reloading, so no ticked titles outlive the list they
        // were picked from.
        reloadList();
    }

    @Override
    public void onItemBound(RecyclerView.ViewHolder viewHolder) {
        // Every bound cell routes into onStatusClick. Once the adapter is in EDIT that method
        // returns immediately, so only the first call switches modes.
        onStatusClick();
    }

    @Override
    protected int getActivityId() {
        // setupContent also passes this id to operationLayout.updateForMode to configure the
        // panel.
        return 7;
    }

    /**
	 * 編集モードに切り替える。
	 *
	 */
    public void enterEditMode() {
        // 編集中のモードに変更
        viewMode = Mode.EDIT;
        // Swaps the normal header for the edit header, titled for either search results or the
        // full list.
        normalLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        //タイトル名も準備
        if (searching) {
            editTitleText.setText(getString(R.string.txt_edit_searched));
        } else {
            editTitleText.setText(getString(R.string.txt_edit_purchased));
        }
        // Recomputes the select-all icon from the current selection and title count.
        removeFilteredTitles();
    }

    /**
     * Does nothing when the adapter is already NORMAL. Otherwise it restores the header, syncs the
     * adapter mode, rebinds every item and clears the selection.
     */
    private void exitEditMode() {
        // 既に通常表示の場合は何もしない。
        if (shelfData.displayMode == Mode.NORMAL) {
            return;
        }
        resetEditUi();
        // 通常画面へ戻る。
        // 編集状態更新
        shelfData.displayMode = viewMode;
        shelfData.notifyItemRangeChanged(0, shelfData.getItemCount(), this);
        // 選択されたコンテンツを解除する。
        getSelectedMap().clear();
    }

    /**
     * Changes only viewMode and the header views; the adapter keeps its mode until a caller copies
     * viewMode into it.
     */
    private void resetEditUi() {
        // 編集中を解除
        viewMode = Mode.NORMAL;
        normalLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        // タイトル名
        if (searching) {
            titleText.setText(getString(R.string.txt_searching4, searchKeyword));
        } else {
            titleText.setText(getString(R.string.txt_purchased_all3));
        }
    }

    private void setupContent() {
        // The starting status comes from the launch intent and defaults to all titles.
        displayStatus = getIntent().
            getIntExtra("all_dl_status", DisplayStatus.ALL_STATUS.ordinal());
        // Created before createAdapter, because createAdapter sets the span count on this
        // decoration.
        gridDecoration = new GridDividerDecoration(this);
        
        createAdapter(DatabaseManager.getInstance().getListState2(this));
        
        gridDecoration.setDivider(ContextCompat.getDrawable(this, R.color.content_divider));
        
        recyclerView.addItemDecoration(gridDecoration);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 15 off-screen item views cached.
        recyclerView.setItemViewCacheSize(15);
        
        initShadowOperation(operationLayout);
        operationLayout.updateForMode(getActivityId());
        if (searching) {
            searchClearText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.txt_searching4, searchKeyword));
            searchHeaderView.getEdtSearch().setText(searchKeyword);
        } else {
            searchClearText.setVisibility(View.GONE);
        }

        // The status label reflects the stored sort before the first load.
        applySavedSort();

        // The initial list load starts here, through reloadList.
        finishSyncNoError(true);
    }

    /**
     * Builds a new adapter over the shared contents list. COVER uses getMaxColumns for its column
     * count and shows the list icon; any other style uses getLayoutType and shows the cover icon.
     * The decoration and the layout manager get the same span count.
     */
    private void createAdapter(int type) {
        shelfData = new ContentTitleAdapter(this, contents, type);

        int columnCount;
        if (type == CoverStyle.COVER.ordinal()) {
            columnCount = CmoaApplication.getInstance().getMaxColumns();
            operationLayout.getDisplayIv().
                setImageResource(R.drawable.ic_btn_list);
        } else {
            columnCount = CmoaApplication.getInstance().getLayoutType();
            operationLayout.getDisplayIv().
                setImageResource(R.drawable.ic_btn_cover);
        }

        // The new adapter starts in the current viewMode, so rebuilding it during edit mode keeps
        // edit mode.
        shelfData.displayMode = viewMode;
        this.displayType = type;

        gridDecoration.setSpanCount(columnCount);
        BookshelfGridLayoutManager layout =
                new BookshelfGridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(shelfData);
    }

    private void bindViews() {
        // Looks up every view this screen uses and registers the click, operation, edit and search
        // callbacks.
        recyclerView = (RecyclerView) findViewById(R.id.list);
        emptyText = (TextView) findViewById(R.id.empty);
        indicator = (IndicatorView) findViewById(R.id.indicator);
		operationLayout = (BookShadowOperationLayout) findViewById(R.id.bookshelf_operation_panel);
		operationLayout.setOnBookshelfOperationListener(this);
        editExecutionLayout = (BookshelfEditExecutionLayout) findViewById(R.id.bookshelf_edit_panel);
		editExecutionLayout.setOnEditExecutionListener(this);
		
		normalLayout = (ViewGroup) findViewById(R.id.title_inner);
		editLayout = (ViewGroup) findViewById(R.id.title_inner_edit);
		titleText = (TextView) findViewById(R.id.title);
		editTitleText = (TextView) findViewById(R.id.edit_title);
        offlineLayout = (LinearLayout) findViewById(R.id.offline);
		((TextView) findViewById(R.id.end)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.root_flg)).setOnClickListener(this);
        filterPopup = (FilterPopup) findViewById(R.id.bookshelf_filter_popup);
        searchClearText = (TextView) findViewById(R.id.search_clear);
        searchClearText.setOnClickListener(this);
        searchHeaderView = (SearchHeaderView) findViewById(R.id.search_header);
        searchHeaderView.setSearchCallback(this);
        statusText = (TextView) findViewById(R.id.status_reserved);
        ((TextView) findViewById(R.id.refresh)).setOnClickListener(this);
        ((TextView) findViewById(R.id.back)).setOnClickListener(this);
    }

    @Override
	public void removeFilteredTitles() {
		// After the base handling, updates the select-all icon.
		super.removeFilteredTitles();
 
		// 選択数がタイトル数以上の場合は全選択表示にする
        final LinkedHashMap selectMap = getSelectedMap();
        final int selectedSize = selectMap.size();
        final int contentsSize = contents.size();
		// Shows select-all only when both counts are non-zero and the selected count reaches the
		// title count. Example: 0 titles → false; 4 selected of 4 → true; 3 of 4 → false.
		boolean selectedAll = (selectedSize != 0
                && contentsSize != 0
                && (selectedSize >= contentsSize));
		// UI変更
		setCheckIcon(editExecutionLayout.getIvSelectAll(), selectedAll);
	}

    /**
     * A loaded or searched list is on screen: the indicator that reloadList showed goes.
     */
    protected void onListUpdated() {
        hideIndicator();
    }

    /**
     * The status label appears only for sort order 4 and shows the reservation text; any other
     * order hides it.
     */
    public void updateStatusText(int order) {
        if (order == 4) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.txt_sort_reservation);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

}
