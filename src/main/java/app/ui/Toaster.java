package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import jp.co.solrodex.cmoatab.R;

/**
 * Short notices and plain confirmation dialogs of the reader.
 */
public final class Toaster {

    private Toaster() {
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageId) {
        showToastMessage(context, context.getString(messageId));
    }

    /**
     * A dialog with an OK button, and with buttonCount 2 a cancel button too; listener gets the
     * OK button, cancelListener (may be null) the cancel button.
     */
    public static Dialog createDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener, int buttonCount,
            DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener);
        if (buttonCount >= 2) {
            builder.setNegativeButton(R.string.cancel, cancelListener);
        }
        return builder.create();
    }
}
