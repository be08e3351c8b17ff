/*
 * Lists the user's hidden titles and lets the user move one onto a bookshelf. On create it picks a
 * phone or tablet layout, binds `titles` to a RecyclerView adapter and, if online, requests the
 * title list and reads the bookshelves from the local database. The title list comes back through
 * `callBackApi` and `saveTitleList`, which sort it and copy it into `titles`. Tapping a row builds
 * a dialog from a freshly reloaded `bookShelfList`. The chosen index updates the database, records
 * the move for syncing and starts the sync flow, whose reply re-requests the list.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookshelf.DownloadListAdapter;
import app.bookshelf.SimpleTitleAdapter;

import app.util.AppLogger;
import app.util.DialogHelper;

import app.dialog.BaseDialogFragment;

import app.tracing.MethodTracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleListResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleRequest;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.uiparts.SearchHeaderView;

import jp.co.solrodex.cmoatab.R;

import app.data.DatabaseManager;

import app.panel.ApiRequest;

/**
 * 非表示一覧画面
 */
public class HiddenBookListActivity extends BookshelfBaseActivity implements DownloadListAdapter.PositionListener {
    /**
     * Backing list owned by the adapter from `setupRecyclerView`; `saveTitleList` refills this
     * same instance in place so the adapter keeps seeing the data.
     */
    private final ArrayList titles = new ArrayList();

    RecyclerView recyclerView;
    TextView emptyView;
    TextView refreshButton;
    TextView downloadStatusButton;

    public ArrayList bookShelves = new ArrayList();

    /**
     * Reloaded from the database before each move dialog, so dialog position N is
     * `bookShelfList.get(N)` when the choice is submitted.
     */
    public ArrayList<BookShelfInfo> bookShelfList = new ArrayList<>();

    /**
     * Orders by hide date (newest first), then purchase date (newest first), then title ID
     * (ascending); each later key only breaks ties in the earlier one.
     */
    private class ContentTitleComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            ContentTitleInfo src = (ContentTitleInfo) obj1;
            ContentTitleInfo dst = (ContentTitleInfo) obj2;

            int result = 0;

            // 非表示日
            if ((result = compareNonDispDate(src, dst)) == 0) {
                // 購入日
                if ((result = comparePurchaseDate(src, dst)) == 0) {
                    // タイトルID
                    result = compareTitleId(src, dst);
                }
            }

            return result;
        }
    }

    private final Comparator titleComparator = new ContentTitleComparator();

    /**
     * Same rule as `compareNonDispDate`: nulls sort after non-null values, and non-null strings
     * compare in reverse order.
     */
    private int comparePurchaseDate(ContentTitleInfo src, ContentTitleInfo dst) {
        // 購入日
        String purchaseDt1 = src.getPurchaseDt();
        String purchaseDt2 = dst.getPurchaseDt();

        if (purchaseDt1 == null && purchaseDt2 == null) {
            return 0;
        } else if (purchaseDt1 == null) {
            return 1;
        } else if (purchaseDt2 == null) {
            return -1;
        } else {
            return purchaseDt2.compareTo(purchaseDt1);
        }
    }

    /**
     * Returns 1 when only `src` is null, so titles without a hide date sink to the end; for "B" vs
     * "A", "A".compareTo("B") is negative, so "B" comes first.
     */
    private int compareNonDispDate(ContentTitleInfo src, ContentTitleInfo dst) {
        // 非表示日
        String nonDispDt1 = src.getNonDispDt();
        String nonDispDt2 = dst.getNonDispDt();

        if (nonDispDt1 == null && nonDispDt2 == null) {
            return 0;
        } else if (nonDispDt1 == null) {
            return 1;
        } else if (nonDispDt2 == null) {
            return -1;
        } else {
            return nonDispDt2.compareTo(nonDispDt1);
        }
    }

    /**
     * Unlike the date keys, a null ID sorts first and IDs ascend, e.g. "a1" before "a2".
     */
    private int compareTitleId(ContentTitleInfo src, ContentTitleInfo dst) {
        // タイトルID
        String title1 = src.getTitleId();
        String title2 = dst.getTitleId();

        if (title1 == null && title2 == null) {
            return 0;
        } else if (title1 == null) {
            return -1;
        } else if (title2 == null) {
            return 1;
        } else {
            return title1.compareTo(title2);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setItemViewCacheSize(15);
        // setup layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // `shelfData` must exist before any title-list reply reaches `saveTitleList`, which calls
        // `notifyDataSetChanged` on it.
        shelfData = new SimpleTitleAdapter(this, titles);
        // attach adapter
        recyclerView.setAdapter(shelfData);
        // set on item selected listener
        shelfData.setPositionListener(this);
    }

    /**
     * Replaces the field with a new list rather than filling the old one.
     */
    private void loadBookShelves() {
        Context context = getApplicationContext();
        bookShelfList = DatabaseManager.getInstance()
                .getBookShelfList(context);
    }

    private void updateViewVisibility(boolean offline) {
        findViewById(R.id.offline_layout).setVisibility(offline ? View.VISIBLE : View.GONE);
        ((RecyclerView) findViewById(R.id.recycler_view)).setVisibility(offline ? View.GONE : View.VISIBLE);
    }

    /**
     * When offline this does nothing, leaving whichever view is currently shown.
     */
    @Override
    public void refreshList() {
        if (isOnline()) {
            requestTitleList();
            updateViewVisibility(false);
        }
    }

    @Override
    protected ApiRequest createPanelInfo() {

        if (isPanelLocked()) {
            return new ApiRequest(3);
        } else {
            return new ApiRequest(1);
        }
    }

    /**
     * Case 15 handles the sync reply and case 34 the title list; a failed sync check returns
     * before the closing log line.
     */
    @Override
    protected void callBackApi(Message msg) {
        AppLogger.logVerbose("非表示一覧画面ActivityApiコールバック開始:" + msg.what);
        BaseResponse response = (BaseResponse) msg.obj;

        switch (msg.what) {
            case 15: {
                if (!checkSyncResponse(response)) {
                    return;
                }

                SyncBookShelfTitleRequest request = (SyncBookShelfTitleRequest) response.getSendParam();

                // If the database cleanup fails, the error handler runs and the list is not
                // requested again.
                try {
                    DatabaseManager.getInstance().deleteFirstSyncInfo(this);
                } catch (ExceptionBase e) {
                    AppLogger.logError(e.getErrorCode());
                    errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
                    return;
                }

                // The sync indicator stops before the list is re-requested, so the refreshed list
                // reflects the completed move.
                stopSyncIndicator();
                requestTitleList();
                break;

            }
            // Only a `GetTitleListResponse` is saved, so any other response type under this code
            // is ignored.
            case 34: {
                // タイトル一覧を取得

                if (response instanceof GetTitleListResponse) {
                    GetTitleListResponse titleList = (GetTitleListResponse) response;
                    saveTitleList(titleList);
                }
                break;
            }
        }

        AppLogger.logVerbose("非表示一覧画面ActivityApiコールバック終了");
    }

    @Override
    protected int getActivityId() {
        return 43;
    }

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        super.onClick(v);

        // Reload also refreshes `bookShelfList`, so shelf counts shown in the next dialog are
        // current.
        if (v.getId() == R.id.reload_button) {
            // 再取得ボタンで一覧を強制的に再取得
            if (isOnline()) {
                updateViewVisibility(false);
                requestTitleList();
                loadBookShelves();
            }
        } else if (v.getId() == R.id.download_status_button) {
            // ダウンロード状況
            Intent intent = new Intent();
            intent.setPackage(getApplicationContext().getPackageName());
            // The extra carries the enum ordinal, not the enum, so the receiver must read it as an
            // int.
            intent.putExtra("all_dl_status", DisplayStatus.ALL_STATUS.ordinal());

            startActivityForResultWith(
                    7,
                    intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CmoaApplication.getInstance().isTabletDevice()) {
            setContentView(R.layout.activity_hidden_book_list_tablet);
        } else {
            setContentView(R.layout.activity_hidden_book_list);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_text);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshButton = (TextView) findViewById(R.id.reload_button);
        downloadStatusButton = (TextView) findViewById(R.id.download_status_button);

        // add onClickListenter
        refreshButton.setOnClickListener(this);
        downloadStatusButton.setOnClickListener(this);
        findViewById(R.id.header_icon).setOnClickListener(this);

        // 検索ヘッダの設定
        SearchHeaderView searchHeader = (SearchHeaderView)findViewById(R.id.search_header);
        searchHeader.setSearchCallback(this);

        // The adapter must be attached before `requestTitleList` below can deliver a reply into
        // it.
        setupRecyclerView();

        // when offline show the offline view
        if (!isOnline()) {
            updateViewVisibility(true);
        } else {
            updateViewVisibility(false);
            // initial list and load
            requestTitleList();
            loadBookShelves();
        }
    }

    /**
     * The response's list is sorted in place before it is copied, and an empty reply shows the
     * empty-text view instead of a blank list.
     */
    @Override
    public void saveTitleList(GetTitleListResponse response) {
        ArrayList resonseList = response.getList();

        // Important: sort list before use
        Collections.sort(resonseList, titleComparator);

        // show empty view if the list is empty
        if (resonseList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        //  save data list
        titles.clear();
        titles.addAll(resonseList);

        // notify data changed
        shelfData.notifyDataSetChanged();
    }

    /**
     * Each move needs the network, so offline taps only show the offline dialog.
     */
    @Override
    public void onItemSelected(int pos) {
        if (!isOnline()) {
            showOfflineDialog();
            return;
        }

        ContentTitleInfo titleInfo = (ContentTitleInfo) titles.get(pos);
        final String[] title = new String[1];
        // Kept as a one-element ID array because the database update below takes an array of title
        // IDs.
        title[0] = titleInfo.getTitleId();

        // 本棚一覧を取得
        ArrayList<String> bookshelfList = new ArrayList<String>();

        // The list is reloaded here so that dialog labels such as "Name (12)" and the index
        // returned on submit refer to the same shelves.
        loadBookShelves();
        for (int idx=0; idx<bookShelfList.size(); idx++) {
            bookshelfList.add(bookShelfList.get(idx).getBookShelfName() + " (" + bookShelfList.get(idx).getTitleCount() + ")");
        }

        // 本棚一覧のダイアログを表示
        DialogHelper.showListDialog(getSupportFragmentManager(),
                getClass().getSimpleName(),
                getString(R.string.bookshelf_move_title),
                "", bookshelfList,
                getString(R.string.dialog_positive),
                getString(R.string.dialog_negative),
                new BaseDialogFragment.InputListener() {
                    @Override
                    public void onSubmit(String input) {

                        // Connectivity is checked again because it may drop while the dialog is
                        // open.
                        if (!isOnline()) {
                            showOfflineDialog();
                            return;
                        }

                        // 移動先本棚指定時にDBを更新
                        BookShelfInfo shelfInfo = bookShelfList.get(Integer.parseInt(input));
                        Context context = getApplicationContext();
                        DatabaseManager manager = DatabaseManager.getInstance();
                        manager.updatePurchasedTitleShelfId(context, title, shelfInfo.getBookShelfId());
                        manager.updateBookShelfTitleNum(context, shelfInfo.getBookShelfId(), 1);

                        // 同期対象本棚更新
                        syncTitleShelfWithDate(shelfInfo.getBookShelfId(), title, shelfInfo.getTitleUpdateDate());

                        // 同期処理実行
                        runSyncFlow();
                    }

                    // Cancelling leaves the title hidden and the database unchanged.
                    @Override
                    public void onCancel() {

                    }
                });
    }
}
