package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices shown as toasts.
 */
public final class Toaster {
    private Toaster() {
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
