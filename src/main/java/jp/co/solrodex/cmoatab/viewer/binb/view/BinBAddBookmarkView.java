/*
 * Shows a pop-up list of 30 numbered page slots and reports the tapped slot's index and PageItem
 * to the registered listener. The maximum height is worked out once at construction from one
 * measured row: five and a half rows, plus margins, padding and five dividers. onMeasure then caps
 * that height at the space the parent offers.
 */
package jp.co.solrodex.cmoatab.viewer.binb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import adapter.PageItem;
import adapter.PageListAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.R;

public class BinBAddBookmarkView extends FrameLayout {

    public interface AddBookmarkEventListener {

        void onItemSelected(int index, PageItem item);

    }

    private final PageListAdapter adapter;
    private FrameLayout container;
    private ListView listView;
    private int maxHeight;
    private View triangleView;

    private AddBookmarkEventListener listener;

    public BinBAddBookmarkView(final Context ctxt, final AttributeSet attrs) {
        super(ctxt, attrs);

        final List<PageItem> pages = new ArrayList<>();
        // Labels start at 1 while list positions start at 0, so position 0 shows the label for 1.
        for (int c = 0; c < 30; ++c) {
            pages.add(new PageItem(
                    ctxt.getString(R.string.bookmark_page_format, c + 1), -1, -1, false));
        }
        adapter = new PageListAdapter(ctxt, 0, pages);
        initViews(ctxt);
    }

    /**
     * Measures the first row with no constraint. For example, a 40px row gives ceil(40 × 5.5) =
     * 220, plus margins, padding and 5 divider heights. It must run after initViews assigns
     * listView and container, because it reads their layout params.
     */
    private void computeMaxHeight() {
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final View item = adapter.getView(0, null, listView);
        item.measure(measureSpec, measureSpec);
        // The half row shows the user that the list scrolls.
        final int matchingHeight = (int)Math.ceil(item.getMeasuredHeight() * 5.5f); // 5.5 rows

        maxHeight = matchingHeight + this.getTotalMarginAndPadding() +
                this.listView.getDividerHeight() * 5;         // 5 dividers
    }

    private void initViews(final Context ctxt) {
        final LayoutInflater inflator =
                LayoutInflater.from(ctxt);
        final View child = inflator.inflate(R.layout.binb_add_bookmark_view, this, true);

        listView = (ListView) child.findViewById(R.id.add_bookmark_list);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        listView.setAdapter(adapter);
        triangleView = child.findViewById(R.id.view_triangle);
        container = (FrameLayout) child.findViewById(R.id.list_container);
        computeMaxHeight();
    }

    private void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
        if (listener != null) {
            listener.onItemSelected(position, adapter.getItem(position));
        }
    }

    private int getMarginV() {
        final FrameLayout.LayoutParams params = (LayoutParams) container.getLayoutParams();
        return params.topMargin + params.bottomMargin;
    }

    /**
     * Adds the list's margins and padding, the container's padding and the container's own
     * vertical margins.
     */
    private int getTotalMarginAndPadding() {
        final LayoutParams listParams = (LayoutParams) this.listView.getLayoutParams();
        final int listPadding = this.listView.getPaddingTop() + this.listView.getPaddingBottom();
        final int containerPadding = this.container.getPaddingTop() + this.container.getPaddingBottom();
        final int totalMargin = listParams.topMargin + listParams.bottomMargin;
        final int vMargin = this.getMarginV();
        return totalMargin + listPadding + containerPadding + vMargin;
    }

    public PageItem getItem(final int index) {
        return adapter.getItem(index);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        listView.setSelection(0);
    }

    public View getViewTriangle() {
        return triangleView;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int maxAvailHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // For example, if maxHeight is 600 and 500 is available, the height is 500. The container
        // gets 500 minus its vertical margins, since those lie outside its height.
        final int height = Math.min(maxHeight, maxAvailHeight); // given device's dimensions, get smaller
        // This is set before super.onMeasure so that the children measure against the new height.
        container.getLayoutParams().height = height - this.getMarginV();      // give margin back to list container
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBinBAddBookmarkEventListener(final AddBookmarkEventListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the adapter's display type and redraws immediately.
     */
    public void setContentType(final int type) {
        adapter.setContentType(type);
        refresh();
    }

}
