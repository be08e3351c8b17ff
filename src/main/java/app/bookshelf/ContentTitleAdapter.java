/*
 * Lists content titles in a RecyclerView, creating a cover-style cell when the cover style passed
 * at construction is COVER and a purchased-title row otherwise. Toggle events reach
 * setTitleSelected, which first lets the base adapter handle the toggle and then keeps the
 * inherited selectedItems map in step, keyed by title ID.
 */
package app.bookshelf;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.shelf.items.BaseCellView;
import app.shelf.items.ContentCellView;
import app.shelf.items.PurchasedTitleItemView;

import java.util.List;

import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

/**
 * Contentの一覧表示アダプター
 */
public class ContentTitleAdapter extends DownloadListAdapter {

    /**
     * Ordinal of the CoverStyle chosen by the caller, fixed for the adapter's life;
     * onCreateViewHolder compares it to COVER and ignores its own viewType argument.
     */
    private final int viewType;

    /**
     * コンストラクタ
     *
     * @param activity 親Activity
     * @param items 表示情報
     * @param type CoverStyleのordinal
     */
    public ContentTitleAdapter(BookshelfBaseActivity activity, List items, int type) {
        super(activity, items);
        viewType = type;
    }

    /** トグル切替 */
    @Override
    public void onToggle(Object item, boolean selected) {
        // The item must be a ContentTitleInfo, or the cast throws ClassCastException.
        setTitleSelected( (ContentTitleInfo)item, selected);
    }

    /** Info選択有無 */
    public void setTitleSelected( ContentTitleInfo title, boolean selection )
    {
        super.onToggle( title, selection );

        if ( selection ) {
            // Keyed by title ID, so selecting the same title twice leaves a single entry, and
            // deselecting removes it by ID.
            selectedItems.put( title.getTitleId(), title );
        } else {
            selectedItems.remove( title.getTitleId() );
        }
    }

    /** コンテンツサムネイルの作成 */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseCellView itemView;
        if ( this.viewType == CoverStyle.COVER.ordinal() ) {
            itemView = new ContentCellView(activity, this);
        } else {
            itemView = new PurchasedTitleItemView(activity, this);
        }
        return new ItemViewHolder(itemView);
    }
}
