/*
 * Abstract base activity that puts a subclass screen inside a frame holding a slide panel, a side
 * menu, a top toolbar and an optional footer, and routes toolbar taps, flings and touches to panel
 * moves, finishing or back navigation. onCreate installs the frame and the gesture detector,
 * setContentView adds the subclass layout into the frame's root (on non-phone layouts sizing some
 * activity ids as a centered modal), and checkDataMove then wires the toolbar, footer, panel and
 * menu. Most branches depend on getActivityId() and isPhoneLayout(). Shared state includes the
 * inherited panelState (1 closed, 2 left panel open, 3 right panel open), panelLocked and
 * pageMode, plus the local iconMode and textMode.
 */
package jp.co.solrodex.cmoatab.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.fragment.SettingMenuFragment;
import jp.co.solrodex.cmoatab.menu.MainMenuLayout;
import jp.co.solrodex.cmoatab.menu.MainPanelLayout;

import jp.co.solrodex.cmoatab.R;

import app.ui.overlay.ControlBar;
import app.ui.overlay.PopupButtons;
import app.ui.overlay.PopupButtons.ButtonType;

import app.menu.MenuButtonListener;

import app.panel.ApiRequest;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.AppUtils.ScreenName;

/**
 * スライドパネルとトップバーを扱うアクティビティの基底クラス
 */
public abstract class SlideMenuActivity extends MenuPanelBaseActivity {

    /**
     * ジェスチャー
     */
    private GestureDetector gestureDetector = null;

    /**
     * トップバー領域
     */
    private PopupButtons toolbar = null;

    /**
     * タイトル
     */
    private String title = null;

    /**
     * 閉じるボタンモード
     */
    private int iconMode = 0;

    /**
     * Text button mode: showTextTitle and updateBackButton on phone layouts set it to 1, and
     * updateBackButton on other layouts sets it to 0; activity 27's main button reads it to choose
     * between onBackPressed and finish.
     */
    private int textMode = 0;

    /**
     * トップバークリックリスナー
     */
    private final MenuButtonListener toolbarListener = new MenuButtonListener() {

        // Handles the toolbar's main button, whose action is chosen by activity id; any id not
        // listed falls through to togglePanel(2), which opens the left panel.
        @Override
        public void onMainMenuClick() {
            switch (getActivityId()) {
                case 16:
                case 31:
                case 38:
                    // アクティビティ終了
                    finish();
                    break;
                case 17:
                case 35:
                case 42:
                    // Backボタンと同様の動作
                    onBackPressed();
                    break;
                // On phone layouts activity 23 finishes with result 8; on other layouts the button
                // only opens the left panel.
                case 23:
                    if (getCmoaAppInstance().isPhoneLayout()) {
                        finishWithResult(8);
                        finish();
                    } else {
                        togglePanel(2);
                    }
                    break;
                // The reverse of 23: on non-phone layouts setContentView shows activity 8 as a
                // modal, so the button closes the activity instead of opening the panel.
                case 8:
                    if (getCmoaAppInstance().isPhoneLayout()) {
                        togglePanel(2);
                    } else {
                        // アクティビティ終了
                        finish();
                    }
                    break;
                case 10:
                    // アクティビティ終了
                    finish();
                    break;
                case 11:
                    // iconMode 0 matches the icon set by setCloseMode(0); any other mode shows the
                    // text button, which acts as back.
                    if (iconMode == 0) {
                        togglePanel(2);
                    } else {
                        onBackPressed();
                    }
                    break;
                case 27:
                    if (textMode == 1) {
                        // Backボタンと同様の動作
                        onBackPressed();
                    } else {
                        finish();
                    }
                    break;
                // Activity 36 deliberately does nothing on the main button.
                case 36:
                    break;
                case 12:
                case 26:
                    // On phone layouts with pageMode 1 (set by applyNavigation(1), which shows a
                    // close button), the button shows the settings fragment instead of the panel;
                    // the break inside the if keeps togglePanel from also running.
                    if (getCmoaAppInstance().isPhoneLayout() && pageMode == 1) {
                        replaceFragment(new SettingMenuFragment(), null);
                        // Resets pageMode to 0 and restores the icon and login title, so the next
                        // click opens the panel again.
                        applyNavigation(0);
                        // 解析用
                        AppUtils.logScreenView(getApplicationContext(), ScreenName.setting.name());
                        break;
                    }
                    togglePanel(2);
                    break;
                default:
                    togglePanel(2);
                    break;
            }
        }

        @Override
        public void onSubMenuClick() {
            // While the panel is locked, the first tap only unlocks it: panelLocked flips to
            // false, and applyToolbarState restores the unlocked toolbar and closes the panel.
            if (panelLocked) {
                panelLocked = !panelLocked;
                applyToolbarState(panelLocked);
            } else {
                switch (getActivityId()) {
                    case 8: {
                        // Starts an activity with request code 12 and fragment_id 4 limited to
                        // this app's package; on non-phone layouts, where activity 8 is a modal,
                        // the modal also closes.
                        Intent intent = new Intent();
                        intent.setPackage(getApplicationContext().getPackageName());
                        intent.putExtra("fragment_id", 4);
                        startActivityForResultWith(12, intent);
                        if (!getCmoaAppInstance().isPhoneLayout()) {
                            finish();
                        }
                        break;
                    }
                    case 31:
                    case 36:
                        // アクティビティ終了
                        finish();
                        break;
                    case 42: {
                        Bundle extra = getIntent().getExtras();
                        // When the launching intent carried activity_id 2 the activity finishes
                        // with result 52; otherwise it finishes without one.
                        if (extra.getInt("activity_id") == 2) {
                            finishWithResult(52);
                        } else {
                            finish();
                        }
                        break;
                    }
                    default: {
                        // Any other activity opens the right panel (state 3).
                        togglePanel(3);
                        break;
                    }
                }
            }
        }

    };

    /**
     * ジェスチャリスナー
     */
    private final GestureDetector.OnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener(){
                // Opens the left panel on a rightward fling, only while the panel is closed (state
                // 1) and only when horizontal speed beats both vertical speed and the threshold.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {

                    if (panelLayout == null) {
                        return false;
                    }

                    if (panelState == 1) {
                        int dx = (int) Math.abs(velocityX);
                        int dy = (int) Math.abs(velocityY);
                        // The threshold is a percentage of the panel width, multiplied before the
                        // integer division so precision is kept; with a 1080-pixel panel and a
                        // resource value of 30 it is 324, so a fling of 500 horizontal and 100
                        // vertical passes.
                        int threshold = panelLayout.getWidth() *
                                getIntegerRes(R.integer.flingThresholdPercent) / 100;
                        if (dy < dx && threshold < dx) {
                            if (0 < velocityX) {
                                if (canOpenMenu()) {
                                    togglePanel(2);
                                }
                            } else {
                                isPanelSwipeAllowed();
                            }
                        }
                    }

                    // Returns true even when nothing toggled, including every fling while a panel
                    // is open.
                    return true;
                }
            };

    /**
     * ロック状態に応じてトップバーとフッターの表示を切り替える。
     *
     * @param locked ロック中ならばtrue
     */
    private void updateToolbar(boolean locked) {
        // Does nothing until checkDataMove has built the toolbar.
        if (toolbar != null) {
            // Locked: the trailing button is hidden and the leading one shows text; the footer
            // goes to state 3, or 4 for activities 6 and 7.
            if (locked) {
                toolbar.setTrailingType(ButtonType.TYPE_NONE);
                toolbar.setLeadingType(ButtonType.TYPE_TEXT);
                int activityId = getActivityId();
                if (activityId != 6 && activityId != 7) {
                    footerNav.applyState(3);
                } else {
                    footerNav.applyState(4);
                }
            } else {
                switch (getActivityId()) {
                    case 16:
                        if (getCmoaAppInstance().isPhoneLayout()) {
                            toolbar.setTrailingType(ButtonType.TYPE_TEXT);
                            toolbar.setLeadingType(ButtonType.TYPE_NONE);
                        } else {
                            toolbar.setTrailingType(ButtonType.TYPE_CLOSE);
                            toolbar.setLeadingType(ButtonType.TYPE_NONE);
                            footerNav.applyState(0);
                        }
                        break;
                    case 17:
                        if (getCmoaAppInstance().isPhoneLayout()) {
                            toolbar.setTrailingType(ButtonType.TYPE_TEXT);
                            toolbar.setLeadingType(ButtonType.TYPE_NONE);
                        } else {
                            toolbar.setTrailingType(ButtonType.TYPE_TEXT);
                            toolbar.setLeadingType(ButtonType.TYPE_NONE);
                            footerNav.applyState(0);
                        }
                        break;
                    // Activity 42 changes only the trailing button, leaving the leading button and
                    // footer as they were.
                    case 42:
                        toolbar.setTrailingType(ButtonType.TYPE_TEXT);
                        break;
                    default:
                        toolbar.setTrailingType(ButtonType.TYPE_ICON);
                        toolbar.setLeadingType(ButtonType.TYPE_ICON);
                        footerNav.applyState(1);
                        break;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkDataMove() {

        // トップバー
        View viewBar = findViewById(R.id.resIdToolbar);
        // Toolbar and footer are optional in the layout; without them the fields keep their
        // previous values and later calls skip the toolbar.
        if (viewBar != null) {
            toolbar = new PopupButtons(viewBar);
            toolbar.setListener(toolbarListener);
        }

        View viewFooter = findViewById(R.id.resIdFooter);
        if (viewFooter != null) {
            footerNav = new ControlBar(viewFooter);
            footerNav.setCallback(panelListener);
        }

        // The subclass's panel info sets the initial toolbar: a text string wins over a resource
        // id, and only when neither is given (textResId 0) does setTypes also set the bottom type.
        ApiRequest panel = createPanelInfo();
        if (panel != null) {
            if (toolbar != null) {
                if (panel.text != null) {
                    toolbar.showText(
                            panel.leadingType, panel.trailingType, panel.text);
                } else if (panel.textResId != 0) {
                    toolbar.showTextResource(
                            panel.leadingType, panel.trailingType, panel.textResId);
                } else {
                    toolbar.setTypes(
                            panel.leadingType, panel.trailingType, panel.bottomType);
                }
            }
            if (footerNav != null) {
                footerNav.applyState(panel.state);
                // Highlights the footer entry that matches this activity.
                footerNav.updateSelection(getActivityId());
            }
        }

        // スライドパネル
        panelLayout = (MainPanelLayout) findViewById(R.id.resIdPanel);
        panelLayout.setOnTouchListener(touchBlocker);
        panelLayout.setHoldLayout(false);

        // A pending result keeps the panelState already held and clears the flag; otherwise the
        // panel starts closed in state 1.
        if (resultPending) {
            resultPending = false;
            layoutPanel(panelState);
        } else {
            panelState = 1;
            layoutPanel(panelState);
        }

        // メインメニュー
        menuLayout = (MainMenuLayout) findViewById(R.id.resIdMenu);
        menuLayout.rebuildMenu();
        // The menu stays visible only when the left panel is open.
        if (panelState != 2) {
            menuLayout.setVisibility(View.GONE);
        }
        menuLayout.setOnMainMenuListener(menuListener);
        menuLayout.setActivityId(getActivityId());
        updateMenuCounts();

        // The superclass runs last, after the panel, menu and toolbar fields are set.
        super.checkDataMove();
    }

    /**
     * タイトルを取得。
     *
     * @return タイトル
     */
    protected String getTitleText() {
        // Returns the last value passed to setTitle, or null before any call.
        return title;
    }

    /**
     * 左端ボタンのタイプをクリアする
     */
    protected void clearToolbarType() {
        if (toolbar != null) {
            toolbar.setTrailingType(ButtonType.TYPE_NONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // While animating, or before checkDataMove has set panelLayout, every touch is swallowed
        // without reaching any view.
        if (animating || panelLayout == null) {
            return true;
        }

        // Every event goes to the gesture detector first, so flings are seen even when a child
        // view consumes the touch.
        gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (panelState) {
                case 2:
                    // With the left panel open, a press right of its width closes it and is
                    // consumed; for example, with a 600-pixel panel a press at x 700 closes it.
                    if (getPanelWidth() < event.getX()) {
                        togglePanel(1);
                        return true;
                    }
                    break;
                case 3:
                    // With the right panel open, the panel covers the right edge; for a 1080-pixel
                    // layout and a 600-pixel panel, a press left of x 480 closes it, except on
                    // legacy devices, where the press is passed on instead.
                    if (event.getX() < panelLayout.getWidth() - getPanelWidth()) {
                        if (!AppUtils.isLegacyDevice(getApplicationContext())) {
                            togglePanel(1);
                            return true;
                        } else {
                            return super.dispatchTouchEvent(event);
                        }
                    }
                    break;
                default:
                    // 処理無し
                    break;
            }
        }

        // Index and state exceptions thrown while dispatching are swallowed, and the event is then
        // reported as not handled.
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(event);
        } catch (IndexOutOfBoundsException ignore) {
        } catch (IllegalStateException ignore) {
        }

        return result;
    }

    /**
     * Removes the trailing drawable added by showTextTitle or updateBackButton.
     */
    protected void resetToolbar() {
        if (toolbar != null) {
            toolbar.clearTrailingDrawable();
        }
    }

    protected void showDefaultHeader() {
        updateToolbar(false);
        setHeaderText(R.string.textButtonLabel);
    }

    /**
     * ツールバーの状態を変更する。
     *
     * @param enabled パネルのロック状態
     */
    protected void applyToolbarState(boolean enabled) {
        // Does not change panelLocked itself; callers set it first, then the toolbar is updated
        // and the panel closed.
        updateToolbar(enabled);
        togglePanel(1);
    }

    /**
     * Fragmentを置き換える。
     *
     * @param fragment Fragment
     * @param tag      Fragment識別用のTag
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        // Phone and tablet layouts place fragments in different containers.
        int containerId = getCmoaAppInstance().isPhoneLayout() ? R.id.fragmentContainer : R.id.contentContainer;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment already holding the same tag is removed in the same transaction before the
        // new one replaces the container's contents; commit only schedules the change.
        Fragment activeFragment = manager.findFragmentByTag(tag);
        if (activeFragment != null) {
            transaction.remove(activeFragment);
        }
        transaction.replace(containerId, fragment, tag);
        transaction.commit();
    }

    /**
     * 閉じるボタンを表示する。
     */
    protected void showCloseButton() {
        if (toolbar != null) {
            toolbar.setTrailingType(ButtonType.TYPE_CLOSE);
        }
    }

    /**
     * Keeps the lock flag and toolbar in step; onSubMenuClick is the path that unlocks.
     */
    protected void setPanelLocked(boolean bLocked) {
        panelLocked = bLocked;
        updateToolbar(bLocked);
    }

    /**
     * The title is stored even without a toolbar, so getTitleText still returns it.
     */
    protected void setTitle(String text) {
        title = text;
        if (toolbar != null) {
            toolbar.setLeadingText(text);
        }
    }

    /**
     * iconMode is recorded only when a toolbar exists, so onMainMenuClick sees 0 otherwise.
     */
    protected void setCloseMode(int mode) {
        if (toolbar != null) {
            iconMode = mode;
            if (mode == 0) {
                toolbar.setTrailingType(ButtonType.TYPE_ICON);
            } else {
                toolbar.setTrailingType(ButtonType.TYPE_TEXT);
                toolbar.setTrailingText(R.string.textButtonLabel);
            }
        }
    }

    protected void showTextTitle() {
        if (toolbar != null) {
            textMode = 1;
            toolbar.setTrailingType(ButtonType.TYPE_TEXT);
            toolbar.setTrailingText(R.string.textButtonLabel);
            toolbar.setTrailingDrawable();
        }
    }

    /**
     * Phone layouts get a text back button (textMode 1); other layouts get a close button
     * (textMode 0).
     */
    protected void updateBackButton() {
        if (toolbar != null) {
            if (getCmoaAppInstance().isPhoneLayout()) {
                textMode = 1;
                toolbar.setTrailingType(ButtonType.TYPE_TEXT);
                toolbar.setTrailingText(R.string.textButtonLabel);
                toolbar.setTrailingDrawable();
            } else {
                textMode = 0;
                toolbar.setTrailingType(ButtonType.TYPE_CLOSE);
            }
        }
    }

    /**
     * The argument is a string resource id for the trailing button's text.
     */
    protected void setHeaderText(int type) {
        if (toolbar != null) {
            toolbar.setTrailingText(type);
        }
    }

    protected void applyNavigation(int type) {
        if (toolbar != null) {
            // pageMode is stored only when a toolbar exists; type 1 on phone shows a close button,
            // which cases 12 and 26 of onMainMenuClick answer with the settings fragment.
            pageMode = type;
            if ((type == 1) && getCmoaAppInstance().isPhoneLayout()) {
                toolbar.setTrailingType(ButtonType.TYPE_CLOSE);
            } else {
                toolbar.setTrailingType(ButtonType.TYPE_ICON);
                // Outside that case the title depends on login state.
                if (isLogin()) {
                    setTitle(getString(R.string.loggedInTitle));
                } else {
                    setTitle(getString(R.string.loggedOutTitle));
                }
            }
        }
    }

    public void setNavigation(int type) {
        applyNavigation(type);
    }

    protected void setTitleResource(int type) {
        if (toolbar != null) {
            // The argument is a string resource id for the toolbar's bottom text.
            toolbar.setBottomText(type);
        }
    }

    protected void resetToolbarState() {
        if (toolbar != null) {
            toolbar.clearBottomDrawable();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppLogger.logVerbose("onCreate処理開始");

        super.onCreate(savedInstanceState);
        // Calls the superclass version so this class's override does not try to insert the frame
        // into itself; the frame must exist before subclasses call setContentView.
        super.setContentView(R.layout.layout_slide_menu);

        Context context = getApplicationContext();
        // The detector is created after the frame is set; dispatchTouchEvent returns early until
        // panelLayout is set.
        gestureDetector = new GestureDetector(context, gestureListener);

        AppLogger.logVerbose("onCreate処理終了");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDialogClick(DialogType dialog, int which) {
        super.onDialogClick(dialog, which);

        // The dialog is closed before its result is handled; for REVIEW_BACK, button 0 closes the
        // activity.
        closeDialog(dialog);
        switch (dialog) {
            case REVIEW_BACK:
                AppLogger.logVerbose("レビュー投稿戻る確認Dialog処理開始");
                if (which == 0) {
                    finish();
                }
                AppLogger.logVerbose("レビュー投稿戻る確認Dialog処理終了");
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {

        AppLogger.logVerbose("onPause処理開始");

        super.onPause();

        AppLogger.logVerbose("onPause処理終了");
    }

    @Override
    public void setContentView(int resId) {

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // The subclass layout is inflated without a parent and appended to the frame's root view
        // below.
        View child = inflater.inflate(resId, null);

        int id = getActivityId();
        // These ids are shown as a centered modal, but only on non-phone layouts.
        boolean isModal = id == 8 ||
                id == 38 ||
                id == 16 ||
                id == 17 ||
                id == 31 ||
                id == 32;

        if (isModal && !getCmoaAppInstance().isPhoneLayout()) {
            ViewGroup v = (ViewGroup) findViewById(R.id.resIdOverlay);
            // The side menu is hidden in modal mode.
            View b = findViewById(R.id.resIdMenu);
            if (b != null) {
                b.setVisibility(View.GONE);
            }

            int type = getCmoaAppInstance().getScreenWidth();
            int type2 = getCmoaAppInstance().getScreenHeight();

            // 短辺を基準にモーダルのサイズを決める
            double shortSide = type > type2 ? type2 : type;
            int newWidth = (int) (0.7 * shortSide);
            int newHeight1;
            if ((id == 3) ||
                    (id == 38) ||
                    (id == 27)) {
                newHeight1 = (int) (shortSide * 0.85);
            } else {
                newHeight1 = newWidth;
            }

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    newWidth,
                    newHeight1);

            ViewGroup layout = (ViewGroup) findViewById(R.id.resIdPanel);
            layout.setLayoutParams(layoutParam);
            // The overlay behind the modal panel is tinted.
            v.setBackgroundColor(AppUtils.getColorCompat(this, R.color.overlayBackground));

            if (id == 8) {
                // For activity 8, a click that reaches the overlay around the modal closes the
                // activity.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click and its view are passed to the tracer before finishing.
                        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
                        finish();
                    }
                });
            }
        }

        ViewGroup root = (ViewGroup) findViewById(R.id.resIdRoot);

        // The child is added only when it inflated and the frame's root was found.
        if (child != null && root != null) {
            root.addView(child);
        }
    }
}
