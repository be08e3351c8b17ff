package jp.co.solrodex.cmoatab.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.uiparts.UnReadBadgeView;

import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.R;
import app.util.AppUtils;

/**
 * Main menu layout containing navigation items for the app.
 *
 * This layout displays the primary navigation menu with different configurations
 * for logged-in and not-logged-in users, including badge notifications and
 * visual state management.
 *
 */
public class MainMenuLayout extends LinearLayout {

    /**
     * viewId names an existing view inside the inflated menu layout. menuId is the value stored as
     * that view's tag and sent to OnMainMenuListener.
     */
    private static class MenuItem {

        public int viewId;

        public int menuId;

        public int iconRes;

        public int titleRes;

        public MenuItem(int viewId, int menuId, int iconRes, int titleRes) {
            this.viewId = viewId;
            this.menuId = menuId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

    }

    /**
     * Wraps one menu view. If either argument is null, the wrapper stays empty and every setter
     * returns early.
     */
    private static class MenuItemView {

        private int menuId = 0;

        private View view = null;

        public MenuItemView(View view, MenuItem item) {
            if(view == null || item == null) return;

            this.view = view;
            this.menuId = item.menuId;

            setTitle(item.titleRes);
            // Starts inactive with a badge of 0. rebuildMenu then sets the real counts for menus 8
            // and 9.
            setActiveState(false);
            setBadgeNumber(0);

            // メニュー画像設定
            ImageView imageView = (ImageView)view.findViewById(R.id.menuItemIcon);
            if(imageView != null) imageView.setImageResource(item.iconRes);
        }

        public void setBadgeNumber(int number) {
            if(this.view == null) return;

            UnReadBadgeView badge = (UnReadBadgeView)this.view.findViewById(R.id.menuItemBadge);
            if(badge != null) badge.setBadgeNumber(number);
        }

        public void setActiveState(boolean isActive) {
            if(this.view == null) return;

            this.view.findViewById(R.id.menuItemIcon).setEnabled(!isActive);
            this.view.findViewById(R.id.menuItemTitle).setEnabled(!isActive);

            int visible = isActive ? View.VISIBLE : View.GONE;
            this.view.findViewById(R.id.menuItemSelectedMark).setVisibility(visible);
        }

        public void setPressedState(boolean isPressed) {
            if(this.view == null) return;

            this.view.findViewById(R.id.menuItemIcon).setPressed(isPressed);
            this.view.findViewById(R.id.menuItemTitle).setPressed(isPressed);
        }

        public void setTitle(int titleRes) {
            if(this.view == null) return;

            TextView titleTv = (TextView)this.view.findViewById(R.id.menuItemTitle);
            if(titleTv != null) {
                titleTv.setText(titleRes);
            }
        }
    }

    public interface OnMainMenuListener {
        void onMenuSelected(int menuId);
    }

    /**
     * Used when a user is logged in. narrowMenuItems is used otherwise.
     */
    private static final ArrayList<MenuItem> wideMenuItems = new ArrayList<MenuItem>() {
        {
            this.add(new MenuItem(R.id.menuItem5, 5, R.drawable.menuIcon5, R.string.menuLabel5));
            this.add(new MenuItem(R.id.menuItem6, 6, R.drawable.menuIcon6, R.string.menuLabel6));
            this.add(new MenuItem(R.id.menuItem52, 52, R.drawable.menuIcon52, R.string.menuLabel52));
            this.add(new MenuItem(R.id.menuItem7, 7, R.drawable.menuIcon7, R.string.menuLabel7));
            this.add(new MenuItem(R.id.menuItem43, 43, R.drawable.menuIcon43, R.string.menuLabel43));
            this.add(new MenuItem(R.id.menuItem8, 8, R.drawable.menuIcon8, R.string.menuLabel8));
            this.add(new MenuItem(R.id.menuItem9, 9, R.drawable.menuIcon9, R.string.menuLabel9));
            this.add(new MenuItem(R.id.menuItem11, 11, R.drawable.menuIcon11, R.string.menuLabel11));
            this.add(new MenuItem(R.id.menuItem12, 12, R.drawable.menuIcon12, R.string.menuLabel12));
        }
    };

    private static final ArrayList<MenuItem> narrowMenuItems = new ArrayList<MenuItem>() {
        {
            this.add(new MenuItem(R.id.menuItem3, 3, R.drawable.menuIcon3, R.string.menuLabel3));
            this.add(new MenuItem(R.id.menuItem52, 52, R.drawable.menuIcon52, R.string.menuLabel52));
            this.add(new MenuItem(R.id.menuItem9, 9, R.drawable.menuIcon9, R.string.menuLabel9));
            // Menu 11 uses a different view id here than in the wide list.
            this.add(new MenuItem(R.id.narrowMenuItem11, 11, R.drawable.menuIcon11, R.string.menuLabel11));
            // Menu 26 reuses menu 12's icon.
            this.add(new MenuItem(R.id.menuItem26, 26, R.drawable.menuIcon12, R.string.menuLabel26));
        }
    };

    // メニュー項目を一括管理
    private SparseArray<MenuItemView> menuViews = new SparseArray<>();

    // イベントリスナー
    private OnMainMenuListener listener = null;

    // 直近でアクティブになった画面
    private int activityId = 0;

    private Context context = null;

    public MainMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initLayout();
    }

    /**
     * Hides every previously tracked view first, so switching between lists leaves no stale item
     * visible. Views never tracked keep the visibility they were inflated with.
     */
    public void rebuildMenu() {
        // 一覧を非表示にしてリストをクリア
        for(int i = 0; i < this.menuViews.size(); i++) {
            this.menuViews.valueAt(i).view.setVisibility(View.GONE);
        }

        this.menuViews.clear();
        // Login state is read on every rebuild, so this must be called again after it changes.
        ArrayList<MenuItem> items = AppUtils.hasLoggedInUser(context) ? wideMenuItems : narrowMenuItems;

        CmoaApplication application = CmoaApplication.getInstance();

        // 表示する項目をリストに追加
        final int menuItemCount = items.size();

        for(int i = 0; i < menuItemCount; i++) {
            MenuItem item = items.get(i);
            int menuId = item.menuId;

            // メインメニュー初期化
            View view = this.findViewById(R.id.menuItemTitle);
            if (application.isTabletDevice()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            View menuView = this.findViewById(item.viewId);
            // The tag holds the menuId as an Integer. The touch listener casts it back to int, so
            // it must stay an Integer.
            menuView.setTag(item.menuId);
            menuView.setOnTouchListener(this.touchListener);
            menuView.setVisibility(View.VISIBLE);

            // メインメニューアイテムデータクラス作成
            MenuItemView menuItemView = new MenuItemView(menuView, item);

            // Badge counts are read once per rebuild: unread count from the database for menu 8,
            // pending count for menu 9. Other items keep 0. setBadgeCount updates them later.
            switch(menuId) {
                case 8:
                    // 未読件数取得処理
                    DatabaseManager dbManager = DatabaseManager.getInstance();
                    int newCount = dbManager.getUnReadNum2(this.getContext());
                    menuItemView.setBadgeNumber(newCount);
                    break;
                case 9:
                    int pendingCount = application.getInformationCount();
                    menuItemView.setBadgeNumber(pendingCount);
                    break;
                default:
                    break;
            }

            // Keyed by menuId, so a repeated menuId would replace the earlier entry. Iteration
            // order follows menuId, not list order.
            this.menuViews.put(item.menuId, menuItemView);
        }
    }

    /**
     * A menuId not in the current list is ignored.
     */
    public void setBadgeCount(int menuId, int count) {
        MenuItemView menuItemView = this.menuViews.get(menuId);
        if(menuItemView != null) {
            menuItemView.setBadgeNumber(count);
        }
    }

    /**
     * Active state remaps some screen ids, but pressed state compares the raw id. For screen 10,
     * item 9 becomes active while no item is shown pressed.
     */
    public void setActivityId(int activityId) {
        this.activityId = activityId;
        updateActiveItem(this.activityId);
        updateFocusedItem(this.activityId);
    }

    public void setOnMainMenuListener(OnMainMenuListener listener) {
        this.listener = listener;
    }

    private void updateActiveItem(final int activityId) {
        final int count = this.menuViews.size();
        for(int i = 0; i < count; i++) {
            MenuItemView itemView = this.menuViews.valueAt(i);
            // 一部の画面は対応するメニュー項目に置き換える
            int menuId = activityId;
            // Screens 10, 23 and 44 highlight menus 9, 12 and 5. Menu 12 exists only in the wide
            // list, so with the narrow list screen 23 highlights nothing.
            switch (activityId) {
                case 10:
                    menuId = 9;
                    break;
                case 23:
                    menuId = 12;
                    break;
                case 44:
                    menuId = 5;
                    break;
            }
            // At most one item is active, because menuIds are unique keys.
            itemView.setActiveState(itemView.menuId == menuId);
        }
    }

    /**
     * Initializes the menu layout.
     * The menu shares the width with an empty space to its right,
     * split by a configured percentage.
     */
    private void initLayout() {
        this.setOrientation(HORIZONTAL);
        // 比率指定
        int percent = getResources().getInteger(R.integer.mainMenuSpacerPercent);
        // For example, a percent of 25 gives weights of 0.75 for the menu and 0.25 for the spacer,
        // summing to 1.
        float spacerRatio = (float)percent / 100;

        // メニューレイアウトを追加
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.mainMenu, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f - spacerRatio);
        this.addView(layout, params);

        // 空のダミーレイアウトを追加
        LinearLayout dummyLayout = new LinearLayout(getContext());
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, spacerRatio);
        this.addView(dummyLayout, params);

        // メインメニュー初期化
        this.rebuildMenu();
    }

    /**
     * One listener instance serves every item, so moveCount and isCanceled are shared across
     * items.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        private int moveCount = 0;

        private boolean isCanceled = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateFocusedItem((int)v.getTag());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // More than 10 MOVE events in one gesture count as a cancel. The pressed mark
                    // returns to the current screen and the following UP selects nothing. Events
                    // are counted, not distance.
                    if(!this.isCanceled && ++this.moveCount > 10) {
                        updateFocusedItem(activityId);
                        this.moveCount = 0;
                        this.isCanceled = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    updateFocusedItem(activityId);
                    this.moveCount = 0;
                    this.isCanceled = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // Marks the tapped item active and notifies. activityId itself changes only
                    // through setActivityId. With no listener, or after a cancel, UP only resets
                    // the counters.
                    if(listener != null && !this.isCanceled) {
                        int menuId = (int)v.getTag();
                        updateActiveItem(menuId);
                        listener.onMenuSelected(menuId);
                    } else {
                        this.moveCount = 0;
                        this.isCanceled = false;
                    }
            }
            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still runs.
            return false;
        }
    };

    /**
     * Compares the raw id with no screen-to-menu remapping.
     */
    private void updateFocusedItem(int activityId) {
        for (int i = 0; i < this.menuViews.size(); i++) {
            MenuItemView itemView = this.menuViews.valueAt(i);
            itemView.setPressedState(itemView.menuId == activityId);
        }
    }
}
