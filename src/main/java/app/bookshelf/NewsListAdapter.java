/*
 * Shows notices in a list, one row per NewsListInfo, with an unread icon, the notice title and a
 * date string. setItems replaces the whole list and redraws. getView reuses convertView through a
 * NewsViewHolder tag and fills the row from the item at that position.
 */
package app.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.R;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.NewsListInfo;

/**
 * お知らせ一覧 表用 Adapter
 */
public class NewsListAdapter extends BaseAdapter {

    /** 親コンテキスト*/
    protected Context context = null;
    /** Inflater */
    protected LayoutInflater inflater = null;

    /** リストビュー描画系保持クラス*/
    private NewsViewHolder holder = null;
    /** 表示するコンテンツリスト*/
    private ArrayList items = new ArrayList();

    /** コンストラクタ */
    public NewsListAdapter( Context context ) {
        // context must be non-null; it supplies the inflater and the strings used for the date
        // text.
        this.context = context;
        this.inflater = ( LayoutInflater )context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );
    }

    /** リストビュー描画系保持クラス */
    private static class NewsViewHolder {
        ImageView icon;
        TextView titleView;
        TextView dateView;
    }

    /**
     * 表示リストを設定する。
     * @param newsList お知らせ一覧のリスト
     */
    public void setItems( ArrayList newsList ) {
        // Replaces rather than appends, so the list holds only newsList afterwards. Passing an
        // empty list leaves the adapter empty.
        if( items.size() > 0 ) {
            items.clear();
        }
        items.addAll( newsList );
        notifyDataSetChanged();
    }

    @Override
    public NewsListInfo getItem( int position ) {
        return ( NewsListInfo )items.get( position );
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view = null;
        // Any non-null convertView is taken to carry a NewsViewHolder, since this adapter only
        // creates that one kind of row.
        if ( null == convertView ) {
            holder = new NewsViewHolder();

            view = inflater.inflate( R.layout.news_list_item ,null );

            holder.icon = ( ImageView )view.findViewById( R.id.news_unread_icon );
            holder.titleView = ( TextView )view.findViewById( R.id.news_title );
            holder.dateView = ( TextView )view.findViewById( R.id.news_date );

            view.setTag( holder );
        } else {
            view = convertView;
            holder = ( NewsViewHolder )view.getTag();
        }

        // 未読アイコン設定
        NewsListInfo info = getItem( position );
        // An unread flag of 0 hides the icon, and any other value shows it. INVISIBLE keeps the
        // icon's space, so the row layout does not shift.
        if( info.getUnreadFlg() == 0 ) {
            // 非表示
            holder.icon.setVisibility( View.INVISIBLE );
        } else {
            // 表示
            holder.icon.setVisibility( View.VISIBLE );
        }

        // お知らせタイトル設定
        holder.titleView.setText( info.getNoticeTitle() );
        // お知らせ日付設定
        String loadDate = AppUtils.getBooksReadMessage( context, info.getNoticeDate(), true );
        // The date text comes from AppUtils.getBooksReadMessage with the notice date and true, not
        // from the plain date string.
        holder.dateView.setText( loadDate );

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row can be tapped.
        return true;
    }
}
