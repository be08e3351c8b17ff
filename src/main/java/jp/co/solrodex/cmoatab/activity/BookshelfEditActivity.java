/*
 * Shows the bookshelf editing screen, where a vertical list of shelves can be reordered by
 * dragging, added, renamed, deleted, or emptied into another shelf and then deleted. Each edit
 * first checks for a network connection, then writes to the local database through DatabaseManager
 * and starts the inherited sync with syncBookShelves or syncTitleShelf followed by runSyncFlow.
 * The list is reloaded from the database by loadShelves when sync finishes or stops. The adapter's
 * item list is shared by the drag callbacks and the dialog handlers. The fields set in
 * onShelfSelected carry the chosen shelf into dialog and sync callbacks that run later, and the
 * shelf at position 0 stays fixed at the top and cannot be deleted.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleRequest;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import app.panel.ApiRequest;
import app.bookshelf.BookShelfListAdapter;
import app.data.DatabaseManager;
import app.dialog.BaseDialogFragment;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogHelper;

public class BookshelfEditActivity extends BookshelfBaseActivity implements BookShelfListAdapter.ShelfSelectListener {
public RecyclerView shelfRecyclerView;
    /**
     * 本棚追加ボタン
     */
    public ImageView addButton;
    /**
     * 閉じるボタン
     */
    public TextView closeButton;
    /**
     * 選択された本棚のposition
     */
    public int selectedPosition;

    /**
     * Obtained in onCreate; gives a 50 ms pulse when a drag starts and is cancelled in clearView
     * when the drag ends.
     */
    private Vibrator vibrator;
    /**
     * ドラッグ開始時のposition（0は未設定）
     */
    int fromPosition = 0;
    /**
     * 選択時に表示されたボタン
     */
    public Button shelfButton;
    /**
     * Its items list is swapped in place by onMove during a drag, and it is replaced by setItems
     * each time loadShelves reads the database.
     */
    private BookShelfListAdapter adapter;
    /**
     * 本棚の名前
     */
    public String selectedShelfName;
    /**
     * Drag directions are UP and DOWN and swipe directions are 0, so rows can be reordered but
     * never swiped away; onSwiped is therefore left empty.
     */
    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                    // While a row is dragged across several rows, onMove is called once per step
                    // with the current and target adapter positions, not once for the whole drag.
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // Only the first step stores its source, so clearView later sees where the
                    // drag began rather than the last intermediate row.
                    if(BookshelfEditActivity.this.fromPosition == 0){
                        BookshelfEditActivity.this.fromPosition = fromPosition;
                    }
                    // A step that involves row 0 reports success but swaps nothing, which keeps
                    // the first shelf at the top of the order.
                    if (fromPosition == 0 || toPosition == 0) {
                        return true;
                    }
                    // Adjacent swaps shift the rows in between: moving from 1 to 3 swaps (1,2) and
                    // then (2,3), so the dragged item ends at 3 and the items that were at 2 and 3
                    // each move up one.
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(adapter.items, i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(adapter.items, i, i - 1);
                        }
                    }
                    // Reports only the move, so the RecyclerView animates the rows instead of
                    // rebinding the whole list.
                    adapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }

                // Runs when the dragged row is released; the holder's adapter position at that
                // moment is the drop position.
                @Override
                public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    int toPosition = viewHolder.getAdapterPosition();
                    int startPosition = fromPosition;
                    // Reset before the branch so that the next drag starts unset even when this
                    // drop saves nothing.
                    BookshelfEditActivity.this.fromPosition = 0;
                    // Nothing is saved when the row is dropped on its starting row or when no
                    // start was recorded.
                    if (startPosition != toPosition && startPosition != 0) {
                        if (isOnline()) {
                            // Renumbers before the database write, so updateBookShelfNameAndOrder
                            // stores the new order, and sync runs only after the local order is
                            // saved.
                            adapter.renumberShelves(true);
                            DatabaseManager.getInstance()
                                    .updateBookShelfNameAndOrder(getApplicationContext(), adapter.getItems());
                            syncBookShelves();
                            runSyncFlow();
                        } else {
                            // The database still holds the order from before the drag, so
                            // reloading after the offline notice puts the rows back where they
                            // were.
                            showOfflineDialog();
                            refreshList();
                        }
                    }
                    // Shrinks the row from 1.07 back to normal size around its centre, undoing the
                    // enlargement from onSelectedChanged, and restores the white background and
                    // the edit controls.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.07f, 1.0f, 1.07f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    viewHolder.itemView.startAnimation(scaleAnimation);
                    viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(android.R.color.white));
                    viewHolder.itemView.findViewById(R.id.shelf_edit_button).setVisibility(View.VISIBLE);
                    viewHolder.itemView.findViewById(R.id.shelf_edit_icon).setVisibility(View.VISIBLE);
                    vibrator.cancel();
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);
                    // Any non-idle state here is the start of a drag, since swiping is disabled; a
                    // null holder is skipped.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        if (viewHolder == null) {
                            return;
                        }
                        Animation ScaleAnimation = new ScaleAnimation(1.0f, 1.07f, 1.0f, 1.07f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // Fill-after keeps the row enlarged for the whole drag until clearView
                        // plays the reverse animation.
                        ScaleAnimation.setFillAfter(true);
                        viewHolder.itemView.startAnimation(ScaleAnimation);
                        viewHolder.itemView.setBackgroundResource(R.drawable.shelf_dragging_background);
                        // The edit button and icon are hidden while dragging and made visible
                        // again in clearView.
                        viewHolder.itemView.findViewById(R.id.shelf_edit_button).setVisibility(View.INVISIBLE);
                        viewHolder.itemView.findViewById(R.id.shelf_edit_icon).setVisibility(View.INVISIBLE);
                        vibrator.vibrate(50);
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 本棚編集画面表示
        AppLogger.logVerbose("onCreate処理開始");
        super.onCreate(savedInstanceState);
        // 画面を表示する
        if (CmoaApplication.getInstance().isTabletDevice()) {
            setContentView(R.layout.bookshelf_edit_tablet_activity);
        } else {
            setContentView(R.layout.bookshelf_edit_activity);
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // 子要素を取得
        adapter = new BookShelfListAdapter(getApplicationContext());
        shelfRecyclerView = findViewById(R.id.bookshelf_list);
        addButton = findViewById(R.id.add_bookshelf_button);
        closeButton = findViewById(R.id.close_button);
        shelfRecyclerView.setAdapter(adapter);
        shelfRecyclerView.setItemViewCacheSize(15);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        shelfRecyclerView.setLayoutManager(linearLayoutManager);
        // Attaching the helper enables long-press dragging on the list rows, handled by the
        // callback above.
        itemTouchHelper.attachToRecyclerView(shelfRecyclerView);
        adapter.setListener(this);
        // The add button opens the name dialog, and the close button finishes the activity without
        // saving anything else.
        addButton.setOnClickListener(view -> onAddClick(view));

        closeButton.setOnClickListener(view -> onCloseClick(view));

        // Fills the list from the database when the screen is first created.
        loadShelves();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logVerbose("onResume開始");
        AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.bookshelf.name());
        AppLogger.logVerbose("onResume終了");
    }

    /**
     * Checks the number of shelves before asking for a name, so no input dialog opens once the
     * limit is reached.
     */
    private void showAddShelfDialog() {
        // 上限判定
        Context context = getApplicationContext();
        int bookshelfCount;
        try {
            bookshelfCount = DatabaseManager.getInstance().getBookShelfCount(context);
        } catch (Exception e) {
            // If the count cannot be read, a query error is reported and no dialog is shown.
            errorHandler.execute(DatabaseManager.Task.TaskMode.query);
            return;
        }
        AppLogger.logDebug("Shelf count: " + bookshelfCount);
        // The limit is inclusive: with 100 shelves only a notice appears and the method returns,
        // while with 99 the name dialog opens.
        if (bookshelfCount >= 100) {
            String errorMessage =
                    getString(R.string.bookshelf_limit_message);
            DialogHelper.showNoticeDialog(
                    getSupportFragmentManager(),
                    getClass().getSimpleName(),
                    errorMessage,
                    "OK",
                    new BaseDialogFragment.InputListener() {
                        @Override
                        public void onSubmit(String result) {
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
            return;
        }
        // 本棚名入力ダイアログ表示処理
        String title = getString(R.string.add_bookshelf_title);
        String message = "";
        String hint = getString(R.string.dialog_ok);
        String submitLabel = getString(R.string.dialog_cancel);
        // The entered name goes to handleShelfAction as ADD_BOOKSHELF; cancelling does nothing.
        DialogHelper.showInputDialog(
                getSupportFragmentManager(),
                getClass().getSimpleName(),
                title,
                message,
                hint,
                submitLabel,
                new BaseDialogFragment.InputListener() {
                    @Override
                    public void onSubmit(String result) {
                        handleShelfAction(DialogType.ADD_BOOKSHELF, result);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }


    /**
     * Uses the shelf name stored by onShelfSelected as the dialog message, and sends the entered
     * text to handleShelfAction as EDIT_SHELFNAME.
     */
    private void showRenameShelfDialog() {

        String dialogType = getClass().getSimpleName();
        String title = getString(R.string.edit_bookshelf_name_title);
        String message = selectedShelfName;
        String inputHint = getString(R.string.dialog_ok);
        String confirmLabel = getString(R.string.dialog_cancel);

        DialogHelper.showInputDialog(
                getSupportFragmentManager(),
                dialogType,
                title,
                message,
                inputHint,
                confirmLabel,
                new BaseDialogFragment.InputListener() {
                    @Override
                    public void onSubmit(String result) {
                        handleShelfAction(DialogType.EDIT_SHELFNAME, result);
                        // Both closing paths clear the selected state of the row button stored by
                        // onShelfSelected.
                        shelfButton.setSelected(false);
                    }

                    @Override
                    public void onCancel() {
                        shelfButton.setSelected(false);
                    }
                });
    }

    /**
     * Rejects any name containing a comma, such as "A,B", by showing a notice and returning false
     * so the caller stops; any other text passes.
     */
    private boolean validateShelfName(String name) {
        if (name.contains(",")) {
            String errorMessage = getString(R.string.invalid_bookshelf_name_message);
            DialogHelper.showNoticeDialog(
                    getSupportFragmentManager(),
                    getClass().getSimpleName(),
                    errorMessage,
                    "OK",
                    new BaseDialogFragment.InputListener() {
                        @Override
                        public void onSubmit(String result) {
                            // OK action (no-op for single button dialog)
                        }

                        @Override
                        public void onCancel() {
                            // No-op
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * 本棚一覧を読み込み、表示を更新する
     */
    private void loadShelves() {
        Context context = getApplicationContext();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        ArrayList<BookShelfInfo> bookShelfList;
        try {
            bookShelfList = dbManager.getBookShelfList(context);
        } catch (ExceptionBase e) {
            errorHandler.execute(DatabaseManager.Task.TaskMode.query);
            return;
        }
        adapter.setItems(bookShelfList);
        adapter.notifyItemsChanged();
    }

    /**
     * 追加ボタン押下処理
     *
     * @param view
     */
    private void onAddClick(View view) {
        showAddShelfDialog();

    }

    /**
     * 閉じるボタン押下時の処理
     *
     * @param view
     */
    private void onCloseClick(View view) {
        finish();

    }

    /**
     * 本棚追加ダイアログのOKを押下した時の処理呼び出し
     *
     * @param dialogType ダイアログの種類
     * @param name       入力された本棚の名前
     */
    private void handleShelfAction(DialogType dialogType, String name) {
        if(!isOnline()) {
            showOfflineDialog();
            return;
        }
        switch (dialogType) {
            case ADD_BOOKSHELF:
                // A blank name is ignored without a message.
                if (AppUtils.isNotBlank(name)) {
                    try {
                        if (!validateShelfName(name)) {
                            AppLogger.logVerbose("本棚追加ボタンタップイベント処理終了");
                            AppLogger.logVerbose("本棚追加Dialog処理終了");
                            return;
                        }
                        // Inserts the shelf and reloads so the adapter includes it, then
                        // renumbers, writes the order back, and syncs.
                        DatabaseManager.getInstance().insertBookShelf(getApplicationContext(), name);
                        loadShelves();
                        adapter.renumberShelves(false);
                        DatabaseManager.getInstance().updateBookShelfNameAndOrder(getApplicationContext(), adapter.getItems());
                        syncBookShelves();
                        runSyncFlow();
                    } catch (ExceptionBase e) {
                        AppLogger.logVerbose("本棚追加ボタンタップイベント処理時エラー");
                        AppLogger.logError(e.getErrorCode());
                        errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
                    }
                }
                break;

            case EDIT_SHELFNAME:
                AppLogger.logVerbose("本棚編集Dialog処理開始");
                // When the name is blank or contains a comma, nothing is renamed or synced.
                if (AppUtils.isNotBlank(name) && validateShelfName(name)) {
                    // 本棚名変更
                    BookShelfInfo bookShelfInfo = adapter.renameShelf(name, selectedPosition);
                    if (bookShelfInfo != null) {
                        DatabaseManager.getInstance().updateBookShelfInfo(getApplicationContext(), bookShelfInfo);
                    }

                    // 本棚表示順更新
                    adapter.renumberShelves(true);

                    syncBookShelves();
                    runSyncFlow();
                }
                AppLogger.logVerbose("本棚編集Dialog処理終了");
                break;
            default:
                break;
        }
    }

    /**
     * Removes the shelf whose ID the adapter reports as selected, together with its rows in three
     * related content tables.
     */
    private void refreshShelfList() {
        // キャッシュ削除
        Context context = getApplicationContext();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        int bookShelfId = adapter.getSelectedId();
        try {
            dbManager.deleteBookShelf(context, bookShelfId);
            dbManager.deleteUnpurchasedContentOfShelf(context, bookShelfId);
            dbManager.deletePurchasedTitlesByShelf(context, bookShelfId);
            dbManager.deletePurchasedContentOfShelf(context, bookShelfId);
            AppLogger.logDebug("Delete cache: " + bookShelfId);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
        }
        // If the deleted shelf was the one stored as selected in the settings, the stored
        // selection is reset to 0.
        if (bookShelfId == getSettingManager().getSelectBookId()) {
            getSettingManager().setSelectBookId(this.getApplicationContext(), 0);
        }
        // 本棚更新
        AppLogger.logDebug("[Update bookshelf]");
        AppLogger.logDebug("--------------------");
        // Reads the shelves back and logs each one's fields at debug level before starting sync.
        ArrayList<BookShelfInfo> bookShelfList = DatabaseManager.getInstance().getBookShelfList(getApplicationContext());
        for (int i = 0; i < bookShelfList.size(); i++) {
            BookShelfInfo bookShelf = bookShelfList.get(i);
            AppLogger.logDebug("ID: " + bookShelf.getBookShelfId());
            AppLogger.logDebug("Name: " + bookShelf.getBookShelfName());
            AppLogger.logDebug("Title count: " + bookShelf.getTitleCount());
            AppLogger.logDebug("Disp flg: " + bookShelf.getDispFlg());
            AppLogger.logDebug("Disp order: " + bookShelf.getDispOrder());
            AppLogger.logDebug("Title update date: " + bookShelf.getTitleUpdateDate());
            AppLogger.logDebug("--------------------");
        }
        syncBookShelves();
        runSyncFlow();
    }

    /**
     * 本棚の選択時処理を行う.
     *
     * @param position  選択したオプションのポジション
     * @param shelfName 選択した本棚の名前
     * @param shelfBtn  選択時に表示されたボタン
     */
    @Override
    public void onShelfSelected(int position, String shelfName, Button shelfBtn) {
        this.selectedPosition = position;
        this.selectedShelfName = shelfName;
        this.shelfButton = shelfBtn;

        String dialogType = getClass().getSimpleName();

        BaseDialogFragment.ActionListener actionListener =
                new BaseDialogFragment.ActionListener() {
            @Override
            public void onConfirm() {
                // Position 0 cannot be deleted; a notice naming the shelf is shown instead.
                if (position == 0) {
                    // 異常時表示メッセージ作成
                    String errorMessage = getString(R.string.undeletable_bookshelf_message, shelfName);
                    String alertDialogButtonTextOk = getString(R.string.dialog_ok);
                    DialogHelper.showNoticeDialog(
                            getSupportFragmentManager(),
                            getClass().getSimpleName(),
                            errorMessage,
                            alertDialogButtonTextOk,
                            new BaseDialogFragment.InputListener() {
                                @Override
                                public void onSubmit(String result) {
                                    shelfBtn.setSelected(false);
                                }

                                @Override
                                public void onCancel() {
                                    shelfBtn.setSelected(false);
                                }
                            });
                }else if (adapter.getItem(position).getTitleCount() == 0) {
                    String title = getString(R.string.delete_bookshelf_confirm_message, shelfName);
                    String message = "";
                    String cancelLabel = getString(R.string.dialog_ok);
                    String confirmLabel = getString(R.string.dialog_cancel);
                    DialogHelper.showAlertDialog(
                            getSupportFragmentManager(),
                            getClass().getSimpleName(),
                            title,
                            message,
                            cancelLabel,
                            confirmLabel,
                            new BaseDialogFragment.InputListener() {
                                @Override
                                public void onSubmit(String value) {
                                    shelfBtn.setSelected(false);
                                    if(!isOnline()) {
                                        showOfflineDialog();
                                        return;
                                    }
                                    // Removes the row from the adapter, then deletes the shelf's
                                    // data and syncs through refreshShelfList.
                                    if (selectedPosition != 0) {
                                        adapter.removeShelf(position);
                                        refreshShelfList();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    shelfBtn.setSelected(false);
                                }
                            });
                } else {
                    // The options list every shelf except the selected one, so list indexes at or
                    // past the selected position are one lower than adapter positions.
                    ArrayList<String> options = new ArrayList<>();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (i != position) {
                            options.add(adapter.getItem(i).getBookShelfName());
                        }
                    }
                    String title = "";
                    String message = getString(R.string.move_titles_message);
                    String submitLabel = getString(R.string.move_titles_ok);
                    String cancelLabel = getString(R.string.move_titles_cancel);
                    DialogHelper.showListDialog(
                            getSupportFragmentManager(),
                            getClass().getSimpleName(),
                            title,
                            message,
                            options,
                            submitLabel,
                            cancelLabel,
                            new BaseDialogFragment.InputListener() {
                                @Override
                                public void onSubmit(String selectedIndexStr) {
                                    shelfBtn.setSelected(false);
                                    if (!isOnline()) {
                                        showOfflineDialog();
                                        return;
                                    }
                                    // 選択された本棚のID
                                    int fromBookShelfId = adapter.getItem(position).getBookShelfId();
                                    int toBookShelfId;
                                    // Maps the list index back to an adapter position: with the
                                    // selected shelf at 2, options are shelves 0, 1, 3 and 4, so
                                    // index 1 stays 1 and index 2 becomes adapter position 3.
                                    if (position > Integer.parseInt(selectedIndexStr)) {
                                        toBookShelfId = adapter.getItem(Integer.parseInt(selectedIndexStr)).getBookShelfId();
                                    } else {
                                        toBookShelfId = adapter.getItem(Integer.parseInt(selectedIndexStr) + 1).getBookShelfId();
                                    }
                                    // Only moves the titles here; the emptied shelf is removed
                                    // later in onSyncTitleMovResponse.
                                    moveShelf(fromBookShelfId, toBookShelfId);
                                }

                                @Override
                                public void onCancel() {
                                    shelfBtn.setSelected(false);
                                }
                            });
                }
            }

            @Override
            public void onSecondary() {
                showRenameShelfDialog();
            }

            @Override
            public void onCancel() {
                shelfBtn.setSelected(false);
            }
        };

        DialogHelper.showChoiceDialog(
                getSupportFragmentManager(),
                dialogType,
                actionListener);
    }

    /**
     * 画面Viewの更新
     */
    @Override
    public void refreshList() {
        loadShelves();
    }

    /**
     * Reloads so the list shows whatever the database holds after a sync that did not finish.
     */
    @Override
    protected void onSyncStopped() {
        // 同期中断を通知処理開始
        AppLogger.logVerbose("同期が中断された事を通知処理開始");
        // 画面Viewの更新
        loadShelves();
        // 同期中断を通知処理開始
        AppLogger.logVerbose("同期が中断された事を通知処理開始");
    }

    /**
     * Reloads after the base class handles completion, so the list reflects the data after sync.
     */
    @Override
    protected void finishSyncNoError(boolean error) {
        // 同期完了通知
        super.finishSyncNoError(error);
        // 完了通知処理開始
        AppLogger.logVerbose("全ての同期の完了通知処理開始");
        // 画面更新
        loadShelves();
        // 完了通知処理終了
        AppLogger.logVerbose("全ての同期の完了通知処理終了");
    }

    /**
     * Logs the message code before and after the base class handles the API callback.
     */
    @Override
    protected void callBackApi(Message msg) {
        // apiコールバック
        AppLogger.logVerbose("本棚編集ActivityApiコールバック開始:" + msg.what);
        super.callBackApi(msg);
        AppLogger.logVerbose("本棚編集ActivityApiコールバック終了");
    }

    @Override
    protected int getActivityId() {
        return 16;
    }

    /**
     * 本棚選択時処理
     *
     * @param previousShelfId 選択前の本棚
     * @param nextShelfId     選択された本棚
     */
    public void moveShelf(int previousShelfId, int nextShelfId) {
        // 本棚選択時処理開始
        AppLogger.logVerbose("本棚選択時処理開始");
        AppLogger.logDebug("Selected shelf's id: " + nextShelfId);
        // 本棚選択
        Context context = getApplicationContext();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        if (nextShelfId == previousShelfId) {
            return;
        }
        try {
            // 購入済み本棚更新
            dbManager.updatePurchasedShelfIdAll(context, previousShelfId, nextShelfId);
            // 各本棚に入っている本の数を変更
            BookShelfInfo bookShelf = dbManager.getBookShelfById(context, previousShelfId);
            int titleCount = bookShelf.getTitleCount();
            dbManager.updateBookShelfTitleNum(context, previousShelfId, (-1) * titleCount);
            dbManager.updateBookShelfTitleNum(context, nextShelfId, titleCount);
            // 本の移動処理
            syncTitleShelf(previousShelfId, nextShelfId, null);
            runSyncFlow();
        } catch (ExceptionBase e) {
            // 本棚選択時処理時エラー
            AppLogger.logVerbose("本棚選択時処理時エラー");
            AppLogger.logError(e.getErrorCode());
            // On failure the sync is not started and an execute error is reported.
            errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
            return;
        }
        // 本棚選択時処理終了
        AppLogger.logVerbose("本棚選択時処理終了");
    }

    @Override
    protected void onSyncTitleMovResponse(BaseResponse response) {
        if (!checkSyncResponse(response)) {
            return;
        }
        SyncBookShelfTitleRequest sendParam = (SyncBookShelfTitleRequest) response.getSendParam();
        CountDownLatch completeShelfCountDown = sendParam.getCountDownLatch();
        Context context = getApplicationContext();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {
            // 同期情報削除
            dbManager.deleteSyncInfo(context, sendParam.getApiReq());
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
            return;
        }
        // When the request carries a latch, each response counts it down; at zero the shelf at
        // selectedPosition is removed and its data deleted, which completes delete-after-move.
        if (completeShelfCountDown != null) {
            // カウントダウン
            completeShelfCountDown.countDown();
            if (completeShelfCountDown.getCount() == 0) {
                adapter.removeShelf(selectedPosition);
                refreshShelfList();
            }
        }

    }

    @Override
    protected ApiRequest createPanelInfo() {
        return new ApiRequest(3);
    }

    @Override
    protected void checkDataMove() {
        // アプリ起動確認完了処理
        super.checkDataMove();
        AppLogger.logVerbose("アプリ起動確認完了処理開始");
        selectFooterItem(1);
        AppLogger.logVerbose("アプリ起動確認完了処理終了");

    }
}
