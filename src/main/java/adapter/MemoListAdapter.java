/*
 * Builds the rows of a list of bookmarks held in memory, which callers fill with addItem and empty
 * with clearItems. getView reuses the recycled row or inflates the platform's two-line layout. It
 * puts the entry's text on the first line, or the page when the entry has no text, and shows the
 * page on the second line only while the content type is 0.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartevex.binb.app.lib.BinBBookmark;
import jp.co.solrodex.cmoatab.R;

/**
 * Rows of the reader's bookmark and marker lists: the text of the entry (its memo, else the
 * selected text) and, for a fixed-layout book (content type 0), its page.
 */
public class MemoListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<BinBBookmark> items = new ArrayList<>();
    /**
     * Content type read by getView; 0 shows the page line.
     */
    private int contentType = 0;

    public MemoListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(BinBBookmark item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BinBBookmark getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it shifts when items are cleared and added again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        BinBBookmark item = items.get(position);
        // The stored position is zero-based and shown one-based: position 0 formats as page 1.
        String page = context.getString(R.string.bookmark_page_format, item.getPosition() + 1);
        // A non-empty memo wins; an empty or null memo falls back to the selected text.
        String text = !TextUtils.isEmpty(item.getText()) ? item.getText() : item.getSelectedText();
        ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(text) ? page : text);
        ((TextView) view.findViewById(android.R.id.text2)).setText(contentType == 0 ? page : "");
        return view;
    }
}
