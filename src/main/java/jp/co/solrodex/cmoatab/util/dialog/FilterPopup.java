/*
 * A ViewGroup that lays its children out left to right in rows, moving to a new row when a child
 * does not fit and stopping at maxLines. onMeasure measures the children, then layoutChildren
 * records each child's rectangle in rects and the content size in measuredWidth and
 * measuredHeight. onLayout later applies those rectangles to the children in index order. Children
 * need MarginLayoutParams, which the generate and check overrides supply. maxLines, wrap and
 * lineSpacing come from the filterPopup styleable.
 */
package jp.co.solrodex.cmoatab.util.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.R;

public class FilterPopup extends ViewGroup {
    /**
     * Default 0 never equals currentRowNumber, which starts at 1 and only grows, so rows are then
     * unlimited.
     */
    int maxLines;
    /**
     * When true, a child that fits only without its right margin is placed at the end of the
     * current row before wrapping.
     */
    boolean wrapEnabled;
    int lineSpacing;

    protected int measuredWidth = 0;
    protected int measuredHeight = 0;

    /**
     * Rects in child index order, rebuilt on each onMeasure.
     */
    protected List rects;

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public FilterPopup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.filterPopup);

        // 行数の設定
        maxLines = a.getInt(R.styleable.filterPopup_maxLines, 0);

        //行の折り返しをするか
        wrapEnabled = a.getBoolean(R.styleable.filterPopup_wrap, false);

        //行間のスペース
        lineSpacing = a.getDimensionPixelSize(R.styleable.filterPopup_lineSpacing, 0);

        a.recycle();
    }

    /**
     * Walks the children once, tracking the current row's top (reusing paddingTop), height, right
     * edge and number. It handles each child in one of three cases: it fits on the row, it fits
     * only without its right margin, or it starts a new row.
     */
    private void layoutChildren(int widthMeasured) {
        if (getChildCount()==0) {
            measuredWidth = 0;
            measuredHeight = 0;
            return;
        }

        //左寄せ
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // dispWidth is the right limit measured from the view's left edge, compared with
        // accumulatedRowWidth, which starts at the left padding.
        int dispWidth = widthMeasured - paddingRight;

        //fail
        if (dispWidth <= 0) {
            // Returns with rects empty and measuredWidth and measuredHeight left from the previous
            // pass.
            return;
        }

        //上寄せ
        int paddingTop = getPaddingTop();

        int currentRowHeight = 0;
        int accumulatedRowWidth = paddingLeft;
        int currentRowNumber = 1;
        boolean bWrapLine = false;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childViewWidth = child.getMeasuredWidth();
            int childViewHeight = child.getMeasuredHeight();

            //子Viewのマージンを取得
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int leftMargin = layoutParams.leftMargin;
            int rightMargin = layoutParams.rightMargin;
            int topMargin = layoutParams.topMargin;
            int bottomMargin = layoutParams.bottomMargin;

            int childViewSpace = childViewWidth + leftMargin + rightMargin;
            int childViewHeightSpace = childViewHeight + topMargin + bottomMargin;

            // e.g. with dispWidth 300, a row at 250 and a child space of 40, 290 <= 300, so the
            // child goes on this row at left 250 + leftMargin.
            if (accumulatedRowWidth + childViewSpace <= dispWidth) {
                Rect rect = new Rect(
                        accumulatedRowWidth + leftMargin,
                        paddingTop + topMargin,
                        accumulatedRowWidth + childViewSpace - rightMargin,
                        paddingTop + childViewHeightSpace - bottomMargin);
                rects.add(rect);

                //行の高さを可変にする
                currentRowHeight = Math.max(childViewHeightSpace, currentRowHeight);
                measuredHeight = paddingTop + currentRowHeight + getPaddingBottom();

                accumulatedRowWidth += childViewSpace;
            } else if (wrapEnabled && (accumulatedRowWidth + childViewSpace - rightMargin <= dispWidth)) {
                //draw
                Rect rect = new Rect(
                        accumulatedRowWidth + leftMargin,
                        paddingTop + topMargin,
                        accumulatedRowWidth + childViewSpace - rightMargin,
                        paddingTop + childViewHeightSpace - bottomMargin);
                rects.add(rect);

                //右マージンを除けば収まるViewを行末に置き、次の行へ折り返す
                currentRowHeight = paddingTop + Math.max(childViewHeightSpace, currentRowHeight);
                measuredHeight = currentRowHeight+ getPaddingBottom();
                paddingTop = currentRowHeight + lineSpacing;

                currentRowHeight = 0;
                accumulatedRowWidth = paddingLeft;
                // If this was the last allowed row, the loop stops and the remaining children get
                // no rectangle.
                if (currentRowNumber == maxLines) {
                bWrapLine = true;
                    break;
                }
                currentRowNumber++;

                //折り返しているフラグ
                bWrapLine = true;

            } else if (currentRowNumber != maxLines) {
                // The child opens a new row at the left padding, below the current row plus
                // lineSpacing; if the row limit is already reached, the else branch stops placing
                // children.
                Rect rect = new Rect(
                        paddingLeft + leftMargin,
                        paddingTop + (currentRowHeight + lineSpacing) + topMargin,
                        paddingLeft + childViewSpace - rightMargin,
                        (paddingTop + (currentRowHeight + lineSpacing)) + childViewHeightSpace - bottomMargin
                        );

                rects.add(rect);

                //次の行の先頭にViewを置く
                bWrapLine = true;
                // Moves the row top down, and the new row's height and right edge start from this
                // child alone.
                paddingTop = paddingTop + currentRowHeight + lineSpacing;
                currentRowHeight = childViewHeightSpace;
                accumulatedRowWidth = paddingLeft + childViewSpace;
                measuredHeight = paddingTop + currentRowHeight + getPaddingBottom();

                currentRowNumber++;
            } else {
                //最大行数に達したので以降のViewは配置しない
                break;
            }
        }

        //折り返ししている場合、最終的な横幅は画面のwidthとなる...
        if (bWrapLine) {
            // Any wrap reports the full measured width; otherwise the width is the last right edge
            // without the right padding, e.g. padding 8 plus three 40px children gives 128.
            measuredWidth = widthMeasured;
        } else {
            measuredWidth = accumulatedRowWidth;
        }

    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //ヒエラルキー上のViewをもとにレイアウトを更新
        for (int i = 0; i < rects.size(); i++) {
            // Children past rects.size() are never laid out, and the loop stops at the first
            // missing child.
            View child = getChildAt(i);
            if(child == null) {
                break;
            }

            Rect rect = (Rect) rects.get(i);

            //オブジェクトのViewのレイアウトを設定（各行）
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recreated so rectangles from an earlier pass are discarded. measureChildren accounts for
        // padding only, so margins are added in layoutChildren.
        rects = new ArrayList();

        //allow child views to measure itself
        //子Viewをmeasureする
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        //自分の必要なWidthをDeviceから取得する
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //子Viewの配置を計算
        layoutChildren(widthSize);

        //自分のViewをスクリーンに配置する
        int width;
        int height;

        // EXACTLY uses the spec size; AT_MOST and UNSPECIFIED both use the computed content size
        // unclamped.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = measuredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = measuredHeight;
        }

        setMeasuredDimension(width, height);
    }
}
