/*
 * Shows PageItem slots through ArrayAdapter on the platform's two-line layout. The first line is
 * the slot's label, and the second is the page, set only for an enabled slot while the content
 * type is 0.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.solrodex.cmoatab.R;

/**
 * Rows of the add-bookmark list: the slot's label, and for a filled slot of a fixed-layout book
 * (content type 0) the page it holds.
 */
public class PageListAdapter extends ArrayAdapter<PageItem> {

    private int contentType = 0;

    /**
     * The resource argument is ignored; rows always use simple_list_item_2, with text1 as
     * ArrayAdapter's text field.
     */
    public PageListAdapter(Context context, int resource, List<PageItem> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass fills text1 from the item's toString; the next line overwrites it with
        // the label.
        View view = super.getView(position, convertView, parent);
        PageItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getLabel());
        TextView page = view.findViewById(android.R.id.text2);
        // The page number is shown as stored, not shifted by one. It is cleared otherwise, so a
        // recycled row keeps no earlier page.
        page.setText(item.isEnabled() && contentType == 0
                ? getContext().getString(R.string.bookmark_page_format, item.getPageNumber()) : "");
        return view;
    }
}
