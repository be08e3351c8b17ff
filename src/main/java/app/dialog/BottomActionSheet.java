/*
 * Presents a bottom sheet with two action buttons and a cancel button, reporting each tap to one
 * action listener. Views are inflated and looked up in onCreateView, the shared click listener is
 * attached in onViewCreated, and onCreateDialog applies the sheet theme. The listener must be set
 * before any tap or cancel, since each button path and onCancel call it directly.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;

public class BottomActionSheet extends BottomSheetDialogFragment {
    private BaseDialogFragment.ActionListener actionListener = null;
    private TextView firstButton;
    private TextView secondButton;
    private TextView cancelView;
    private final View.OnClickListener clickListener = view -> onButtonClicked(view);

    private void onButtonClicked(View view) {
        // Dismisses first, so the sheet is already closing when the listener runs.
        this.dismiss();
        // The first button is routed to onSecondary and the second button to onConfirm.
        if (view.getId() == R.id.firstButton) {
            AppLogger.logVerbose("qaz");
            actionListener.onSecondary();
        } else if (view.getId() == R.id.secondButton) {
            AppLogger.logVerbose("qazz");
            actionListener.onConfirm();
        } else if (view.getId() == R.id.cancelButton) {
            actionListener.onCancel();
        }
    }

    public void setActionListener(BaseDialogFragment.ActionListener listener) {
        this.actionListener = listener;
    }

    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Runs after the framework's cancel handling, when the sheet is cancelled rather than
        // closed by one of its buttons.
        actionListener.onCancel();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        // Requested here, before the fragment's view is placed in the dialog's window, because a
        // window feature can only be requested before content is set.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        requireDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The inflated sheet is wrapped in a plain LinearLayout built on the application context,
        // and that wrapper becomes the fragment's view.
        View view = inflater.inflate(R.layout.bottomActionSheet, null);
        firstButton = view.findViewById(R.id.firstButton);
        secondButton = view.findViewById(R.id.secondButton);
        cancelView = view.findViewById(R.id.cancelButton);

        layout.addView(view);
        return layout;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog so the theme is used when the dialog is
        // built.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.bottomSheetTheme);
        return super.onCreateDialog(savedInstanceState);
    }
}
