/*
 * Builds one bookshelf cell from an inflated layout: a thumbnail with title and chapter text below
 * it, overlay, download, badge, check, status and lock icons, and two progress bars. initViews
 * runs once in the constructor and sizes the children, except the second progress bar, from
 * integer resources passed through AppUtils.getScaledWidth. It derives the cell's side margins
 * from the screen width and column count held by the application. After that the public setters
 * change only text, images, alpha and visibility. setDownLoadStatus combines several of them into
 * one display state per status code, and the check and status setters both write the thumbnail
 * alpha, so whichever runs last wins.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;

import jp.co.solrodex.cmoatab.CmoaApplication;

import jp.co.solrodex.cmoatab.R;

/**
 * 本棚一覧のコンテンツアイコン<br>
 */
public class ContentIconView extends RelativeLayout {

    public ContentIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ<br>
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ContentIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; initViews must run before addView because it looks up the
        // children in rootView and sets rootView's own layout params.
        rootView = inflater.inflate(R.layout.contentIconLayout, null);
        initViews();
        addView(rootView);
    }

    /**
     * These field initialisers run right after the super call and before the constructor body, so
     * their null defaults do not overwrite what initViews stores.
     */
    private View rootView = null;
    private ImageView thumbnail = null;
    private View thumbnailFrame = null;
    private ImageView overlayIcon = null;

    private ImageView downloadIcon = null;
    private ImageView badgeIcon = null;
    private ImageView checkIcon = null;
    private ImageView statusIcon = null;
    private ImageView lockIcon = null;

    private TextView titleView = null;
    private TextView chapterView = null;
    private ProgressBar downloadProgressBar = null;
    private ProgressBar progressBar = null;

    /**
     * RelativeLayoutParamsの生成<br>
     *
     * @return RelativeLayoutParams
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        // Both sides start as WRAP_CONTENT, and callers overwrite only the dimensions they need,
        // so title and chapter keep a wrapped height.
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Viewの初期化<br>
     */
    private void initViews() {

        final Resources resources = getResources();

        // Both values come from the application object and are used only for the root margin
        // below.
        final int screenWidth = CmoaApplication.getInstance().getScreenWidth();
        final int maxColumn = CmoaApplication.getInstance().getMaxColumns();

        // 最上位View
        final int rootWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.iconCellWidth));
        // Heights also go through getScaledWidth, so they scale by the same rule as widths.
        final int rootHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.iconCellHeight));

        // サムネイルのマージン
        final int thumbWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.iconThumbnailWidth));
        final int thumbHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.iconThumbnailHeight));
        final int thumbMarginTop =
                AppUtils.getScaledWidth(resources
                        .getInteger(R.integer.iconThumbnailTopMargin));

        // タイトル用マージン
        final int titleWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.iconThumbnailWidth));
        // Title and chapter widths both reuse iconThumbnailWidth, so the text below matches the
        // thumbnail width and is centered under it.
        final int titleTopMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.iconTitleTopMargin));

        // 話数用マージン
        final int chapterViewWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.iconThumbnailWidth));

        // オーバーレイ用マージン
        final int overlayIconWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.overlayIconWidth));
        final int overlayIconHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.overlayIconHeight));
        final int overlayIconTopMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.overlayIconTopMargin));
        final int overlayIconRightMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.overlayIconRightMargin));

        // ダウンロードアイコン用のマージン
        final int downloadIconWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.downloadIconSize));
        final int downloadIconHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.downloadIconSize));
        final int downloadIconTopMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.downloadIconTopMargin));

        // チェックアイコン用のマージン
        final int checkIconWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.checkIconSize));
        final int checkIconHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.checkIconSize));
        final int checkIconTopMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.checkIconTopMargin));
        final int checkIconLeftMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.checkIconLeftMargin));

        // 以下は取得のみで未使用
        AppUtils.getScaledWidth(resources.getInteger(R.integer.extraIconSize));
        AppUtils.getScaledWidth(resources.getInteger(R.integer.extraIconSize));

        AppUtils.getScaledWidth(resources.getInteger(R.integer.extraIconTopMargin));
        AppUtils.getScaledWidth(resources.getInteger(R.integer.extraIconLeftMargin));

        // ダウンロードプログレスバー用のマージン
        final int downloadProgressBarWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.downloadProgressWidth));
        final int downloadProgressBarHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.downloadProgressHeight));
        final int downloadProgressBarTopMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.downloadProgressTopMargin));

        // ステータスアイコン用のマージン
        final int statusIconWidth =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.cornerIconSize));
        final int statusIconHeight =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.cornerIconSize));
        final int statusIconTopMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.statusIconTopMargin));
        final int statusIconLeftMargin =
                AppUtils.getScaledWidth(resources.getInteger(R.integer.statusIconLeftMargin));

        // rootのlayoutParams設定
        final int rootMargin = (screenWidth - (rootWidth * maxColumn) - ((rootWidth - thumbWidth) / 2))
                / (maxColumn * 2);


        // rootMargin subtracts all cell widths and half the gap between cell width and thumbnail
        // width from the screen width, then splits the rest into two margins per column with
        // integer division. For example, screen 1080, rootWidth 200, thumbWidth 180 and 4 columns
        // give (1080 - 800 - 10) / 8 = 33, truncated from 33.75. If the cells are wider than the
        // screen, the margin comes out negative.
        RelativeLayout.LayoutParams rootLayoutParams = createLayoutParams();
        {
            rootLayoutParams.width = rootWidth;
            rootLayoutParams.height = rootHeight;
            rootLayoutParams.leftMargin = rootMargin;
            rootLayoutParams.rightMargin = rootMargin;
            // These are RelativeLayout params because rootView is added to this RelativeLayout;
            // setLayoutMargin later casts them back to that type.
            rootView.setLayoutParams(rootLayoutParams);
        }
        // サムネイルView
        View thumbnailContainer = rootView.findViewById(R.id.thumbnailContainer);
        RelativeLayout.LayoutParams thumbFameParams = createLayoutParams();
        {
            thumbFameParams.width = thumbWidth;
            thumbFameParams.height = thumbHeight;
            thumbFameParams.topMargin = thumbMarginTop;
            // The thumbnail container is pinned to the top and centered, and title and chapter are
            // chained below it through BELOW rules, so those ids must exist in the same inflated
            // layout.
            thumbFameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            thumbFameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            thumbnailContainer.setLayoutParams(thumbFameParams);
        }
        {
            thumbnail = (ImageView) rootView.findViewById(R.id.thumbnail);
            thumbnailFrame = (View) rootView.findViewById(R.id.thumbnailFrame);
        }

        // タイトルView
        RelativeLayout.LayoutParams titleParams = createLayoutParams();
        {
            titleView = (TextView) rootView.findViewById(R.id.titleText);
            titleParams.width = titleWidth;
            titleParams.addRule(RelativeLayout.BELOW, R.id.thumbnailContainer);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleParams.topMargin = titleTopMargin;

            titleView.setLayoutParams(titleParams);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // 話数用View
        RelativeLayout.LayoutParams chapterParams = createLayoutParams();
        {
            chapterView = (TextView) rootView.findViewById(R.id.chapterText);
            chapterParams.width = chapterViewWidth;
            // The chapter text sits directly below the title and has no top margin of its own.
            chapterParams.addRule(RelativeLayout.BELOW, R.id.titleText);
            chapterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            chapterView.setLayoutParams(chapterParams);
            chapterView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // オーバーレイ画像表示用View
        RelativeLayout.LayoutParams overlayParams = createLayoutParams();
        {
            overlayIcon = (ImageView) rootView.findViewById(R.id.overlayIcon);
            overlayParams.width = overlayIconWidth;
            overlayParams.height = overlayIconHeight;
            overlayParams.topMargin = overlayIconTopMargin;
            overlayParams.rightMargin = overlayIconRightMargin;
            // The overlay is placed against the right edge of the cell, offset by its top and
            // right margins.
            overlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            overlayIcon.setLayoutParams(overlayParams);
        }

        RelativeLayout.LayoutParams downloadIconParams = createLayoutParams();
        {
            downloadIcon = (ImageView) rootView.findViewById(R.id.downloadIcon);
            downloadIconParams.width = downloadIconWidth;
            downloadIconParams.height = downloadIconHeight;
            downloadIconParams.topMargin = downloadIconTopMargin;
            // The download icon is centered horizontally and positioned only by its top margin.
            downloadIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            downloadIcon.setLayoutParams(downloadIconParams);
        }
        RelativeLayout.LayoutParams badgeIconParams = createLayoutParams();
        {
            badgeIcon = (ImageView) rootView.findViewById(R.id.badgeIcon);
            // The badge icon takes the download icon's size, top margin and centering, so both
            // occupy one spot; setDownLoadStatus never shows both at once.
            badgeIconParams.width = downloadIconWidth;
            badgeIconParams.height = downloadIconHeight;
            badgeIconParams.topMargin = downloadIconTopMargin;
            badgeIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            badgeIcon.setLayoutParams(badgeIconParams);
        }
        RelativeLayout.LayoutParams checkIconParams = createLayoutParams();
        {
            checkIcon = (ImageView) rootView.findViewById(R.id.checkIcon);
            checkIconParams.width = checkIconWidth;
            checkIconParams.height = checkIconHeight;
            checkIconParams.topMargin = checkIconTopMargin;
            // The check icon has no alignment rule, so it is placed from the top-left corner by
            // its top and left margins.
            checkIconParams.leftMargin = checkIconLeftMargin;
            checkIcon.setLayoutParams(checkIconParams);
        }

        {
            final RelativeLayout.LayoutParams dLProgressBarParams = createLayoutParams();
            downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.downloadProgressBar);
            dLProgressBarParams.width = downloadProgressBarWidth;
            dLProgressBarParams.height = downloadProgressBarHeight;
            dLProgressBarParams.topMargin = downloadProgressBarTopMargin;
            // The range is 0 to 100, so setDLProggress takes a percentage; ProgressBar clamps
            // values outside that range.
            downloadProgressBar.setMax(100);
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setLayoutParams(dLProgressBarParams);
            dLProgressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


        }
        RelativeLayout.LayoutParams statusIconParams = createLayoutParams();
        {
            statusIcon = (ImageView) rootView.findViewById(R.id.statusIcon);
            statusIconParams.width = statusIconWidth;
            statusIconParams.height = statusIconHeight;
            statusIconParams.topMargin = statusIconTopMargin;
            statusIconParams.leftMargin = statusIconLeftMargin;
            statusIcon.setLayoutParams(statusIconParams);
        }
        {
            lockIcon = (ImageView) rootView.findViewById(R.id.lockIcon);
            RelativeLayout.LayoutParams lockIconlayoutParams = createLayoutParams();
            // The lock icon copies the status icon's size and margins, so both sit in the same
            // top-left spot.
            lockIconlayoutParams.width = statusIconWidth;
            lockIconlayoutParams.height = statusIconHeight;
            lockIconlayoutParams.topMargin = statusIconTopMargin;
            lockIconlayoutParams.leftMargin = statusIconLeftMargin;
            lockIcon.setLayoutParams(lockIconlayoutParams);
        }
        {
            // This second bar is only looked up here and returned by getProgress; initViews sets
            // no size or range on it.
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }

    }

    /**
     * プログレスバーの表示/非表示切り替え<br>
     *
     * @param visible
     */
    public void setProgressVisible(boolean visible) {
        if (downloadProgressBar == null) {
            return;
        }
        // Only the download progress bar is toggled; the bar returned by getProgress is untouched.
        downloadProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * バッジアイコンの表示/非表示切り替え<br>
     *
     * @param visible
     */
    public void setBadgeVisible(boolean visible) {
        // initViews already calls a method on each view it looks up, so a null here would have
        // failed during construction; these guards only return early.
        if (badgeIcon == null) {
            return;
        }
        badgeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * ダウンロードアイコンの表示/非表示切り替え<br>
     *
     * @param visible
     */
    public void setStatusVisible(boolean visible) {
        // The view toggled is downloadIcon, not statusIcon; statusIcon and lockIcon have no
        // visibility setter in this class.
        if (downloadIcon == null) {
            return;
        }
        downloadIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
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

    /**
     * 話数表示<br>
     *
     * @param chapterNo
     */
    public void setChapter(final int chapterNo) {
        if (chapterView == null) {
            return;
        }

        // chapterNo is the only format argument, and the view is made visible after the text is
        // set.
        chapterView.setText(String.format(
                getContext().getString(R.string.chapterFormat),
                chapterNo));
        chapterView.setVisibility(VISIBLE);
    }

    /**
     * チェック状態にする<br>
     *
     * @param isCheck true:チェック状態にする false:チェックOFFにする
     */
    public void setCheckIconSelected(final boolean isCheck) {
        // There is no null check on checkIcon here, so the check view must have been found by
        // initViews.
        checkIcon.setSelected(isCheck);
        // サムネイルをグレーアウトする
        setThumbnailAlpha(isCheck);
    }

    /**
     * プログレスをセット。<br>
     *
     * @param progress progress
     */
    public void setDLProggress(final int progress) {
        // Setting progress does not change visibility; setProgressVisible or setDownLoadStatus
        // controls that.
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(progress);
        }
    }

    /**
     * ダウンロードのステータス別 本棚表示/非表示切り替え<br>
     *
     * @param dlStatus ダウンロードステータス(0〜4)
     */
    public void setDownLoadStatus(final int dlStatus) {
        // Status codes map to display states. 0 shows only the progress bar at full alpha. 1 adds
        // the badge and grays the thumbnail. 2 shows the download icon instead of the badge, also
        // grayed. 3 and 4 hide the badge, download icon and progress bar at full alpha. Any other
        // value leaves every view unchanged.
        switch (dlStatus) {
            case 0:
                setBadgeVisible(false);
                setStatusVisible(false);
                setProgressVisible(true);
                setThumbnailAlpha(false);
                break;
            case 1:
                setBadgeVisible(true);
                setStatusVisible(false);
                setProgressVisible(true);
                setThumbnailAlpha(true);
                break;
            case 2:
                setBadgeVisible(false);
                setStatusVisible(true);
                setProgressVisible(true);
                setThumbnailAlpha(true);
                break;
            case 3:
                setStatusVisible(false);
                setBadgeVisible(false);
                setProgressVisible(false);
                setThumbnailAlpha(false);
                break;
            // Falls through to default, which only breaks, so the result equals case 3.
            case 4:
                setBadgeVisible(false);
                setStatusVisible(false);
                setProgressVisible(false);
                setThumbnailAlpha(false);
            default:
                break;
        }
    }

    /**
     * セル左右マージンを設定<br>
     *
     * @param margin
     */
    public void setLayoutMargin(final int margin) {

        if (rootView != null) {
            // The cast holds because initViews gave rootView RelativeLayout params. The margins
            // are edited in place with no setLayoutParams or requestLayout call here, so they
            // apply when layout next runs.
            final LayoutParams lp = (LayoutParams) rootView.getLayoutParams();
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        }
    }

    /**
     * サムネイルを設定<br>
     *
     * @param bitmap
     */
    public void setThumbnail(final Bitmap bitmap) {
        // A null bitmap is ignored, so the previous image stays instead of being cleared.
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

        // 128 of 255 is about half opacity; setImageAlpha changes only the image, not the frame,
        // icons or text.
        final int alpha = isGrayDown ? 128 : 255;
        thumbnail.setImageAlpha(alpha);
    }

    /**
     * サムネイルを設定<br>
     *
     * @param drawable
     */
    public void setThumbnailDrawable(final Drawable drawable) {
        // As with setThumbnail, a null drawable keeps the current image.
        if (thumbnail == null || drawable == null) {
            return;
        }
        thumbnail.setImageDrawable(drawable);
    }

    /**
     * サムネイルを クリック可能状態の有効、無効化対応<br>
     * 
     * @param isEnable true:有効化、false無効化
     */
    public void setThumbnailEnabled(boolean isEnable) {
        if (thumbnail == null) {
            return;
        }
        thumbnail.setEnabled(isEnable);
    }

    /**
     * 本タイトルのセット<br>
     *
     * @param title
     */
    public void setTitle(final String title) {

        if (titleView == null) {
            return;
        }
        // The title is made visible after the text is set, even when the text is empty.
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

}
