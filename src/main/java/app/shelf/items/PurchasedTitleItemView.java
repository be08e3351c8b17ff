/*
 * A row for one purchased title, showing cover, title, authors, genre and publisher, downloaded
 * volume count, bookshelf name, badge and update marker, plus edit-mode selection. initView
 * inflates the tablet or phone layout and sizes the views from scaled resource integers and the
 * application's cell and item widths. bindTitle fills the views, reading the download count from
 * DatabaseManager and the bookshelf from the host PurchasedAllActivity. Depending on the inherited
 * mode, a click either toggles selection through the adapter or hands the title to the activity's
 * openContentViewer.
 */
package app.shelf.items;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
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
import jp.co.solrodex.cmoatab.activity.PurchasedAllActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

public class PurchasedTitleItemView extends BaseCellView {
    private ImageView thumbnail;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private ProgressBar thumbProgress;
    private ImageView badgeIcon;
    private ImageView updateIcon;
    private RelativeLayout itemLayout;
    private ImageView selectionIcon;
    private TextView titleText;
    private TextView authorText;
    private TextView bookshelfText;
    private TextView genreText;
    private TextView volumeText;

    /**
     * The thumbnail size here is held as whole pixels, scaled from resource integers rather than
     * taken from the application's item width.
     */
    private int thumbWidth;
    private int thumbHeight;

    public PurchasedTitleItemView(Context context, DownloadListAdapter adapter) {
        super(context);
        this.controller = adapter;
    }

    /**
     * Runs after the view lookups. The extra width is the gap between cell and item width, split
     * into equal margins. For example, a cell of 200 and an item of 180 give an extra 20 and a
     * margin of 10, and a thumbnail of 150 then makes the item layout 150 + 20 = 170 wide. The
     * bookshelf name gets the same margin on both sides.
     */
    private void applyLayoutSizes() {
        thumbWidth = AppUtils.getScaledWidth(getResources().getInteger(R.integer.book_shelf_items_width));
        thumbHeight = AppUtils.getScaledWidth(getResources().getInteger(R.integer.book_shelf_items_height));

        float extraWidth = CmoaApplication.getInstance().getCellWidth() - CmoaApplication.getInstance().getItemWidth();
        int margin = (int) (extraWidth / 2);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) (thumbWidth + extraWidth);
            layoutParams.topMargin = margin;
        }

        layoutParams = (RelativeLayout.LayoutParams) bookshelfText.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
        }

        layoutParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = thumbWidth;
            layoutParams.height = thumbHeight;
        }

        // The bottom padding converts a resource integer from dp to pixels, unlike the sizes
        // above, which go through getScaledWidth.
        setPadding(0, 0, 0, AppUtils.dpToPx(context, context.getResources().getInteger(R.integer.book_shelf_items_margin_bottom)));
    }

    /**
     * Flips the selection captured at bind time and has the activity remove its filtered titles.
     * It then asks the adapter to update this position, with this view as payload.
     */
    private void onEditItemClick(ContentTitleInfo contentInfo, boolean isSelected, int position, View view) {
        controller.onToggle(contentInfo, !isSelected);
        ((BookshelfBaseActivity) context).removeFilteredTitles();
        controller.notifyItemChanged(position, this);
    }

    /**
     * The context must be a BookshelfBaseActivity, which is given the title info to open.
     */
    private void onPurchasedItemClick(ContentTitleInfo contentInfo, View view) {
        ((BookshelfBaseActivity)context).openContentViewer(contentInfo);
    }

    @Override
    protected void initView() {
        setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(context).inflate(R.layout.purchased_title_item_view, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.purchased_title_item_view_smart_phone, this);
        }
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        leftLayout = (LinearLayout) findViewById(R.id.purchased_title_item_left_layout);
        rightLayout = (LinearLayout) findViewById(R.id.purchased_title_item_right_layout);
        thumbProgress = (ProgressBar) findViewById(R.id.thumbnailProgress);
        badgeIcon = (ImageView) findViewById(R.id.badgeIcon);
        updateIcon = (ImageView) findViewById(R.id.lastChapterIcon);
        itemLayout = (RelativeLayout) findViewById(R.id.thumbnailLayout);
        selectionIcon = (ImageView) findViewById(R.id.selectionIcon);
        titleText = (TextView) findViewById(R.id.titleText);
        authorText = (TextView) findViewById(R.id.authorText);
        bookshelfText = (TextView) findViewById(R.id.bookshelfText);
        genreText = (TextView) findViewById(R.id.genreText);
        volumeText = (TextView) findViewById(R.id.volumeText);
        applyLayoutSizes();
    }

    @Override
    public void bind(Object item, int position) {
        bindTitle((ContentTitleInfo) item, position);
    }

    public void setBadgeIconVisible(boolean visible) {
        if (badgeIcon == null) {
            return;
        }
        badgeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void bindTitle(ContentTitleInfo contentTitleInfo, final int position) {
        Rect rectSize = new Rect(0, 0, thumbWidth, thumbHeight);
        controller.loadCover(context, contentTitleInfo.getThumb(), thumbnail, thumbProgress, rectSize);

        setBadgeIconVisible(contentTitleInfo.getBadgeNum() > 0);
        titleText.setText(contentTitleInfo.getTitleNm());
        authorText.setText(replaceTabWithSlash(contentTitleInfo.getAuthorNm()));
        String genres = replaceTabWithSlash(contentTitleInfo.getLargeGenreNm());
        String publisherName = replaceTabWithSlash(contentTitleInfo.getPublisherNm());
        genreText.setText(getResources().getString(R.string.shelf_genre_publisher, genres, publisherName));
        DatabaseManager manager = DatabaseManager.getInstance();
        // The text shows the number DatabaseManager reports for the title id. Whether the line
        // shows at all depends on getVolumeContentsNum being above zero, so a title with a
        // positive volume count still shows the line when the reported number is 0.
        int count = manager.getDlContentNum(context, contentTitleInfo.getTitleId());
        volumeText.setText(context.getString(R.string.download_volume, count));
        if (contentTitleInfo.getVolumeContentsNum() > 0) {
            volumeText.setVisibility(View.VISIBLE);
        } else {
            volumeText.setVisibility(View.GONE);
        }
        // The bookshelf name is looked up by id from the host activity, so this cell needs a
        // PurchasedAllActivity context.
        BookShelfInfo bookshelf = ((PurchasedAllActivity) context).getBookShelfInfo(contentTitleInfo.getBookshelfId());
        bookshelfText.setText(bookshelf.getBookShelfName());

        String maxPurchaseId = contentTitleInfo.getPurchaseMaxContentId();
        String chapterId = contentTitleInfo.getMaxChapter();
        setVisibilityByOrder(updateIcon, maxPurchaseId, chapterId);

        // The old listener is cleared and every alpha is set in both branches, so no fading
        // carries over from an earlier bind of this view.
        setOnClickListener(null);
        if (mode == Mode.EDIT) {
            // Selection is keyed by title id and captured in the lambda, so it holds until the
            // next bind. Selected rows fade four areas to 0.3.
            boolean isSelected = controller.isSelected(contentTitleInfo.getTitleId());
            if (isSelected) {
                selectionIcon.setImageResource(R.drawable.checkbox_on);
                itemLayout.setAlpha(0.3f);
                leftLayout.setAlpha(0.3f);
                rightLayout.setAlpha(0.3f);
                bookshelfText.setAlpha(0.3f);
            } else {
                selectionIcon.setImageResource(R.drawable.checkbox_off);
                itemLayout.setAlpha(1.0f);
                leftLayout.setAlpha(1.0f);
                rightLayout.setAlpha(1.0f);
                bookshelfText.setAlpha(1.0f);
            }
            setOnClickListener(view -> onEditItemClick(contentTitleInfo, isSelected, position, view));
            selectionIcon.setVisibility(View.VISIBLE);
        } else {
            setOnClickListener(view -> onPurchasedItemClick(contentTitleInfo, view));
            selectionIcon.setVisibility(View.GONE);
            itemLayout.setAlpha(1.0f);
            leftLayout.setAlpha(1.0f);
            rightLayout.setAlpha(1.0f);
            bookshelfText.setAlpha(1.0f);
        }
    }
}
