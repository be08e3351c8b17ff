/*
 * A grid cell for one ContentsListInfo in the bookshelf detail list, showing cover, user type
 * label, purchase overlay, last chapter marker, selection checkbox and download state. initView
 * inflates the tablet or phone layout, binds the child views and sizes them. bindContents then
 * resets shared state and takes one of three paths: not purchased, purchased in edit mode, or
 * purchased in any other mode. Each path sets its own click handler and drives the icons partly
 * through setDownLoadStatus, whose code table differs from the bookshelf cell's. Clicks reach the
 * adapter or the host activity, which is cast to BookshelfBaseActivity or BookshelfDetailActivity,
 * so the cell works only inside such activities.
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

import app.util.AppUtils;
import app.util.DebouncedClickListener;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.BookshelfDetailActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.info.MaxChapterInfo;

public class ContentItemView extends BaseCellView {

    private ImageView thumbnail;
    private ProgressBar thumbProgress;
    private ImageView readingFlagIcon;
    private ConstraintLayout contentLayout;
    private ImageView selectionIcon;
    private ImageView downloadedIcon;
    private ImageView badgeIcon;
    private ImageView pendingIcon;
    private ProgressBar downloadProgress;
    private ImageView purchaseIcon;
    private View purchaseOverlay;
    private ImageView lastChapterIcon;
    private TextView contentIdText;

    private float thumbWidth;
    private float thumbHeight;

    public ContentItemView(Context context, DownloadListAdapter adapter) {
        super(context);
        this.controller = adapter;
    }

    /**
     * Runs after the view lookups. Here the thumbnail view itself, not its container, gets the
     * item width and the scaleDensity height through ConstraintLayout params. The purchase overlay
     * gets the same width so it spans the cover. The container only receives a top margin of half
     * the cell-minus-item slack, e.g. (200 - 180) / 2 = 10.
     */
    private void applyLayoutSizes() {
        thumbWidth = CmoaApplication.getInstance().getItemWidth();
        thumbHeight = scaleDensity(thumbWidth);

        int topMargin = (int) ((CmoaApplication.getInstance().getCellWidth() - thumbWidth) / 2);
        int progressWidth = AppUtils.getScaledWidth(context.getResources().getInteger(R.integer.download_progress_width));
        int progressHeight = AppUtils.getScaledWidth(context.getResources().getInteger(R.integer.download_progress_height));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = topMargin;
        }

        layoutParams = (RelativeLayout.LayoutParams) downloadProgress.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = progressWidth;
            layoutParams.height = progressHeight;
        }

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) thumbnail.getLayoutParams();
        if (params != null) {
            params.width = (int) thumbWidth;
            params.height = (int) thumbHeight;
        }

        params = (ConstraintLayout.LayoutParams) purchaseOverlay.getLayoutParams();
        if (params != null) {
            params.width = (int) thumbWidth;
        }
    }

    /**
     * Reached from a tap on a not-purchased item in normal mode; the context has to be a
     * BookshelfBaseActivity or the cast throws.
     */
    private void showPurchaseDialog(View view) {
        ((BookshelfBaseActivity) context).openImpossiblePurchaseDialog();
    }

    /**
     * isSelected is the state captured when the cell was bound, and the toggle sends its opposite
     * to the adapter. The activity then removes its filtered titles. notifyItemChanged, with this
     * view as payload, lets the position be redrawn with the new checkbox.
     */
    private void onEditItemClick(ContentsListInfo contentsInfo, boolean isSelected, int position, View view) {
        controller.onToggle(contentsInfo, !isSelected);
        ((BookshelfBaseActivity) context).removeFilteredTitles();
        controller.notifyItemChanged(position, this);
    }

    @Override
    protected void initView() {
        setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(context).inflate(R.layout.content_item_view, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.content_item_view_smart_phone, this);
        }
        thumbnail = findViewById(R.id.thumbnail);
        thumbProgress = findViewById(R.id.thumbnailProgress);
        // Some field names differ from their ids: readingFlagIcon holds badgeIcon, and
        // downloadedIcon holds downloadIcon. badgeIcon holds downloadingIcon, and contentIdText
        // holds contentTypeText.
        readingFlagIcon = findViewById(R.id.badgeIcon);
        contentLayout = findViewById(R.id.contentLayout);
        selectionIcon = findViewById(R.id.selectionIcon);
        downloadedIcon = findViewById(R.id.downloadIcon);
        badgeIcon = findViewById(R.id.downloadingIcon);
        pendingIcon = findViewById(R.id.pendingIcon);
        downloadProgress = findViewById(R.id.downloadIconProgress);
        purchaseIcon = findViewById(R.id.purchaseIcon);
        purchaseOverlay = findViewById(R.id.purchaseOverlay);
        lastChapterIcon = findViewById(R.id.lastChapterIcon);
        contentIdText = findViewById(R.id.contentTypeText);
        applyLayoutSizes();
    }

    @Override
    public void bind(Object item, int position) {
        bindContents((ContentsListInfo) item, position);
    }

    public void setPurchaseIconVisible(boolean visible) {
        if (purchaseIcon == null) {
            return;
        }
        purchaseIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelectionIconVisible(boolean visible) {
        if (selectionIcon == null) {
            return;
        }
        selectionIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDownloadProgressVisible(boolean visible) {
        if (downloadProgress == null) {
            return;
        }
        downloadProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDownloadedIconVisible(boolean visible) {
        if (downloadedIcon == null) {
            return;
        }
        downloadedIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setReadingFlagIconVisible(boolean visible) {
        if (readingFlagIcon == null) {
            return;
        }
        readingFlagIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPendingIconVisible(boolean visible) {
        if (pendingIcon == null) {
            return;
        }
        pendingIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void bindContents(ContentsListInfo contentsInfo, int position) {
        Rect rectSize = new Rect(0, 0, (int) thumbWidth, (int) thumbHeight);
        // The cover always comes from the list info's thumb here, requested at the stored
        // thumbnail size in whole pixels.
        controller.loadCover(context, contentsInfo.getThumb(), thumbnail, thumbProgress, rectSize);

        // The listener, last chapter marker, label visibility and container alpha are reset first
        // because not every branch below sets them. A not-purchased item outside normal mode, for
        // example, ends with no click listener at all.
        setOnClickListener(null);
        lastChapterIcon.setVisibility(View.GONE);
        contentIdText.setVisibility(View.VISIBLE);

        String userTypeName = AppUtils.getUserTypeLabel(context, contentsInfo.getContentId());
        contentIdText.setText(userTypeName);

        contentLayout.setAlpha(1f);
        if (contentsInfo.isNotPurchased()) {
            purchaseOverlay.setVisibility(View.VISIBLE);

            // Marks the item when it is the last chapter in the list
            ArrayList<MaxChapterInfo> maxChapterInfoList = ((BookshelfDetailActivity) context).getBookshelfListItems();
            // Only the final entry of the activity's list is compared with this content id. An
            // empty list skips the check and leaves the marker hidden.
            if (maxChapterInfoList.size() > 0) {
                MaxChapterInfo maxChapterInfo = maxChapterInfoList.get(maxChapterInfoList.size() - 1);
                String maxChapterId = maxChapterInfo.getMaxChapter();
                if (maxChapterId.equals(contentsInfo.getContentId())) {
                    lastChapterIcon.setVisibility(View.VISIBLE);
                }
            }
            if (mode == Mode.NORMAL) {
                setOnClickListener(view -> showPurchaseDialog(view));
            }
            setSelectionIconVisible(false);
            setDownloadedIconVisible(false);
            // Code 3 hides the pending and downloading icons and the progress bar and leaves the
            // cover undimmed. The other calls here clear the checkbox, downloaded, reading flag
            // and purchase icons.
            setDownLoadStatus(3);
            setReadingFlagIconVisible(false);
            setPurchaseIconVisible(false);
        } else {
            // The reading flag icon shows when getReadingFlag is false.
            setReadingFlagIconVisible(!contentsInfo.getReadingFlag());
            purchaseOverlay.setVisibility(View.GONE);
            if (mode == Mode.EDIT) {
                // The selection state is read once per bind and captured by the click lambda
                // below, so it stays fixed until the cell is bound again. A selected item also
                // fades its whole container to 0.3.
                boolean isSelected = controller.isSelected(contentsInfo.getContentId());
                if (isSelected) {
                    selectionIcon.setImageResource(R.drawable.checkbox_on);
                    contentLayout.setAlpha(0.3f);
                } else {
                    selectionIcon.setImageResource(R.drawable.checkbox_off);
                }
                setOnClickListener(view -> onEditItemClick(contentsInfo, isSelected, position, view));
                setSelectionIconVisible(true);
                setDownloadedIconVisible(false);
                // Code 4 hides the pending and downloading icons and the progress bar, keeping the
                // cover at full opacity while editing.
                setDownLoadStatus(4);
                setPurchaseIconVisible(false);
            } else {
                // Taps in normal mode hand the item to the adapter's dispatchStatus through
                // onDebouncedClick.
                setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        controller.dispatchStatus(contentsInfo);
                    }
                });
                int dlStatus = contentsInfo.getDlStatus();
                setSelectionIconVisible(false);
                // The downloaded icon needs both status 4 and getDownLoadVisible. Status 4 then
                // also goes through setDownLoadStatus, which hides the pending and downloading
                // icons and the bar.
                setDownloadedIconVisible((dlStatus == 4 && contentsInfo.getDownLoadVisible()));
                setDownLoadStatus(dlStatus);
                setPurchaseIconVisible(false);
                setDLProgress(contentsInfo.getRate());
            }
        }
    }

    public void setBadgeIconVisible(boolean visible) {
        if (badgeIcon == null) {
            return;
        }
        badgeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDLProgress(int progress) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(progress);
        }
    }

    // Updates the status icons, the progress bar and the thumbnail dimming for a download status code
    public void setDownLoadStatus(int dlStatus) {
        // Status 0 shows only the bar. Status 1 shows the pending icon and bar, and status 2 shows
        // the badgeIcon view and bar; both dim the cover. Statuses 3 and 4 hide both icons and the
        // bar and leave the cover undimmed. Any other code leaves the views as they were, and
        // downloadedIcon is never touched here.
        switch (dlStatus) {
            case 0:
                setPendingIconVisible(false);
                setBadgeIconVisible(false);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(false);
                return;
            case 3:
                setBadgeIconVisible(false);
                setPendingIconVisible(false);
                setDownloadProgressVisible(false);
                setThumbnailAlpha(false);
                return;
            case 2:
                setPendingIconVisible(false);
                setBadgeIconVisible(true);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(true);
                return;
            case 1:
                setPendingIconVisible(true);
                setBadgeIconVisible(false);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(true);
                return;
            case 4:
                setPendingIconVisible(false);
                setBadgeIconVisible(false);
                setDownloadProgressVisible(false);
                setThumbnailAlpha(false);
                break;
        }
    }

    public void setThumbnailAlpha(boolean dim) {
        // Dimmed covers draw at image alpha 128 out of 255, about half opacity.
        int alpha = (dim) ? 128 : 255;
        thumbnail.setImageAlpha(alpha);
    }
}
