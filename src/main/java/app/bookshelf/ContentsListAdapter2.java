/*
 * Feeds the bookshelf RecyclerView from a list of ContentsInfo, building a cover-style cell or a
 * list-row cell according to the CoverStyle ordinal given at construction. Download callbacks find
 * an item by content ID through a linear scan of the wrapped ContentsListInfo objects and change
 * its rate or download status in place. When no item matches, they fall back to the base adapter's
 * result. Binding attaches a click handler that forwards the tap and its position to the inherited
 * actionListener. An optional OnEmptyListener is told whether the list is empty, but only when
 * notifyEmptyState is called.
 */
package app.bookshelf;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.DatabaseManager;
import app.shelf.items.BaseCellView;
import app.shelf.items.BookshelfItemView;
import app.shelf.items.ContentsItemView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.info.ContentsInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

/**
 * 本棚一覧に表示するアダプター
 */
public class ContentsListAdapter2 extends DownloadListAdapter {

    /** コンテンツごとのクリックListener */
    protected DatabaseManager.Task clickListener = null;
    /** Inflater */
    private LayoutInflater inflater = null;
    /** リストの要素が無い場合の表示設定変更Listener */
    protected OnEmptyListener emptyListener = null;

    /**
     * Same object as the activity, kept as a Context.
     */
    private final Context context;
    /**
     * CoverStyle ordinal that decides the cell class for every row. The viewType argument of
     * onCreateViewHolder is not used for this.
     */
    private final int viewType;

    /**
     * コンストラクタ
     *
     * @param activity 親コンテキスト
     * @param items 表示情報一覧
     * @param type CoverStyleのordinal
     */
    public ContentsListAdapter2(BookshelfBaseActivity activity, ArrayList items, int type) {
        super(activity, items);
        viewType = type;
        context = activity;
    }
    /** リストの要素が無い場合の表示設定変更Listenerのインターフェイス*/
    public interface OnEmptyListener {
        public void onEmptyChanged( boolean empty );
    }

    /** コンテンツの項目クリック時のイベントを通知する */
    private void onItemClick(int pos, View view ) {
        // actionListener comes from the base adapter and must be set before any cell is tapped, or
        // this call throws NullPointerException.
        actionListener.onItemTap( view, pos );
    }

    /** コンテンツInfo取得 */
    @Override
    public ContentsListInfo findInfo(String id) {
        // Returns the first item whose content ID equals id. Every item must be a ContentsInfo
        // with a non-null ContentsListInfo and content ID.
        int number = items.size();
        for (int index = 0; index < number; index++) {
            ContentsInfo info = (ContentsInfo) items.get(index);
            ContentsListInfo list = info.getContentsListInfo();
            if (list.getContentId().equals(id)) {
                return list;
            }
        }
        // Only reached when no item matches, so the base adapter decides the result.
        return super.findInfo(id);
    }

    /** 該当コンテンツのレートを設定し、その位置を返す */
    @Override
    public int cancelProgress(String id, int rate) {
        // Stores the rate on the first matching item and returns its adapter position, so the
        // caller can refresh that row.
        int number = items.size();
        for (int index = 0; index < number; index++) {
            ContentsInfo info = (ContentsInfo) items.get(index);
            ContentsListInfo list = info.getContentsListInfo();
            if (list.getContentId().equals(id)) {
                list.setRate(rate);
                return index;
            }
        }
        // No match here, so the base adapter's position is returned instead.
        return super.cancelProgress(id, rate);
    }

    /** ダウンロードの状態を変更 */
    @Override
    public void onProgressChanged(String id, int progress) {
        // The base class runs first, then the status is written to the first matching item only.
        // An ID that matches nothing changes nothing here.
        super.onProgressChanged( id, progress );
        // 該当コンテンツのダウンロードステータスをセット
        int number = items.size();
        for (int index = 0; index < number; index++) {
            ContentsInfo info = (ContentsInfo) items.get(index);
            ContentsListInfo list = info.getContentsListInfo();
            if (list.getContentId().equals(id)) {
                list.setDlStatus(progress);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 表示情報クリア
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * 表示情報一覧取得
     */
    public List getItems2() {
        // Returns the adapter's own list, not a copy, so changes made by the caller show up in the
        // adapter.
        return items;
    }

    /**
     * このAdapterが持つ表示内容のページ数を取得する
     * @return 下部の各ページごとのインジケーター表示用のページ数
     */
    public int getPageCount() {
        // Uses double arithmetic so the division is not truncated. For example, 10 items with
        // spanCount 4 give 2.5, which ceil turns into 3 pages. An empty list gives 0.
        double listSize = items.size();
        int viewSize = spanCount;    // 1行に表示する要素数
        double listCell = listSize / viewSize;
        return (int)Math.ceil( listCell );
    }
    /**
     * レーティングされているContentを検索して取得する。
     * @return レーティングのあるContentInfo、ない場合はnull
     */
    public ContentsListInfo findRatedContent() {
        // Returns the first item with a non-zero rate, in list order, or null when every rate is
        // 0.
        ContentsListInfo checked = null;
        int number = items.size();
        for (int index = 0; index < number; index++) {
            ContentsInfo info = (ContentsInfo) items.get(index);
            ContentsListInfo list = info.getContentsListInfo();
            if (list.getRate() != 0) {
                checked = list;
                break;
            }
        }
        return checked;
    }

    @Override
    public ContentsInfo getItemAt( int index ){
        return (ContentsInfo)items.get(index);
    }

    /**
     * リストの要素が無い場合の表示設定変更Listenerを設定する。
     * @param listener 表示設定変更Listener
     */
    public void setEmptyListener( OnEmptyListener listener ) {
        emptyListener = listener;
    }

    /**
     * コンテンツラベルを押された時のClickListenerを設定する。
     * @param listener コンテンツリストItemの単品Click時のイベント処理
     */
    public void setClickListener( DatabaseManager.Task listener ) {
        clickListener = listener;
    }

    /** コンテンツなし表示判定
     */
    public void notifyEmptyState() {
        if ( emptyListener != null ) {
            // Fires on every call, not only when the state changes. If no listener is set, nothing
            // happens.
            emptyListener.onEmptyChanged( items.size() == 0 );
        }
    }

    /** コンテンツリストの表示内容を作成する */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ContentsInfo content = (ContentsInfo) items.get(pos);

        BaseCellView itemView = (BaseCellView)holder.itemView;
        Log.w("onBindViewHolder", itemView.toString());
        // Copies the adapter's current displayMode onto the cell before binding, so a reused cell
        // does not keep the mode from its last use.
        itemView.mode = this.displayMode;   // DisplayMode

        if (items != null) {
            // クリックイベントを一旦解除する
            itemView.setOnClickListener(null);
            // The cell gets the holder's layout position, while the click handler below captures
            // the pos argument.
            itemView.bind( content, holder.getLayoutPosition() );
            // クリック時のリスナを作成
            itemView.setOnClickListener(view -> {
                // pos is fixed when the row is bound and is only updated when the row is bound
                // again.
                onItemClick(pos, view);
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseCellView itemView;
        // Chooses the cell class from the constructor's style, so all rows of one adapter share a
        // cell type.
        if ( this.viewType == CoverStyle.COVER.ordinal() ) {
            itemView = new BookshelfItemView(activity, this);
        } else {
            itemView = new ContentsItemView(activity, this);
        }
        return new ItemViewHolder(itemView);
    }
}
