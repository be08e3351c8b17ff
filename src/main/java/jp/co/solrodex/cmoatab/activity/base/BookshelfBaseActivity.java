/*
 * Base for the bookshelf screens. It manages the all-titles/DL-only display mode and the filter
 * chips, opens titles, and confirms bulk delete, move and copy of selected titles. Filter choices
 * flow from showFilterPopup into showFilterChips, which ends in the subclass's refreshList or the
 * offline dialog. Bulk delete goes through ShelfActionCallback and RetryActionCallback to
 * loadShelfInBackground, whose ContentDeleteTask reports back through messageHandler. Move and
 * copy queue shelf-sync work, by syncShelfTitles or ShelfUpdateTask, and then call runSyncFlow.
 * onSyncFinished reloads the shelf list. The methods share displayStatus (an ordinal of
 * DisplayStatus), the two filter flags, shelfData and hostActivity.
 */
package jp.co.solrodex.cmoatab.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.solrodex.cmoatab.activity.BookshelfEditActivity;
import jp.co.solrodex.cmoatab.activity.BookshelfViewPagerActivity;
import jp.co.solrodex.cmoatab.activity.PurchasedAllActivity;
import jp.co.solrodex.cmoatab.activity.SearchResultsActivity;
import jp.co.solrodex.cmoatab.api.access.GetBookShelfListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfTitleDelApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleRequest;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.menu.BookShadowOperationLayout;
import jp.co.solrodex.cmoatab.uiparts.IndicatorView;
import jp.co.solrodex.cmoatab.uiparts.SearchHeaderView;
import jp.co.solrodex.cmoatab.util.dialog.FilterPopup;

import app.bookshelf.DownloadListAdapter;
import app.cleanup.ContentDeleteTask;
import app.data.DatabaseManager;
import app.dialog.BaseDialogFragment;
import app.shelf.items.BaseCellView;
import jp.co.solrodex.cmoatab.R;
import app.task.BaseAsyncTask;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.DialogHelper;

/**
 * 本棚画面の基底クラス
 */
public abstract class BookshelfBaseActivity extends MenuPanelActivity
        implements SearchHeaderView.SearchCallback, View.OnClickListener {

    /**
     * 表示ステータス区分
     */
    public static enum DisplayStatus {
        /** 全件 */
        ALL_STATUS,
        /** DL済み */
        DL_STATUS;
    }

    // region Fields
    public BaseCellView.Mode viewMode = BaseCellView.Mode.NORMAL;
    /**
     * Set to this in onCreate, so the instanceof checks on it in showFilterChips and
     * returnToPreviousScreen test the concrete subclass. It is null until onCreate has run.
     */
    private BookshelfBaseActivity hostActivity;

    /**
     * These two flags record whether the all-titles and DL-only chips are shown. showFilterChips
     * writes them, closing the matching chip or clearFilters clears them, and they are passed to
     * the filter selector and returned by getFilterFlags.
     */
    protected boolean allFilterShown;
    protected boolean dlFilterShown;

    /**
     * Adapter last handed to loadShelfInBackground. removeFilteredTitles reads its selection, so a
     * load must have set this first.
     */
    public DownloadListAdapter shelfData;

    /** 表示ステータス */
    public int displayStatus;

    /**
     * Holds BookShelfInfo objects. confirmCopyToShelf builds its destination list from them and
     * treats exactly one entry as having nowhere to copy to.
     */
    public final ArrayList shelves = new ArrayList<>();
    protected final ArrayList pendingTitles = new ArrayList<>();

    // Loading UI & task
    private ContentDeleteTask loadTask = null;
    /**
     * May stay null; showIndicatorAt, hideIndicator and isIndicatorVisible check for that before
     * using it.
     */
    public IndicatorView indicator = null;
    // endregion

    // region Handler
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Receives the messages of the ContentDeleteTask created in loadShelfInBackground. A
            // what of 0 opens the file-delete progress dialog and 1 closes it. A what of 2 closes
            // it and then acts on arg1: 0 or 4 reload the list, 1 passes obj (the JSON
            // shelf-to-titles map, skipped if null) to syncShelfTitles, and 2 calls the
            // onFileDeleted hook. Other codes do nothing, and false is returned in every case.
            switch (message.what) {
                case 0:
                    String dialogMessage = BookshelfBaseActivity.this.getString(R.string.file_deleting);
                    BookshelfBaseActivity.this.openDialog(14, DialogType.FILE_DELETE, dialogMessage);
                    break;
                case 1:
                    BookshelfBaseActivity.this.closeDialog(DialogType.FILE_DELETE);
                    break;
                case 2:
                    BookshelfBaseActivity.this.closeDialog(DialogType.FILE_DELETE);
                    switch (message.arg1) {
                        case 4:
                        case 0:
                            BookshelfBaseActivity.this.refreshList();
                            break;
                        case 1:
                            Object obj = message.obj;
                            if (obj != null) {
                                BookshelfBaseActivity.this.syncShelfTitles(obj);
                            }
                            break;
                        case 2:
                            BookshelfBaseActivity.this.onFileDeleted();
                            break;
                    }
                    break;
            }
            return false;
        }
    });
    // endregion

    private boolean isFocusableView(View view) {
        // A null focus, which getCurrentFocus can return, counts as not focusable.
        if (view == null) {
            return false;
        }
        return view.isFocusableInTouchMode();
    }

    /**
     * 全件フィルター解除
     */
    private void removeAllFilterChip(FilterPopup filterView, View closeView) {
        // The close icon sits inside the chip view, so the chip removed is the icon's parent. When
        // the last chip goes, the container is hidden.
        View parent = (View) closeView.getParent();
        allFilterShown = false;
        filterView.removeView(parent);
        if (filterView.getChildCount() == 0) {
            filterView.setVisibility(View.GONE);
        }
        // Offline in all-titles mode the list is not refreshed and the offline dialog is shown
        // instead; in DL-only mode the list is refreshed even offline. Each chip removal and
        // showFilterChips end with this same rule.
        if (!isOnline() && displayStatus == DisplayStatus.ALL_STATUS.ordinal()) {
            showOfflineDialog();
        } else {
            refreshList();
        }
    }

    /**
     * DLフィルター解除
     */
    private void removeDlFilterChip(FilterPopup filterView, View closeView) {
        View parent = (View) closeView.getParent();
        // Same steps as removeAllFilterChip, but it clears the DL-only flag.
        dlFilterShown = false;
        filterView.removeView(parent);
        if (filterView.getChildCount() == 0) {
            filterView.setVisibility(View.GONE);
        }
        if (!isOnline() && displayStatus == DisplayStatus.ALL_STATUS.ordinal()) {
            showOfflineDialog();
        } else {
            refreshList();
        }
    }

    /**
     * タイトルフィルター解除
     */
    private void removeTitleFilterChip(List filterList, Integer index, FilterPopup filterView, View closeView) {
        // index is an Integer, so List.remove(Object) runs and removes the entry equal to that
        // option index, not the entry at that position. For example, with [3, 7], closing chip 7
        // leaves [3].
        filterList.remove(index);
        View parent = (View) closeView.getParent();
        filterView.removeView(parent);
        if (filterView.getChildCount() == 0) {
            filterView.setVisibility(View.GONE);
        }
        if (!isOnline() && displayStatus == DisplayStatus.ALL_STATUS.ordinal()) {
            showOfflineDialog();
        } else {
            refreshList();
        }
    }

    /**
     * Called by the selector in showFilterPopup with the chosen option indices and the all/DL
     * flags. It reports sort and filter state to a pager host, copies indices into filterList (the
     * list the popup was opened with) and stores the flags. It then rebuilds one chip per active
     * filter, in the order all, DL, then each index, and ends with a refresh or the offline
     * dialog.
     */
    private void showFilterChips(
            FilterPopup filterView, List filterList,
            List labels, List indices,
            boolean all, boolean dl
    ) {

        // Notify host of current sort and filter state
        if (hostActivity instanceof BookshelfViewPagerActivity) {
            int sort = DatabaseManager.getInstance().getPurchaseTitleSort2(BookshelfBaseActivity.this);
            boolean dlMode = displayStatus == DisplayStatus.DL_STATUS.ordinal();
            // hasFilter is true exactly when at least one chip will be shown, the same condition
            // that keeps the container visible below.
            boolean hasFilter = all || dl || indices.size() > 0;
            ((BookshelfViewPagerActivity) hostActivity).updateNotice(sort, dlMode, hasFilter);
        }

        // Rebuild chips
        filterView.removeAllViews();
        // filterList is emptied and refilled rather than replaced, because closing a title chip
        // removes from this same list object.
        if (filterList.size() > 0) {
            filterList.clear();
        }
        filterList.addAll(indices);

        allFilterShown = all;
        dlFilterShown = dl;

        // With nothing selected, the container is hidden and the list refreshed directly, without
        // the offline check used at the end.
        if (indices.size() == 0 && !all && !dl) {
            filterView.setVisibility(View.GONE);
            refreshList();
            return;
        }

        filterView.setVisibility(View.VISIBLE);

        if (all) {
            View chip = LayoutInflater.from(this).inflate(R.layout.item_operation_filter, filterView, false);
            TextView text = (TextView) chip.findViewById(R.id.filter_item_text);
            text.setText(getString(R.string.filter_all_chip));
            ImageView close = (ImageView) chip.findViewById(R.id.filter_item_close_image);
            close.setOnClickListener(v -> removeAllFilterChip(filterView, v));
            filterView.addView(chip);
        }
        if (dl) {
            View chip = LayoutInflater.from(this).inflate(R.layout.item_operation_filter, filterView, false);
            TextView text = (TextView) chip.findViewById(R.id.filter_item_text);
            text.setText(getString(R.string.filter_dl_chip));
            ImageView close = (ImageView) chip.findViewById(R.id.filter_item_close_image);
            close.setOnClickListener(v -> removeDlFilterChip(filterView, v));
            filterView.addView(chip);
        }
        for (Integer index : (List<Integer>) indices) {
            View chip = LayoutInflater.from(this).inflate(R.layout.item_operation_filter, filterView, false);
            TextView text = (TextView) chip.findViewById(R.id.filter_item_text);
            // labels is the full option array, so each index picks its option text. A chip for the
            // option equal to filter_long_label shows only its first six characters.
            String label = (String) labels.get(index);
            if (label.equals(getString(R.string.filter_long_label))) {
                label = label.substring(0, 6);
            }
            text.setText(label);
            ImageView close = (ImageView) chip.findViewById(R.id.filter_item_close_image);
            // The lambda captures this index value, so closing the chip removes that option from
            // filterList whatever its position is by then.
            close.setOnClickListener(v -> removeTitleFilterChip(filterList, index, filterView, v));
            filterView.addView(chip);
        }

        if (!isOnline() && displayStatus == DisplayStatus.ALL_STATUS.ordinal()) {
            showOfflineDialog();
        } else {
            refreshList();
        }
    }

    /**
     * コンテンツの状態を確認し、表示可能であればコンテンツ一覧を表示する
     */
    public void openContentViewer(ContentTitleInfo info) {
        // Returns early while isDelayed() is true. Otherwise delayNotify() runs before the status
        // checks, so it runs whether or not anything is opened.
        if (isDelayed()) {
            AppLogger.logVerbose("onClick処理終了");
            return;
        }
        delayNotify();
        Intent intent = new Intent();
        intent.setPackage(getApplicationContext().getPackageName());
        int status = getContentStatus(info.getTitleId(), info.getDispFlg());
        // Only status 5 opens the detail; any other status shows the open error dialog.
        boolean isDownloaded = (status == 5);
        if (isDownloaded) {
            // A downloaded title whose getTitleStatus is 7 opens nothing and shows no dialog. Any
            // other value starts the content list with request code 44 and passes the current
            // display mode.
            int titleStatus = getTitleStatus(info);
            if (titleStatus != 7) {
                intent.putExtra("title_id", info.getTitleId());
                intent.putExtra("title_name", info.getTitleNm());
                intent.putExtra("bookshelf_id", info.getBookshelfId());
                intent.putExtra("content_id", info.getContentId());
                intent.putExtra("activity_id", getMenuActivityId());
                intent.putExtra("all_dl_status", displayStatus);
                startActivityForResultWith(44, intent);
            }
        } else {
            String msg = getString(R.string.content_open_error);
            openDialog(2, DialogType.ERROR_MESSAGE, msg);
        }
    }

    // region Dialogs
    protected void confirmBulkDelete(View view, LinkedHashMap selectedItems, DownloadListAdapter adapter) {
        // An empty selection shows nothing and leaves the button enabled.
        if (selectedItems.size() == 0) {
            return;
        }

        // The button stays disabled until ShelfActionCallback re-enables it on either dialog
        // answer.
        view.setEnabled(false);
        FragmentManager fm = getSupportFragmentManager();
        String tag = getClass().getSimpleName();
        String title = getString(R.string.m_delete_titles);
        String msg = getString(R.string.m_delete_content);
        String okText = getString(R.string.ok);
        String cancelText = getString(R.string.cancel);
        ShelfActionCallback callback = new ShelfActionCallback(BookshelfBaseActivity.this, view, selectedItems, adapter);
        DialogHelper.showAlertDialog(fm, tag, title, msg, okText, cancelText, callback);
    }

    protected void confirmBulkMove(View view, LinkedHashMap selectedItems, DownloadListAdapter adapter) {
        if (selectedItems.size() == 0) {
            return;
        }

        // Disabled until the dialog is answered; both listener methods re-enable it.
        view.setEnabled(false);
        FragmentManager fm = getSupportFragmentManager();
        String tag = getClass().getSimpleName();
        String title = getString(R.string.bookshelf_move);
        String hint = getString(R.string.bookshelf_edit_move_txt1);
        String okText = getString(R.string.ok);
        String cancelText = getString(R.string.cancel);
        BaseDialogFragment.InputListener listener = new BaseDialogFragment.InputListener() {
            @Override
            public void onCancel() {
                view.setEnabled(true);
            }
            @Override
            public void onSubmit(String result) {
                view.setEnabled(true);
                if (!isOnline()) {
                    showOfflineDialog();
                    return;
                }
                // Builds a shelf id to title ids map from the adapter's current selection, not
                // from the selectedItems argument. The walk runs backwards, so titles A and B on
                // shelf 3 followed by C on shelf 8 give {8:[C], 3:[B, A]}.
                LinkedHashMap<Integer, ArrayList<String>> map = new LinkedHashMap<>();
                ArrayList items = new ArrayList<>(adapter.getSelectedItems().values());
                // Collect from the end until the first item that is not a title
                for (int i = items.size() - 1; i >= 0 && items.get(i) instanceof ContentTitleInfo; i--) {
                    ContentTitleInfo title = (ContentTitleInfo) items.get(i);
                    int shelfId = title.getBookshelfId();
                    ArrayList titleIds = map.get(shelfId);
                    if (titleIds == null) {
                        titleIds = new ArrayList<>();
                        map.put(shelfId, titleIds);
                    }
                    titleIds.add(title.getTitleId());
                }
                // The map travels as Gson JSON, the same form the handler's arg1 1 message
                // carries, and syncShelfTitles parses it back. Gson writes the integer keys as
                // JSON strings, and the TypeToken turns them back into Integers.
                String json = mGson.toJson(map);
                syncShelfTitles(json);
            }
        };
        DialogHelper.showAlertDialog(fm, tag, title, hint, okText, cancelText, listener);
    }

    protected void confirmCopyToShelf(View button, LinkedHashMap selectedItems) {
        if (selectedItems.size() == 0) {
            return;
        }

        // With exactly one shelf, a notice is shown whose buttons do nothing, and the copy stops
        // there.
        if (shelves.size() == 1) {
            FragmentManager fm = getSupportFragmentManager();
            String tag = getClass().getSimpleName();
            String msg = getString(R.string.copy_warning_txt);
            String okText = getString(R.string.ok);
            BaseDialogFragment.InputListener listener = new BaseDialogFragment.InputListener() {
                @Override
                public void onCancel() {
                }
                @Override
                public void onSubmit(String result) {
                }
            };
            DialogHelper.showNoticeDialog(fm, tag, msg, okText, listener);
            return;
        }

        // Groups the selected title ids by their current shelf. Every selected value must be a
        // ContentTitleInfo, or the cast fails.
        LinkedHashMap<Integer, List<String>> grouped = new LinkedHashMap<>();
        for (ContentTitleInfo info : (Collection<ContentTitleInfo>) selectedItems.values()) {
            int shelfId = info.getBookshelfId();
            List list = grouped.get(shelfId);
            if (list == null) {
                list = new ArrayList();
                grouped.put(shelfId, list);
            }
            list.add(info.getTitleId());
        }

        button.setEnabled(false);
        FragmentManager fm = getSupportFragmentManager();
        String tag = getClass().getSimpleName();
        String title = getString(R.string.select_copy_shelf);
        String subtitle = "";
        ArrayList names = new ArrayList();
        ArrayList shelfInfos = new ArrayList();
        // On the pager screen, shelves that already hold any selected title are left out of the
        // choices; other screens offer every shelf. names and shelfInfos are filled together, so
        // one list position indexes both.
        if (this instanceof BookshelfViewPagerActivity) {
            for (BookShelfInfo info : (ArrayList<BookShelfInfo>) shelves) {
                if (grouped.containsKey(info.getBookShelfId())) continue;
                names.add(info.getBookShelfName());
                shelfInfos.add(info);
            }
        } else {
            for (BookShelfInfo info : (ArrayList<BookShelfInfo>) shelves) {
                names.add(info.getBookShelfName());
                shelfInfos.add(info);
            }
        }
        // If every shelf was left out, no dialog opens and the button is re-enabled at once.
        if (names.size() == 0) {
            button.setEnabled(true);
            return;
        }
        String okText = getString(R.string.ok);
        String cancelText = getString(R.string.cancel);
        BaseDialogFragment.InputListener listener = new BaseDialogFragment.InputListener() {
            @Override
            public void onCancel() {
                button.setEnabled(true);
            }
            @Override
            public void onSubmit(String result) {
                button.setEnabled(true);
                if (!isOnline()) {
                    showOfflineDialog();
                    return;
                }
                // result is the chosen list position; for example, "1" picks the second shelf
                // offered. That shelf goes to ShelfUpdateTask together with the grouped map.
                Object[] params = {shelfInfos.get(Integer.parseInt(result)), grouped};
                new ShelfUpdateTask(hostActivity).executeOnSerial(params);
            }
        };
        DialogHelper.showListDialog(fm, tag, title, subtitle, names, okText, cancelText, listener);
    }
    // endregion

    /**
     * サブクラスで必要に応じてオーバーライドする
     */
    public void onItemBound(RecyclerView.ViewHolder holder) {}

    public abstract void refreshList();

    /**
     * 下部の操作ボタン（すべて・DLのみ）を初期化する。
     *
     * <p>{@link #updateShadowOperation(BookShadowOperationLayout, boolean)} に委譲する。</p>
     *
     * @param shadowOperation 操作ボタンレイアウト
     */
    protected void initShadowOperation(BookShadowOperationLayout shadowOperation) {
        updateShadowOperation(shadowOperation, false);
    }

    /**
     * 下部の操作ボタン（すべて・DLのみ）の表示状態を更新する。
     *
     * <p>表示モードに応じて選択可能なボタンを切り替え、必要に応じて選択状態を保存する。</p>
     *
     * @param shadowOperation 操作ボタンレイアウト
     * @param store trueの場合、状態を保存する
     */
    protected void updateShadowOperation(BookShadowOperationLayout shadowOperation, boolean store) {
        // The button for the current mode is disabled and the other one enabled, so only a switch
        // to the other mode can be tapped.
        if (displayStatus == DisplayStatus.ALL_STATUS.ordinal()) {
            shadowOperation.getAllBtn().setEnabled(false);
            shadowOperation.getDlBtn().setEnabled(true);
        } else {
            shadowOperation.getAllBtn().setEnabled(true);
            shadowOperation.getDlBtn().setEnabled(false);
        }
        // With store true, the mode is written under all_dl_status into mRevertInfo and saved
        // through saveActivityTasks.
        if (store) {
            mRevertInfo.getMap().put("all_dl_status", displayStatus);
            saveActivityTasks();
        }
    }

    /**
     * 選択状態に応じたチェックアイコンを表示する。
     *
     * @param imageView 表示対象のImageView
     * @param selected trueの場合は選択済み、falseの場合は未選択
     */
    protected void setCheckIcon(ImageView imageView, boolean selected) {
        int resId = selected ? R.drawable.ad_bookshelf_checkbox_d : R.drawable.ad_bookshelf_checkbox;
        imageView.setImageResource(resId);
    }

    /**
     * 指定したコンテンツのコンテンツ一覧を表示する。
     *
     * @param info コンテンツ情報
     */
    protected void openContentList(ContentTitleInfo info) {
        AppLogger.logVerbose("指定したコンテンツの一覧画面を表示します");
        Intent intent = new Intent();
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("title_id", info.getTitleId());
        intent.putExtra("title_name", info.getTitleNm());
        intent.putExtra("bookshelf_id", info.getBookshelfId());
        intent.putExtra("content_id", info.getContentId());
        intent.putExtra("activity_id", getMenuActivityId());
        // The mode passed on comes from connectivity, not from displayStatus: online gives
        // ALL_STATUS (0) and offline gives DL_STATUS (1).
        DisplayStatus status = isOnline() ? DisplayStatus.ALL_STATUS : DisplayStatus.DL_STATUS;
        intent.putExtra("all_dl_status", status.ordinal());
        startActivityForResultWith(44, intent);
    }

    /**
     * フィルター選択ポップアップを表示する。
     *
     * @param anchorView ポップアップの表示基準View
     * @param selectedIndices 現在選択中のフィルターインデックスリスト
     * @param filterContainer フィルターチップを表示するコンテナ
     */
    protected void showFilterPopup(View anchorView, List selectedIndices, FilterPopup filterContainer) {
        // buildFilterLabels reads the same string array, so an index means the same option in both
        // places.
        List<String> options = Arrays.asList(getResources().getStringArray(R.array.book_filter_list));
        DialogHelper.showItemSelector(
                BookshelfBaseActivity.this,
                allFilterShown,
                dlFilterShown,
                options,
                selectedIndices,
                anchorView,
                (indices, all, dl) -> showFilterChips(filterContainer, selectedIndices, options, indices, all, dl)
        );
    }

    /**
     * インジケータが非表示の場合に表示する
     *
     * @param translationY インジケータに渡す値
     */
    public void showIndicatorAt(int translationY) {
        // Calls while the indicator is already visible are not passed on to showIndicator.
        if (indicator != null && indicator.getVisibility() != View.VISIBLE) {
            indicator.showIndicator(translationY);
        }
    }

    /**
     * オフライン警告ダイアログを表示する
     */
    public void showOfflineDialog() {
        FragmentManager fm = getSupportFragmentManager();
        String caller = getClass().getSimpleName();
        String title = "";
        String msg = getString(R.string.connection_confirm_txt);
        String okText = getString(R.string.retry);
        String cancelText = getString(R.string.back);
        BaseDialogFragment.InputListener listener = new BaseDialogFragment.InputListener() {

            @Override
            public void onSubmit(String arg0) {
                // Retry reloads if the connection is back and otherwise shows this dialog again.
                // Back runs returnToPreviousScreen.
                if (isOnline()) {
                    refreshList();
                } else {
                    showOfflineDialog();
                }
            }

            @Override
            public void onCancel() {
                returnToPreviousScreen();
            }
        };
        DialogHelper.showAlertDialog(fm, caller, title, msg, okText, cancelText, listener);
    }

    /**
     * ソート順序を内部インデックスに変換する
     *
     * @param sortOrder 外部ソート順序（1, 2, 3, 4, 5）
     * @return 内部インデックス（0～4）
     */
    public int mapSortOrderToIndex(int sortOrder) {
        // Inverse of mapIndexToSortOrder for orders 1 to 5: 1→0, 4→1, 2→2, 3→3, 5→4. Order 0 and
        // any unknown value give 0. For example, order 4 gives index 1, and mapIndexToSortOrder(1)
        // returns 4.
        switch (sortOrder) {
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 1;
            case 5:
                return 4;
            case 0:
            case 1:
            default:
                return 0;
        }
    }

    /**
     * 削除タスクをバックグラウンドで実行する
     *
     * @param taskCode タスクに渡すコード
     * @param itemAccessor 対象アイテムを保持するアダプタ
     */
    public void loadShelfInBackground(int taskCode, DownloadListAdapter itemAccessor) {
        // Stores the adapter for removeFilteredTitles. Only one delete task is kept at a time, and
        // RetryActionCallback passes taskCode 0.
        shelfData = itemAccessor;
        // A task still running is cancelled before the next one starts.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // The task gets messageHandler, whose what and arg1 codes drive the dialogs and the
        // follow-up steps.
        loadTask = new ContentDeleteTask(this, messageHandler, itemAccessor);
        loadTask.execute(taskCode);
    }

    /**
     * 選択中アイテムのうち保持対象外のものを除外する
     */
    public void removeFilteredTitles() {
        // Removes through the iterator, so the selection map is changed in place without a
        // concurrent modification error. With the default isItemIncluded, which returns true,
        // nothing is removed.
        LinkedHashMap selectedItems = shelfData.getSelectedItems();
        Iterator it = selectedItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            boolean included = isItemIncluded(entry.getValue());
            if (!included) {
                it.remove();
            }
        }
    }

    /**
     * サブクラスで必要に応じてオーバーライドする
     */
    protected void onFileDeleted() {}

    /**
     * touchイベントを処理する
     *
     * @param event touchイベント
     * @return 処理した場合はtrue
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // On a touch down outside the focused EditText, its focus is cleared and
            // toggleSoftInput is called with false. Any exception is logged, and the event still
            // reaches super.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                View focused = getCurrentFocus();
                boolean inside = AppUtils.isInsideView(focused, event.getRawX(), event.getRawY());
                if (!inside && isFocusableView(focused) && focused instanceof EditText) {
                    focused.clearFocus();
                    AppUtils.toggleSoftInput(this, (EditText) focused, false);
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e.getMessage());
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * フィルターをクリアする
     *
     * @param selectedIndices 選択インデックスリスト
     * @param filterContainer フィルター表示メニュー
     */
    protected void clearFilters(List selectedIndices, FilterPopup filterContainer) {
        // A null container is allowed, but selectedIndices must not be null.
        if (filterContainer != null) {
            filterContainer.removeAllViews();
            filterContainer.setVisibility(View.GONE);
        }
        selectedIndices.clear();
        dlFilterShown = false;
        allFilterShown = false;
    }

    /**
     * フィルターの表示状態を返す
     *
     * @return [0]=すべて, [1]=DLのみ
     */
    public boolean[] getFilterFlags() {
        // Returns a new array on each call, so changing it does not change the flags.
        return new boolean[]{allFilterShown, dlFilterShown};
    }

    /**
     * フィルター選択項目に対応するラベル一覧を生成する。
     *
     * <p>特定の項目には補足ラベルを続けて追加する。</p>
     *
     * @param selectedIndices フィルター選択インデックスの一覧
     * @return 表示用文字列の一覧
     */
    protected ArrayList buildFilterLabels(ArrayList selectedIndices) {
        // Each selected option's label is followed by a caption for four specific options, so the
        // result can be longer than the input and positions need not match the indices. For
        // example, selecting only the option equal to book_filter_dl yields that label plus
        // book_filter_dl_caption.
        ArrayList result = new ArrayList<>();
        List<String> options = Arrays.asList(getResources().getStringArray(R.array.book_filter_list));
        Iterator it = selectedIndices.iterator();
        while (it.hasNext()) {
            Integer index = (Integer) it.next();
            result.add(options.get(index.intValue()));
            if (options.get(index).equals(getString(R.string.book_filter_dl))) {
                result.add(getString(R.string.book_filter_dl_caption));
            }
            if (options.get(index).equals(getString(R.string.book_filter_extra))) {
                result.add(getString(R.string.book_filter_extra_caption));
            }
            if (options.get(index).equals(getString(R.string.book_filter_magazine))) {
                result.add(getString(R.string.bookshelf_edit_correct_magazine_book));
            }
            if (options.get(index).equals(getString(R.string.book_filter_magazine_sp))) {
                result.add(getString(R.string.bookshelf_edit_correct_magazine_book_sp));
            }
        }
        return result;
    }

    /**
     * ソート順序を読み込む
     */
    public int loadDisplayOrder() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        Context context = getApplicationContext();
        // Falls back to 1 when the database read fails, and mapSortOrderToIndex turns 1 into index
        // 0. The error handler is then run in query mode.
        int sortOrder = 1;
        try {
            sortOrder = dbManager.getPurchaseTitleSort2(context);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            errorHandler.execute(DatabaseManager.Task.TaskMode.query);
        }
        return sortOrder;
    }

    /**
     * 内部インデックスを外部ソート順序に変換する
     *
     * @param index 内部インデックス（0～4、4=任意並び替え）
     * @return 外部ソート順序（1, 2, 3, 4, 5）
     */
    public int mapIndexToSortOrder(int index) {
        // Inverse of mapSortOrderToIndex: 0→1, 1→4, 2→2, 3→3, 4→5, and any other index gives 1.
        switch (index) {
            case 4:
                DebugLog.log("arbitrary_order", "任意並び替え");
                return 5;
            case 3:
                return 3;
            case 2:
                return 2;
            case 1:
                return 4;
            case 0:
            default:
                return 1;
        }
    }

    /**
     * 指定アイテムを保持対象に含めるかを判定する。
     *
     * @param item 判定対象のアイテム
     * @return 保持対象ならtrue
     */
    protected boolean isItemIncluded(Object item) {
        // This default keeps every item; an override decides what removeFilteredTitles drops.
        return true;
    }

    // region Click handler
    @Override
    public void onClick(View view) {
        app.tracing.MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});

        // Only the top menu button is handled here, by passing 2 to togglePanel; other ids are
        // ignored.
        if (view.getId() == R.id.top_panel_menu_btn) {
            togglePanel(2);
        }
    }
    // endregion

    /**
     * ホストActivityとして自身を保持する
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so hostActivity is this object from here on. ShelfUpdateTask
        // holds it only weakly.
        hostActivity = this;
    }

    /**
     * 購入不可ダイアログを表示する
     */
    @Override
    public void openImpossiblePurchaseDialog() {
        FragmentManager fm = getSupportFragmentManager();
        String tag = getClass().getSimpleName();
        String msg = getString(R.string.impossible_purchase_message);
        String okText = getString(R.string.impossible_purchase_ok);
        BaseDialogFragment.InputListener listener = new BaseDialogFragment.InputListener() {
            @Override
            public void onCancel() {
            }
            @Override
            public void onSubmit(String result) {
            }
        };
        DialogHelper.showNoticeDialog(fm, tag, msg, okText, listener);
    }

    /**
     * 前画面に戻る
     */
    protected void returnToPreviousScreen() {
        // The way back depends on the concrete screen. The pager is told the offline dialog was
        // cancelled, and the purchased-all screen switches through onDlClick. The edit screen
        // starts an activity in all-titles mode with request code 5, and any other screen does the
        // same with request code 7.
        if (hostActivity instanceof BookshelfViewPagerActivity) {
            BookshelfViewPagerActivity pager = (BookshelfViewPagerActivity) hostActivity;
            pager.onOfflineCancelled();
        } else if (hostActivity instanceof BookshelfEditActivity) {
            Intent intent = new Intent();
            intent.setPackage(getApplicationContext().getPackageName());
            intent.putExtra("all_dl_status", DisplayStatus.ALL_STATUS.ordinal());
            startActivityForResultWith(5, intent);
        } else if (hostActivity instanceof PurchasedAllActivity) {
            PurchasedAllActivity activity = (PurchasedAllActivity) hostActivity;
            activity.onDlClick();
        } else {
            Intent intent = new Intent();
            intent.setPackage(getApplicationContext().getPackageName());
            intent.putExtra("all_dl_status", DisplayStatus.ALL_STATUS.ordinal());
            startActivityForResultWith(7, intent);
        }
    }

    /**
     * インジケータを非表示にする
     */
    public void hideIndicator() {
        if (isIndicatorVisible()) {
            indicator.hideIndicator();
        }
    }

    /**
     * インジケータが表示中かを返す
     */
    public boolean isIndicatorVisible() {
        return indicator != null && indicator.getVisibility() == View.VISIBLE;
    }

    /**
     * 入力された語句で検索結果画面を表示する
     *
     * @param editText 検索語句の入力欄
     * @param query 検索語句
     */
    @Override
    public void onSearch(EditText editText, String query) {
        int length = query.length();

        // An empty query does nothing. On the search results screen the keyword is applied in
        // place and the field is kept. Elsewhere the results screen is started with request code
        // 45, and the field is then cleared and unfocused.
        if (!"".equals(query) && length >= 1) {

            if (this instanceof SearchResultsActivity) {
                ((SearchResultsActivity) this).applySearchKeyword(query);
            } else {
                Intent intent = new Intent();
                intent.setPackage(getApplicationContext().getPackageName());
                intent.setClass(this, SearchResultsActivity.class);
                intent.putExtra("search_content", query);
                intent.putExtra("activity_id", getMenuActivityId());
                intent.putExtra("all_dl_status", displayStatus);
                intent.setFlags(131072);
                startActivityForResult(intent, 45);

                // 検索語句のクリア
                editText.setText("");
                editText.clearFocus();
            }
        }

    }

    /**
     * 本棚一覧を更新する
     */
    public void reloadBookshelf() {
        fetchBookShelfList(true);
    }

    /**
     * The queued changes reached the server: the shelves and their titles are fetched again,
     * unless another replay still has changes to send.
     */
    @Override
    protected void onSyncFinished(boolean succeeded) {
        super.onSyncFinished(succeeded);
        if (!DatabaseManager.getInstance().hasSyncInfo(getApplicationContext())) {
            reloadBookshelf();
        }
    }

    /**
     * 本棚一覧を取得する
     */
    protected void fetchBookShelfList(boolean useCache) {
        // Online, a GetBookShelfList request is started as API task 5 with a fixed update date
        // string and the processing message. Offline, finishSyncNoError gets useCache;
        // reloadBookshelf passes true.
        Context context = getApplicationContext();
        try {
            if (isOnline()) {
                GetBookShelfListRequest request = new GetBookShelfListRequest();
                String date = "0000-00-00 00:00:00";
                request.setBookShelfUpdateDate(date);
                GetBookShelfListApiAccessor apiAccessor = new GetBookShelfListApiAccessor(context, request);
                String msg = getString(R.string.processingMessage);
                startApiTask(5, msg, false, apiAccessor);
            } else {
                finishSyncNoError(useCache);
            }
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
        }
    }

    /**
     * Expects the Gson JSON of a shelf id to title ids map, as built in confirmBulkMove. For each
     * shelf it joins the ids with commas, reads the shelf's title update date from the database,
     * builds a delete-sync request, and stores only its URL and that date through insertSyncInfo.
     * runSyncFlow then sends what was queued.
     */
    private void syncShelfTitles(Object json) {
        LinkedHashMap<Integer, ArrayList<String>> map = (LinkedHashMap) mGson.fromJson((String) json,
                new com.google.gson.reflect.TypeToken<LinkedHashMap<Integer, ArrayList<String>>>(){}.getType());

        Context context = getApplicationContext();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            int shelfId = (Integer) entry.getKey();
            ArrayList titleIds = (ArrayList) entry.getValue();

            // A comma follows an id when its first position is before the last index; for example,
            // [a, b, c] gives "a,b,c".
            StringBuilder idBuilder = new StringBuilder();
            Iterator idIt = titleIds.iterator();
            while (idIt.hasNext()) {
                String id = (String) idIt.next();
                idBuilder.append(id);
                int index = titleIds.indexOf(id);
                int size = titleIds.size() - 1;
                if (index < size) {
                    idBuilder.append(",");
                }
            }

            // A failed database read runs the error handler, if there is one, and returns before
            // runSyncFlow. Shelves queued earlier in the loop stay queued.
            String updateDate;
            try {
                BookShelfInfo shelf = dbManager.getBookShelfById(context, shelfId);
                updateDate = shelf.getTitleUpdateDate();
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                DatabaseManager.Task task = errorHandler;
                if (task != null) {
                    task.execute(DatabaseManager.Task.TaskMode.query);
                }
                return;
            }

            SyncBookShelfTitleRequest request = new SyncBookShelfTitleRequest();
            request.setTitleIds(idBuilder.toString());
            request.setShelfIds(String.valueOf(shelfId));
            request.setTitleUpdateDt(updateDate);
            SyncBookShelfTitleDelApiAccessor apiAccessor = new SyncBookShelfTitleDelApiAccessor(context, request);
            dbManager.insertSyncInfo(context, apiAccessor.getRequestUrl(), updateDate);
        }

        // Called once, after every shelf has been queued, not once per shelf.
        runSyncFlow();
    }

    // region Inner class
    /**
     * 作品の本棚移動時バックグラウンド処理
     */
    private static class ShelfUpdateTask extends BaseAsyncTask {
        /**
         * Weak, so the task does not keep the activity alive. The activity is still dereferenced
         * in every callback except doInBackground() and finishPostExecute(), which skip a
         * collected activity.
         */
        private final WeakReference activityRef;

        public ShelfUpdateTask(BookshelfBaseActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        protected Void doInBackground(Object... params) {
            MenuPanelBaseActivity activity = (BookshelfBaseActivity) activityRef.get();
            if (activity == null) {
                return null;
            }
            BookShelfInfo targetShelf = (BookShelfInfo) params[0];

            LinkedHashMap<Integer, ArrayList<String>> titles =
                    (LinkedHashMap<Integer, ArrayList<String>>) params[1];

            // Each source shelf's ids go to syncTitleShelf with the chosen target. For example,
            // {3:[a], 8:[b, c]} with target shelf 8 makes one call, for shelf 3.
            for (Map.Entry entry : titles.entrySet()) {
                int sourceShelfId = (Integer) entry.getKey();
                List<String> ids = (List<String>) entry.getValue();

                // 移動対象作品の所属本棚IDと移動先本棚は同じ場合、何もしない
                if (sourceShelfId == targetShelf.getBookShelfId()) {
                    continue;
                }

                String[] idArray = (String[]) ids.toArray(new String[0]);
                activity.syncTitleShelf(sourceShelfId, targetShelf.getBookShelfId(), idArray);
            }
            return null;
        }

        /**
         * 作品移動 終了処理
         * インジケータ非表示、一覧再描画
         *
         * @param voidValue doInBackground()の戻り値
         */
        protected void finishPostExecute(Void voidValue) {
            super.onPostExecute(voidValue);

            BookshelfBaseActivity activity = (BookshelfBaseActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            activity.closeDialog(DialogType.BOOKSHELF_OP);
            activity.runSyncFlow();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The base callback receives an Object, so it is cast and forwarded to
            // finishPostExecute, which calls super.onPostExecute itself.
            finishPostExecute((Void) result);
        }

        /**
         * 作品移動 事前処理
         * インジケータ表示
         */
        @Override
        protected void onPreExecute() {
            // Opens the BOOKSHELF_OP progress dialog that finishPostExecute closes.
            super.onPreExecute();
            BookshelfBaseActivity activity = (BookshelfBaseActivity) activityRef.get();
            String message = activity.getString(R.string.processingMessage);
            activity.openDialog(14, DialogType.BOOKSHELF_OP, message, false);
        }
    }
    // endregion

}
