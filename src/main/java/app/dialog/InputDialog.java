/*
 * Shows a titled dialog with a single confirm button whose title and label come from fragment
 * arguments. On confirm it passes the button's own label to the input listener and dismisses;
 * cancelling reports onCancel. An input listener must be set, as both paths call it directly.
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

public class InputDialog extends BaseDialogFragment {
    private TextView titleView = null;
    private Button confirmButton = null;

    private void bindClick() {
        confirmButton.setOnClickListener(view -> onConfirmClicked(view));
    }

    private void onConfirmClicked(View view) {
        // The submitted string is the button's label, which onViewCreated sets from
        // "ButtonLeftItem".
        inputListener.onSubmit(confirmButton.getText().toString());
        this.dismiss();
    }

    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        inputListener.onCancel();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        // Requested before the fragment's view is placed in the window, as window features can
        // only be requested before content is set.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        requireDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        requireDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view;

        if (CmoaApplication.getInstance().isTabletDevice())
            view = inflater.inflate(R.layout.inputDialogTablet, null);
        else
            view = inflater.inflate(R.layout.inputDialog, null);

        titleView = view.findViewById(R.id.titleText);
        // The single confirm button is the view with the leftButton id in either layout.
        confirmButton = view.findViewById(R.id.leftButton);

        // Taps outside the dialog do not cancel it; the back key still does, through onCancel.
        requireDialog().setCanceledOnTouchOutside(false);
        layout.addView(view);

        return layout;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = this.getArguments();

        // Without arguments the title and button keep whatever text the layout defines.
        if (arguments != null) {
            titleView.setText(arguments.getString("Title"));
            confirmButton.setText(arguments.getString("ButtonLeftItem"));
        }

        // Bound even without arguments, so the button still submits its layout label.
        bindClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
