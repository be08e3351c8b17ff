/*
 * Renders one content entry of a detail shelf as a cover tile with a subtitle, status icons and a
 * download progress bar. initView inflates the phone or tablet layout, looks up the child views
 * and then sizes them in applyLayoutSizes. bind casts its data and hands it to bindContents, which
 * picks one of three states: not purchased, purchased in edit mode, or purchased in normal mode.
 * Each state sets the click listener, icon visibility and alpha, and drives setDownLoadStatus, so
 * bindContents relies on initView having filled the view fields first. Taps are passed to the
 * shared adapter or to the hosting activity.
 */
package app.shelf.items;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bookshelf.DownloadListAdapter;

import jp.co.solrodex.cmoatab.R;

import app.util.AppUtils;
import app.util.DebouncedClickListener;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.BookshelfDetailActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.info.MaxChapterInfo;

public class BookshelfDetailItemView extends BaseCellView {

    private TextView subTitleView;
    private ImageView checkIcon, coverImage, badgeIcon;
    private ImageView downloadIcon, lockIcon, readingIcon, chapterIcon;
    private ProgressBar downloadProgress, thumbnailProgress;
    /**
     * Cover size in pixels, set by applyLayoutSizes and reused by bindContents for the Rect given
     * to loadCover; both stay 0 until initView has run.
     */
    private int coverWidth, coverHeight;
    private ConstraintLayout contentLayout;
    private RelativeLayout thumbnailLayout;
    /**
     * Cached from the last bindContents call so isNotPurchased can answer without the data object.
     */
    private boolean notPurchased;

    public BookshelfDetailItemView(Context context, DownloadListAdapter controller) {
        super(context);
        this.controller = controller;
    }

    /**
     * Sizes the content area to the cover width plus the gap between cell and item width. For
     * example, a cell width of 200 and an item width of 160 give extraWidth 40, a top margin of 20
     * and a content width of coverWidth + 40.
     */
    private void applyLayoutSizes() {
        coverWidth = AppUtils.getScaledWidth(getResources().getInteger(R.integer.thumbnail_width));
        coverHeight = AppUtils.getScaledWidth(getResources().getInteger(R.integer.thumbnail_height));
        float extraWidth = CmoaApplication.getInstance().getCellWidth() - CmoaApplication.getInstance().getItemWidth();
        int margin = (int) (extraWidth / 2f);
        int downloadHeight = AppUtils.getScaledWidth(context.getResources().getInteger(R.integer.download_progress_height));

        // The cast assumes the inflated content layout sits in a RelativeLayout; when a view has
        // no layout params yet, its sizing is skipped.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) (coverWidth + extraWidth);
            layoutParams.topMargin = margin;
        }


        ConstraintLayout.LayoutParams downloadLayoutParams = (ConstraintLayout.LayoutParams) downloadProgress.getLayoutParams();
        if (downloadLayoutParams != null) {
            downloadLayoutParams.height = downloadHeight;
        }

        ConstraintLayout.LayoutParams coverImageLayoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
        if (coverImageLayoutParams != null) {
            coverImageLayoutParams.width = coverWidth;
            coverImageLayoutParams.height = coverHeight;
        }

        // The integer resource is read as dp and converted to pixels before it becomes the bottom
        // padding.
        setPadding(0, 0, 0, AppUtils.dpToPx(context, context.getResources().getInteger(R.integer.item_bottom_padding)));
    }

    @Override
    protected void initView() {
        setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(context).inflate(R.layout.bookshelf_detail_item_tablet, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.bookshelf_detail_item, this);
        }

        // Lookups must come before applyLayoutSizes, which reads the layout params of these views.
        coverImage = (ImageView) findViewById(R.id.thumbnail);
        thumbnailProgress = (ProgressBar) findViewById(R.id.thumbnail_progress);
        readingIcon = (ImageView) findViewById(R.id.badge_icon);
        badgeIcon = (ImageView) findViewById(R.id.select_icon);
        checkIcon = (ImageView) findViewById(R.id.check_icon);
        downloadIcon = (ImageView) findViewById(R.id.download_icon);
        lockIcon = (ImageView) findViewById(R.id.downloading_icon);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        chapterIcon = (ImageView) findViewById(R.id.max_chapter_icon);
        contentLayout = (ConstraintLayout) findViewById(R.id.content_layout);
        subTitleView = (TextView) findViewById(R.id.title_text);
        thumbnailLayout = (RelativeLayout) findViewById(R.id.thumbnail_layout);

        applyLayoutSizes();
    }

    @Override
    public void bind(Object data, int position) {
        // Throws ClassCastException if the adapter hands this view any type other than
        // ContentsListInfo.
        bindContents((ContentsListInfo) data, position);
    }

    public void setBadgeVisible(boolean show) {
        // Each visibility setter returns early when its view was not found in the inflated layout,
        // since findViewById gives null for an absent id.
        if (badgeIcon == null) return;
        badgeIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDownloadProgressVisible(boolean show) {
        if (downloadProgress == null) return;
        downloadProgress.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCheckVisible(boolean show) {
        if (checkIcon == null) return;
        checkIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Reflects the most recent bind; false before the first bind.
     */
    public boolean isNotPurchased() {
        return notPurchased;
    }

    public void setReadingIconVisible(boolean show) {
        if (readingIcon == null) return;
        readingIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLockVisible(boolean show) {
        if (lockIcon == null) return;
        lockIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void bindContents(final ContentsListInfo contentsListInfo, int position) {
        Rect thumbnailRect = new Rect(0, 0, coverWidth, coverHeight);
        // The cover's pixel size is passed as a Rect together with the cover view and its loading
        // spinner.
        controller.loadCover(context, contentsListInfo.getThumb(), coverImage, thumbnailProgress, thumbnailRect);

        // Listener, chapter icon and alpha are reset on every bind so no state from a previous
        // item carries over.
        setOnClickListener(null);
        chapterIcon.setVisibility(GONE);
        subTitleView.setText(contentsListInfo.getSubTitle());
        notPurchased = contentsListInfo.isNotPurchased();

        contentLayout.setAlpha(1f);
        thumbnailLayout.setAlpha(1f);
        if (notPurchased) {
            // Requires the context to be a BookshelfDetailActivity, or the cast fails. The chapter
            // icon appears only when the last entry of the activity's list has a max chapter equal
            // to this content id; an empty list never shows it.
            ArrayList<MaxChapterInfo> bookshelfList = ((BookshelfDetailActivity) context).getBookshelfListItems();
            if (bookshelfList.size() > 0 && bookshelfList.get(bookshelfList.size() - 1).getMaxChapter().equals(contentsListInfo.getContentId())) {
                chapterIcon.setVisibility(VISIBLE);
            }
            // In edit mode an unpurchased item keeps the null listener, so taps do nothing.
            if (mode == Mode.NORMAL) {
                setOnClickListener(this::onImpossiblePurchaseClick);
            }
            setBadgeVisible(false);
            setCheckVisible(false);
            // Status 3 hides the lock icon, download icon and progress bar and keeps the cover
            // opaque.
            setDownLoadStatus(3);
            setReadingIconVisible(false);
        } else {
            // The reading icon is shown while the reading flag is false.
            setReadingIconVisible(!contentsListInfo.getReadingFlag());
            if (mode == Mode.EDIT) {
                // Selection is read once per bind; the click lambda below keeps this value, and a
                // rebind refreshes it after each toggle.
                final boolean isSelected = controller.isSelected(contentsListInfo.getContentId());
                if (isSelected) {
                    badgeIcon.setImageResource(R.drawable.check_on);
                    // A selected item is dimmed to 30% alpha; the reset to 1 above undoes this
                    // when it is rebound unselected.
                    contentLayout.setAlpha(0.3f);
                    thumbnailLayout.setAlpha(0.3f);
                } else {
                    badgeIcon.setImageResource(R.drawable.check_off);
                }
                setOnClickListener(v -> onEditClick(contentsListInfo, isSelected, position, v));
                setBadgeVisible(true);
                setCheckVisible(false);
                // Status 4 hides every download indicator in edit mode, whatever the item's real
                // download status is.
                setDownLoadStatus(4);
            } else {
                // Normal-mode taps are debounced before the adapter acts on the item.
                setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        controller.dispatchStatus(contentsListInfo);
                    }
                });
                int downLoadStatus = contentsListInfo.getDlStatus();
                setBadgeVisible(false);
                // The check icon needs both status 4 and the item's download-visible flag.
                setCheckVisible(downLoadStatus == 4 && contentsListInfo.getDownLoadVisible());
                setDownLoadStatus(downLoadStatus);
                setDLProgress(contentsListInfo.getRate());
            }
        }
    }

    private void onImpossiblePurchaseClick(View v) {
        ((BookshelfBaseActivity) context).openImpossiblePurchaseDialog();
    }

    /**
     * The selection is toggled before notifyItemChanged so that the rebind reads the new state.
     * The activity's removeFilteredTitles is called between the two, and this view is passed as
     * the change payload.
     */
    private void onEditClick(ContentsListInfo contentsListInfo, boolean prevSelected, int position, View v) {
        controller.onToggle(contentsListInfo, !prevSelected);
        ((BookshelfBaseActivity) context).removeFilteredTitles();
        controller.notifyItemChanged(position, this);

    }

    public void setDownloadIconVisible(boolean show) {
        if (downloadIcon == null) return;
        downloadIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDLProgress(int rate) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(rate);
        }
    }

    // Shows the status icons, progress bar and thumbnail alpha matching the download status code (0 to 4).
    public void setDownLoadStatus(int status) {
        // A status outside 0 to 4 matches no case and leaves the icons, progress bar and alpha as
        // they were; cases 3 and 4 produce the same state.
        switch (status) {
            case 0:
                setLockVisible(false);
                setDownloadIconVisible(false);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(false);
                break;

            case 1:
                setLockVisible(true);
                setDownloadIconVisible(false);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(true);
                break;
            case 2:
                setLockVisible(false);
                setDownloadIconVisible(true);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(true);
                break;
            case 3:
                setDownloadIconVisible(false);
                setLockVisible(false);
                setDownloadProgressVisible(false);
                setThumbnailAlpha(false);
                break;
            case 4:
                setLockVisible(false);
                setDownloadIconVisible(false);
                setDownloadProgressVisible(false);
                setThumbnailAlpha(false);
                break;
        }
    }

    public void setThumbnailAlpha(boolean visible) {
        // True dims the cover to alpha 128 of 255, about half; false restores full opacity.
        int alpha = visible ? 128 : 255;
        coverImage.setImageAlpha(alpha);
    }
}
