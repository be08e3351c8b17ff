/*
 * Binds ContentTitleInfo items to TitleItemView cells. Each bind logs the cell, binds the info
 * with the holder's layout position, and attaches a click handler that passes the tapped view and
 * the bound position to the inherited actionListener.
 */
package app.bookshelf;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import app.shelf.items.BaseCellView;
import app.shelf.items.TitleItemView;

/**
 * タイトルリストのAdapter
 */
public class TitleAdapter extends DownloadListAdapter {

    public TitleAdapter(BookshelfBaseActivity activity, List items){
        super(activity, items);
    }

    /**
     * actionListener is inherited and must be set before any row is tapped.
     */
    private void onItemClick(int position, View v) {
        this.actionListener.onItemTap(v, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ContentTitleInfo getItemAt(int position) {
        return (ContentTitleInfo)this.items.get(position);
    }

    /**
     * The old listener is cleared before bind and a new one, holding this bind's position, is set
     * after, so a recycled cell reports its current row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentTitleInfo info = (ContentTitleInfo)this.items.get(position);
        BaseCellView cell = (BaseCellView) holder.itemView;
        Log.w("onBindViewHolder", cell.toString());
        if (this.items != null) {
            cell.setOnClickListener(null);
            cell.bind(info, holder.getLayoutPosition());
            cell.setOnClickListener(v -> this.onItemClick(position, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TitleItemView titleView = new TitleItemView(activity, this);
        ItemViewHolder holder = new ItemViewHolder(titleView);
        return holder;
    }
}
