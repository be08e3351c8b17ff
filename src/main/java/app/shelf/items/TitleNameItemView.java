/*
 * A text-only row that shows a title name. initView inflates the tablet or phone layout and keeps
 * its one text view. bind casts the item to ContentTitleInfo and sets the name, with no cover,
 * click handler or mode handling.
 */
package app.shelf.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bookshelf.DownloadListAdapter;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

public class TitleNameItemView extends BaseCellView {

    public TextView titleText;

    public TitleNameItemView(Context context, DownloadListAdapter adapter) {
        super(context);
        this.controller = adapter;
    }

    @Override
    protected void initView() {
        setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        if (CmoaApplication.getInstance().isTabletDevice()) {
            LayoutInflater.from(context).inflate(R.layout.purchased_titles_item, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.purchased_titles_item_smart_phone, this);
        }
        // The public titleText field is bound to the view whose id is bookshelfText.
        titleText = (TextView) findViewById(R.id.bookshelfText);
    }

    @Override
    public void bind(Object item, int position) {
        bindTitle((ContentTitleInfo) item, position);
    }

    public void bindTitle(ContentTitleInfo contentTitleInfo, int position) {
        titleText.setText(contentTitleInfo.getTitleNm());
    }
}
