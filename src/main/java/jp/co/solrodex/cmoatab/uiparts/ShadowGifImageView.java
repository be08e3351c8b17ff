/*
 * Draws the current drawable with a gray blurred shadow around it instead of the plain image. On
 * every draw, onDraw stores the content size in canvasWidth and canvasHeight, then converts the
 * drawable to a bitmap, scales it to the content size minus the shadow radius on each side, and
 * composites it over a shadowed rectangle. The result is drawn at the padding offset. super.onDraw
 * is not called, so only this composite appears. toBitmap and drawShadow read the sizes stored by
 * onDraw, so they depend on onDraw having set them first.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * サブクラス.
 */
public class ShadowGifImageView extends GifImageView {

    /**
     * シャドウの色.
     */
    private final int shadowColor = Color.GRAY;

    /**
     * シャドウの広さ.
     */
    private final float shadowRadius = 15.0f;

    /**
     * 背景用ペイント.
     */
    private Paint shadowPaint;

    /**
     * キャンバス用幅.
     */
    private int canvasWidth;

    /**
     * キャンバス用高さ.
     */
    private int canvasHeight;

    /**
     * 画像用ペイント.
     */
    private PorterDuffXfermode xfermode;

    /**
     * コンストラクタ.
     *
     * @param context Context
     */
    public ShadowGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * シャドウ付きの画像を描く（スーパークラスのメソッドをオーバーライド）.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        canvasWidth = getWidth() - paddingLeft - paddingRight;
        canvasHeight = getHeight() - paddingTop - paddingBottom;
        // Nothing is drawn for an empty content area or without a drawable.
        if ((canvasWidth > 0) && (canvasHeight > 0) && (getDrawable() != null)) {
            // The image area is the content area minus 15 px on each side, e.g. a 200 by 300
            // content area gives a 170 by 270 image.
            final int subWidth = canvasWidth - ((int) shadowRadius * 2);
            final int subHeight = canvasHeight - ((int) shadowRadius * 2);
            Bitmap bitmap = toBitmap(getDrawable());
            bitmap = scaleBitmap(bitmap, subWidth, subHeight);
            // Three bitmaps can be allocated per frame: a conversion, the scaled copy and the
            // shadow composite.
            bitmap = drawShadow(bitmap);
            canvas.drawBitmap(bitmap, paddingLeft, paddingTop, null);
        }
    }

    /**
     * シャドウを描く.
     *
     * @param inputBitmap 入力ビットマップ
     * @return 出力ビットマップ
     */
    private Bitmap drawShadow(Bitmap inputBitmap) {
        if (inputBitmap == null) {
            throw new NullPointerException("Bitmap can't be null");
        } else {
            // The shadow settings are set again on each call because the end of the previous call
            // cleared them on this shared paint.
            shadowPaint.setShadowLayer(shadowRadius, 0.0f, 0.0f, shadowColor);
            final Bitmap outputBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(outputBitmap);
            // The rectangle is inset by the blur radius so the 15 px blur fits inside the output
            // bitmap; zero corner radii make it a plain rectangle.
            canvas.drawRoundRect(shadowRadius, shadowRadius, canvasWidth - shadowRadius, canvasHeight - shadowRadius, 0.0f, 0.0f, shadowPaint);
            shadowPaint.setXfermode(xfermode);
            // Clearing the shadow layer keeps the image itself from casting a second shadow.
            shadowPaint.setShadowLayer(0, 0.0f, 0.0f, 0x00FFFFFF);
            // The image is the same size as the rectangle and drawn at the same offset, so it
            // covers the rectangle and only the blur shows around it.
            canvas.drawBitmap(inputBitmap, shadowRadius, shadowRadius, shadowPaint);
            return outputBitmap;
        }
    }

    /**
     * Drawableをビットマップに変換する.
     *
     * @param drawable Drawable
     * @return Bitmap
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable returns its own bitmap, so no conversion bitmap is allocated for
            // it.
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are rendered at their intrinsic size, or at the content size when
            // the intrinsic size is not positive.
            final int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : canvasWidth;
            final int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : canvasHeight;
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * ペイントを作成する.
     */
    private void initPaint() {
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.GRAY);
        shadowPaint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    }

    /**
     * ビットマップをリサイズする.
     *
     * @param inputBitmap 入力ビットマップ
     * @param width       出力ビットマップの幅
     * @param height      出力ビットマップの高さ
     * @return Bitmap
     */
    private Bitmap scaleBitmap(Bitmap inputBitmap, int width, int height) {
        final int widthBitmap = inputBitmap.getWidth();
        final int heightBitmap = inputBitmap.getHeight();
        final Matrix matrix = new Matrix();
        // Width and height scale independently, so the aspect ratio is not kept, e.g. 100 by 50 to
        // 170 by 270 scales by 1.7 and 5.4.
        final float scaleWidth = ((float) width / widthBitmap);
        final float scaleHeight = ((float) height / heightBitmap);
        matrix.postScale(scaleWidth, scaleHeight);
        // The last argument turns on filtering for a smoother scaled image.
        final Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, widthBitmap, heightBitmap, matrix, true);
        return outputBitmap;
    }

}
