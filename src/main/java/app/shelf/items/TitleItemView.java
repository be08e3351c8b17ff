/*
 * A grid cell showing one title's cover, name and a formatted chapter number. initView inflates a
 * single layout for every device, binds its views, and sizes the thumbnail box and the title
 * margin. bindTitle then loads the cover through the adapter at that size and fills the two texts.
 */
package app.shelf.items;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bookshelf.DownloadListAdapter;

import jp.co.solrodex.cmoatab.R;

import app.util.AppUtils;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

public class TitleItemView extends BaseCellView {

    private ImageView thumbnail;
    private ProgressBar thumbProgress;
    private RelativeLayout thumbnailLayout;
    private TextView titleText;
    private TextView chapterText;

    private float thumbWidth;
    private float thumbHeight;

    public TitleItemView(Context context, DownloadListAdapter adapter) {
        super(context);
        this.controller = adapter;
    }

    /**
     * Must follow the view lookups. The box gets the item width and the scaleDensity height, with
     * a top margin of half the cell-minus-item slack, e.g. (200 - 180) / 2 = 10. The title's top
     * margin is a resource integer passed through getScaledWidth.
     */
    private void applyLayoutSizes() {
        thumbWidth = CmoaApplication.getInstance().getItemWidth();
        thumbHeight = scaleDensity(thumbWidth);

        int topMargin = (int) ((CmoaApplication.getInstance().getCellWidth() - thumbWidth) / 2);
        int marginTitle = AppUtils.getScaledWidth(context.getResources().getInteger(R.integer.book_shelf_title_margin_top_size));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) thumbWidth;
            layoutParams.height = (int) thumbHeight;
            layoutParams.topMargin = topMargin;
        }
        layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = marginTitle;
        }
    }

    @Override
    protected void initView() {
        setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.titles_item_view, this);
        thumbnail = findViewById(R.id.thumbnail);
        thumbProgress = findViewById(R.id.thumbnailProgress);
        thumbnailLayout = findViewById(R.id.thumbnailLayout);
        titleText = findViewById(R.id.titleLabel);
        chapterText = findViewById(R.id.chapterDate);
        applyLayoutSizes();
    }

    @Override
    public void bind(Object item, int position) {
        // The item must be a ContentTitleInfo; any other type throws ClassCastException.
        bindTitle((ContentTitleInfo) item, position);
    }

    public void bindTitle(ContentTitleInfo contentTitleInfo, int position) {
        // As in the other cells, this rect starts at y 0, so its height() is thumbHeight; a
        // height of 240 gives 240.
        Rect rectSize = new Rect(0, 0, (int) thumbWidth, (int) thumbHeight);
        controller.loadCover(context, contentTitleInfo.getThumb(), thumbnail, thumbProgress, rectSize);
        titleText.setText(contentTitleInfo.getTitleNm());
        // The ep_num string is used as a format pattern, with the chapter number as its only
        // argument.
        chapterText.setText(String.format(getContext().getString(R.string.ep_num), contentTitleInfo.getChapterNo()));
    }
}
