package jp.co.solrodex.cmoatab.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import jp.co.solrodex.cmoatab.R;

/**
 * A container layout that can hold back a layout when requested
 */
public class MainPanelLayout extends RelativeLayout {
    /**
     * Bounds from the last pass that was not held. They are all 0 until the first layout, so
     * holding before then gives a zero-size frame.
     */
    private int savedLeft = 0;
    private int savedTop = 0;
    private int savedRight = 0;
    private int savedBottom = 0;
    private boolean holdLayout = false;
    private boolean layoutHeld = false;

    /**
     * パネルスタイル属性の値
     */
    private int panelStyle = 0;
    
    public MainPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes, panelStyle stays 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mainPanelLayout, 0, 0);
            this.panelStyle = a.getInteger(R.styleable.mainPanelLayout_panelStyle, 0);
            a.recycle();
        }
        inflatePanel();
    }
    
    /**
     * add layout file dynamically depending on style attribute
     */
	private void inflatePanel() {
        // 0 selects mainPanel, and any other value selects mainPanelAlternate.
        if(this.panelStyle == 0) {
            this.addView(LayoutInflater.from(getContext()).inflate(R.layout.mainPanel, null), 
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            this.addView(LayoutInflater.from(getContext()).inflate(R.layout.mainPanelAlternate, null), 
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
	}

	/**
     * Make the view hold its layout if set to true, will continue showing previous layout even if new layout
     * requested.
     * Use with care as it will restore the old layout until released.
     */
    public void setHoldLayout(boolean holdLayout) {
    	// Stays in effect until set to false. Every layout pass while held snaps back to the saved
    	// bounds.
    	this.holdLayout = holdLayout;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// The nested layout() call re-enters onLayout with layoutHeld true, so it takes the else
    	// branch. That branch lays out children within the saved bounds and saves them again. The
    	// next outer pass is then held again.
    	if (this.holdLayout && !this.layoutHeld) {
    		// The view is being requested a layout change, so restore the previous layout instead.
    		this.layoutHeld = true;
    		layout(this.savedLeft, this.savedTop, this.savedRight, this.savedBottom);
    	} else {
        	this.layoutHeld = false;
        	this.savedLeft = left;
        	this.savedTop = top;
        	this.savedRight = right;
        	this.savedBottom = bottom;
       		super.onLayout(changed, left, top, right, bottom);
    	}
    	
    }
}
