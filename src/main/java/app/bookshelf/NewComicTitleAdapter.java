/*
 * Shows new-comic titles in a list, one row per NewComicTitleInfo. Each row shows a built title
 * and a formatted open date. The title text depends on how many contents the title holds: a single
 * volume label for one, a first-to-last range for several, and null for none. Rows reuse
 * convertView through a TitleHolder tag, and getFirstContentId gives callers the first content ID
 * of a row.
 */
package app.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.R;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.NewComicContentInfo;
import jp.co.solrodex.cmoatab.api.info.NewComicTitleInfo;

/**
 * 新刊タイトル一覧 Adapter
 */
public class NewComicTitleAdapter extends BaseAdapter {

    /** 親コンテキスト*/
    protected Context context = null;
    /** Inflater */
    protected LayoutInflater inflater = null;

    /** リストビュー描画系保持クラス*/
    private TitleHolder holder = null;
    /** 表示するコンテンツリスト*/
    private ArrayList items = new ArrayList();

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public NewComicTitleAdapter( Context context ) {
        // context must be non-null; it supplies the inflater here and the format strings later.
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }
    /** リストビュー描画系保持クラス */
    private static class TitleHolder {
        /**
         * Views of one row, stored as the row's tag so recycling skips the view lookups.
         */
        TextView titleView;
        TextView dateView;
    }

    /**
     * アイテムを追加する。
     * @param contentItems 表示する追記対象のリスト
     */
    public void addItems( ArrayList contentItems ) {
        // Appends to the current items instead of replacing them.
        items.addAll( contentItems );
        notifyDataSetChanged();
    }

    /**
     * 指定のインデックスの新刊タイトルに含まれる先頭作品のID を返す
     * @param position リストのインデックス
     * @return 作品のID
     */
    public String getFirstContentId( int position ) {
        // items.get throws for an index out of range, and the null check only covers a null
        // element stored in the list.
        NewComicTitleInfo info = (NewComicTitleInfo)items.get( position );
        if ( null != info ) {
            ArrayList<NewComicContentInfo> details = info.getContent();
            // Assumes the title has at least one content; an empty list makes get(0) throw.
            NewComicContentInfo first = details.get( 0 );
            return first.getContentId();
        }
        return null;
    }

    // ----------------------------------------------------
    // 以下、BaseAdapterに設定したインターフェイス
    // ----------------------------------------------------
    @Override
    public NewComicTitleInfo getItem(int position) {
        return (NewComicTitleInfo)items.get( position );
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // リストのアイテムを持つViewの作成
        View view = null;
        // Any non-null convertView is taken to carry a TitleHolder, since this adapter only ever
        // creates that one kind of row.
        if ( null == convertView ) {
            holder = new TitleHolder();

            view = inflater.inflate( R.layout.new_comic_title_item ,null);

            holder.titleView = (TextView)view.findViewById( R.id.new_comic_title );
            holder.dateView = (TextView)view.findViewById( R.id.new_comic_open_date );

            view.setTag( holder );
        } else {
            view = convertView;
            holder = (TitleHolder)view.getTag();
        }

        // 表示内容
        NewComicTitleInfo info = getItem( position );

        // タイトルの表示
        holder.titleView.setText( buildTitle( info ) );
        // 公開日を設定
        holder.dateView.setText( formatOpenDate( info.getOpenDate() ) );

        return view;
    }

    @Override
    public boolean isEnabled( int position ) {
        // Every row can be tapped, unlike the settings list.
        return true;
    }


    /**
     * タイトル表示用文字列を作成する
     * @param titleInfo 新刊タイトルの情報
     * @return タイトル表示用文字列、コンテンツが無い場合はnull
     */
    private String buildTitle( NewComicTitleInfo titleInfo ) {
        String tempTitle = null;
        ArrayList details = titleInfo.getContent();
        // The content count picks the format. For example, 1 gives the single-volume format, 3
        // gives a range from element 0 to element 2, and 0 leaves the result null.
        int length = details.size();
        // 対象のコンテンツが1件の場合
        if ( 1 == length ) {
            NewComicContentInfo first = (NewComicContentInfo)details.get( 0 );
            // 1巻のみの場合
            tempTitle = context.getString( R.string.new_comic_title_single_format,
                    titleInfo.getTitleNm(), AppUtils.getVolumeLabel( context, first.getContentId() ) );
        } else if ( 1 < length ) {
            NewComicContentInfo first = (NewComicContentInfo)details.get( 0 );
            NewComicContentInfo last = (NewComicContentInfo)details.get( length - 1 );
            // The first volume is passed as a bare number and the last as a full label, which the
            // range format string combines.
            String firstVolume = AppUtils.getVolumeNumber( first.getContentId() );
            String lastVolume = AppUtils.getVolumeLabel( context, last.getContentId() );
            tempTitle = context.getString( R.string.new_comic_title_range_format,
                    titleInfo.getTitleNm(), firstVolume, lastVolume );
        }
        return tempTitle;
    }
    /**
     * 公開日の文字列を作成する
     * @param date 公開日
     * @return 公開日の文字列
     */
    private String formatOpenDate( String date ) {
        // Formats the date through AppUtils.formatDisplayDate with false, then places it in the
        // open-date resource format.
        return context.getString( R.string.new_comic_open_date_format,
                AppUtils.formatDisplayDate( date, false ) );
    }
}
