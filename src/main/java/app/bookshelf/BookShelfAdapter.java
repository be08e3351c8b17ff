/*
 * Backs a bookshelf list in three modes held in mode: 1 lists shelves with title-count badges, 2
 * edits them with rename, delete, up and down controls, and 3 shows a grid that highlights the
 * shelf whose id equals selectedId. setShelves loads newly built BookShelfInfo objects into
 * shelves, and a second set into backupShelves. getView then picks a layout and one bind method
 * for each row, and the shared click and touch listeners read the row position back from view
 * tags. Edits change shelves in place, rewrite dispOrder through renumberShelves, are reported to
 * ShelfActionListener, and are redrawn by notifyShelfChanged on the main looper.
 */
package app.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.uiparts.BookBadgeView;
import jp.co.solrodex.cmoatab.R;
import app.tracing.MethodTracer;
import app.util.AppLogger;
import app.util.AppUtils;

public class BookShelfAdapter extends BaseAdapter {

    // ----------------------------------
    // Variables
    // ----------------------------------
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Holder of the row that getView is building at the moment; it is overwritten on every call,
     * so it only means something inside one getView call.
     */
    private ItemHolder currentHolder = null;

    private boolean dragging = false;
    // 1: title list, 2: shelf editing, 3: grid
    private int mode = 1;
    private ShelfActionListener actionListener = null;
    /**
     * Raw list whose elements are all BookShelfInfo; getItem casts them, so adding any other type
     * fails only when that row is read.
     */
    private ArrayList shelves = new ArrayList();
    /**
     * Filled by copyBackup with a separate set of BookShelfInfo objects built when setShelves is
     * called, so later edits to shelves do not reach it.
     */
    private ArrayList backupShelves = new ArrayList();

    /**
     * Shelf id that bindGridItem draws in red with a dimmed badge, and that the mode 3 touch
     * handling leaves without press feedback; 0 until setSelectedId is called.
     */
    private int selectedId = 0;

    /**
     * Ids of shelves taken out by removeShelf since the last setShelves; setShelfList clears it.
     */
    private ArrayList removedIds = new ArrayList();

    /**
     * Callbacks fired from the click and touch listeners; each position is an index into shelves
     * as it was when the row was tapped.
     */
    public interface ShelfActionListener {
        public void onRenameShelf(String name, int position);
        public void onDeleteShelf(int position, int bookShelfId);
        public void onShowTitles(int position, int bookShelfId);
        public void onDragEnd(int bookShelfId);
    }

    public interface ShelfMarker {

    }

    /**
     * Bound to the context's main looper in the constructor, so list refreshes always run on the
     * UI thread.
     */
    private Handler handler = null;
    /**
     * Routes taps by view id; bindShelfItem and getView store the row position as each control's
     * tag, and that tag is read back here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});

            // Rename passes the shelf's current name so the listener can prefill it.
            if (view.getId() == R.id.shelf_name){
                int position = (Integer)view.getTag();
                String currentName = getItem(position).getBookShelfName();
                getActionListener(BookShelfAdapter.this).onRenameShelf(currentName, position);

            } else if (view.getId() == R.id.shelf_toggle_btn){

                // Flips the per-shelf delete flag; the posted refresh makes bindShelfItem show
                // either the delete button or the arrows for that row.
                int position = (Integer) view.getTag();
                BookShelfInfo info = getItem(position);
                if (info.getOpenDeleteFlg()){
                    view.setSelected(false);
                    info.setOpenDeleteFlg(false);
                } else {
                    view.setSelected(true);
                    info.setOpenDeleteFlg(true);
                }
                notifyShelfChanged();

            } else if (view.getId() == R.id.shelf_delete_btn){
                int position = (Integer) view.getTag();
                BookShelfInfo shelfInfo = getItem(position);
                // The id is read before removeShelf, because after removal getItem(position)
                // returns the next shelf; an empty shelf is removed here at once, while a shelf
                // that holds titles is passed to onShowTitles.
                int count = shelfInfo.getTitleCount();
                int shelfId = shelfInfo.getBookShelfId();
                AppLogger.logDebug("Title count: " + count);
                if (count == 0){
                    // 空の本棚の場合
                    setDragging(BookShelfAdapter.this, true);
                    removeShelf(position);
                    getActionListener(BookShelfAdapter.this).onDeleteShelf(position, shelfId);

                } else {
                    // タイトルのある場合
                    getActionListener(BookShelfAdapter.this).onShowTitles(position, shelfId);
                }


            } else if (view.getId() == R.id.shelf_up_btn){
                // 本棚を上げる
                setDragging(BookShelfAdapter.this, true);
                // bindShelfItem hides the up arrow on row 1 and all controls on row 0, so from is
                // at least 2 here; for example from 3 gives to 2, and renumberShelves then writes
                // dispOrder 1..n.
                int from = (Integer) view.getTag();
                int to = from - 1;
                moveShelf(from, to);
                renumberShelves();

            } else if (view.getId() == R.id.shelf_down_btn){
                // 本棚を下げる
                setDragging(BookShelfAdapter.this, true);
                // The down arrow is hidden on the last row, so to stays inside the list; for
                // example from 2 in 5 shelves moves to 3.
                int from = (Integer) view.getTag();
                int to = from + 1;
                moveShelf(from, to);
                renumberShelves();

            } else if (view.getId() == R.id.shelf_to_contents_btn){
                getMarker(BookShelfAdapter.this);
                throw null;
            } else if (view.getId() == R.id.shelf_to_download_btn){
                getMarker(BookShelfAdapter.this);
                throw null;
            }
        }
    };

    /**
     * Row view tags hold the ItemHolder and nameView tags hold the position, both set in getView
     * before this listener is attached.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            final ItemHolder holder = (ItemHolder)view.getTag();
            final int clicked = (Integer)((ItemHolder) view.getTag()).nameView.getTag();
            int clickedId = getItem(clicked).getBookShelfId();

            // In mode 1, and in mode 3 for shelves other than the selected one, name and badge are
            // disabled while the finger is down and enabled again on up or cancel, which gives
            // press feedback.
            if (getMode(BookShelfAdapter.this) == 1){

                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        holder.nameView.setEnabled(false);
                        holder.badgeView.setEnabled(false);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holder.nameView.setEnabled(true);
                        holder.badgeView.setEnabled(true);
                        break;
                }

            } else if (getMode(BookShelfAdapter.this) == 3){

                if (clickedId != getSelectedId(BookShelfAdapter.this)){

                    switch (action){
                        case MotionEvent.ACTION_DOWN:
                            holder.nameView.setEnabled(false);
                            holder.badgeView.setEnabled(false);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            holder.nameView.setEnabled(true);
                            holder.badgeView.setEnabled(true);
                            break;
                    }

                }

            }

            // Every ACTION_UP in any mode reports the touched shelf id, and returning true
            // consumes the whole gesture on the row.
            switch (action){
                case MotionEvent.ACTION_UP:

                    getActionListener(BookShelfAdapter.this).onDragEnd(clickedId);
                    break;
            }

            return true;
        }
    };


    /**
     * The handler is built from the context's main looper, so notifyShelfChanged may be called
     * from any thread.
     */
    public BookShelfAdapter(Context context, ShelfActionListener listener){
        super();
        this.context = context;
        handler = new Handler(context.getMainLooper());
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionListener = listener;
    }


    /**
     * リスト中の本棚のIDを設定
     */
    public void setSelectedId(int shelfId){
        // Read by bindGridItem and the touch listener; the change shows on the next refresh.
        selectedId = shelfId;
    }

    /**
     * 本棚の内容をセット
     */
    public void setShelves(ArrayList shelves){
        // The backup is taken before the list is replaced, and both receive new BookShelfInfo
        // objects, so setters used on adapter rows do not change the caller's objects. No refresh
        // is posted here; setMode or notifyShelfChanged must follow.
        copyBackup(shelves);
        setShelfList(shelves);
    }


    /**
     * モードをセット
     */
    public void setMode(int mode){
        // Row layout and binding depend on mode, so every change posts a refresh.
        this.mode = mode;
        notifyShelfChanged();
    }

    @Override
    public int getCount() {
        // タブレットの場合はタイトル表示モードも追加のボタンを表示しない
        if (CmoaApplication.getInstance().isTabletDevice()){
            // Tablets never get the extra button row.
            return shelves.size();
        }

        // On phones in mode 1 one extra last row holds the contents and download buttons; 4
        // shelves give 5 rows, and position 4 is that row.
        if (mode == 1){
            return shelves.size() + 1;
        } else {
            return shelves.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // 項目のIDを設定
        final int currentId = position;

        // タブレットの場合はタイトル表示モードの時もボタンを非表示にする
        if (!CmoaApplication.getInstance().isTabletDevice() && mode == 1 && position == getCount() - 1){
            // This is the same test as the extra row in getCount; that row is inflated fresh each
            // time and never reuses convertView.
            view = inflater.inflate(R.layout.bookshelf_list_item_lastcell, null);
        } else {
            // A recycled view with id shelf_name_layout is inflated anew instead of reused; any
            // other recycled view must carry an ItemHolder tag.
            if (view == null || view.getId() == R.id.shelf_name_layout){
                currentHolder = new ItemHolder();
                view = inflater.inflate(R.layout.bookshelf_list_item, null);

                currentHolder.toggleView = (ImageView)view.findViewById(R.id.shelf_toggle_btn);
                currentHolder.nameView = (TextView)view.findViewById(R.id.shelf_name);
                currentHolder.upView = (ImageView)view.findViewById(R.id.shelf_up_btn);
                currentHolder.downView = (ImageView)view.findViewById(R.id.shelf_down_btn);
                currentHolder.deleteView = (TextView)view.findViewById(R.id.shelf_delete_btn);

                currentHolder.badgeView = (BookBadgeView)view.findViewById(R.id.shelf_grid_count);

                view.setTag(currentHolder);

            } else {
                currentHolder = (ItemHolder) view.getTag();
            }

        }

        // タブレットの場合はタイトル表示モードの時もボタンを非表示にする
        if (!CmoaApplication.getInstance().isTabletDevice() && mode == 1 && position == getCount() - 1){
            // The two buttons of the extra row share clickListener with the shelf rows.
            final Button contentsBtn = (Button)view.findViewById(R.id.shelf_to_contents_btn);
            final Button downloadBtn = (Button)view.findViewById(R.id.shelf_to_download_btn);

            switch (mode){
                case 1:

                    contentsBtn.setOnClickListener(clickListener);
                    downloadBtn.setOnClickListener(clickListener);

                    break;

                case 2:

                    contentsBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.GONE);
                    break;

            }

        } else {

            // position is below shelves.size() here, because the extra row was handled above.
            final BookShelfInfo info = (BookShelfInfo)shelves.get(position);
            final TextView nameView = currentHolder.nameView;
            // The touch listener reads the shelf index from this tag.
            nameView.setTag(position);
            view.setOnTouchListener(touchListener);

            // A mode outside 1 to 3 leaves the row bound as it was before.
            switch (mode){

                case 1:

                    bindTitleItem(currentHolder, info, currentId);
                    break;

                case 2:

                    bindShelfItem(currentHolder, info, currentId);
                    break;

                case 3:

                    bindGridItem(currentHolder, info, currentId);
                    break;
            }

        }

        return view;
    }

    /**
     * Whole rows are disabled in edit mode, so only the child controls react there.
     */
    @Override
    public boolean isEnabled(int position) {
        if (mode == 2){
            return false;
        }
        return true;
    }

    @Override
    public BookShelfInfo getItem(int position){
        return (BookShelfInfo) shelves.get(position);
    }

    /**
     * Posting lets data changes take effect at once while the redraw follows on the main thread;
     * each call queues its own refresh.
     */
    public void notifyShelfChanged(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The item is removed and then inserted at to, so indices count after removal; for [A,B,C],
     * from 1 to 2 gives [A,C,B]. Both indices must be inside the list.
     */
    private void moveShelf(int from, int to){

        BookShelfInfo from1 = getItem(from);
        this.shelves.remove(from1);
        this.shelves.add(to, from1);

        notifyShelfChanged();
    }

    /**
     * dispOrder is 1-based and follows list order, so the first shelf gets 1.
     */
    public void renumberShelves(){

        int i = 0;
        for (int size = shelves.size(); i < size; i++){
            getItem(i).setDispOrder( i + 1);
        }

        notifyShelfChanged();
    }

    /**
     * The id is recorded before removal; renumbering closes the gap so dispOrder stays 1..n.
     */
    public void removeShelf(int position){
        removedIds.add(getItem(position).getBookShelfId());
        shelves.remove(position);
        renumberShelves();
        notifyShelfChanged();
    }

    /**
     * Row 0 shows only its name and has no move, toggle or delete controls. On other rows the
     * delete toggle shows the delete button and hides the arrows; otherwise arrows depend on
     * position, e.g. with 4 shelves row 1 gets only down, row 2 both, row 3 only up, and with 2
     * shelves row 1 gets none.
     */
    private void bindShelfItem(ItemHolder holder, BookShelfInfo shelf, int position){

        int shelfLength = shelves.size();
        if (position == 0) {
            holder.upView.setVisibility(View.INVISIBLE);
            holder.downView.setVisibility(View.INVISIBLE);
            holder.toggleView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.badgeView.setVisibility(View.GONE);

        } else {

            holder.toggleView.setVisibility(View.VISIBLE);
            holder.toggleView.setOnClickListener(clickListener);
            holder.toggleView.setTag(position);
            holder.deleteView.setOnClickListener(clickListener);
            holder.deleteView.setTag(position);
            holder.upView.setOnClickListener(clickListener);
            holder.upView.setTag(position);
            holder.downView.setOnClickListener(clickListener);
            holder.downView.setTag(position);
            holder.badgeView.setVisibility(View.INVISIBLE);

            if (getItem(position).getOpenDeleteFlg()){
                // 削除ボタン表示ON
                holder.toggleView.setSelected(true);
                // 削除ボタン表示
                holder.deleteView.setVisibility(View.VISIBLE);
                // 本棚UP非表示
                holder.upView.setVisibility(View.INVISIBLE);
                // 本棚DOWN非表示
                holder.downView.setVisibility(View.INVISIBLE);

            } else {
                // 削除ボタン表示OFF
                holder.toggleView.setSelected(false);
                // 削除ボタン非表示
                holder.deleteView.setVisibility(View.INVISIBLE);

                // アローボタンのon off判定
                if (shelfLength == 2){
                    // アローボタン非表示
                    holder.upView.setVisibility(View.INVISIBLE);
                    holder.downView.setVisibility(View.INVISIBLE);
                } else if (position == 1){
                    // アローボタンDOWN
                    holder.upView.setVisibility(View.INVISIBLE);
                    holder.downView.setVisibility(View.VISIBLE);
                } else if (position == shelfLength - 1){
                    // アローボタンUP
                    holder.upView.setVisibility(View.VISIBLE);
                    holder.downView.setVisibility(View.INVISIBLE);
                } else {
                    // アローボタンUPDOWN
                    holder.upView.setVisibility(View.VISIBLE);
                    holder.downView.setVisibility(View.VISIBLE);
                }
            }

        }

        // In edit mode every row's name, row 0 included, opens rename through clickListener.
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(shelf.getBookShelfName());
        holder.nameView.setOnClickListener(clickListener);
        holder.nameView.setTag(position);
    }

    /**
     * Listeners are cleared because views are recycled across modes, so controls bound in edit
     * mode do not fire actions in title mode.
     */
    private void bindTitleItem(ItemHolder holder, BookShelfInfo shelf, int position){

        holder.upView.setVisibility(View.INVISIBLE);
        holder.upView.setOnClickListener(null);
        holder.downView.setVisibility(View.INVISIBLE);
        holder.downView.setOnClickListener(null);
        holder.deleteView.setVisibility(View.INVISIBLE);
        holder.deleteView.setOnClickListener(null);

        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(shelf.getBookShelfName());
        holder.nameView.setClickable(false);

        holder.toggleView.setVisibility(View.GONE);
        holder.toggleView.setOnClickListener(null);

        int count = shelf.getTitleCount();

        holder.badgeView.setBadgeNumber(count);
        holder.badgeView.setVisibility(View.VISIBLE);
    }

    /**
     * The selected shelf gets red text and a badge alpha of 60 out of 255; others get the selector
     * color and full alpha. If loading the selector throws, the error is logged and the text color
     * is left unchanged.
     */
    private void bindGridItem(ItemHolder holder, BookShelfInfo info, int position){

        holder.toggleView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        holder.upView.setVisibility(View.GONE);
        holder.downView.setVisibility(View.GONE);

        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(info.getBookShelfName());

        int count = info.getTitleCount();

        holder.badgeView.setBadgeNumber(count);
        holder.badgeView.setVisibility(View.VISIBLE);

        int id = info.getBookShelfId();

        Resources res = context.getResources();

        if (id == selectedId){

            holder.nameView.setTextColor(AppUtils.getColorCompat(context, R.color.red));
            holder.badgeView.setImageAlpha(60);

        } else {


            try {
                holder.nameView.setTextColor(res.getColorStateList(R.color.bookshelf_grid_title_color_selector));
            } catch (Exception e){
                AppLogger.logDebug(e.toString());
            }
            holder.badgeView.setImageAlpha(255);
        }


    }

    /**
     * データのコピーを作成
     */
    private void copyBackup(ArrayList targetShelves){
        // Cleared first, so calling it twice does not duplicate entries; each copy is built from
        // the six getter values.
        backupShelves.clear();
        for (int i = 0; i < targetShelves.size(); i++){
            BookShelfInfo info = (BookShelfInfo)targetShelves.get(i);
            BookShelfInfo newInfo = new BookShelfInfo(
                    info.getBookShelfId(),
                    info.getBookShelfName(),
                    info.getTitleCount(),
                    info.getDispFlg(),
                    info.getDispOrder(),
                    info.getTitleUpdateDate()
            );
            backupShelves.add(newInfo);
        }
    }

    private void setShelfList(ArrayList list){
        // Removal tracking starts over on every load.
        this.removedIds.clear();
        this.shelves.clear();
        for (int i = 0; i < list.size(); i++){
            BookShelfInfo info = (BookShelfInfo)list.get(i);
            AppLogger.logEmptyDebug();
            BookShelfInfo newInfo = new BookShelfInfo(
                    info.getBookShelfId(),
                    info.getBookShelfName(),
                    info.getTitleCount(),
                    info.getDispFlg(),
                    info.getDispOrder(),
                    info.getTitleUpdateDate()
            );

            shelves.add(newInfo);
        }
    }

    // -------------------
    // Sub Classes
    // -------------------

    private static class ItemHolder {
        /**
         * Views are looked up once when the row is inflated and reused on recycle.
         */
        ImageView toggleView;
        TextView nameView;
        ImageView upView;
        ImageView downView;
        TextView deleteView;

        BookBadgeView badgeView;
    }

    /**
     * Static accessors used by the anonymous listeners to read and write adapter state.
     */
    static int getSelectedId(BookShelfAdapter adapter) {
        return adapter.selectedId;
    }

    static ShelfActionListener getActionListener(BookShelfAdapter adapter) {
        return adapter.actionListener;
    }

    static ShelfMarker getMarker(BookShelfAdapter adapter) {
        return null;
    }

    static int getMode(BookShelfAdapter adapter) {
        return adapter.mode;
    }

    static void setDragging(BookShelfAdapter adapter, boolean value) {
        adapter.dragging = value;
    }

}
