/*
 * Renders one content entry as a text row with a subtitle, a cover icon and a chapter badge,
 * without cover sizing or download indicators. bindContents resets the listener and badge, then
 * branches on purchase state. Unpurchased rows are dimmed and, in normal mode, open the purchase
 * dialog when tapped. Purchased rows ask the detail activity to start a download if one is needed.
 */
package app.shelf.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bookshelf.DownloadListAdapter;

import jp.co.solrodex.cmoatab.R;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.BookshelfDetailActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.info.MaxChapterInfo;

public class SubTitleItemView extends BaseCellView {
    private TextView subTitleView;
    private ImageView coverImage, chapterBadge;

    public SubTitleItemView(Context context, DownloadListAdapter controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void initView() {
        setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(context).inflate(R.layout.sub_title_item_tablet, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.sub_title_item, this);
        }
        subTitleView = (TextView) findViewById(R.id.sub_text);
        coverImage = (ImageView) findViewById(R.id.badge_icon);
        chapterBadge = (ImageView) findViewById(R.id.max_chapter_icon);
    }

    @Override
    public void bind(Object data, int position) {
        // Throws ClassCastException for any data type other than ContentsListInfo.
        bindContents((ContentsListInfo) data, position);
    }

    public void setCoverVisible(boolean show) {
        if (coverImage == null) return;
        coverImage.setVisibility(show ? VISIBLE : GONE);
    }

    public void bindContents(final ContentsListInfo contentsListInfo, int position) {
        subTitleView.setText(contentsListInfo.getSubTitle());
        // Listener and badge are reset first so that nothing from an earlier bind carries over.
        setOnClickListener(null);
        chapterBadge.setVisibility(GONE);
        if (contentsListInfo.isNotPurchased()) {
            subTitleView.setAlpha(0.3f);
            // Requires the context to be a BookshelfDetailActivity. The badge shows only when the
            // last list entry's max chapter equals this content id; an empty list never shows it.
            ArrayList<MaxChapterInfo> bookshelfList = ((BookshelfDetailActivity) context).getBookshelfListItems();
            if (bookshelfList.size() > 0 && bookshelfList.get(bookshelfList.size() - 1).getMaxChapter().equals(contentsListInfo.getContentId())) {
                chapterBadge.setVisibility(VISIBLE);
            }
            // In edit mode an unpurchased row keeps no listener.
            if (mode == Mode.NORMAL) {
                setOnClickListener(this::onImpossiblePurchaseClick);
            }
            setCoverVisible(false);
        } else {
            subTitleView.setAlpha(1f);
            // The cover icon is shown while the reading flag is false.
            setCoverVisible(!contentsListInfo.getReadingFlag());
            // Purchased rows get this listener in every mode, edit included.
            setOnClickListener(v -> onItemClick(contentsListInfo, v));
        }
    }

    private void onImpossiblePurchaseClick(View v) {
        ((BookshelfBaseActivity) context).openImpossiblePurchaseDialog();
    }

    private void onItemClick(ContentsListInfo contentsListInfo, View v) {
        ((BookshelfDetailActivity) context).startDownloadIfNeeded(contentsListInfo);
    }
}
