/*
 * Shows a two-button confirmation dialog whose title, message and button labels come from fragment
 * arguments. onCreateView builds the layout and finds the views, onViewCreated fills them and
 * binds clicks, and each button reports to the input listener before dismissing. Both the
 * arguments bundle and an input listener are required, as they are used without a null check.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class ConfirmDialog extends BaseDialogFragment {
    private TextView titleView = null;
    private TextView messageView = null;
    private Button leftButton = null;
    private Button rightButton = null;

    private void bindClicks() {
        // Bound only in onViewCreated, after the views have been found and labelled.
        leftButton.setOnClickListener(view -> onLeftClicked(view));
        rightButton.setOnClickListener(view -> onRightClicked(view));
    }

    private void onLeftClicked(View view) {
        // The left button confirms and reports an empty string, as this dialog has no input to
        // return.
        inputListener.onSubmit("");
        this.dismiss();
    }

    private void onRightClicked(View view) {
        // The right button reports a cancel rather than a submit.
        inputListener.onCancel();
        this.dismiss();
    }

    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        inputListener.onCancel();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        // A transparent window background leaves the inflated layout as the only visible
        // background.
        requireDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        requireDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view;

        // Tablet devices get a separate layout; both layouts must provide the same four view ids.
        if (CmoaApplication.getInstance().isTabletDevice())
            view = inflater.inflate(R.layout.confirmDialogTablet, null);
        else
            view = inflater.inflate(R.layout.confirmDialog, null);

        titleView = view.findViewById(R.id.titleText);
        messageView = view.findViewById(R.id.messageText);
        leftButton = view.findViewById(R.id.leftButton);
        rightButton = view.findViewById(R.id.rightButton);

        // Taps outside the dialog do not cancel it, so a choice must be made with a button or the
        // back key.
        requireDialog().setCanceledOnTouchOutside(false);
        layout.addView(view);

        return layout;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = this.getArguments();

        // A missing or empty message hides the message view and shows only the title; otherwise a
        // missing title hides the title view; with both present both are shown. For example, Title
        // "Delete?" with Message "" gives a title-only dialog.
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

        // Labels have no fallback; a missing key leaves the button with no text.
        leftButton.setText(arguments.getString("ButtonLeftItem"));
        rightButton.setText(arguments.getString("ButtonRightItem"));

        bindClicks();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
