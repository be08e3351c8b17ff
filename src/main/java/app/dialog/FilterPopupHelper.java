/*
 * Shows a filter popup below an anchor view, spanning the screen width minus a side margin, dims
 * the host window and keeps the popup placed while the anchor's layout changes. show() takes the
 * width, the header's left margin and the y offset from computePosition, shows the popup, and then
 * calls setDimmed(true). That call disables the anchor and attaches a layout-change listener that
 * recomputes the same values and updates the popup. The apply button hands both check box states
 * and the popup's tag list to selectListener and then dismisses. Each dismissal runs
 * setDimmed(false), which undoes the dimming and detaches the listener.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.tracing.MethodTracer;

import java.util.List;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class FilterPopupHelper extends BaseDialogFragment {
    private final FilterPopupWindow popup;
    private final View anchorView;
    private final Activity activity;
    /**
     * These start from the constructor arguments and are overwritten with the check box states on
     * each apply.
     */
    private boolean checkedFirst;
    private boolean checkedSecond;

    public FilterPopupHelper(Activity activity, boolean checkedFirst, boolean checkedSecond, List titles, List initialChecked, View anchor) {
        this.activity = activity;
        this.checkedFirst = checkedFirst;
        this.checkedSecond = checkedSecond;
        this.anchorView = anchor;
        this.popup = new FilterPopupWindow(
                activity.getApplicationContext(),
                checkedFirst,
                checkedSecond,
                titles,
                initialChecked
        );
        this.popup.setBackgroundDrawable(new ColorDrawable(0));
        // The listener fields are initialised before the constructor body runs, so they are
        // already set here.
        this.popup.applyButton.setOnClickListener(applyClickListener);
        this.popup.setOnDismissListener(dismissListener);
    }

    public final View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
            checkedFirst = popup.firstCheckBox.isChecked();
            checkedSecond = popup.secondCheckBox.isChecked();
            // Passes the popup's own selectedTags list, not a copy, together with the freshly read
            // check states.
            selectListener.onSelected(
                    popup.selectedTags,
                    checkedFirst,
                    checkedSecond
            );
            popup.dismiss();
        }
    };

    // Returns {popup width, header left margin, popup y offset}
    private int[] computePosition(Context context, View anchor) {
        int[] pos = new int[3];

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        float dpValue;
        DisplayMetrics resources;
        // The side margin is 15 dp on tablets and 20 dp otherwise, truncated to whole pixels.
        if (CmoaApplication.getInstance().isTabletDevice()) {
            dpValue = 15;
            resources = context.getResources().getDisplayMetrics();
            dpValue = TypedValue.applyDimension(1, dpValue, resources);
            dpValue = (int) dpValue;
        }else {
            dpValue = 20;
            resources = context.getResources().getDisplayMetrics();
            dpValue = TypedValue.applyDimension(1, dpValue, resources);
            dpValue = (int) dpValue;
        }

        // The width leaves one margin on each side; on a 1080 px screen at density 3 the margin is
        // 60 and the width is 960.
        pos[0] = screenWidth - ((int) dpValue) * 2;
        int sideMargin = (int) dpValue;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int anchorHeight = anchor.getHeight();
        int offsetX = anchor.getWidth() / 2;

        // The dart width is 13 dp on tablets and 16 dp otherwise.
        if (CmoaApplication.getInstance().isTabletDevice()) {
            dpValue = 13;
            resources = context.getResources().getDisplayMetrics();
            dpValue = TypedValue.applyDimension(1, dpValue, resources);
            dpValue = (int) dpValue;

        }else {
            dpValue = 16;
            resources = context.getResources().getDisplayMetrics();
            dpValue = TypedValue.applyDimension(1, dpValue, resources);
            dpValue = (int) dpValue;

        }
        int dartSize = (int) dpValue;

        // Centres the dart on the anchor, measured from the popup's left edge, which sits one side
        // margin in; for anchor x 200, width 120 and dart 48 this is 200 + (60 - 24) - 60 = 176.
        pos[1] = location[0] + (offsetX - dartSize / 2) - sideMargin;
        // The y offset is the anchor's bottom edge on screen.
        pos[2] = anchorHeight + location[1];

        return pos;
    }

    private void setDimmed(Boolean enabled) {
        WindowManager.LayoutParams wnd = activity.getWindow().getAttributes();
        if (enabled) {
            wnd.alpha = 0.5F;
            this.anchorView.setEnabled(false);
            // The listener is attached only while the popup is showing and is removed again in the
            // disable branch.
            this.anchorView.addOnLayoutChangeListener(this.layoutChangeListener);
        } else {
            wnd.alpha = 1.0F;
            this.anchorView.setEnabled(true);
            this.anchorView.removeOnLayoutChangeListener(this.layoutChangeListener);
        }

        activity.getWindow().setAttributes(wnd);
    }

    private final View.OnLayoutChangeListener layoutChangeListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(
                    v,
                    left,
                    top,
                    right,
                    bottom,
                    oldLeft,
                    oldTop,
                    oldRight,
                    oldBottom
            );

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewGroup.LayoutParams layoutParams = this.popup.headerView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParam;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginParam = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginParam = new ViewGroup.MarginLayoutParams(layoutParams);
        }

        // Recomputes the values from the view whose layout changed, which is the anchor.
        int[] position = this.computePosition(v.getContext(), v);
        // The width and y offset change. The current height is kept.
        this.popup.update(0, position[2], position[0], this.popup.getHeight());
        // Setting the params back on the header makes the new margin take effect, even when a copy
        // was built.
        marginParam.setMargins(position[1], 0, 0, 0);
        this.popup.headerView.setLayoutParams(marginParam);
    }

    public final PopupWindow.OnDismissListener dismissListener = this::onDismissed;

    private void onDismissed() {
        this.setDimmed(false);
    }

    public void show() {
        this.popup.setTouchable(true);
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);

        ViewGroup.LayoutParams layoutParams = this.popup.headerView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParam;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginParam = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginParam = new ViewGroup.MarginLayoutParams(layoutParams);
        }

        int[] pos = this.computePosition(this.anchorView.getContext(), this.anchorView);
        this.popup.setWidth(pos[0]);
        marginParam.setMargins(pos[1], 0, 0, 0);
        // The width and the horizontal centring leave equal gaps on both sides, and the popup's
        // top sits at the anchor's bottom.
        this.popup.showAtLocation(this.anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, pos[2]);
        this.setDimmed(true);
    }
}
