/*
 * Shows titles as name-only rows: binding is left to DownloadListAdapter, and each tap is
 * forwarded with its row position to the inherited positionListener.
 */
package app.bookshelf;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import app.shelf.items.BaseCellView;
import app.shelf.items.TitleNameItemView;

public class SimpleTitleAdapter extends DownloadListAdapter {

    public SimpleTitleAdapter(BookshelfBaseActivity activity, List items){
        super(activity, items);
    }

    /**
     * positionListener is inherited and must be set before any row is tapped.
     */
    private void onItemClick(int position, View v) {
        this.positionListener.onItemSelected(position);
    }

    /**
     * The click listener is replaced on every bind, so it carries the position of this bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((BaseCellView)holder.itemView).setOnClickListener(v -> this.onItemClick(position, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TitleNameItemView titleView = new TitleNameItemView(activity, this);
        ItemViewHolder holder = new ItemViewHolder(titleView);
        return holder;
    }
}
