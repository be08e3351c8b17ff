/*
 * Builds one bookshelf tile: a fixed-size root holding a thumbnail and a frame of equal size, an
 * overlay icon that starts hidden, an unread badge in the top-right corner, favorite and new
 * icons, and a progress bar. initViews runs once from the constructor and sizes most children from
 * integer resources through AppUtils.getScaledWidth. Taps on the whole tile reach onClick, which
 * passes the tile's Integer tag to the TileActionListener given to setContentClickListener.
 * Nothing is reported until a listener is set.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.bookshelf.TileActionListener;

import app.util.AppUtils;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.R;

public class ContentView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    public ContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; initViews must run before addView because it reads rootView's
        // children and sets rootView's params.
        rootView = inflater.inflate(R.layout.contentLayout, null);
        initViews();
        addView(rootView);
        // Only the click listener is registered here, so onLongClick runs only if another caller
        // registers this object for long clicks.
        this.setOnClickListener(this);
    }

    /**
     * Null until setContentClickListener is called; both click callbacks return early while it is
     * null.
     */
    private TileActionListener contentClickListener;
    private View rootView = null;
    private ImageView thumbnail = null;
    private View thumbnailFrame = null;
    private ImageView overlayIcon = null;
    private UnReadBadgeView badgeView = null;
    private ProgressBar progressBar = null;

    private ImageView favoriteIcon = null;
    private ImageView newIcon = null;

    /**
     * RelativeLayoutParamsの生成<br>
     *
     * @return RelativeLayoutParams
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Viewの初期化<br>
     */
    private void initViews() {

        final Resources resources = getResources();

        // 最上位View
        final int rootWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileWidth));
        // Root size comes from the tile resources, separate from the icon-cell resources used by
        // ContentIconView.
        final int rootHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileHeight));

        // サムネイルのマージン
        final int thumbnailWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileThumbnailWidth));
        final int thumbnailHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileThumbnailHeight));

        // オーバーレイ用マージン
        final int overlayIconWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.overlayIconWidth));
        final int overlayIconHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.overlayIconHeight));
        final int overlayIconLeftMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileOverlayLeftMargin));
        final int overlayIconBottomMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileOverlayBottomMargin));

        // アイコン用のマージン
        final int favoriteIconWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.cornerIconSize));
        final int favoriteIconHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.cornerIconSize));
        final int favoriteIconTopMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileIconTopMargin));
        final int favoriteIconLeftMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileIconLeftMargin));

        // The badge is square, using tileBadgeSize for both sides.
        final int badgeIconWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileBadgeSize));
        final int badgeIconHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.tileBadgeSize));

        // rootのlayoutParams設定
        RelativeLayout.LayoutParams rootLayoutParams = createLayoutParams();
        {
            // Unlike the icon cell, the tile root gets no side margins here.
            rootLayoutParams.width = rootWidth;
            rootLayoutParams.height = rootHeight;
            rootView.setLayoutParams(rootLayoutParams);
        }
        // One params object is shared by the thumbnail and the frame, so both get the same size,
        // and a later change to it affects both views.
        FrameLayout.LayoutParams thumbLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        {
            thumbnail = (ImageView) rootView.findViewById(R.id.thumbnail);
            thumbLayoutParams.width = thumbnailWidth;
            thumbLayoutParams.height = thumbnailHeight;
            thumbnail.setLayoutParams(thumbLayoutParams);
        }
        {
            thumbnailFrame = (View) rootView.findViewById(R.id.thumbnailFrame);
            thumbnailFrame.setLayoutParams(thumbLayoutParams);
        }

        {
            RelativeLayout.LayoutParams overlayParams = createLayoutParams();
            overlayIcon = (ImageView) rootView.findViewById(R.id.tileOverlayIcon);
            overlayParams.width = overlayIconWidth;
            overlayParams.height = overlayIconHeight;
            overlayParams.leftMargin = overlayIconLeftMargin;
            overlayParams.bottomMargin = overlayIconBottomMargin;
            overlayIcon.setLayoutParams(overlayParams);
            // Hidden at creation; no method in this class shows it again.
            overlayIcon.setVisibility(GONE);
        }
        RelativeLayout.LayoutParams badgeParams = createLayoutParams();
        {
            badgeView = (UnReadBadgeView) rootView
                    .findViewById(R.id.unreadBadge);
            badgeParams.width = badgeIconWidth;
            badgeParams.height = badgeIconHeight;
            // The badge is pinned to the right edge and, having no vertical rule, to the top.
            badgeParams.addRule(ALIGN_PARENT_RIGHT);
            badgeView.setLayoutParams(badgeParams);
        }
        {
            RelativeLayout.LayoutParams favoriteIconParams = createLayoutParams();
            favoriteIcon = (ImageView) rootView
                    .findViewById(R.id.favoriteIcon);
            favoriteIconParams.width = favoriteIconWidth;
            favoriteIconParams.height = favoriteIconHeight;
            favoriteIconParams.topMargin = favoriteIconTopMargin;
            favoriteIconParams.leftMargin = favoriteIconLeftMargin;
            favoriteIcon.setLayoutParams(favoriteIconParams);

        }
        {
            // The new icon reuses the favorite icon's size and margins, so both occupy the same
            // top-left spot.
            RelativeLayout.LayoutParams favoriteIconParams = createLayoutParams();
            newIcon = (ImageView) rootView.findViewById(R.id.newIcon);
            favoriteIconParams.width = favoriteIconWidth;
            favoriteIconParams.height = favoriteIconHeight;
            favoriteIconParams.topMargin = favoriteIconTopMargin;
            favoriteIconParams.leftMargin = favoriteIconLeftMargin;
            newIcon.setLayoutParams(favoriteIconParams);

        }
        {
            // Only looked up and returned by getProgress; nothing here sizes or updates it.
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }
    }

    public ProgressBar getProgress() {
        return progressBar;
    }

    /**
     * サムネイルImageView<br>
     *
     * @return サムネイルImageView
     */
    public ImageView getThumbnail() {
        return thumbnail;
    }

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        if (contentClickListener == null) {
            return;
        }
        // The tile registers itself for clicks, so v is this tile, and its tag must hold an
        // Integer set before the tap; any other type fails the cast.
        contentClickListener.onItemTap(v, (Integer) v.getTag());
    }

    @Override
    public boolean onLongClick(View v) {
        if (contentClickListener == null) {
            return false;
        }
        // Returns false after notifying, so the long press is not reported as consumed.
        contentClickListener.onItemMenu(v, (Integer) v.getTag());
        return false;
    }

    /**
     * 未読数を設定<br>
     *
     * @param badgeNumber
     */
    public void setBadgeNumber(int badgeNumber) {

        // This only forwards the count to UnReadBadgeView, and only when the badge was found in
        // the layout.
        if (badgeView == null) {
            return;
        }
        badgeView.setBadgeNumber(badgeNumber);
    }

    /**
     * タップ・長押しリスナーを設定<br>
     *
     * @param listener タップ・長押しリスナー
     */
    public void setContentClickListener(TileActionListener listener) {
        // Replaces any earlier listener; passing null stops both tap and long-press reports.
        contentClickListener = listener;
    }


    /**
     * サムネイルを設定<br>
     *
     * @param bitmap
     */
    public void setThumbnail(final Bitmap bitmap) {
        // A null bitmap keeps the current image instead of clearing it.
        if (thumbnail == null || bitmap == null) {
            return;
        }
        thumbnail.setImageBitmap(bitmap);
    }

    /**
     * サムネイルのグレーダウン切り替え<br>
     *
     * @param isGrayDown true:グレーダウンする false:通常
     */
    public void setThumbnailAlpha(final boolean isGrayDown) {

        // 128 is about half opacity and 255 is full; only the thumbnail image changes, while the
        // frame and icons keep their alpha.
        int alpha = isGrayDown ? 128 : 255;
        thumbnail.setImageAlpha(alpha);
    }
}
