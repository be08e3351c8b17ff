/*
 * Builds the settings menu from a fixed set of rows in the activity layout, shows only the rows
 * allowed for the current login state, and reports taps to the host activity by position.
 * ITEM_LIST names every row and ITEM_ABOUT_LIST the subset shown with no logged-in user. onResume
 * hides every row, shows the chosen list's rows, tags each with its index and, outside single-pane
 * mode, highlights one. onClick passes that index to the listener obtained in onAttach and moves
 * the highlight. The last index, mSelectItemtag, survives recreation through onSaveInstanceState
 * and onCreateView.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.AppLogger;
import app.util.AppUtils;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

/******************************************************************************
 * 設定画面Menu向けFragment定義です。
 *
 * 内部にintreface定義を含みます。
 *****************************************************************************/
public class SettingMenuFragment extends BaseFragment implements View.OnClickListener {

    /** 設定画面メニュー選択Listener */
    public interface OnSettingMenuItemListener {
        /**
         * 設定画面のメニューアイテムが選択されたことを通知します。
         * 
         * @param position 選択されたプルダウンメニューのポジションID
         */
        public void onItemSelected(int position);

        /**
         * onResume uses the answer to pick the row to highlight: the saved position when true,
         * index 4 when false.
         */
        public boolean getSettingMenuCall();
    }

    /***************************************************************************
     * MenuItemHolder
     **************************************************************************/

    /**
     * 設定 Menuの項目一つ分を管理します。
     * 
     */
    private static class MenuItemHolder {

        /** メニュー項目View */
        private View itemView = null;

        /**
         * インスタンスが生成可能です。 ViewがNULLの場合何もしない作りにしています。
         * 
         * @param item メニューBOX View
         * @param info MenuItemInfo
         */
        public MenuItemHolder(final View item, final MenuItemInfo info) {
            // A holder built with a null view or info keeps itemView null, and setTitle then does
            // nothing, so such a holder does no harm instead of failing.
            if (item == null || info == null) {
                return;
            }
            this.itemView = item;
            setTitle(info.textId);
        }

        /**
         * メニュータイトルを設定します。
         * 
         * @param resId タイトルに該当するid
         */
        public void setTitle(final int resId) {
            if (itemView == null) {
                return;
            }

            // The title view is looked up inside the row on each call; a row layout without it
            // leaves the title untouched.
            final TextView title = (TextView) itemView.findViewById(R.id.setting_menu_item_title);
            if (title != null) {
                title.setText(resId);
            }
        }
    }

    /***************************************************************************
     * MenuItemInfo
     **************************************************************************/

    /**
     * 設定画面メニュー一つ分の情報を扱うクラスです。
     * 
     */
    private static class MenuItemInfo {
        /** メニュー項目ID */
        public int itemId = (-1);
        /** メニュー項目タイトルID */
        public int textId = (-1);

        /**
         * インスタンスが生成可能です。
         * 
         * @param id メニュー項目ID
         * @param rid メニュー項目タイトルID
         */
        public MenuItemInfo(final int id, final int rid) {
            this.itemId = id;
            this.textId = rid;
        }
    }

    /***************************************************************************
     * static
     **************************************************************************/
    /** item配列 */
    private static final ArrayList<MenuItemInfo> ITEM_LIST = new ArrayList<MenuItemInfo>() {
        {
            // メニューリストを作ります。
            add(new MenuItemInfo(R.id.setting_menu_row1, R.string.setting_menu_title1));
            add(new MenuItemInfo(R.id.setting_menu_row2, R.string.setting_menu_title2));
            add(new MenuItemInfo(R.id.setting_menu_row3, R.string.setting_menu_title3));
            add(new MenuItemInfo(R.id.setting_menu_row4, R.string.setting_menu_title4));
            add(new MenuItemInfo(R.id.setting_menu_row5, R.string.setting_menu_title5));
            add(new MenuItemInfo(R.id.setting_menu_row6, R.string.setting_menu_title6));
            add(new MenuItemInfo(R.id.setting_menu_row7, R.string.setting_menu_title7));
            add(new MenuItemInfo(R.id.setting_menu_row8, R.string.setting_menu_title8));
            add(new MenuItemInfo(R.id.setting_menu_row9, R.string.setting_menu_title9));
            add(new MenuItemInfo(R.id.setting_menu_row10, R.string.setting_menu_title10));
            add(new MenuItemInfo(R.id.setting_menu_row11, R.string.setting_menu_title11));
        }
    };

    /*** 未ログインユーザーのお知らせが表示される */
    private static final ArrayList<MenuItemInfo> ITEM_ABOUT_LIST = new ArrayList<MenuItemInfo>() {
        {
            // Holds the last four rows of ITEM_LIST, rows 8 to 11, in the same order. Positions
            // are indexes in the list shown, so here they restart at 0: row 8 is reported as
            // position 0.
            add(new MenuItemInfo(R.id.setting_menu_row8, R.string.setting_menu_title8));
            add(new MenuItemInfo(R.id.setting_menu_row9, R.string.setting_menu_title9));
            add(new MenuItemInfo(R.id.setting_menu_row10, R.string.setting_menu_title10));
            add(new MenuItemInfo(R.id.setting_menu_row11, R.string.setting_menu_title11));
        }
    };

    /* 変数 */
    /** 設定画面MenuList配列 */
    private final SparseArray<MenuItemHolder> mSettingItemMap = new SparseArray<MenuItemHolder>();
    /** 設定画面メニュー選択Listener */
    private OnSettingMenuItemListener mItemSelectedListener = null;

    /** 現在選択中のMenuView */
    private View mOldView = null;
    /** 選択中メニュー位置の保存キー */
    public final String SelectItemtag_SAVE_KEY = "jp.co.solrodex.cmoatab.SettingMenuFragment.mSelectItemtag";
    /**
     * Index, within the list shown, of the last tapped row; 0 when nothing was saved.
     */
    private int mSelectItemtag = 0;

    /***************************************************************************
     * コンストラクタ
     **************************************************************************/
    public SettingMenuFragment() {
        super();
    }

    /***************************************************************************
     * その他(public, protected, private)
     **************************************************************************/
    @Override
    protected void callBackApi(final Message msg) {
    }

    /***************************************************************************
     * インターフェースの実装
     **************************************************************************/
    /***** OnClickListener *****/
    @Override
    public void onClick(final View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        // Taps are ignored when the host does not implement the listener. The tag holds the row's
        // index in the list shown, set in onResume, not its place in ITEM_LIST: with no login,
        // tapping row 9 reports 1.
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected((int) v.getTag());
            mSelectItemtag = (int) v.getTag();

            // On a phone no row keeps a selected state; elsewhere the highlight moves from the row
            // in mOldView to the tapped one, so only the tapped row stays selected.
            if (!isPhone()) {
                if (mOldView != null) {
                    mOldView.setSelected(false);
                }
                mOldView = v;
                v.setSelected(true);
            }
        }

    }

    /***************************************************************************
     * ライフサイクル系のメソッド
     **************************************************************************/
    /**
     * フラグメントが、作成されたアクティビティに添付されたときに呼び出されます。
     * 
     * @param activity アクティビティ。
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // If the host does not implement OnSettingMenuItemListener, the failure is only logged and
        // the listener stays null, so taps do nothing.
        try {
            mItemSelectedListener = (OnSettingMenuItemListener) activity;
        } catch (ClassCastException e) {
            AppLogger.logDebug(e.toString());
        }
    }

    /**
     * このフラグメントのユーザーインターフェイスを作成するためにコールバックされます。
     * 
     * @param inflater レイアウトをインフレートするLayoutinflater。
     * @param container 非nullの場合は、ビューの親ビュー。
     * @param savedInstanceState nullでない場合は、このフラグメントは以前に保存された状態から再構築されています。
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Inflated without a parent, so the layout root's own layout parameters are not applied;
        // the fragment framework attaches the returned view.
        final View root = inflater.inflate(
                R.layout.fragment_setting_menu, null);

        // On a phone both dividers get new parameters: full width, 1 pixel high and a 12-pixel top
        // margin, since LayoutParams and setMargins take pixels.
        if (isPhone()) {
            final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1);
            param.setMargins(0, 12, 0, 0);

            final View vi = (View) root.findViewById(R.id.setting_menu_divider_first);
            final View vii = (View) root.findViewById(R.id.setting_menu_divider_second);

            vi.setLayoutParams(param);
            vii.setLayoutParams(param);
        }

        // The saved position is restored here, before onResume uses it to pick the highlighted
        // row; getInt gives 0 if the key is missing.
        if (savedInstanceState == null) {
            mSelectItemtag = 0;
        } else {
            mSelectItemtag = savedInstanceState.getInt(SelectItemtag_SAVE_KEY);
        }

        return root;
    }

    /**
     * フラグメントがユーザーに再び表示されたときに呼び出されます。
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSettingItemMap.size() > 0) {
            mSettingItemMap.clear();
        }

        // リストの構築
        final ArrayList<MenuItemInfo> list = AppUtils.hasLoggedInUser(requireContext()) ? ITEM_LIST : ITEM_ABOUT_LIST;

        // 全メニューを一旦非表示にし、有効なリストの項目のみ下で表示します。
        for (final MenuItemInfo all : ITEM_LIST) {
            // Rows are looked up in the activity's view tree, so their ids must be there by the
            // time onResume runs. Hiding runs over all of ITEM_LIST, so any row that is not in the
            // chosen list stays GONE.
            final View row = getActivity().findViewById(all.itemId);
            if (row != null) {
                row.setVisibility(View.GONE);
            }
        }

        final int size = list.size();
        // Unlike the hiding loop, this loop has no null check, so every id in the chosen list must
        // resolve to a view.
        for (int i = 0; i < size; i++) {
            final MenuItemInfo rec = list.get(i);
            // アイテムを復元します
            final View obj = getActivity().findViewById(rec.itemId);
            // メニューを表示にします。
            obj.setVisibility(View.VISIBLE);

            obj.setOnClickListener(this);
            // The tag is the index in the chosen list, and onClick reports it as the position.
            obj.setTag(i);

            // A row is highlighted here only outside single-pane mode and only while mOldView is
            // null, so a row highlighted earlier, by a tap or by a previous resume, keeps its
            // highlight.
            if (!getAppication().isSinglePane()) {
                if (mItemSelectedListener != null) {
                    if (i == mSelectItemtag
                            && mItemSelectedListener.getSettingMenuCall()) {
                        if (mOldView == null) {
                            obj.setSelected(true);
                            mOldView = obj;
                        }
                    } else if (i == 4 && !mItemSelectedListener.getSettingMenuCall()) {
                        if (mOldView == null) {
                            obj.setSelected(true);
                            mOldView = obj;
                        }
                    }
                }
            }

            // Keyed by the same index as the tag; each holder sets its row's title from the
            // entry's string resource.
            mSettingItemMap.put(i, new MenuItemHolder(obj, rec));
        }

    }

    /**
     * フラグメントの現在の状態を保存する機会を持っています、その後、メモリに復元し、再び新しいインスタンスの
     * フラグメントに戻すことができます。
     * 
     * @param outState 持っている追加のデータを配置する場所は、保存されるフラグメントの移動。
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SelectItemtag_SAVE_KEY, mSelectItemtag);
    }
}
