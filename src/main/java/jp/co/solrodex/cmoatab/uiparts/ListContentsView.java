/*
 * Builds one list row from an inflated layout that holds a content thumbnail view, a check icon,
 * badges, status icons, a download progress bar and two text lines. The constructor inflates the
 * layout and binds every child once in bindViews, and later setters only change text, selection or
 * visibility. setDownLoadStatus maps a state number to one combination of read icon, download icon
 * and progress bar. Thumbnail, badge and progress queries are forwarded to the embedded
 * ContentView, with some calls guarded by hasContent or a null check and others not.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.R;

public class ListContentsView extends RelativeLayout {

    /**
     * Root of the inflated row; every other view field is looked up inside it in bindViews.
     */
    private View itemView = null;
    private ContentView contentView = null;
    private View overlayView = null;
    private ImageView checkIcon = null;
    private ImageView leftIcon = null;
    private BookBadgeView bookBadge = null;
    private ImageView rightIcon = null;
    private ImageView topIcon = null;
    private ImageView downloadIcon = null;
    private ImageView readIcon = null;
    private ProgressBar progressBar = null;
    private View progressFrame = null;
    private TextView mainTextView = null;
    private TextView subTextView = null;

    /**********************************************************************************************/
    // LifeCycle
    /**********************************************************************************************/
    public ListContentsView(Context context, AttributeSet aAttrs) {
        this(context, aAttrs, 0);
    }

    public ListContentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so bindViews gives it MATCH_PARENT params before it is added.
        itemView = inflater.inflate(R.layout.listContents, null);
        bindViews();
        addView(itemView);
    }

    /**
     * 共通レイアウトパラメータを生成します
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * ビューをバインドします
     */
    private void bindViews() {
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        checkIcon = (ImageView) itemView.findViewById(R.id.listCheckIcon);
        contentView = (ContentView) itemView.findViewById(R.id.listContentView);
        // The content view neither takes focus nor handles clicks itself, leaving both to the
        // enclosing list row.
        contentView.setFocusable(false);
        contentView.setClickable(false);
        overlayView = (View) itemView.findViewById(R.id.listOverlay);
        leftIcon = (ImageView) itemView.findViewById(R.id.listLeftIcon);
        bookBadge = (BookBadgeView) itemView.findViewById(R.id.listBookBadge);
        rightIcon = (ImageView) itemView.findViewById(R.id.listRightIcon);
        topIcon = (ImageView) itemView.findViewById(R.id.listTopIcon);
        downloadIcon = (ImageView) itemView.findViewById(R.id.listDownloadIcon);
        readIcon = (ImageView) itemView.findViewById(R.id.listReadIcon);
        // The progress bar's layout params are replaced: it sits below listProgressAnchor with its
        // left edge on that anchor and its right edge on listProgressRightAnchor, so the two
        // alignments set its width despite WRAP_CONTENT.
        RelativeLayout.LayoutParams params = createLayoutParams();
        progressBar = (ProgressBar) itemView.findViewById(R.id.listProgressBar);
        params.addRule(RelativeLayout.BELOW, R.id.listProgressAnchor);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.listProgressAnchor);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.listProgressRightAnchor);
        progressBar.setLayoutParams(params);
        progressFrame = (View) itemView.findViewById(R.id.listProgressFrame);
        mainTextView = (TextView) itemView.findViewById(R.id.listMainText);
        subTextView = (TextView) itemView.findViewById(R.id.listSubText);
    }

    /**
     * 既読アイコンの表示の可否を指定します。
     *
     * @param isVisible "true" - 表示する, "false" - 表示しない
     */
    public void setReadIconVisible(boolean isVisible) {
        readIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * プログレスバーの表示の可否を指定します。
     *
     * @param isVisible "true" - 表示する, "false" - 表示しない
     */
    public void setProgressVisible(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // While the bar shows, the frame is INVISIBLE, so it keeps its space in the layout without
        // being drawn; when the bar hides, both are GONE.
        progressFrame.setVisibility(isVisible ? View.INVISIBLE : View.GONE);
    }

    public void setDownloadIconVisible(boolean isVisible) {
        downloadIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * コンテンツが有るか無いかを取得します。
     *
     * @return 「true」 - コンテンツあり, 「false」 - コンテンツなし
     */
    public boolean hasContent() {
        // False when the content view is missing or is INVISIBLE or GONE; setBadgeNumber relies on
        // this.
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    /**
     * コンテンツのプログレスを返却します。
     */
    public ProgressBar getProgress() {
        // This is the content view's own progress bar, separate from the download bar that
        // setDLProggress updates.
        return contentView.getProgress();
    }

    /**
     * コンテンツのサムネイルを返却します
     */
    public ImageView getThumbnail() {
        return contentView.getThumbnail();
    }

    /**
     * バッジ表示用数字をセットします。
     *
     * @param number 表示するバッジ用番号
     */
    public void setBadgeNumber(int number) {
        // A badge number is dropped when the content view is not visible.
        if (hasContent()) {
            contentView.setBadgeNumber(number);
        }
    }

    /**
     * ブックバッジの数字をセットします。
     *
     * @param number 表示する数字
     */
    public void setBookBadgeNumber(int number) {
        // The book badge is set unconditionally, unlike the content badge above.
        bookBadge.setBadgeNumber(number);
    }

    /**
     * チェックアイコンの選択状態をセットします。
     *
     * @param isSelected 「true」 - 選択, 「false」 - 非選択
     */
    public void setCheckIconSelected(boolean isSelected) {
        checkIcon.setSelected(isSelected);
    }

    /**
     * プログレスバー進捗値を設定します。
     *
     * @param value 進捗値
     */
    public void setDLProggress(int value) {
        // ProgressBar clamps the value to its own min..max range.
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    /**
     * ダウンロード状態を設定します。
     */
    public void setDownLoadStatus(int state) {
        // States 0 to 2 show the progress bar, with 1 adding the read icon and 2 the download
        // icon; 3 and 4 hide all three; other values change nothing. For example, state 2 gives
        // read GONE, download VISIBLE, bar VISIBLE and frame INVISIBLE.
        switch (state) {
            case 0:
                setReadIconVisible(false);
                setDownloadIconVisible(false);
                setProgressVisible(true);
                break;
            case 1:
                setReadIconVisible(true);
                setDownloadIconVisible(false);
                setProgressVisible(true);
                break;
            case 2:
                setReadIconVisible(false);
                setDownloadIconVisible(true);
                setProgressVisible(true);
                break;
            case 3:
                setDownloadIconVisible(false);
                setReadIconVisible(false);
                setProgressVisible(false);
                break;
            case 4:
                setReadIconVisible(false);
                setDownloadIconVisible(false);
                setProgressVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * 主メッセージテキストをセットします
     *
     * @param text 入力するテキストを指定します
     */
    public void setMainText(String text) {
        if (mainTextView == null) {
            return;
        }
        mainTextView.setText(text);
    }

    /**
     * 副メッセージテキストをセットします
     *
     * @param text 入力するテキストを指定します
     */
    public void setSubText(String text) {
        if (subTextView == null) {
            return;
        }
        subTextView.setText(text);
    }

    /**
     * コンテンツのサムネイルを設定します。
     *
     * @param bitmap サムネイルのビットマップ
     */
    public void setThumbnail(Bitmap bitmap) {
        // A null bitmap is ignored, so the previous thumbnail stays.
        if (contentView == null || bitmap == null) {
            return;
        }
        contentView.setThumbnail(bitmap);
    }

    /**
     * サムネイルの透過値を設定します。
     *
     * @param isSetTransparency 「true」 - 透過, 「false」 - 透過解除
     */
    public void setThumbnailAlpha(boolean isSetTransparency) {
        if (contentView != null) {
            contentView.setThumbnailAlpha(isSetTransparency);
        }
    }

}
