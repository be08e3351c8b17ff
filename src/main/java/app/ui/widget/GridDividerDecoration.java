package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.solrodex.cmoatab.R;
import app.shelf.items.BookshelfDetailItemView;
import app.shelf.items.BookshelfItemView;
import app.shelf.items.ContentCellView;
import app.shelf.items.ContentItemView;
import app.shelf.items.ContentTitleItemView;
import app.shelf.items.ContentsItemView;
import app.shelf.items.PurchasedTitleItemView;
import app.shelf.items.TitleItemView;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private int spanCount = 1;
    private int spacing;
    private Drawable divider = null;
    private Drawable footerDivider = null;

    // コンストラクタ
    public GridDividerDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(v);
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(v);
        View view = viewHolder.itemView;
        // 1マスのセルの場合
        if (view instanceof ContentCellView
                || view instanceof ContentItemView
                || view instanceof BookshelfItemView
                || view instanceof TitleItemView) {
            // 列の位置に応じて左右のスペースを設定
            final int column = pos % spanCount;
            // The side offsets split spacing so that every gap and both outer edges equal spacing.
            // With spacing 45 and 3 columns, column 0 gets 45/15, column 1 gets 30/30 and column 2
            // gets 15/45, so the inner gaps are 15+30 = 45 and 30+15 = 45. The bottom gap is a dp
            // resource converted to pixels.
            outRect.set(spacing - column * spacing / spanCount, 0,
                    (column + 1) * spacing / spanCount, AppUtils.dpToPx(this.context, this.context.getResources().getInteger(R.integer.gridItemSpacing)));
            // それ以上のサイズの場合
        } else if (view instanceof ContentTitleItemView
                || view instanceof ContentsItemView
                || view instanceof PurchasedTitleItemView
                || view instanceof BookshelfDetailItemView ) {
            // 下だけ区切り線を設定する
            outRect.set(0, 0, 0, AppUtils.dpToPx(this.context, this.context.getResources().getInteger(R.integer.listItemSpacing)));
        } else {
            // Any other item type gets the default offsets, which are all zero.
            super.getItemOffsets(outRect, v, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Without a layout manager or a divider drawable there is nothing to draw.
        if (layoutManager == null || divider == null) {
            return;
        }

        // The canvas state is saved here and restored after the loop, so the drawing leaves no
        // changes to the canvas behind.
        c.save();

        final int left = parent.getPaddingLeft();
        // Horizontal lines span the width inside the RecyclerView's padding.
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            //アイテムの座標を取得
            View child = parent.getChildAt(i);

            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);

            ViewGroup.MarginLayoutParams param = (RecyclerView.LayoutParams) child.getLayoutParams();
            View view = viewHolder.itemView;
            // 区切り線は行タイプのアイテムにだけ描画する
            boolean isRow = view instanceof ContentTitleItemView
                    || view instanceof ContentsItemView
                    || view instanceof PurchasedTitleItemView
                    || view instanceof BookshelfDetailItemView;
            // Grid cells are skipped; only row-type items get lines.
            if (!isRow) {
                continue;
            }

            // The line starts just below the child's bottom margin and is 2 px tall.
            final int top = child.getBottom() + param.bottomMargin;
            final int bottom = top + 2;

            // The column comes from the child's index among the visible children, not from its
            // adapter position.
            final int column = i % spanCount; // アイテムの横位置

            // 一番左にある列を描画
            if (column == 0) {
                // Only the first column draws a full-width horizontal line, so each row of columns
                // gets one line.
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            // 右端以外の列には右側に縦線を描画
            if (column < spanCount - 1) {
                // 縦線
                final int l = child.getRight() + param.rightMargin;
                final int r = l + 2;
                // The vertical line reaches up past the child's top margin and its top decoration,
                // and down to the child's bottom edge.
                final int t = child.getTop() - param.topMargin - layoutManager.getTopDecorationHeight(child);
                final int b = child.getTop() + child.getHeight();
                divider.setBounds(l, t, r, b);
                divider.draw(c);
            }
        }
        c.restore();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // onDrawOver runs after the items are drawn, so this drawable covers them.
        if (layoutManager == null || footerDivider == null) {
            return;
        }
        c.save();

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // The band is raised by the list item spacing so that it also covers the gap above the
        // item.
        final int height = AppUtils.dpToPx(this.context, this.context.getResources().getInteger(R.integer.listItemSpacing));
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
            if ((viewHolder.itemView instanceof BookshelfDetailItemView)) {
                ViewGroup.MarginLayoutParams param = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Only detail items that report not purchased get the overlay.
                if (((BookshelfDetailItemView) viewHolder.itemView).isNotPurchased()) {
                    final int actionTop = child.getTop() - height;
                    final int actionBottom = child.getBottom() + param.bottomMargin;
                    footerDivider.setBounds(left, actionTop, right, actionBottom);
                    footerDivider.draw(c);
                }
            }
        }
        c.restore();
    }

    /** 1行のスパン数 */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        // Free width after subtracting getCellWidth() once per column, shared among spanCount + 1
        // gaps. For example, width 1080, size 300 and 3 columns give (1080 - 900) / 4 = 45.
        this.spacing = (int)((CmoaApplication.getInstance().getScreenWidth() - CmoaApplication.getInstance().getCellWidth() * spanCount) / (spanCount + 1));
    }

    /**
     * dividerを設定する。
     */
    public void setDivider(Drawable divider) {
        // Passing null turns off the lines drawn in onDraw.
        this.divider = divider;
    }

    public void setFooterDivider(Drawable footerDivider){
        // Passing null turns off the overlay drawn in onDrawOver.
        this.footerDivider = footerDivider;
    }
}
