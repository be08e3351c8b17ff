/*
 * A bookshelf grid cell that shows one ContentsInfo: its cover, the bookshelf's name, a badge, an
 * update marker and the download state. initView inflates the tablet or phone layout, looks up the
 * child views, and then sizes them from the application's item and cell widths. bind casts the
 * item and passes it to bindContents, which loads the cover through the adapter given to the
 * constructor. The stored thumbnail size is set only in applyLayoutSizes, so initView must have
 * run before any bind. setDownLoadStatus turns a status code into a set of icon, progress bar and
 * dimming changes.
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

import app.data.DatabaseManager;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

public class BookshelfItemView extends BaseCellView {

    private ImageView thumbnail;
    private ProgressBar thumbProgress;
    private ImageView badgeIcon;
    private ImageView updateIcon;
    private ConstraintLayout itemLayout;
    private ImageView selectionIcon;
    private TextView bookshelfText;
    private ImageView downloadingIcon;
    private ImageView downloadedIcon;
    private ProgressBar downloadProgress;

    private float thumbWidth;
    private float thumbHeight;

    /**
     * The adapter becomes the inherited controller, which bindContents uses to load covers, so it
     * must not be null when a cell is bound.
     */
    public BookshelfItemView(Context context, DownloadListAdapter adapter) {
        super(context);
        this.controller = adapter;
    }

    /**
     * Must run after the findViewById calls, since it reads the layout params of itemLayout and
     * downloadProgress. The thumbnail box gets the item width and a height from scaleDensity, and
     * is pushed down by half the slack between cell and item width. For example, a cell of 200 and
     * an item of 179 give (200 - 179) / 2 = 10.5, which truncates to a top margin of 10.
     */
    private void applyLayoutSizes() {
        thumbWidth = CmoaApplication.getInstance().getItemWidth();
        thumbHeight = scaleDensity(thumbWidth);

        int topMargin = (int) ((CmoaApplication.getInstance().getCellWidth() - thumbWidth) / 2);
        int progressWidth = AppUtils.getScaledWidth(context.getResources().getInteger(R.integer.download_progress_width));
        int progressHeight = AppUtils.getScaledWidth(context.getResources().getInteger(R.integer.download_progress_height));

        // These casts assume the views sit in a RelativeLayout in both inflated layouts; any other
        // parent type throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) thumbWidth;
            layoutParams.height = (int) thumbHeight;
            layoutParams.topMargin = topMargin;
        }

        layoutParams = (RelativeLayout.LayoutParams) downloadProgress.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = progressWidth;
            layoutParams.height = progressHeight;
        }
    }

    @Override
    protected void initView() {
        setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Both layout files must contain contentLayout and downloadIconProgress, because
        // applyLayoutSizes uses them without a null check. The icon setters below do check for
        // null.
        if (CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(context).inflate(R.layout.content_item_view, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.content_item_view_smart_phone, this);
        }

        thumbnail = findViewById(R.id.thumbnail);
        thumbProgress = findViewById(R.id.thumbnailProgress);
        badgeIcon = findViewById(R.id.badgeIcon);
        updateIcon = findViewById(R.id.lastChapterIcon);
        itemLayout = findViewById(R.id.contentLayout);
        selectionIcon = findViewById(R.id.selectionIcon);
        bookshelfText = findViewById(R.id.bookshelfText);
        downloadingIcon = findViewById(R.id.downloadingIcon);
        // downloadedIcon is bound to the view whose id is pendingIcon.
        downloadedIcon = findViewById(R.id.pendingIcon);
        downloadProgress = findViewById(R.id.downloadIconProgress);
        applyLayoutSizes();
    }

    @Override
    public void bind(Object item, int position) {
        bindContents((ContentsInfo) item, position);
    }

    public void setDownloadProgressVisible(boolean visible) {
        if (downloadProgress == null) {
            return;
        }
        downloadProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBadgeIconVisible(boolean visible) {
        if (badgeIcon == null) {
            return;
        }
        badgeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDownloadedIconVisible(boolean visible) {
        if (downloadedIcon == null) {
            return;
        }
        downloadedIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void bindContents(ContentsInfo contentsInfo, int position) {
        Rect rectSize = new Rect(0, 0, (int) thumbWidth, (int) thumbHeight);
        ContentsListInfo contentsListInfo = contentsInfo.getContentsListInfo();

        // Prefer the locally stored thumbnail, fall back to the one from the list info
        String thumb = DatabaseManager.getInstance().getContentThumb(context, contentsListInfo.getContentId());
        if (thumb == null) {
            thumb = contentsListInfo.getThumb();
        }
        controller.loadCover(context, thumb, thumbnail, thumbProgress, rectSize);

        ContentTitleInfo contentTitleInfo = contentsInfo.getContentTitleInfo();
        // The badge shows only for a badge number above zero; zero or a negative count hides it.
        setBadgeIconVisible(contentTitleInfo.getBadgeNum() > 0);
        BookShelfInfo bookShelfInfo = contentsInfo.getBookShelfInfo();
        bookshelfText.setText(bookShelfInfo.getBookShelfName());
        bookshelfText.setVisibility(VISIBLE);
        // This cell always hides the selection checkbox and always shows the bookshelf name,
        // whatever an earlier bind set.
        selectionIcon.setVisibility(GONE);

        String maxPurchaseId = contentTitleInfo.getPurchaseMaxContentId();
        String chapterId = contentTitleInfo.getMaxChapter();
        // setVisibilityByOrder decides whether updateIcon shows, using the highest purchased
        // content id and the highest chapter id.
        setVisibilityByOrder(updateIcon, maxPurchaseId, chapterId);
        setDownLoadStatus(contentsListInfo.getDlStatus());
        setDLProgress(contentsListInfo.getRate());
    }

    public void setDownloadingIconVisible(boolean visible) {
        if (downloadingIcon == null) {
            return;
        }
        downloadingIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDLProgress(int progress) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(progress);
        }
    }

    // Updates the status icons, the progress bar and the thumbnail dimming for a download status code
    public void setDownLoadStatus(int dlStatus) {
        // Status 0 shows only the progress bar, and 3 and 4 hide both icons and the bar. Status 2
        // shows the downloading icon with the bar, and 1 shows downloadedIcon with the bar. Only 1
        // and 2 dim the cover. Any other code changes nothing, so the views keep whatever an
        // earlier bind left.
        switch (dlStatus) {
            case 0:
                setDownloadedIconVisible(false);
                setDownloadingIconVisible(false);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(false);
                return;
            case 3:
            case 4:
                setDownloadingIconVisible(false);
                setDownloadedIconVisible(false);
                setDownloadProgressVisible(false);
                setThumbnailAlpha(false);
                return;
            case 2:
                setDownloadedIconVisible(false);
                setDownloadingIconVisible(true);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(true);
                return;
            case 1:
                setDownloadedIconVisible(true);
                setDownloadingIconVisible(false);
                setDownloadProgressVisible(true);
                setThumbnailAlpha(true);
                break;
        }
    }

    public void setThumbnailAlpha(boolean dim) {
        // Image alpha runs from 0 to 255, so a dimmed cover draws at 128, about half opacity, and
        // an undimmed one is fully opaque.
        int alpha = (dim) ? 128 : 255;
        thumbnail.setImageAlpha(alpha);
    }
}
