/*
 * Holds a font-size SeekBar and a pointer triangle, both handed to the caller through getters; the
 * caller wires the seek bar itself. setViewParams sets the panel width from the screen width.
 */
package jp.co.solrodex.cmoatab.viewer.binb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import jp.co.solrodex.cmoatab.R;

public class BinBFontSizeView extends FrameLayout {

    private SeekBar seekBar;
    private View triangleView;

    public BinBFontSizeView(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        initView(ctxt);
    }

    private void initView(Context ctxt) {
        LayoutInflater inflater = LayoutInflater.from(ctxt);
        View view = inflater.inflate(R.layout.binb_font_size_view, this, true);
        triangleView = view.findViewById(R.id.view_triangle);
        seekBar = (SeekBar) view.findViewById(R.id.font_size_seek_bar);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public View getViewTriangle() {
        return triangleView;
    }

    /**
     * Requires existing layout params, so the view must already be in a parent. For example, on a
     * 1080px-wide screen, type 2 gives 1080 × 2 / 3 = 720, and any other type gives (int)(1080 ×
     * 0.97) = 1047.
     */
    public void setViewParams(int type)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (type == 2)
        {
            getLayoutParams().width = metrics.widthPixels * 2 / 3;
        } else {
            getLayoutParams().width =
                    (int)(metrics.widthPixels * 0.97);
        }
    }
}
