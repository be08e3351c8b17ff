/*
 * Runs a book reader screen around a BinBReaderView and keeps a ReaderSettingsManager
 * (viewerState) as the state that every handler reads and writes: memos, page history, current
 * page and range, scale and search state. onCreate reads the launch intent into viewerState and
 * loads saved settings before setupViews, because setupViews reads viewerState.binbSettings to
 * build the menu, popups, search and memo panels. After that, onCreate adds the reader view,
 * installs the reader callbacks and calls loadBook. When onHighlight reports the book's layout,
 * direction and page count, the panels are set up for that mode, the menus are registered and the
 * reader is revealed. Bookmarks and markers added or removed through the reader are mirrored into
 * viewerState.memos and, except in free trial reading, into the bookmark/marker table.
 */
package jp.co.solrodex.cmoatab.viewer.binb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;

import adapter.PageItem;

import java.nio.charset.StandardCharsets;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.FreeActivity;
import jp.co.solrodex.cmoatab.activity.SettingInquireActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.db.access.T_BookmarkMarkerTableAccess;
import jp.co.solrodex.cmoatab.service.BinBWrapper;
import jp.co.solrodex.cmoatab.viewer.base.ViewerBaseActivity;
import jp.co.solrodex.cmoatab.viewer.binb.view.BinBAddBookmarkView;
import jp.co.solrodex.cmoatab.viewer.binb.view.BinBBookmarkView;
import jp.co.solrodex.cmoatab.viewer.binb.view.BinBFontSizeView;
import jp.co.solrodex.cmoatab.viewer.binb.view.BinBMainMenuView;
import jp.co.solrodex.cmoatab.viewer.binb.view.BinBReaderSettingView;
import jp.co.solrodex.cmoatab.viewer.binb.view.BinBSearchView;
import jp.co.solrodex.cmoatab.viewer.binb.view.BinBSettingView;
import jp.co.gartevex.binb.app.lib.BinBBookmark;
import jp.co.gartevex.binb.app.lib.BinBReaderView;
import jp.co.gartevex.binb.app.lib.BinBSetting;
import jp.co.gartevex.binb.app.lib.Bookmark;
import jp.co.gartevex.binb.app.lib.FindResult;
import jp.co.gartevex.binb.app.lib.Highlight;
import jp.co.gartevex.binb.app.lib.Item;
import jp.co.gartevex.binb.app.lib.ItemList;
import jp.co.gartevex.binb.app.lib.MenuInfo;
import jp.co.gartevex.binb.app.lib.MenuSetting;
import jp.co.gartevex.binb.app.lib.ReaderSetting;

import app.ui.Toaster;
import app.ui.MessageLoader;
import app.ui.ViewAnimator;

public class BinbViewerActivity extends ViewerBaseActivity {

    /**
     * Sorts memos by slot index in ascending order. It runs after each memo is added, so
     * viewerState.memos stays ordered by index. Integer.compareTo is used instead of subtraction,
     * so large indexes cannot overflow.
     */
    private class BookmarkComparator implements Comparator<BinBBookmark> {
        // コンストラクタ
        public BookmarkComparator() {
            super();
        }

        // 比較
        @Override
        public int compare(BinBBookmark arg0, BinBBookmark arg1) {
            // 位置を比較
            return Integer.valueOf(arg0.getIndex()).compareTo(arg1.getIndex());
        }
    }

    /**
     * Table of contents items from the reader's loadTopics callback. It is null until onHighlight
     * or applyTopics assigns a list.
     */
    List<Item> topicList = null;

    /**
     * 書籍フォーマットID
     */
    private int bookFormatId = 0;

    /**
     * ハイライト
     */
    BinBBookmark currentMemo = null;
    /**
     * Colour string given to markers created with the "マーカー登録" menu command (cmd 101).
     * onColorChosen replaces it with the last colour picked, so later markers reuse that choice.
     */
    String highlightColor = "55FF0000";

    /**
     * Lets onMemoSaveClicked choose between adding a new memo and re-sending the whole memo list.
     * onMemoSelected and each save reset it to false.
     */
    boolean isEditingMemo = false;

    /**
     * BinBライブラリ関連
     */
    private BinBSetting binbSetting = null;
    /**
     * Created in onCreate only after setupViews, so listeners built in setupViews may use it only
     * when they are invoked. onDestroy sets it back to null.
     */
    private BinBReaderView binbView = null;

    /**
     * 画面生成
     */
    // メニュー
    private BinBMainMenuView mainMenuView;
    private BinBReaderSettingView readerSettingView;
    private BinBSettingView settingView;
    private BinBFontSizeView fontSizeView;
    private BinBBookmarkView bookmarkView;
    private BinBAddBookmarkView addBookmarkView;
    private BinBSearchView searchView;
    // ページめくり方向インジケーター
    pl.droidsonroids.gif.GifImageView pageTurnIndicator;

    // 画面要素
    private LinearLayout rootLayout = null;
    /**
     * Holds the reader view at child index 0, so the reader is drawn beneath the overlay panels in
     * the same layout.
     */
    private FrameLayout contentContainer = null;
    private LinearLayout dimmerLayout = null;

    /**
     * Note entry panel. onMemoSelected shows it only for reflowable books. onMemoRemoved checks
     * its visibility to decide whether to close the overlays after a memo is stored.
     */
    private LinearLayout memoInputLayout = null;
    private EditText memoEditText = null;
    private Button memoSaveButtom = null;

    /**
     * 状態保持
     */
    private ReaderSettingsManager viewerState = null;

    /**
     * 状態フラグ
     */
    private boolean directMode = false; // 直接モード
    /**
     * When true, finish returns the launching intent as the result instead of an empty one.
     * nextRead_ViewerEndDialog sets it.
     */
    private boolean returnToCaller = false; // 呼び出し元に戻る
    /**
     * Stays false until onLoaded runs, so the back key is ignored while the book is still loading.
     */
    private boolean allowBackPress = false; // 戻るキー有効
    /**
     * Starts from the "content_fix" intent extra, and onHighlight then overwrites it with the
     * book's own fix mode. setupViews therefore only sees the intent value.
     */
    private boolean fixedContent = false; // 固定レイアウト表示
    private boolean fromFreeActivity = false; // 作品詳細画面(無料本立読み)から遷移
    /**
     * Makes finish report RESULT_CANCELED instead of RESULT_OK. It is set only when loadBook
     * returns a non-zero result.
     */
    private boolean loadFailed = false; // 書籍読み込み失敗

    /**
     * 検索開始時のページ
     */
    private int searchHighlightPage = -1;

    /**
     * 表示制御
     */
    final Handler handler = new Handler();
    /**
     * Pending task that hides the indicator. animatePageIndicator removes it before starting a new
     * show, so an old hide cannot cut the new animation short.
     */
    Runnable hideIndicatorTask;

    // メモ比較
    private final BookmarkComparator bookmarkComparator = new BookmarkComparator();


    /**
     * 表示更新
     */

    // 画面再配置
    private void repositionOverlays() {
        if (binbView != null) {
            binbView.readerControl.refreshLayout();
        }

        // The slot popup is scrolled back to its top and then positioned again under the bookmark
        // button.
        if (addBookmarkView.getVisibility() == View.VISIBLE) {
            addBookmarkView.scrollToTop();
            positionPopupBelow(addBookmarkView, mainMenuView.getBookmarkButton(),
                    addBookmarkView.getViewTriangle());
        }
        // The brightness slider of the settings popup is refreshed before the popup is
        // repositioned.
        if (settingView.getVisibility() == View.VISIBLE) {
            settingView.setBrightProgress(this);
            positionPopupBelow(settingView, mainMenuView.getSettingButton(),
                    settingView.getViewTriangle());
        }
        if (fontSizeView.getVisibility() == View.VISIBLE) {
            positionPopupBelow(fontSizeView, mainMenuView.getFontButton(),
                    fontSizeView.getViewTriangle());
        }
    }

    // ポップアップ位置算出
    private void positionPopup(View viewTriangle, View buttonBookmark, int[] buttonSettingXY,
                               View viewPopup) {

        // 表示補正判断
        int halfOfTriangleWidth = viewTriangle.getMeasuredWidth() / 2;
        int halfOfButtonWidth = buttonBookmark.getMeasuredWidth() / 2;
        int buttonXPosition = buttonSettingXY[0] + halfOfButtonWidth; // ボタンの位置
        // Translation is cleared before the screen location is read, because getLocationOnScreen
        // includes the view's translation. Without this, an earlier shift would add onto the new
        // one.
        viewPopup.setTranslationX(0);
        int[] contentSettingXY = {0, 0};
        viewPopup.getLocationOnScreen(contentSettingXY);
        int halfOfPopupWidth = viewPopup.getMeasuredWidth() / 2;
        int contentXPosition = contentSettingXY[0] + halfOfPopupWidth; // ポップアップの位置
        int distanceToMove = 0;
        // When moving left, the shift is at most the popup's current left x, so the popup's left
        // edge never goes past screen x 0.
        if (contentXPosition >= buttonXPosition) {
            distanceToMove =
                    -Math.min(contentSettingXY[0], contentXPosition - buttonXPosition); // 左に移動
        } else {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Room left between the popup's right edge and the right edge of the visible display
            // frame. It caps the shift to the right.
            int adjustRight = rect.right - viewPopup.getMeasuredWidth() - contentSettingXY[0];
            distanceToMove = Math.min(adjustRight, buttonXPosition - contentXPosition); // 右に移動
        }
        // 三角補正判断
        int distanceToMoveTriangle =
                buttonXPosition - contentSettingXY[0] - distanceToMove - halfOfTriangleWidth;
        if (distanceToMove != 0) {
            viewPopup.setTranslationX(distanceToMove);
        }
        if (distanceToMoveTriangle != 0) {
            viewTriangle.setTranslationX(distanceToMoveTriangle);
        }
    }

    // 閉じるボタン処理
    private void onCloseClicked(View ignored) {
        finish();
    }

    // 閉じるボタン押下中の色
    private static final int TOUCH_FILTER_COLOR = Color.argb(100, 0, 0, 0);

    /**
     * Darkens the close button while it is pressed and removes the filter on release or cancel. It
     * returns false so the touch is not consumed and the click listener still fires.
     */
    private static boolean tintOnTouch(final ImageButton button, final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button.setColorFilter(TOUCH_FILTER_COLOR);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                button.setColorFilter(null);
                break;
        }
        return false; // onTouchListenerの処理を行う
    }

    // ブックマーク削除処理
    private void onConfirmDeleteBookmark(BinBBookmark memo, int bookmarkPosition, DialogInterface ignored, int buttonId) {
        if (buttonId == android.content.DialogInterface.BUTTON_POSITIVE) {
            removeBookmark(memo);
            addBookmarkAt(bookmarkPosition);
        }
    }

    // ブックマーク更新処理
    private void onAddBookmarkRequested(final int bookmarkPosition, final PageItem item) {
        if (item.isEnabled()) {
            BinBBookmark bookmarkToRemove = null;
            for (BinBBookmark memo : viewerState.memos) {
                // Memos where hasNoEnd() is true are page bookmarks, and the others are text
                // markers. Only a page bookmark in this exact slot counts here.
                if (memo.hasNoEnd() && memo.getIndex() == bookmarkPosition) {
                    bookmarkToRemove = memo;
                    break;
                }
            }
            if (bookmarkToRemove != null) {
                final BinBBookmark memoToRemove = bookmarkToRemove;
                String[] message = MessageLoader.load(this, 78013, null);
                Toaster.createDialog(this, message[1], message[0],
                        (dialogInterface, buttonId) -> onConfirmDeleteBookmark(memoToRemove, bookmarkPosition, dialogInterface, buttonId), 2, null).show();
            }
        } else {
            addBookmarkAt(bookmarkPosition);
        }

        addBookmarkView.post(() -> hideAllOverlaysNow());
    }

    // メモ入力クリア処理
    private void onClearSearch(View ignored) {
        memoEditText.setText("");
        binbView.readerControl.clearSelection();
        hideAllOverlaysNow();
    }

    // ブックマーク反映
    private void refreshBookmarkView() {
        bookmarkView.refresh();
    }

    // メモ保存
    private void onMemoSaveClicked(View ignored) {
        if (currentMemo == null) {
            return;
        }
        String defaultMemoText = currentMemo.getText();
        String enteredText = memoEditText.getText().toString();
        if (TextUtils.isEmpty(enteredText)) {
            currentMemo.setText(defaultMemoText);
        } else  {
            currentMemo.setText(enteredText);
        }
        memoEditText.setText("");
        if (!isEditingMemo) {
            binbView.readerControl.addMemo(currentMemo);
        } else {
            binbView.readerControl.setMemos(viewerState.memos);
            bookmarkView.post(() -> refreshBookmarkView());
            hideAllOverlaysNow();
        }
        isEditingMemo = false;
    }

    /**
     * 処理通知
     */

    private void goBackPage() {
        Integer historyPage;
        try {
            historyPage = viewerState.history.pop();
        } catch (EmptyStackException ex) {
            return;
        }
        MenuSetting setting = new MenuSetting(historyPage);
        binbView.readerControl.jumpTo(setting);
    }

    /**
     * Fills the add-bookmark slots from the page bookmarks in viewerState.memos. The label number
     * is the index plus one, so index 4 shows slot 5. Slots of removed bookmarks are not cleared
     * here; removeBookmark clears those itself.
     */
    private void refreshBookmarkMarkers() {
        if (viewerState.memos.size() > 0) {
            for (BinBBookmark memo : viewerState.memos) {
                int bookmarkPosition = memo.getIndex();
                // Only slots 0 to 29 are filled. Markers and page bookmarks with an index outside
                // that range are skipped.
                if (bookmarkPosition < 0 || bookmarkPosition > 29 || !memo.hasNoEnd()) {
                    continue;
                }
                PageItem pageItem = addBookmarkView.getItem(bookmarkPosition);
                pageItem.setLabel(getString(R.string.bookmarkSlotLabel, bookmarkPosition + 1));
                pageItem.setPageNumber(memo.getStartAddress());
                pageItem.setEnabled(true);
                // Fixed-layout books use the bookmark's start address as the slot's page index.
                // Reflowable books use its position instead.
                if (fixedContent) {
                    pageItem.setPageIndex(memo.getStartAddress());
                } else {
                    pageItem.setPageIndex(memo.getPosition());
                }

            }
        }

        // fontSizeIndex is 0 for fixed-layout books and 1 for reflowable ones (see onHighlight).
        // It tells the slot popup which kind of page value to show.
        addBookmarkView.setContentType(viewerState.fontSizeIndex);
    }

    /**
     * 表示制御
     * メニュー位置補正
     */
    private void positionPopupBelow(View viewPopup, View buttonBookmark, View viewTriangle) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewPopup.getLayoutParams();
        int[] buttonSettingXY = new int[]{0, 0};
        buttonBookmark.getLocationOnScreen(buttonSettingXY);
        marginLayoutParams.bottomMargin = mainMenuView.getMenuHeight(); // メニューの下に配置
        viewPopup.post(() -> positionPopup(viewTriangle, buttonBookmark, buttonSettingXY, viewPopup));
    }

    /**
     * BinBReaderView イベントハンドラー
     */
    private void setupBinBEventHandler() {
        BinBReaderView.BinBEventHandler eventHandler = new BinBReaderView.BinBEventHandler() {

            /**
             * ビューワ状態操作
             */

            @Override
            public void onReady() {
            }

            @Override
            public void onBookInfo(FindResult result)  {
            }

            // 自動ブックマーク処理
            @Override
            public String getCurrentText() {
                // Returns the saved automatic position that viewerState holds for this content.
                return viewerState.getAutoBookmark(BinbViewerActivity.this);
            }

            // ビューワ設定処理
            @Override
            public ReaderSetting getSetting() {
                // Hands the reader the same ReaderSetting object that the menu handlers change and
                // then pass back through applySettings.
                return viewerState.binbSettings;
            }

            // メモ一覧
            @Override
            public List getItemList() {
                // Hands over the viewerState.memos list itself, so later changes to memos are the
                // same list the reader got.
                return viewerState.memos;
            }

            // 書籍情報反映
            @Override
            public void onHighlight(Highlight highlight) {
                viewerState.bookKey = highlight.getBookKey();
                viewerState.totalPages = highlight.getTotalPages();
                // A fix mode of "fix" gives fontSizeIndex 0 (fixed layout), and any other value
                // gives 1 (reflow). This index decides page labels, bookmark matching and memo
                // entry across the class.
                viewerState.fontSizeIndex = !highlight.getFixMode().equals("fix") ? 1 : 0;
                fixedContent = highlight.getFixMode().equals("fix");
                mainMenuView.setIsFixContent(fixedContent);
                viewerState.layoutIndex = highlight.getDirection();
                // Direction 1 mirrors the main menu with a 180° Y rotation. The same value also
                // reverses search direction and picks the reverse indicator icon.
                if (viewerState.layoutIndex == 1) {
                    mainMenuView.setYRotation(180);
                }
                // A negative saved page is clamped to the first page before labels are drawn.
                if (viewerState.selectedPage < 0) {
                    viewerState.selectedPage = 0;
                }
                if (viewerState.fontSizeIndex == 0) {
                    // 固定
                    readerSettingView.setSearchButtonVisibility(View.GONE);
                    readerSettingView.setFontSizeOptionLayoutVisibility(View.GONE);
                    readerSettingView.setWebFontOptionLayoutVisibility(View.GONE);
                    readerSettingView.setEffectOptionLayoutVisibility(View.GONE);
                    readerSettingView.setVerticalScrollOptionLayoutVisibility(View.VISIBLE);
                } else {
                    // リフロー
                    readerSettingView.setSearchButtonVisibility(View.VISIBLE);
                    readerSettingView.setFontSizeOptionLayoutVisibility(View.VISIBLE);
                    readerSettingView.setWebFontOptionLayoutVisibility(View.VISIBLE);
                    readerSettingView.setEffectOptionLayoutVisibility(View.VISIBLE);
                    readerSettingView.setVerticalScrollOptionLayoutVisibility(View.GONE);
                }
                mainMenuView.setDirectMode(directMode);
                updatePageLabel();
                updateProgress();
                // The lists are created here so applyTopics can append to them when topics arrive.
                if (viewerState.pageList == null) {
                    viewerState.pageList = new ArrayList<>();
                }
                if (topicList == null) {
                    topicList = new ArrayList<>();
                }
                bookmarkView.setBookmarkContentType(viewerState.fontSizeIndex);
                bookmarkView.setTopicDataSource(viewerState.pageList);
                bookmarkView.refresh();

                binbView.postDelayed(() -> initMenus(), 2000);

                // 1秒後に表示
                binbView.postDelayed(() -> onLoaded(), 1000);
            }

            /**
             * 操作通知
             */

            // 文字サイズ変更
            @Override
            public void onPageChanged(int colorIndex) {
                viewerState.binbSettings.setFontSize(colorIndex);
                binbView.readerControl.applySettings(viewerState.binbSettings);

                AppPreferences.getInstance(BinbViewerActivity.this).setViewerFontSize(BinbViewerActivity.this, colorIndex);
                fontSizeView.getSeekBar().setProgress(colorIndex + 2);
            }

            // ブックマーク更新
            @Override
            public void onBookmark(Bookmark transfer) {
                if (transfer.isHistory()) {
                    viewerState.history.push(transfer.getFirstPage());
                } else {
                    viewerState.selectedPage  = transfer.getFirstPage();
                    viewerState.scale	      = transfer.getScale();
                    if (viewerState.fontSizeIndex == 1) {
                        viewerState.lastPageIndex = transfer.getLastPage();
                    }
                    updatePageLabel();
                    updateProgress();
                    refreshMenuState();
                    refreshBookmarkMarkers();
                }

            }

            // リンククリック時
            @Override
            public void onLink(String s) {
                ViewAnimator.hide(mainMenuView, null, R.anim.menuHide);
                ViewAnimator.hide(dimmerLayout, null, R.anim.dimmerHide);
                refreshMenuState();
            }

            // メモ選択
            @Override
            public void onNote(MenuInfo menu) {
                ViewAnimator.hide(mainMenuView, null, R.anim.menuHide);
                ViewAnimator.hide(dimmerLayout, null, R.anim.dimmerHide);

                viewerState.selectedPage = menu.getStart();
                viewerState.lastPageIndex = menu.getEnd();

                refreshMenuState();
            }

            @Override
            public void onSearchStart() {
            }

            // 検索結果
            @Override
            public boolean onSearchResult(String query) {
                viewerState.saveAutoBookmark(BinbViewerActivity.this, query);
                return true;
            }

            // エラー通知
            @Override
            public void onError(String message) {
                Toaster.showToastMessage(getApplicationContext(), "リーダーエラー：" + message);
            }

            /**
             * メニュー通知
             */

            // メニューセットアップ
            private void initMenus() {
                if (binbView != null) {
                    binbView.readerControl.loadTopics(item -> applyTopics(item));
                    try {
                        binbView.readerControl.setMenuWithAdd("{\"menu\":" +
                                "[{\"title\":\"マーカー色\",\"cmd\":100}," +
                                "{\"title\":\"マーカー登録\",\"cmd\":101}," +
                                "{\"title\":\"Web検索\",\"cmd\":103}," +
                                "{\"title\":\"本文検索\",\"cmd\":104}" +
                                "]}");

                        binbView.readerControl.setMenuWithRemove("{\"menu\":" +
                                "[{\"title\":\"マーカー削除\",\"cmd\":102}," +
                                "{\"title\":\"Web検索\",\"cmd\":103}," +
                                "{\"title\":\"本文検索\",\"cmd\":104}" +
                            "]}");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // 目次反映
            private void applyTopics(Item intent) {
                topicList = ((ItemList) intent).getItems();

                // 先頭
                if (fixedContent && topicList.size() == 0) {
                    try {
                        MenuSetting menuSetting = new MenuSetting(0);
                        menuSetting.setTitle(getString(R.string.tocTopTitle));
                        viewerState.pageList.add(menuSetting);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                viewerState.pageList.addAll(topicList);
                bookmarkView.setTopicDataSource(viewerState.pageList);
                bookmarkView.refresh();
            }

            // ブックマーク追加通知
            @Override
            public void onMemoSelected(BinBBookmark dataItem) {
                dataItem.setId("m" + System.currentTimeMillis());
                dataItem.setColor("55ff0000");
                memoSaveButtom.setText("登録");
                isEditingMemo = false;
                currentMemo = dataItem;
                if (viewerState.fontSizeIndex == 1) {
                    hideAllOverlaysNow();
                    memoInputLayout.setVisibility(View.VISIBLE);
                } else {
                    binbView.post(() -> addNewMemo());
                }
            }

            // マーカールート処理
            @Override
            public void onMemoChanged(BinBBookmark dataItem, int aType) {
                switch (aType) {
                    case 100: // マーカー色選択
                        currentMemo = dataItem;
                        dataItem.setText(dataItem.getText());
                        showColorChooser(dataItem);
                        break;
                    case 101: // マーカー登録
                        currentMemo = dataItem;
                        dataItem.setText(dataItem.getText());
                        dataItem.setId("m" + System.currentTimeMillis());
                        dataItem.setColor(highlightColor);
                        binbView.post(() -> addMemo(dataItem));
                        break;
                    case 102: // マーカー削除
                        BinBBookmark bookmarkToRemove = null;
                        if (viewerState != null) {
                            // Iterates over a copy because removeBookmark removes from
                            // viewerState.memos, and changing that list during a loop over it
                            // would throw ConcurrentModificationException. Only markers whose id
                            // matches are removed. If none matches, a not-found dialog is shown.
                            for (BinBBookmark memo : new ArrayList<BinBBookmark>(viewerState.memos)) {
                                if (!memo.hasNoEnd() && dataItem.getId().equals(memo.getId())) {
                                    removeBookmark(memo);
                                    bookmarkToRemove = memo;
                                }
                            }
                        }
                        if (bookmarkToRemove == null) {
                            String toastMessage = getString(R.string.markerNotFound);
                            openDialog(2, DialogType.COM_DIALOG_OK, toastMessage, false);
                        }
                        break;
                    case 103: // Web検索
                        try {
                            // The selected text is URL-encoded as UTF-8 so spaces and non-ASCII
                            // characters survive in the search query. Any failure, including the
                            // lack of an app to open the URL, is printed and ignored.
                            String encodedQuery = URLEncoder.encode(dataItem.getText(), StandardCharsets.UTF_8.name());
                            String searchUrl = "https://www.google.com/search?q=" + encodedQuery;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrl));
                            BinbViewerActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 104: // 本文検索
                        // Opens the search panel pre-filled with the selection and records the
                        // starting page for onSearchCancel. It searches forward in reading order:
                        // -1 when layoutIndex is 1, otherwise +1.
                        readerSettingView.setVisibility(View.GONE);
                        searchView.setVisibility(View.VISIBLE);
                        addBookmarkView.setVisibility(View.GONE);
                        viewerState.title = dataItem.getText();
                        searchView.setQueryText(dataItem.getText());
                        searchHighlightPage = viewerState.selectedPage;
                        int n = viewerState.layoutIndex == 1 ? -1 : 1;
                        binbView.post(() -> searchFrom(n));
                        break;
                }
            }
            private void searchFrom(int navigationDelta) {
                // The search call's return value becomes dirty. Other handlers read dirty as "a
                // search highlight is active and must be cleared".
                viewerState.dirty = binbView.readerControl.search(viewerState.title, navigationDelta);
            }
            private void hideOverlays() {
                binbView.readerControl.clearSelection();
                hideAllOverlaysNow();
            }
            private void addMemo(BinBBookmark dataItem) {
                binbView.readerControl.addMemo(dataItem);
            }
            // メモ追加完了
            @Override
            public void onMemoRemoved(BinBBookmark dataItem) {
                dataItem.setIndex(currentMemo.getIndex());
                viewerState.memos.add(dataItem);
                Collections.sort(viewerState.memos, bookmarkComparator);
                currentMemo = null;
                bookmarkView.setMemoDataSource(viewerState.memos);
                bookmarkView.refresh();

                if (memoInputLayout.getVisibility() == View.VISIBLE) {
                    binbView.post(() -> hideOverlays());
                }
                refreshMenuState();
                if (!fromFreeActivity) {
                    DaoFactory daoFactory = DaoFactory.getInstance(BinbViewerActivity.this);
                    T_BookmarkMarkerTableAccess markerAccess = daoFactory.getBookmarkMarkerTableAccess(BinbViewerActivity.this);
                    markerAccess.insertBinBBookmark(BinbViewerActivity.this, viewerState.autoBookmarkKey, dataItem);
                }
            }

            @Override
            public void onMenuShown() {
                // Resets scale to 1.0, so reflow shows "100%" and progress is set to 10000.
                viewerState.scale = 1.0f;
                updateProgress();
                updatePageLabel();
            }
            // Sets the start address to -1 before handing the pending memo to the reader.
            private void addNewMemo() {
                currentMemo.setStartAddress(-1);
                binbView.readerControl.addMemo(currentMemo);
            }

            // 読了時
            @Override
            public void onMenuHidden() {
                ReaderSettingsManager.deleteAutoBookmark(getApplicationContext(), viewerState.autoBookmarkKey);
                showViewerEndDialog();

                AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.view_complete.name());
            }
            // Makes the reader fully visible and allows the back key. It removes loading dialog
            // 508, which onCreate shows. The first time, outside free trial reading, it records
            // and shows tutorial 501; otherwise it shows the page-turn indicator, which
            // onTutorialDismiss also shows later.
            private void onLoaded() {
                if (binbView != null) {
                    binbView.setAlpha(1);
                }
                allowBackPress = true;
                removeDialog(508);

                if (!mSetting.isTutorialShown(BinbViewerActivity.this) && !fromFreeActivity) {
                    mSetting.setTutorialShown(BinbViewerActivity.this, true);
                    BinbViewerActivity.this.showDialog(501);
                } else {
                    showPageIndicator();
                }
            }
        };
        binbView.setBinBEventHadner(eventHandler);
    }

    // 完読ダイアログ表示
    private void showViewerEndDialog() {
        String nextContentId = getIntent().getStringExtra("content_next_cid");
        if (fromFreeActivity) {
            if (nextContentId != null && !nextContentId.isEmpty()) {
                showDialog(503); // 無料版完読ダイアログ
            } else {
                showDialog(502); // 購入版完読ダイアログ
            }
        } else {
            showDialog(502); // 購入版完読ダイアログ
        }
    }

    // インジケーター表示
    private void showPageIndicator() {
        if (fromFreeActivity) {
            return;
        }
        pageTurnIndicator.setVisibility(View.VISIBLE);
        if (bookFormatId == 51) {
            pageTurnIndicator.setImageResource(R.drawable.pageTurnIconFixed);
            animatePageIndicator();
        } else if (fixedContent) {
            if (viewerState.binbSettings.getSpeedViewMode() == 1) { // 縦スクロール
                pageTurnIndicator.setImageResource(R.drawable.pageTurnIconFixed);
            } else if (viewerState.layoutIndex == 1) {
                pageTurnIndicator.setImageResource(R.drawable.pageTurnIconReverse);
            } else {
                pageTurnIndicator.setImageResource(R.drawable.pageTurnIconForward);
            }
            animatePageIndicator();
        }
    }

    // アニメーション設定処理
    private void animatePageIndicator() {
        if (hideIndicatorTask != null) {
            handler.removeCallbacks(hideIndicatorTask);
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pageTurnShow);
        animation.setAnimationListener(new ShowHideAnimationListener(this, animation));
        pageTurnIndicator.startAnimation(animation);
    }


    /**
     * 表示状態設定
     */


    private void refreshMenuState() {
        mainMenuView.setBookmarkIcon(R.drawable.bookmarkIconOff);
        viewerState.bookmarks.clear();
        for (BinBBookmark memo : viewerState.memos) {
            if (!memo.hasNoEnd()) {
                // マーカーのみブックマークしない
                continue;
            }
            if (viewerState.fontSizeIndex ==  1) {
                //範囲ページブックマーク
                if (viewerState.selectedPage <= memo.getPosition() && memo.getPosition() <= viewerState.lastPageIndex) {
                    //対象ページブックマークを所持
                    mainMenuView.setBookmarkIcon(R.drawable.bookmarkIconOn);
                    viewerState.bookmarks.add(memo);
                    break;
                }
            } else {
                //通常ページブックマーク
                if (viewerState.selectedPage == memo.getPosition()) {
                    //対象ページブックマークを所持
                    mainMenuView.setBookmarkIcon(R.drawable.bookmarkIconOn);
                    viewerState.bookmarks.add(memo);
                    break;
                }
            }
        }
    }

    // ページラベル更新
    private void updatePageLabel() {
        if (viewerState.fontSizeIndex == 0) {
            mainMenuView.setTitleText((viewerState.selectedPage+1) + "/" + (viewerState.totalPages));
        } else {
            mainMenuView.setTitleText((int)((Math.floor(viewerState.scale * 100))) + "%");
        }
    }

    // 指示器値更新
    private void updateProgress() {
        mainMenuView.setBrightness((int)(viewerState.scale * 10000));
    }

    // ブックマーク設定処理
    private void addBookmarkAt(int bookmarkPosition) {
        BinBBookmark memo = new BinBBookmark();
        memo.setId("b" + System.currentTimeMillis());
        memo.setPosition(viewerState.selectedPage);
        memo.setIndex(bookmarkPosition);
        currentMemo = memo;

        // リーダーに追加
        binbView.readerControl.addMemo(memo);

        // ブックマーク変更
        final int pageNumber = viewerState.selectedPage + 1;
        PageItem item = addBookmarkView.getItem(bookmarkPosition);
        item.setLabel(getString(R.string.bookmarkSlotLabel, bookmarkPosition + 1));
        item.setPageNumber(pageNumber);
        item.setEnabled(true);
        // Fixed layout stores the one-based page number as the slot's page index. Reflow stores
        // the zero-based current page.
        if (fixedContent) {
            item.setPageIndex(pageNumber);
        } else {
            item.setPageIndex(viewerState.selectedPage);
        }
        addBookmarkView.post(() -> refreshAddBookmark());
    }

    // ブックマーク設定
    private void setupBookmarkView() {
        bookmarkView = rootLayout.findViewById(R.id.bookmarkViewId);
        bookmarkView.setMemoDataSource(viewerState.memos);
        bookmarkView.setTopicDataSource(viewerState.pageList);
        bookmarkView.setDirectMode(directMode);
        bookmarkView.setFixedContent(fixedContent);

        // 広場設定
        bookmarkView.setBinBBookmarkViewEventListener(
                new BinBBookmarkView.BookmarkEventListener() {
                    private void afterTopicClick() {
                        binbView.readerControl.clearSelection();
                        hideAllOverlaysNow();
                    }
                    @Override
                    public void onTopicClick(final int fontSizeIndex, final MenuSetting tocBookmark) {
                        binbView.readerControl.jumpTo(tocBookmark);
                        bookmarkView.post(() -> afterTopicClick());
                    }
                    private void afterMemoClick() {
                        binbView.readerControl.clearSelection();
                        hideAllOverlaysNow();
                    }
                    @Override
                    public void onMemoClick(final BinBBookmark memo) {
                        binbView.readerControl.showMemo(memo);
                        bookmarkView.post(() -> afterMemoClick());
                    }
                    @Override
                    public void onMemoDelete(final BinBBookmark memo) {
                        removeBookmark(memo);
                    }
                    private void afterAddRequest() {
                        binbView.readerControl.clearSelection();
                        hideAllOverlaysNow();
                    }
                    @Override
                    public void onAddRequested() {
                        bookmarkView.post(() -> afterAddRequest());
                    }
                });
    }

    // マーカー色選択ダイアログ表示
    private void showColorChooser(final BinBBookmark dataItem) {
        List<Map<String, Object>> dataSource = new ArrayList<Map<String, Object>>();
        int[] imageResourceIds = {
                R.drawable.colorRedIcon,
                R.drawable.colorBlueIcon,
                R.drawable.colorYellowIcon};
        String[] itemTitles = {
                getString(R.string.markerColorRed),
                getString(R.string.markerColorBlue),
                getString(R.string.markerColorYellow)
        };

        for (int i = 0; i < imageResourceIds.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", imageResourceIds[i]);
            item.put("title", itemTitles[i]);
            dataSource.add(item);
        }
        String[] columnKeys = {"title", "image"};
        int[] columnViewIds = {R.id.titleTextId, R.id.imageViewId};
        SimpleAdapter adapter = new SimpleAdapter(this, dataSource, R.layout.dialogItemLayout, columnKeys, columnViewIds);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, (dialogInterface, which) -> onColorChosen(dataItem, dialogInterface, which));
        builder.create().show();
    }

    // マーカー削除処理
    private void removeBookmark(BinBBookmark bookmarkToRemove) {
        if (viewerState == null) {
            return;
        }

        // 無料本立読み以外はDBから削除
        if (!fromFreeActivity) {
            DaoFactory daoFactory = DaoFactory.getInstance(this);
            T_BookmarkMarkerTableAccess markerAccess = daoFactory.getBookmarkMarkerTableAccess(this);
            markerAccess.deleteBinBBookmark(this, viewerState.autoBookmarkKey, bookmarkToRemove);
        }

        // ブックマークメモから削除
        viewerState.memos.remove(bookmarkToRemove);
        binbView.readerControl.setMemos(viewerState.memos);
        bookmarkView.setMemoDataSource(viewerState.memos);
        bookmarkView.refresh();

        refreshBookmarkMarkers();
        refreshMenuState();

        // Page Bookmarkの場合
        boolean isPageBookmark = bookmarkToRemove.hasNoEnd();
        if (isPageBookmark) {
            PageItem item = addBookmarkView.getItem(bookmarkToRemove.getIndex());
            item.setPageIndex(-1);
            item.setPageNumber(-1);
            item.setEnabled(false);
        }

    }

    // ブックマーク取得
    private BinBBookmark getCurrentBookmark() {
        if (viewerState != null) {
            for (BinBBookmark memo : viewerState.memos) {
                if (memo.hasNoEnd()) {
                    if (viewerState.fontSizeIndex == 1) {
                        //範囲ページブックマーク
                        if (viewerState.selectedPage <= memo.getPosition() && memo.getPosition() <= viewerState.lastPageIndex) {
                            //対象ページブックマークを所持
                            return memo;
                        }
                    } else {
                        //通常ページブックマーク
                        if (viewerState.selectedPage == memo.getPosition()) {
                            //対象ページブックマークを所持
                            return memo;
                        }
                    }
                }
            }
        }
        return null;
    }

    // オーバーレイ非表示処理
    private void hideAllOverlaysNow() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if(focusedView == null) {
            focusedView = searchView;
        }
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

        mainMenuView.setVisibility(View.GONE);
        readerSettingView.setVisibility(View.GONE);
        bookmarkView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        memoInputLayout.setVisibility(View.GONE);
        dimmerLayout.setVisibility(View.GONE);
        addBookmarkView.setVisibility(View.GONE);
        settingView.setVisibility(View.GONE);
        fontSizeView.setVisibility(View.GONE);
    }

    /**
     * Whether AppUtils treats the device as legacy. gotoTopPage_ViewerEndDialog then releases the
     * orientation lock.
     */
    private boolean isVerticalMode() {
        return AppUtils.isLegacyDevice(getApplicationContext());
    }

    private void refreshAddBookmark() {
        addBookmarkView.refresh();
    }


    private void addMemoToViewer(BinBBookmark memo) {
        binbView.readerControl.addMemo(memo);
    }

    // マーカー色選択時
    private void onColorChosen(BinBBookmark dataItem, DialogInterface dialogInterface, int which) {
        dataItem.setId("m" + System.currentTimeMillis());
        String color;
        if (which == 0) {
            color = "55FF0000";
        } else if (which == 1) {
            color = "550016FF";
        } else {
            color = "55EDFF0C";
        }
        dataItem.setColor(color);
        highlightColor = color; // 選択色を保持
        binbView.post(() -> addMemoToViewer(dataItem));
    }

    /**
     * 画面初期化
     */
    void setupViews() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        LayoutInflater inflater = getLayoutInflater();
        rootLayout = (LinearLayout) inflater.inflate(R.layout.mainMenuLayout, null);
        contentContainer = rootLayout.findViewById(R.id.contentContainerId);

        // メニュー
        mainMenuView = rootLayout.findViewById(R.id.mainMenuViewId);
        mainMenuView.setIsFixContent(fixedContent);
        // The third argument is true for free trial reading or book format 51.
        mainMenuView.setFontState(this, viewerState.binbSettings.getSpeedViewMode(), (fromFreeActivity || bookFormatId == 51) ? true : false);
        // Measuring with UNSPECIFIED sizes the menu before layout, so its measured height can
        // later set the indicator's bottom margin.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mainMenuView.measure(spec, spec);
        mainMenuView.setBinBMainMenuEventListener(new BinBMainMenuView.MainMenuEventListener() {

            // 戻る
            @Override
            public void onIndexClick () {
                goBackPage();
            }

            // 設定
            @Override
            public void onSettingClick(final View v) {
                addBookmarkView.setVisibility(View.GONE);
                fontSizeView.setVisibility(View.GONE);
                if (settingView.getVisibility() == View.GONE) {
                    settingView.setVisibility(View.VISIBLE);
                    settingView.setBrightProgress(BinbViewerActivity.this);
                    positionPopupBelow(settingView, mainMenuView.getSettingButton(), settingView.getViewTriangle());
                } else {
                    settingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBrightnessChanged(float brightness) {
                viewerState.scale = brightness;
            }

            @Override
            public void onBrightnessTouchEnd() {
                binbView.readerControl.setBrightness(viewerState.scale);
            }

            // フォントレイアウトボタン
            @Override
            public void onFontClick() {
                addBookmarkView.setVisibility(View.GONE);
                settingView.setVisibility(View.GONE);
                if (fontSizeView.getVisibility() == View.GONE) {
                    fontSizeView.setVisibility(View.VISIBLE);
                    positionPopupBelow(fontSizeView, mainMenuView.getFontButton(), fontSizeView.getViewTriangle());
                } else {
                    fontSizeView.setVisibility(View.GONE);
                }
            }

            // 縦スクロールとページめくりを切り替え
            @Override
            public int getFontMode() {
                int fontMode = 1;
                if (viewerState.binbSettings.getSpeedViewMode() == 1) {
                    if (viewerState.layoutIndex == 1) {
                        pageTurnIndicator.setImageResource(R.drawable.pageTurnIconReverse);
                    } else {
                        pageTurnIndicator.setImageResource(R.drawable.pageTurnIconForward);
                    }
                    fontMode = 0;
                } else {
                    pageTurnIndicator.setImageResource(R.drawable.pageTurnIconFixed);
                }
                animatePageIndicator();
                viewerState.binbSettings.setSpeedViewMode(fontMode);
                viewerState.binbSettings.setSpeedVScrollSpace(20);
                binbView.readerControl.applySettings(viewerState.binbSettings);
                AppPreferences.getInstance(BinbViewerActivity.this).setViewerVerticalHorizontal(BinbViewerActivity.this, fontMode);
                return viewerState.binbSettings.getSpeedViewMode();
            }

            // 目次・ブックマーク一覧
            @Override
            public void onSearchClick() {
                bookmarkView.refresh();
                mainMenuView.setVisibility(View.GONE);
                dimmerLayout.setVisibility(View.GONE);
                bookmarkView.setVisibility(View.VISIBLE);
                addBookmarkView.setVisibility(View.GONE);
                settingView.setVisibility(View.GONE);
                fontSizeView.setVisibility(View.GONE);
            }

            // ブックマークボタン
            @Override
            public void onBookmarkClick(final View v) {

                settingView.setVisibility(View.GONE);
                fontSizeView.setVisibility(View.GONE);

                BinBBookmark currentBookmark = getCurrentBookmark();
                if (currentBookmark != null) {
                    removeBookmark(currentBookmark);
                    Toaster.showToast(BinbViewerActivity.this, R.string.bookmarkRemoved);
                    return;
                }

                if (addBookmarkView.getVisibility() == View.GONE) {
                    addBookmarkView.setVisibility(View.VISIBLE);
                    addBookmarkView.scrollToTop();
                    positionPopupBelow(addBookmarkView, mainMenuView.getBookmarkButton(), addBookmarkView.getViewTriangle());
                } else {
                    addBookmarkView.setVisibility(View.GONE);
                }
            }

            // メニュートグル
            @Override
            public void onMenuToggle () {
                binbView.readerControl.clearSelection();
                if (mainMenuView.getVisibility() == View.VISIBLE) {
                    ViewAnimator.dismiss(mainMenuView, null, R.anim.menuDismiss);
                }
                if (dimmerLayout.getVisibility() == View.VISIBLE) {
                    ViewAnimator.dismiss(dimmerLayout, null, R.anim.dimmerDismiss);
                }
                addBookmarkView.setVisibility(View.GONE);
                settingView.setVisibility(View.GONE);
                fontSizeView.setVisibility(View.GONE);
            }
        });

        // メニュー設定

        settingView = rootLayout.findViewById(R.id.settingViewId);
        // The current orientation sizes the settings and font popups. onConfigurationChanged
        // passes the new one later.
        int screenOrientation = getResources().getConfiguration().orientation;
        settingView.setViewParams(screenOrientation);
        settingView.setBinBSettingEventListener(
                new BinBSettingView.SettingEventListener() {
                    @Override
                    public void onOptionSelected(BinBSettingView.SettingCategory category, final int schemeIndex) {
                        settingView.setVisibility(View.GONE);
                        if (category == BinBSettingView.SettingCategory.COLOR) {
                            viewerState.setColorTheme(BinbViewerActivity.this, schemeIndex);
                            binbView.readerControl.applySettings(viewerState.binbSettings);
                        } else {
                            viewerState.setLayoutMode(BinbViewerActivity.this, schemeIndex);
                            binbView.readerControl.applySettings(viewerState.binbSettings);
                        }
                    }
                    @Override
                    public void onScrollModeSelected(final boolean landscape) {
                        viewerState.binbSettings.setSmallViewFacingPage(landscape);
                        binbView.readerControl.applySettings(viewerState.binbSettings);
                        AppPreferences.getInstance(BinbViewerActivity.this).setLandscapeDisplay(BinbViewerActivity.this, landscape);
                    }
                });
        settingView.inflateSettingOptions(fixedContent, bookFormatId == 51 ? true : false);

        fontSizeView = rootLayout.findViewById(R.id.fontSizeViewId);
        fontSizeView.setViewParams(screenOrientation);
        // The seek bar is offset by 2 from the font size, so a size of 0 shows as progress 2.
        fontSizeView.getSeekBar().setProgress(viewerState.binbSettings.getFontSize() + 2);
        fontSizeView.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Undoes the +2 offset. This runs on every progress change, including programmatic
                // setProgress calls, because fromUser is not checked.
                int realProgress = progress - 2;
                viewerState.binbSettings.setFontSize(realProgress);
                binbView.readerControl.applySettings(viewerState.binbSettings);
                AppPreferences.getInstance(BinbViewerActivity.this).setViewerFontSize(BinbViewerActivity.this, realProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // リーダー設定
        readerSettingView = rootLayout.findViewById(R.id.readerSettingViewId);
        readerSettingView.setFontSizeValue(viewerState.binbSettings.getFontSize());
        readerSettingView.setWebFontCheckState(viewerState.binbSettings.isUseWebFont());
        readerSettingView.setVerticalScrollCheckState(viewerState.binbSettings.getSpeedViewMode() == 1);
        readerSettingView.setBinBReaderSettingViewEventListener(
            new BinBReaderSettingView.ReaderSettingEventListener() {
                // Closes reader settings and the top bar and shows the bookmark list again.
                @Override
                public void onCloseRequested() {
                    readerSettingView.setVisibility(View.GONE);
                    dimmerLayout.setVisibility(View.GONE);
                    bookmarkView.setVisibility(View.VISIBLE);
                    addBookmarkView.setVisibility(View.GONE);
                }

                @Override
                public void onFontSizeChanged(SeekBar seekBar) {
                    int seekBarValue = seekBar.getProgress();
                    if (seekBarValue != viewerState.binbSettings.getFontSize()) {
                        viewerState.binbSettings.setFontSize(seekBarValue);
                        binbView.readerControl.applySettings(viewerState.binbSettings);
                    }
                }

                @Override
                public void onSearchRequested() {
                    if (searchView.getVisibility() == View.VISIBLE) {
                        searchView.setVisibility(View.GONE);
                    } else {
                        searchView.setVisibility(View.VISIBLE);
                    }
                    readerSettingView.setVisibility(View.GONE);
                    addBookmarkView.setVisibility(View.GONE);
                }

                @Override
                public void onWebFontChecked(View checkbox) {
                    boolean isChecked = ((CheckBox) checkbox).isChecked();
                    if (isChecked != viewerState.binbSettings.isUseWebFont()) {
                        viewerState.binbSettings.setUseWebFont(isChecked);
                        binbView.readerControl.applySettings(viewerState.binbSettings);
                    }
                }

                @Override
                public void onVerticalScrollChecked(View checkbox) {
                    int n = ((CheckBox) checkbox).isChecked() ? 1 : 0;
                    if (n != (viewerState.binbSettings.getSpeedViewMode() == 1 ? 1 : 0)) {
                        viewerState.binbSettings.setSpeedViewMode(n);
                        viewerState.binbSettings.setSpeedVScrollSpace(20);
                        binbView.readerControl.applySettings(viewerState.binbSettings);
                    }
                }

                @Override
                public void onEffectSelected(RadioGroup radioGroup, int checkedId) {
                    boolean isPageEffect = checkedId == R.id.effectPageRadioId;
                    viewerState.binbSettings.setUseEffect(isPageEffect);
                    binbView.readerControl.applySettings(viewerState.binbSettings);
                }
            });

        // ブックマーク・目次
        setupBookmarkView();


        // 閉じるボタンを含む上部レイアウト
        dimmerLayout = rootLayout.findViewById(R.id.dimmerLayoutId);

        // 閉じる
        ImageButton imageButton = rootLayout.findViewById(R.id.closeButtonId);
        imageButton.setOnClickListener(this::onCloseClicked);
        imageButton.setOnTouchListener((view, event) -> tintOnTouch(imageButton, view, event));

        // ブックマーク設定広場
        addBookmarkView = rootLayout.findViewById(R.id.addBookmarkViewId);
        addBookmarkView.setVisibility(View.GONE);
        addBookmarkView.setBinBAddBookmarkEventListener(
                (bookmarkPosition, item) -> onAddBookmarkRequested(bookmarkPosition, item));

        // ブックマーク更新
        refreshBookmarkMarkers();


        // 検索広場設定
        searchView = rootLayout.findViewById(R.id.searchViewId);
        searchView.setBinBSearchViewEvent(new BinBSearchView.SearchEventListener() {
            @Override
            public void onSearchForward(String text) {
                int n = viewerState.layoutIndex == 1 ? -1 : 1;
                if (viewerState.dirty) {
                    if (viewerState.title.equals(text)) {
                        binbView.readerControl.moveSearchHit(n);
                    } else {
                        viewerState.title = text;
                        viewerState.dirty = binbView.readerControl.search(viewerState.title, n);
                    }
                } else {
                    viewerState.title = text;
                    viewerState.dirty = binbView.readerControl.search(viewerState.title, n);
                }
            }

            @Override
            public void onSearchBackward(String text) {
                // Uses -1 when layoutIndex is 0 and +1 otherwise, the opposite of the forward
                // handler for layout values 0 and 1.
                int n = viewerState.layoutIndex == 0 ? -1 : 1;
                if (viewerState.dirty) {
                    if (viewerState.title.equals(text)) {
                        binbView.readerControl.moveSearchHit(n);
                    } else {
                        viewerState.title = text;
                        viewerState.dirty = binbView.readerControl.search(viewerState.title, n);
                    }
                } else {
                    viewerState.title = text;
                    viewerState.dirty = binbView.readerControl.search(viewerState.title, n);
                }
            }

            @Override
            public void onSearchCancel() {
                if (searchHighlightPage != -1 && searchHighlightPage != viewerState.selectedPage) {
                    MenuSetting firstBookmark = new MenuSetting(searchHighlightPage);
                    binbView.readerControl.jumpTo(firstBookmark);
                    return;
                }
                if (viewerState.dirty) {
                    binbView.readerControl.clearSearch();
                    viewerState.dirty = false;
                }
            }

            @Override
            public void onDismiss() {
                if (viewerState.dirty) {
                    binbView.readerControl.clearSearch();
                    viewerState.dirty = false;
                    viewerState.title = "";
                }
                hideAllOverlaysNow();
            }

            @Override
            public void onSearchSubmit(String text) {
                // Direction uses the backward handler's rule: -1 when layoutIndex is 0. The search
                // always starts over with the submitted text.
                int n = viewerState.layoutIndex == 0 ? -1 : 1;
                viewerState.title = text;
                viewerState.dirty = binbView.readerControl.search(viewerState.title, n);
            }
        });

        // メモ編集・入力広場
        memoInputLayout = rootLayout.findViewById(R.id.memoInputLayoutId);
        Button clearButton = memoInputLayout.findViewById(R.id.clearButtonId);
        memoSaveButtom = memoInputLayout.findViewById(R.id.memoSaveButtonId);
        memoEditText = memoInputLayout.findViewById(R.id.memoEditTextId);
        clearButton.setOnClickListener(this::onClearSearch);
        memoSaveButtom.setOnClickListener(this::onMemoSaveClicked);

        pageTurnIndicator = rootLayout.findViewById(R.id.pageTurnIndicatorId);
        // Lifts the page-turn indicator by the menu's measured height.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) pageTurnIndicator.getLayoutParams();
        margins.bottomMargin = mainMenuView.getMeasuredHeight();
    }



    /**
     * ビューワ制御
     */
    @Override
    protected void closeViewer() {
        if (mCloseType == CloseType.VIEWER_END) {
            ReaderSettingsManager.deleteAutoBookmark(getApplicationContext(), viewerState.autoBookmarkKey);
        }
        removeDialog(502);
        finish();
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        if(returnToCaller) {
            resultIntent = getIntent();
        }
        resultIntent.setPackage(this.getApplication().getPackageName());
        setResult(loadFailed ? Activity.RESULT_CANCELED : Activity.RESULT_OK, resultIntent);

        // キャッシュ
        BinBWrapper binBWrapper = BinBWrapper.getInstance();
        binBWrapper.setContentId(null);
        if (viewerState != null) {
            binBWrapper.cleanCurrentDataString(viewerState.bookKey);
        }
        super.finish();
    }

    @Override
    protected int getActivityId() {
        // The same id goes to setSessionCount in onPause and to the inquiry screen.
        return 53;
    }

    @Override
    protected void gotoTopPage_ViewerEndDialog() {
        removeDialog(502);
        if (isVerticalMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        mainMenuView.setBrightness(0);
        binbView.readerControl.setBrightness(viewerState.scale);
    }

    @Override
    protected void nextRead_ViewerEndDialog() {
        // For these three close types, deletes the saved position of the next content, not this
        // one. closeViewer, which the base calls next, then finishes and returns the launching
        // intent.
        if (mCloseType == CloseType.VIEWER_END ||
                mCloseType == CloseType.NEXT_BUY ||
                mCloseType == CloseType.READ_DL) {

            String nextContentId = getIntent().getStringExtra("content_next_cid");
            ReaderSettingsManager.deleteAutoBookmark(getApplicationContext(), nextContentId);
        }
        removeDialog(502);
        returnToCaller = true;
    }

    @Override
    public void onBackPressed() {
        AppLogger.logVerbose("Backキー処理開始");
        // The back key does nothing until onLoaded sets allowBackPress.
        if (allowBackPress) {
            super.onBackPressed();
        }
        AppLogger.logVerbose("Backキー処理終了");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingView.setViewParams(newConfig.orientation);
        fontSizeView.setViewParams(newConfig.orientation);
        new Handler().postDelayed(() -> repositionOverlays(), 500);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen preference decides which of the two window flags is set and which is
        // cleared.
        if (AppPreferences.getInstance(this).isFullscreen(this)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 作品詳細画面（無料本立読み）からの遷移確認
        Intent targetIntent = getIntent();
        // Lets extras of the BinB library's types be unmarshalled with that library's class
        // loader.
        targetIntent.setExtrasClassLoader(BinBSetting.class.getClassLoader());
        String fromActivity = targetIntent.getStringExtra("from_activity");
        // Free trial reading is detected by the "from_activity" extra matching FreeActivity's
        // simple class name.
        fromFreeActivity = (FreeActivity.class.getSimpleName().equals(fromActivity)) ? true : false;

        // パラメータ読み込み
        final String contentId = targetIntent.getStringExtra("content_cid");
        // viewerState must exist before setupViews. autoBookmarkKey is assigned before
        // loadSettings, which runs with that key set.
        viewerState = new ReaderSettingsManager(contentId, fromFreeActivity);
        fixedContent = targetIntent.getBooleanExtra("content_fix", false);
        directMode = targetIntent.getBooleanExtra("content_direct", false);
        boolean isAddBlank = targetIntent.getBooleanExtra("content_addblank", false);
        bookFormatId = targetIntent.getIntExtra("book_format_id", 0);
        String autoBookmarkKey = targetIntent.getStringExtra("intent_viewer_contents_id");
        // A missing key becomes an empty string so the wrapper, history and table calls get a
        // non-null value.
        if (autoBookmarkKey == null) {
            autoBookmarkKey = "";
        }
        viewerState.autoBookmarkKey = autoBookmarkKey;
        viewerState.loadSettings(this);

        BinBWrapper.getInstance().setContentId(autoBookmarkKey);

        // 閲覧履歴更新
        DatabaseManager.getInstance().updateReadingHistory(this,
                BinBWrapper.getInstance().getTitleId(viewerState.autoBookmarkKey), viewerState.autoBookmarkKey);

        // 画面構築
        setupViews();
        // The reader view is created after setupViews, with the setting held by the wrapper.
        binbSetting = BinBWrapper.getInstance().getBinBSetting();
        binbView = new BinBReaderView(this, binbSetting);
        WebStorage webStorage = WebStorage.getInstance();
        // Deletes all Web Storage data before the book is loaded.
        webStorage.deleteAllData();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the reader under the overlay children that are already in the container.
        contentContainer.addView(binbView, 0, lp);
        // Kept almost fully transparent until onLoaded sets alpha to 1.
        binbView.setAlpha(0.001f);

        setContentView(rootLayout);

        // イベントハンドラ設定
        setupBinBEventHandler();

        // BinB関連、書籍読み込み
        int result = binbView.loadBook(viewerState.bookKey, fixedContent, directMode, isAddBlank);
        // A load result other than 0 (no reader files, or a book not readable yet) finishes with
        // RESULT_CANCELED.
        if (result != 0) {
            Intent resultIntent = new Intent();
            resultIntent.setPackage(this.getApplication().getPackageName());
            setResult(Activity.RESULT_CANCELED, resultIntent);
            loadFailed = true;
            // The finished notice then goes out as a broadcast, so the result stays RESULT_CANCELED.
            setPrepareSendFinish(false);
            finish();
        }

        // ロードダイアログ
        if (savedInstanceState == null) {
            showDialog(508);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (binbView != null) {
            binbView.stopLoading();
            binbView.setWebChromeClient(null);
            binbView.setWebViewClient(null);
            binbView.destroy();
            binbView = null;
        }

        if (viewerState != null) {
            viewerState.saveSettings(this);
        }

        Intent resultIntent = new Intent();
        resultIntent.setPackage(this.getApplication().getPackageName());
        setResult(Activity.RESULT_OK, resultIntent);
        AppPreferences.getInstance(this).isUserSettingTableEnabled();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewerState.dirty) {
                binbView.readerControl.clearSearch();
                viewerState.dirty = false;
                viewerState.title = "";
            }
            if (mainMenuView.getVisibility() != View.GONE ||
                    readerSettingView.getVisibility() != View.GONE ||
                    bookmarkView.getVisibility() != View.GONE ||
                    searchView.getVisibility() != View.GONE ||
                    memoInputLayout.getVisibility() != View.GONE ||
                    dimmerLayout.getVisibility() != View.GONE) {
                hideAllOverlaysNow();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CmoaApplication app = CmoaApplication.getInstance();
        app.setSessionCount(53);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLogger.logVerbose("onResume開始");
        // Logs a content screen view on every resume.
        AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.view_contents.name());
        AppLogger.logVerbose("onResume終了");
    }

    @Override
    public void onTutorialDismiss() {
        showPageIndicator();
    }

    @Override
    protected void openInquire_ViewerEndDialog() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SettingInquireActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("activity_id", 53);
        startActivity(intent);
    }
}
