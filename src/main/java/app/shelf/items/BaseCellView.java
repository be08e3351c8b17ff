/*
 * Base for bookshelf cell views, with NORMAL and EDIT modes. Both constructors call the subclass's
 * initView from inside this constructor, before any subclass constructor body has run. Subclasses
 * fill the cell in bind. The shared helpers compute a 1.5× height and toggle a badge icon by
 * comparing chapter IDs.
 */
package app.shelf.items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.bookshelf.DownloadListAdapter;

public abstract class BaseCellView extends RelativeLayout {

	protected DownloadListAdapter controller;

	public enum Mode {
		NORMAL,
		EDIT
	}

	public Mode mode = Mode.NORMAL;

	protected final Context context;

	public BaseCellView(Context context) {
		this(context, null);
	}

	public BaseCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	protected int scaleDensity(float value) {
		// Multiplies by exactly 1.5 and truncates, e.g. 101f gives 151.5, returned as 151.
		float scale = 3.0f / 2.0f;
		return (int) (value * scale);
	}

	protected abstract void initView();

	public abstract void bind(Object item, int position);

	/**
	 * バッジの表示を設定
	 * 
	 * @param imageView
	 *            バッジのイメージ表示
	 * @param updateChapter
	 *            更新済みチャプターID
	 * @param latestChapter
	 *            最新チャプターID
	 */
	protected void setVisibilityByOrder(ImageView imageView, String updateChapter, String latestChapter) {

		if (TextUtils.isEmpty(updateChapter) || TextUtils.isEmpty(latestChapter)) {
			imageView.setVisibility(View.GONE);
			return;
		}

		// IDs compare lexicographically as strings, so "9" sorts after "10" and the icon stays
		// hidden for update "9" with latest "10"; it shows only when the update ID sorts strictly
		// before the latest.
		if (updateChapter.compareTo(latestChapter) < 0) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 文字列のタブを"/"に変換
	 * 
	 * @param str
	 *            変換する文字列
	 * @return str タブを"/"に変換した文字列
	 */
	protected String replaceTabWithSlash(String str) {
		// Null comes back as null; every tab becomes a slash, e.g. "a\tb" gives "a/b".
		if (str == null) {
			return null;
		}
		return str.replace("\t", "/");
	}
}
