/*
 * Draws a row of four selectable tabs plus a menu icon, inflating the tablet or phone layout as
 * the device type dictates. Each child carries its index as a tag, so one onClick handles them
 * all. A tab tap moves the single selection and reports it through TabChangeListener with
 * isPageChanged false. A tap on the menu icon opens a popup of tabTitles, and picking an entry
 * goes through setCurrentPage, which reports with isPageChanged true. The popup receives whatever
 * Activity setActivity last stored, so that should be set before the menu icon can be tapped.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.solrodex.cmoatab.R;
import app.util.DialogHelper;

import app.tracing.MethodTracer;

import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class FreeSwitchView extends ConstraintLayout implements View.OnClickListener {
    private final TextView firstTab;
    private final TextView secondTab;
    private final TextView thirdTab;
    private final TextView fourthTab;
    private final ImageView tabIcon;
    /**
     * Entries offered by the menu popup; the index of the entry picked comes back as the page
     * index in setCurrentPage, so order here defines page numbers.
     */
    public List tabTitles = new ArrayList();
    /**
     * Index 0 to 3 of the highlighted tab; the menu icon never changes it.
     */
    private int selectedTab = 0;
    /**
     * Index into tabTitles of the page last picked from the popup; starts at 0.
     */
    int currentPage = 0;
    /**
     * 1 while currentPage is 0 and 2 for any other page; the initial 1 matches the initial page 0.
     */
    private int selectionMode = 1;
    private Activity activity;
    private TabChangeListener tabChangeListener = null;

    public FreeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (CmoaApplication.getInstance().isTabletDevice()) {
            view = inflater.inflate(R.layout.freeSwitchTablet, null);
        } else {
            view = inflater.inflate(R.layout.freeSwitch, null);
        }
        firstTab = view.findViewById(R.id.freeTabFirst);
        // Tags 0 to 3 identify the tabs in onClick and tag 4 the menu icon; every clickable child
        // needs an Integer tag or the cast there fails.
        firstTab.setTag(0);
        firstTab.setOnClickListener(this);
        // The first tab starts highlighted, matching selectedTab 0 set below.
        firstTab.setSelected(true);
        secondTab = view.findViewById(R.id.freeTabSecond);
        secondTab.setTag(1);
        secondTab.setSelected(false);
        secondTab.setOnClickListener(this);
        thirdTab = view.findViewById(R.id.freeTabThird);
        thirdTab.setTag(2);
        thirdTab.setSelected(false);
        thirdTab.setOnClickListener(this);
        fourthTab = view.findViewById(R.id.freeTabFourth);
        fourthTab.setTag(3);
        fourthTab.setSelected(false);
        fourthTab.setOnClickListener(this);
        tabIcon = view.findViewById(R.id.freeTabMenu);
        tabIcon.setTag(4);
        tabIcon.setOnClickListener(this);
        selectedTab = 0;

        // Only two titles are added, so the popup offers pages 0 and 1.
        tabTitles.add(context.getString(R.string.freePageTitleFirst));
        tabTitles.add(context.getString(R.string.freePageTitleSecond));
        // The layout was inflated without a parent, so its size is given here: full width and
        // content height.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Ignores a repeat pick; otherwise derives the mode from the page and notifies with the tab
     * left unchanged, e.g. page 0 to 1 sends (selectedTab, 2, true), and back to 0 sends
     * (selectedTab, 1, true).
     */
    private void setCurrentPage(int position) {
        if (position == currentPage) {
            return;
        }
        if (position == 0) {
            selectionMode = 1;
        } else {
            selectionMode = 2;
        }
        currentPage = position;
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(selectedTab, selectionMode, true);
        }
    }

    /**
     * Each select helper leaves exactly one of the four tabs in the selected state; the null guard
     * returns without changing anything.
     */
    private void selectFirstTab() {
        if (firstTab == null || thirdTab == null || fourthTab == null || secondTab == null) {
            return;
        }
        firstTab.setSelected(true);
        thirdTab.setSelected(false);
        fourthTab.setSelected(false);
        secondTab.setSelected(false);
    }

    private void selectFourthTab() {
        if (firstTab == null || thirdTab == null || fourthTab == null || secondTab == null) {
            return;
        }
        firstTab.setSelected(false);
        thirdTab.setSelected(false);
        fourthTab.setSelected(true);
        secondTab.setSelected(false);
    }

    private void selectThirdTab() {
        if (firstTab == null || thirdTab == null || fourthTab == null || secondTab == null) {
            return;
        }
        firstTab.setSelected(false);
        thirdTab.setSelected(true);
        fourthTab.setSelected(false);
        secondTab.setSelected(false);
    }

    private void selectSecondTab() {
        if (firstTab == null || thirdTab == null || fourthTab == null || secondTab == null) {
            return;
        }
        firstTab.setSelected(false);
        thirdTab.setSelected(false);
        fourthTab.setSelected(false);
        secondTab.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
        Object tagObj = view.getTag();
        int tabNumber = (Integer) tagObj;
        // A repeat tap on the current tab does nothing; the menu icon's tag 4 never equals
        // selectedTab, so it opens the popup every time.
        if (selectedTab == tabNumber) {
            return;
        }

        if (tabNumber == 0) {
            selectFirstTab();
            selectedTab = 0;
        } else if (tabNumber == 1) {
            selectSecondTab();
            selectedTab = 1;
        } else if (tabNumber == 2) {
            selectThirdTab();
            selectedTab = 2;
        } else if (tabNumber == 3) {
            selectFourthTab();
            selectedTab = 3;
        } else if (tabNumber == 4) {
            // the menu icon lets the user pick the page from a popup list
            DialogHelper.showPopupList(activity, tabTitles, view, false, currentPage, freeIndex -> setCurrentPage(freeIndex));
        }

        // The menu icon is left out because a popup pick reports on its own through
        // setCurrentPage; a tab tap reports the new tab with the current mode and isPageChanged
        // false.
        if (tabChangeListener != null && tabNumber != 4) {
            tabChangeListener.onTabChanged(selectedTab, selectionMode, false);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the four tab views follow the enabled state; the menu icon keeps its own.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        firstTab.setEnabled(enabled);
        thirdTab.setEnabled(enabled);
        fourthTab.setEnabled(enabled);
        secondTab.setEnabled(enabled);
    }

    public void setOnTabChangedListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * Receives selectedTab 0 to 3, selectionMode 1 or 2, and isPageChanged true only when the page
     * changed from the popup.
     */
    public interface TabChangeListener {
        void onTabChanged(int selectedTab, int selectionMode, boolean isPageChanged);
    }
}
