/*
 * Builds the reader's main menu bar from a layout and forwards its button taps, brightness-bar
 * moves and background taps to one MainMenuEventListener. Each forwarding step checks that a
 * listener is set, so taps before setBinBMainMenuEventListener do nothing. The fixContent flag,
 * set through setIsFixContent, decides how the font button acts: it either shows a mode icon taken
 * from the listener or hands the tap on. Most image buttons get a touch listener that darkens them
 * while pressed.
 */
package jp.co.solrodex.cmoatab.viewer.binb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.solrodex.cmoatab.R;
import app.util.AppUtils;

public class BinBMainMenuView extends LinearLayout {

    /**
     * Translucent black (alpha 100 of 255) laid over a button icon while a finger is down, so the
     * press shows.
     */
    private static final int TOUCH_FILTER_COLOR = Color.argb(100 , 0 , 0 , 0 );

    /**
     * Receives every menu event; it stays null until setBinBMainMenuEventListener is called.
     */
    private MainMenuEventListener eventListener;

    /**
     * Defaults to false; it must be set before setFontState or a font tap for the fixed-content
     * branch to apply.
     */
    private boolean			fixContent;

    private ImageButton fontButton;								// フォント設定ボタン
    private ImageButton bookmarkButton;							// ブックマークボタン
    private ImageButton settingButton;							// 設定ボタン
    private SeekBar brightnessBar;							// 明るさ設定Zバー
    private TextView titleView;

    /**
     * Constructor
     */
    public BinBMainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(final Context context) {
        this.setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the inflated children are added to this view and the call returns
        // this view, so the lookups below search this menu.
        View inflatedView = inflater.inflate(R.layout.binbMainMenu, this, true);

        // Only taps that no child consumes reach this, so a tap on the empty area of the bar asks
        // the listener to show or hide the menu.
        this.setOnClickListener(v -> this.onRootClick(v));

        this.bookmarkButton = (ImageButton)inflatedView.findViewById(R.id.bookmarkButton);
        this.bookmarkButton.setOnClickListener(v -> this.onBookmarkClick(v));
        // The touch listener returns false, so the press tint is added without taking the click
        // away from the listener set just above.
        this.setTouchColorFilter(this.bookmarkButton);

        ImageButton indexButton = (ImageButton)inflatedView.findViewById(R.id.indexButton);
        indexButton.setOnClickListener(v -> this.onIndexClick(v));

        ImageButton searchButton = (ImageButton)inflatedView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(v -> this.onSearchClick(v));
        this.setTouchColorFilter(searchButton);

        this.settingButton = (ImageButton)inflatedView.findViewById(R.id.settingButton);
        this.settingButton.setOnClickListener(v -> this.onSettingClick(v));
        this.setTouchColorFilter(this.settingButton);

        this.fontButton = (ImageButton)inflatedView.findViewById(R.id.fontButton);
        this.fontButton.setOnClickListener(v -> this.onFontClick(context, v));
        this.setTouchColorFilter(this.fontButton);

        brightnessBar = (SeekBar)inflatedView.findViewById(R.id.menuSeekBar);
        // The large maximum gives fine steps; onProgressChanged scales progress back to a 0.0 to
        // 1.0 fraction.
        brightnessBar.setMax(10000);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(BinBMainMenuView.this.eventListener != null)
                    BinBMainMenuView.this.eventListener.onBrightnessTouchEnd();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 2500 gives 2500 / 10000 = 0.25, and progress 0 leaves 0.0.
                float value = 0.0F;
                if(seekBar.getProgress() > 0)
                    value = (float) seekBar.getProgress() / 10000.0F;

                // This also runs when setBrightness moves the bar in code, because the fromUser
                // flag is not checked.
                if(BinBMainMenuView.this.eventListener != null)
                    BinBMainMenuView.this.eventListener.onBrightnessChanged(value);
            }
        });

        this.titleView = (TextView)inflatedView.findViewById(R.id.titleText);

        ImageView imgViewSlide = inflatedView.findViewById(R.id.slideImage);
        // The margins are only adjusted for the non-legacy drawable; the legacy image keeps the
        // layout's own margins.
        if(AppUtils.isLegacyDevice(context.getApplicationContext()))
            imgViewSlide.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.slideImageDefault));
        else
        {
            imgViewSlide.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.slideImage));

            // The numbers go to setMarginStart and setMarginEnd as raw pixels, not density-scaled
            // units.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imgViewSlide.getLayoutParams();
            if(AppUtils.isPrimaryEdition())
            {
                params.setMarginStart( 23 );
                params.setMarginEnd( 15 );
            }
            else
                params.setMarginEnd( 10 );
            imgViewSlide.setLayoutParams( params );
        }
    }

    private void onRootClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onMenuToggle();
    }

    private void onBookmarkClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onBookmarkClick(v);
    }

    private void onIndexClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onIndexClick();
    }

    private void onSearchClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onSearchClick();
    }

    private void onSettingClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onSettingClick(v);
    }

    /**
     * In fixed-content mode the tap only refreshes the icon from the listener's getFontMode and
     * never calls onFontClick; otherwise the listener handles the tap.
     */
    private void onFontClick(Context context, View v) {
        if(this.eventListener != null){
            if(this.fixContent)
                this.updateFontIcon(context, this.eventListener.getFontMode());
            else
                this.eventListener.onFontClick();
        }
    }

    public View getBookmarkButton() {
        return this.bookmarkButton;
    }

    public View getFontButton() {
        return this.fontButton;
    }

    /**
     * This reads the last measured height, so it is 0 until the menu layout has gone through a
     * measure pass.
     */
    public int getMenuHeight() {
        return this.findViewById(R.id.menuLayout).getMeasuredHeight();
    }

    public View getSettingButton() {
        return this.settingButton;
    }

    public void setBinBMainMenuEventListener(MainMenuEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setTitleText(String titleText) {
        this.titleView.setText(titleText);
    }

    public void setBookmarkIcon(final int resid) {
        this.bookmarkButton.setImageResource(resid);
    }

    /**
     * In fixed-content mode the icon shows fontMode and the button can be hidden with GONE, so it
     * takes no space; otherwise the generic font-setting icon is shown and hideButton is ignored.
     */
    public void setFontState(Context context, final int fontMode, final boolean hideButton){
        if(this.fixContent){
            this.updateFontIcon(context, fontMode);

            if(hideButton)
                this.fontButton.setVisibility(View.GONE);
        }
        else
            this.fontButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fontSettingIcon));
    }

    /**
     * Only mode 1 picks the selected icon; every other value, including 0 and negatives, gets the
     * plain icon.
     */
    private void updateFontIcon(Context context, final int fontMode){
        if(fontMode == 1)
            this.fontButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fontIconSelected));
        else
            this.fontButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fontIcon));
    }

    public void setIsFixContent(final boolean fixContent){
        this.fixContent = fixContent;
    }

    /**
     * ACTION_DOWN adds the tint, and both ACTION_UP and ACTION_CANCEL remove it, so a finger that
     * slides off the button does not leave it dark.
     */
    private static boolean onTouchColorFilter(ImageView imageView, View v, MotionEvent event) {
        // ボタン押下ごとに繰り返し処理
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imageView.setColorFilter(TOUCH_FILTER_COLOR);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                imageView.setColorFilter(null);
                break;
        }

        // OnClickListener も発火させたい時に false
        return false;
    }

    /**
     * Each button gets its own lambda that holds that ImageView, so the tint lands on the pressed
     * button.
     */
    private void setTouchColorFilter(ImageView imageView) {
        imageView.setOnTouchListener((v, event) -> BinBMainMenuView.onTouchColorFilter(imageView, v, event));
    }

    /**
     * Rotates only the brightness bar about its vertical axis; for example 180 mirrors it so it
     * fills from the other side.
     */
    public void setYRotation(float y){
        this.brightnessBar.setRotationY(y);
    }

    /**
     * In direct mode the bookmark button is disabled, so it takes no clicks.
     */
    public void setDirectMode(final boolean direct){
        this.bookmarkButton.setEnabled(!direct);
    }

    /**
     * The value uses the 0 to 10000 scale set in initViews and triggers onBrightnessChanged
     * through the change listener.
     */
    public void setBrightness(int progress){
        this.brightnessBar.setProgress(progress);
    }

    /**
     * The view calls getFontMode only from a font tap in fixed-content mode; the other methods are
     * one-way notifications.
     */
    public interface MainMenuEventListener {

        void onMenuToggle();
        void onFontClick();
        void onBookmarkClick(View v);
        void onSettingClick(View v);
        void onIndexClick();
        void onSearchClick();

        void onBrightnessTouchEnd();
        void onBrightnessChanged(float value);

        int getFontMode();

    }

}
