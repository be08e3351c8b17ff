/*
 * Inflates a tablet or phone version of the bookshelf edit bar, which has move, DL delete, hidden
 * and select-all controls. Each click is forwarded to an edit listener, and DL delete and
 * select-all clicks also go to a title edit listener. Pressing move, DL delete or hidden first
 * re-enables the other two buttons; this class never disables a button itself.
 * hideForDetailActivity removes move and hidden when the bar is shown in the detail activity. All
 * of this relies on initViews having run in the constructor.
 */
package jp.co.solrodex.cmoatab.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.BookshelfDetailActivity;
import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity;

import jp.co.solrodex.cmoatab.R;

/**
 * Layout containing bookshelf edit operation buttons for execution actions.
 * 
 * This layout provides button controls for bookshelf management including
 * move operations, selection controls, and other edit actions.
 * 
 */
public class BookshelfEditExecutionLayout extends RelativeLayout implements OnClickListener {
    // Move button
    private ImageView moveBtn;
    // DL delete button
    private ImageView dlDeleteBtn;
    // Hidden visibility setting button
    private ImageView hiddenBtn;
    // Select all button
    private ImageView ivSelectAll;

    /**
     * Bookshelf edit operation interface
     */
    private OnEditExecutionListener editListener;

    /**
     * Optional second receiver that gets only DL delete and select-all clicks.
     */
    private OnTitleEditExecutionListener titleEditListener;

    public BookshelfEditExecutionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // The device type chooses the layout file. Both files must contain every id used below, or
        // the setOnClickListener calls throw on null.
        if(CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(getContext()).inflate(R.layout.bookshelfEditExecutionTablet, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.bookshelfEditExecution, this);
        }

        moveBtn = (ImageView)findViewById(R.id.moveBtn);
        moveBtn.setOnClickListener(this);

        dlDeleteBtn = (ImageView)findViewById(R.id.dlDeleteBtn);
        dlDeleteBtn.setOnClickListener(this);

        hiddenBtn = (ImageView)findViewById(R.id.hiddenBtn);
        hiddenBtn.setOnClickListener(this);

        // The select-all icon gets no listener of its own. Select-all clicks arrive through
        // allSelectLayout, and the icon is exposed through getIvSelectAll so callers can change
        // its state.
        ivSelectAll = (ImageView)findViewById(R.id.selectAllIv);

        LinearLayout llAllSelect = (LinearLayout)findViewById(R.id.allSelectLayout);
        llAllSelect.setOnClickListener(this);
    }

    /**
     * 詳細画面の場合は移動ボタンと非表示ボタンを隠す
     */
    public void hideForDetailActivity(AppBaseActivity activity) {
        // Only the concrete activity type is checked. For any other activity, or null, nothing
        // changes, and nothing here shows the buttons again.
        if(activity instanceof BookshelfDetailActivity) {
            moveBtn.setVisibility(View.GONE);
            hiddenBtn.setVisibility(View.GONE);
        }
    }

    public ImageView getIvSelectAll() {
        return this.ivSelectAll;
    }

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        if(v.getId() == R.id.moveBtn) {
            // An action click re-enables the other two action buttons but leaves the clicked
            // button's own enabled state as it was.
            dlDeleteBtn.setEnabled(true);
            hiddenBtn.setEnabled(true);

            // Move goes to the edit listener only, because the title interface has no move
            // callback.
            if(this.editListener != null) this.editListener.onMoveClick(v);
        } else if(v.getId() == R.id.dlDeleteBtn) {
            moveBtn.setEnabled(true);
            hiddenBtn.setEnabled(true);

            // DL delete notifies the edit listener first, then the title listener; either may be
            // null.
            if(this.editListener != null) this.editListener.onDlDeleteClick(v);
            if(this.titleEditListener != null) this.titleEditListener.onDlDeleteClick(v);
        } else if(v.getId() == R.id.hiddenBtn) {
            moveBtn.setEnabled(true);
            dlDeleteBtn.setEnabled(true);

            // Hidden clicks reach only the edit listener.
            if(this.editListener != null) this.editListener.onHiddenClick(v);
        } else if(v.getId() == R.id.allSelectLayout) {
            if(this.editListener != null) this.editListener.onSelectAllClick();
            if(this.titleEditListener != null) this.titleEditListener.onSelectAllClick();
        }
    }

    /**
     * Replaces any earlier listener, and null stops edit callbacks.
     */
    public void setOnEditExecutionListener(OnEditExecutionListener listener) {
        this.editListener = listener;
    }

    public void setOnTitleEditExecutionListener(OnTitleEditExecutionListener listener) {
        this.titleEditListener = listener;
    }

    public interface OnEditExecutionListener {
        void onMoveClick(View v);

        void onDlDeleteClick(View v);

        void onHiddenClick(View v);

        void onSelectAllClick();
    }

    /**
     * A subset of OnEditExecutionListener: implementers of this interface never hear about move or
     * hidden clicks.
     */
    public interface OnTitleEditExecutionListener {
        void onDlDeleteClick(View v);

        void onSelectAllClick();
    }
}
