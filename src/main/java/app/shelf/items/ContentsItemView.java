/*
 * Renders one content entry together with its title details, its shelf name and its download
 * state. initView inflates the phone or tablet layout, looks up the child views and sizes the
 * cover, shelf label and progress bar. bindContents reads three objects from the ContentsInfo it
 * is given: the list entry supplies the cover and download state, the title info supplies the
 * texts and badge, and the shelf info supplies the shelf name. The cover URL is taken from the
 * local database when one is stored there. No click listener is set while binding.
 */
package app.shelf.items;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bookshelf.DownloadListAdapter;

import app.data.DatabaseManager;

import jp.co.solrodex.cmoatab.R;

import app.util.AppUtils;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

public class ContentsItemView extends BaseCellView {
    private TextView titleView;
    private TextView authorView;
    private TextView genrePublisherView;
    private TextView volumeCountView;
    private TextView shelfNameView;
    private int coverWidth, coverHeight;
    private RelativeLayout container;
    private ImageView downloadingIcon, downloadedIcon, coverImage, chapterView, statusIcon, badgeView;
    private ProgressBar downloadProgress, thumbnailProgress;

    public ContentsItemView(Context context, DownloadListAdapter controller) {
        super(context);
        this.controller = controller;
    }

    /**
     * Applies the cell-gap sizing; for example, a gap of 40 gives a container width of coverWidth
     * + 40 and a top margin of 20. The same margin of 20 is also used as the left and right inset
     * of the shelf name.
     */
    private void applyLayoutSizes() {
        coverWidth = AppUtils.getScaledWidth(getResources().getInteger(R.integer.thumbnail_width));
        coverHeight = AppUtils.getScaledWidth(getResources().getInteger(R.integer.thumbnail_height));
        float extraWidth = CmoaApplication.getInstance().getCellWidth() - CmoaApplication.getInstance().getItemWidth();
        int margin = (int) (extraWidth / 2f);
        int downloadHeight = AppUtils.getScaledWidth(context.getResources().getInteger(R.integer.download_progress_height));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) (coverWidth + extraWidth);
            layoutParams.topMargin = margin;
        }

        RelativeLayout.LayoutParams shelfNameLayoutParams = (RelativeLayout.LayoutParams) shelfNameView.getLayoutParams();
        if (shelfNameLayoutParams != null) {
            shelfNameLayoutParams.leftMargin = margin;
            shelfNameLayoutParams.rightMargin = margin;
        }

        // The progress bar height is scaled from its integer resource in the same way as the cover
        // size.
        RelativeLayout.LayoutParams downloadLayoutParams = (RelativeLayout.LayoutParams) downloadProgress.getLayoutParams();
        if (downloadLayoutParams != null) {
            downloadLayoutParams.height = downloadHeight;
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
            LayoutInflater.from(context).inflate(R.layout.contents_item_tablet, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.contents_item, this);
        }

        coverImage = (ImageView) findViewById(R.id.thumbnail);
        thumbnailProgress = (ProgressBar) findViewById(R.id.thumbnail_progress);
        badgeView = (ImageView) findViewById(R.id.badge_icon);
        chapterView = (ImageView) findViewById(R.id.max_chapter_icon);
        container = (RelativeLayout) findViewById(R.id.cover_container);
        statusIcon = (ImageView) findViewById(R.id.select_icon);
        titleView = (TextView) findViewById(R.id.title_text);
        authorView = (TextView) findViewById(R.id.author_text);
        shelfNameView = (TextView) findViewById(R.id.sub_text);
        genrePublisherView = (TextView) findViewById(R.id.genre_publisher_text);
        volumeCountView = (TextView) findViewById(R.id.volume_count_text);
        downloadedIcon = (ImageView) findViewById(R.id.download_icon);
        downloadingIcon = (ImageView) findViewById(R.id.downloading_icon);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

        // Called last because every layout-param lookup in it needs the views found above.
        applyLayoutSizes();
    }

    @Override
    public void bind(Object data, int position) {
        // Throws ClassCastException for any data type other than ContentsInfo.
        bindContents((ContentsInfo) data, position);
    }

    public void setBadgeVisible(boolean show) {
        if (badgeView == null) return;
        badgeView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDownloadingVisible(boolean show) {
        if (downloadingIcon == null) return;
        downloadingIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void bindContents(final ContentsInfo contentsInfo, int position) {
        Rect thumbnailRect = new Rect(0, 0, coverWidth, coverHeight);
        ContentsListInfo contentsListInfo = contentsInfo.getContentsListInfo();

        // A thumbnail stored in the database for this content id takes priority; the list entry's
        // thumb is used only when the lookup returns null.
        String url = DatabaseManager.getInstance().getContentThumb(context, contentsListInfo.getContentId());
        if (url == null) {
            url = contentsListInfo.getThumb();
        }
        controller.loadCover(context, url, coverImage, thumbnailProgress, thumbnailRect);

        ContentTitleInfo contentTitleInfo = contentsInfo.getContentTitleInfo();
        setBadgeVisible(contentTitleInfo.getBadgeNum() > 0);
        titleView.setText(contentTitleInfo.getTitleNm());
        authorView.setText(replaceTabWithSlash(contentTitleInfo.getAuthorNm()));
        genrePublisherView.setText(getResources().getString(
                R.string.genre_publisher_format, replaceTabWithSlash(contentTitleInfo.getLargeGenreNm()),
                replaceTabWithSlash(contentTitleInfo.getPublisherNm())));

        volumeCountView.setText(context.getString(R.string.volume_count_format,
                DatabaseManager.getInstance().getDlContentNum(context, contentTitleInfo.getTitleId())));

        // Visibility follows the title's volume number, not the count shown in the text; a value
        // of 0 hides it.
        if (contentTitleInfo.getVolumeContentsNum() > 0) {
            volumeCountView.setVisibility(VISIBLE);
        } else {
            volumeCountView.setVisibility(GONE);
        }

        BookShelfInfo bookShelfInfo = contentsInfo.getBookShelfInfo();
        shelfNameView.setText(bookShelfInfo.getBookShelfName());

        // The select icon is hidden on every bind, because this row never shows a selection state.
        statusIcon.setVisibility(GONE);

        String purchaseMaxContentId = contentTitleInfo.getPurchaseMaxContentId();
        String maxChapter = contentTitleInfo.getMaxChapter();
        setVisibilityByOrder(chapterView, purchaseMaxContentId, maxChapter);

        // Download state is applied last, from the list entry's status code and progress rate.
        setDownLoadStatus(contentsListInfo.getDlStatus());
        setDLProgress(contentsListInfo.getRate());
    }

    public void setDownloadedVisible(boolean show) {
        if (downloadedIcon == null) return;
        downloadedIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDLProgress(int rate) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(rate);
        }
    }

    // Shows the status icons and progress bar matching the download status code (0 to 4).
    public void setDownLoadStatus(int status) {
        // Unlike the detail tile, this switch never changes the cover alpha; a status outside 0 to
        // 4 leaves all indicators unchanged.
        switch (status) {
            case 0:
                setDownloadingVisible(false);
                setDownloadedVisible(false);
                setDownloadProgressVisible(true);
                break;
            case 1:
                setDownloadingVisible(true);
                setDownloadedVisible(false);
                setDownloadProgressVisible(true);
                break;
            case 2:
                setDownloadingVisible(false);
                setDownloadedVisible(true);
                setDownloadProgressVisible(true);
                break;
            case 3:
                setDownloadedVisible(false);
                setDownloadingVisible(false);
                setDownloadProgressVisible(false);
                break;
            case 4:
                setDownloadingVisible(false);
                setDownloadedVisible(false);
                setDownloadProgressVisible(false);
                break;
        }

    }

    /**
     * Returns early when the layout has no progress bar.
     */
    public void setDownloadProgressVisible(boolean show) {
        if (downloadProgress == null) return;
        downloadProgress.setVisibility(show ? VISIBLE : GONE);
    }
}
