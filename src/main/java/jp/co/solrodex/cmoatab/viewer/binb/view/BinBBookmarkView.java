/*
 * Builds a three-tab panel on TabHost (table of contents, bookmarks, markers), and user actions in
 * each list reach the caller only through BookmarkEventListener. The caller supplies data with
 * setTopicDataSource and setMemoDataSource, then calls refresh, which posts notifyDataSetChanged
 * for all three adapters. A long press on a bookmark or marker opens a confirm dialog, and the
 * delete is reported only if the matching tab is current. updateTabHighlight keeps the current tab
 * bold and highlighted and resets the others, relying on the tab indexes 0, 1 and 2 fixed by the
 * addTab order in setupTabs.
 */
package jp.co.solrodex.cmoatab.viewer.binb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import adapter.MemoListAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartevex.binb.app.lib.BinBBookmark;
import jp.co.gartevex.binb.app.lib.MenuSetting;

import jp.co.solrodex.cmoatab.R;

public class BinBBookmarkView extends LinearLayout {

    public interface BookmarkEventListener {

         void onAddRequested();

        void onMemoClick(final BinBBookmark item);

        void onMemoDelete(final BinBBookmark item);

        void onTopicClick(final int index, final MenuSetting item);

    }

    /**
     * Reads the outer topics list on every call, so after setTopicDataSource swaps the list, the
     * next notify shows the new entries.
     */
    private class TopicAdapter extends BaseAdapter {

        /**
         * Overwritten on every getView call and used only within that call.
         */
        ViewHolder holder;

        private final LayoutInflater inflater;

        TopicAdapter(final Context ctxt) {
            inflater = LayoutInflater.from(ctxt);
        }

        @Override
        public int getCount() {
            return getTopics(BinBBookmarkView.this).size();
        }

        @Override
        public Object getItem(final int position) {
            return getTopics(BinBBookmarkView.this).get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The id is the MenuSetting's own position, not the list index.
            return ((MenuSetting) getTopics(BinBBookmarkView.this).get(position)).getPosition();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View retView;
            if (convertView == null) {
                holder = new ViewHolder();
                retView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder.text = (TextView) retView.findViewById(android.R.id.text1);
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                retView.setTag(holder);
            } else {
                retView = convertView;
                holder = (ViewHolder) retView.getTag();
            }
            final MenuSetting item = (MenuSetting) getTopics(BinBBookmarkView.this).get(position);
            holder.text.setText(item.getTitle());
            // Colour and background are reset on every bind because rows are recycled.
            holder.text.setTextColor(Color.BLACK);
            holder.text.setBackgroundResource(R.drawable.list_item_background);
            return retView;
        }

        class ViewHolder {
            public TextView text;
        }
    }

    private TabHost tabHost;
    private View rootView;
    private MemoListAdapter markerAdapter;
    private MemoListAdapter memoAdapter;
    private TopicAdapter tocAdapter;

    private BookmarkEventListener listener;

    /**
     * Holds MenuSetting entries. It starts empty so that the TOC adapter reports 0 items until
     * data arrives.
     */
    private List topics;

    /**
     * initTopics must come first, because attaching TopicAdapter in initView makes the ListView
     * ask getCount, which reads topics.
     */
    public BinBBookmarkView(final Context ctxt, final AttributeSet attrs) {
        super(ctxt, attrs);

        initTopics();
        initView(ctxt);
    }

    /**
     * The position refers to the marker list. The tab check makes the callback fire only while the
     * markers tab is shown.
     */
    private void confirmDeleteMarker(final int position, final DialogInterface dialog, final int which)
    {
        if ("tab_host_bookmarks_marker".equals(tabHost.getCurrentTabTag())) {
            if (listener != null) {
                listener.onMemoDelete(markerAdapter.getItem(position));
            }
        }
    }

    /**
     * No-op; pressing the negative button just lets the dialog close.
     */
    private static void ignoreDialog(final DialogInterface dialog, final int which) {
    }

    /**
     * The tagId parameter is not read; the current tab comes from tabHost. The current tab is made
     * bold and highlighted, and the other two are reset by fixed child indexes: 0 is TOC, 1 is
     * bookmarks, 2 is markers. Those indexes must follow the addTab order in setupTabs.
     */
    private void updateTabHighlight(final Context ctxt, final String tagId) {
        View highlight;
        final View view = tabHost.getCurrentTabView();
        if (view == null) {
            return;
        }
        highlight = view.findViewById(R.id.tab_highlight);
        highlight.setBackground(ContextCompat.getDrawable(ctxt, R.drawable.tab_highlight_background));
        final TextView text = (TextView) view.findViewById(
                R.id.tab_text).findViewById(R.id.tab_text);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        
        
        // and nullify the other 2 tab views
        if ("tab_host_toc".equals(tabHost.getCurrentTabTag())) {
            RelativeLayout tabView = (RelativeLayout) tabHost.getTabWidget().getChildTabViewAt(1);
            highlight = tabView.findViewById(R.id.tab_highlight);
            highlight.setBackground(null);
            final TextView textBMarks = (TextView) tabView.findViewById(R.id.tab_text);
            textBMarks.setTypeface(Typeface.DEFAULT);
            
            
            tabView = (RelativeLayout) tabHost.getTabWidget().getChildTabViewAt(2);
            highlight = tabView.findViewById(R.id.tab_highlight);
            highlight.setBackground(null);
            final TextView textBookmarkMarks = (TextView) tabView.findViewById(R.id.tab_text);
            textBookmarkMarks.setTypeface(Typeface.DEFAULT);
        } else if ("tab_host_bookmarks".equals(tabHost.getCurrentTabTag())) {
            
            RelativeLayout tabView = (RelativeLayout) tabHost.getTabWidget().getChildTabViewAt(0);
            highlight = tabView.findViewById(R.id.tab_highlight);
            highlight.setBackground(null);
            final TextView textToc = (TextView) tabView.findViewById(R.id.tab_text);
            textToc.setTypeface(Typeface.DEFAULT);
            
            tabView = (RelativeLayout) tabHost.getTabWidget().getChildTabViewAt(2);
            highlight = tabView.findViewById(R.id.tab_highlight);
            highlight.setBackground(null);
            final TextView textBookmarkMarks = (TextView) tabView.findViewById(R.id.tab_text);
            textBookmarkMarks.setTypeface(Typeface.DEFAULT);
            
        } else if ("tab_host_bookmarks_marker".equals(tabHost.getCurrentTabTag())) {
            RelativeLayout tabView = (RelativeLayout) tabHost.getTabWidget().getChildTabViewAt(0);
            highlight = tabView.findViewById(R.id.tab_highlight);
            highlight.setBackground(null);
            final TextView textToc = (TextView) tabView.findViewById(R.id.tab_text);
            textToc.setTypeface(Typeface.DEFAULT);
            
            tabView = (RelativeLayout) tabHost.getTabWidget().getChildTabViewAt(1);
            highlight = tabView.findViewById(R.id.tab_highlight);
            highlight.setBackground(null);
            final TextView textBMarks = (TextView) tabView.findViewById(R.id.tab_text);
            textBMarks.setTypeface(Typeface.DEFAULT);   
        }       
    }

    private void onTocItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (listener != null) {
             // The position indexes topics directly, which matches because TopicAdapter serves
             // rows from the same list.
             listener.onTopicClick(position, ((MenuSetting)topics.get(position)));
        }
    }

    private void onAddClick(final View view) {
        if (listener != null) {
            listener.onAddRequested();
        }
    }

    private void refreshAdapters() {
        memoAdapter.notifyDataSetChanged();
        markerAdapter.notifyDataSetChanged();
        tocAdapter.notifyDataSetChanged();
    }

    /**
     * Static accessor that TopicAdapter uses to reach the outer list.
     */
    static List getTopics(final BinBBookmarkView container) { 
        return container.topics;
    }
    
    /**
     * Builds a custom tab indicator. initialState true gives the same bold, highlighted look that
     * updateTabHighlight applies to the current tab. content is the id of a view inside the tab
     * host layout.
     */
    private TabHost.TabSpec createTab(final Context ctxt, final TabHost host, 
            final String tabTag, final int resId, final int content, final boolean initialState) {

        final View tabView = View.inflate(ctxt, R.layout.binb_tab_indicator, null);
        final TextView text = (TextView) tabView.findViewById(R.id.tab_text);
        text.setText(ctxt.getString(resId));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        final View highlight;
        if (initialState) {
            highlight = tabView.findViewById(R.id.tab_highlight);
            highlight.setBackground(ContextCompat.getDrawable(ctxt, R.drawable.tab_highlight_background));
            text.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            highlight = tabView.findViewById(R.id.tab_highlight);
            highlight.setBackground(null);
            text.setTypeface(Typeface.DEFAULT);
        }
        TabHost.TabSpec spec = host.newTabSpec(tabTag);
        spec.setIndicator(tabView);
        spec.setContent(content);
        return spec;
    }

    /**
     * The bookmarks tab list. The long-click lambda returns true to consume the event, so no item
     * click follows a long press.
     */
    private void initMemoList(final Context ctxt) {
        final LinearLayout layout = (LinearLayout) tabHost.findViewById(R.id.tab_content_bookmarks);
        final ListView listView = (ListView) layout.findViewById(R.id.bookmark_list);
        memoAdapter = new MemoListAdapter(ctxt);
        listView.setAdapter(memoAdapter);
        listView.setOnItemClickListener(
                (parent, view, position, id) -> this.onMemoItemClick(parent, view, position, id));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            onMemoLongClick(ctxt, parent, view, position, id);
            return true;
        });
    }

    private void initMarkerList(final Context ctxt) {
        final LinearLayout layout = (LinearLayout) tabHost.findViewById(R.id.tab_content_markers);
        final ListView listView = (ListView) layout.findViewById(R.id.marker_list);
        markerAdapter = new MemoListAdapter(ctxt);
        listView.setAdapter(markerAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> this.onMarkerItemClick(parent, view, position, id));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            onMarkerLongClick(ctxt, parent, view, position, id);
            return true;
        });
    }

    /**
     * setup() must be called before addTab on a TabHost found in a layout. The addTab order fixes
     * the child indexes used by updateTabHighlight, setDirectMode and setFixedContent. Only TOC
     * starts highlighted, matching setCurrentTab(0).
     */
    private void setupTabs(final Context ctxt) {
        tabHost = (TabHost) rootView.findViewById(R.id.tab_host);
        tabHost.setup();
        //TOC Tab
        TabHost.TabSpec spec = createTab(ctxt, tabHost, "tab_host_toc",
                R.string.tab_title_toc, R.id.tab_content_toc, true);
        tabHost.addTab(spec);
        //Memo Tab
        spec = createTab(ctxt, tabHost, "tab_host_bookmarks",
                R.string.tab_title_bookmarks, R.id.tab_content_bookmarks, false);
        tabHost.addTab(spec);
        //Marker Tab
        spec = createTab(ctxt, tabHost, "tab_host_bookmarks_marker",
                R.string.tab_title_markers, R.id.tab_content_markers, false);
        tabHost.addTab(spec);
        tabHost.setCurrentTab(0);
        // The listener is attached after the initial selection, so later tab switches restyle the
        // indicators.
        tabHost.setOnTabChangedListener(s -> this.updateTabHighlight(ctxt, s));
        // a null listener still makes these views clickable, so they consume touches
        rootView.findViewById(R.id.bookmark_panel).setOnClickListener(null);
        rootView.findViewById(R.id.tab_panel).setOnClickListener(null);
    }

    private void initTocList(final Context ctxt) {
        final LinearLayout layout = (LinearLayout) tabHost.findViewById(R.id.tab_content_toc);
        final ListView listView = (ListView) layout.findViewById(R.id.toc_list);
        tocAdapter = new TopicAdapter(ctxt);
        listView.setAdapter(tocAdapter);
        listView.setOnItemClickListener(
                this::onTocItemClick);
    }

    /**
     * setupTabs runs first because each list's init method finds its content view through tabHost.
     */
    private void initView(final Context ctxt) {
        final LayoutInflater inflater = LayoutInflater.from(ctxt);
        final View view = inflater.inflate(R.layout.binb_bookmark_view, this, true);
        rootView = view;

        setupTabs(ctxt);
        initTocList(ctxt);
        initMemoList(ctxt);
        initMarkerList(ctxt);

        final View add = view.findViewById(R.id.add_button);
        add.setOnClickListener(this::onAddClick);
    }

    private void initTopics() {
        topics = new ArrayList();
    }

    private void onMemoItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (listener != null) {
            listener.onMemoClick(memoAdapter.getItem(position));
        }
    }

    private void confirmDeleteMemo(final int position, final DialogInterface dialog, final int which) {
        if ("tab_host_bookmarks".equals(tabHost.getCurrentTabTag())) {
            if (listener != null) {
                listener.onMemoDelete(memoAdapter.getItem(position));
            }
        }   
    }

    private static void dismissDialog(final DialogInterface dialog, final int which) {
    }

    /**
     * The dialog's positive button goes through confirmDeleteMemo, which checks the tab and calls
     * the listener. The item itself is not removed here.
     */
    private boolean onMemoLongClick(final Context ctxt, AdapterView<?> adapterView, final View view, final int position, final long id) {
        final AlertDialog dialog =
                new AlertDialog.Builder(ctxt)
                        .setTitle(ctxt.getString(R.string.delete_bookmark_title))
                        .setPositiveButton(ctxt.getString(R.string.delete_bookmark_positive),
                                (d, w) -> confirmDeleteMemo(position, d, w))
                        .setNegativeButton(ctxt.getString(R.string.delete_bookmark_negative),
                                (d, w) -> dismissDialog(d, w))
                        .create();
        dialog.show();
        return true;
    }

    /**
     * Same flow as onMemoLongClick, but for the marker list and its strings.
     */
    private boolean onMarkerLongClick(final Context ctxt, AdapterView<?> adapterView, final View view, final int position, final long id) {
        final AlertDialog dialog =
                new AlertDialog.Builder(ctxt)
                        .setTitle(ctxt.getString(R.string.delete_marker_title))
                        .setPositiveButton(ctxt.getString(R.string.delete_marker_positive),
                                (d, w) -> confirmDeleteMarker(position, d, w))
                        .setNegativeButton(ctxt.getString(R.string.delete_marker_negative),
                                (d, w) -> ignoreDialog(d, w))
                        .create();
        dialog.show();
        return true;
    }

    private void onMarkerItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (listener != null) {
            listener.onMemoClick(markerAdapter.getItem(position));
        }
    }

    /**
     * Posts the notify to the view's message queue, so it runs after the current work, such as a
     * just-finished setMemoDataSource.
     */
    public void refresh() {
        post(() -> this.refreshAdapters());
    }

    public void setBinBBookmarkViewEventListener(final BookmarkEventListener listener) {
        this.listener = listener;
    }

    /**
     * Does not redraw the lists; call refresh afterwards.
     */
    public void setBookmarkContentType(final int type) {
        memoAdapter.setContentType(type);
        markerAdapter.setContentType(type);
    }

    public void setDirectMode(final boolean flag) {
        // Hides or shows the bookmarks tab, which is child index 1.
        final View view = tabHost.getTabWidget().getChildAt(1);
        view.setVisibility(flag ? GONE : VISIBLE);
    }

    public void setFixedContent(final boolean fixed) {
        // Hides or shows the markers tab, which is child index 2.
        final View view = tabHost.getTabWidget().getChildTabViewAt(2);
        view.setVisibility(fixed ? GONE : VISIBLE);
    }

    /**
     * Splits entries by hasNoEnd: page bookmarks (no end address) go to the bookmark list
     * (memoAdapter), memos and markers (a text range) to the marker list. This method does not
     * notify the lists itself; refresh() does.
     */
    public void setMemoDataSource(final List<BinBBookmark> src) {
        // Both lists are cleared first, so each call replaces the previous entries rather than
        // adding to them.
        memoAdapter.clearItems();
        markerAdapter.clearItems();
        for (BinBBookmark marker : src) {
            if (marker.hasNoEnd()) {
                memoAdapter.addItem(marker);
            } else {
                markerAdapter.addItem(marker);
            }
        }
    }

    public void setTopicDataSource(final List<MenuSetting> src) {
        // Stores the caller's list without copying it; the TOC shows it after the next refresh.
        // The list must not be null, because the adapter calls size on it.
        topics = src;
    }

}
