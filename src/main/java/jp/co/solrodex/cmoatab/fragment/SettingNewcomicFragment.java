/*
 * Lists comic titles with a new-release notification switch for each, loads them from the server
 * page by page and sends each switch change back. getNewComicSet requests one page from an offset
 * and sets mDataUpdateFlag; callBackApi clears it and, going by mGetType, appends the page through
 * obtainGetNewComicSet or puts a failed switch back. Scrolling past halfway asks for the next
 * page, and a sort tab change restarts from offset 0 and saves the sort. A switch change goes to
 * syncNewComicSet, and offline or empty results swap the list for a message area with a reload
 * button.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bookshelf.NewComicSettingAdapter;

import app.data.DatabaseManager;

import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.access.GetNewComicSetApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncNewComicApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicSetRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNewComicSetResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncNewComicRequest;
import jp.co.solrodex.cmoatab.api.info.NewComicSetInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;
import jp.co.solrodex.cmoatab.uiparts.SwitchView;

/******************************************************************************
 * 新作通知画面向けFragment定義です。
 *****************************************************************************/
public class SettingNewcomicFragment extends BaseFragment {
    /** ComicSet取得の場合 */
    private static final int GET_TYPE_LIST = 0;
    /** ComicSet更新の場合 */
    private static final int GET_TYPE_SYNC = 1;

    /* 変数 */
    /** データ及びビュー格納アダプター */
    private NewComicSettingAdapter mAdapter = null;
    /** 設定画面表示View */
    private View mRootView = null;
    /** ComicTitle表示ListView */
    private ListView mListView = null;
    /** 通知表示View */
    private RelativeLayout mMessageView = null;
    /** ソート種類（0=購入順,1=タイトル順） */
    private int mSortType = 0;
    /** 選択位置 */
    private int mSelectedPosition = -1;
    /** セット種類（1=全て,2=個別） */
    private int mSetType = 2;
    /** Getする種類（リスト取得、更新等） */
    private int mGetType = GET_TYPE_LIST;
    /** データ通信中フラグ　true=通信中 */
    private boolean mDataUpdateFlag = false;
    /** ComicSet分割取得 true=まだ取れる可能性あり */
    private boolean mGetSplitFlag = true;
    /** 通信中にソート種類が変更された true=応答を破棄して再取得 */
    private boolean mSortChanged = false;

    /***************************************************************************
     * コンストラクタ
     **************************************************************************/
    public SettingNewcomicFragment() {
        super();
    }

    /***************************************************************************
     * その他(public, protected, private)
     **************************************************************************/

    /**
     * 画面に表示する ComicSetList 分割取得
     * 
     * @param offset 取得開始位置
     * @param progress プログレス表示の有無
     */
    private void getNewComicSet(final int offset, final boolean progress) {
        // Only one request runs at a time, and a call made while one is in flight is dropped; that
        // is why a sort change sets mSortChanged, so that callBackApi asks again.
        if (mDataUpdateFlag) {
            // 通信中は新たな通信を行わない
            return;
        }

        // Sort code sent to the server: tab 1, title order, sends 1, and any other value,
        // including purchase order 0, sends 2.
        if (isOnline()) {
            // タイトル順の場合は1、それ以外は2を渡す
            final int sort = mSortType == 1 ? 1 : 2;

            // 通信
            final GetNewComicSetRequest request = new GetNewComicSetRequest();
            request.setOffset(offset);
            // Page size comes from the application's list limit, and the offset passed in is the
            // number of items already held.
            request.setLimit(getAppication().getListLimit());
            request.setSort(sort);
            final GetNewComicSetApiAccessor accessor = new GetNewComicSetApiAccessor(getContext(), request);
            // Only the first load shows a progress dialog; paging and reloads fetch quietly.
            if (progress) {
                serverConnect(13, getString(R.string.progress_get_new_comic), true, accessor);
            } else {
                serverConnect(13, accessor);
            }

            // Set once the request is handed to serverConnect and cleared in callBackApi; offline
            // it stays false, so a later call can try again.
            mDataUpdateFlag = true;
        } else {
            showNetWorkMessage(true);
            mDataUpdateFlag = false;
        }

        // Recorded even when offline, so the reload button knows to retry the list fetch.
        mGetType = GET_TYPE_LIST;
    }

    /**
     * 新作通知設定情報の受信処理を行う
     * 
     * @param info ComicSetList通信情報
     */
    private void obtainGetNewComicSet(final GetNewComicSetResponse info) {
        // The page is appended after the items already held, which matches the offset sent, since
        // that offset is the held count.
        final ArrayList<NewComicSetInfo> newComicSetInfoList = info.getNewComicSetInfoList();
        final int size = newComicSetInfoList.size();
        // An empty page ends paging. The no-news message is shown only when nothing is held.
        if (size == 0) {
            if (mAdapter.getDataSize() == 0) {
                showNoNewsMessage(true);
            }
            mGetSplitFlag = false;
            return;
        }

        final int cnt = mAdapter.getDataSize();
        mAdapter.addItems(newComicSetInfoList);
        // Paging stops when the held count reaches the reported total. For example, a total of
        // 45 with pages of 20 stops after 20, 40 and 45.
        if (mAdapter.getDataSize() >= info.getTotalNum()) {
            // リストデータ全取得済みの場合
            mGetSplitFlag = false;
        }

        // A page that arrives while the message area is up swaps the area back for the list.
        if (mMessageView.getVisibility() == View.VISIBLE) {
            // 更新通知表示中はListViewを表示
            mListView.setVisibility(View.VISIBLE);
            mMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * 新作通知画面通知メッセージ表示制御
     * 
     * @param visible 表示=true、非表示=false
     */
    private void showNetWorkMessage(final boolean visible) {
        // Shows or hides the network error text and reload button; showing also hides the no-news
        // text and swaps the list for the message area. The two message methods call each other
        // only with false, where neither calls back, so they cannot loop.
        int visiblity = View.GONE;
        if (visible) {
            visiblity = View.VISIBLE;
        }
        // 通信エラー文言表示 更新LinkButton表示
        ((TextView) mRootView.findViewById(R.id.newcomic_network_error_text)).setVisibility(visiblity);
        ((Button) mRootView.findViewById(R.id.newcomic_reload_button)).setVisibility(visiblity);

        if (visible) {
            showNoNewsMessage(false);
            mMessageView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 新作通知画面新作通知なしメッセージ表示制御
     * 
     * @param visible 表示=true、非表示=false
     */
    private void showNoNewsMessage(final boolean visible) {
        int visiblity = View.GONE;
        if (visible) {
            visiblity = View.VISIBLE;
        }
        // 新作なし文言表示制御
        ((TextView) mRootView.findViewById(R.id.newcomic_no_news_text)).setVisibility(visiblity);
        // Hiding leaves the message area and the list as they are; only showing swaps them.
        if (visible) {
            showNetWorkMessage(false);
            mMessageView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 新作通知設定情報 登録、更新処理APIとの通信を行う
     * 
     * @param type セット種類（1=全て,2=個別）
     * @param id タイトルID
     * @param isChecked isChecked TRUE=通知 FALSE=非通知
     * @return true=通信実行とリクエスト成功、false＝リクエスト失敗
     */
    private boolean syncNewComicSet(final int type, final String id, final boolean isChecked) {
        boolean ret = false;
        if (isOnline()) {
            final SyncNewComicRequest request = new SyncNewComicRequest();
            request.setType(type);
            request.setTitleId(id);
            // State 1 asks for notifications and 0 turns them off; type is 1 for the all-titles
            // switch and 2 for a single title.
            request.setState(isChecked ? 1 : 0);

            final SyncNewComicApiAccessor accessor = new SyncNewComicApiAccessor(getContext(), request);
            serverConnect(12, getString(R.string.progress_sync_new_comic), true, accessor);

            mDataUpdateFlag = true;
            ret = true;
        } else {
            // Offline, nothing is sent and false goes back to onItemCheck's caller.
            showNetWorkMessage(true);
            mDataUpdateFlag = false;
        }
        // Set even when offline, so the reload button and callBackApi treat the last action as a
        // sync.
        mGetType = GET_TYPE_SYNC;

        return ret;
    }

    /**
     * ソート種類に応じた画面表示を記録
     * 
     * @param sortType ソート種類
     */
    private void analyzeSortTypeScreenView(final int sortType) {
        // Only sort types 0 and 1 are logged; any other value records no screen view.
        if (0 == sortType) {
            AppUtils.logScreenView(getActivity().getApplicationContext(), AppUtils.ScreenName.setting_order_buy.name());
        } else if (1 == sortType) {
            AppUtils.logScreenView(getActivity().getApplicationContext(), AppUtils.ScreenName.setting_order_title.name());
        }
    }

    /***************************************************************************
     * implements
     **************************************************************************/
    /** 再読み込みボタンListener */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
            if (isEventEnabled()) {
                return;
            }
            eventControl();

            if (v.getId() == R.id.newcomic_reload_button) {
                // The retry depends on the last action. A list fetch resumes at the held count, so
                // a failed page after 20 items asks again from offset 20. A sync is not resent; if
                // the device is back online, only the list is shown again.
                switch (mGetType) {
                case GET_TYPE_LIST:
                    // 通知表示からの場合、一覧を表示
                    if (mAdapter != null) {
                        final int cnt = mAdapter.getDataSize();
                        getNewComicSet(cnt, false);
                    }
                    break;
                case GET_TYPE_SYNC:
                    if (isOnline()) {
                        // 通信する前にListViewを表示
                        mListView.setVisibility(View.VISIBLE);
                        mMessageView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    /** ソート種類タブ切替 Listerner */
    private SwitchView.TabSelectListener mTabChangedListener = new SwitchView.TabSelectListener() {

        @Override
        public void onTabSelected(final int tab) {
            // Switching the sort empties the list and allows paging again. If a list fetch is in
            // flight, getNewComicSet below returns at once, and mSortChanged makes callBackApi
            // drop the old-order page and fetch offset 0 instead.
            mSortType = tab;
            mAdapter.clearItems();
            mGetSplitFlag = true;
            mSortChanged = isDataUpdating() && mGetType == GET_TYPE_LIST;
            getNewComicSet(0, false);

            // ソート種類を保存
            try {
                // The chosen sort is stored under KEY_NEW_CONTENT_SORT and read back in
                // onActivityCreated. A save failure is logged and reported through
                // mOnFragmentListener, but the new sort is still used on screen.
                DatabaseManager.getInstance().setIntSetting(getActivity()
                        .getApplicationContext(), "KEY_NEW_CONTENT_SORT", mSortType);
            } catch (final ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                if (mOnFragmentListener != null) {
                    mOnFragmentListener.onSaveFailed();
                }
            }
            // ソート種類に応じた画面表示を記録
            analyzeSortTypeScreenView(mSortType);
        }
    };

    /** 設定変更 Listerner */
    private NewComicSettingAdapter.OnItemCheckListener mCheckedListener = new NewComicSettingAdapter.OnItemCheckListener() {
        @Override
        public boolean onItemCheck(final int position, final int type, final String id,
                final boolean isChecked) {

            // Returning false refuses the change while any request is in flight. Otherwise the
            // position and type are kept so callBackApi can undo this change if the sync fails.
            if (isDataUpdating()) {
                // データ更新中はListViewのCheck変更を許可しない。
                return false;
            } else {
                // 選択Positionと設定種類（1=全て,2=個別）を退避
                mSelectedPosition = position;
                mSetType = type;
                return syncNewComicSet(type, id, isChecked);
            }
        }
    };

    /** ListView スクロール Listerner */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        /** 現在のスクロール状態 */
        private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {
            final NewComicSettingAdapter adapter = mAdapter;
            if (adapter == null) {
                // アダプターがない場合は不許可
                return;
            }

            // スクロールなし、またスクロール停止の場合
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Pages are fetched only while the user scrolls, not while the list is idle, so
                // laying out the first page does not by itself fetch the next.
                return;
            }

            // データが半分以下になったらデータの取得要求をします。
            final int flow = totalItemCount / 2;
            // Example: with 20 rows, flow is 10; when rows 6 to 10 are visible, 6 + 5 = 11 is past
            // 10, so the next page is requested from the adapter's held count.
            if (!isDataUpdating() // 通信中でない
                    && hasMoreSplit() // リストデータまだ取得可能
                    && (firstVisibleItem + visibleItemCount) > flow // スクロール位置判定

            ) {
                // データの取得リクエストをします。
                final int cnt = mAdapter.getDataSize();
                getNewComicSet(cnt, false);
            }
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            /** スクロールの状態を更新 */
            this.scrollState = scrollState;
        }
    };

    /***************************************************************************
     * ライフサイクル系のメソッド
     **************************************************************************/
    @Override
    protected void callBackApi(final Message msg) {
        // Cast without a type check, so every message routed here must carry a BaseResponse or
        // null.
        final BaseResponse info = (BaseResponse) msg.obj;

        // データ更新中のフラグをオフに
        mDataUpdateFlag = false;
        // The in-flight flag is cleared first so getNewComicSet can run again, including the
        // refetch below after a mid-request sort change, in which case the stale page is never
        // added.
        if (mSortChanged) {
            // 旧ソート種類の応答は破棄して先頭から再取得
            mSortChanged = false;
            getNewComicSet(0, false);
            return;
        }
        // do-while(false) lets the success path break out to the mGetType reset, while the failure
        // path falls through to the rollback and the dialog.
        do {
            if (info != null && info.isSuccess()) {
                // A successful sync response is not processed further; only list pages are
                // appended.
                if (info instanceof GetNewComicSetResponse) {
                    obtainGetNewComicSet((GetNewComicSetResponse) info);
                }
                break;
            }

            if (mGetType == GET_TYPE_SYNC) {
                // データ更新の場合、ListViewのCheckを元に戻す。
                if (mSetType == 2) {
                    // A failed per-title change flips that one row back.
                    mAdapter.toggleState(mSelectedPosition);
                } else if (mSetType == 1) {
                    // For the all-titles switch the stored value is flipped, 1 to 0 and any other
                    // value to 1, then saved and applied to every row through setAllState.
                    final Context context = getContext().getApplicationContext();
                    final DatabaseManager dm = DatabaseManager.getInstance();
                    try {
                        int all = dm.getNewComicAllSetting2(context);
                        all = all == 1 ? 0 : 1;
                        dm.setIntSetting(context, "KEY_NEW_COMIC_ALL_SETTING", all);
                        mAdapter.setAllState(all);
                    } catch (final ExceptionBase e) {
                        AppLogger.logError(e.getErrorCode());
                        if (mOnFragmentListener != null) {
                            mOnFragmentListener.onSaveFailed();
                        }
                    }
                }
            }
            // With no response at all, the method returns here after any rollback, with no dialog
            // and without resetting mGetType.
            if (info == null) {
                return;
            }
            final String message = info.getMessage();
            final String errorTitle = getActivity().getString(R.string.errorDialogTitle);
            // Otherwise the server's message is shown in an error dialog.
            openDialog(2,
                    DialogType.ERROR_MESSAGE, errorTitle, message, false);
        } while (false);

        // -1 matches no case in the reload listener, so the reload button does nothing until the
        // next fetch or sync sets mGetType again.
        mGetType = -1;
    }

    /**
     * フラグメントのサポートが、アクティビティのonCreate（Bundle）メソッドが終了した後に呼び出されます。
     * 
     * @param savedInstanceState nullでない場合、フラグメントは私たちの最後から再構築されています 
     *            前に保存された状態。
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ソート種類の取得
        try {
            // If reading the saved sort fails, mSortType keeps its field value, 0 on a new
            // instance, and the failure goes to mOnFragmentListener.
            mSortType = DatabaseManager.getInstance().getIntSetting(getActivity()
                    .getApplicationContext(), "KEY_NEW_CONTENT_SORT");
        } catch (final ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (mOnFragmentListener != null) {
                mOnFragmentListener.onLoadFailed();
            }
        }

        // The adapter and views built in onCreateView already exist here; the first page is loaded
        // from offset 0 with a progress dialog.
        getNewComicSet(0, true);
        // ソート種類に応じた画面表示を記録
        analyzeSortTypeScreenView(mSortType);
    }

    /**
     * このフラグメントのユーザーインターフェイスを作成するためにコールバックされます。
     * 
     * @param inflater レイアウトをインフレートするLayoutinflater
     * @param container 非nullの場合は、ビューの親ビュー
     * @param savedInstanceState フラグメントが以前の保存された状態から再構築されている場合はnullではありません。
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        mRootView = inflater.inflate(
                R.layout.fragment_setting_newcomic, container, false);

        if (getAppication().isSinglePane()) {
            // In single-pane mode the header is removed from the layout entirely.
            mRootView.findViewById(R.id.setting_newcomic_header).setVisibility(View.GONE);
        }

        // 設定情報格納用adapter生成
        mAdapter = new NewComicSettingAdapter(getContext(), mTabChangedListener, mCheckedListener);

        // 情報表示用ListView設定
        mListView = (ListView) mRootView.findViewById(R.id.newcomic_list);
        // The adapter carries the sort tab and check listeners, and this scroll listener drives
        // the paging.
        mListView.setOnScrollListener(mScrollListener);
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setAdapter(mAdapter);

        // メッセージView設定
        mMessageView = (RelativeLayout) mRootView.findViewById(R.id.newcomic_message_layout);

        // 通知画面のLinkButton再読み込み
        mRootView.findViewById(R.id.newcomic_reload_button).setOnClickListener(mOnClickListener);
        return mRootView;
    }

    /***************************************************************************
     * Getter and Setter
     **************************************************************************/

    /***
     * 　ComicSetの通信中かどうかを返します。
     * 
     * @return true=通信中、false=通信中でない
     */
    private boolean isDataUpdating() {
        return mDataUpdateFlag;
    }

    /***
     * 　ComicSetデータ分割取得
     * 
     * @return true=分割取得可能、false=分割取得不可
     */
    private boolean hasMoreSplit() {
        return mGetSplitFlag;
    }

}
