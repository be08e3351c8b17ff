/*
 * Shows the current bookshelf in a dropdown text view and opens a popup list of BookShelfInfo
 * entries below it when tapped. A separate arrow icon is only reported to the listener as
 * onArrowClick. The popup exists only after setupPopup has been called; before that, dropdown taps
 * are ignored and updateItems does nothing. Picking an entry dismisses the popup. Unless the entry
 * is the shelf that the popup's shelf manager reports as selected, the dropdown label is then
 * rewritten with the shelf's name and title count, and the position is passed to the listener.
 */
package jp.co.solrodex.cmoatab.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.ListPopup;

import app.tracing.MethodTracer;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;

import jp.co.solrodex.cmoatab.R;
import app.util.AppUtils;

/**
 * Layout containing a spinner for bookshelf selection and an arrow button.
 * 
 * This layout provides dropdown functionality for selecting different bookshelves.
 * 
 */
public class BookshelfSpinnerOperationLayout extends RelativeLayout implements OnClickListener {
    // Spinner dropdown for bookshelf selection
    private TextView dropdown;
    // Spinner popup list instance
    private ListPopup popup;
    // Listener for bookshelf selection and arrow button
    private OnBookshelfSpinnerOperationListener selectionListener;

    public BookshelfSpinnerOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        if(CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(getContext()).inflate(R.layout.bookshelfSpinnerOperationTablet, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.bookshelfSpinnerOperation, this);
        }

        // The dropdown field is kept because the popup later takes its width and uses it as its
        // anchor; the arrow icon needs only a listener.
        dropdown = (TextView)findViewById(R.id.bookshelfDropdown);
        dropdown.setOnClickListener(this);

        ImageView arrowIv = (ImageView)findViewById(R.id.arrowIv);
        arrowIv.setOnClickListener(this);
    }

    /**
     * Each call builds a new popup, replacing any earlier one together with its items. Dropdown
     * taps do nothing until this has run.
     */
    public void setupPopup(ArrayList<BookShelfInfo> items) {
        this.popup = new ListPopup(getContext(), items);
        this.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // itemClickListener is a field initializer, so it is already non-null when this method is
        // called after construction.
        this.popup.setOnItemClickListener(this.itemClickListener);
        this.popup.getListView().setBackground(getResources().getDrawable(R.drawable.bookshelfPopupBackground));
        this.popup.setOutsideTouchable(true);
        this.popup.setFocusable(true);
    }

    /**
     * Does nothing until setupPopup has created the popup.
     */
    public void updateItems(ArrayList<BookShelfInfo> items) {
        if(this.popup != null) {
            this.popup.setItems(items);
        }
    }

    public TextView getDropdown() {
        return this.dropdown;
    }

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        if(v.getId() == R.id.bookshelfDropdown) {
            // popup list
            if(this.popup == null) return;

            // A tap while the popup is already showing does nothing. On each opening, the width
            // follows the dropdown's current width and the height follows the current item count.
            if(!this.popup.isShowing()) {
                this.popup.setWidth(this.dropdown.getWidth());
                this.popup.setClippingEnabled(false);

                int listHeight;
                int size = this.popup.getItemList().size();
                // Height is capped at five and a half rows when there are more than five items, so
                // half of a sixth row shows. For example, if 35.5dp converts to 71px, 3 items give
                // 213px and 8 items give (int)(71*5.5)=390px; zero items give a height of 0.
                int singleItemHeight = AppUtils.dpToPx(getContext(), 35.5f);
                if(size > 5) {
                    listHeight = (int)(singleItemHeight * 5.5f);
                } else {
                    listHeight = size * singleItemHeight;
                }
                this.popup.setHeight(listHeight);

                this.popup.showAsDropDown(this.dropdown);
            }
        } else if(v.getId() == R.id.arrowIv) {
            // Arrow clicks go only to the listener and never open or close the popup.
            if(this.selectionListener != null) this.selectionListener.onArrowClick();
        }
    }

    public void setOnBookshelfSpinnerOperationListener(OnBookshelfSpinnerOperationListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Reads popup when the click happens rather than capturing it, so it always acts on the popup
     * that setupPopup created most recently.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MethodTracer.trace("android.widget.AdapterView$OnItemClickListener#onItemClick",
                    new Object[]{parent, view, Integer.valueOf(position), Long.valueOf(id)});
            // The popup is dismissed before the same-shelf check, so picking the current shelf
            // still closes the list.
            BookshelfSpinnerOperationLayout.this.popup.dismiss();

            // position indexes the popup's own item list, which updateItems may have replaced
            // since the popup opened.
            BookShelfInfo item = (BookShelfInfo) BookshelfSpinnerOperationLayout.this.popup.getItemList().get(position);

            // 現在表示している本棚か否か判定
            if(item.getBookShelfId() == BookshelfSpinnerOperationLayout.this.popup.getShelfManager().getSelectBookId()){
                // 同じ本棚を選択したなら何もしない
                return;
            }

            // The label is formatted from a string resource with the shelf name and title count.
            // It is set before the listener runs, so the listener already sees the new text.
            String dropdownText = getResources().getString(R.string.bookshelfDropdownLabel, item.getBookShelfName(), Integer.valueOf(item.getTitleCount()));
            BookshelfSpinnerOperationLayout.this.dropdown.setText(dropdownText);

            // Only the position is passed, so the receiver must map it against the same item list
            // it gave the popup.
            if(BookshelfSpinnerOperationLayout.this.selectionListener != null) BookshelfSpinnerOperationLayout.this.selectionListener.onItemSelected(position);
        }
    };

    /**
     * onItemSelected fires only when the chosen shelf differs from the currently selected one,
     * while onArrowClick fires on every arrow tap.
     */
    public interface OnBookshelfSpinnerOperationListener {
        void onItemSelected(int position);

        void onArrowClick();
    }
}
