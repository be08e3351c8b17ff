/*
 * Base fragment for one bookshelf page: it shows the titles in mComicList as a grid in a
 * RecyclerView, lets the user reorder them by dragging, and offers pull-to-refresh, an empty-list
 * message and an offline/login panel. onCreateView must run first, because it builds the views,
 * the ItemTouchHelper and the divider decoration; onViewCreated then reads the stored display
 * type, builds the adapter and layout manager, and calls refreshData. After a drag that changes
 * the order, the new order is written to the database and a preference flag is set. callBackApi
 * clears that flag when a successful SyncArbitraryOrderResponse comes back, and syncArbitraryOrder
 * sends that request. Data goes in through setTitleItems, which replaces the list contents in
 * place and asks the adapter to refresh.
 */
package jp.co.solrodex.cmoatab.fragment.base;

import app.bookshelf.CoverTitleAdapter;
import app.bookshelf.DownloadListAdapter;
import app.data.DatabaseManager;
import app.image.ImageLoader;
import jp.co.solrodex.cmoatab.R;
import app.shelf.items.BaseCellView;
import app.ui.widget.BookshelfContainerView;
import app.ui.widget.GridDividerDecoration;
import app.ui.widget.PagingViewPager;
import app.util.AppLogger;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.BookshelfViewPagerActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.access.SyncArbitraryOrderApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncArbitraryOrderRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncArbitraryOrderResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.fragment.BookshelfAllFragment;
import jp.co.solrodex.cmoatab.uiparts.BookshelfGridLayoutManager;
import jp.co.solrodex.cmoatab.uiparts.IndicatorView;

/**
 * 本棚画面のベースフラグメント。
 */
public abstract class BookshelfBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same list instance is passed to every adapter built in applyDisplayType; it is changed
     * only in place (clear, addAll, swap), so the adapter and the database write always see the
     * current order.
     */
    protected final ArrayList<ContentTitleInfo> mComicList = new ArrayList<>();
    protected BookshelfViewPagerActivity mActivity;
    public TextView mTvNoBooks;
    protected WeakReference<BookshelfBaseFragment> mWeakReference;
    /**
     * Stays -999 until onCreateView reads the "bookshelf_id" argument; if arguments exist but lack
     * that key, Bundle.getInt gives 0. Used for the thumbnail query and the sync request.
     */
    public int mBookshelfId = -999;

    protected DownloadListAdapter mAdapter;
    protected BookshelfContainerView mContainer;

    private GridLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    protected Vibrator mVibrator;
    protected LinearLayout mLinOffline;
    /** 表示タイプ*/
    protected int mDisplayType;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ItemTouchHelper mItemHelper;
    private GridDividerDecoration mItemDecoration;
    private IndicatorView mIndicatorView;


    /**
     * Starts at the COVER ordinal, so updateDisplayType skips the rebuild when the stored type is
     * also COVER, unless it is forced.
     */
    public BookshelfBaseFragment() {
        mWeakReference = new WeakReference(this);
        mDisplayType = DownloadListAdapter.CoverStyle.COVER.ordinal();
    }

    /**
     * 状態を更新する
     */
    public void updateDisplayType() {
        updateDisplayType(false);
    }

    /**
     * Reads the stored display type; the adapter and layout manager are rebuilt only when that
     * type differs from the current one or force is true.
     */
    public void updateDisplayType(boolean force) {
        int displayType = DatabaseManager.getInstance().getListState2(mActivity);
        if (mDisplayType == displayType && !force) {
            return;
        }

        applyDisplayType(displayType);
    }

    /**
     * SwipeRefreshLayout を返す。
     *
     * @return SwipeRefreshLayout
     */
    static SwipeRefreshLayout getSwipeRefreshLayout(final BookshelfBaseFragment fragment) {
        return fragment.mSwipeRefreshLayout;
    }

    /**
     * 外部ViewPagerのページング変更設定
     * @param fragment このフラグメント
     * @param enable ページングを有効にするか否か
     */
    static void setContainerPagingEnabled(final BookshelfBaseFragment fragment, final boolean enable) {
        // Wraps the private method so the anonymous drag callback in onCreateView can lock and
        // unlock the outer pager.
        fragment.setPagingEnabledInternal(enable);
    }

    /**
     * データを初期化する。
     */
    private void refreshDataOnCreate() {
        refreshData();
    }

    /**
     * 表示タイプを適用する。
     * @param displayType 表示タイプ
     */
    private void applyDisplayType(int displayType) {
        // Each call makes a new adapter over the shared mComicList. It needs mItemDecoration and
        // mRecyclerView, so it can only run after onCreateView.
        mAdapter = new CoverTitleAdapter(mActivity, mComicList, displayType);

        // Span count: for COVER, getMaxColumns(); for any other type, getLayoutType() is used as
        // the column count. E.g. when displayType equals the COVER ordinal, row = max columns.
        int row = DownloadListAdapter.CoverStyle.COVER.ordinal() == displayType ? CmoaApplication.getInstance().getMaxColumns() : CmoaApplication.getInstance().getLayoutType();
        // Copies the activity's current view mode into the new adapter, so a rebuild keeps the
        // mode the user is in.
        mAdapter.displayMode = mActivity.viewMode;
        this.mDisplayType = displayType;
        // The decoration's span count is updated before the new layout manager is attached, so the
        // dividers match the new column count.
        mItemDecoration.setSpanCount(row); // 表示カラムの更新
        mLayoutManager = new BookshelfGridLayoutManager(mActivity, row);
        mLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);// 表示カラムの更新
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 引っ張って更新された時の動作を実装。
     */
    private void onRefreshRequested() {
        // mActivity is assigned in onCreateView; the null check covers a refresh that fires
        // without it.
        BookshelfBaseActivity activity = mActivity;
        if (activity != null) {
            activity.reloadBookshelf();
        }
    }

    /**
     * 本棚の画像キャッシュをクリアして読み込み直す。
     */
    private void clearBookshelfCache()
    {
        // Runs on the background thread started by refreshData. For each thumbnail id of this
        // shelf, the cached image is deleted and then preloaded again.
        ArrayList<String> titleIds = DatabaseManager.getInstance().getContentThumbnailList(getContext(), this.mBookshelfId);
        for (String titleId : titleIds) {
            ImageLoader loader = ImageLoader.getInstance(getContext());
            loader.deleteImage(titleId);
            loader.preloadImage(getContext(), titleId);
        }

    }

    /**
     * 本棚の書籍件数が0件の場合のメッセージをセットするメソッド
     */
    private void updateEmptyMessage(){
        // Active filters take priority, then the all-books subclass, then the default text. E.g.
        // an empty All shelf with one filter selected shows the filtered message.
        if (mActivity.getSelectedFilters().size() > 0) {
            mTvNoBooks.setText(getString(R.string.bookshelf_no_books_filtered));
        } else if (this instanceof BookshelfAllFragment) {
            mTvNoBooks.setText(getString(R.string.bookshelf_no_books_all));
        } else {
            mTvNoBooks.setText(getString(R.string.bookshelf_no_books));
        }
    }

    /**
     * 外部 ViewPager のスクロールをコントロールするメソッド。
     * @param enabled スクロール可否
     */
    private void setPagingEnabledInternal(final boolean enabled) {
        // Does nothing unless the container passed to onCreateView sits directly inside a
        // PagingViewPager.
        if (mContainer != null) {
            if (mContainer.getParent() instanceof PagingViewPager) {
                PagingViewPager pagingViewPager = (PagingViewPager) mContainer.getParent();
                pagingViewPager.setPagingEnabled(enabled);
            }
        }
    }

    /**
     * 選択中の書籍のうち存在しない書籍は除外する。
     */
    private void removeMissingEntries() {
        // An explicit Iterator is used so entries can be removed while looping without a
        // ConcurrentModificationException. contains compares by ContentTitleInfo.equals.
        Iterator<Map.Entry<Integer, ContentTitleInfo>> iter = mAdapter.getSelectedItems().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, ContentTitleInfo> entry = iter.next();
            if (!mComicList.contains(entry.getValue())) {
                iter.remove();
            }
        }

        // The selection may have shrunk, so the activity recomputes its select-all state.
        mActivity.updateSelectAllState();
    }

    @Override
    protected void callBackApi(Message msg) {
        AppLogger.logVerbose("本棚画面ActivityApiコールバック開始:" + msg.what);

        // On a null or failed response the method returns quietly, so a pending order-sync flag
        // stays set.
        BaseResponse response = (BaseResponse) msg.obj;
        if (response == null || !response.isSuccess()) {
            return;
        }

        // Only the arbitrary-order sync response clears the flag that the drag callback sets;
        // other successful responses are only logged.
        if (response instanceof SyncArbitraryOrderResponse) {
            // 任意順の同期に成功したのでフラグを解除
            getSettingManager().writeBooleanKey(getContext(), "PREFERENCE_KEY_SYNC_ARBITRARY_ORDER_FLAG", false);
        }
        AppLogger.logVerbose("本棚画面ActivityApiコールバック終了");
    }

    /**
     * リストをクリア
     */
    public void clearList() {
        // The size is taken before clearing, so notifyItemRangeRemoved gets the number of removed
        // rows. When the list is already empty, no notification is sent, but the spinner is still
        // stopped.
        int count = mComicList.size();

        if (count > 0) {
            mComicList.clear();
            mAdapter.notifyItemRangeRemoved(0, count);
        }

        setRefreshing(false);
    }

    /**
     * RecyclerView の Adapter を取得する。
     */
    public DownloadListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 本棚画面のグリッド表示用レイアウトマネジャーを返す。
     * @return レイアウトマネジャ
     */
    public GridLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * インジケーターを消す。
     */
    public void hideIndicatorView() {
        // Hides only when the indicator exists and is visible.
        if (isIndicatorVisibility()) {
            mIndicatorView.hideIndicator();
        }
    }

    /**
     * 現在の可視状態を返す。
     * @return 表示状態
     */
    public boolean isIndicatorVisibility() {
        return mIndicatorView != null && mIndicatorView.getVisibility() == View.VISIBLE;
    }

    @Override

    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        // Dispatches by view id; onCreateView sets this listener on both buttons.
        if (v.getId() == R.id.offline_button) {
            mActivity.onOfflineButtonClick();
        } else if (v.getId() == R.id.login_button) {
            mActivity.onLoginButtonClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBookshelfId = bundle.getInt("bookshelf_id");
        }

        // Used by the drag callback for a short haptic pulse at drag start and to cancel it at
        // drag end.
        mVibrator = (Vibrator) getAppication().getSystemService(Context.VIBRATOR_SERVICE);
        // Requires the parent passed in to be a BookshelfContainerView, otherwise the cast throws.
        mContainer = (BookshelfContainerView) container;
        View view;
        if (CmoaApplication.getInstance().isTabletDevice()) {
            view = inflater.inflate(R.layout.fragment_bookshelf_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        }
        // The root view of both layouts must be a SwipeRefreshLayout, because it is cast directly.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view;
        mSwipeRefreshLayout.setOnRefreshListener(() -> { onRefreshRequested(); });
        mActivity = (BookshelfViewPagerActivity) getActivity();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mTvNoBooks   = (TextView) view.findViewById(R.id.tv_no_books);
        mLinOffline  = (LinearLayout) view.findViewById(R.id.lin_offline);
        TextView offLineBtnLayout = (TextView) view.findViewById(R.id.offline_button);
        offLineBtnLayout.setOnClickListener(this);
        TextView loginBtnLayout = (TextView) view.findViewById(R.id.login_button);
        loginBtnLayout.setOnClickListener(this);
        mIndicatorView = (IndicatorView) view.findViewById(R.id.indicator_view);

        // Keeps the fragment so the anonymous callback can reach its handler and the static
        // helpers.
        BookshelfBaseFragment fragment = this;

        mItemHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            // Layout position when the drag starts; clearView compares it with the final position.
            protected int fromPosition;
            // Set by onMove and reset in clearView, so one persistence check runs per drag.
            boolean orderChanged;

            private void cancelVibration() {
                mVibrator.cancel();
            }

            private void startVibration() {
                long length = 50;
                mVibrator.vibrate(length);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // The idle call comes when the drag ends; the cleanup for that is in clearView.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    return;
                }

                fromPosition = viewHolder.getLayoutPosition();
                // Scales to 107% around the centre. With REVERSE and a repeat count of 2, it plays
                // grow, shrink, grow at 50 ms each, and fillAfter keeps the item enlarged while it
                // is dragged.
                ScaleAnimation animation = new ScaleAnimation(1.0f, 1.07f, 1.0f, 1.07f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillAfter(true);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(2);
                animation.setDuration(50);
                viewHolder.itemView.startAnimation(animation);

                // Vibrates for 50 ms, posted through the fragment's handler.
                fragment.getHandler().post(this::startVibration);

                // ドラッグ中は引っ張って更新を無効にする
                getSwipeRefreshLayout(fragment).setEnabled(false);

                // ドラッグ時にページングが動かないようにする
                setContainerPagingEnabled(fragment, false);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
            }

            /* ドラッグ終了時 */
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ScaleAnimation animation = new ScaleAnimation(1.07f, 1.0f, 1.07f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                viewHolder.itemView.startAnimation(animation);

                fragment.getHandler().post(this::cancelVibration);

                // Writes only if onMove ran and the item ended somewhere else. E.g. dragging from
                // 2 to 5 and back to 2 sets orderChanged, but the positions match, so nothing is
                // saved.
                if (orderChanged) {
                    orderChanged = false;
                    if (fromPosition != viewHolder.getLayoutPosition()) {
                        // Marks the order as needing a server sync, then saves the reordered
                        // mComicList locally.
                        getSettingManager().writeBooleanKey(getContext(), "PREFERENCE_KEY_SYNC_ARBITRARY_ORDER_FLAG", true);
                        DatabaseManager.getInstance().updatePurchasedTitleOrder(mActivity, mComicList);
                    }
                }

                // ドラッグ後に引っ張って更新を再開する
                getSwipeRefreshLayout(fragment).setEnabled(true);

                // ドラッグ後にページングを再開する
                setContainerPagingEnabled(fragment, true);

            }

            @Override
            public boolean isLongPressDragEnabled() {
                // ロングタップでのドラッグ開始は行わない
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // This local shadows the field, so the drag start position recorded in
                // onSelectedChanged is left unchanged.
                int fromPosition = viewHolder.getLayoutPosition();
                int toPosition = target.getLayoutPosition();
                // Adjacent swaps shift the items in between instead of exchanging just two. E.g.
                // moving 1 to 4 swaps (1,2), (2,3), (3,4): the item ends at 4 and the old items 2
                // to 4 move up one place.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mComicList, i, (i + 1));
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        {
                            Collections.swap(mComicList, i, (i - 1));
                        }
                    }
                }

                // The list is changed before notifying, so the adapter's view matches the data.
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                orderChanged = true;

                return true;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Grid layouts allow dragging in all four directions, other layouts only
                // vertically; the swipe flags are 0, so swiping is off.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                } else {
                    return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
            }
        });

        mItemHelper.attachToRecyclerView(mRecyclerView);

        // Created here so onViewCreated's applyDisplayType can set its span count.
        mItemDecoration = new GridDividerDecoration(mActivity);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(15);
        mItemDecoration.setDivider(ContextCompat.getDrawable(mActivity, R.color.bookshelf_divider));
        mRecyclerView.addItemDecoration(mItemDecoration);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calls applyDisplayType directly, not updateDisplayType, so the adapter is built even
        // when the stored type equals the COVER default.
        int displayType = DatabaseManager.getInstance().getListState2(mActivity);
        applyDisplayType(displayType);
        refreshDataOnCreate();
    }

    /**
     * リストを更新する。
     */
    public void refreshData() {
        // Any selection is cleared on every refresh.
        if (mAdapter != null) {
            mAdapter.getSelectedItems().clear();
        }

        // リフレッシュありの場合、画像キャッシュを破棄する
        if (isOnline() && mSwipeRefreshLayout.isRefreshing()) {
            BookshelfBaseFragment fragment = this;
            // Deleting and preloading every thumbnail runs off the UI thread.
            new Thread(() -> { fragment.clearBookshelfCache(); }).start();
        }
    }

    /**
     * リスト位置をTOPへもっていく
     * @param topFlag TOPへもっていくかどうか
     */
    public void scrollToTop(boolean topFlag) {
        if (topFlag) {
            // Scrolls only when the flag is true.
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * くるくるの開始/停止を設定する。
     * @param isRefreshing 要求状態
     */
    public void setRefreshing(boolean isRefreshing) {
        mSwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * 表示アイテムを変更する。
     * @param comicList コミックリスト
     */
    public void setTitleItems(ArrayList<ContentTitleInfo> comicList) {
        // The spinner stops even for a null list; null leaves the list and the message unchanged.
        setRefreshing(false);

        if (comicList == null) {
            return;
        }
        // An empty list shows the message; the old items are still cleared below.
        if (comicList.size() == 0) {
            mTvNoBooks.setVisibility(View.VISIBLE);
            updateEmptyMessage();
        } else {
            mTvNoBooks.setVisibility(View.GONE);
        }

        mComicList.clear();
        mComicList.addAll(comicList);
        // Only edit mode has a selection to prune: selections whose title is not in the new list
        // are dropped.
        if (mAdapter.displayMode == BaseCellView.Mode.EDIT) {
            removeMissingEntries();
        }
        mAdapter.scheduleRefresh();
    }

    /**
     * インジケーターを表示する。
     * @param numberOfPages ページ数
     */
    public void showIndicatorView(int numberOfPages) {
        if (mIndicatorView != null) {
            if (mIndicatorView.getVisibility() != View.VISIBLE) {
                mIndicatorView.showIndicator(numberOfPages);
            }
        }
    }

    /**
     * ドラッグ開始
     * @param viewHolder ViewHolder
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (mItemHelper != null) {
            mItemHelper.startDrag(viewHolder);
        }
    }

    /**
     * 任意順同期APIを呼び出す
     */
    protected void syncArbitraryOrder(String arbitraryOrder) {
        SyncArbitraryOrderRequest request = new SyncArbitraryOrderRequest();
        request.setBookShelfId(this.mBookshelfId);
        request.setArbitraryOrder(arbitraryOrder);
        // 32 is the request code passed to serverConnect; on success, callBackApi receives the
        // SyncArbitraryOrderResponse and clears the sync flag.
        serverConnect(32, new SyncArbitraryOrderApiAccessor(mActivity, request));
    }
}
