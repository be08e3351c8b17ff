/*
 * Reader settings panel that inflates its layout, wires a close button, a five-step font-size bar,
 * two check boxes, an effect radio group and a search button, and reports each use to one
 * ReaderSettingEventListener. Nothing is reported until a listener is set. The public setters let
 * the owner show or hide option rows and load current values into the controls. Those setters
 * change the controls without notifying the listener, except the effect group, whose change
 * listener fires on any checked change.
 */
package jp.co.solrodex.cmoatab.viewer.binb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import jp.co.solrodex.cmoatab.R;

/**
 * Each callback to the owner passes through a private method that drops the event while no
 * listener is set.
 */
public class BinBReaderSettingView extends LinearLayout {

    private ReaderSettingEventListener eventListener;

    private LinearLayout fontSizeOptionLayout;		// フォントサイズ変更オプション
    private SeekBar fontSizeBar;					// フォントサイズ変更Zバー
    private CheckBox webFontCheck;
    private CheckBox verticalScrollCheck;
    private LinearLayout effectOptionLayout;		// エフェクトオプション
    private Button searchButton;					// 検索ボタン

    /**
     * Constructor
     */
    public BinBReaderSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated children part of this panel, so later lookups
        // through inflatedView find them here.
        View inflatedView = inflater.inflate(R.layout.binbReaderSetting, this, true);

        Button ccl = (Button) inflatedView.findViewById(R.id.closeButton);
        ccl.setOnClickListener(v -> this.onCloseClick(v));

        this.fontSizeOptionLayout = (LinearLayout)inflatedView.findViewById(R.id.fontSizeOptionLayout);

        this.fontSizeBar = (SeekBar)inflatedView.findViewById(R.id.fontSizeBar);
        // Progress runs from 0 to 4, giving five font sizes.
        this.fontSizeBar.setMax(4);
        this.fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only the end of a drag is reported, so the listener gets one call per gesture and
            // reads the final step from the SeekBar it is given.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(BinBReaderSettingView.this.eventListener != null)
                    BinBReaderSettingView.this.eventListener.onFontSizeChanged(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { /* Needless */ }

            // Progress changes made in code, such as from setFontSizeValue, are ignored here, so
            // loading a value does not loop back to the listener.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress ,boolean fromUser) { /* Needless */ }
        });

        this.webFontCheck = (CheckBox)inflatedView.findViewById(R.id.webFontCheck);
        // A click listener rather than a checked-change listener means only user taps notify;
        // setWebFontCheckState changes the box silently.
        this.webFontCheck.setOnClickListener(v -> this.onWebFontClick(v));

        this.verticalScrollCheck = (CheckBox)inflatedView.findViewById(R.id.verticalScrollCheck);
        this.verticalScrollCheck.setOnClickListener(v -> this.onVerticalScrollClick(v));

        this.effectOptionLayout = (LinearLayout)inflatedView.findViewById(R.id.effectOptionLayout);

        RadioGroup effectOptionGroup = (RadioGroup)inflatedView.findViewById(R.id.effectOptionGroup);
        // RadioGroup reports checked changes whether they come from the user or from code, so
        // checking a button in code also reaches onEffectSelected.
        effectOptionGroup.setOnCheckedChangeListener((group, checkedId) -> this.onEffectGroupChecked(group, checkedId));

        this.searchButton = (Button)inflatedView.findViewById(R.id.searchOptionButton);
        this.searchButton.setOnClickListener(v -> this.onSearchButtonClick(v));
    }

    private void onCloseClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onCloseRequested();
    }

    private void onWebFontClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onWebFontChecked(v);
    }

    private void onVerticalScrollClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onVerticalScrollChecked(v);
    }

    private void onEffectGroupChecked(RadioGroup group, int checkedId) {
        if(this.eventListener != null)
            this.eventListener.onEffectSelected(group, checkedId);
    }

    private void onSearchButtonClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onSearchRequested();
    }

    public void setBinBReaderSettingViewEventListener(ReaderSettingEventListener readerSettingviewEventListener) {
        this.eventListener = readerSettingviewEventListener;
    }

    /**
     * Accepts View.VISIBLE, View.INVISIBLE or View.GONE, as do the other visibility setters here.
     */
    public void setEffectOptionLayoutVisibility(int visibility) {
        this.effectOptionLayout.setVisibility(visibility);
    }

    public void setFontSizeOptionLayoutVisibility(int visibility) {
        this.fontSizeOptionLayout.setVisibility(visibility);
    }

    /**
     * Values outside 0 to 4 are clamped by the SeekBar to its range.
     */
    public void setFontSizeValue(int value) {
        this.fontSizeBar.setProgress(value);
    }

    public void setSearchButtonVisibility(int visibility) {
        this.searchButton.setVisibility(visibility);
    }

    public void setVerticalScrollCheckState(boolean checked) {
        this.verticalScrollCheck.setChecked(checked);
    }

    /**
     * Despite the name, this hides or shows the check box itself.
     */
    public void setVerticalScrollOptionLayoutVisibility(int visibility) {
        this.verticalScrollCheck.setVisibility(visibility);
    }

    public void setWebFontCheckState(boolean checked) {
        this.webFontCheck.setChecked(checked);
    }

    /**
     * As with the vertical-scroll option, the visibility is applied to the check box itself.
     */
    public void setWebFontOptionLayoutVisibility(int visibility) {
        this.webFontCheck.setVisibility(visibility);
    }

    /**
     * onFontSizeChanged receives the bar itself, so the receiver reads its progress, from 0 to 4.
     */
    public interface ReaderSettingEventListener {

        void onCloseRequested();
        void onFontSizeChanged(SeekBar fontSize);
        void onWebFontChecked(View v);
        void onVerticalScrollChecked(View v);
        void onEffectSelected(RadioGroup effectGroup, int effectId);
        void onSearchRequested();

    }

}
