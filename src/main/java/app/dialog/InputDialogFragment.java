/*
 * Dialog fragment that asks for one line of text, with the title, field text and button labels
 * taken from its arguments. onCreateView removes the title bar, makes the window transparent and
 * full width, inflates the tablet or phone layout and keeps its views. onViewCreated then fills in
 * the texts and binds the buttons. The left button sends the field's text to
 * inputListener.onSubmit. The right button and a back-press cancel both call
 * inputListener.onCancel, and both buttons then dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.CmoaApplication;

import jp.co.solrodex.cmoatab.R;

public class InputDialogFragment extends BaseDialogFragment {
    private TextView titleView = null;
    private EditText inputField = null;
    private Button positiveButton = null;
    private Button negativeButton = null;

    private void bindListeners() {
        this.positiveButton.setOnClickListener(this::onConfirmClicked);
        this.negativeButton.setOnClickListener(this::onCancelClicked);
    }

    private void onConfirmClicked(View view) {
        // The text is read when the button is tapped, so it includes any edits.
        this.inputListener.onSubmit(this.inputField.getText().toString());
        this.dismiss();
    }

    private void onCancelClicked(View view) {
        this.inputListener.onCancel();
        // dismiss does not trigger onCancel, so the cancel is reported once.
        this.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This path covers back-press cancellation, because touches outside the dialog are set not
        // to cancel it.
        this.inputListener.onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.getActivity().getApplicationContext();
        // requestFeature must run before the window gets its content, which happens only after
        // this method returns the view.
        this.requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);

        this.requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
        this.requireDialog().getWindow().setLayout(-1, -2);
        View view;
        if (CmoaApplication.getInstance().isTabletDevice()) {
            view = inflater.inflate(R.layout.inputDialogTablet, null);
        } else {
            view = inflater.inflate(R.layout.inputDialog, null);
        }

        this.titleView = view.findViewById(R.id.inputTitle);
        this.inputField = view.findViewById(R.id.inputEditText);
        this.positiveButton = view.findViewById(R.id.inputLeftButton);
        this.negativeButton = view.findViewById(R.id.inputRightButton);
        this.requireDialog().setCanceledOnTouchOutside(false);
        root.addView(view);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = this.getArguments();
        // Without arguments, the texts from the layout stay as they are.
        if (args != null) {
            this.titleView.setText(args.getString("Title"));
            this.positiveButton.setText(args.getString("ButtonLeftItem"));
            this.negativeButton.setText(args.getString("ButtonRightItem"));
            // The "Hint" value is set as the field's text, not its hint, so it is submitted as-is
            // if left unchanged.
            this.inputField.setText(args.getString("Hint"));
        }

        // Binding comes after onCreateView has assigned the buttons, so neither button is null
        // here.
        this.bindListeners();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
