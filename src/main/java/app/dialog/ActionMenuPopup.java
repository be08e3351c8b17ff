/*
 * Shows a list of items in a popup window, with a check icon on the row whose position equals the
 * index given at construction. The constructor inflates a tablet or phone layout, looks up the
 * list and three item views, and attaches an inner adapter that reads the shared item list and
 * selected index. Click handling is supplied later by the caller through setOnItemClickListener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class ActionMenuPopup extends PopupWindow {
    /**
     * Public so callers can reach the list and the three item views directly after construction.
     */
    public final ListView listView;
    public View firstItemView;
    public View secondItemView;
    public View thirdItemView;
    private final LayoutInflater inflater;
    private final List items;
    /**
     * Set only in the constructor; no method here changes it afterwards, so the checked row stays
     * fixed for the popup's lifetime.
     */
    private int selectedIndex = 0;

    public ActionMenuPopup(Context context, List items, int selectedIndex) {
        super(context);

        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedIndex = selectedIndex;

        View contentView;

        if (CmoaApplication.getInstance().isTabletDevice()) {
            contentView = inflater.inflate(R.layout.popupMenuTablet, null);
        } else {
            contentView = inflater.inflate(R.layout.popupMenu, null);
        }

        setContentView(contentView);
        listView = contentView.findViewById(R.id.listView);
        firstItemView = contentView.findViewById(R.id.firstItem);
        secondItemView = contentView.findViewById(R.id.secondItem);
        thirdItemView = contentView.findViewById(R.id.thirdItem);

        // Rows are built lazily by the adapter when the list lays out, so the item list must be
        // filled before the popup is shown.
        listView.setAdapter(new ItemAdapter());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Only wires the listener onto the list; a click neither dismisses the popup nor moves the
        // check mark.
        if (listView != null)
            listView.setOnItemClickListener(listener);
    }

    private class ItemAdapter extends BaseAdapter {
        private class ItemViewHolder {
            private TextView textView;
            private View checkIcon;
            private int checkIconHidden;
        }

        @Override
        public int getCount() { return items.size(); }

        @Override
        public Object getItem(int i) { return items.get(i); }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder holder;

            if (view == null) {
                holder = new ItemViewHolder();
                View contentView;

                if (CmoaApplication.getInstance().isTabletDevice()) {
                    contentView = inflater.inflate(R.layout.popupMenuItemTablet, null);
                } else {
                    contentView = inflater.inflate(R.layout.popupMenuItem, null);
                }

                holder.checkIcon = contentView.findViewById(R.id.checkIcon);
                // Stores the icon's visibility as inflated from the layout, so unselected rows go
                // back to that layout default rather than to a fixed GONE or INVISIBLE.
                holder.checkIconHidden = holder.checkIcon.getVisibility();

                holder.textView = contentView.findViewById(R.id.itemText);
                contentView.setTag(holder);
                view = contentView;
            } else {
                // A recycled row already carries its holder in the tag, so its views are not
                // looked up again.
                holder = (ItemViewHolder) view.getTag();
            }
            // Set on every bind because a recycled row may still show the icon from an earlier
            // position; with selectedIndex 2, only row 2 gets VISIBLE.
            holder.checkIcon.setVisibility(i == selectedIndex ? View.VISIBLE : holder.checkIconHidden);
            // Row text is the item's toString(), so items of any type can be listed.
            holder.textView.setText(getItem(i).toString());

            return view;
        }
    }
}
