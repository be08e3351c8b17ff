/*
 * Shows one ContentTitleInfo as a shelf cell with cover, shelf name, status and badge icons, and
 * handles taps. initView inflates the tablet or phone layout, looks up the child views and sizes
 * the container from the application's item and cell widths. bind casts the item and delegates to
 * bindContent, which asks the controller to load the cover, then sets visibility, check state and
 * the click listener according to mode. Click handlers cast the context to BookshelfBaseActivity.
 */
package app.shelf.items;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bookshelf.DownloadListAdapter;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.PurchasedAllActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

public class ContentCellView extends BaseCellView {

	public ContentCellView(Context context, DownloadListAdapter controller) {
		super(context);
		// The controller is assigned only after super(context) has already run initView, so
		// initView and updateSize must not use it.
		this.controller = controller;
	}

	private ImageView coverImage;
	private ProgressBar progressBar;
	private ImageView badgeView;
	private ImageView statusIcon;
	private ConstraintLayout container;
	private ImageView checkIcon;
	private float cellWidth;
	private float cellHeight;
	private TextView bookshelfName;

	private void updateSize() {
		cellWidth = CmoaApplication.getInstance().getItemWidth();
		// The height is the item width times 1.5, truncated by scaleDensity.
		cellHeight = scaleDensity(cellWidth);
		//上余白を算出
		int topMagin = (int) ((CmoaApplication.getInstance().getCellWidth() - cellWidth) / 2);

		// The top margin centers the item inside the wider cell, e.g. cell width 200 and item
		// width 160 give a margin of 20. The params are changed in place only when the container
		// has layout params.
		LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		if (params != null) {
			params.width = (int) cellWidth;
			params.height = (int) cellHeight;
			params.topMargin = topMagin;
		}
	}

	@Override
	protected void initView() {
		setClickable(true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		//レイアウトの選択
		if (CmoaApplication.getInstance().isTabletDevice()) {
			LayoutInflater.from(context).inflate(R.layout.cell_content_tablet, this);
		} else {
			LayoutInflater.from(context).inflate(R.layout.cell_content, this);
		}

		coverImage = findViewById(R.id.cover_image);
		progressBar = findViewById(R.id.progress_bar);
		badgeView = findViewById(R.id.badge);
		statusIcon = findViewById(R.id.status_icon);
		container = findViewById(R.id.container);
		checkIcon = findViewById(R.id.check_icon);
		bookshelfName = findViewById(R.id.bookshelf_name);

		updateSize();
	}

	@Override
	public void bind(Object item, int position) {
		bindContent((ContentTitleInfo) item, position);
	}

	/**
	 * バッジの表示設定
	 */
	public void setBadgeVisible(boolean visible) {
		if (badgeView == null) {
			return;
		}
		badgeView.setVisibility(visible ? VISIBLE : GONE);

	}

	public void bindContent(ContentTitleInfo contentTitleInfo, int i) {
		// The cover is requested at the cell size computed in updateSize, truncated to whole
		// pixels.
		Rect size = new Rect(0, 0, (int) cellWidth, (int) cellHeight);
		controller.loadCover(context, contentTitleInfo.getThumb(), coverImage, progressBar, size);

		//購入全カテゴリー画面でのみ本棚名を表示する。
		if (context instanceof PurchasedAllActivity) {
			PurchasedAllActivity activity = (PurchasedAllActivity) context;
			// The shelf name comes from the activity's lookup of the title's bookshelf ID.
			BookShelfInfo shelfInfo = activity.getBookShelfInfo(contentTitleInfo.getBookshelfId());
			bookshelfName.setText(shelfInfo.getBookShelfName());
			bookshelfName.setVisibility(VISIBLE);
		} else {
			bookshelfName.setVisibility(GONE);
		}

		//購入済みの最大コンテンツIDと最新話を比較
		String coreId = contentTitleInfo.getPurchaseMaxContentId();
		String newCoreId = contentTitleInfo.getMaxChapter();
		//バッジ表示設定
		setVisibilityByOrder(statusIcon, coreId, newCoreId);
		// The badge shows only for a positive badge count; setBadgeVisible does nothing if the
		// layout lacks a badge view.
		setBadgeVisible(contentTitleInfo.getBadgeNum() > 0);
		// The listener is cleared before either branch installs a fresh one, so a cell rebound to
		// another item does not keep a handler for the previous one.
		setOnClickListener(null);
		if (mode == Mode.EDIT) {
			// 編集
			boolean checked = controller.isSelected(contentTitleInfo.getTitleId());
			// Checked cells dim the container and name to 0.3 alpha. Both branches, and normal
			// mode, reset both alphas so a rebound cell does not keep an earlier state.
			if (checked) {
				checkIcon.setImageResource(R.drawable.check_on);
				container.setAlpha(0.3f);
				bookshelfName.setAlpha(0.3f);
			} else {
				checkIcon.setImageResource(R.drawable.check_off);
				container.setAlpha(1.0f);
				bookshelfName.setAlpha(1.0f);
			}
			// The lambda captures checked at bind time, and onEditClick sends its negation. A
			// later tap sees the new state only after the cell is bound again.
			setOnClickListener(v -> onEditClick(contentTitleInfo, checked, i, v));
			checkIcon.setVisibility(VISIBLE);
		} else {
			setOnClickListener(v -> onItemClick(contentTitleInfo, v));
			checkIcon.setVisibility(GONE);
			container.setAlpha(1.0f);
			bookshelfName.setAlpha(1.0f);
		}
	}

	private void onEditClick(ContentTitleInfo contentTitleInfo, boolean isSelected, int position, View v) {
		controller.onToggle(contentTitleInfo, !isSelected);
		BookshelfBaseActivity baseActivity = (BookshelfBaseActivity) context;
		// After each toggle, filtered titles are removed on the activity before the adapter is
		// told that this position changed.
		baseActivity.removeFilteredTitles();
		// The adapter is notified that this position changed, with this view as the payload.
		controller.notifyItemChanged(position, this);
	}

	private void onItemClick(ContentTitleInfo contentTitleInfo, View v) {
		BookshelfBaseActivity baseActivity = (BookshelfBaseActivity) context;
		baseActivity.openContentViewer(contentTitleInfo);
	}
}
