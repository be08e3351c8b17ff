/*
 * Common base for the app's dialog fragments: it holds three optional callback slots that
 * subclasses invoke and defines the listener interfaces they use. Callers set the listeners before
 * showing a dialog; the base itself only notifies the input listener on cancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class BaseDialogFragment extends DialogFragment {
    public InputListener inputListener = null;
    public SelectListener selectListener = null;
    public IndexListener indexListener = null;

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }
    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }
    public void setIndexListener(IndexListener listener) {
        indexListener = listener;
    }

    /**
     * Notifies the input listener, if one is set, before the framework's own cancel handling runs.
     */
    public void onCancel(DialogInterface dialogInterface) {
        if (inputListener != null)
            inputListener.onCancel();
        super.onCancel(dialogInterface);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Used by the bottom action sheet for its two action buttons and its cancel button.
     */
    public interface ActionListener {
        void onConfirm();
        void onSecondary();
        void onCancel();
    }

    public interface SelectListener {
        void onSelected(List<Integer> list, boolean doRemember, boolean checkState);
    }

    public interface InputListener {
        void onSubmit(String content);
        void onCancel();
    }

    public interface IndexListener {
        void onIndexChanged(int index);
    }
}
