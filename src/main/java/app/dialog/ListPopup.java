/*
 * A popup window that lists either plain strings or bookshelf records, with a check icon on the
 * current choice and dividers between rows. It keeps its own copy of the items; setItems and
 * setSelectedIndex change that state and ask the adapter to redraw. String rows are checked by
 * position against selectedIndex, while bookshelf rows are checked by comparing their id with the
 * selected id from app preferences, which are loaded lazily on first use.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;

import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.R;

public class ListPopup extends PopupWindow {
    public final ListView listView;
    private final LayoutInflater inflater;
    /**
     * Filled by copying elements, so later changes to the caller's list are not seen; setItems is
     * the way to replace them.
     */
    private final List items = new ArrayList<>();
    private final ShelfAdapter adapter;
    private final Context context;
    private int selectedIndex = 0;
    /**
     * Stays null until a bookshelf row first needs the selected id.
     */
    private AppPreferences shelfManager = null;

    public ListPopup(Context context, List list) {
        super(context);

        inflater = LayoutInflater.from(context);
        this.items.addAll(list);
        this.context = context;

        View contentView = inflater.inflate(R.layout.listPopup, null);
        setContentView(contentView);
        // Default background; callers may replace it, as the dropdown dialog does with a
        // transparent one.
        this.setBackgroundDrawable(context.getDrawable(R.drawable.listPopupBackground));
        this.listView = contentView.findViewById(R.id.listView);
        adapter = new ShelfAdapter();
        listView.setAdapter(adapter);
    }

    public List getItemList() {
        // Returns the live internal list, not a copy; changes made through it show only after the
        // adapter next redraws.
        return this.items;
    }

    public ListView getListView() {
        return this.listView;
    }

    public AppPreferences getShelfManager() {
        if (shelfManager == null) {
            shelfManager = AppPreferences.getInstance(context);
        }

        return shelfManager;
    }

    /**
     * Clearing and refilling keeps the same list object that the adapter reads from.
     */
    public void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
        //重刷資訊
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    public void setSelectedIndex(int index) {
        // Only affects String rows; bookshelf rows ignore this index.
        this.selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    private class ShelfAdapter extends BaseAdapter {

        private class ShelfViewHolder {
            private TextView titleView;
            private ImageView checkView;
            private View dividerView;
        }

        @Override
        public int getCount() { return items.size(); }

        @Override
        public Object getItem(int i) { return items.get(i); }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ShelfViewHolder holder;

            if (view == null) {
                holder = new ShelfViewHolder();
                View contentView = inflater.inflate(R.layout.listPopupItem, null);

                holder.titleView = contentView.findViewById(R.id.itemText);
                holder.checkView = contentView.findViewById(R.id.checkIcon);
                holder.dividerView = contentView.findViewById(R.id.divider);

                contentView.setTag(holder);
                view = contentView;
            } else {
                holder = (ShelfViewHolder) view.getTag();
            }

            // The type of each item picks the row style, so one list could mix strings and
            // bookshelves.
            if (getItem(i) instanceof String) {
                holder.titleView.setText(getItem(i).toString());

                if (i == selectedIndex)
                    holder.checkView.setVisibility(View.VISIBLE);
                else
                    holder.checkView.setVisibility(View.INVISIBLE);

            } else if (getItem(i) instanceof BookShelfInfo) {
                BookShelfInfo shelf = (BookShelfInfo) getItem(i);
                // The label is built from the shelfNameWithCount string resource with the shelf
                // name and its title count.
                holder.titleView.setText(context.getResources().getString(R.string.shelfNameWithCount, shelf.getBookShelfName(), shelf.getTitleCount()));

                //如果書庫ID等於此次選定ID,打勾
                if (shelf.getBookShelfId() == getShelfManager().getSelectBookId()) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
            }

            //如果 i 為最後一個,分隔線消失
            if (i == getCount() - 1) {
                // For 4 items only row 3 hides its divider; visibility is set on every bind
                // because recycled rows may carry an earlier state.
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
