/*
 * Shows a dialog with a title, a message, a dropdown of strings and two buttons, returning the
 * chosen position as a string. onViewCreated reads the arguments, builds a ListPopup from the
 * "List" string array and wires the clicks; tapping the arrow or the selected text opens the popup
 * below the text with an opening arrow animation, and the popup's dismiss listener plays it back.
 * An item tap updates the shared selectedIndex, the popup's check mark and the shown text; the
 * left button submits that index and the right button cancels.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.tracing.MethodTracer;

import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class DropdownDialog extends BaseDialogFragment {
    private TextView titleView = null;
    private TextView messageView = null;
    private TextView selectedText = null;
    private Button leftButton = null;
    private Button rightButton = null;
    private ImageView arrowView = null;
    /**
     * Replaced by the argument list in onViewCreated; the empty initial list matters only before
     * that.
     */
    private List items = new ArrayList<>();
    /**
     * Starts at 0 to match the first item shown and ListPopup's own initial index.
     */
    private Integer selectedIndex = 0;

    /**
     * Created in onViewCreated, so both click listeners rely on that having run with arguments
     * present.
     */
    private ListPopup popup;
    private final PopupWindow.OnDismissListener dismissListener = () -> onPopupDismissed();
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MethodTracer.trace("android.widget.AdapterView$OnItemClickListener#onItemClick",
                    new Object[]{adapterView, view, i, l});
            // Dismissing fires dismissListener, so the arrow closes even when the current row is
            // tapped again.
            popup.dismiss();
            // Comparing with the int position unboxes selectedIndex; tapping the row that is
            // already selected changes nothing.
            if (i == selectedIndex) return;
            else {
                selectedIndex = i;
                // Moves the popup's check mark to the new row; the popup keeps its own copy of the
                // index.
                popup.setSelectedIndex(selectedIndex);
                // Items come from a string array list, so the cast to CharSequence holds.
                selectedText.setText((CharSequence) items.get(i));
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
            // The arrow and the text act as one toggle: a second tap while the popup is showing
            // closes it.
            if (view.getId() == R.id.arrowIcon || view.getId() == R.id.selectedText) {
                if (popup.isShowing())
                    popup.dismiss();
                else {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.arrowOpen);
                    animation.setInterpolator(new LinearInterpolator());
                    // Fill-after keeps the arrow at the animation's end state instead of snapping
                    // back.
                    animation.setFillAfter(true);
                    arrowView.startAnimation(animation);
                    selectedText.setBackground(getContext().getDrawable(R.drawable.selectedTextBackgroundOpen));

                    // Matching the popup width to the selected text lines the list up under it.
                    popup.setWidth(selectedText.getWidth());
                    // Lets the popup extend past the screen edges instead of being clipped to
                    // them.
                    popup.setClippingEnabled(false);

                    // cap the popup height for long lists
                    if (items.size() * selectedText.getHeight() > 500)
                        popup.setHeight(500);

                    // The height cap above uses the selected text's height as the row height: with
                    // 60 px rows, 10 items give 600 and the popup is capped at 500, while 5 items
                    // give 300 and keep the default height.
                    popup.showAsDropDown(selectedText);
                }
            }
        }
    };

    private void bindButtons() {
        leftButton.setOnClickListener(view -> onLeftClicked(view));
        rightButton.setOnClickListener(view -> onRightClicked(view));
    }

    private void onLeftClicked(View view) {
        // Submits the position, not the item text, for example "2" for the third item.
        inputListener.onSubmit(selectedIndex.toString());
        this.dismiss();
    }

    private void onRightClicked(View view) {
        inputListener.onCancel();
        this.dismiss();
    }

    /**
     * Runs on every popup dismissal, whether from an item tap or a second toggle tap, and restores
     * the closed background and arrow.
     */
    private void onPopupDismissed() {
        selectedText.setBackground(getContext().getDrawable(R.drawable.selectedTextBackground));
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.arrowClose);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        inputListener.onCancel();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        requireDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Unlike the confirm and input dialogs, this window fills the screen height as well as its
        // width.
        requireDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view;

        if (CmoaApplication.getInstance().isTabletDevice())
            view = inflater.inflate(R.layout.dropdownDialogTablet, null);
        else
            view = inflater.inflate(R.layout.dropdownDialog, null);

        titleView = view.findViewById(R.id.titleText);
        messageView = view.findViewById(R.id.messageText);
        selectedText = view.findViewById(R.id.selectedText);
        leftButton = view.findViewById(R.id.leftButton);
        rightButton = view.findViewById(R.id.rightButton);
        arrowView = view.findViewById(R.id.arrowIcon);

        requireDialog().setCanceledOnTouchOutside(false);
        layout.addView(view);

        return layout;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = this.getArguments();

        // Without arguments no popup is built and no click handler is attached, so the dropdown
        // and buttons stay inert.
        if (arguments != null) {
            if ((arguments.getString("Message") == null) || (arguments.getString("Message").isEmpty())) {
                messageView.setVisibility(View.GONE);
                titleView.setText(arguments.getString("Title"));
            } else if ((arguments.getString("Title") == null) || (arguments.getString("Title").isEmpty())) {
                titleView.setVisibility(View.GONE);
                messageView.setText(arguments.getString("Message"));
            } else {
                titleView.setText(arguments.getString("Title"));
                messageView.setText(arguments.getString("Message"));
            }

            leftButton.setText(arguments.getString("ButtonLeftItem"));
            rightButton.setText(arguments.getString("ButtonRightItem"));
            Context context = getActivity().getApplicationContext();
            // "List" must hold at least one string, since item 0 is shown straight away.
            items = arguments.getStringArrayList("List");
            popup = new ListPopup(context, items);
            // This transparent background replaces the one ListPopup sets in its own constructor.
            popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            selectedText.setText((String) items.get(0));
            selectedText.setOnClickListener(clickListener);
            arrowView.setOnClickListener(clickListener);
            // ListPopup forwards this listener to its inner list view.
            popup.setOnItemClickListener(itemClickListener);
            popup.setOnDismissListener(dismissListener);

            bindButtons();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
