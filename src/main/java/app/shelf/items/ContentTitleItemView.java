/*
 * Renders one title on a shelf as a cover tile with title, author, genre and publisher, and a
 * volume count. initView inflates the phone or tablet layout, looks up the child views and sizes
 * the cover in applyLayoutSizes. bind casts the data and calls bindContentTitle, which fills the
 * texts, asks the adapter to load the cover and sets the click behaviour for the current mode. In
 * edit mode a tap toggles selection through the adapter and then rebinds the row. In normal mode a
 * tap asks the hosting activity to open the viewer for the title.
 */
package app.shelf.items;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bookshelf.DownloadListAdapter;

import app.data.DatabaseManager;

import jp.co.solrodex.cmoatab.R;

import app.util.AppUtils;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

public class ContentTitleItemView extends BaseCellView {
    private TextView titleView;
    private TextView authorView;
    private TextView genrePublisherView;
    private TextView volumeCountView;
    private ImageView selectIcon, chapterView, badgeView;
    private ProgressBar thumbnailProgress;
    private int coverWidth, coverHeight;
    private RelativeLayout container;
    private ImageView coverImage;
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;

    public ContentTitleItemView(Context context, DownloadListAdapter controller) {
        super(context);
        this.controller = controller;
    }

    /**
     * Uses the same sizing rule as the detail tile: the container width is the cover width plus
     * the cell-minus-item gap, with half that gap as the top margin. This row has no download
     * progress bar to size.
     */
    private void applyLayoutSizes() {
        coverWidth = AppUtils.getScaledWidth(getResources().getInteger(R.integer.thumbnail_width));
        coverHeight = AppUtils.getScaledWidth(getResources().getInteger(R.integer.thumbnail_height));
        float extraWidth = CmoaApplication.getInstance().getCellWidth() - CmoaApplication.getInstance().getItemWidth();
        int margin = (int) (extraWidth / 2f);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) (coverWidth + extraWidth);
            layoutParams.topMargin = margin;
        }

        RelativeLayout.LayoutParams coverImageLayoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        if (coverImageLayoutParams != null) {
            coverImageLayoutParams.width = coverWidth;
            coverImageLayoutParams.height = coverHeight;
        }

        setPadding(0, 0, 0, AppUtils.dpToPx(context, context.getResources().getInteger(R.integer.item_bottom_padding)));
    }

    @Override
    protected void initView() {
        setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(context).inflate(R.layout.content_title_item_tablet, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.content_title_item, this);
        }

        coverImage = (ImageView) findViewById(R.id.thumbnail);
        leftPanel = (LinearLayout) findViewById(R.id.left_panel);
        rightPanel = (LinearLayout) findViewById(R.id.right_panel);
        thumbnailProgress = (ProgressBar) findViewById(R.id.thumbnail_progress);
        badgeView = (ImageView) findViewById(R.id.badge_icon);
        chapterView = (ImageView) findViewById(R.id.max_chapter_icon);
        container = (RelativeLayout) findViewById(R.id.cover_container);
        selectIcon = (ImageView) findViewById(R.id.select_icon);
        titleView = (TextView) findViewById(R.id.title_text);
        authorView = (TextView) findViewById(R.id.author_text);
        genrePublisherView = (TextView) findViewById(R.id.genre_publisher_text);
        volumeCountView = (TextView) findViewById(R.id.volume_count_text);
        // Runs after the lookups because it reads the container and cover layout params.
        applyLayoutSizes();
    }

    @Override
    public void bind(Object data, int position) {
        // Throws ClassCastException for any data type other than ContentTitleInfo.
        bindContentTitle((ContentTitleInfo) data, position);
    }

    public void setBadgeVisible(boolean show) {
        if (badgeView == null) return;
        badgeView.setVisibility(show ? VISIBLE : GONE);
    }

    public void bindContentTitle(ContentTitleInfo contentTitleInfo, int position) {
        Rect thumbnailRect = new Rect(0, 0, coverWidth, coverHeight);
        controller.loadCover(context, contentTitleInfo.getThumb(), coverImage, thumbnailProgress, thumbnailRect);

        // The badge shows only when the badge count is positive; zero or a negative count hides
        // it.
        setBadgeVisible(contentTitleInfo.getBadgeNum() > 0);
        titleView.setText(contentTitleInfo.getTitleNm());
        authorView.setText(replaceTabWithSlash(contentTitleInfo.getAuthorNm()));
        genrePublisherView.setText(getResources().getString(
                R.string.genre_publisher_format, replaceTabWithSlash(contentTitleInfo.getLargeGenreNm()),
                replaceTabWithSlash(contentTitleInfo.getPublisherNm())));

        // The text comes from a database count for the title id. Its visibility depends on
        // getVolumeContentsNum instead, so a title whose volume number is 0 hides the text
        // whatever the count is.
        volumeCountView.setText(context.getString(R.string.volume_count_format,
                DatabaseManager.getInstance().getDlContentNum(context, contentTitleInfo.getTitleId())));

        if (contentTitleInfo.getVolumeContentsNum() > 0) {
            volumeCountView.setVisibility(VISIBLE);
        } else {
            volumeCountView.setVisibility(GONE);
        }

        String purchaseMaxContentId = contentTitleInfo.getPurchaseMaxContentId();
        String maxChapter = contentTitleInfo.getMaxChapter();
        // Whether the chapter icon shows is left to setVisibilityByOrder, given the purchased max
        // content id and the max chapter.
        setVisibilityByOrder(chapterView, purchaseMaxContentId, maxChapter);

        // Cleared first so that only the listener of the current mode stays attached.
        setOnClickListener(null);
        // Alpha is set in both branches, so a row reused after being selected is restored to full
        // opacity.
        if (mode == Mode.EDIT) {
            final boolean isSelected = controller.isSelected(contentTitleInfo.getTitleId());
            if (isSelected) {
                selectIcon.setImageResource(R.drawable.check_on);
                container.setAlpha(0.3f);
                leftPanel.setAlpha(0.3f);
                rightPanel.setAlpha(0.3f);
            } else {
                selectIcon.setImageResource(R.drawable.check_off);
                container.setAlpha(1f);
                leftPanel.setAlpha(1f);
                rightPanel.setAlpha(1f);
            }
            // The lambda keeps the selection read at bind time; the rebind in onEditClick reads it
            // again.
            setOnClickListener(v -> onEditClick(contentTitleInfo, isSelected, position, v));
            selectIcon.setVisibility(VISIBLE);
        } else {
            setOnClickListener(v -> onItemClick(contentTitleInfo, v));
            selectIcon.setVisibility(GONE);
            container.setAlpha(1f);
            leftPanel.setAlpha(1f);
            rightPanel.setAlpha(1f);
        }

    }

    /**
     * The toggle runs before notifyItemChanged so the rebind sees the new selection; this view is
     * passed as the payload.
     */
    private void onEditClick(ContentTitleInfo contentTitleInfo, boolean prevSelected, int position, View v) {
        controller.onToggle(contentTitleInfo, !prevSelected);
        ((BookshelfBaseActivity) context).removeFilteredTitles();
        controller.notifyItemChanged(position, this);
    }

    /**
     * Requires the context to be a BookshelfBaseActivity.
     */
    private void onItemClick(ContentTitleInfo info, View view) {
        ((BookshelfBaseActivity) context).openContentViewer(info);
    }
}
