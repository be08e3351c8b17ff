/*
 * Shows a list popup under an anchor view in one of two layouts, centred on the anchor or aligned
 * to its right edge, while the host activity's window is dimmed and the anchor is disabled. The
 * constructor builds the ActionMenuPopup and wires its item-click and dismiss listeners. A show
 * method then sets the width, computes the arrow item's left margin from the anchor's screen
 * position, shows the popup and dims the window. Picking an item reports its position through
 * indexListener and dismisses. Every dismissal, however it happens, runs onDismissed, which
 * restores full opacity and re-enables the anchor.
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
import android.widget.AdapterView;
import android.widget.PopupWindow;

import app.tracing.MethodTracer;

import java.util.List;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class DropdownPopupHelper extends BaseDialogFragment {
    /**
     * Application context, read only for the display density when a show method sizes the popup.
     */
    private Context context;
    private final View anchorView;
    private final Activity hostActivity;
    /**
     * Public, so callers can reach the popup and its item views directly.
     */
    public ActionMenuPopup dropdownPopup;

    public DropdownPopupHelper(Activity activity, View anchor, int selectedIndex, List items) {
        this.anchorView = anchor;
        this.hostActivity = activity;
        this.context = activity.getApplicationContext();
        this.dropdownPopup = new ActionMenuPopup(activity.getApplicationContext(), items, selectedIndex);
        // Colour 0 is a fully transparent drawable, so only the inflated content is visible.
        this.dropdownPopup.setBackgroundDrawable(new ColorDrawable(0));
        // Both listener fields are declared further down, but instance initialisers run before the
        // constructor body, so neither is null here.
        this.dropdownPopup.setOnItemClickListener(itemClickListener);
        this.dropdownPopup.setOnDismissListener(dismissListener);
    }

    /**
     * Reports the tapped position through indexListener, then dismisses; the dismissal fires
     * dismissListener, which undoes the dimming.
     */
    public final AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            MethodTracer.trace("android.widget.AdapterView$OnItemClickListener#onItemClick", new Object[]{adapterView, view, position, id});
            indexListener.onIndexChanged(position);
            dropdownPopup.dismiss();
        }
    };

    // Returns {x, y, arrow left margin, x shift for the drop-down, unused}
    private int[] computeLeftPosition(Context context, View anchor, int popupWidth) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int[] pos = new int[5];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        float dpValue;
        DisplayMetrics resources;
        // Centres the popup under the anchor; with the anchor at x 500 and width 100 and a popup
        // width of 456, x is 500 + 50 - 228 = 322 and the drop-down shift is 228 - 50 = 178.
        pos[0] = location[0] + anchorWidth / 2 - popupWidth / 2;
        pos[3] = popupWidth / 2 - anchorWidth / 2;
        pos[1] = location[1] + anchorHeight;
        // The right-edge clamp runs first, so a popup wider than the screen ends at x 0; with
        // width 1200 on a 1080 screen, x goes to -120 and then to 0.
        if (pos[0] + popupWidth > screenWidth) {
            pos[0] = screenWidth - popupWidth;
        }
        if (pos[0] < 0) {
            pos[0] = 0;
        }

        // The arrow item is 11 dp on tablets and 17 dp otherwise, converted to pixels (unit 1 is
        // dip).
        if (CmoaApplication.getInstance().isTabletDevice()) {
            dpValue = 11;
            resources = context.getResources().getDisplayMetrics();
            dpValue = TypedValue.applyDimension(1, dpValue, resources);

        }else {
            dpValue = 17;
            resources = context.getResources().getDisplayMetrics();
            dpValue = TypedValue.applyDimension(1, dpValue, resources);
        }
        int menuItemWidth = (int) dpValue;

        // The arrow margin is the anchor centre minus the popup's x minus half the arrow width;
        // from the example above at density 3, 500 + 50 - 322 - 25 = 203.
        pos[2] = location[0] + anchorWidth / 2 - pos[0] - menuItemWidth / 2;
        return pos;
    }

    // Returns {x, y, arrow left margin, unused, unused}
    private int[] computeRightPosition(Context context, View anchor, int popupWidth) {
        int[] pos = new int[5];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        // Aligns the popup's right edge with the anchor's right edge.
        pos[0] = location[0] + anchorWidth - popupWidth;
        pos[1] = location[1] + anchorHeight - 25;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with unspecified specs gives the item's natural width even before it has been
        // laid out.
        this.dropdownPopup.firstItemView.measure(widthSpec, heightSpec);
        // Puts the arrow item's right edge at the anchor's centre; for popup width 360, anchor
        // width 100 and item width 40 the margin is 360 - 100 - (40 - 50) = 270, so the item spans
        // 270 to 310, 50 px left of the popup's right edge.
        pos[2] = popupWidth - anchorWidth - (this.dropdownPopup.firstItemView.getMeasuredWidth() - anchorWidth / 2);
        return pos;
    }

    /**
     * Dims the entire activity window through its alpha, and disables the anchor so it ignores
     * taps while the popup is showing.
     */
    private void setBackgroundDimmed(Boolean enabled) {
        WindowManager.LayoutParams wnd = this.hostActivity.getWindow().getAttributes();
        if (enabled) {
            wnd.alpha = 0.5F;
            this.anchorView.setEnabled(false);
        } else {
            wnd.alpha = 1.0F;
            this.anchorView.setEnabled(true);
        }

        // The changed attributes take effect only once they are set back on the window.
        this.hostActivity.getWindow().setAttributes(wnd);
    }

    public final PopupWindow.OnDismissListener dismissListener = this::onDismissed;

    private void onDismissed() {
        this.setBackgroundDimmed(false);
    }

    public void showLeftAligned() {
        this.dropdownPopup.setOutsideTouchable(true);
        this.dropdownPopup.setTouchable(true);
        this.dropdownPopup.setFocusable(true);
        // The left layout shows the second item view and hides the third; showRightAligned does
        // the reverse.
        this.dropdownPopup.secondItemView.setVisibility(View.VISIBLE);
        this.dropdownPopup.thirdItemView.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = this.dropdownPopup.firstItemView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParam;
        // If the first item's params already carry margins, they are edited in place; otherwise a
        // margin copy is built from them.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginParam = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginParam = new ViewGroup.MarginLayoutParams(layoutParams);
        }

        float density = this.context.getResources().getDisplayMetrics().density;
        int popupWidth;
        if (CmoaApplication.getInstance().isTabletDevice()) {
            // Adding 0.5 before the int cast rounds to the nearest pixel; on a phone at density
            // 2.0 the width is 152 * 2 = 304.
            popupWidth = (int) (100 * density * 1.17 + 0.5);
        } else {
            popupWidth = (int) (152 * density + 0.5F);
        }

        int[] pos = this.computeLeftPosition(this.anchorView.getContext(), this.anchorView, popupWidth);
        marginParam.setMargins(pos[2], 0, 0, 0);
        this.dropdownPopup.setWidth(popupWidth);
        // The negative shift moves the drop-down left by the value from computeLeftPosition, so
        // that the popup's centre lines up with the anchor's centre.
        this.dropdownPopup.showAsDropDown(this.anchorView, -pos[3], 0, Gravity.CENTER_HORIZONTAL | Gravity.START);
        // The window is dimmed only after the popup is shown; the dismiss listener reverses this.
        this.setBackgroundDimmed(true);
    }

    public void showRightAligned() {
        this.dropdownPopup.setOutsideTouchable(true);
        this.dropdownPopup.setTouchable(true);
        this.dropdownPopup.setFocusable(true);
        this.dropdownPopup.secondItemView.setVisibility(View.GONE);
        this.dropdownPopup.thirdItemView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = this.dropdownPopup.firstItemView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParam;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginParam = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginParam = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        float density = this.context.getResources().getDisplayMetrics().density;
        int popupWidth;
        if (CmoaApplication.getInstance().isTabletDevice()) {
            // On a phone at density 3.0 this gives 120 * 3 = 360 px.
            popupWidth = (int) (89 * density * 1.17 + 0.5);
        } else {
            popupWidth = (int) (120 * density + 0.5F);
        }

        int[] pos = this.computeRightPosition(this.anchorView.getContext(), this.anchorView, popupWidth);
        marginParam.setMargins(pos[2], 0, 0, 0);
        this.dropdownPopup.setWidth(popupWidth);
        // No extra offset is used here; the horizontal side is set by the END gravity.
        this.dropdownPopup.showAsDropDown(this.anchorView, 0, 0, Gravity.CENTER_HORIZONTAL | Gravity.END);
        this.setBackgroundDimmed(true);
    }
}
