/*
 * Shows the end-of-book dialog for a content viewer and runs the checks and server calls around
 * it, while subclasses supply the page display, closeViewer and the empty end-dialog hooks.
 * Showing managed dialog 502 starts a next-comic request on a background CmoaApiTask. Its reply
 * comes back through mApiHandler to callBackApi, which may first fetch a thumbnail with
 * BitmapLoadTask and then replaces the progress dialog with the end dialog built by
 * createDialog_ViewerEnd and onCreateLastView. On resume, mResumeProcessHandler runs the app-lock,
 * network and version checks in that order, each step posting the next one. Launch extras are held
 * in mTmpData and read throughout, and fragment dialogs go through openDialog, which keeps one per
 * DialogType.
 */
package jp.co.solrodex.cmoatab.viewer.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.widget.OptionDialogFragment;
import jp.co.solrodex.cmoatab.R;
import app.data.DatabaseManager;
import app.dialog.BaseDialogFragment;
import app.download.DownloadInfo;
import app.image.ImageLoader;
import app.preferences.AppPreferences;
import app.receiver.DownloadReceiver;
import app.receiver.ReceiverRegistry;
import app.tracing.MethodTracer;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogFactory;
import app.util.DialogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.BookshelfDetailActivity;
import jp.co.solrodex.cmoatab.activity.BookshelfViewPagerActivity;
import jp.co.solrodex.cmoatab.activity.PurchasedAllActivity;
import jp.co.solrodex.cmoatab.activity.RecentActivity;
import jp.co.solrodex.cmoatab.activity.ReviewActivity;
import jp.co.solrodex.cmoatab.activity.SearchResultsActivity;
import jp.co.solrodex.cmoatab.activity.SettingPasscodeActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity;
import jp.co.solrodex.cmoatab.activity.bean.RevertInfo;
import jp.co.solrodex.cmoatab.api.access.CheckVersionUpApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetContentApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetNextComicApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetReviewApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpRequest;
import jp.co.solrodex.cmoatab.api.dto.CheckVersionUpResponse;
import jp.co.solrodex.cmoatab.api.dto.GetContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetNextComicRequest;
import jp.co.solrodex.cmoatab.api.dto.GetNextComicResponse;
import jp.co.solrodex.cmoatab.api.dto.GetReviewRequest;
import jp.co.solrodex.cmoatab.api.dto.GetReviewResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.info.SampleContentInfo;
import jp.co.solrodex.cmoatab.api.util.CmoaApiTask;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

/**
 * Implements the tutorial dismiss callback only as a no-op; the abstract closeViewer must be
 * supplied by each concrete viewer.
 */
public abstract class ViewerBaseActivity extends AppBaseActivity implements TutorialDialog.TutorialDismissListener {
    protected static final int VIEWER_JPEG = 1;
    protected static final int VIEWER_DOTBOOK = 2;
    protected static final int VIEWER_XMDF = 3;
    /**
     * Request code for the passcode screen started by checkAppLock; onActivityResult resumes the
     * check chain at the online step when it returns.
     */
    protected static final int REQUEST_CODE_PASSCODE_CHK = 1;
    private static final float DIALOG_WIDTH_RATE = 0.8f;
    /**
     * Fraction of the screen's shorter side used as the next-volume thumbnail width;
     * getBitmapRatio picks PHONE on legacy devices and TABLET on all others.
     */
    private static final float BITMAP_BASE_RATIO_PHONE = 0.40f;
    private static final float BITMAP_BASE_RATIO_TABLET = 0.25f;
    private static final float BITMAP_BASE_RATIO_SUB = 0.82f;
    /**
     * Together these fix the thumbnail aspect at 77:110, so setMainImageParam computes height as
     * width / 77 * 110.
     */
    private static final float BITMAP_IMAGE_WIDTH = 77; // 画像の横幅 pixel
    private static final float BITMAP_IMAGE_HEIGHT = 110; // 画像の縦幅 pixel
    /**
     * Message codes for mResumeProcessHandler; each handled step posts the next code, so the
     * checks always run lock, then online, then version.
     */
    private static final int CHK_APPLOCK = 0;
    private static final int CHK_ONLINE = 1;
    private static final int CHK_APL_VER = 2;
    /**
     * Values stored as view tags in the end dialog and dispatched by the switch in
     * mOnClickListener; NONE (-1) falls to the default branch and does nothing.
     */
    private static final int VIEWER_END_TAG_NEXT_BUY = 0;
    private static final int VIEWER_END_TAG_RETTOP = 1;
    private static final int VIEWER_END_TAG_END = 2;
    private static final int VIEWER_END_TAG_CANCEL = 3;
    private static final int VIEWER_END_TAG_STORE = 4;
    private static final int VIEWER_END_TAG_NEXT_INQUIRE = 5;
    private static final int VIEWER_END_TAG_NONE = -1;
    /**
     * Tag shared by the rating bar, its frame, the review label and the review button, so tapping
     * any of them starts getReview.
     */
    private static final int VIEWER_LAST_REVIEW_START = 30;
    /**
     * Managed dialog ids 501 to 508; onCreateDialog switches on the literal numbers, so these
     * values and its cases must stay in step. By code, 502 (VIEWER_END) is the next-comic loading
     * dialog and 503 (SUCCESS) is the end-of-book dialog itself.
     */
    protected final int DIALOG_ID_BASE = 500;
    protected final int DIALOG_ID_TUTORIAL = DIALOG_ID_BASE + 1;
    protected final int DIALOG_ID_VIEWER_END = DIALOG_ID_BASE + 2;
    protected final int DIALOG_ID_SUCCESS = DIALOG_ID_BASE + 3;
    protected final int DIALOG_ID_SQL_ERROR = DIALOG_ID_BASE + 4;
    protected final int DIALOG_ID_VER_UP_ANY = DIALOG_ID_BASE + 5;
    protected final int DIALOG_ID_VER_UP_ABS = DIALOG_ID_BASE + 6;
    protected final int DIALOG_ID_UPDATE = DIALOG_ID_BASE + 7;
    protected final int DIALOG_ID_VIEWER = DIALOG_ID_BASE + 8;
    /**
     * Upper bound on title lines before setMultilineEllipsize shortens the next-volume title with
     * a trailing ellipsis.
     */
    private static final int VIEWER_LAST_TITLE_TEXT_MAX_LINES = 4;
    /**
     * Equal the indices that Android's Matrix uses for MSCALE_X and MSCALE_Y in its nine-value
     * array.
     */
    private static final int MATRIX_MSCALE_X = 0;
    private static final int MATRIX_MSCALE_Y = 4;
    /**
     * Assigned in onCreate; methods that read it must not run before onCreate.
     */
    protected AppPreferences mSetting = null;
    private int mDialogId = 0;
    /**
     * Set by callBackApi for request 18 on success and cleared to null on failure;
     * onCreateLastView and the next-volume click both read it to pick the label, button and
     * content id.
     */
    private GetNextComicResponse mGetNextComicResponse = null;
    /**
     * Thumbnail decoded by BitmapLoadTask; onCreateLastViewThumbnail shows it when no thumbnail
     * URL is passed, and it may be null when the download failed.
     */
    private Bitmap mBitmap = null;
    /**
     * Extras of the launch intent. Nearly every method reads the contents kind or ids from it, the
     * next-volume click writes the new content id into it, and finish copies it into the result or
     * broadcast.
     */
    private android.os.Bundle mTmpData = null;
    /**
     * Returned by onPrepareSendFinish; while true, finish hands data back through setResult
     * instead of sending a broadcast.
     */
    private boolean mPrepareSendFinish = true;

    /**
     * Receives every CmoaApiTask result; msg.what carries the request code given to CmoaApiTask
     * (10, 18, 19 or 26), and callBackApi dispatches on it.
     */
    private Handler mApiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            callBackApi(msg);
            return false;
        }
    });
    /**
     * Single slot for the running server task; most callers cancel the old task before starting a
     * new one so only one reply at a time is expected.
     */
    private CmoaApiTask mCmoaApiTask = null;
    /**
     * Last version-check reply; dialogs 505 and 506 and launchAppStore read its message, version
     * and URL, so they are only valid after obtainCheckVersionUp has stored it.
     */
    private CheckVersionUpResponse mResponse = null;
    /**
     * Set by isLocked when the passcode lookup fails; dialog 504 is built only while it is
     * non-null, otherwise onCreateDialog returns null for that id.
     */
    private ExceptionBase mException = null;
    private boolean mbSetAutoBright = true;                                    // 自動明るさフラグ
    /**
     * Starts true, so the first onResume after creation skips the checks and only later resumes
     * run them.
     */
    private boolean mResumePass = true;                                        // 各チェック処理のサスペンド後の再開フラグ
    // falseの場合全チェック処理実行
    private boolean mKillProcess = false;                                    // プロセス終了フラグ
    private View mBtnMainMenuViewerLast = null;                // 最終ページ戻る
    private View mBtnMainMenuViewerClose = null;            // 最終ページクローズ
    private View mBtnMainMenuViewerBeginning = null;        // 最終ページ最初に戻る
    private View mBtnSubMenuViewerLast = null;                // 最終ページ戻る
    /**
     * Null until dialog 503 is built for contents kind 0; initRatingBar checks for null before
     * resetting it.
     */
    private RatingBar mRatingBar = null;                    // 星評価
    /**
     * Next-volume area, image and title views captured while building the dialog so the
     * asynchronous request-10 reply can fill them in later.
     */
    private View mViewerLastNext = null;
    private TextView mTextContent = null;
    private String mContentName = null;
    private ImageView mImageContent = null;
    /**
     * Next volume found among local downloads by onCreateLastView; used by the next-volume click
     * when no server reply exists.
     */
    private String mNextContentsId = null;
    protected int viewerKind = 0;
    private ImageLoader mThumbnailManager = null;
    /**
     * Maps each DialogType to the fragment tag it is shown under; an entry present means that
     * dialog is already showing and showDialog(Bundle) will not add another.
     */
    private HashMap<DialogType, String> mDialogTagHolder = new HashMap<>();
    /**
     * Starts as an identity matrix; BitmapLoadTask passes it to Bitmap.createBitmap when copying
     * the downloaded thumbnail.
     */
    Matrix matrix = new Matrix();
    /**
     * True while a review request is in flight; getReview refuses to start another until the
     * request-26 reply clears it.
     */
    private boolean mGetReviewFlag = false;
    /**
     * Set true when dialog 503 is built and false when the next-volume or cancel button is tapped.
     */
    public boolean mIsViewerLastView = false;
    public enum CloseType {
        NORMAL,//閲覧終了
        VIEWER_END,//最後まで読了
        NEXT_BUY,//次巻を読む
        READ_DL;//オフライン時にダウンロード済一覧へ戻る

    }
    /**
     * Reset to NORMAL in onCreate and onNewIntent, and set by the end-dialog buttons and the
     * offline dialog before the viewer closes.
     */
    public CloseType  mCloseType =  CloseType.NORMAL;

    private RatingBar.OnRatingBarChangeListener mProgressChangedListener = new RatingBar.OnRatingBarChangeListener() {

        /*
         * 評価が変更されたらレビュー取得を開始する
         */
        @Override
        public void onRatingChanged(RatingBar arg0, float arg1,
                                    boolean arg2) {
            // initRatingBar sets the rating back to 0 after every dialog, and that change also
            // reaches this listener; the zero check keeps the reset from starting another review
            // request.
            if (mRatingBar.getRating() != 0.0f) {

                getReview();

            }
        }
    };

    /**
     * Single click handler for every view in the end dialog; the Integer tag set on the view
     * chooses the action.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
            // Read on every click, so mTmpData must be present whenever the end dialog is up.
            final int contentsKind = mTmpData.getInt("intent_viewer_contents_kind", 0);

            // Every view wired to this listener must carry an Integer tag, since a null tag would
            // fail when unboxed here.
            switch ((Integer) v.getTag()) {
                case 0:
                    mIsViewerLastView = false;
                    // Contents kind 3 needs a connection to go on; it calls the nextRead hook and
                    // closes without writing a new content id into mTmpData.
                    if (contentsKind == 3) {
                        if (isOnline()) {
                            mCloseType = CloseType.NEXT_BUY;
                            nextRead_ViewerEndDialog();
                            removeDialog(DIALOG_ID_SUCCESS);
                            closeViewer();
                        } else {
                            showOffLineDialog();
                        }

                    } else {
                        // For the other kinds a locally downloaded next volume lets the user
                        // continue offline; only when offline with none found does the offline
                        // dialog appear.
                        String nextContentsId = getNextContentsId();
                        if (!isOnline() && nextContentsId == null) {
                            showOffLineDialog();
                        } else {
                            mCloseType = CloseType.NEXT_BUY;
                            // The server's next-comic id wins; otherwise the id found in local
                            // downloads is used, and that may be null when online with no server
                            // reply.
                            if (mGetNextComicResponse != null) {
                                mTmpData.putString(
                                        "intent_viewer_contents_id",
                                        mGetNextComicResponse
                                                .getContentId());
                                mTmpData.putBoolean(
                                        "intent_viewer_purchased_next_comic", true);
                            } else {
                                mTmpData.putString("intent_viewer_contents_id", mNextContentsId);
                                mTmpData.putBoolean(
                                        "intent_viewer_purchased_next_comic", true);
                            }

                            // Clears the kind-0 bookmark marker stored for the next content before
                            // the viewer closes and hands that id onward.
                            String contentsId = mTmpData.getString("intent_viewer_contents_id");
                            DaoFactory.getInstance(ViewerBaseActivity.this)
                                    .getBookmarkMarkerTableAccess(ViewerBaseActivity.this)
                                    .deleteKindBookMarkMarker(ViewerBaseActivity.this, contentsId, 0);
                            // The end dialog is removed before closing so closeViewer does not
                            // leave the managed dialog behind.
                            removeDialog(DIALOG_ID_SUCCESS);
                            closeViewer();
                        }
                    }
                    break;

                // Returning to the top page first undoes the portrait lock that
                // createDialog_ViewerEnd applies on tablets.
                case 1:
                    removeDialog(DIALOG_ID_SUCCESS);
                    if (getCmoaAppInstance().isTabletDevice()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    gotoTopPage_ViewerEndDialog();
                    break;

                // Marks the book as read to the end and closes the viewer.
                case 2:
                    mCloseType = CloseType.VIEWER_END;
                    removeDialog(DIALOG_ID_SUCCESS);
                    closeViewer();
                    break;

                // Cancel dismisses the end dialog and stays in the viewer, again freeing the
                // tablet orientation.
                case 3:
                    mIsViewerLastView = false;
                    if (getCmoaAppInstance().isTabletDevice()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    removeDialog(DIALOG_ID_SUCCESS);
                    break;

                // Store tag: buying is not offered here, so only a message dialog is shown.
                case 4:
                    String message = getString(R.string.impossible_purchase);
                    openDialog(2, DialogType.COM_DIALOG_OK, message, false);
                    break;

                // Inquiry button: logs the click and leaves the action to the openInquire hook.
                case 5:
                    AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.view_inquiries.name());
                    openInquire_ViewerEndDialog();
                    break;

                case VIEWER_LAST_REVIEW_START:
                    getReview();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fragment dialog callbacks: each path drops the dialog's tag from mDialogTagHolder so the
     * same DialogType can be shown again, and resets the rating bar.
     */
    private final OptionDialogFragment.OptionDialogListener mDialogClickListener = new OptionDialogFragment.OptionDialogListener() {

        @Override
        public void onClick2(DialogType id, int which) {
            // The dialog is closed before onDialogClick runs, so that handler may open another
            // dialog of the same type without being blocked by the duplicate check.
            closeDialog(id);
            onDialogClick(id, which);
            initRatingBar();
        }

        @Override
        public void onToggle(DialogType id, int which, boolean checked) {
            closeDialog(id);
            id.ordinal();
            initRatingBar();
        }

        @Override
        public void onInput(DialogType id, int which, String text) {
            closeDialog(id);
            initRatingBar();
        }

        @Override
        public void onDismiss(DialogType id) {
            // On dismiss the fragment is already going away, so only the tag entry is dropped.
            mDialogTagHolder.remove(id);
            initRatingBar();
        }
    };

    /**
     * Registered with the application in each onResume; download errors arriving while the viewer
     * is up are shown as dialogs here.
     */
    private final DownloadReceiver.DownloadListener mOnDownloadErrorListener = new DownloadReceiver.DownloadListener() {

        @Override
        public void onAutoRetry() {
        }

        @Override
        public void onRetryFailed(int status, String code, String message) {
            AppLogger.logDebug("code=" + code);
        }

        @Override
        public void onRestartRequired(int status, String code, String message) {
            AppLogger.logDebug("code=" + code);
        }

        @Override
        public void onRetry() {
            AppLogger.logEmptyVerbose();
            String title = getString(R.string.dl_error_retry_title);
            String message = getString(R.string.dl_error_retry_message);
            // Opens the retry dialog; onDialogClick handles its buttons under DL_ERROR_RETRY.
            openDialog(8, DialogType.DL_ERROR_RETRY, title, message, false);
        }

        @Override
        public void onError(int status, String code, String message) {
            AppLogger.logDebug("code=" + code);
            // Statuses 3 and 4 get their own message from showDlErrorMessage; every other status
            // gets the generic download-error dialog with the server's message.
            if (status != 3 && status != 4) {
                String title = getString(R.string.dl_error_title);
                openDialog(2, DialogType.DL_ERROR, title, message, false);
                return;
            }
            showDlErrorMessage(status);
        }
    };

    /**
     * Stores the real display size in the application object; getDispWidth later reads it back
     * from there.
     */
    private void initDispSize() {
        Point p = getRealSize();
        getCmoaAppInstance().setScreenSize(p.x, p.y);
    }

    /**
     * Legacy devices get 0.40 and all others 0.25 of the shorter screen side.
     */
    private float getBitmapRatio() {
        float ratio = BITMAP_BASE_RATIO_TABLET;

        if (AppUtils.isLegacyDevice(getApplicationContext()))
            ratio = BITMAP_BASE_RATIO_PHONE;

        return ratio;
    }

    /**
     * Uses the shorter side, so thumbnail sizing is the same in portrait and landscape; a 1080 x
     * 1920 screen gives 1080 either way.
     */
    private int getDispWidth() {
        int disp_width = 0;
        if (CmoaApplication.getInstance().getScreenWidth() > CmoaApplication.getInstance().getScreenHeight()) {
            disp_width = CmoaApplication.getInstance().getScreenHeight();
        } else {
            disp_width = CmoaApplication.getInstance().getScreenWidth();
        }
        return disp_width;
    }

    /**
     * Sizes the thumbnail from the shorter side: with 1080 and ratio 0.25 the width is 270 and the
     * height is (270 / 77) * 110 = 385 after truncation; with ratio 0.40 it is 432 by 617. Only
     * NEXT_BUY and STORE tags make the image clickable; other types leave its tag and listener as
     * they were.
     */
    private void setMainImageParam(ImageView img, int type) {

        int disp_width = getDispWidth();
        int width = (int) (disp_width * getBitmapRatio());
        int height = (int) ((width / BITMAP_IMAGE_WIDTH) * BITMAP_IMAGE_HEIGHT);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.next_image_margin), 0, 0, 0);
        img.setLayoutParams(params);
        if (type == VIEWER_END_TAG_NEXT_BUY || type == VIEWER_END_TAG_STORE) {
            img.setTag(type);
            img.setOnClickListener(mOnClickListener);
        }

    }

    /**
     * Same width as setMainImageParam but with height 0, and the image always becomes a NEXT_BUY
     * button.
     */
    private void setOffLineMainImageParam(ImageView img) {
        int disp_width = getDispWidth();
        int width = (int) (disp_width * getBitmapRatio());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 0);
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.next_image_margin), 0, 0, 0);
        img.setLayoutParams(params);
        img.setTag(VIEWER_END_TAG_NEXT_BUY);
        img.setOnClickListener(mOnClickListener);
    }

    /**
     * Returns at once when the text already fits in maxLines; otherwise the whole text is
     * shortened to roughly the width those lines hold.
     */
    private void setMultilineEllipsize(TextView text, int maxLines, TextUtils.TruncateAt where) {
        if (maxLines >= text.getLineCount()) {
            return;
        }

        float maxWidth = 0f;

        // getLayout() is non-null only after the TextView has been laid out, which is why callers
        // run this from a global layout listener.
        for (int i = 0; i < maxLines; i++) {
            maxWidth += text.getLayout().getLineMax(i);
        }

        // use z-row space.
        maxWidth -= text.getTextSize();

        // TextUtils.ellipsize measures the text as one line, so the budget is the summed width of
        // the first lines minus one text size to leave room for the ellipsis; four 300 px lines at
        // 40 px text give 1160 px.
        CharSequence ellipsizedText = TextUtils.ellipsize(text.getText(), text.getPaint(), maxWidth, where);
        text.setText(ellipsizedText);
    }

    /**
     * Builds a full-width horizontal divider image stretched with FIT_XY.
     */
    private View createDivider() {
        ImageView divider = new ImageView(getApplicationContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        divider.setImageResource(android.R.drawable.divider_horizontal_bright);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        return divider;
    }

    // 「次巻を読む」ボタンのタグ設定
    private int getViewerEndTag(int resId) {
        // Maps the action button image to a click tag: read images to 0, store images to STORE,
        // the inquiry images to NEXT_INQUIRE, and anything else to -1.
        int typeTag = -1;
        if (resId == R.drawable.btn_next_read_large || resId == R.drawable.btn_next_read) {
            typeTag = 0;
        } else if (resId == R.drawable.btn_next_store_large || resId == R.drawable.btn_next_store) {
            // For contents kind 3 the store image keeps tag -1, so setMainImageParam leaves the
            // thumbnail unclickable.
            final int contentsKind = mTmpData.getInt("intent_viewer_contents_kind", 0);
            if (contentsKind != 3) {
                typeTag = VIEWER_END_TAG_STORE;
            }
        } else if (resId == R.drawable.btn_next_inquiry_large || resId == R.drawable.btn_next_inquiry
                || resId == R.drawable.btn_inquiry) { // 次巻を問い合わし
            typeTag = VIEWER_END_TAG_NEXT_INQUIRE;
        }
        return typeTag;
    }

    /**
     * isEBook wins over isInquiry; when neither is set the store image is returned, and legacy
     * devices always get the _large variant.
     */
    private int getLastViewActionButtonImageID(boolean isEBook, boolean isInquiry) {
        boolean isOldDevice = AppUtils.isLegacyDevice(this.getApplicationContext());
        if (isEBook) { //次巻を読むボタン
            if (isOldDevice) {
                return R.drawable.btn_next_read_large;
            } else {
                return R.drawable.btn_next_read;
            }
        } else if (isInquiry) {
            if (isOldDevice) {
                return R.drawable.btn_next_inquiry_large;
            } else {
                return R.drawable.btn_next_inquiry;
            }
        } else {
            if (isOldDevice) {
                return R.drawable.btn_next_store_large;
            } else {
                return R.drawable.btn_next_store;
            }
        }
    }

    /**
     * The buy label appears only for contents kind 3 when isBuy is set and the user-setting table
     * is enabled; every other case gets the plain next label.
     */
    private String getViewerNextLabel(boolean isBuy) {
        final int kind = mTmpData.getInt("intent_viewer_contents_kind", 0);
        String result = null;
        if (kind == 3 && isBuy && mSetting.isUserSettingTableEnabled()) {
            result = getString(R.string.viewer_next_label_buy);
        } else {
            result = getString(R.string.viewer_next_label);
        }
        return result;

    }

    /**
     * Viewer終了ダイアログ生成
     *
     * @return Viewer終了ダイアログ
     */
    private Dialog createDialog_ViewerEnd() {
        // Tablets are held in portrait while the end dialog is up; tags 1 and 3 in
        // mOnClickListener set the orientation back to unspecified.
        if (getCmoaAppInstance().isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // ダイアログ設定
        Dialog dialog = new Dialog(this, R.style.viewer_end_dialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_viewer_end);
        int type = 0;
        // Held non-cancellable while the views are wired; the method sets it back to cancellable
        // just before returning.
        dialog.setCancelable(false);
        // 画面幅にダイアログを合わせる
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().copyFrom(dialogWindow.getAttributes());
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        // Close, return-to-beginning and back buttons get END, RETTOP and CANCEL tags so the
        // shared click listener can tell them apart.
        mBtnMainMenuViewerLast = dialog.findViewById(R.id.btn_main_menu_viewer_last);
        mBtnMainMenuViewerClose = dialog.findViewById(R.id.btn_main_menu_viewer_close);
        mBtnMainMenuViewerBeginning = dialog.findViewById(R.id.btn_main_menu_viewer_beginning);
        mBtnSubMenuViewerLast = dialog.findViewById(R.id.btn_sub_menu_viewer_last);
        mBtnMainMenuViewerClose.setOnClickListener(mOnClickListener);
        mBtnMainMenuViewerClose.setTag(VIEWER_END_TAG_END);
        mBtnMainMenuViewerBeginning.setOnClickListener(mOnClickListener);
        mBtnMainMenuViewerBeginning.setTag(VIEWER_END_TAG_RETTOP);
        mBtnSubMenuViewerLast.setOnClickListener(mOnClickListener);
        mBtnSubMenuViewerLast.setTag(VIEWER_END_TAG_CANCEL);

        type = mTmpData.getInt("intent_viewer_contents_kind", 0);
        // レビュー評価の表示
        if (type == 0) {
            // Only contents kind 0 shows the review row; legacy devices use the large rating bar
            // and hide the small row, other devices the reverse.
            if (AppUtils.isLegacyDevice(getApplicationContext())) {
                dialog.findViewById(R.id.viewer_last_review_large).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.viewer_last_review).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.viewer_last_review_small).setVisibility(View.GONE);
                mRatingBar = (RatingBar) dialog.findViewById(R.id.rating_bar_large);
                mRatingBar.setOnClickListener(mOnClickListener);
                mRatingBar.setOnRatingBarChangeListener(mProgressChangedListener);
                mRatingBar.setTag(VIEWER_LAST_REVIEW_START);
                // The large rating frame is a quarter of the shorter screen side wide, for example
                // 1080 / 4 = 270 px, anchored right and centred vertically.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(getDispWidth() / 4,
                        getResources().getDimensionPixelSize(R.dimen.rating_bar_height));
                lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                ((RelativeLayout) dialog.findViewById(R.id.rating_bar_frame)).setLayoutParams(lp1);
                dialog.findViewById(R.id.rating_bar_frame).setTag(VIEWER_LAST_REVIEW_START);
                dialog.findViewById(R.id.rating_bar_frame).setOnClickListener(mOnClickListener);
                dialog.findViewById(R.id.review_label).setOnClickListener(mOnClickListener);
                dialog.findViewById(R.id.review_label).setTag(VIEWER_LAST_REVIEW_START);
                dialog.findViewById(R.id.review_button).setOnClickListener(mOnClickListener);
                dialog.findViewById(R.id.review_button).setTag(VIEWER_LAST_REVIEW_START);
            } else {
                dialog.findViewById(R.id.viewer_last_review_large).setVisibility(View.GONE);
                dialog.findViewById(R.id.viewer_last_review).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.viewer_last_review_small).setVisibility(View.VISIBLE);
                mRatingBar = (RatingBar) dialog.findViewById(R.id.rating_bar);
                mRatingBar.setOnClickListener(mOnClickListener);
                mRatingBar.setOnRatingBarChangeListener(mProgressChangedListener);
                mRatingBar.setTag(VIEWER_LAST_REVIEW_START);
                dialog.findViewById(R.id.rating_bar).setOnClickListener(mOnClickListener);
                dialog.findViewById(R.id.rating_bar).setTag(VIEWER_LAST_REVIEW_START);
                dialog.findViewById(R.id.review_button).setOnClickListener(mOnClickListener);
                dialog.findViewById(R.id.review_button).setTag(VIEWER_LAST_REVIEW_START);
            }

            Context ctx = getApplicationContext();

            // When the review threshold check passes, the title and content are recorded as
            // finished in the database as the dialog is built.
            if (AppUtils.isBelowReviewThreshold(ctx)) {
                DatabaseManager.getInstance().updateFinishReading(ctx, mTmpData.getString("intent_viewer_title_id"),
                        mTmpData.getString("intent_viewer_contents_id"));
            }

        }

        // Fills the next-volume area according to contents kind, server reply and connectivity.
        onCreateLastView(dialog);
        int colBack = 0;
        try {
            // Theme lookup failure is only logged, leaving colBack at 0 for the background choice.
            DatabaseManager manager = DatabaseManager.getInstance();
            colBack = manager.getAppTheme2(getApplicationContext());
        } catch (ExceptionBase ex) {
            AppLogger.logError(ex.getErrorCode());
        }
        int value = AppUtils.getTypeIconResId(colBack);
        dialog.findViewById(R.id.viewer_last_root).setBackgroundResource(value);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_viewer_end);
        // Cancelling removes the managed dialog so the next showDialog(503) builds it again from
        // the current state.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                removeDialog(DIALOG_ID_SUCCESS);
            }
        });
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Passes a null thumbnail URL, so the image falls back to mBitmap from BitmapLoadTask.
     */
    private Dialog onCreateLastViewNormal(Dialog dialog, String nextLabel, String subTitle, int imageResId) {
        return onCreateLastViewNextContentView(dialog, null, nextLabel, subTitle, null, imageResId);
    }

    /**
     * Used when the next volume is already downloaded: its stored thumbnail and subtitle with the
     * buy label and the read button.
     */
    private Dialog onCreateLastViewNextDownLoaded(Dialog dialog, String thumb, String subTitle) {
        return onCreateLastViewNextContentView(dialog, thumb, getViewerNextLabel(true), subTitle, null, getLastViewActionButtonImageID(true, false));
    }

    /**
     * Derives the thumbnail's click tag from the button image, fills thumbnail and texts, then
     * configures the action button for the same image.
     */
    private Dialog onCreateLastViewNextContentView(Dialog dialog, String thumb, String nextLabel, String text, String limitText, int resId) {
        int endTag = getViewerEndTag(resId);
        return onCreateLastViewActionButton(onCreateLastViewNextContentViewFromTag(dialog, thumb, nextLabel, text, limitText, endTag), resId);
    }

    private Dialog onCreateLastViewNextContentViewFromTag(Dialog dialog, String thumb, String nextLabel, String text, String limitText, int endTag) {
        onCreateLastViewThumbnail(dialog, thumb, endTag);
        onCreateLastViewNextContentText(dialog, nextLabel, text, limitText);
        return setVisibilityNextContent(dialog, true);
    }

    /**
     * Hides the next-content area; only contents kind 3 gets a message in the no-next area.
     */
    private Dialog onCreateLastViewNextNone(Dialog dialog) {
        Dialog result = setVisibilityNextContent(dialog, false);
        final int kind = mTmpData.getInt("intent_viewer_contents_kind", 0);
        if (kind != 3)
            return result;

        View inquery = result.findViewById(R.id.inquiry_button);
        int resId = -1;
        // With the user-setting table enabled there is no inquiry button and a plain no-next
        // message; otherwise the inquiry button is shown and wired with tag NEXT_INQUIRE.
        if (mSetting.isUserSettingTableEnabled()) {
            inquery.setVisibility(View.GONE);
            resId = R.string.viewer_next_none;

        } else {
            inquery.setVisibility(View.VISIBLE);
            inquery.setTag(VIEWER_END_TAG_NEXT_INQUIRE);
            inquery.setOnClickListener(mOnClickListener);
            resId = R.string.viewer_next_none_inquiry;
        }

        TextView text = ((TextView) result.findViewById(R.id.next_none_message));
        text.setText(resId);

        return result;
    }

    /**
     * Always shows the next container and toggles its two children; the no-next area is visible
     * only for contents kind 3.
     */
    private Dialog setVisibilityNextContent(Dialog dialog, boolean isExist) {
        dialog.findViewById(R.id.viewer_last_next).setVisibility(View.VISIBLE);
        View nextContentArea = dialog.findViewById(R.id.next_content_area);
        View nextNoneArea = dialog.findViewById(R.id.next_none_area);
        if (isExist) {
            nextContentArea.setVisibility(View.VISIBLE);
            nextNoneArea.setVisibility(View.GONE);
        } else {
            nextContentArea.setVisibility(View.GONE);
            if (mTmpData.getInt("intent_viewer_contents_kind", 0) == 3) {
                nextNoneArea.setVisibility(View.VISIBLE);
            } else {
                nextNoneArea.setVisibility(View.GONE);
            }
        }
        return dialog;
    }

    /**
     * Sizes and tags the image first, then loads either the URL through ImageLoader or the already
     * decoded mBitmap.
     */
    private void onCreateLastViewThumbnail(Dialog dialog, String thumb, int endTag) {
        ImageView img = (ImageView) dialog.findViewById(R.id.next_content_image);

        setMainImageParam(img, endTag);
        if (thumb == null) {
            img.setImageBitmap(mBitmap);
        } else {
            getThumbnailManager().displayImage(getApplicationContext(), thumb, img);
        }
    }

    /**
     * mContentName keeps the full title so each layout pass can start again from the untruncated
     * text.
     */
    private Dialog onCreateLastViewNextContentText(Dialog dialog, String nextLabel, String title, String limit) {
        mTextContent = ((TextView) dialog.findViewById(R.id.next_content_title));
        mTextContent.setText(title);
        mContentName = title;
        // The listener is never removed, so every layout pass resets the full title and ellipsizes
        // again; starting from mContentName avoids shortening an already shortened string.
        mTextContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // TextViewが描画されるたびに呼ばれるイベントリスナー登録
                    public void onGlobalLayout() {
                        mTextContent.setText(mContentName);
                        setMultilineEllipsize(mTextContent, VIEWER_LAST_TITLE_TEXT_MAX_LINES, TextUtils.TruncateAt.END);
                    }
                });
        ((TextView) dialog.findViewById(R.id.next_content_label)).setText(nextLabel);

        // The limit line is shown only when a limit string is passed, as for contents kind 3 with
        // an intent-supplied next title.
        TextView viewTextLimit = (TextView) dialog.findViewById(R.id.next_content_limit);
        if (limit != null) {
            viewTextLimit.setText(limit);
            viewTextLimit.setVisibility(View.VISIBLE);
        } else {
            viewTextLimit.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Read images get tag 0 and inquiry images tag 5; anything else, including store images and
     * btn_inquiry, hides the button and removes its listener.
     */
    private Dialog onCreateLastViewActionButton(Dialog dialog, int resId) {
        ImageView actionButton = (ImageView) dialog.findViewById(R.id.next_action_button);
        actionButton.setImageResource(resId);//ボタンを設定
        actionButton.setOnClickListener(mOnClickListener);
        if (resId == R.drawable.btn_next_read_large || resId == R.drawable.btn_next_read) {
            actionButton.setTag(0);
        } else if (resId == R.drawable.btn_next_inquiry_large || resId == R.drawable.btn_next_inquiry) {
            actionButton.setTag(5);
        } else {
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
        }

        return dialog;
    }

    /**
     * Sample contents (kinds 1 and 2) show their own stored info, or ask the server for it,
     * instead of a next volume.
     */
    private void onCreateLastViewSample(Dialog dialog) {
        final int kind = mTmpData.getInt("intent_viewer_contents_kind", 0);

        SampleContentInfo sampleInfo = null;
        try {
            DatabaseManager db = DatabaseManager.getInstance();
            sampleInfo = db.getSampleContentInfo(getApplicationContext(), mTmpData.getString("intent_viewer_contents_id"));
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
        }

        mViewerLastNext = dialog.findViewById(R.id.viewer_last_next);
        // Found locally: the thumbnail gets tag NONE, so tapping it reaches the default branch and
        // does nothing.
        if (sampleInfo != null) {
            ImageView img = (ImageView) dialog.findViewById(R.id.next_content_image);
            setMainImageParam(img, -1);
            getThumbnailManager().displayImage(getApplicationContext(),
                    sampleInfo.getThumb(), ((ImageView) dialog.findViewById(R.id.next_content_image)));
            dialog.findViewById(R.id.next_content_image).setTag(VIEWER_END_TAG_NONE);
            dialog.findViewById(R.id.next_content_image).setOnClickListener(mOnClickListener);
            mTextContent = ((TextView) dialog.findViewById(R.id.next_content_title));
            mTextContent.setText(sampleInfo.getSubTitle());
            mContentName = sampleInfo.getSubTitle();
            mTextContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        // TextViewが描画されるたびに呼ばれるイベントリスナー登録
                        public void onGlobalLayout() {
                            mTextContent.setText(mContentName);
                            setMultilineEllipsize(mTextContent, VIEWER_LAST_TITLE_TEXT_MAX_LINES, TextUtils.TruncateAt.END);
                        }
                    });
            mViewerLastNext.setVisibility(View.VISIBLE);
        } else {
            // Keeps the views so the request-10 reply in callBackApi can fill them.
            mImageContent = (ImageView) dialog.findViewById(R.id.next_content_image);
            mTextContent = (TextView) dialog.findViewById(R.id.next_content_title);

            // Only with the user-setting table enabled is the server asked; the reply comes back
            // as request code 10.
            if (mSetting.isUserSettingTableEnabled()) {
                mViewerLastNext.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.next_content_area).setVisibility(View.VISIBLE);

                GetContentRequest request = new GetContentRequest();
                request.setContentId(mTmpData.getString("intent_viewer_contents_id"));
                // This method is reached only for kinds 1 and 2, so this flag is false here.
                boolean param = kind == 0;
                final GetContentApiAccessor getContentApiAccessor = new GetContentApiAccessor(getApplicationContext(), request, param);
                if (mCmoaApiTask != null) {
                    mCmoaApiTask.cancel(true);
                    mCmoaApiTask = null;
                }
                mCmoaApiTask = new CmoaApiTask(getApplicationContext(), mApiHandler, 10);
                mCmoaApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContentApiAccessor);
            } else {
                // Without the user-setting table there is nothing to show, so the area is hidden.
                mViewerLastNext.setVisibility(View.GONE);
            }
        }

        ((TextView) dialog.findViewById(R.id.next_content_label)).setText(getString(R.string.viewer_sample_label));
        // Samples never show the read or inquiry action button.
        dialog.findViewById(R.id.next_action_button).setVisibility(View.GONE);
        // When offline, the same database lookup runs again and a found sample shows a placeholder
        // image with the title hidden; with none found the area is hidden.
        if (!isOnline()) {
            SampleContentInfo sampleInfoOffline = null;
            try {
                DatabaseManager db = DatabaseManager.getInstance();
                sampleInfoOffline = db.getSampleContentInfo(getApplicationContext(), mTmpData.getString("intent_viewer_contents_id"));
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
            }
            if (sampleInfoOffline != null) {
                ImageView img = (ImageView) dialog.findViewById(R.id.next_content_image);
                setMainImageParam(img, -1);
                ((ImageView) dialog.findViewById(R.id.next_content_image)).setVisibility(View.INVISIBLE);
                ((ImageView) dialog.findViewById(R.id.next_content_image)).setImageResource(R.drawable.thumbnail_sample);
                ((TextView) dialog.findViewById(R.id.next_content_title)).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.next_content_label)).setText(getString(R.string.viewer_sample_label));
                dialog.findViewById(R.id.next_action_button).setVisibility(View.GONE);
                dialog.findViewById(R.id.viewer_last_next).setVisibility(View.VISIBLE);
            } else {
                mViewerLastNext.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Chooses the next-volume content: kinds 1 and 2 show sample info; other kinds use the server
     * reply when its state is 1, else for kind 3 the next-title extras; then for kind 0 offline a
     * locally downloaded next volume overrides the result.
     */
    private void onCreateLastView(Dialog dialog) {
        final int kind = mTmpData.getInt("intent_viewer_contents_kind", 0);

        if (kind != 1 && kind != 2) {
            if (mGetNextComicResponse != null &&
                    mGetNextComicResponse.getState() == 1) {

                String nextLabel = getViewerNextLabel(true);
                int resId = -1;
                // Purchase flag 1 gives the read button except for kind 3, which gets the store
                // image; otherwise kind 3 without the user-setting table gets the inquiry button
                // plus its header and message.
                if (mGetNextComicResponse.getPurchaseFlg() == 1) {
                    if (kind == 3) {
                        resId = getLastViewActionButtonImageID(false, false);
                    } else {
                        resId = getLastViewActionButtonImageID(true, false);
                    }
                } else {
                    if (kind == 3 && !mSetting.isUserSettingTableEnabled()) {
                        resId = getLastViewActionButtonImageID(false, true);
                        dialog.findViewById(R.id.inquiry_header).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.inquiry_message).setVisibility(View.VISIBLE);
                    } else {
                        resId = getLastViewActionButtonImageID(false, false);
                    }
                }

                dialog = onCreateLastViewNormal(dialog, nextLabel,
                        mGetNextComicResponse.getSubTitle(), resId);
            } else if (kind == 3) {

                // For kind 3 the next volume comes from launch extras; a missing title means there
                // is no next volume.
                String nextTitle = getIntent().getStringExtra(
                        "content_next_title");
                if (nextTitle == null) {
                    // 次巻無し

                    dialog = onCreateLastViewNextNone(dialog);
                } else {
                    // Formats the limit text with the close date extra.
                    String limit = getString(R.string.viewer_next_limit,
                            getIntent()
                                    .getStringExtra("content_next_close_dt"));
                    String nextLabel = getViewerNextLabel(false);
                    int resId = getLastViewActionButtonImageID(true,
                            false);

                    dialog = onCreateLastViewNextContentView(dialog,
                            getIntent().getStringExtra("content_next_thumbnail"),
                            nextLabel,
                            nextTitle, limit, resId);
                }
            }
        } else {
            onCreateLastViewSample(dialog);
        }

        // 未DL
        if (!isOnline() && kind == 0) {
            // Offline with kind 0, the downloaded list for this title decides whether a next
            // volume can be opened without a connection.
            DatabaseManager db = DatabaseManager.getInstance();
            ArrayList<ContentsListInfo> alCurrentTitleList = db.getDlContentListPaged(getApplicationContext(), mTmpData.getString("intent_viewer_title_id"), 1);
            ContentsListInfo currentContentInfo = db.getDlContentInfo(getApplicationContext(), mTmpData.getString("intent_viewer_contents_id"));
            if (alCurrentTitleList != null && currentContentInfo != null) {
                // Lists of exactly one entry hold only the current volume, so they are skipped; an
                // empty list passes but finds no next entry.
                if (alCurrentTitleList.size() != 1) {
                    int idx = -1;
                    // If the current id is not in the list, idx stays -1 and the first entry is
                    // tested as the next one.
                    for (int i = 0; i < alCurrentTitleList.size(); i++) {
                        if (alCurrentTitleList.get(i).getContentId().equals(
                                currentContentInfo.getContentId())) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx + 1 < alCurrentTitleList.size()) {
                        ContentsListInfo nextContentInfo = alCurrentTitleList.get(idx + 1);
                        // Requires ids of at least 11 characters ending in digits, or substring or
                        // parseLong throws. Ids ending 00000000012 and 00000000013 give 12 + 1 ==
                        // 13 and the next entry is offered; a gap such as 12 to 14 offers nothing.
                        Long currentNo = Long.parseLong(currentContentInfo.getContentId().substring(currentContentInfo.getContentId().length() - 11));
                        Long nextNo = Long.parseLong(nextContentInfo.getContentId().substring(nextContentInfo.getContentId().length() - 11));
                        AppLogger.logDebug(currentContentInfo.getContentId());
                        AppLogger.logDebug(nextContentInfo.getContentId());
                        if (currentNo + 1 == nextNo) {
                            dialog = onCreateLastViewNextDownLoaded(dialog, nextContentInfo.getThumb(), nextContentInfo.getSubTitle());
                            // Stored so the next-volume click can open this id when there is no
                            // server reply.
                            mNextContentsId = nextContentInfo.getContentId();
                        }
                    }


                }
            }
        }
    }

    /**
     * ダウンロード済の次巻のコンテンツIDを取得
     *
     * @return 次巻のコンテンツID（無い場合はnull）
     */
    private String getNextContentsId() {
        // Repeats onCreateLastView's local search but only returns the id; the click handler uses
        // it to decide whether it can continue offline.
        final int kind = mTmpData.getInt("intent_viewer_contents_kind", 0);
        if (kind == 0) {
            DatabaseManager db = DatabaseManager.getInstance();
            ArrayList<ContentsListInfo> alCurrentTitleList = db.getDlContentListPaged(getApplicationContext(), mTmpData.getString("intent_viewer_title_id"), 1);
            ContentsListInfo currentContentInfo = db.getDlContentInfo(getApplicationContext(), mTmpData.getString("intent_viewer_contents_id"));
            if (alCurrentTitleList != null && currentContentInfo != null && alCurrentTitleList.size() != 1) {
                int idx = -1;
                for (int i = 0; i < alCurrentTitleList.size(); i++) {
                    if (alCurrentTitleList.get(i).getContentId().equals(
                            currentContentInfo.getContentId())) {
                        idx = i;
                        break;
                    }
                }
                if (idx + 1 < alCurrentTitleList.size()) {
                    ContentsListInfo nextContentInfo = alCurrentTitleList.get(idx + 1);
                    Long currentNo = Long.parseLong(currentContentInfo.getContentId().substring(currentContentInfo.getContentId().length() - 11));
                    Long nextNo = Long.parseLong(nextContentInfo.getContentId().substring(nextContentInfo.getContentId().length() - 11));
                    AppLogger.logDebug(currentContentInfo.getContentId());
                    AppLogger.logDebug(nextContentInfo.getContentId());
                    if (currentNo + 1 == nextNo) {
                        return nextContentInfo.getContentId();
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Auto mode sets the override to none so the system brightness applies; manual maps val to val
     * * 0.009 + 0.1, so 0 gives 0.1, 50 gives 0.55 and about 100 gives 1.0, with anything above 1
     * clamped.
     */
    public void setBrightness(boolean bAuto, int val) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // 自動の場合は -1.0 に設定
        if (bAuto) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(lp);
        } else {
            float viewBright = (float) val * 0.009f + 0.1f;
            if (viewBright > 1.0) {
                viewBright = 1;
            }
            lp.screenBrightness = viewBright;
            getWindow().setAttributes(lp);

        }
        return;
    }

    /**
     * Reads the viewer colour stored in AppPreferences.
     */
    public int getDbSelectColor() {
        AppPreferences appPreference = AppPreferences.getInstance(this);
        int result = appPreference.getViewerColor(this);
        return result;

    }

    /**
     * Writes the viewer colour to AppPreferences.
     */
    public void setDbSelectColor(int value) {
        AppPreferences appPreference = AppPreferences.getInstance(this);
        appPreference.setViewerColor(this, value);
        return;
    }

    /**
     * Holds a brightness value together with the flag telling whether the system's automatic
     * brightness should be used instead.
     */
    public static class SettingBrightData {
        /**
         * 設定値
         */
        public int mVal;
        /**
         * true:自動輝度設定
         */
        public boolean mbUseSys;

        public SettingBrightData(int val, boolean bSys) {
            mVal = val;
            mbUseSys = bSys;
        }

        /**
         * Leaves the value at 0 and the auto flag false.
         */
        SettingBrightData() {
        }

        public int getVal() {
            return mVal;
        }

        public boolean isbUseSys() {
            return mbUseSys;
        }
    }

    /**
     * dialogId is not used; a new TutorialDialog is built each time.
     */
    private Dialog createDialog_Tutorial(int dialogId) {
        TutorialDialog dialog = new TutorialDialog(this);
        return dialog;
    }

    /**
     * The passcode is looked up only while the user-setting table is enabled; a non-blank passcode
     * counts as locked, and a database error returns false after opening the SQL-error dialog.
     */
    protected boolean isLocked() {
        boolean result = false;
        try {
            if (mSetting.isUserSettingTableEnabled()) {
                DatabaseManager db = DatabaseManager.getInstance();
                String passCode = db.getPassCode2(getApplicationContext());
                result = AppUtils.isNotBlank(passCode);
            }
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            mException = e;
            // Dialog 504 reads the exception stored just above; its OK button ends the app.
            showDialog(DIALOG_ID_SQL_ERROR);
        }
        return result;
    }

    /**
     * Opens the review screen with the title id, the title name from either title table, and the
     * current rating.
     */
    private void startReview() {
        Intent intent = new Intent();
        // アプリケーションパッケージを設定
        intent.setPackage(getApplicationContext().getPackageName());

        // Defaults to an empty name so the review screen still gets the key when both lookups find
        // nothing or fail.
        intent.putExtra("title_name", "");
        ContentTitleInfo _titleInfo;
        try {
            _titleInfo = DatabaseManager.getInstance().getTitleById(getApplicationContext(), mTmpData.getString("intent_viewer_title_id"));

            // Falls back to the purchased-title table when the title table has no row.
            if (_titleInfo == null) {
                _titleInfo = DatabaseManager.getInstance().getPurchasedTitleInfo(getApplicationContext(), mTmpData.getString("intent_viewer_title_id"));

            }

            if (_titleInfo == null) {
                AppLogger.logVerbose("_titleInfo is null !! Empty Review Title");
            } else {
                intent.putExtra("title_name", _titleInfo.getTitleNm());
            }
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
        }

        intent.putExtra("title_id", mTmpData.getString("intent_viewer_title_id"));
        // Adds 10 to the star rating before sending it as a string, so 3 stars become "13.0".
        intent.putExtra("review_value", String.valueOf(mRatingBar.getRating() + 10));
        intent.setClass(getApplicationContext(), ReviewActivity.class);

        // Returning from the review screen must not rerun the resume checks, so the next onResume
        // only clears this flag.
        mResumePass = true;
        // 各種画面遷移
        startActivityForResult(intent, 35);
    }

    @Override
    public void onTutorialDismiss() {
        return;
    }

    /**
     * Packs the dialog settings into a Bundle under the keys DialogFactory reads; the DialogType
     * travels as its ordinal.
     */
    @Override
    protected void openDialog(int dialogType, DialogType id, String title, String message, boolean cancelable) {
        Bundle extras = new Bundle();
        extras.putInt("Type", dialogType);
        extras.putInt("DialogId", id.ordinal());
        extras.putString("Title", title);
        extras.putString("Message", message);
        extras.putBoolean("Cancelable", cancelable);
        showDialog(extras);
    }

    /**
     * Same as above with button ids and a single-line flag added.
     */
    @Override
    protected void openDialog(int dialogType, DialogType id, String title, String message, int[] buttonIds, boolean singleLine, boolean cancelable) {
        Bundle extras = new Bundle();
        extras.putInt("Type", dialogType);
        extras.putInt("DialogId", id.ordinal());
        extras.putString("Title", title);
        extras.putString("Message", message);
        extras.putIntArray("ButtonIds", buttonIds);
        extras.putBoolean("SingleLine", singleLine);
        extras.putBoolean("Cancelable", cancelable);
        showDialog(extras);
    }

    /**
     * ダイアログフラグメントを表示（同じ種類のダイアログは重複表示しない）
     *
     * @param bundle ダイアログ設定
     */
    private void showDialog(Bundle bundle) {
        // Does nothing while finishing; otherwise adds the fragment only if no dialog of that
        // DialogType is recorded as showing.
        if (isFinishing()) {
            return;
        }
        try {
            int dialogId = bundle.getInt("DialogId", 0);
            DialogType[] dialogTypes = DialogType.values();
            // The tag is built from the enum name, matching the tag closeDialog looks up.
            String tag = "dialog_tag_base_" + dialogTypes[dialogId];
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (mDialogTagHolder.get(dialogTypes[dialogId]) == null) {
                mDialogTagHolder.put(dialogTypes[dialogId], tag);
                DialogFragment dialogFragment = DialogFactory.create(bundle, mDialogClickListener);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialogFragment, tag);
                // commitAllowingStateLoss lets the dialog be added even after state is saved; an
                // IllegalStateException from the fragment manager is only logged.
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            AppLogger.logDebug(e.toString());
        }
    }

    /**
     * Clears the record first so the same type can be shown again even when no fragment is found.
     */
    protected void closeDialog(DialogType id) {
        mDialogTagHolder.remove(id);
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("dialog_tag_base_" + id);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }


    /**
     * Returns true when the caller may go on and false when an update dialog was opened; flag 2
     * always opens the mandatory dialog, and unknown flags count as no update.
     */
    protected boolean obtainCheckVersionUp(CheckVersionUpResponse response) {
        mResponse = response;

        switch (response.getRequireFlg()) {
            case 0:
                // アップデートなし
                break;

            case 1:
                // アップデートあり任意
                String ignoreApplVersion = mSetting.getIgnoreAplVersion();
                // A different or unset ignored version clears the stored setting and shows the
                // optional dialog; the same version skips the dialog because the user chose to
                // ignore it.
                if (ignoreApplVersion == null || !ignoreApplVersion.equals(response.getVersion())) {
                    // 設定を初期化
                    mSetting.setIgnoreAplVersion(getApplicationContext(), null);
                } else {
                    return true;
                }
                showDialog(DIALOG_ID_VER_UP_ANY);
                return false;

            case 2:
                // アップデート絶対
                showDialog(DIALOG_ID_VER_UP_ABS);
                return false;
        }
        return true;
    }

    /**
     * Opens the store URL from the last version reply and broadcasts the version-up action.
     */
    private void launchAppStore() {
        String appUrl = mResponse.getAppUrl();
        startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(appUrl)), 13);
        sendBroadcast(new Intent("android.intent.action.VIEWER_VERSION_UP"));
    }

    /**
     * 各種画面へ遷移
     *
     * @param requestCode 各種画面への遷移コード宣言
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // Every launch through this method has its intent flags replaced: request 35 gets
        // CLEAR_TOP and all others get none.
        int flags = 0;
        switch (requestCode) {
            case 35:
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;
            // Request 36 also starts the next-comic server request, answered as code 18.
            case 36:
                GetNextComicRequest request = new GetNextComicRequest();
                request.setId(mTmpData.getString("intent_viewer_contents_id"));
                final GetNextComicApiAccessor getNextComicApiAccessor = new GetNextComicApiAccessor(getApplicationContext(), request);
                if (mCmoaApiTask != null) {
                    mCmoaApiTask.cancel(true);
                    mCmoaApiTask = null;
                }
                mCmoaApiTask = new CmoaApiTask(getApplicationContext(), mApiHandler, 18);
                mCmoaApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getNextComicApiAccessor);
                break;
        }
        // setFlags replaces rather than adds, so flags set by callers are lost; showOffLineDialog
        // calls the parent method directly to keep its own flags.
        intent.setFlags(flags);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 各種画面遷移結果受信
     *
     * @param requestCode 遷移元の画面指定のリクエストコード
     * @param resultCode  遷移結果のコード
     * @param data        遷移結果のデータ
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called before onResume when a launched screen returns, so setting mResumePass here makes
        // the following onResume skip the lock check.
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {

            // After the passcode screen the chain goes on at the online check rather than checking
            // the lock again.
            case REQUEST_CODE_PASSCODE_CHK:
                mResumePass = true;
                mResumeProcessHandler.sendEmptyMessage(CHK_ONLINE);
                break;
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    protected ImageLoader getThumbnailManager() {
        if (mThumbnailManager == null)
            mThumbnailManager = ImageLoader.getInstance(this.getApplicationContext());
        return mThumbnailManager;
    }

    /**
     * Hooks called by the end-dialog click handler; they do nothing here, so a subclass override
     * supplies the action.
     */
    protected void openInquire_ViewerEndDialog() {

    }

    protected void nextRead_ViewerEndDialog() {

    }

    protected void gotoTopPage_ViewerEndDialog() {

    }

    /**
     * Shows the tutorial only once: the shown flag is saved before the dialog opens.
     */
    protected void startTutorial() {
        if (!mSetting.isTutorialShown(this)) {
            mSetting.setTutorialShown(this, true);
            showDialog(DIALOG_ID_TUTORIAL);
        }
    }

    /**
     * Called after the end dialog is removed for the next-volume and close buttons.
     */
    protected abstract void closeViewer();

    /**
     * Display.getRealSize includes system bar areas, so the stored size is the full panel.
     */
    protected Point getRealSize() {
        Display disp = getWindowManager().getDefaultDisplay();
        Point p = new Point(0, 0);
        disp.getRealSize(p);
        return p;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resets the close type, registers the viewer receiver, stores the login state from the intent
     * and keeps its extras before sizing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloseType = CloseType.NORMAL;

        ReceiverRegistry.getInstance().registerViewerReceiver(getApplicationContext());

        mSetting = AppPreferences.getInstance(getBaseContext());

        // インテントから各種データを取得
        Intent intent = getIntent();
        if (intent != null) {
            // The user-setting flag is only overwritten when the extra is present, keeping the
            // stored value otherwise.
            if (intent.hasExtra("intent_viewer_login_state"))
                mSetting.setUserSettingTableEnabled(intent.getBooleanExtra("intent_viewer_login_state", false));
        }
        // インテントから各種データを取得
        if (intent != null) {
            // getExtras returns null when the intent has no extras, and most methods then read
            // mTmpData without a check.
            mTmpData = intent.getExtras();
        }
        initDispSize();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the close type is reset; mTmpData keeps the extras of the first intent.
        mCloseType = CloseType.NORMAL;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The parent's dialog wins; only ids it returns null for are built here, and the id is
     * remembered in mDialogId.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = super.onCreateDialog(id);

        if (dialog != null) {
            return dialog;
        }
        mDialogId = id;
        switch (id) {
            case 501:
                dialog = createDialog_Tutorial(id);
                break;

            // 502 shows a loading box and starts the next-comic request; callBackApi removes it
            // and shows 503 when the reply or thumbnail arrives.
            case 502:
                GetNextComicRequest request = new GetNextComicRequest();
                request.setId(mTmpData.getString("intent_viewer_contents_id"));
                final GetNextComicApiAccessor getNextComicApiAccessor = new GetNextComicApiAccessor(getApplicationContext(), request);
                if (mCmoaApiTask != null) {
                    mCmoaApiTask.cancel(true);
                    mCmoaApiTask = null;
                }
                mCmoaApiTask = new CmoaApiTask(getApplicationContext(), mApiHandler, 18);
                mCmoaApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getNextComicApiAccessor);
                LayoutInflater factory = (LayoutInflater) this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                View textEntryView = factory.inflate(R.layout.dialog_progress, null);
                TextView textView = (TextView) textEntryView.findViewById(R.id.progress_message);
                textView.setText(R.string.loading_next_comic);
                dialog.setContentView(textEntryView);
                dialog.setCancelable(false);
                break;
            // 508 is a plain loading box for the viewer with the same progress layout.
            case 508: {
                LayoutInflater factoryView = (LayoutInflater) this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                View textEntryViewView = factoryView.inflate(R.layout.dialog_progress, null);
                TextView textViewView = (TextView) textEntryViewView.findViewById(R.id.progress_message);
                textViewView.setText(R.string.loading_viewer);
                dialog.setContentView(textEntryViewView);
                dialog.setCancelable(false);
                break;
            }
            // 503 is the end-of-book dialog; building it marks the last view as shown.
            case 503:
                mIsViewerLastView = true;
                dialog = createDialog_ViewerEnd();
                break;

            // 504 is built only when isLocked stored an exception; OK sets the kill flag and
            // finishes, so onDestroy ends the process.
            case 504:

                if (mException != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mException.getTitle(getApplicationContext()));
                    builder.setMessage(mException.getLocalizedText(getApplicationContext()));
                    builder.setCancelable(false);

                    // OKボタン押下時の処理を定義
                    // OKボタン押下でアプリ終了
                    builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mKillProcess = true;
                                    finish();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    dialog = alertDialog;
                }
                break;

            // 505 is the optional update dialog; Yes opens the store and Cancel with the box
            // ticked saves this version as ignored so obtainCheckVersionUp skips it next time.
            case 505:
                LayoutInflater factoryAny = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View textEntryViewAny = factoryAny.inflate(R.layout.dialog_version_up, null);
                final CheckBox rememberCheckBox = (CheckBox) textEntryViewAny.findViewById(R.id.version_up_ignore_check);
                rememberCheckBox.setButtonDrawable(R.drawable.checkbox);//チェックボックスを設定
                // チェックボックスの状態変更時に呼ばれるコールバックの登録
                rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Sets the box to the state it just changed to.
                        rememberCheckBox.setChecked(isChecked);
                    }
                });
                AlertDialog.Builder builderAny = new AlertDialog.Builder(this);
                builderAny.setMessage(mResponse.getUpdateMessage());
                builderAny.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchAppStore();
                            }
                        });
                builderAny.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (rememberCheckBox.isChecked()) {
                                    mSetting.setIgnoreAplVersion(getApplicationContext(),
                                            mResponse.getVersion());
                                }
                            }
                        });
                builderAny.setView(textEntryViewAny);
                builderAny.setCancelable(false);
                AlertDialog alertDialogAny = builderAny.create();
                dialog = alertDialogAny;
                break;
            // 506 is the mandatory update dialog; Cancel broadcasts the version-up action within
            // this package, sets the kill flag and finishes.
            case 506:
                AlertDialog.Builder builderAbs = new AlertDialog.Builder(this);
                builderAbs.setMessage(mResponse.getUpdateMessage());
                builderAbs.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                launchAppStore();
                            }
                        });
                builderAbs.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mKillProcess = true;

                        final Intent viewerFinishedIntent = new Intent("android.intent.action.VIEWER_VERSION_UP");
                        // アプリケーションパッケージを設定
                        viewerFinishedIntent.setPackage(getApplicationContext().getPackageName());
                        sendBroadcast(viewerFinishedIntent);

                        finish();
                    }
                });
                builderAbs.setCancelable(false);
                AlertDialog alertDialogAbs = builderAbs.create();
                dialog = alertDialogAbs;
                break;
            // 507 is the loading box shown while the review request runs; callBackApi removes it
            // on reply 26.
            case 507: {
                LayoutInflater factoryRec = (LayoutInflater) this.getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View textEntryViewRec = factoryRec.inflate(R.layout.dialog_progress, null);
                TextView textViewRec = (TextView) textEntryViewRec.findViewById(R.id.progress_message);
                textViewRec.setText(R.string.loading_review);
                dialog.setContentView(textEntryViewRec);
                dialog.setCancelable(false);
                break;
            }
            default:
                break;

        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * which is the Android dialog button value: -1 is positive (retry) and -2 is negative
     * (cancel).
     */
    protected void onDialogClick(DialogType id, int which) {

        if (id == DialogType.BINB_DL_ERROR_RETRY) {
            AppLogger.logVerbose("ダウンロードエラーリトライDialog処理開始");
            switch (which) {
                case -1:
                    AppLogger.logVerbose("リトライボタンタップイベント処理開始");
                    try {
                        // An unbound service or missing binder leads to a bind call with 11
                        // instead of a direct retry.
                        if (!mBinBServiceInfo.mBound) {
                            doBindService(11);
                        } else {
                            if (mDLBinder != null) {
                                // ダウンロードリトライ
                                mDLBinder.downloadRetry();
                            } else {
                                doBindService(11);

                            }
                        }
                    } catch (RemoteException e) {
                        AppLogger.logError(e.toString());
                    }
                    AppLogger.logVerbose("リトライボタンタップイベント処理終了");
                    break;
                case -2:
                    AppLogger.logVerbose("キャンセルボタンタップイベント処理開始");
                    // Cancel reaches the binder only when bound; the service is unbound in every
                    // cancel case.
                    if (mBinBServiceInfo.mBound) {
                        try {
                            if (mDLBinder != null) {
                                // ダウンロードキャンセル
                                mDLBinder.downloadCancel();
                            }
                        } catch (RemoteException e) {
                            AppLogger.logError(e.toString());
                        }
                    }
                    doUnbindService(true, true);
                    AppLogger.logVerbose("キャンセルボタンタップイベント処理終了");
                    break;
            }
            AppLogger.logVerbose("ダウンロードエラーリトライDialog処理終了");


        } else if (id == DialogType.DL_ERROR_RETRY) {
            // The plain retry dialog hands retry to downloadNotify with 5 and unbinds on cancel.
            AppLogger.logVerbose("ダウンロードエラーリトライDialog処理開始");
            switch (which) {
                case -1:
                    AppLogger.logVerbose("リトライボタンタップイベント処理開始");
                    downloadNotify(5);
                    AppLogger.logVerbose("リトライボタンタップイベント処理終了");
                    break;
                case -2:
                    AppLogger.logVerbose("キャンセルボタンタップイベント処理開始");
                    doUnbindService(true, true);
                    AppLogger.logVerbose("キャンセルボタンタップイベント処理終了");
                    break;
            }
            AppLogger.logVerbose("ダウンロードエラーリトライDialog処理終了");
        } else if (id == DialogType.DL_ERROR) {
            // Any button on the generic download-error dialog unbinds the service.
            AppLogger.logVerbose("ストレージなしDialog処理開始");
            doUnbindService(true, true);
            AppLogger.logVerbose("ストレージなしDialog処理終了");
        }
    }

    /**
     * Runs after the parent's cleanup; the flag is cleared before the process is ended.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mKillProcess) {
            DatabaseManager db = DatabaseManager.getInstance();
            db.releaseDao(getApplicationContext());
            mKillProcess = false;
            AppUtils.killApp();
        }
    }

    /**
     * onResume 処理
     */
    @Override
    protected void onResume() {
        // Order matters: the download listener is registered, background mode is reported, the
        // check chain starts unless skipped, then the first download's state may start
        // requestUpdate.
        super.onResume();
        CmoaApplication app_instance = getCmoaAppInstance();
        app_instance.registerEventListener(mOnDownloadErrorListener);
        // Background mode is shown once and cleared so the message does not repeat.
        if (app_instance.isBackgroundMode()) {
            app_instance.setBackgroundMode(false);
            //メッセージを表示
            String message = getString(R.string.background_error);
            openDialog(2, DialogType.ERROR_MESSAGE, message);

        }
        // mResumePass skips the chain exactly once and is cleared for the next resume.
        if (!mResumePass) {
            mResumeProcessHandler.sendEmptyMessage(CHK_APPLOCK);            // アプリロックチェックから開始
        } else {
            mResumePass = false;
        }
        DownloadInfo firstDownloadInfo = null;
        try {
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            // A database error here is logged and passed to onSqlError, leaving firstDownloadInfo
            // null so no update is requested.
            firstDownloadInfo = databaseManager.getFirstDownloadInfo(getApplicationContext());

        } catch (ExceptionBase exp) {
            AppLogger.logVerbose("startProcess処理時エラー");
            AppLogger.logError(exp.getErrorCode());
            onSqlError();
        }
        if (firstDownloadInfo != null) {
            int state = firstDownloadInfo.getDownloadState();
            // Only states 1 and 2 of the first download lead to requestUpdate.
            if (state == 1 || state == 2) {
                requestUpdate();
            }
        }
        // Clears any rating left from before so a new tap counts as a change.
        initRatingBar();
    }

    /**
     * Safe to call before the end dialog exists, because the bar is null until then.
     */
    private void initRatingBar() {
        if (mRatingBar != null) {
            mRatingBar.setRating(0.0f);
        }
    }

    /**
     * 各種リゾーム後のチェック処理呼び出し用ハンドラ
     */
    private Handler mResumeProcessHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the handler's thread; each check posts the next code instead of calling it
            // directly.
            switch (msg.what) {
                case CHK_APPLOCK:
                    checkAppLock();
                    break;
                case CHK_ONLINE:
                    checkOnline();
                    break;
                case CHK_APL_VER:
                    checkAplVer();
                    break;
                default:
                    break;
            }

            return false;
        }
    });
    /**
     * アプリロックチェック
     */
    private void checkAppLock() {
        // A locked app opens the passcode screen and onActivityResult continues the chain;
        // unlocked goes straight to the online check.
        if (isLocked()) {
            Intent intent = new Intent(getApplicationContext(),
                    SettingPasscodeActivity.class);
            intent.putExtra("check_lock", true);
            startActivityForResult(intent, REQUEST_CODE_PASSCODE_CHK);

        } else {
            mResumeProcessHandler.sendEmptyMessage(CHK_ONLINE);
        }
    }

    /**
     * オンラインチェック
     */
    private void checkOnline() {
        // Without a network the chain stops silently and the version check is skipped.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            mResumeProcessHandler.sendEmptyMessage(CHK_APL_VER);
        }
    }

    /**
     * 最新アプリケーションバージョンチェック
     */
    private void checkAplVer() {
        // Cancels any task in the slot, including a pending next-comic or content request, and
        // asks the server for version info, answered as code 19.
        AppLogger.logDebug("復帰処理:");
        CheckVersionUpRequest request = new CheckVersionUpRequest();
        final CheckVersionUpApiAccessor checkVersionUpApiAccessor = new CheckVersionUpApiAccessor(getApplicationContext(), request);

        if (mCmoaApiTask != null) {
            mCmoaApiTask.cancel(true);
            mCmoaApiTask = null;
        }
        mCmoaApiTask = new CmoaApiTask(getApplicationContext(), mApiHandler, 19);
        mCmoaApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkVersionUpApiAccessor);
    }

    /**
     * msg.obj may be null or a failed response; each case checks before casting to its own
     * response type.
     */
    protected void callBackApi(Message msg) {

        BaseResponse response = (BaseResponse) msg.obj;

        switch (msg.what) {
            // Success with a thumbnail URL waits for BitmapLoadTask before showing the end dialog;
            // success without one shows it at once.
            case 18:
                if (response != null && response.isSuccess()) {
                    if (response instanceof GetNextComicResponse) {
                        // A reply arriving while finishing only removes the loading dialog.
                        if (isFinishing()) {
                            removeDialog(DIALOG_ID_VIEWER_END);
                            return;
                        }
                        mGetNextComicResponse = (GetNextComicResponse) response;

                        if (mGetNextComicResponse.getThumb() != null) {
                            BitmapLoadTask task = new BitmapLoadTask();
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mGetNextComicResponse.getThumb()});
                        } else {
                            removeDialog(DIALOG_ID_VIEWER_END);
                            showDialog(DIALOG_ID_SUCCESS);
                        }
                    }
                } else if (msg.what == 18) {

                    // Any failure still shows the end dialog, with the server reply cleared so the
                    // other sources are used.
                    mGetNextComicResponse = null;

                    removeDialog(DIALOG_ID_VIEWER_END);
                    showDialog(DIALOG_ID_SUCCESS);
                }
                break;
            // Version replies are ignored while finishing; otherwise obtainCheckVersionUp may open
            // an update dialog.
            case 19:
                if (response != null && response.isSuccess()) {
                    if (response instanceof CheckVersionUpResponse) {
                        if (isFinishing()) {
                            return;
                        }
                        obtainCheckVersionUp((CheckVersionUpResponse) response);
                    }
                }
                break;
            // Code "000000" counts as success; the next-volume area is filled only when both
            // thumbnail and subtitle are present and is hidden otherwise.
            case 10:
                if (response != null && response.isSuccess()) {
                    if ("000000".equals(response.getCode())) {
                        GetContentResponse resp = (GetContentResponse) response;
                        if (resp.getThumb() != null && resp.getSubTitle() != null) {
                            mViewerLastNext.setVisibility(View.VISIBLE);
                            getThumbnailManager().displayImage(getApplicationContext(), resp.getThumb(), mImageContent);
                            setMainImageParam(mImageContent, VIEWER_END_TAG_STORE);
                            mTextContent.setText(resp.getSubTitle());
                            mContentName = resp.getSubTitle();
                            mTextContent.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        // TextViewが描画されるたびに呼ばれるイベントリスナー登録
                                        public void onGlobalLayout() {
                                            mTextContent.setText(mContentName);
                                            setMultilineEllipsize(mTextContent, VIEWER_LAST_TITLE_TEXT_MAX_LINES, TextUtils.TruncateAt.END);
                                        }
                                    });
                        } else {
                            mViewerLastNext.setVisibility(View.GONE);
                        }
                    } else {
                        String message = response.getMessage();
                        openDialog(2, DialogType.COM_DIALOG_OK, message, false);
                    }
                } else {
                    mViewerLastNext.setVisibility(View.GONE);
                }
                break;
            // The review loading dialog is removed first in every outcome, and mGetReviewFlag is
            // cleared at the end so a new request can start.
            case 26:
                removeDialog(DIALOG_ID_UPDATE);
                if (response != null && response.isSuccess()) {
                    if ("000000".equals(response.getCode())) {
                        //レビュー依頼あり
                        GetReviewResponse getReviewResponse = (GetReviewResponse) response;
                        // A positive review status means a review already exists, so its state is
                        // shown instead of opening the review screen.
                        if (getReviewResponse.getReviewStatus() > 0) {
                            //投稿チェック
                            openPostsSettledDialog(getReviewResponse.getReviewStatus());
                        } else {
                            startReview();
                        }
                    } else {
                        String message = response.getMessage();
                        openDialog(2, DialogType.COM_DIALOG_OK, message, false);
                    }
                } else if (response != null) {

                    // Code "000003" while offline shows the offline dialog; every other failure
                    // shows the server message.
                    if ("000003".equals(response.getCode())) {
                        if (!isOnline()) {
                            showOffLineDialog();
                        } else {
                            String message = response.getMessage();
                            openDialog(2, DialogType.COM_DIALOG_OK, message, false);
                        }
                    } else {
                        String message = response.getMessage();
                        openDialog(2, DialogType.COM_DIALOG_OK, message, false);
                    }

                }
                mGetReviewFlag = false;
                break;
            default:
                break;

        }
    }

    /**
     * Statuses 1, 2 and 3 map to posted, reviewing and rejected messages; any other status leaves
     * the message empty.
     */
    private void openPostsSettledDialog(int reviewStatus) {
        String msg = "";
        switch (reviewStatus) {
            case 1:
                msg = getString(R.string.review_status_posted);
                break;
            case 2:
                msg = getString(R.string.review_status_reviewing);
                break;
            case 3:
                msg = getString(R.string.review_status_rejected);
                break;
            default:

                break;
        }

        // One OK button; the dialog type reuses CONFIRM_PC_TITLE_DELETE.
        final int[] bIds = {R.string.review_status_ok};
        openDialog(19,
                DialogType.CONFIRM_PC_TITLE_DELETE, msg, bIds, false);
    }

    /**
     * Stores the auto-brightness flag in mbSetAutoBright.
     */
    protected void setAutoBaseBright(boolean autoBright) {
        mbSetAutoBright = autoBright;
    }

    @Override
    public void finish() {

        // Contents kind 3 finishes with no result and no broadcast; other kinds carry all launch
        // extras, either as the result or as a broadcast, and nothing is sent when mTmpData is
        // null.
        final Intent viewerFinishedIntent = new Intent("android.intent.action.VIEWER_FINISHED");
        // アプリケーションパッケージを設定
        viewerFinishedIntent.setPackage(getApplication().getPackageName());

        if (mTmpData != null) {
            int kind = mTmpData.getInt("intent_viewer_contents_kind", 0);
            if (kind != 3) {
                viewerFinishedIntent.putExtras(mTmpData);
                // Result path: the extras are marked as needing the finish broadcast and carry the
                // purchased-next flag, which the next-volume click sets to true.
                if (onPrepareSendFinish(viewerFinishedIntent)) {
                    viewerFinishedIntent.putExtra("intent_viewer_need_finish_broadcast", true);
                    viewerFinishedIntent.putExtra("intent_viewer_purchased_next_comic",
                            mTmpData.getBoolean("intent_viewer_purchased_next_comic", false));
                    setResult(RESULT_OK, viewerFinishedIntent);
                } else {
                    // Broadcast path: the same extras go out as a package-scoped broadcast.
                    sendBroadcast(viewerFinishedIntent);
                }
            }
        }

        // setResult must run before super.finish for the result to reach the caller.
        super.finish();

    }

    /**
     * Subclasses choose between handing data back through setResult (true) and broadcasting it
     * (false).
     */
    protected void setPrepareSendFinish(boolean send) {
        mPrepareSendFinish = send;
    }

    /**
     * Default returns the stored flag; the intent is passed in so an override can decide from its
     * contents.
     */
    protected boolean onPrepareSendFinish(Intent i) {
        return mPrepareSendFinish;
    }


    /**
     * Downloads the next-comic thumbnail off the main thread and then swaps the loading dialog for
     * the end dialog.
     */
    private class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

        protected Bitmap decodeThumbnail(String... params) {
            Bitmap bitmap = null;
            InputStream is = null;
            HttpURLConnection con = null;

            try {
                // params[0] is the thumbnail URL taken from the next-comic reply.
                URL url = new URL(params[0]);
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.connect();

                is = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                if (bitmap != null) {
                    WindowManager windowManager = (WindowManager) getApplicationContext()
                            .getSystemService(WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    DisplayMetrics windowMetrics = new DisplayMetrics();
                    display.getMetrics(windowMetrics);
                    // Copies the decoded image through the matrix field with filtering; a stream
                    // that does not decode leaves bitmap null.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                // A network error returns null, and the end dialog is still shown, without the
                // image.
                return null;
            } finally {
                // The stream and connection are released on every path, including early return.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            return bitmap;
        }

        protected void onThumbnailDecoded(Bitmap bitmap) {
            // A cancelled task leaves mBitmap and the dialogs unchanged.
            if (isCancelled())
                return;

            mBitmap = bitmap;
            removeDialog(DIALOG_ID_VIEWER_END);
            showDialog(DIALOG_ID_SUCCESS);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeThumbnail(params);
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            onThumbnailDecoded(result);
        }

    }

    /**
     * Ignored while a review request is running; offline shows the offline dialog instead of the
     * request.
     */
    private void getReview() {
        if (!mGetReviewFlag) {
            if (isOnline()) {
                showDialog(DIALOG_ID_UPDATE);
                Context ctx = getApplicationContext();
                GetReviewRequest request = new GetReviewRequest();
                request.setTitleId(mTmpData.getString("intent_viewer_title_id"));
                final GetReviewApiAccessor apiAccessor = new GetReviewApiAccessor(ctx, request);
                // Set before the task starts so a second tap during the request is ignored until
                // reply 26 clears it.
                mGetReviewFlag = true;
                AppLogger.logDebug("[Server]GetReview:Start");
                // Replaces the task slot without cancelling the earlier task.
                mCmoaApiTask = new CmoaApiTask(getApplicationContext(), mApiHandler, 26);
                mCmoaApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiAccessor);
            } else {
                showOffLineDialog();
            }

        }

    }

    /**
     * The second button reads bookshelf for logged-in users and close otherwise; only logged-in
     * users are sent back to an earlier screen.
     */
    protected void showOffLineDialog() {
        boolean login = false;
        String positiveButton;
        if (isLogin()) {
            login = true;
            // すでにログイン済の場合
            positiveButton = getString(R.string.offline_button_bookshelf);
        } else {
            // 未ログインの場合
            positiveButton = getString(R.string.offline_button_close);
        }

        final boolean loginFlag = login;

        DialogHelper.showAlertDialog(getSupportFragmentManager(), getClass().getSimpleName(), "", getString(R.string.offlineMessage), getString(R.string.offline_button_retry), positiveButton, new BaseDialogFragment.InputListener() {
            @Override
            public void onSubmit(String pass) {
                // Retry shows the dialog again while still offline and does nothing once back
                // online.
                if (!isOnline()) {
                    showOffLineDialog();
                }
            }

            @Override
            public void onCancel() {
                // Users who are not logged in just dismiss the dialog.
                if (!loginFlag) {
                    return;
                }
                mCloseType = CloseType.READ_DL;
                String listPermission = getActivityTasksFromShared();
                List<RevertInfo> infos;
                // The saved screen stack is a JSON list of RevertInfo; empty or missing text gives
                // an empty list.
                if (TextUtils.isEmpty(listPermission)) {
                    infos = new ArrayList<RevertInfo>();
                } else {
                    Type type = new com.google.gson.reflect.TypeToken<List<RevertInfo>>() {
                    }.getType();
                    infos = (List<RevertInfo>) mGson.fromJson(listPermission, type);
                }
                Context ctx = getApplicationContext();
                Intent intent = new Intent();
                int requestCode = 0;

                int idx = lastIndexOf(infos, BookshelfDetailActivity.class.getName());
                // The last BookshelfDetailActivity entry is reopened with its saved extras when
                // its index is above 0; an entry at index 0 falls through to the other targets.
                if (idx > 0) {
                    // BookshelfDetailActivityに戻る
                    ArrayMap<String, Object> infoExtra = infos.get(idx).getMap();
                    if (infoExtra.size() > 0) {
                        // パラメータ復帰
                        Bundle extrasBundle = new Bundle();
                        for (Map.Entry<String, Object> entry : infoExtra.entrySet()) {
                            putObject(extrasBundle, entry.getKey(), entry.getValue());
                        }
                        intent.putExtras(extrasBundle);
                    }
                    intent.setClass(ctx, BookshelfDetailActivity.class);
                    intent.putExtra("all_dl_status", BookshelfBaseActivity.DisplayStatus.DL_STATUS.ordinal());
                    requestCode = 44;
                } else {
                    // Otherwise the newest saved screen decides the target, with the purchased
                    // list as the default.
                    RevertInfo info = infos.size() > 0 ? infos.get(infos.size() - 1) : null;
                    if (isBackResume(info, RecentActivity.class.getName())) {
                        // RecentActivityに戻る
                        intent.setClass(ctx, RecentActivity.class);
                        requestCode = 6;
                    } else if (isBackResume(info, SearchResultsActivity.class.getName())) {
                        // SearchResultsActivityに戻る
                        intent.setClass(ctx, SearchResultsActivity.class);
                        requestCode = 45;
                    } else if (isBackResume(info, BookshelfViewPagerActivity.class.getName())) {
                        // 本棚に戻る
                        intent.setClass(ctx, BookshelfViewPagerActivity.class);
                        requestCode = 5;
                    } else {
                        // PurchasedAllActivityに戻る
                        intent.setClass(ctx, PurchasedAllActivity.class);
                        intent.putExtra("all_dl_status", BookshelfBaseActivity.DisplayStatus.ALL_STATUS.ordinal());
                        requestCode = 7;
                    }
                }
                // 既存の画面まで戻る
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Calls the parent method directly so this class's override does not replace the
                // CLEAR_TOP and SINGLE_TOP flags.
                ViewerBaseActivity.super.startActivityForResult(intent, requestCode);

            }
        });

    }

    /**
     * 戻るアクティビティー判断処理
     *
     * @param info    戻るアクティビティー情報
     * @param clsName 戻るアクティビティーフルクラス名
     *
     * @return true：戻る
     */
    private boolean isBackResume(RevertInfo info, String clsName) {
        // False for a null entry, so an empty stack falls through to the default target.
        return info != null && info.getClsName().equals(clsName);
    }

}
