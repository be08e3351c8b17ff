/*
 * Inflates a tablet or phone version of the bookshelf operation bar and connects each of its
 * buttons to this view's onClick. Each click is passed on to up to two optional listeners, a
 * bookshelf listener and a title listener. When both are set, shared buttons notify the bookshelf
 * listener first and the title listener second. The filter icon reaches only the bookshelf
 * listener, and the title button reaches only the title listener. Callers control which controls
 * are visible through updateForMode and updateButtonVisibility, and both rely on initViews having
 * filled every field in the constructor.
 */
package jp.co.solrodex.cmoatab.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;

import jp.co.solrodex.cmoatab.R;

/**
 * Layout containing bookshelf operation buttons.
 * 
 * This layout provides interface for bookshelf management including status filters,
 * display options, and action buttons for DL functionality.
 * 
 */
public class BookShadowOperationLayout extends ConstraintLayout implements OnClickListener {
    // All button
    private TextView allBtn;
    // DL button
    private TextView dlBtn;
    // Status button
    private TextView statusText;
    // Title button
    private TextView titleBtn;
    // Container for operation buttons
    private LinearLayout operationBar;
    // Book list display type toggle
    private ImageView displayIv;

    /**
     * Filter button icon
     */
    private ImageView filterIv;

    /**
     * Bookshelf operation interface
     */
    private OnBookshelfOperationListener bookshelfOperationListener;

    /**
     * Second, independent receiver of clicks: unlike bookshelfOperationListener it also gets
     * title-button clicks, but it never gets filter clicks.
     */
    private OnTitleOperationListener titleOperationListener;

    /**
     * Only the XML-inflation constructor exists, and every view field is assigned before it
     * returns.
     */
    public BookShadowOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The device type chooses which layout file is inflated. Both files need every id looked
        // up below, or findViewById returns null and the following setOnClickListener call throws.
        if(CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(getContext()).inflate(R.layout.bookShadowOperationTablet, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.bookShadowOperation, this);
        }
        allBtn = (TextView)findViewById(R.id.allBtn);
        allBtn.setOnClickListener(this);

        dlBtn = (TextView)findViewById(R.id.dlBtn);
        dlBtn.setOnClickListener(this);

        titleBtn = (TextView)findViewById(R.id.titleBtn);
        titleBtn.setOnClickListener(this);

        statusText = (TextView)findViewById(R.id.statusBtn);
        statusText.setOnClickListener(this);

        // The sort icon is kept only as a local variable because it needs a click listener but
        // nothing changes it later.
        ImageView sortIv = (ImageView)findViewById(R.id.sortIv);
        sortIv.setOnClickListener(this);

        filterIv = (ImageView)findViewById(R.id.filterIv);
        filterIv.setOnClickListener(this);

        displayIv = (ImageView)findViewById(R.id.displayIv);
        displayIv.setOnClickListener(this);

        // The operation bar gets no click listener and is held only so updateButtonVisibility can
        // show or hide it.
        operationBar = (LinearLayout)findViewById(R.id.operationBar);
    }

    /**
     * These getters let callers change text or state on the buttons directly; this class keeps no
     * copy of that state.
     */
    public TextView getAllBtn() {
        return this.allBtn;
    }

    public ImageView getDisplayIv() {
        return this.displayIv;
    }

    public TextView getDlBtn() {
        return this.dlBtn;
    }

    @Override
    public void onClick(View v) {
        // The trace runs before dispatch, so every click is recorded, including one whose id
        // matches no branch.
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        // Each branch matches the clicked id and calls the bookshelf listener before the title
        // listener; a view with none of these ids is ignored.
        if(v.getId() == R.id.allBtn) {
            if(this.bookshelfOperationListener != null) this.bookshelfOperationListener.onAllClick();
            if(this.titleOperationListener != null) this.titleOperationListener.onAllClick();
        } else if(v.getId() == R.id.dlBtn) {
            if(this.bookshelfOperationListener != null) this.bookshelfOperationListener.onDlClick();
            if(this.titleOperationListener != null) this.titleOperationListener.onDlClick();
        } else if(v.getId() == R.id.statusBtn) {
            if(this.bookshelfOperationListener != null) this.bookshelfOperationListener.onStatusClick();
            if(this.titleOperationListener != null) this.titleOperationListener.onStatusClick();
        } else if(v.getId() == R.id.sortIv) {
            if(this.bookshelfOperationListener != null) this.bookshelfOperationListener.onSortClick(v);
            if(this.titleOperationListener != null) this.titleOperationListener.onSortClick(v);
        } else if(v.getId() == R.id.filterIv) {
            // Filter clicks go to the bookshelf listener only, because OnTitleOperationListener
            // has no filter callback.
            if(this.bookshelfOperationListener != null) this.bookshelfOperationListener.onFilterClick(v);
        } else if(v.getId() == R.id.displayIv) {
            if(this.bookshelfOperationListener != null) this.bookshelfOperationListener.onDisplayClick(v);
            if(this.titleOperationListener != null) this.titleOperationListener.onDisplayClick(v);
        } else if(v.getId() == R.id.titleBtn) {
            // Title clicks go to the title listener only.
            if(this.titleOperationListener != null) this.titleOperationListener.onTitleClick();
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops bookshelf callbacks.
     */
    public void setOnBookshelfOperationListener(OnBookshelfOperationListener listener) {
        this.bookshelfOperationListener = listener;
    }

    public void setOnTitleOperationListener(OnTitleOperationListener listener) {
        this.titleOperationListener = listener;
    }

    /**
     * Updates visibility based on mode
     */
    public void updateForMode(int mode) {
        // This method only hides controls: mode 44 hides the filter icon, and any other mode hides
        // the title button. Neither branch makes anything visible again.
        if(mode == 44) {
            filterIv.setVisibility(View.GONE);
        } else {
            titleBtn.setVisibility(View.GONE);
        }
    }

    /**
     * モードと表示状態に応じてボタンの表示を切り替える
     * @param mode モード
     * @param displayStatus BookshelfBaseActivity.DisplayStatus
     */
    public void updateButtonVisibility(int mode, int displayStatus) {
        // Mode 1 hides the bar and the title, status and display controls. Every other mode shows
        // the bar, the display icon and the status button. Because the title button is set VISIBLE
        // here unless displayStatus is the DL_STATUS ordinal, calling this after updateForMode can
        // undo the hiding done there.
        if(mode == 1) {
            operationBar.setVisibility(View.GONE);
            titleBtn.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            displayIv.setVisibility(View.GONE);
        } else {
            operationBar.setVisibility(View.VISIBLE);
            displayIv.setVisibility(View.VISIBLE);

            // displayStatus is an int compared with an enum ordinal, so callers must pass an
            // ordinal of that same enum. For example, the DL_STATUS ordinal with mode 2 hides the
            // title button while status stays visible.
            if(displayStatus == BookshelfBaseActivity.DisplayStatus.DL_STATUS.ordinal()) {
                titleBtn.setVisibility(View.GONE);
            } else {
                titleBtn.setVisibility(View.VISIBLE);
            }
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bookshelf operation interface for Bookshelf constraint layout
     */
    public interface OnBookshelfOperationListener {
        /**
         * Display, sort and filter callbacks receive the clicked icon itself; the other callbacks
         * take no arguments.
         */
        void onDisplayClick(View v);

        void onSortClick(View v);

        void onStatusClick();

        void onAllClick();

        void onFilterClick(View v);

        void onDlClick();
    }

    /**
     * Same as OnBookshelfOperationListener, but without onFilterClick and with onTitleClick added.
     */
    public interface OnTitleOperationListener {
        void onDisplayClick(View v);

        void onSortClick(View v);

        void onStatusClick();

        void onTitleClick();

        void onAllClick();

        void onDlClick();
    }
}
