/*
 * Draws an upward triangle filling the view's measured box, with its apex at top center and its
 * base along the bottom edge. Fill and stroke colors come from the triangleView styleable, with
 * color resources as defaults. onMeasure resolves the width and height from the specs, preferring
 * 48 and 24 pixels, and stores them. onDraw fills the triangle, then strokes only the two slanted
 * sides, leaving the base unstroked.
 */
package jp.co.solrodex.cmoatab.util.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import jp.co.solrodex.cmoatab.R;

// 三角形のViewを生成するクラス
public class TriangleView extends View {
    /**
     * Kept for the display density that createPaint reads.
     */
    private final Context context;

    private int triangleWidth = 0;
    private int triangleHeight = 0;
    private Paint paint;
    private int strokeColor; // 三角形の線の色
    private int fillColor; // 三角形を塗る色

    // AttributeSet でこの View を取得する場合はこのコンストラクタ
    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // テーマで設定するためXMLから取得
        readAttributes(context, attrs);
    }

    /**
     * Starts with the fill color; drawTriangle later switches the same Paint to the stroke color
     * and style. The stroke width is 1dp in pixels, e.g. 3 at a density of 3.
     */
    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f * context.getResources().getDisplayMetrics().density);
        return paint;
    }

    // 仕様 Pathで三角形を描画する
    // 三角形を塗りつぶしてから線を描く
    private void drawTriangle(Canvas canvas) {
        // Paint作成
        this.paint = createPaint();

        // Pathで三角形を描く
        // 三角形のpathを作成
        Path trianglePath = new Path();
        // 始点 上
        trianglePath.moveTo(
                (triangleWidth / 2.0f),
                0
        );
        // 2点決め打ち目 下右
        trianglePath.lineTo(
                triangleWidth,
                triangleHeight
        );
        // 3点決め打ち目 下左
        trianglePath.lineTo(
                0,
                triangleHeight
        );
        // 一筆書きで帰る
        trianglePath.close();

        // Pathの三角を塗りつぶす
        canvas.drawPath(trianglePath, paint);


        // Pathの三角の線を描く
        Path stroke = new Path();

        // Reuses the fill Paint, now changed to the stroke color and style. A new Paint is created
        // on every draw, so this change does not carry over.
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);

        // 一筆書きで書く
        // 1点目 左下
        stroke.moveTo(
                0,
                triangleHeight
        );
        // 2点目 上
        stroke.lineTo(
                (triangleWidth / 2.0f),
                0
        );
        // 3点目 右下
        stroke.lineTo(
                triangleWidth,
                triangleHeight
        );

        // The stroke path is open (bottom-left, apex, bottom-right), so the base line is not
        // drawn.
        canvas.drawPath(stroke, paint);
    }

    /**
     * テーマから属性を取得する
     * @param context
     * @param attributeSet
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.triangleView);

        // テーマに色を指定
        // 第二引数はデフォ―ルト色を指定
        this.fillColor = typedArray.getColor(R.styleable.triangleView_fillColor, context.getResources().getColor(R.color.defaultFillColor));
        // The second argument is used only when the attribute is absent from the XML or theme.
        this.strokeColor = typedArray.getColor(R.styleable.triangleView_strokeColor, context.getResources().getColor(R.color.defaultStrokeColor));

        // recycle を忘れないようにする
        typedArray.recycle();
    }


    /**
     * OnMeusure指定した横幅、縦幅を返す
     * @param measureSpec
     * @param preferred
     * @return 制限寸法
     */
    private int measureDimension(int measureSpec, int preferred) {
        // e.g. AT_MOST 30 with preferred 48 gives 30, UNSPECIFIED gives 48, and EXACTLY 100 gives
        // 100.
        int specMode = MeasureSpec.getMode(measureSpec); // 測定モードを取得
        int specSize = MeasureSpec.getSize(measureSpec); // 制限寸法を取得

        int result = 0;
        // 測定モードによって制限寸法を設定
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // 制限なしのため希望寸法を使う
                result = preferred;
                break;
            case MeasureSpec.AT_MOST:
                // 制限寸法を上限とする
                result = Math.min(specSize, preferred);
                break;
            case MeasureSpec.EXACTLY:
                // 制限寸法をそのまま使う
                result = specSize;
                break;
        }

        return result;
    }


    /**
     * Triangle描画
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawTriangle(canvas);
        // The triangle is drawn before super.onDraw, so anything the superclass draws appears on
        // top of it.
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * 幅高さを決めるために実行
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is overwritten below so that the triangle's stored size and the
        // view's bounds match.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 横幅を指定しない場合に参照させるデフォルト寸法を指定
        this.triangleWidth = measureDimension(widthMeasureSpec, 48);
        // 縦幅を指定しない場合に参照させるデフォルト寸法を指定
        this.triangleHeight = measureDimension(heightMeasureSpec, 24);

        // The 48 and 24 defaults are raw pixels and are not scaled by density.
        setMeasuredDimension(this.triangleWidth, this.triangleHeight);
    }
}
