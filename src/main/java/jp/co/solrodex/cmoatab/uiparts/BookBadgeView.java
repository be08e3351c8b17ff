/*
 * Draws a number as white text centered over an image, used as an unread count. setBadgeNumber
 * builds the string, measures it and stores the half width and baseline offset. onDraw only reads
 * those fields and the cached center, so nothing is drawn until a first call with a value other
 * than the starting -1.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.solrodex.cmoatab.R;

public class BookBadgeView extends AppCompatImageView {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at -1, so a first call with -1 matches it and leaves badgeText null, and nothing is
     * drawn.
     */
    private int badgeNumber = -1;
    private String badgeText = null;
    private float centerX = 0;
    private float centerY = 0;
    private float textHalfWidth = 0;
    private float textBaselineOffset = 0;
    private float textPaddingOffset = 0;

    public BookBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Text size is set here because setBadgeNumber measures with this paint.
        paint.setTextSize(this.getResources().getDimension(R.dimen.badgeTextSize));
        paint.setColor(Color.WHITE);
        textPaddingOffset = this.getResources().getDimension(R.dimen.badgeTextOffset);
    }

    private float getCenterX() {
        // Zero means not yet known: the width is 0 before layout, so it is read again on each call
        // until a nonzero value is stored.
        if (centerX == 0) {
            centerX = getWidth() / 2.f;
        }
        return centerX;
    }

    private float getCenterY() {
        if (centerY == 0) {
            centerY = getHeight() / 2.f;
        }
        return centerY;
    }


    @Override
    protected void onDraw(final Canvas cv) {
        super.onDraw(cv);
        if (badgeText != null) {
            // center text
            float x = getCenterX() - textHalfWidth;
            float y = getCenterY() - textBaselineOffset;
            cv.drawText(badgeText, x, y, paint);
        }
    }

    /**
     * 未読バッジのテキストを設定
     *
     * @param number 99以内の場合は数字のテキストを設定、100以上の場合は「99」に接尾辞を付けて設定
     */
    public void setBadgeNumber(final int number) {
        if (this.badgeNumber != number) {
            this.badgeNumber = number;
            if (number > 99) {
                // 「99」+接尾辞を設定する
                badgeText = String.valueOf(99) + getContext().getString(R.string.badgeOverflowSuffix);
            } else {
                badgeText = String.valueOf(number);
            }
            float width = paint.measureText(badgeText);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            this.textHalfWidth = width / 2.f;
            // Ascent is negative and descent positive, so this is about half the glyph height,
            // negative. For example, ascent -20, descent 5 and padding 2 give -7.5 - 2 = -9.5, and
            // onDraw puts the baseline 9.5 px below the center.
            this.textBaselineOffset = (metrics.ascent + metrics.descent) / 2.f - textPaddingOffset;

            invalidate();
        }
    }
}
