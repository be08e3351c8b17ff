/*
 * Draws an unread count as centered white text over a circular or wide background, and hides
 * itself for counts of zero or less. setBadgeNumber skips repeated values, sets visibility and
 * posts the count to a Handler, which is bound to the looper of the thread that constructs the
 * view. The Handler callback chooses the one-digit or multi-digit layout. Each layout sets the
 * background, the text and its measured half width and baseline offset. The callback then resizes
 * the layout width and invalidates, and onDraw reads that shared text state to center the text.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.solrodex.cmoatab.CmoaApplication;

import jp.co.solrodex.cmoatab.R;

public class UnReadBadgeView extends AppCompatImageView {

    // 未読表示ViewのPaint
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 現在設定されている未読数を保存
    private int badgeNumber = -1;

    // 表示している未読数字
    private String badgeText = null;

    /**
     * Cached vertical center of the view; getCenterY fills it from the height only while it is
     * still zero.
     */
    private float centerY = 0.0f;
    /**
     * Half of the measured text width, subtracted from the horizontal center so the text is
     * centered.
     */
    private float textHalfWidth = 0.0f;
    /**
     * Set to (ascent + descent) / 2, which is negative when the ascent outweighs the descent
     * because FontMetrics ascent is negative. Subtracting it from the center moves the baseline
     * down so the glyphs sit vertically centered.
     */
    private float textBaselineOffset = 0.0f;

    /**
     * 表示, Layoutを更新するHandler
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int number = message.arg1;

            ViewGroup.LayoutParams lp = getLayoutParams();
            // Counts of 10 or more get a width of text plus margin; a single digit gets a square,
            // e.g. 7 sets the width equal to the height.
            if (number > 9) {
                lp.width = layoutMultiDigit(number);
            } else {
                setOneDigitLayout(number);
                lp.width = lp.height;
            }

            setLayoutParams(lp);

            // Needed even when the size is unchanged, because badgeText and its offsets may have
            // changed.
            invalidate();

            return false;
        }
    });

    public UnReadBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnReadBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.badgeTextSize));
        this.textPaint.setColor(Color.WHITE);

        this.setBackgroundResource(R.drawable.badgeCircleBackground);
    }

    /**
     * 未読数を設定
     * @param number 未読数
     */
    public void setBadgeNumber(int number) {
        // Returns early on a duplicate value, so the same count never posts another layout
        // message. Otherwise the count goes to the handler as arg1, with what and arg2 both 0.
        if (this.badgeNumber == number) {
            return;
        }

        this.badgeNumber = number;

        // 0以下は非表示
        if (number <= 0) {
            // badgeNumber is stored before hiding, so calling again with the same nonpositive
            // value returns at the duplicate check.
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
        }

        // Handlerに引数で送って各種更新
        handler.sendMessage(handler.obtainMessage(0, number, 0));
    }

    /**
     * 描画
     * @param canvas {@link Canvas}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the handler has processed a positive count.
        if (this.badgeText == null) {
            return;
        }

        // e.g. a width of 40 with textHalfWidth 6 gives x = 14.
        float x = (this.getWidth() / 2.0f - this.textHalfWidth);
        float y = this.getCenterY() - this.textBaselineOffset;

        canvas.drawText(this.badgeText, x, y, textPaint);
    }

    /**
     * 未読数が2桁以上の場合
     * @param number 未読数
     */
    private int layoutMultiDigit(int number) {
        this.setBackgroundResource(R.drawable.badgeWideBackground);

        // 99より大きい場合は"99"に接尾辞を付けて表示
        if (number > 99) {
            // e.g. 150 shows "99" plus the overflow suffix, while 42 shows "42".
            StringBuilder str = new StringBuilder();
            str.append("99")
                    .append(getContext().getString(R.string.badgeOverflowSuffix));
            this.badgeText = str.toString();
        } else {
            this.badgeText = String.valueOf(number);
        }

        float width = this.textPaint.measureText(this.badgeText);
        Paint.FontMetrics fm = this.textPaint.getFontMetrics();

        // The text width is truncated and the margin added in pixels: 20 on tablets, 10 otherwise.
        // For example, 23.7 becomes 23 + 10 = 33.
        int margin = CmoaApplication.getInstance().isTabletDevice() ? 20 : 10;
        this.textHalfWidth = width / 2.0f;
        this.textBaselineOffset = (fm.ascent + fm.descent) / 2.0f;

        return (((int) width) + margin);
    }

    /**
     * Viewの中心の高さを取得
     * @return 中心の高さ
     */
    private float getCenterY() {
        // Zero means not yet computed; if the height is still 0 on the first call, the value stays
        // 0 and is computed again on the next call.
        if (this.centerY == 0.0f) {
            this.centerY = (this.getHeight() / 2.0f);
        }

        return this.centerY;
    }

    /**
     * 未読数が1桁の場合
     * @param number 未読数
     */
    private void setOneDigitLayout(int number) {
        this.badgeText = String.valueOf(number);
        // Restores the circular background in case a wide one was set for an earlier multi-digit
        // count.
        this.setBackgroundResource(R.drawable.badgeCircleBackground);

        float width = this.textPaint.measureText(this.badgeText);
        Paint.FontMetrics fm = this.textPaint.getFontMetrics();
        this.textHalfWidth = width / 2.0f;
        this.textBaselineOffset = (fm.ascent + fm.descent) / 2.0f;
    }
}
