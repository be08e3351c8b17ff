/*
 * Hosts a slidable main panel, a main menu and an optional footer bar inside the
 * menu_panel_activity frame. onCreate records the "activity_id" extra and installs the frame.
 * Subclass layouts then go into content_region through the overridden setContentView.
 * checkDataMove wires the panel, menu and footer, and restores or resets panelState before handing
 * on to the base class. dispatchTouchEvent swallows touches while a slide runs, and closes the
 * open menu when the user taps outside it.
 */
package jp.co.solrodex.cmoatab.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.ui.overlay.ControlBar;
import app.panel.ApiRequest;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import jp.co.solrodex.cmoatab.menu.MainMenuLayout;
import jp.co.solrodex.cmoatab.menu.MainPanelLayout;

public abstract class MenuPanelActivity
        extends jp.co.solrodex.cmoatab.activity.base.MenuPanelBaseActivity {
    /*
     * サブクラス参照用
     */
    protected int initialActivityId = 0;

    @Override
    protected void checkDataMove() {
        setupPanelBackground();
        setupFooterNav();
        /*
         * コントロールレイヤ設定
         */
        this.panelLayout = ((MainPanelLayout) findViewById(R.id.main_panel));
        // touchBlocker consumes every touch that reaches panelLayout itself, so the touch cannot
        // fall through to views beneath the panel.
        this.panelLayout.setOnTouchListener(this.touchBlocker);
        this.panelLayout.setHoldLayout(false);
        /*
         * パネル状態復元処理
         */
        if (this.resultPending) {
            /*
             * onActivityResultにより一時的にフラグが立てられている
             */
            this.resultPending = false;
        } else {
            // A normal pass resets the panel to the centered state 1. When onActivityResult saw
            // request code 16, the previous panelState is kept instead, and the flag is cleared so
            // the next pass resets again.
            this.panelState = 1;
        }
        /*
         * panelStateにもとづいてpanelLayoutの配置を初期化
         */
        layoutPanel(panelState);
        /*
         * メインメニュー設定
         */
        this.menuLayout = ((MainMenuLayout) findViewById(R.id.main_menu));
        this.menuLayout.rebuildMenu();
        // The menu is shown only while the panel sits in state 2; slidePanel makes it visible
        // again when opening to state 2.
        if (this.panelState != 2) {
            this.menuLayout.setVisibility(View.GONE);
        }
        this.menuLayout.setOnMainMenuListener(this.menuListener);
        // For example, activity id 44 started with extra activity_id 5 highlights menu entry 5.
        int activityId = getMenuActivityId();
        this.menuLayout.setActivityId(activityId);
        /*
         * カウント設定
         */
        updateMenuCounts();
        // The base class runs last, after the panel, menu and badge counts exist.
        super.checkDataMove();
    }

    /**
     * メインメニューで使用するActivityの値を取得する
     *
     * @return メインメニューで使用するActivity ID
     */
    protected int getMenuActivityId()
    {
        if ((getActivityId() == 44) || (getActivityId() == 45))
        {
            return initialActivityId;
        } else
        {
            return getActivityId();
        }
    }

    /**
     * パネルのスライドモーション禁止フラグを返します
     *
     * @return スライドモーション禁止フラグが設定されている場合は true
     */
    protected boolean isPanelLocked() {
        return this.panelLocked;
    }

    /**
     * セントラルレイヤレイアウトの背景を仕込みます
     */
    protected void setupPanelBackground() {
        ViewGroup centralRegion = (ViewGroup) findViewById(R.id.content_region);
        centralRegion.setBackgroundResource(R.drawable.panel_background);
        centralRegion.invalidate();
    }

    /**
     * パネルのスライドモーション禁止フラグを設定します
     *
     * @param panelLocked true を設定した場合は、パネルのスライドモーション制御を無効にします
     */
    protected void setPanelLocked(boolean panelLocked) {
        this.panelLocked = panelLocked;
    }

    /**
     * フッタナビゲーションを設定します
     */
    protected void setupFooterNav()
    {
        // footer_nav may be absent from the layout; footerNav then keeps its previous value, which
        // is null on the first call.
        View footerNavBase = findViewById(R.id.footer_nav);
        if (footerNavBase != null)
        {
            footerNav = new ControlBar(footerNavBase);
            footerNav.setCallback(panelListener);
        }
        // createPanelInfo is supplied by the subclass; a null result, or no footer, skips applying
        // state and selection.
        ApiRequest itemFactory = createPanelInfo();
        if ((itemFactory != null) && (footerNav != null)) {
            footerNav.applyState(itemFactory.state);
            footerNav.updateSelection(getMenuActivityId());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // While a slide animation runs, every event is consumed without being dispatched.
        if (this.animating) {
            return true;
        } else if (panelLayout == null) {
        } else {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // A down event right of the open menu closes it and is consumed. Example: screen
                // 1000 px at 80 percent gives width 800, so a tap at x=900 closes the menu.
                if ((panelState == 2) &&
                        (getPanelWidth() < motionEvent.getX())) {
                    togglePanel(1);
                    return true;
                }
            }
            boolean result;
            try {
                // Both exception types thrown during child dispatch are swallowed and reported as
                // unhandled.
                result = super.dispatchTouchEvent(motionEvent);
            } catch (IndexOutOfBoundsException e) {
                result = false;
            } catch (IllegalStateException e) {
                result = false;
            }
            return result;
        }
        // Reached only when panelLayout is still null, before checkDataMove; events are consumed,
        // not dispatched.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
        // Read before super.onCreate so the id is already set during base initialisation.
        initialActivityId = (getIntent().getIntExtra("activity_id", 0));
        super.onCreate(savedInstanceState);
        // super.setContentView bypasses the override below so the frame itself becomes the content
        // view.
        super.setContentView(R.layout.menu_panel_activity);
        AppLogger.logVerbose("onCreate処理終了");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only overwrites the stored id when the new intent carries the extra.
        if (intent.hasExtra("activity_id")) {
            initialActivityId = (intent.getIntExtra("activity_id", 0));
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        AppLogger.logVerbose("onPause処理開始");
        super.onPause();
        AppLogger.logVerbose("onPause処理終了");
    }

    /**
     * The toolbar's counterpart of SlideMenuActivity: this frame has no toolbar, so there is no
     * button type to clear.
     */
    protected void clearToolbarType() {
    }

    /**
     * 指定されたレイアウトを透過処理後のContentRegionに設定します。
     * @param layoutResID setContentViewと同じ形式で、レイアウトXMLのリソースIDを指定してください。
     */
    @Override
    public void setContentView(int layoutResID)
    {
        LayoutInflater localLayoutInflater = LayoutInflater.from(this);
        // Inflated without a parent, so the root's layout_ attributes are not applied; addView
        // gives it the container's default parameters.
        View localView = localLayoutInflater.inflate(layoutResID, null);
        ViewGroup localViewGroup = (ViewGroup) findViewById(R.id.content_region);
        // If either the inflated view or content_region is missing, nothing is added and no error
        // is raised.
        if ((localView != null) && (localViewGroup != null)) {
            localViewGroup.addView(localView);
        }
    }
}
