/*
 * Settings popup that inflates a shell with a pointer triangle and an option container, then fills
 * the container through inflateSettingOptions according to the book type and device. Each
 * initializer looks its controls up with findViewById, so it can only run after its layout has
 * been inflated, which is why inflateSettingOptions inflates first and initializes after. Color,
 * font and scroll-mode choices go to a SettingEventListener. The brightness bar reads and writes
 * the system screen-brightness setting and asks for write-settings permission when the app lacks
 * it.
 */
package jp.co.solrodex.cmoatab.viewer.binb.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;

import jp.co.solrodex.cmoatab.CmoaApplication;

/**
 * 設定メニューのView
 */
public class BinBSettingView extends FrameLayout {

    /**
     * The color, font and scroll-mode handlers call it with no null check, so it must be set
     * before the user can change those options.
     */
    private SettingEventListener eventListener;

    /**
     * Exposed through getViewTriangle and not used by this class itself.
     */
    private View triangleView;

    /**
     * inflateSettingOptions adds the option layouts here; each call appends another set.
     */
    private LinearLayout optionContainer;

    /**
     * Constructor
     */
    public BinBSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflatedView = inflater.inflate(R.layout.binbSetting, this, true);

        this.triangleView = inflatedView.findViewById(R.id.triangle);

        this.optionContainer = (LinearLayout)inflatedView.findViewById(R.id.optionContainer);
    }

    /**
     * Requires colorFontOptions to be inflated first, otherwise the lookups find nothing.
     */
    private void initColorFontOptions(final Context context) {
        RadioGroup binbColorGroup = (RadioGroup)this.findViewById(R.id.colorGroup);
        RadioGroup binbFontGroup = (RadioGroup)this.findViewById(R.id.fontGroup);

        // The stored color value is used as a child index in the color group, so it must be a
        // valid index, counted from 0, or getChildAt returns null.
        AppPreferences preferences = AppPreferences.getInstance(context);

        // BinB色変更オプション初期化
        RadioButton radioButton = (RadioButton)binbColorGroup.getChildAt(preferences.getViewerBinbColor(context));
        radioButton.setChecked(true);

        // BinBフォント変更オプション初期化
        int fontNumber = preferences.getViewerBinbFont(context);
        // Stored font 1 selects the first option, 2 the second, and any other value the default.
        if(fontNumber == 1) {
            binbFontGroup.check(R.id.fontOptionFirst);
        } else if(fontNumber == 2) {
            binbFontGroup.check(R.id.fontOptionSecond);
        } else {
            binbFontGroup.check(R.id.fontOptionDefault);
        }

        // リスナセット
        binbColorGroup.setOnCheckedChangeListener((group, checkedId) -> this.onColorOptionChanged(group, checkedId));
        binbFontGroup.setOnCheckedChangeListener((group, checkedId) -> this.onFontOptionChanged(group, checkedId));
    }

    /**
     * Requires scrollModeOptions to be inflated first; the listener is set after the initial check
     * for the same reason as the color and font groups.
     */
    private void initScrollModeOptions(final Context context) {
        RadioGroup scrollModeGroup = (RadioGroup)this.findViewById(R.id.scrollModeGroup);
        if(AppPreferences.getInstance(context).isLandscapeDisplay(context)) {
            scrollModeGroup.check(R.id.scrollModeEnabled);
        } else {
            scrollModeGroup.check(R.id.scrollModeDisabled);
        }
        scrollModeGroup.setOnCheckedChangeListener((group, checkedId) -> this.onScrollModeChanged(group, checkedId));
    }

    /**
     * The bar starts at the current system brightness; if that cannot be read, the -1 from
     * getScreenBrightness is passed on to setProgress.
     */
    private void initBrightnessBar(final Context context) {
        // 明るさのバー初期化
        SeekBar brightnessBar = (SeekBar)this.findViewById(R.id.brightnessBar);
        brightnessBar.setProgress(this.getScreenBrightness(context));
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Without write-settings permission, touching the bar opens the system screen
                // where the user can grant it for this package; the drag itself does not change
                // the brightness.
                if(!Settings.System.canWrite(context)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { /* Needless */ }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes are dropped until permission is granted, and only user moves are
                // written, so the setProgress calls made during setup never write to the system
                // setting.
                if(!Settings.System.canWrite(context)) return;
                if(fromUser)
                    BinBSettingView.this.setScreenBrightness(context, progress);
            }
        });
    }

    /**
     * BinBの色変更Radio変更時のリスナ
     */
    private void onColorOptionChanged(RadioGroup optionsGroup, int checkedId) {
        // Example: checking colorOptionSecond sends COLOR with option 2; an id that matches none
        // of the three gives 0.
        RadioButton checkedButton = (RadioButton) optionsGroup.findViewById(checkedId);
        checkedButton.setChecked(true);

        // コールバック
        int option = 0;
        if (checkedId == R.id.colorOptionFirst) {
            option = 1;
        } else if (checkedId == R.id.colorOptionSecond) {
            option = 2;
        } else if (checkedId == R.id.colorOptionThird) {
            option = 3;
        }
        this.eventListener.onOptionSelected(SettingCategory.COLOR, option);
    }

    /**
     * fontOptionSecond maps to 2 and fontOptionFirst to 1; any other id, such as the default
     * option, gives 0, the reverse of the mapping used in initColorFontOptions.
     */
    private void onFontOptionChanged(RadioGroup optionsGroup, int checkedId) {
        RadioButton checkedButton = (RadioButton) optionsGroup.findViewById(checkedId);
        checkedButton.setChecked(true);

        // コールバック
        int option = 0;
        if (checkedId == R.id.fontOptionSecond) {
            option = 2;
        } else if (checkedId == R.id.fontOptionFirst) {
            option = 1;
        }
        this.eventListener.onOptionSelected(SettingCategory.FONT, option);
    }

    private void onScrollModeChanged(RadioGroup optionsGroup, int checkedId) {
        RadioButton checkedButton = (RadioButton)optionsGroup.findViewById(checkedId);
        checkedButton.setChecked(true);

        // true means the scroll-mode-enabled button was chosen, and any other id gives false.
        this.eventListener.onScrollModeSelected(checkedId == R.id.scrollModeEnabled);
    }



    /**
     * スクリーンの明るさの設定
     */
    public void setScreenBrightness(final Context context, int progress) {
        // Writing Settings.System needs the write-settings permission; callers here check canWrite
        // before calling.
        ContentResolver cResolver = context.getContentResolver();

        // set to manual screen brightness mode
        setScreenManualMode(context);

        // change screen brightness
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
    }

    /**
     * スクリーンの明るさの取得
     * @return value
     */
    public int getScreenBrightness(final Context context) {
        // Returns the raw system value, or -1 if the setting cannot be found; the failure is
        // logged.
        int value;
        ContentResolver cResolver = context.getContentResolver();
        try {
            value = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            value = -1;
            AppLogger.logError(e.getMessage());
        }
        return value;
    }

    /**
     * スクリーンの明るさバーの初期設定
     */
    public void setBrightProgress(final Context context) {
        // Requires brightnessOptions to have been inflated, otherwise the lookup finds no bar.
        SeekBar brightnessBar = (SeekBar)findViewById(R.id.brightnessBar);
        brightnessBar.setProgress(getScreenBrightness(context));
    }

    /**
     * スクリーンをManualモードに
     */
    public void setScreenManualMode(final Context context) {
        // If the mode cannot be read, nothing is written and the error is logged; any mode other
        // than automatic is left as it is.
        int brightnessMode = -1;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            brightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);

            // 自動モードならmanualにする
            if(brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            AppLogger.logError(e.getMessage());
        }
    }


    /**
     * View, 幅設定
     */
    public void setViewParams(int orientation) {
        // Example: a 1920 px wide landscape screen gives 1920 * 2 / 3 = 1280 px; a 1080 px
        // portrait screen gives 1080 * 0.97 = 1047.6, truncated to 1047 px.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        // Any orientation other than landscape, including undefined, uses the 97% width.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            this.getLayoutParams().width = metrics.widthPixels * 2 / 3;
        else
            this.getLayoutParams().width = (int) (metrics.widthPixels * 0.97);
    }

    /**
     * リスナセット
     */
    public void setBinBSettingEventListener(SettingEventListener binBSettingEventListener) {
        this.eventListener = binBSettingEventListener;
    }

    public View getViewTriangle() {
        return this.triangleView;
    }

    /**
     * The order matters: each init method can only find its controls after inflation, and
     * initBrightnessBar runs last because every branch inflates brightnessOptions.
     */
    public void inflateSettingOptions(boolean isBinB, boolean isHorizontalBook) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());

        // [BinBか元CmoaReaderかでオプションを変える]
        if(isBinB) {
            // BinB
            if(isHorizontalBook) {
                // 横書き
                inflater.inflate(R.layout.brightnessOptions, this.optionContainer);
            } else {
                // Only tablets with vertical BinB books get the scroll-mode options, and only that
                // branch initializes them.
                if(CmoaApplication.getInstance().isTabletDevice()) {
                    // 縦書き + タブレット
                    inflater.inflate(R.layout.scrollModeOptions, this.optionContainer);
                    inflater.inflate(R.layout.extraOptions, this.optionContainer);
                    inflater.inflate(R.layout.brightnessOptions, this.optionContainer);
                    this.initScrollModeOptions(this.getContext());
                } else {
                    // 縦書き + スマホ
                    inflater.inflate(R.layout.extraOptions, this.optionContainer);
                    inflater.inflate(R.layout.brightnessOptions, this.optionContainer);
                }
            }
        } else {
            // 元CmoaReader
            // オプション群
            inflater.inflate(R.layout.colorFontOptions, this.optionContainer);

            inflater.inflate(R.layout.extraOptions, this.optionContainer);
            inflater.inflate(R.layout.brightnessOptions, this.optionContainer);
            this.initColorFontOptions(this.getContext());
        }

        // [共通機能]
        this.initBrightnessBar(this.getContext());
    }

    /**
     * Tells onOptionSelected whether optionNumber is a color choice (0 to 3) or a font choice (0
     * to 2).
     */
    public enum SettingCategory { COLOR, FONT }

    public interface SettingEventListener {

        /**
         * modeSwitch is true when the scroll-mode-enabled button is selected.
         */
        void onScrollModeSelected(boolean modeSwitch);
        void onOptionSelected(SettingCategory category, int optionNumber);

    }

}
