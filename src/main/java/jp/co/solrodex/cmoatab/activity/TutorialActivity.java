/*
 * Shows the start screen with a background image and a start button, unless the launching intent
 * carries "suid" or "external_login". In that case it passes the intent to
 * startActivityForResultWith with 3 and returns early. A trial intent records its time stamp and
 * opens the viewer when a trial path exists for the content. The start button's size and bottom
 * margin are recomputed from the container's measured size on each window focus change, and after
 * a DelayedResultTask completes on a configuration change. Start-button clicks are debounced with
 * isDelayed and delayNotify.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.bookshelf.TileActionListener;
import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.R;
import app.tracing.MethodTracer;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DelayedResultTask;

import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;
import jp.co.solrodex.cmoatab.service.interfaces.IDownloadServiceInfo;

/**
 * チュートリアル画面
 *
 */

public class TutorialActivity extends AppBaseActivity implements TileActionListener, BaseFragment.OnFragmentListener, IDownloadServiceInfo, View.OnClickListener {

    /**
     * 画面レイアウトを再作成
     */
    public void reloadLayout() {
        //　タスクの完了後にボタンサイズを再計算する
        new DelayedResultTask(new DelayedResultTask.Callback() {
            @Override
            public void onResult(boolean result) {
                // resizeButton runs from the task's callback rather than directly in
                // onConfigurationChanged, and the result flag is not used.
                resizeButton();
            }
        }).execute();
    }

    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
        super.checkDataMove();

        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    @Override
    protected int getActivityId() {
        return 2;
    }

    @Override
    public void onLoadFailed() {
        AppLogger.logVerbose("onSqlErrorQuery処理開始");

        // Query failures go to errorHandler in query mode; save failures below use execute mode.
        errorHandler.execute(DatabaseManager.Task.TaskMode.query);
        AppLogger.logVerbose("onSqlErrorQuery処理終了");
    }

    @Override
    public void onSaveFailed() {
        AppLogger.logVerbose("onSqlErrorExecute処理開始");

        errorHandler.execute(DatabaseManager.Task.TaskMode.execute);
        AppLogger.logVerbose("onSqlErrorExecute処理終了");
    }

    @Override
    public void onItemTap(View view, int type) {
        // Tile taps and long presses only log on this screen.
        AppLogger.logVerbose("onClick処理開始");

        AppLogger.logVerbose("onClick処理終了");
    }

    @Override
    public void onItemMenu(View view, int type) {
        AppLogger.logVerbose("onLongClick処理開始");

        AppLogger.logVerbose("onLongClick処理終了");
    }

    @Override
    public void onClick(View view) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
        AppLogger.logVerbose("onClick処理開始");
        // A click while isDelayed reports true is dropped; otherwise delayNotify starts the delay,
        // so a second tap during it is dropped too.
        if (isDelayed()) {
            AppLogger.logVerbose("onClick処理終了");
            return;
        }
        delayNotify();

        if (view.getId() == R.id.button_start) {
            // Only the start button leads anywhere; it passes 42 to startActivityById.
            startActivityById(42);
        }

        AppLogger.logVerbose("onClick処理終了");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.logVerbose("onConfigurationChanged処理開始");
        super.onConfigurationChanged(newConfig);

        reloadLayout();
        AppLogger.logVerbose("onConfigurationChanged処理終了");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.logVerbose("onCreate処理開始");

        setContentView(R.layout.activity_start);

        //　初期化処理をする
        Context context = getApplicationContext();

        //　パラメータを解析する
        Intent inIntent = getIntent();
        if (inIntent == null) {
            // With no launching intent, an empty one limited to this package is used, so the extra
            // lookups below return null or their defaults.
            inIntent = new Intent();
            inIntent.setPackage(getApplicationContext().getPackageName());
        }

        // SUIDが指定された場合は、その情報に合わせて画面遷移する
        String suid = inIntent.getStringExtra("suid");
        if (AppUtils.isNotBlank(suid)) {
            // This early return skips setupImages and the tracking event, and onPause clears the
            // finish flag set here.
            setFinishRequested(true);
            startActivityForResultWith(3, inIntent);
            AppLogger.logVerbose("onCreate処理終了");
            return;
        }

        // 外部ログインの情報が指定された場合は、その情報に合わせて画面遷移する
        suid = inIntent.getStringExtra("external_login");
        if (AppUtils.isNotBlank(suid)) {
            setFinishRequested(true);
            startActivityForResultWith(3, inIntent);
            AppLogger.logVerbose("onCreate処理終了");
            return;
        }

        // 試し読みのインテントの場合
        if (isTrialIntent(inIntent)) {
            // A missing time_stamp stores 0 under trial_flg.
            long time = inIntent.getLongExtra("time_stamp", 0);

            getSettingManager().setLongPref(getApplicationContext(), "trial_flg", time);

            String contentId = inIntent.getStringExtra("content_id");
            String path = DatabaseManager.getInstance().getTrialPath(context, contentId);

            //　パスが有効な場合は、ビューアを起動する
            if (AppUtils.isNotBlank(path)) {
                // The viewer starts only when a trial path is found for content_id; either way the
                // start screen is still set up below.
                startViewerTask(null, contentId, true);
            }
        }
        setupImages();

        // トラッキング
        AppUtils.trackAdjustEvent("w1gqdc");
        AppLogger.logVerbose("onCreate処理終了");
    }

    @Override
    protected void onPause() {
        AppLogger.logVerbose("onPause処理開始");

        super.onPause();

        // Clears the finish flag set by the redirect branches of onCreate.
        setFinishRequested(false);
        AppLogger.logVerbose("onPause処理終了");
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLogger.logVerbose("onResume開始");

        //　トラッキング
        AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.start.name());
        AppLogger.logVerbose("onResume終了");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppLogger.logVerbose("onWindowFocusChanged処理開始");

        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, whether focus was gained or lost.
        resizeButton();
        AppLogger.logVerbose("onWindowFocusChanged処理開始");
    }

    /**
     * 端末に応じた画像をセットする
     */
    private void setupImages() {
        //　端末に応じて背景画像を切り替える
        if(AppUtils.isLegacyDevice(this)) {
            ((ImageView) findViewById(R.id.start_background_image)).setImageResource(R.drawable.bg_start_off);

        } else {
            ((ImageView) findViewById(R.id.start_background_image)).setImageResource(R.drawable.bg_start_on);
        }

        //　開始ボタンのリスナー
        findViewById(R.id.button_start).setOnClickListener(this);
    }

    /**
     * ボタンのサイズをセットする。
     */
    private void resizeButton() {
        Button startButton = (Button)findViewById(R.id.button_start);
        Resources resources = getResources();
        RelativeLayout.LayoutParams startBtnParams;

        // The container's size is read as laid out. If its height is still 0, the ratio check
        // below fails and scale ends at 0, so the button gets zero size until a later call.
        int originalWidth = findViewById(R.id.start_container).getWidth();
        int originalHeight = findViewById(R.id.start_container).getHeight();
        int originalImgWidth = resources.getInteger(R.integer.b5_blue_button_width);
        int originalImgHeight = resources.getInteger(R.integer.b5_blue_button_height);
        int buttonWidth = resources.getInteger(R.integer.b5_blue_button_resize_width);
        int buttonHeight = resources.getInteger(R.integer.b5_blue_button_resize_height);
        int bottomMargin = resources.getInteger(R.integer.b5_blue_button_resize_bottom);

        // Non-legacy devices use the f5 set of integer resources in place of the b5 set, matching
        // the background chosen in setupImages.
        if (!AppUtils.isLegacyDevice(this)) {
            originalImgWidth = resources.getInteger(R.integer.f5_blue_button_width);
            originalImgHeight = resources.getInteger(R.integer.f5_blue_button_height);
            buttonWidth = resources.getInteger(R.integer.f5_blue_button_resize_width);
            buttonHeight = resources.getInteger(R.integer.f5_blue_button_resize_height);
            bottomMargin = resources.getInteger(R.integer.f5_blue_button_resize_bottom);
        }

        float scale = 1;
        int margin = 0;
        double originalRatio = (double)originalWidth / originalHeight;
        double imgRatio = (double)originalImgWidth / originalImgHeight;
        // The image is fitted inside the container. If it is wider relative to its height than the
        // container, width decides the scale and the leftover height is split into top and bottom
        // bands, one of which is added to the bottom margin. Example: a 1000x800 container and a
        // 1000x500 image give scale 1.0 and margin (800-500)/2 = 150, so a bottom value of 50
        // becomes 200.
        if (imgRatio > originalRatio) {
            scale = (float)originalWidth / originalImgWidth;
            margin = (int)(originalHeight - originalImgHeight * scale) / 2;
        } else {
            // Otherwise height decides the scale and no band margin is added.
            scale = (float)originalHeight / originalImgHeight;
        }
        // Button size and bottom margin are resource values in the image's units, so each is
        // multiplied by the same scale.
        buttonWidth = (int)(buttonWidth * scale);
        buttonHeight = (int)(buttonHeight * scale);
        bottomMargin = (int)(scale * bottomMargin + margin);

        startBtnParams = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
        startButton.setWidth(buttonWidth);
        startButton.setHeight(buttonHeight);
        // Only the bottom margin is set; left, top and right become 0.
        startBtnParams.setMargins(0, 0, 0, bottomMargin);
        startButton.setLayoutParams(startBtnParams);
    }
}
