/*
 * Backs the new-comic settings list, which has two fixed header rows followed by one checkbox row
 * per NewComicSetInfo. Row 0 holds the sort switch and row 1 the select-all checkbox, both set
 * from values stored by DatabaseManager. Data rows map to items through position minus 2. Each
 * checkbox stores its data index in its tag, with -1 for select-all, and routes clicks to onClick.
 * onClick asks OnItemCheckListener whether to accept the change. If accepted, it updates the item
 * state, or for select-all every state plus the stored setting. If refused, it reverts the
 * checkbox. States are the ints 1 for checked and 0 for not checked.
 */
package app.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.R;

import app.tracing.MethodTracer;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.NewComicSetInfo;
import jp.co.solrodex.cmoatab.uiparts.SwitchView;


/**
 * ﾆｭｰｺﾐｯｸ（お気に入り設定）用Adapter
 *
 */
public class NewComicSettingAdapter extends BaseAdapter implements View.OnClickListener {

    /** リストビュー描画系保持クラス*/
    private SettingHolder holder = null;
    /** Inflater */
    protected LayoutInflater inflater = null;
    /** 親コンテキスト*/
    protected Context context = null;
    /** タブ切替通知*/
    private SwitchView.TabSelectListener tabListener = null;
    /** ﾁｪｯｸ有無通知*/
    private OnItemCheckListener checkListener = null;

    /** 全て選択のチェックON/OFF*/
    private boolean selectAllEnabled = false;

    /** 設定一覧データ */
    private ArrayList /* NewComicSetInfo */ items = new ArrayList();

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param listener  タブ切替イベント取得Listener
     * @param checkListener チェック切替イベント取得Listener
     */
    public NewComicSettingAdapter( Context context, SwitchView.TabSelectListener listener, OnItemCheckListener checkListener ) {
        // context must be non-null, because the constructor immediately uses it to get the
        // inflater.
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.tabListener = listener;
        this.checkListener = checkListener;
    }

    /**
     * リストビュー描画系保持クラス
     */
    private static class SettingHolder {
        /**
         * Views of one data row, attached as the row view's tag so a recycled row can skip
         * inflating and view lookups.
         */
        View background;
        TextView titleView;
        CheckBox checkBox;
        View divider;
    }

    /**
     * 設定をリストに追加する
     * @param items 設定リスト
     */
    public void addItems( ArrayList items ) {
        // Appends to the existing items rather than replacing them, then redraws.
        this.items.addAll( items );
        notifyDataSetChanged();
    }

    /**
     * コンテンツリストをクリアする。
     */
    public void clearItems() {
        // Does not call notifyDataSetChanged, so the list redraws only on the next notify.
        this.items.clear();
    }


    /**
     * 条件に合ったコンテンツ情報を取得する
     * @param position getView()のPosition
     * @return position(ヘッダ＆NEWコミックの分を除く)番目のコンテンツ情報
     */
    @Override
    public NewComicSetInfo getItem( int position ) {
        // position is a data index starting at 0, not a list position; callers subtract the two
        // header rows first.
        return (NewComicSetInfo)items.get( position );
    }

    /**
     * コンテンツリストのデータ件数を取得する。
     * @return 作品件数
     */
    public int getDataSize() {
        return items.size();
    }

    //------------------------------------------------
    // 以下、BaseAdapterより設定された関数
    //------------------------------------------------
    @Override
    public int getCount() {
        // The two extra rows are the sort header at position 0 and the select-all row at position
        // 1, so an empty item list still gives 2 rows.
        return 2 + items.size();  // ソート用＋NEWコミック＋設定件数
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are inflated anew on every call and never reuse convertView. Only data rows
        // are recycled.
        View view = null;
        if (0 == position) {
            view = inflater.inflate(R.layout.new_comic_setting_header,null);
            // ソート切替タブを設定
            int sort = DatabaseManager.getInstance().getNewContentSort2( context );
            // The switch starts on the stored sort value, and tab changes go straight to the
            // listener passed to the constructor.
            SwitchView switchView = (SwitchView)view.findViewById( R.id.new_comic_sort_switch );
            switchView.setTabTexts( R.string.new_comic_sort_left, R.string.new_comic_sort_right );
            switchView.setSelectTab( sort );
            switchView.setOnTabChangedListener( tabListener );
        }else if( position == 1 ){
            // NEWコミック用ヘッダ
            view = inflater.inflate(R.layout.new_comic_setting_all,null);
            // A stored value of 1 means select-all is on. Any other value leaves the checkbox
            // unchecked.
            int number = DatabaseManager.getInstance().getNewComicAllSetting2( context );
            CheckBox checkBox = (CheckBox)view.findViewById( R.id.new_comic_setting_check );
            checkBox.setButtonDrawable(R.drawable.checkbox);
            // The select-all checkbox shares onClick with the data rows; its -1 tag is what tells
            // them apart.
            checkBox.setOnClickListener( this );
            // タグの位置をセット
            checkBox.setTag( Integer.valueOf( -1 ) );

            // すべて選択ﾁｪｯｸバーON/OFFを設定
            checkBox.setChecked( 1 == number );
            // 設定可能になっている場合のみ、選択可能にする
            if( this.selectAllEnabled ){
                // Only ever turns the checkbox on. When selectAllEnabled is false, the enabled
                // state is left as the layout inflates it.
                checkBox.setEnabled( true );
            }
        }else {

            // Data index. For example, position 2 is items[0].
            int index = position - 2;   // 実際のリスト位置
            // Recycles convertView only when its tag is a SettingHolder. A recycled header view
            // has no such tag and gets a fresh inflation.
            if ( ( null == convertView ) || !( convertView.getTag() instanceof SettingHolder ) ) {
                holder = new SettingHolder();

                view = inflater.inflate( R.layout.new_comic_setting_item ,null);
                holder.background = view.findViewById( R.id.new_comic_setting_background );
                holder.titleView = (TextView)view.findViewById( R.id.new_comic_setting_title );
                holder.checkBox = (CheckBox)view.findViewById( R.id.new_comic_setting_check );
                holder.checkBox.setButtonDrawable( R.drawable.checkbox );
                holder.checkBox.setOnClickListener( this );
                holder.divider = view.findViewById( R.id.new_comic_setting_divider );

                // The holder field is overwritten on every data-row call, so it only points at the
                // row bound most recently.
                view.setTag( holder );
            } else {
                view = convertView;
                holder = (SettingHolder)view.getTag();
            }

            // チェックボックスの位置をセット
            holder.checkBox.setTag( Integer.valueOf( index ) );

            // 項目設定
            NewComicSetInfo info = (NewComicSetInfo)getItem( index );
            // For example, with 3 items getCount is 5: position 2 gets the top background, 4 the
            // bottom one, and 3 the middle one. With a single item, position 2 is checked first
            // and gets the top background.
            holder.background.setBackgroundResource( getBackgroundRes( position ) );

            // タイトル名を設定
            holder.titleView.setText( info.getTitleNm() );
            // チェック可否
            boolean checked = ( 1 == info.getState() ) ? true : false;
            // Written on every bind, so a recycled row never shows the previous item's check
            // state.
            holder.checkBox.setChecked( checked );

            // 区切り線
            holder.divider.setVisibility( getDividerVisibility( position ) );
        }

        return view;
    }


    /**
     * 全て選択のチェックON/OFFのEnabledを設定（更新）する
     * @param enable Enabled値
     */
    public void setSelectAllEnabled( boolean enable ) {
        // Does not redraw. The new value only shows when row 1 is built again.
        this.selectAllEnabled = enable;
    }

    /**
     * 全て選択のチェックON/OFFを設定（更新）する
     * @param state 選択の有無を表す値
     */
    public void setAllState(int state) {
        // Sets every item to the same state and redraws. The select-all row and the stored setting
        // are left unchanged.
        int size = getDataSize();
        for (int i = 0; i < size; i++) {
            NewComicSetInfo info = (NewComicSetInfo)items.get(i);
            info.setState( state );
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled( int position ) {
        // No row is clickable as a whole, so only the checkboxes react to touch.
        return false;
    }

    /**
     * 各アイテムの選択状態を切り替える
     * @param position  トグルする項目のインデックス
     */
    public void toggleState( int position ) {
        // 全て選択のCHKボックスを選択した場合
        if( -1 == position ){
            // -1 is the select-all row. It changes only selectAllEnabled, not the item states.
            DatabaseManager manager = DatabaseManager.getInstance();
            // 保存値がONでない場合のみ有効にする
            boolean select = ( 1 != manager.getNewComicAllSetting2( context ) );
            // Enabled only while the stored select-all value is not 1.
            setSelectAllEnabled( select );
        }
        else{
            NewComicSetInfo info = (NewComicSetInfo)items.get( position );
            // Flips between 1 and 0. Any state other than 1 becomes 1.
            info.setState( (info.getState() != 1) ? 1 : 0 );

            notifyDataSetChanged();
        }
    }
    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick( View view ) {
        // Sends the click to the tracer before any handling, even when the listener or view is
        // null.
        MethodTracer.trace( "android.view.View$OnClickListener#onClick", new Object[]{ view } );
        if ( ( null != checkListener ) && ( null != view ) ) {
            // The tag was set in getView: -1 for select-all, otherwise the data index.
            int position = ((Integer)view.getTag()).intValue();

            // titleId stays null for select-all, since that row has no item.
            String titleId = null;
            // 1:全て選択、2:各作品
            int titleType = (position == -1) ? 1 : 2;
            // 反転後の値
            boolean check = false;
            NewComicSetInfo set = null;
            if ( -1 != position ) {
                set = getItem( position );
                titleId = set.getTitleId();
            }
            // By the time onClick runs, the checkbox has already flipped, so isChecked gives the
            // new value the listener is asked to accept.
            if ( view instanceof CheckBox ) {
                check = ((CheckBox)view).isChecked();
            }
            // イベントをListenerに通知
            boolean result = checkListener.onItemCheck(position, titleType, titleId, check );
            // On refusal, the else branch puts the checkbox back to its earlier state and no item
            // or stored setting changes.
            if ( result ) {
                if ( null != set ) {
                    // The item state follows the accepted checkbox value, so a later rebind shows
                    // it.
                    set.setState( ( check ) ? 1 : 0 );
                }
                // 全ての制御
                if (position == -1) {
                    // ﾍｯﾀﾞｰ位置の場合は全ﾁｪｯｸ
                    setAllChecked(check);
                    DatabaseManager manager = DatabaseManager.getInstance();
                    // Stores select-all as 1 or 0, the same values row 1 reads back through
                    // getNewComicAllSetting2 when it is drawn.
                    manager.setIntSetting( context, "KEY_NEW_COMIC_ALL_SETTING", check ? 1 : 0 );
                    // Redraws so every data row shows the new shared state. An accepted single-row
                    // change does not redraw, since its checkbox already shows the new value.
                    notifyDataSetChanged();
                }
            } else {
                ((CheckBox)view).setChecked( !check );
            }
        }
    }

    /**
     * 全チェック設定処理
     * @param check true:チェック、false:チェック外す
     */
    private void setAllChecked( boolean check ) {
        // Unlike setAllState, this does not redraw; onClick notifies after it returns.
        int number = getDataSize();
        for (int index = 0; index < number; index++) {
            NewComicSetInfo info = getItem( index );
            info.setState( (check ) ? 1 : 0 );
        }
    }

    /**
     * リストの項目間の区切り線を表示するかを判定する
     * @param position リストの項目インデックス（ヘッダを＋している）
     * @return 区切り線の表示場合は {@link android.view.View#VISIBLE}<br>
     *         非表示の場合は {@link android.view.View#INVISIBLE}<br>
     */
    private int getDividerVisibility( int position ) {
        // Hidden only on the last row. For example, with 3 items getCount is 5, so the row at
        // position 4 gets no divider.
        int visibility = View.INVISIBLE;
        // 最後の要素でない場合は表示
        if ( getCount() - 1 != position ) {
            visibility = View.VISIBLE;
        }
        return visibility;
    }

    /**
     * リストで使用する背景Drawableのリソースを取得する。
     * @param position リストの項目インデックス（ヘッダを＋している）
     * @return 先頭の時は上部が丸い背景、最後の時は下部が丸い背景、他は四角の背景のリソースID
     */
    private int getBackgroundRes( int position ) {
        // Position 2 is the first data row, just after the two headers.
        if( position == 2 ){
            return R.drawable.SETTING_NEW_COMIC_LIST_HEAD_BACK;
        }else if( position == getCount() - 1 ){
            return R.drawable.SETTING_NEW_COMIC_LIST_BACK_DOWN;
        }else{
            return R.drawable.SETTING_NEW_COMIC_LIST_BACK_SLIDE;
        }
    }

    //----------------------------------------------
    // インターフェイス群
    //----------------------------------------------
    /**
     * Adapter内の項目選択（チェック）時のイベント通知受け取りIF
     */
    public interface OnItemCheckListener {
        /**
         * Listに設定された項目に、チェックが入った際のイベントを取得する。
         *
         * @param position      Listの選択項目位置
         * @param titleType     種別（1:全て選択、2:各作品）
         * @param titleId       作品ID
         * @param check         設定値(true ON)
         * @return false:チェックの有効を許可しない（元に戻す）
         */
        public boolean onItemCheck( int position, int titleType, String titleId, boolean check );
    }

}
