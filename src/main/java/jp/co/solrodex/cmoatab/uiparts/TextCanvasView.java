/*
 * Draws its text itself instead of through the TextView drawing: the text is rendered with the
 * opaque RGB of the default text color into an offscreen bitmap sized by the font metrics. That
 * bitmap is then drawn at the top-left corner with the color's alpha applied once through
 * outlinePaint. super.onDraw is not called, so gravity, padding and line wrapping have no effect
 * and the text appears as one line at the origin.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextCanvasView extends AppCompatTextView {

    private Paint outlinePaint = new Paint();

    public TextCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String outlineText = getText().toString();
        float textSize = (float) getTextSize();
        int canvasW = getWidth();
        int canvasH = getHeight();
        int color = getTextColors().getDefaultColor();

        Paint paintTxtBottom = new Paint();
        paintTxtBottom.setAntiAlias(true);
        // Alpha is stripped here and applied when the bitmap is drawn, e.g. 0x80FF0000 renders
        // opaque red text that is then drawn at alpha 0x80.
        paintTxtBottom.setColor(Color.rgb((color >> 16) & 0xFF, (color >> 8) & 0xFF, (color) & 0xFF));
        paintTxtBottom.setTextSize(textSize);

        Paint.FontMetrics fontMetrics = paintTxtBottom.getFontMetrics();

        Rect rect = new Rect(0, 0, canvasW, canvasH);
        // getTextBounds overwrites rect with the text's bounds.
        paintTxtBottom.getTextBounds(outlineText, 0, outlineText.length(), rect);

        float fontW = paintTxtBottom.measureText(outlineText);
        // top is negative, so this is the full font height from top to bottom.
        float fontH = fontMetrics.bottom + Math.abs(fontMetrics.top);

        // an empty text has no width and a bitmap cannot be created for it
        if ((int) fontW <= 0 || (int) fontH <= 0) {
            return;
        }

        Bitmap bitmapTextBottom = Bitmap.createBitmap((int) fontW, (int) fontH, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmapTextBottom);
        // Using the top distance as the baseline puts the tallest glyphs at the bitmap's top edge.
        canvas1.drawText(outlineText, 0.0f, Math.abs(fontMetrics.top), paintTxtBottom);
        canvas.drawColor(Color.argb(0, 0x00, 0x00, 0x00));
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The shift keeps the sign, so the mask recovers 0 to 255, e.g. 0xFF000000 shifts to -1
        // and masks to 255.
        int alpha = color >> 24;
        outlinePaint.setAlpha(alpha & 0xFF);
        canvas.drawBitmap(bitmapTextBottom, 0.0f, 0.0f, outlinePaint);
    }

}
