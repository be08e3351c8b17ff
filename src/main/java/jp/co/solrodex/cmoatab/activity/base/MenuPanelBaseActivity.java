/*
 * Supplies shared state and behaviour for panel activities. It holds the footer bar, main menu,
 * panel layout and panelState: 1 is centered, 2 is shifted right with the menu showing, and 3 is
 * shifted left. Footer and menu listeners route clicks to navigation or finishWithResult. The
 * panel moves only through togglePanel and slidePanel, which set animating and start a
 * TranslateAnimation. When the animation ends, its listener lays the panel out for the new state
 * and clears animating. Subclasses must assign panelLayout and menuLayout before slides work. The
 * file also queues bookshelf sync requests through DatabaseManager and decides, per activity id,
 * whether the menu or a swipe is allowed.
 */
package jp.co.solrodex.cmoatab.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

import app.data.DatabaseManager;
import app.ui.overlay.ControlBar;
import app.panel.ApiRequest;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfTitleMovApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleRequest;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.menu.MainMenuLayout;
import jp.co.solrodex.cmoatab.menu.MainPanelLayout;

public abstract class MenuPanelBaseActivity
        extends AppBaseActivity {
    /*
     * オーバーレイフッター
     */
    protected ControlBar footerNav = null;
    /*
     * メインメニュー
     */
    protected MainMenuLayout menuLayout = null;
    /*
     * メインパネル制御用レイアウト
     */
    protected MainPanelLayout panelLayout = null;
    /*
     * アニメーションフラグ
     */
    protected boolean animating = false;
    /*
     * 現在のメインパネルの状態 (デフォルト:1)
     */
    protected int panelState = 1;
    /*
     * パネルスライド動作をブロックするか否か
     */
    protected boolean panelLocked = false;
    /*
     * ページモード
     */
    protected int pageMode = 0;
    /**
     * Set by onActivityResult for request code 16 and consumed by the subclass's checkDataMove to
     * keep panelState.
     */
    protected boolean resultPending = false;

    /*
     * オーバーレイメニューのリスナ
     */
    protected ControlBar.Callback panelListener = new ControlBar.Callback() {
        @Override
        public void onItemClicked(int id) {
            // Clicks are ignored while isDelayed() is true; otherwise delayNotify() runs before
            // anything else.
            if (MenuPanelBaseActivity.this.isDelayed()) {
                return;
            }
            MenuPanelBaseActivity.this.delayNotify();
            // During a slide the click is dropped, and the footer selection is reset to the
            // current activity so the tapped item does not stay highlighted.
            if (MenuPanelBaseActivity.this.animating) {
                ControlBar localControlBar =
                        MenuPanelBaseActivity.this.footerNav;
                if (localControlBar != null) {
                    localControlBar.updateSelection(
                            MenuPanelBaseActivity.this.getActivityId());
                }
                return;
            }
            // Click tracking happens before the navigation starts.
            MenuPanelBaseActivity.routeFooterNavigation(
                    MenuPanelBaseActivity.this, id);
            // activityReset records whether the user reselected the screen already shown.
            if (id == MenuPanelBaseActivity.this.getActivityId()) {
                MenuPanelBaseActivity.this.activityReset = true;
            } else {
                MenuPanelBaseActivity.this.activityReset = false;
            }
            MenuPanelBaseActivity.this
                    .startActivityWithFlags(id, 603979776);
        }

        @Override
        public void onModeClicked(int mode) {
            // Modes 100 to 103 go to hooks that do nothing unless overridden; any other mode is
            // ignored.
            switch (mode) {
                case 100:
                    MenuPanelBaseActivity.this.onPanelCommand100();
                    break;
                case 101:
                    MenuPanelBaseActivity.this.onPanelCommand101();
                    break;
                case 102:
                    MenuPanelBaseActivity.this.onPanelCommand102();
                    break;
                case 103:
                    MenuPanelBaseActivity.this.onPanelCommand103();
                    break;
            }
        }
    };

    /*
     * メインメニューのリスナ
     */
    protected MainMenuLayout.OnMainMenuListener menuListener =
            new MainMenuLayout.OnMainMenuListener() {
                @Override
                public void onMenuSelected(int selectedActivityId) {
                    // -1 is ignored outright.
                    if (selectedActivityId == -1) {
                        return;
                    }
                    if ((MenuPanelBaseActivity.this.animating)
                            || (MenuPanelBaseActivity.this.isDelayed())) {
                        return;
                    }
                    MenuPanelBaseActivity.this.delayNotify();
                    // Choosing the current screen finishes nothing. Id 26 finishes with result 12,
                    // except when this is already activity 12.
                    if (selectedActivityId !=
                            MenuPanelBaseActivity.this.getActivityId()) {
                        if (selectedActivityId == 26) {
                            if (MenuPanelBaseActivity.this.getActivityId() != 12) {
                                MenuPanelBaseActivity.this.finishWithResult(12);
                            }
                        } else {
                            MenuPanelBaseActivity.this.finishWithResult(
                                    selectedActivityId);
                        }
                    }
                    // This runs even after finishWithResult: outside extended mode, choosing id 8
                    // also slides the panel back to center.
                    if ((!MenuPanelBaseActivity.this.getCmoaAppInstance().isExtendedMode()) &&
                            (selectedActivityId == 8)) {
                        MenuPanelBaseActivity.this.togglePanel(1);
                    }
                }
            };

    /*
     * タッチイベントを吸い込むリスナ
     */
    protected View.OnTouchListener touchBlocker =
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true marks every event as handled.
                    return true;
                }
            };

    /**
     * Logs a button click only for a fixed set of footer ids, and the set depends on login. Id 13
     * is logged in both cases; any other id logs nothing.
     */
    private void trackFooterNavi(int patchId) {
        if (isLogin()) {
            switch (patchId) {
                case 5:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_purchased.name());
                    break;
                case 6:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_read.name());
                    break;
                case 7:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_downloaded.name());
                    break;
                case 13:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_web.name());
                    break;
                default:
                    break;
            }
        } else {
            switch (patchId) {
                case 3:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_login.name());
                    break;
                case 9:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_information.name());
                    break;
                case 13:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_web.name());
                    break;
                case 42:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_beginners_guide.name());
                    break;
                case 52:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.footer_navi_free.name());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static entry used by the footer listener to reach the private tracking method.
     */
    static void routeFooterNavigation(MenuPanelBaseActivity activity, int page) {
        activity.trackFooterNavi(page);
    }

    /**
     * The end handler removes the fill-after transform before laying the panel out at its target
     * state. Otherwise the kept translation would be drawn on top of the new position. Only after
     * that is animating cleared.
     */
    private Animation.AnimationListener createSlideAnimationListener(final int panelState) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // アニメーションの後始末処理
                MenuPanelBaseActivity.this.panelLayout.setAnimation(null);
                // パネルを新しい領域に配置
                MenuPanelBaseActivity.this.layoutPanel(panelState);
                // アニメーション処理終了の通知
                MenuPanelBaseActivity.this.animating = false;
                return;
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }
        };
    }

    /**
     * メインパネルのスライドを開始します
     *
     * @return アニメーション処理を開始した場合は true、パネルの状態変化
     * を拒否した場合は false
     */
    private boolean slidePanel(int p1, long p2)
    {
        /*
         * アニメーション開始判定
         */
        if (MenuPanelBaseActivity.this.animating) {
            // Refuses without changing state when a slide is already running or there is no panel.
            return false;
        }
        if (MenuPanelBaseActivity.this.panelLayout == null) {
            return false;
        }
        int state;
        int offsetPixel;
        {// 初期値設定
            // The offset starts as the full panel width and is later negated or moved into the
            // target.
            offsetPixel = MenuPanelBaseActivity
                    .this.getPanelWidth();
        }
        boolean willAnimationStart;
        int offsetTx;
        // Opening to 2 or 3 is allowed only from the centered state. Example: with width 800,
        // opening to 2 animates from 0 to 800, and opening to 3 from 0 to -800.
        if ((p1 == 2) || (p1 == 3)){
            /*
             * 中央にある場合のみ左右へ移動する
             */
            if (MenuPanelBaseActivity.this.panelState != 1) {
                return false;
            }
            if (p1 == 2) {
                // Opening right shows the menu and refreshes its badge counts; 0 and 8 are
                // View.VISIBLE and View.GONE.
                MenuPanelBaseActivity.this.menuLayout.setVisibility(0);
                MenuPanelBaseActivity.this.updateMenuCounts();
                if (isLogin()) {
                    AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.menu_open.name());
                }
            } else {
                MenuPanelBaseActivity.this.menuLayout.setVisibility(8);
                offsetPixel = -offsetPixel;
                if (getActivityId() == 5) {
                    AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.bookshelf_edit.name());
                }
            }
            offsetTx = offsetPixel;
            offsetPixel = 0;
            willAnimationStart = true;
        } else {
            // Any other target closes the panel. Hold is released first so a normal layout pass
            // can place it centered.
            MenuPanelBaseActivity.this.panelLayout.setHoldLayout(false);
            state = MenuPanelBaseActivity.this.panelState;
            // Already centered: nothing animates and false is returned, though hold has still been
            // released.
            if (state == 1) {
                offsetPixel = 0;
                offsetTx = 0;
                willAnimationStart = false;
            } else {
                {
                    /*
                     * パネルが右にある場合は左に戻すピクセル数を逆
                     * 転させる。
                     */
                    if (MenuPanelBaseActivity.this
                            .panelState == 3) {
                        // Closing from state 3 starts at -800 instead of 800, so the panel slides
                        // back toward center from the left.
                        offsetPixel = -offsetPixel;
                    }
                    offsetTx = 0;
                    willAnimationStart = true;
                }
            }
        }
        if (willAnimationStart)
        {
            // メインパネル状態の更新
            MenuPanelBaseActivity.this.panelState = p1;
            MenuPanelBaseActivity.this.animating = true;
            {
                // 平行移動アニメーション
                Animation slideAnim = new TranslateAnimation(offsetPixel, offsetTx, 0.0f, 0.0f);
            /*
             * p2ms を消費してアニメーション
             */
                slideAnim.setDuration(p2);
                {
                         /* アニメーション終了後にその位置を維持する設定 */
                    slideAnim.setFillAfter(true);
                    slideAnim.setAnimationListener(createSlideAnimationListener(p1));
                }
                MenuPanelBaseActivity.this
                        .panelLayout.startAnimation(slideAnim);
                // The panel is placed at the origin at once. The animation deltas are relative to
                // this, so closing from state 2 runs 800 to 0 and starts where the panel was
                // drawn.
                MenuPanelBaseActivity.this.panelLayout.layout(0, 0,
                        MenuPanelBaseActivity.this.panelLayout
                                .getWidth(),
                        MenuPanelBaseActivity.this.panelLayout
                                .getHeight());
            }
        }
        return willAnimationStart;


    }

    /**
     * Reads the shelf's title update date. On ExceptionBase it logs, runs the query error handler
     * and queues nothing. Otherwise it builds a title sync request and passes its URL and the date
     * to insertSyncInfo. Shelf ids are "shelfId,contentsId" in both branches; for example, 3 and 7
     * give "3,7".
     */
    protected void syncTitleShelf(int shelfId, int contentsId, String[] shelfIdList)
    {
        android.content.Context applicationContext = getApplicationContext();
        DatabaseManager databaseInstance = DatabaseManager.getInstance();
        String titleUpdateDt;
        try {
            titleUpdateDt = databaseInstance.getBookShelfById(applicationContext, shelfId).getTitleUpdateDate();
        } catch (ExceptionBase exceptionBase) {
            AppLogger.logError(exceptionBase.getErrorCode());
            errorHandler.execute(DatabaseManager.Task.TaskMode.query);
            return;
        }
        boolean allTitles;
        String shelfIds;
        StringBuilder shelfIdBuilder = new StringBuilder();
        // A null list means all titles, with an empty title id string.
        if (shelfIdList == null)
        {
            allTitles = true;
            shelfIds = (new StringBuilder())
                    .append(shelfId).append(",").append(contentsId).toString();
        } else
        {
            int cnt = 0;
            // Joins with a comma between items, none trailing: {"a","b"} gives "a,b". An empty
            // array gives "" but still sends allTitles 0.
            while (cnt < shelfIdList.length) {
                shelfIdBuilder.append(shelfIdList[cnt]);
                cnt++;
                if (cnt < shelfIdList.length) {
                    shelfIdBuilder.append(",");
                }
            }
            allTitles = false;
            shelfIds = (new StringBuilder())
                    .append(shelfId).append(",").append(contentsId).toString();
        }
        SyncBookShelfTitleRequest request = new SyncBookShelfTitleRequest();
        request.setTitleUpdateDt(titleUpdateDt);
        request.setAllTitles(allTitles ? 1 : 0);
        request.setTitleIds(shelfIdBuilder.toString());
        request.setShelfIds(shelfIds);
        databaseInstance.insertSyncInfo(applicationContext,
                (new SyncBookShelfTitleMovApiAccessor(applicationContext, request))
                        .getRequestUrl(), titleUpdateDt);
    }


    /**
     * Like syncTitleShelf, but the caller supplies the update date, so no lookup can fail. Shelf
     * ids is only the shelf id, and a null list again means all titles.
     */
    protected void syncTitleShelfWithDate(int shelfId, String[] contentsIdList, String titleUpdateDt)
    {
        android.content.Context applicationContext = getApplicationContext();
        DatabaseManager databaseInstance = DatabaseManager.getInstance();
        String shelfIds = String.valueOf(shelfId);
        boolean allTitles;
        StringBuilder contentsIdBuilder = new StringBuilder();
        if (contentsIdList == null) {
            allTitles = true;
        } else {
            int i = 0;
            while (i < contentsIdList.length) {
                contentsIdBuilder.append(contentsIdList[i]);
                i++;
                if (i < contentsIdList.length) {
                    contentsIdBuilder.append(",");
                }
            }
            allTitles = false;
        }
        SyncBookShelfTitleRequest request = new SyncBookShelfTitleRequest();
        request.setTitleUpdateDt(titleUpdateDt);
        request.setAllTitles(allTitles ? 1 : 0);
        request.setTitleIds(contentsIdBuilder.toString());
        request.setShelfIds(shelfIds);
        databaseInstance.insertSyncInfo(applicationContext, (new SyncBookShelfTitleMovApiAccessor(applicationContext, request)).getRequestUrl(), titleUpdateDt);
    }

    // 本棚同期処理
    protected void syncBookShelves()
    {
        android.content.Context applicationContext = getApplicationContext();
        DatabaseManager databaseInstance = DatabaseManager.getInstance();
        ArrayList<BookShelfInfo> bookShelfList = databaseInstance.getBookShelfList(applicationContext);
        int bookShelfListLength = bookShelfList.size();
        for (int i = 0; i < bookShelfListLength; i++) {
            int shelfId = bookShelfList.get(i).getBookShelfId();
            int dispOrder = bookShelfList.get(i).getDispOrder();
            // Shelf 0 must have order 1 and every other shelf a positive order. Any violation logs
            // and returns before a request is built.
            if (shelfId == 0)
            {
                if (dispOrder != 1) {
                    AppLogger.logError("Error: Default shelf's order isn't first.");
                    return;
                }
            } else if (dispOrder <= 0) {
                AppLogger.logError("Error: Shelf's order is under 0.");
                return;
            }
        }
        String bookshelfSyncDate = databaseInstance.getStringSetting(applicationContext, "KEY_BOOKSHELF_SYNC_DATE");
        StringBuilder shelfIds = new StringBuilder();
        StringBuilder shelfNames = new StringBuilder();
        StringBuilder sequences = new StringBuilder();
        for (int i = 0; i < bookShelfListLength; i++) {
            BookShelfInfo shelfInfo = bookShelfList.get(i);
            shelfIds.append(shelfInfo.getBookShelfId());
            shelfNames.append(shelfInfo.getBookShelfName());
            sequences.append(shelfInfo.getDispOrder());
            // The three lists are joined in parallel so positions match. Example: shelves
            // (0,"A",1) and (4,"B",2) give "0,4", "A,B" and "1,2".
            if (i + 1 < bookShelfListLength) {
                shelfIds.append(",");
                shelfNames.append(",");
                sequences.append(",");
            }
        }
        SyncBookShelfRequest request = new SyncBookShelfRequest();
        request.setBookShelfUpdateDate(bookshelfSyncDate);
        request.setShelfIds(shelfIds.toString());
        request.setShelfNms(shelfNames.toString());
        request.setShelfMov(sequences.toString());
        databaseInstance.insertSyncInfo(applicationContext, (new SyncBookShelfApiAccessor(applicationContext, request)).getRequestUrl(), bookshelfSyncDate);
    }

    /**
     * Does nothing when no footer bar was created.
     */
    protected void selectFooterItem(int id) {
        ControlBar localControlBar = this.footerNav;
        if (localControlBar == null) {
            return;
        }
        localControlBar.applyState(id);
    }

    /**
     * A status code of 1 or 2 combined with download state 6 or display status 7 yields 6 or 7.
     * Otherwise 6 beats 7 when both are set. Then a status of 1 or 2 alone yields that value, then
     * 6, then 7. Example: status 2 with display 7 gives 7. Any error returns false, whether or not
     * a dialog is shown; no match returns true.
     */
    protected boolean checkContentAvailable(ContentsListInfo contentsInfo, boolean showDialog) {
        int statusCode = getStatusCode(contentsInfo.getContentId(), contentsInfo.getDlLimitDt());
        int dlStateCode = getDlStateCode(contentsInfo.getDispFlg(), contentsInfo.getContentId());
        int dispStatus = getDispStatus(contentsInfo);

        int errorCode;
        if ((statusCode == 1) && (dlStateCode == 6)) {
            errorCode = 6;
        } else if ((statusCode == 1) && (dispStatus == 7)) {
            errorCode = 7;
        } else if ((statusCode == 2) && (dlStateCode == 6)) {
            errorCode = 6;
        } else if ((statusCode == 2) && (dispStatus == 7)) {
            errorCode = 7;
        } else if ((dlStateCode == 6) && (dispStatus == 7)) {
            errorCode = 6;
        } else if (statusCode == 1) {
            errorCode = 1;
        } else if (statusCode == 2) {
            errorCode = 2;
        } else if (dlStateCode == 6) {
            errorCode = 6;
        } else if (dispStatus == 7) {
            errorCode = 7;
        } else {
            return true;
        }
        if (showDialog) {
            switch (errorCode) {
                case 6:
                    String str1;
                    // Both download-status branches show the same message.
                    if (contentsInfo.getDlStatus() == 3) {
                        str1 = getString(R.string.content_unavailable_message);
                        openDialog(2, DialogType.ERROR_MESSAGE, str1);
                    } else {
                        str1 = getString(R.string.content_unavailable_message);
                        openDialog(2, DialogType.ERROR_MESSAGE, str1);
                    }
                    break;
                case 7:
                    String str3 = getString(R.string.content_unavailable_message);
                    openDialog(2, DialogType.ERROR_MESSAGE, str3);
                    break;
                case 2:
                    String str4 = getString(R.string.dl_status_error_message);
                    openDialog(2, DialogType.ERROR_MESSAGE, str4);
                    break;
                case 1:
                    String str2 = getString(R.string.dl_limit_error_message);
                    openDialog(2, DialogType.ERROR_MESSAGE, str2);
                    break;
            }
        }
        return false;
    }

    /*
     * 以下公開処理用メソッド
     */
    protected int getPanelWidth() {
        // Example: a 1080 px screen at 80 percent gives 864; integer division truncates.
        return getCmoaAppInstance().getScreenWidth() * getIntegerRes(R.integer.panel_width_percent) / 100;
    }

    /**
     * Page mode 0 counts as the first page.
     */
    protected boolean isFirstPage() {
        return this.pageMode == 0;
    }

    protected boolean isAnimating() {
        return this.animating;
    }

    protected void layoutPanel(int paramInt) {
        if (this.panelLayout == null) {
            return;
        }
        // Only states 2 and 3 are laid out and held. Other values, including 1, leave layout to
        // the normal pass, which callers enable by clearing hold first.
        switch (paramInt) {
            case 2:
                this.panelLayout.layout(getPanelWidth(), 0, getPanelWidth() + getCmoaAppInstance().getScreenWidth(), getCmoaAppInstance().getScreenHeight());
                this.panelLayout.setHoldLayout(true);
                break;
            case 3:
                this.panelLayout.layout(-getPanelWidth(), 0, -getPanelWidth() + getCmoaAppInstance().getScreenWidth(), getCmoaAppInstance().getScreenHeight());
                this.panelLayout.setHoldLayout(true);
                break;
            default:

        }
    }

    /*
     * 以下各種イベントハンドラ
     */
    protected void onPanelCommand100() {
    }

    protected void onPanelCommand103() {
    }

    protected abstract ApiRequest createPanelInfo();

    protected void onPanelCommand101() {
    }

    protected void onPanelCommand102() {
    }

    /**
     * Returns false with no menu or when locked. It also returns false for the listed ids, for 12
     * on a later page in extended mode, for 8 outside extended mode, and for 23 in extended mode.
     */
    protected boolean canOpenMenu() {
        if (this.menuLayout == null) {
            return false;
        }
        if (this.panelLocked) {
            return false;
        }
        boolean result = true;
        int activityId = getActivityId();
        switch (activityId) {
            case 12:
                if ((!isFirstPage()) && (getCmoaAppInstance().isExtendedMode())) {
                    result = false;
                }
                break;
            case 8:
                if (!getCmoaAppInstance().isExtendedMode()) {
                    result = false;
                }
                break;
            case 10:
                result = false;
                break;
            case 19:
            case 27:
            case 38:
            case 42:
            case 16:
            case 17:
            case 31:
            case 32:
            case 35:
            case 36:
                result = false;
                break;
            case 23:
                if (getCmoaAppInstance().isExtendedMode()) {
                    result = false;
                }
                break;
        }
        return result;
    }

    /**
     * A lock or any listed activity id forbids swiping; all other ids allow it.
     */
    protected boolean isPanelSwipeAllowed() {
        if (this.panelLocked) {
            return false;
        }
        int activityId = getActivityId();
        switch (activityId) {
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            case 35:
            case 36:
            case 38:
            case 42:
                return false;
        }
        return true;
    }

    protected boolean togglePanel(int state) {
        // The slide duration comes from an integer resource.
        return slidePanel(state, getIntegerRes(R.integer.panel_slide_duration));
    }

    /*
     * 以下初期化，状態収集用メソッド
     */
    protected void updateMenuCounts() {
        if (this.menuLayout == null) {
            return;
        }
        Context applicationContext = getApplicationContext();
        // Badge 9 shows the information count and badge 8 the unread count.
        int shlCnt = getCmoaAppInstance().getInformationCount();
        int unReadNums = DatabaseManager.getInstance().getUnReadNum2(applicationContext);
        this.menuLayout.setBadgeCount(9, shlCnt);
        this.menuLayout.setBadgeCount(8, unReadNums);
    }

    /*
     * 以下各種イベントフック
     */
    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        AppLogger.logVerbose("onActivityResult処理開始");
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // Only request code 16 marks a pending result; other codes leave panelState to be reset.
        if (paramInt1 == 16) {
            this.resultPending = true;
        }
        AppLogger.logVerbose("onActivityResult処理終了");
    }

    @Override
    public void onBackPressed()
    {
        AppLogger.logVerbose("Backキータップ処理開始");
        int state = panelState;
        // Back closes an open panel instead of leaving the activity.
        if ((state == 2) ||
                (state == 3)) {
            togglePanel(1);
        } else {
            super.onBackPressed();
        }
        AppLogger.logVerbose("Backキータップ処理終了");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.logVerbose("onConfigurationChanged処理開始");
        super.onConfigurationChanged(newConfig);
        if (this.panelLayout != null) {
            // After a configuration change, hold is released and the current state is laid out
            // again, recomputing offsets from getScreenWidth.
            this.panelLayout.setHoldLayout(false);
            layoutPanel(this.panelState);
        }
        AppLogger.logVerbose("onConfigurationChanged処理終了");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
        super.onCreate(savedInstanceState);
        AppLogger.logVerbose("onCreate処理終了");
    }
}
