/*
 * Shows the user's bookshelves as pages of a ViewPager, one BookshelfContainerView per shelf, with
 * a shelf picker, an operation bar for display style, sort, filter and all/DL switching, and an
 * edit bar for bulk actions on the selected titles. The shelf list comes from DatabaseManager into
 * the inherited shelves list, which also feeds the pager adapter; the chosen shelf is stored
 * through the setting manager and cached in mCurrentShelfInfo. Pager positions start near the
 * middle of the adapter count and map back to a shelf by position modulo the shelf count, and
 * pages are found with findViewWithTag using the pager position. After a sync that adds or removes
 * shelves or changes the chosen one, the pager is removed and rebuilt; otherwise its live pages
 * reload. viewMode is shared state: it is set here, copied into the current page's adapter, and
 * turns paging off while editing.
 */
package jp.co.solrodex.cmoatab.activity;

import app.ui.widget.BookshelfContainerView;
import app.ui.widget.PagingViewPager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.bookshelf.BookShelfPagerAdapter;
import app.bookshelf.DownloadListAdapter;
import app.shelf.items.BaseCellView;
import app.util.AppLogger;
import app.util.DialogHelper;
import app.util.DebugLog;
import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.R;
import app.panel.ApiRequest;
import app.tracing.MethodTracer;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.menu.BookShadowOperationLayout;
import jp.co.solrodex.cmoatab.menu.BookshelfEditExecutionLayout;
import jp.co.solrodex.cmoatab.menu.BookshelfSpinnerOperationLayout;
import jp.co.solrodex.cmoatab.uiparts.SearchHeaderView;
import jp.co.solrodex.cmoatab.util.dialog.FilterPopup;

/**
 * 本棚画面(ViewPager)クラス.
 */
public class BookshelfViewPagerActivity extends BookshelfBaseActivity implements
		ViewPager.OnPageChangeListener, BookShadowOperationLayout.OnBookshelfOperationListener,
		BookshelfEditExecutionLayout.OnEditExecutionListener,
		BookshelfSpinnerOperationLayout.OnBookshelfSpinnerOperationListener {
	/** 本棚領域コンテナ */
	private ViewGroup pAreaContainer = null;
	/** ページング対応ViewPager */
	private PagingViewPager pagingViewPager = null;
	/** 本棚選択 */
	private BookshelfSpinnerOperationLayout spinnerOperation = null;
	/** 本棚操作レイヤ */
	private BookShadowOperationLayout shadowOperation = null;
	/** 本棚編集完了操作レイヤ */
	private BookshelfEditExecutionLayout editExecution = null;
	/** 本棚通知 */
	private TextView tvNotice = null;
	/** 通常コンテナ */
	private ViewGroup llNormalContainer = null;
	/** 編集コンテナ */
	private ViewGroup llEditContainer = null;
	/** 編集タイトル */
	private TextView tvEditTitle = null;
	/** フィルタポップアップ */
	private FilterPopup filterPopup = null;
	/** 現在の表示形式 */
	private int displayMode = DownloadListAdapter.CoverStyle.COVER.ordinal();
	/** フィルタ基準キャッシュ */
	private final ArrayList filters = new ArrayList();
	/** 本棚情報キャッシュ */
	private BookShelfInfo mCurrentShelfInfo = null;
	/** 表示位置管理 */
	private int currentPosition;

	/**
	 * Picks the tablet or phone layout, then binds views and loads data; a start intent that names
	 * a title is forwarded at the end.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getCmoaAppInstance().isTabletDevice()) {
			setContentView(R.layout.concerete_tablet);
		} else {
			setContentView(R.layout.concerete_phone);
		}

		// Must run before loadInitialData, which dereferences spinnerOperation and
		// shadowOperation; they stay null until bound here.
		bindViews();
		loadInitialData();
		// A title that the start hands on (the store's read link, a download notice, the next
		// volume) opens over the shelf; its detail screen handles the flags.
		if (isTranslateIntent(getIntent())) {
			// The copied intent keeps every extra of the start and adds this screen's id under
			// activity_id.
			startActivityForResultWith(44, new Intent(getIntent()).putExtra("activity_id", getActivityId()));
		}
	}

	/**
	 * displayStatus defaults to ALL_STATUS when the intent has no all_dl_status extra.
	 * mCurrentShelfInfo is set before applyShelfList, which reads its name and title count for the
	 * dropdown and uses indexOf on it to pick the start page.
	 */
	private void loadInitialData() {
		this.displayStatus = getIntent().getIntExtra("all_dl_status", DisplayStatus.ALL_STATUS.ordinal());
		mCurrentShelfInfo = getCurrentBookshelfInfo();
		ArrayList res = DatabaseManager.getInstance().getBookShelfList(this);
		spinnerOperation.setupPopup(shelves);
		initShadowOperation(shadowOperation);
		shadowOperation.updateForMode(getActivityId());
		loadDisplayMode();
		applyShelfList(res);
		// Runs last so the notice sees the displayStatus read above.
		refreshNotice();
	}

	/**
	 * A stored value equal to COVER shows the cover icon; any other value shows the title icon.
	 */
	private void loadDisplayMode() {
		int currentMode = DatabaseManager.getInstance().getListState2(this);
		this.displayMode = currentMode;
		if (currentMode == DownloadListAdapter.CoverStyle.COVER.ordinal()) {
			shadowOperation.getDisplayIv().setImageResource(
					R.drawable.list_cm_select_cover);
		} else {
			shadowOperation.getDisplayIv().setImageResource(
					R.drawable.list_cm_select_title);
		}
	}

	/**
	 * A null page yields a new empty map, so callers see a zero-size selection instead of null.
	 */
	private LinkedHashMap getSelectedMap(final BookshelfContainerView cv) {
		if (cv != null) {
			return cv.getAdapter().getSelectedItems();
		}
		return new LinkedHashMap();
	}

	/**
	 * Returns null while no pager exists, that is before the first non-empty setupPager or after
	 * removePager.
	 */
	private BookshelfContainerView findPageByTag(final Object tag) {
		if (pagingViewPager == null) {
			return null;
		}
		return (BookshelfContainerView) pagingViewPager
				.findViewWithTag(tag);
	}

	/**
	 * mCurrentShelfInfo must be non-null here, since its name and title count build the dropdown
	 * text.
	 */
	private void applyShelfList(final ArrayList res) {
		spinnerOperation.updateItems(res);
		spinnerOperation.getDropdown().setText(
				getString(R.string.shelfTitleFormat, mCurrentShelfInfo
						.getBookShelfName(), mCurrentShelfInfo
						.getTitleCount()));
		// Refills the same list object that setupPager hands to the pager adapter, instead of
		// assigning a new list.
		this.shelves.clear();
		this.shelves.addAll(res);
		setupPager(shelves.indexOf(mCurrentShelfInfo), this.shelves
				.size());
	}

	/**
	 * The spinner, operation bar and edit bar call back into this activity through their listener
	 * interfaces; ivSearch and tvDoneEdit go through onClick.
	 */
	private void bindViews() {
		spinnerOperation = (BookshelfSpinnerOperationLayout) findViewById(R.id.bookshelfspineer_menu);
		spinnerOperation
				.setOnBookshelfSpinnerOperationListener(this);
		ImageView ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);

		shadowOperation = (BookShadowOperationLayout) findViewById(R.id.bb_operation);
		shadowOperation.setOnBookshelfOperationListener(this);

		llNormalContainer = (ViewGroup) findViewById(R.id.llNormalContainer);
		llEditContainer = (ViewGroup) findViewById(R.id.llEditContainer);
		tvEditTitle = (TextView) findViewById(R.id.tvEditTitle);

		TextView tvDoneEdit = (TextView) findViewById(R.id.tvDoneEdit);
		tvDoneEdit.setOnClickListener(this);

		editExecution = (BookshelfEditExecutionLayout) findViewById(R.id.execution);
		editExecution.setOnEditExecutionListener(this);
		pAreaContainer = (ViewGroup) findViewById(R.id.pAreaContainer);

		filterPopup = (FilterPopup) findViewById(R.id.LLFilterListPopup);
		// 本棚通知を設定する。
		tvNotice = (TextView) findViewById(R.id.tvNotice);

		SearchHeaderView searchHeaderView = (SearchHeaderView) findViewById(R.id.search_header_view);
		searchHeaderView.setSearchCallback(this);
	}

	/**
	 * With zero shelves nothing is built and pagingViewPager stays null, so getCurrentPage returns
	 * null and the page-dependent handlers return early.
	 */
	private void setupPager(final int position, final int size) {
		if (size == 0) {
			return ;
		}
		if (pagingViewPager == null) {
			/*---- 初回時のみ ----*/
			// PagingViewPagerを作成。
			pagingViewPager = new PagingViewPager(this);
			BookShelfPagerAdapter pagerAdapter = new BookShelfPagerAdapter(
					this, shelves);
			pagingViewPager.setAdapter(pagerAdapter);
			// 長さの半分の値からインデックスの位置にちなんで本棚のインデックスを計算して表示位置を指定。
			int count = pagerAdapter.getCount() / 2 / size;
			pagingViewPager.setCurrentItem(count * size + position);
			pagingViewPager.addOnPageChangeListener(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			pAreaContainer.addView(pagingViewPager, params);
		} else {
			// An existing pager keeps its current item; only its attached pages reload.
			refreshPages();
		}
		// Cached for refreshCurrentPage, which later looks up the page by this position.
		this.currentPosition = pagingViewPager.getCurrentItem();
		updatePagingState();
	}

	/**
	 * status is the stored sort order. Order 5 shows the download sort notice only with the DL
	 * view, a selected filter or either category flag; order 4 always shows the sort notice;
	 * anything else hides it. Example: order 5 in the all view with no filter or flag hides the
	 * notice.
	 */
	public void updateNotice(final int status, final boolean isDownloadStatus,
			final boolean isSelectedFilter) {
		boolean[] categoryFilterStates = getFilterFlags();
		if (status == 5
				&& (isDownloadStatus || isSelectedFilter
						|| categoryFilterStates[0] || categoryFilterStates[1])) {
			tvNotice.setVisibility(View.VISIBLE);
			tvNotice.setText(R.string.downloadSortNotice);
		} else if (status == 4) {
			tvNotice.setVisibility(View.VISIBLE);
			tvNotice.setText(R.string.sortNotice);
		} else {
			tvNotice.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads every attached page, then recomputes the notice.
	 */
	@Override
	public void refreshList() {
		refreshPages();
		refreshNotice();
	}

	@Override
	protected void checkDataMove() {
		AppLogger.logVerbose("onAppStartCheckEnd処理開始");
		super.checkDataMove();
		reloadBookshelf();
		AppLogger.logVerbose("onAppStartCheckEnd処理終了");
	}

	@Override
	protected ApiRequest createPanelInfo() {
		if (isPanelLocked()) {
			return new ApiRequest(3);
		}
		return new ApiRequest(1);
	}

	/**
	 * On failure only the current page reloads. On success the shelf list is read again and the
	 * chosen shelf resolved; reloadNeeded is taken before resolveCurrentShelf can change
	 * mCurrentShelfInfo.
	 */
	@Override
	protected void finishSyncNoError(final boolean succeed) {
		super.finishSyncNoError(succeed);
		AppLogger.logVerbose("onFinishAllTitleSync処理開始");
		if (!succeed) {
			BookshelfContainerView cv = getCurrentPage();
			if (cv != null) {
				cv.reload();
			}
			AppLogger.logVerbose("onFinishAllTitleSync処理終了");
			return;
		}
		Context context = getApplicationContext();
		DatabaseManager dm = DatabaseManager.getInstance();
		BookShelfInfo tmpInfo = getCurrentBookshelfInfo();
		boolean reloadNeeded = !tmpInfo.equals(mCurrentShelfInfo);
		ArrayList res = dm.getBookShelfList(context);
		resolveCurrentShelf(res, tmpInfo);
		// Copies are compared so that removeAll leaves shelves and res untouched. Example: old [A,
		// B, C] and new [A, C, D] leave [B] and [D], so the pager is rebuilt; the same shelves in
		// a new order leave both empty and the pages just reload.
		ArrayList oldList = new ArrayList(this.shelves);
		ArrayList newList = new ArrayList(res);
		oldList.removeAll(res);
		newList.removeAll(shelves);
		if (oldList.size() > 0 || newList.size() > 0 || reloadNeeded) {
			removePager();
		}
		applyShelfList(res);
		AppLogger.logVerbose("onFinishAllTitleSync処理終了");
	}

	/**
	 * Counts as all selected only when the selection is non-empty, the page has items and the
	 * selection is at least the item count; an empty page shows the icon unchecked.
	 */
	public void updateSelectAllState() {
		BookshelfContainerView cv = getCurrentPage();
		if (cv == null) {
			return;
		}
		AbstractMap selectedMap = getSelectedMap(cv);
		boolean allSelected = selectedMap.size() != 0 && cv.getAdapter().getItemCount() != 0
				&& selectedMap.size() >= cv.getAdapter().getItemCount();
		setCheckIcon(editExecution.getIvSelectAll(), allSelected);
	}

	public ArrayList getSelectedFilters() {
		return buildFilterLabels(filters);
	}

	/**
	 * 編集モードに切り替える。
	 */
	public void enterEditMode() {
		// viewMode is set first because updatePagingState reads it to turn paging off.
		viewMode = BaseCellView.Mode.EDIT;
		llNormalContainer.setVisibility(View.GONE);
		llEditContainer.setVisibility(View.VISIBLE);
		BookShelfInfo shelfInfo = this.mCurrentShelfInfo;
		if (shelfInfo != null) {
			tvEditTitle.setText(getString(R.string.editTitleFormat, shelfInfo.getBookShelfName()));
		}
		updatePagingState();
		updateSelectAllState();
		DebugLog.log("edit_comic_list", "本棚内編集");
	}

	/**
	 * Only leaves edit mode: a page already in NORMAL returns at once. setNormalMode runs before
	 * viewMode is copied into the adapter, so the adapter gets NORMAL; the selection is cleared
	 * after the rows are redrawn.
	 */
	public void toggleEditMode() {
		BookshelfContainerView cv = getCurrentPage();
		if (cv == null) {
			return;
		}
		DownloadListAdapter adapter = cv.getAdapter();
		if (adapter.displayMode == BaseCellView.Mode.NORMAL) {
			return;
		}
		setNormalMode();
		adapter.displayMode = viewMode;
		adapter.notifyItemRangeChanged(0, adapter.getItemCount(), this);
		adapter.getSelectedItems().clear();
	}

	/**
	 * 通常モードに切り替える。
	 */
	public void setNormalMode() {
		viewMode = BaseCellView.Mode.NORMAL;
		llNormalContainer.setVisibility(View.VISIBLE);
		llEditContainer.setVisibility(View.GONE);
		updatePagingState();
	}

	/**
	 * すべて表示ボタンクリック時処理。
	 */
	@Override
	public void onAllClick() {
		// Clearing filters here also refreshes the notice through the clearFilters override.
		this.displayStatus = DisplayStatus.ALL_STATUS.ordinal();
		updateShadowOperation(shadowOperation, true);
		clearFilters(filters, filterPopup);
		refreshPages();
	}

	/**
	 * Returns when the page is already editing; enterEditMode runs before viewMode is copied, so
	 * the adapter gets EDIT.
	 */
	public void onEditClick() {
		BookshelfContainerView cv = getCurrentPage();
		if (cv == null) {
			return;
		}
		DownloadListAdapter adapter = cv.getAdapter();
		if (adapter.displayMode == BaseCellView.Mode.EDIT) {
			return;
		}
		// The selection that removeFilteredTitles and the bulk actions work on is this page's.
		shelfData = adapter;
		enterEditMode();
		adapter.displayMode = viewMode;
		adapter.notifyItemRangeChanged(0, adapter.getItemCount(), this);
	}

	@Override
	public void onSelectAllClick() {
		BookshelfContainerView cv = getCurrentPage();
		if (cv == null) {
			return;
		}
		// True when fewer items are selected than the page holds, so the loop selects all;
		// otherwise it deselects all. Example: 3 of 5 selected selects all 5; 5 of 5 clears them.
		boolean initializeVal = getSelectedMap(cv).size() < cv.getAdapter().getItemCount();
		List array = cv.getAdapter().getItems();
		DownloadListAdapter adapter = cv.getAdapter();
		for (ContentTitleInfo item : (List<ContentTitleInfo>) array) {
			adapter.onToggle(item, initializeVal);
		}
		adapter.notifyItemRangeChanged(0, adapter.getItemCount(), this);
		setCheckIcon(editExecution.getIvSelectAll(), initializeVal);
	}

	/**
	 * A null or failed response stops the current page's refresh indicator.
	 */
	@Override
	protected void callBackApi(final Message msg) {
		AppLogger.logVerbose("本棚画面ActivityApiコールバック開始:" + msg.what);
		super.callBackApi(msg);
		BaseResponse res = (BaseResponse) msg.obj;
		if (res == null || !res.isSuccess()) {
			BookshelfContainerView pc = getCurrentPage();
			if (pc != null) {
				pc.setRefreshing(false);
			}
		}
		AppLogger.logVerbose("本棚画面ActivityApiコールバック終了");
	}

	/**
	 * DLボタンクリック時処理。
	 */
	@Override
	public void onDlClick() {
		// Same as onAllClick but with DL_STATUS, after returnToPreviousScreen.
		returnToPreviousScreen();
		this.displayStatus = DisplayStatus.DL_STATUS.ordinal();
		updateShadowOperation(shadowOperation, true);
		clearFilters(filters, filterPopup);
		refreshPages();
	}

	/**
	 * Back from the offline dialog, and the first step of the DL switch: the edit mode ends, as
	 * PurchasedAllActivity ends it on its DL switch; the shelf stays on screen.
	 */
	public void onOfflineCancelled() {
		toggleEditMode();
	}

	/**
	 * Retry of an offline page: the pages reload once online.
	 */
	public void onOfflineButtonClick() {
		if (isOnline()) {
			refreshList();
		} else {
			showOfflineDialog();
		}
	}

	public void onLoginButtonClick() {
		startActivityForResultWith(3, null);
	}

	/**
	 * The arrow beside the shelf name opens the shelf list like the name itself.
	 */
	@Override
	public void onArrowClick() {
		spinnerOperation.getDropdown().performClick();
	}

	/**
	 * Left empty; of the page-change callbacks only onPageSelected does work.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Sent as activity_id with forwarded intents and passed to the operation bar's updateForMode.
	 */
	@Override
	protected int getActivityId() {
		return 5;
	}

	/**
	 * ViewPagerを削除する。 本棚の構成に変更があった場合はViewPagerの再作成を行う必要がある。
	 */
	public void removePager() {
		// Nulling the field makes the next setupPager build a new pager and adapter from the
		// current shelves and position.
		if (pagingViewPager != null) {
			pAreaContainer.removeView(pagingViewPager);
			pagingViewPager = null;
		}
	}

	/**
	 * position is an index into shelves. refreshCurrentPage syncs the page being left before the
	 * new shelf is stored, then the pager is rebuilt on that shelf and the shelf list fetched
	 * again.
	 */
	@Override
	public void onItemSelected(final int position) {
		refreshCurrentPage();
		selectShelfAt(position);
		removePager();
		setupPager(position, shelves.size());
		clearFilters(filters, filterPopup);
		fetchBookShelfList(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Every filter clear also recomputes the notice, since the filter count it reads has changed.
	 */
	@Override
	protected void clearFilters(final List filters, final FilterPopup filterPopup) {
		super.clearFilters(filters, filterPopup);
		refreshNotice();
	}

	/**
	 * Takes filter presence from the cached filter list.
	 */
	public void updateNotice(final int status, final boolean isDownloadStatus) {
		updateNotice(status, isDownloadStatus, filters.size() > 0);
	}

	/**
	 * refreshCurrentPage still uses the old currentPosition, so it syncs the page being left;
	 * currentPosition moves to the new page only afterwards, and the dropdown text is set after
	 * selectShelfAt has updated mCurrentShelfInfo.
	 */
	@Override
	public void onPageSelected(final int position) {
		refreshCurrentPage();
		reloadBookshelf();
		selectShelfAt(position);
		spinnerOperation.getDropdown().setText(
				getString(R.string.shelfTitleFormat, mCurrentShelfInfo
						.getBookShelfName(), mCurrentShelfInfo
						.getTitleCount()));
		this.currentPosition = position;
		clearFilters(filters, filterPopup);
		showCurrentFragment(false);
	}

	/**
	 * Request codes 45 and 16 also clear the filters; every result then runs the success path of
	 * finishSyncNoError, re-reading the shelves.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		AppLogger.logVerbose("onActivityResult処理開始");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 45 ||
				requestCode == 16) {
			clearFilters(filters, filterPopup);
		}
		finishSyncNoError(true);
		AppLogger.logVerbose("onActivityResult処理終了");
	}

	/**
	 * The base class handles other views; here only tvDoneEdit is handled, and it leaves edit
	 * mode.
	 */
	@Override
	public void onClick(final View v) {
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
		super.onClick(v);
		int vId = v.getId();
		if (vId == R.id.tvDoneEdit) {
			toggleEditMode();
		}
	}

	/**
	 * 端末の回転時はレイアウトをセットする。
	 * 
	 * @param newConfig
	 *            端末の設定
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Only the current page updates its display type after a configuration change.
		super.onConfigurationChanged(newConfig);
		BookshelfContainerView cv = getCurrentPage();
		if (cv == null) {
			return;
		}
		cv.updateDisplayType(true);
	}

	/**
	 * COVER switches to TILE_COVER and any other value to COVER. The choice is stored under
	 * KEY_LIST_STATE, then every page attached to the pager updates.
	 */
	@Override
	public void onDisplayClick(final View v) {
		if (displayMode == DownloadListAdapter.CoverStyle.COVER.ordinal()) {
			this.displayMode = DownloadListAdapter.CoverStyle.TILE_COVER.ordinal();
			((ImageView) v)
					.setImageResource(R.drawable.list_cm_select_title);
		} else {
			this.displayMode = DownloadListAdapter.CoverStyle.COVER.ordinal();
			((ImageView) v).setImageResource(R.drawable.list_cm_select_cover);
		}
		DatabaseManager.getInstance().setIntSetting(this,
				"KEY_LIST_STATE", this.displayMode);
		int i = 0;
		for (; i < pagingViewPager.getChildCount(); i++) {
			((BookshelfContainerView) pagingViewPager.getChildAt(i))
					.updateDisplayType(false);
		}
	}

	/**
	 * 書籍の削除ボタン押下時の処理を行う。
	 */
	@Override
	public void onDlDeleteClick(final View v) {
		// Hands the current page's selection and adapter to the bulk delete confirmation; with no
		// page nothing is shown.
		BookshelfContainerView cv = getCurrentPage();
		if (cv == null) {
			return;
		}
		confirmBulkDelete(v, getSelectedMap(cv), cv.getAdapter());
	}

	/**
	 * フィルタボタンをクリックした場合のメソッド。
	 * 
	 * @param v
	 *            フィルタボタン
	 */
	@Override
	public void onFilterClick(final View v) {
		showFilterPopup(v, filters, filterPopup);
	}

	/**
	 * 本を非表示ボタンを押下された場合のメソッド。
	 * 
	 * @param v
	 *            本を非表示ボタン
	 */
	@Override
	public void onHiddenClick(final View v) {
		// Same flow as onDlDeleteClick, but through the bulk move confirmation.
		BookshelfContainerView cv = getCurrentPage();
		if (cv == null) {
			return;
		}
		confirmBulkMove(v, getSelectedMap(cv), cv.getAdapter());
	}

	/**
	 * 移動ボタン押下時の処理を行う。
	 */
	@Override
	public void onMoveClick(final View v) {
		// With no current page getSelectedMap yields an empty map rather than null.
		confirmCopyToShelf(v, getSelectedMap(getCurrentPage()));
	}

	/**
	 * displayStatus is restored from the revert info only when it holds all_dl_status. Edit mode
	 * ends and the current page scrolls to top before applyShelfList reloads the pages of the
	 * existing pager.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		CmoaApplication.getInstance().getRevertInfos().clear();
		super.onNewIntent(intent);
		mCurrentShelfInfo = getCurrentBookshelfInfo();
		ArrayList res = DatabaseManager.getInstance().getBookShelfList(
				this);
		Object data = mRevertInfo.getMap().get("all_dl_status");
		if (data != null) {
			this.displayStatus = (Integer) data;
		}

		initShadowOperation(shadowOperation);
		toggleEditMode();
		loadDisplayMode();
		clearFilters(filters, filterPopup);
		scrollToTop(getCurrentPage());
		applyShelfList(res);
	}

	/**
	 * 並び順が5の場合は項目のドラッグを開始し、それ以外は編集モードに切り替える。
	 * 
	 * @param p
	 *            RecyclerViewのViewHolder
	 */
	@Override
	public void onItemBound(final RecyclerView.ViewHolder p) {
		// With sort order 5 a drag starts only when online, not editing, with no filter popup
		// children and neither category flag; any other sort enters edit mode instead.
		if (DatabaseManager.getInstance().getPurchaseTitleSort2(this) == 5) {
			if (!isOnline() || (viewMode == BaseCellView.Mode.EDIT)) {
				return;
			}
			boolean[] filterFlags = getFilterFlags();
			// フィルタ表示中の場合、ドラッグ無効
			if (filterPopup.getChildCount() > 0 || filterFlags[0] || filterFlags[1]) {
				return;
			}
			BookshelfContainerView cv = getCurrentPage();
			if (cv == null) {
				return;
			}
			cv.startDrag(p);
		} else {
			onEditClick();
		}
	}

	/**
	 * Only logs around the base pause.
	 */
	@Override
	protected void onPause() {
		AppLogger.logVerbose("onPause処理開始");
		super.onPause();
		AppLogger.logVerbose("onPause処理終了");
	}

	/**
	 * On each resume the notification-enabled state is read again and saved, so a change made
	 * outside the app is picked up.
	 */
	@Override
	protected void onPostResume() {
		AppLogger.logVerbose("onPostResume処理開始");
		super.onPostResume();
		// 通知有効状態をpushに送信する
		Context context = getApplicationContext();
		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		boolean enabled = manager.areNotificationsEnabled();
		saveNotificationSetting(context, toNotificationStatus(enabled));
		AppLogger.logVerbose("onPostResume処理終了");
	}

	/**
	 * The stored sort is mapped to a list index to mark the current choice; the picked index goes
	 * to applySort.
	 */
	@Override
	public void onSortClick(final View v) {
		DatabaseManager dm = DatabaseManager.getInstance();
		int status = dm.getPurchaseTitleSort2(this);
		int type = mapSortOrderToIndex(status);
		DialogHelper.showPopupList(this, Arrays.asList(getResources()
				.getStringArray(R.array.sortOrderItems)), v, true, type,
				position -> applySort(dm, position));
	}

	/**
	 * Offline, sorting goes on only while downloaded titles are shown. The notice is updated for
	 * the new order, order 5 skips syncing the current page, and the order is saved before the
	 * current page is shown again.
	 */
	private void applySort(final DatabaseManager dm, final int position) {
		int sortType = mapIndexToSortOrder(position);
		boolean downloadedOnly = this.displayStatus == DisplayStatus.DL_STATUS.ordinal();
		if (!isOnline() && !downloadedOnly) {
			// オフラインのときはオフラインダイアログを出す
			showOfflineDialog();
			return;
		}
		updateNotice(sortType, downloadedOnly, filters.size() > 0);
		if (sortType != 5) {
			refreshCurrentPage();
		}
		dm.setIntSetting(this, "KEY_PURCHASED_TITLE_SORT", sortType);
		showCurrentFragment(true);
	}

	/**
	 * Uses the cached currentPosition, not the pager's current item.
	 */
	private void refreshCurrentPage() {
		BookshelfContainerView cv = findPageByTag(this.currentPosition);
		if (cv != null) {
			cv.syncArbitrary();
		}
	}

	private void scrollToTop(final BookshelfContainerView view) {
		if (view == null) {
			return;
		}
		view.getLayoutManager().scrollToPositionWithOffset(0, 0);
	}

	/**
	 * Offline shows the offline dialog; online finishes with result 16.
	 */
	@Override
	public void onStatusClick() {
		if (!isOnline()) {
			// オフラインのときはオフラインダイアログを出す
			showOfflineDialog();
			return;
		}
		finishWithResult(16);
	}

	/**
	 * A shelf still present in latest is kept, taking latest's instance. A shelf missing from both
	 * lists leaves mCurrentShelfInfo as it was. Otherwise the next surviving shelf after it in the
	 * old order is chosen, wrapping to the start.
	 */
	private void resolveCurrentShelf(final ArrayList latest, final BookShelfInfo lastInfo) {
		int idx = latest.indexOf(lastInfo);
		if (idx >= 0) {
			mCurrentShelfInfo = (BookShelfInfo) latest
					.get(idx);
			return;
		}
		int startIdx = shelves.indexOf(lastInfo);
		if (startIdx < 0) {
			return;
		}
		// Candidates are the shelves after the lost one followed by those before it. Example: old
		// [A, B, C, D] with B gone gives [C, D, A], so C is chosen if present.
		List wrapped = shelves.subList(0, startIdx);
		ArrayList array = shelves;
		List newShelves = array.subList(startIdx + 1, array.size());
		newShelves.addAll(wrapped);
		// Empty when the lost shelf was the only one, so the first shelf of latest is chosen.
		if (newShelves.isEmpty()) {
			getSettingManager().setSelectBookId(
					getApplicationContext(),
					((BookShelfInfo) latest.get(0))
							.getBookShelfId());
			mCurrentShelfInfo = (BookShelfInfo) latest
					.get(0);
		}
		for (BookShelfInfo shelf : (List<BookShelfInfo>) newShelves) {
			idx = latest.indexOf(shelf);
			if (idx >= 0) {
				getSettingManager().setSelectBookId(
						getApplicationContext(), shelf
								.getBookShelfId());
				mCurrentShelfInfo = (BookShelfInfo) latest
						.get(idx);
				break;
			}
			// The last candidate without a match falls back to the first shelf of latest.
			if (newShelves.indexOf(shelf) == newShelves.size() - 1) {
				getSettingManager().setSelectBookId(
						getApplicationContext(),
						((BookShelfInfo) latest.get(0))
								.getBookShelfId());
				mCurrentShelfInfo = (BookShelfInfo) latest
						.get(0);
			}
		}
	}

	private void selectShelfAt(final int position) {
		// The modulo maps a pager position or a spinner index to a shelf; with 3 shelves, 499
		// gives 1 and 2 stays 2. shelves must be non-empty, since a modulo by zero throws.
		int index = position % shelves.size();
		int shelfId = ((BookShelfInfo) shelves.get(index)).getBookShelfId();
		getSettingManager().setSelectBookId(
				getApplicationContext(), shelfId);
		mCurrentShelfInfo = getCurrentBookshelfInfo();
	}

	/**
	 * Paging is off while editing, and also with fewer than two shelves.
	 */
	private void updatePagingState() {
		if (pagingViewPager == null) {
			return;
		}
		if (BaseCellView.Mode.EDIT == viewMode) {
			pagingViewPager
					.setPagingEnabled(false);
			return;
		}
		if (shelves.size() <= 1) {
			pagingViewPager
					.setPagingEnabled(false);
		} else {
			pagingViewPager
					.setPagingEnabled(true);
		}
	}

	private void showCurrentFragment(final boolean initialize) {
		BookshelfContainerView cv = getCurrentPage();
		if (cv == null) {
			return;
		}
		cv.showFragment(initialize);
	}

	/**
	 * Reads the stored sort and checks for the DL view before updating the notice.
	 */
	private void refreshNotice() {
		int status = DatabaseManager.getInstance()
				.getPurchaseTitleSort2(this);
		boolean selectedFilter = filters.size() > 0;
		updateNotice(
				status,
				displayStatus == DisplayStatus.DL_STATUS
						.ordinal(), selectedFilter);
	}

	/**
	 * Uses the pager's current item, which can differ from the cached currentPosition during a
	 * page change.
	 */
	public BookshelfContainerView getCurrentPage() {
		ViewPager viewPager = this.pagingViewPager;
		if (viewPager == null) {
			return null;
		}
		return findPageByTag(viewPager.getCurrentItem());
	}

	/**
	 * Reloads only the pages currently attached as pager children.
	 */
	public void refreshPages() {
		if (pagingViewPager == null) {
			return;
		}
		for (int i = 0; i < pagingViewPager.getChildCount(); i++) {
			((BookshelfContainerView) pagingViewPager.getChildAt(i)).reload();
		}
	}
}
