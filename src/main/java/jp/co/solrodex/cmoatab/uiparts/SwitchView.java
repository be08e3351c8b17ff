/*
 * Presents a two-tab toggle that inflates the tablet or phone layout with a height taken from a
 * dimension resource. The left tab starts selected. A tap on the other tab moves the selection and
 * notifies TabSelectListener with the new index, while a tap on the current tab does nothing.
 * setSelectTab changes the selection from code without notifying the listener.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.R;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class SwitchView extends LinearLayout implements View.OnClickListener {

    private TextView leftTab = null;
    private TextView rightTab = null;
    /**
     * Set to 0 in the constructor; afterwards it holds the last index set by a tap or by
     * setSelectTab.
     */
    private int selectedIndex = -1;
    private TabSelectListener tabListener = null;

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);

        leftTab.setEnabled(isEnabled);
        rightTab.setEnabled(isEnabled);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (CmoaApplication.getInstance().isTabletDevice()) {
            view = inflater.inflate(R.layout.switchViewTablet, null);
        } else {
            view = inflater.inflate(R.layout.switchView, null);
        }
        leftTab = view.findViewById(R.id.switchLeftTab);
        leftTab.setTag(0);
        leftTab.setSelected(true);
        leftTab.setOnClickListener(this);
        selectedIndex = 0;
        rightTab = view.findViewById(R.id.switchRightTab);
        rightTab.setTag(1);
        rightTab.setSelected(false);
        rightTab.setOnClickListener(this);

        Resources res = getResources();
        int height = (int) (res.getDimension(R.dimen.switchViewHeight));
        // getDimension returns pixels as a float, and the cast truncates it.
        addView(view, LayoutParams.MATCH_PARENT, height);
    }

    private void selectLeftTab() {
        if (leftTab == null || rightTab == null) {
            return;
        }
        leftTab.setSelected(true);
        rightTab.setSelected(false);
    }

    private void selectRightTab() {
        if (rightTab == null || leftTab == null) {
            return;
        }
        rightTab.setSelected(true);
        leftTab.setSelected(false);
    }


    /**
     * Both arguments are string resource ids, for the left and right tab in that order.
     */
    public void setTabTexts(int stringId1, int stringId2) {
        leftTab.setText(getContext().getString(stringId1));
        rightTab.setText(getContext().getString(stringId2));
    }

    @Override
    public void onClick(View view) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
        // Any tag other than 0 is treated as the right tab.
        int tabTag = (Integer) view.getTag();

        if (selectedIndex == tabTag) {
            return;
        }

        if (tabTag == 0) {
            selectLeftTab();
            selectedIndex = 0;
        } else {
            selectRightTab();
            selectedIndex = 1;
        }

        if (tabListener != null) {
            tabListener.onTabSelected(selectedIndex);
        }
    }

    public void setOnTabChangedListener(TabSelectListener listener) {
        this.tabListener = listener;
    }

    /**
     * Index 0 selects the left tab and any other value the right, but the value is stored as
     * given; e.g. setSelectTab(5) shows the right tab, so a later tap on it (tag 1) is not seen as
     * a repeat and notifies.
     */
    public void setSelectTab(int index) {
        if (index == 0) {
            selectLeftTab();
        } else {
            selectRightTab();
        }
        selectedIndex = index;
    }

    public interface TabSelectListener {
        void onTabSelected(int index);
    }
}
