/*
 * Specialises DownloadListAdapter for ContentsListInfo items. Lookups by content id, progress
 * updates and check toggles are tried on this adapter's items first, and fall back to or extend
 * the superclass behaviour. Checked items are kept in selectedItems keyed by content id. The cell
 * view class is chosen from listType and displayType.
 */
package app.bookshelf;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import app.shelf.items.BaseCellView;
import app.shelf.items.BookshelfDetailItemView;
import app.shelf.items.ContentItemView;
import app.shelf.items.SubTitleItemView;

public class ContentsListAdapter extends DownloadListAdapter {

    private final int listType;
    private final int displayType;

    public ContentsListAdapter(BookshelfBaseActivity activity, List items, int listType, int displayType){
        super(activity, items);
        this.listType = listType;
        this.displayType = displayType;
    }

    /**
     * Linear scan that returns the first item with an equal content id; if none matches, the
     * superclass lookup decides.
     */
    @Override
    public ContentsListInfo findInfo(String contentId) {
        int i = 0;
        for (int size = items.size(); i < size; i++){
            ContentsListInfo info1 = (ContentsListInfo)items.get(i);
            if (info1.getContentId().equals(contentId)){
                return info1;
            }
        }

        return super.findInfo(contentId);
    }

    @Override
    public void onToggle(Object info, boolean checked) {
        ContentsListInfo info1 = (ContentsListInfo)info;
        setContentChecked(info1, checked);
    }

    /**
     * Sets the rate on the first matching item and returns its index; otherwise returns the
     * superclass result.
     */
    @Override
    public int cancelProgress(String contentId, int progress) {
        int i = 0;
        for (int size = items.size(); i < size; i++){
            ContentsListInfo info = (ContentsListInfo)items.get(i);

            if (info.getContentId().equals(contentId)){
                info.setRate(progress);
                return i;
            }

        }

        return super.cancelProgress(contentId, progress);
    }

    /**
     * The superclass runs first, then the status is stored on the first matching item, if there is
     * one.
     */
    @Override
    public void onProgressChanged(String contentId, int status) {
        super.onProgressChanged(contentId, status);
        int i = 0;
        for (int size = items.size(); i < size; i++){
            ContentsListInfo info = (ContentsListInfo)items.get(i);

            if (info.getContentId().equals(contentId)){
                info.setDlStatus(status);
                break;
            }
        }
    }

    /**
     * The superclass toggle runs first, then selectedItems is updated; checking the same id again
     * replaces its entry.
     */
    public void setContentChecked(ContentsListInfo info, boolean checked){
        super.onToggle(info, checked);

        if (checked){
            selectedItems.put(info.getContentId(), info);
        } else {
            selectedItems.remove(info.getContentId());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseCellView cell;

        // listType 2 uses a cover cell when displayType equals the ordinal of CoverStyle.COVER and
        // a detail row otherwise; any other listType gets subtitle rows.
        if (listType == 2){
            if (displayType == CoverStyle.COVER.ordinal()){
                cell = new ContentItemView(activity, this);
            } else {
                cell = new BookshelfDetailItemView(activity, this);
            }
        } else {
            cell = new SubTitleItemView(activity, this);
        }
        return new ItemViewHolder(cell);
    }

}
