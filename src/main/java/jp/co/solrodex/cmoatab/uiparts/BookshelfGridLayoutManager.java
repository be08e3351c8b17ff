/*
 * Grid layout manager whose layout pass catches an IndexOutOfBoundsException thrown by the base
 * class. It logs a fixed message at verbose level and returns, so the exception does not reach the
 * caller and that layout pass ends without a rethrow.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLogger;

/**
 * レイアウト時の IndexOutOfBoundsException を捕捉してログ出力する GridLayoutManager。
 */
public class BookshelfGridLayoutManager extends GridLayoutManager {

    public BookshelfGridLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BookshelfGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only the fixed text is logged, not the exception object.
            AppLogger.logVerbose("Inconsistency detected. Invalid view holder adapter positionViewHolder");
        }
    }
}
