package app.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.activity.base.DialogType;

public class OptionDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {
    // 9: 入力ダイアログ, 12: トグル付きダイアログ, それ以外: 通常のダイアログ
    private int dialogType = 1;
    private DialogType item = null;
    private OptionDialogListener listener = null;
    private EditText editText = null;

    private TextView linkTextView = null;
    private boolean linkMode = false;

    /**
    * get dialog type
    * @return the int
    */
    protected int getDialogType() {
        return dialogType;
    }

    /**
     * get edit text
     * @return the edittext object
     */
    protected EditText getEditText() {
        return editText;
    }

    /**
     * get link text view, created on first use
     * @return the textview object
     */
    protected TextView getLinkTextView() {
        if (linkTextView == null) {
            // Built from getActivity(), so the first call must happen while the fragment is
            // attached. Text size is in sp, padding in px.
            linkTextView = new TextView(getActivity());

            MovementMethod method = LinkMovementMethod.getInstance();
            linkTextView.setMovementMethod(method);

            linkTextView.setTextSize(18f);
            linkTextView.setTextColor(Color.WHITE);
            linkTextView.setPadding(25, 0, 25, 10);
        }
        return linkTextView;
    }

    /**
     * link text check.
     * @param message the string
     * @return whether the message contains a link
     */
    protected boolean isLinkText(String message) {
        // True only for a non-blank message containing "<a href" or "</a>".
        return AppUtils.isNotBlank(message) && (message.contains("<a href") || message.contains("</a>"));
    }

    /**
     * set link mode.
     * @param b the boolean
     */
    protected void setLinkMode(boolean b) {
        linkMode = b;
    }

    /**
     * set item
     * @param item the item dialog type
     */
    public void setItem(DialogType item) {
        this.item = item;
    }

    /**
     * set listener
     * @param listener the dialog listener
     */
    public void setListener(OptionDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Item view click listener.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});

            if (listener != null) {
                // The clicked view's tag must be an Integer, and a missing tag fails on unboxing.
                listener.onClick2(item, (Integer) v.getTag());
            }
        }
    };

    /**
     * Dialog button click listener.
     */
    protected DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                if (dialogType == 9) {
                    // editText exists only for type 9, where onCreateDialog creates it.
                    listener.onInput(item, which, editText.getText().toString());
                } else if (dialogType == 12) {
                    // Type 12 reports the linkMode last set through setLinkMode.
                    listener.onToggle(item, which, linkMode);
                } else {
                    listener.onClick2(item, which);
                }
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            // onDismiss is reported here only on cancel. Closing through dismiss() does not pass
            // through this method.
            listener.onDismiss(item);
        }
        super.onCancel(dialog);
    }

    /**
     * onShow event
     * @param dialog the DialogInterface
     */
    @Override
    public void onShow(DialogInterface dialog) {

    }

    /**
     * Create dialog
     * @param savedInstanceState the Bundle
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown. A missing "Type" falls back to 1, a
        // plain dialog.
        dialogType = getArguments().getInt("Type", 1);

        if (dialogType == 9) {
            editText = new EditText(getActivity());
        }

        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * リスナー。
     *
     */
    public interface OptionDialogListener {
        void onClick2(DialogType item, int which);

        void onToggle(DialogType item, int which, boolean linkMode);

        void onInput(DialogType item, int which, String inputText);

        void onDismiss(DialogType item);
    }
}
