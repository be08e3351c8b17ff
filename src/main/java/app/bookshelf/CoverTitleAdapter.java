/*
 * Adapts DownloadListAdapter to ContentTitleInfo items. Checked titles are kept in selectedItems
 * keyed by title id, and each cell is created as a cover cell or a title row depending on
 * coverType.
 */
package app.bookshelf;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import app.shelf.items.BaseCellView;
import app.shelf.items.ContentCellView;
import app.shelf.items.ContentTitleItemView;

public class CoverTitleAdapter extends DownloadListAdapter {

    private final int coverType;

    public CoverTitleAdapter(BookshelfBaseActivity activity, List items, int coverType){
        super(activity, items);
        this.coverType = coverType;
    }

    @Override
    public void onToggle(Object info, boolean checked) {
        ContentTitleInfo info1 = (ContentTitleInfo)info;
        applyChecked(info1, checked);
    }

    /**
     * The superclass toggle runs before selectedItems is updated, so the entry follows the last
     * call for that title id.
     */
    public void applyChecked(ContentTitleInfo info, boolean checked){
        super.onToggle(info, checked);

        if (checked){
            selectedItems.put(info.getTitleId(), info);
        } else {
            selectedItems.remove(info.getTitleId());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseCellView cell;
        // coverType is compared with the ordinal of CoverStyle.COVER; any other value gives title
        // rows.
        if (coverType == CoverStyle.COVER.ordinal()){
            cell = new ContentCellView(activity, this);
        } else {
            cell = new ContentTitleItemView(activity, this);
        }
        return new ItemViewHolder(cell);
    }
}
