/*
 * Feeds a RecyclerView of shelves: each row shows the name and title count in full-width
 * parentheses, a button, and an arrow that is hidden on the first row. The public items list is
 * the backing data. setItems replaces it and resets selectedId, removeShelf stores the removed
 * shelf's id in selectedId, and redraws go through notifyItemsChanged, which posts to the main
 * looper. A button tap reports the holder's adapter position, the shelf name and the button to
 * ShelfSelectListener, then marks that button selected.
 */
package app.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.R;

public class BookShelfListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final Handler handler;

    /**
     * Public and returned as-is by getItems, so outside changes land straight in the adapter's
     * data; every element is expected to be a BookShelfInfo.
     */
    public ArrayList items = new ArrayList();
    private ShelfSelectListener listener;

    /**
     * Holds the id of the shelf last removed through removeShelf, or 0 after setItems.
     */
    private int selectedId = 0;

    public BookShelfListAdapter(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    public void setListener(ShelfSelectListener l) {
        this.listener = l;
    }

    public interface ShelfSelectListener {
        void onShelfSelected(int position, String shelfName, Button v);
    }

    public static class ShelfViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        Button button;
        ImageView arrowView;

        public ShelfViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.shelf_cell_title);
            button = v.findViewById(R.id.shelf_cell_button);
            arrowView = v.findViewById(R.id.shelf_cell_arrow_icon);
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public ArrayList getItems() {
        return items;
    }

    public BookShelfInfo getItem(int position) {
        return (BookShelfInfo) items.get(position);
    }

    /**
     * Posting to the main-looper handler lets callers on other threads request a redraw.
     */
    public void notifyItemsChanged() {
        this.handler.post(this::notifyDataSetChanged);
    }


    /**
     * dispOrder becomes 1..n in list order; passing false lets a caller batch several changes
     * before one redraw.
     */
    public void renumberShelves(boolean notify) {
        int i = 0;
        for (int size = items.size(); i < size; i++){
            getItem(i).setDispOrder(i + 1);
        }

        if (notify) {
            notifyItemsChanged();
        }

    }

    /**
     * The id is captured before removal, because afterwards the position refers to the next shelf.
     */
    public void removeShelf(int position) {
        this.selectedId = getItem(position).getBookShelfId();
        this.items.remove(position);

        notifyItemsChanged();
    }

    /**
     * Elements are copied into the existing list, so the caller's list is not shared, but no
     * redraw is posted.
     */
    public void setItems(ArrayList items) {
        this.selectedId = 0;
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns null when position is at or past the end; the name is changed in place and no redraw
     * is posted.
     */
    public BookShelfInfo renameShelf(String name, int position) {
        BookShelfInfo item = null;

        if (position < items.size()) {
            item = getItem(position);
            if (item != null) item.setBookShelfName(name);
        }

        return item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ShelfViewHolder vh = (ShelfViewHolder) holder;

        vh.titleView.setText(
                ((BookShelfInfo) this.items.get(position)).getBookShelfName() +
                "（" +
                ((BookShelfInfo) this.items.get(position)).getTitleCount() +
                "）"
        );

        // The first row's arrow stays hidden, and it is set on every bind because holders are
        // recycled.
        if (position == 0) {
            vh.arrowView.setVisibility(View.INVISIBLE);
        } else {
            vh.arrowView.setVisibility(View.VISIBLE);
        }

        // Rows are reused: a highlight left from another shelf is cleared.
        vh.button.setSelected(false);

        // The listener is attached only if it was set before this bind; rows bound earlier get it
        // on their next bind.
        if (listener != null) {
            vh.button.setOnClickListener(v -> onItemClick(holder, position, v));
        }
    }

    /**
     * The callback runs before the button is marked selected.
     */
    private void onItemClick(RecyclerView.ViewHolder holder, int position, View v) {
        listener.onShelfSelected(
                holder.getAdapterPosition(),
                ((BookShelfInfo) this.items.get(position)).getBookShelfName(),
                ((ShelfViewHolder) holder).button
        );

        ((ShelfViewHolder) holder).button.setSelected(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // Tablets use the larger cell layout, phones the small one.
        if (CmoaApplication.getInstance().isTabletDevice()){
            v = LayoutInflater.from(context).inflate(R.layout.shelf_dialog_cell, viewGroup, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.shelf_dialog_cell_small, viewGroup, false);
        }

        ShelfViewHolder holder = new ShelfViewHolder(v);
        return holder;
    }
}
